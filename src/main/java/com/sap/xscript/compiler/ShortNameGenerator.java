/*
 * Hands out short identifiers, one per generate call, from a counter that numberToID turns into a
 * letter, an optional cycle number and a suffix. Each factory sets the counter start, the letter
 * range and the base letter. Four of the six factories then call classCheck, which records every
 * constant, property, function and parameter name of the class and its superclasses as names to
 * avoid. classCheck also picks the suffix from the class's depth in the hierarchy. generate skips
 * any candidate found in that avoid set or in the compiler's class map.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.data.StringSet;

public class ShortNameGenerator
{
	public void avoidUsingNames(ClassDef cls)
	{
		ConstantDefList constantList = cls.getConstantList();
		int constantCount = constantList.length();

		for (int constantIndex = 0; constantIndex < constantCount; constantIndex++)
		{
			ConstantDef constant = constantList.get(constantIndex);
			getAvoidUsing().add(constant.getName());
		}

		PropertyDefList propertyList = cls.getPropertyList();
		int propertyCount = propertyList.length();

		for (int propertyIndex = 0; propertyIndex < propertyCount; propertyIndex++)
		{
			PropertyDef property = propertyList.get(propertyIndex);
			getAvoidUsing().add(property.getName());
		}

		FunctionDefList functionList = cls.getFunctionList();
		int functionCount = functionList.length();

		for (int functionIndex = 0; functionIndex < functionCount; functionIndex++)
		{
			FunctionDef function = functionList.get(functionIndex);
			getAvoidUsing().add(function.getName());

			CodeParameterList paramList = function.getParameters();
			int paramCount = paramList.length();

			for (int paramIndex = 0; paramIndex < paramCount; paramIndex++)
			{
				CodeParameter param = paramList.get(paramIndex);
				getAvoidUsing().add(param.getName());
			}
		}

		ClassDef superClass = cls.getMySuperclass();
		if (superClass != null)
			avoidUsingNames(superClass);
	}
	/**
	 * Only tokens of type 4 are considered. Of those, only one-character names or names ending
	 * with the depth suffix are recorded, since only those can collide with generated names.
	 */
	public void avoidUsingTokens(TokenList tokens)
	{
		if (tokens != null)
		{
			int tokenCount = tokens.length();
			for (int tokenIndex = 0; tokenIndex < tokenCount; tokenIndex++)
			{
				Token token = tokens.get(tokenIndex);
				if (token.getType() == 4)
				{
					String name = token.getText();

					if (name.length() == 1 || StringFunction.endsWith(name, getDepthSuffix()))
						getAvoidUsing().add(name);
				}
			}
		}
	}
	public void classCheck(ClassDef cls)
	{
		avoidUsingNames(cls);

		// A root class has depth 1 and keeps the empty suffix. Depth 3 gives the suffix "c" ('a'
		// plus 2), and any depth above 27 gives an underscore and the number, such as "_30".
		int depth = superDepth(cls);

		if (depth > 1)
		{
			if (depth > 27)
				setDepthSuffix(CharBuffer.join2("_", IntFunction.toString(depth)));
			else
				setDepthSuffix(CharFunction.toString((char) ('a' + (depth - 1))));
		}
	}
	public static ShortNameGenerator forConstants(Compiler compiler, ClassDef cls)
	{
		ShortNameGenerator generator = create(1, 13, 'A', 1, compiler);
		generator.classCheck(cls);
		return generator;
	}
	public static ShortNameGenerator forFields(Compiler compiler, ClassDef cls)
	{
		ShortNameGenerator generator = create(1, 13, 'a', 1, compiler);
		generator.classCheck(cls);
		return generator;
	}
	public static ShortNameGenerator forFunctions(Compiler compiler, ClassDef cls)
	{
		ShortNameGenerator generator = create(1, 26, 'A', 1, compiler);
		generator.classCheck(cls);
		return generator;
	}
	public static ShortNameGenerator forParameters(Compiler compiler)
	{
		return create(1, 26, 'A', 1, compiler);
	}
	public static ShortNameGenerator forProperties(Compiler compiler, ClassDef cls)
	{
		// Properties count from 14 to 26 with base 'a', so letterOrdinal runs from 0 and they
		// still start at "a". The range holds 13 letters.
		ShortNameGenerator generator = create(14, 26, 'a', 14, compiler);
		generator.classCheck(cls);
		return generator;
	}
	/**
	 * No classCheck here: the suffix stays empty and only the function's own parameter names are
	 * avoided.
	 */
	public static ShortNameGenerator forVariables(Compiler compiler, FunctionDef fun)
	{
		ShortNameGenerator generator = create(1, 26, 'a', 1, compiler);
		CodeParameterList paramList = fun.getParameters();
		int paramCount = paramList.length();

		for (int paramIndex = 0; paramIndex < paramCount; paramIndex++)
		{
			CodeParameter param = paramList.get(paramIndex);
			generator.getAvoidUsing().add(param.getName());
		}

		return generator;
	}
	public String generate()
	{
		while (true)
		{
			// The counter advances before the checks, so a rejected name uses up its number and
			// the next call starts past it. The loop ends only when a name is neither avoided nor
			// a class name.
			int n = getNext();
			setNext(n + 1);
			String s = numberToID(n);
			if (getAvoidUsing().has(s) || getCompiler().getClassMap().has(s)) continue;

			return s;
		}
	}
	public final StringSet getAvoidUsing() { return avoidUsing_; }
	public final Compiler getCompiler() { return CheckProperty.isDefined(this, "compiler", compiler_); }
	public final String getDepthSuffix() { return depthSuffix_; }
	public final char getLetterBase() { return letterBase_; }
	public final int getLetterMax() { return letterMax_; }
	public final int getLetterMin() { return letterMin_; }
	public final int getNext() { return next_; }
	/**
	 * With range 1 to 26 and base 'a', n = 26 gives "z" plus the suffix. n = 27 gives zoomOrdinal
	 * 1, letter "b" and cycle number 0, so "b0". n = 52 gives zoomOrdinal 26, letter "a" and cycle
	 * 1, so "a1".
	 */
	public String numberToID(int n)
	{
		String depthSuffix = getDepthSuffix();

		int minimum = getLetterMin();
		int maximum = getLetterMax();
		int cycle = maximum - minimum + 1;

		if (n >= minimum && n <= maximum)
		{
			int letterOrdinal = n - minimum;
			return CharBuffer.join2(CharFunction.toString((char) (getLetterBase() + letterOrdinal)), depthSuffix);
		}

		// Outside the single-letter range: a letter followed by a cycle number.
		int zoomOrdinal = n - maximum;

		int letterOrdinal = zoomOrdinal % cycle;
		int zoomNumber = zoomOrdinal / cycle;

		return CharBuffer.join3(CharFunction.toString((char) (getLetterBase() + letterOrdinal)), IntFunction.toString(zoomNumber), depthSuffix);
	}
	public final void setAvoidUsing(StringSet value) { avoidUsing_ = value; }
	public final void setCompiler(Compiler value) { compiler_ = value; }
	public final void setDepthSuffix(String value) { depthSuffix_ = value; }
	public final void setLetterBase(char value) { letterBase_ = value; }
	public final void setLetterMax(int value) { letterMax_ = value; }
	public final void setLetterMin(int value) { letterMin_ = value; }
	public final void setNext(int value) { next_ = value; }
	/**
	 * Counts classes from this one up to the root through superClass, so a class with no
	 * superclass has depth 1 and each level adds 1.
	 */
	public int superDepth(ClassDef cls)
	{
		ClassDef superClass = cls.superClass();
		return superClass == null ? 1 : 1 + superDepth(NullableObject.getValue(superClass));
	}
	/**
	 * Factories set next and letterMin separately, though every factory passes the same value for
	 * both.
	 */
	private static ShortNameGenerator create(int next, int letterMax, char letterBase, int letterMin, Compiler compiler)
	{
		ShortNameGenerator generator = new ShortNameGenerator();
		generator.setNext(next);
		generator.setLetterMax(letterMax);
		generator.setLetterBase(letterBase);
		generator.setLetterMin(letterMin);
		generator.setCompiler(compiler);
		return generator;
	}
	private Compiler compiler_;
	private int next_ = 1;
	private int letterMin_ = 1;
	private int letterMax_ = 26;
	private char letterBase_ = 'a';
	private String depthSuffix_ = "";
	/**
	 * Grows as names are recorded and is not cleared anywhere in this class, so later avoidUsing
	 * calls add to what is already there.
	 */
	private StringSet avoidUsing_ = new StringSet();
}
