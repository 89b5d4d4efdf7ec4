/*
 * Adds C# collection support to a compiled set class. compile does nothing during bootstrap, notes
 * whether SetBase appears in the superclass chain, and passes only language code 2 on to forCS.
 * forCS takes the element type from the first parameter of the class's add function. It adds the
 * generic ICollection interface for that type to the class writer and attaches one verbatim C#
 * block whose members delegate to GetValues().
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringOperator;

public class SetClass
{
	public static void compile(ClassDef cls, ClassWriter cw)
	{
		Compiler compiler = cls.getCompiler();
		if (compiler.getBootstrap())
			return;

		boolean fromSetBase = false;

		ClassDefList superChain = cls.superChain();
		int superCount = superChain.length();
		// The whole chain is scanned by name. A match anywhere sets the flag, and later matches
		// change nothing.
		for (int superIndex = 0; superIndex < superCount; superIndex++)
		{
			ClassDef superClass = superChain.get(superIndex);
			if (StringOperator.equal(superClass.getName(), "SetBase"))
				fromSetBase = true;
		}

		switch (compiler.getLanguage())
		{
			case 2:
				forCS(cls, cw, fromSetBase);
				break;
		}
	}

	public static void forCS(ClassDef cls, ClassWriter cw, boolean fromSetBase)
	{
		Ignore.valueOf_boolean(fromSetBase);
		Compiler compiler = cls.getCompiler();
		Location location = cls.getLocation();

		// The class must declare an add function with at least one parameter, because that first
		// parameter's type fixes the element type. If csName yields int, the interface becomes
		// System.Collections.Generic.ICollection<int>.
		FunctionDef addFunction = NullableObject.getValue(cls.findFunction("add"));
		Type valueType = addFunction.getParameters().get(0).getType();

		String csValueType = valueType.csName();
		String csValueArray = CharBuffer.join2(csValueType, "[]");
		String csICollection = CharBuffer.join3("System.Collections.Generic.ICollection<", csValueType, ">");
		String csIEnumerator = CharBuffer.join3("System.Collections.Generic.IEnumerator<", csValueType, ">");
		String csIEnumerableNonGeneric = "System.Collections.IEnumerable";
		String csIEnumeratorNonGeneric = "System.Collections.IEnumerator";

		cw.getInterfaces().add(csICollection);

		// The nested joins build, in order, CopyTo, the generic GetEnumerator and an explicit
		// System.Collections.IEnumerable.GetEnumerator, and each one forwards to GetValues().
		VerbatimCode miscVerbatim = create(
			location, "cs",
			CharBuffer.join2
			(
				CharBuffer.join2
				(
					CharBuffer.join5
					(
						"public void CopyTo(", csValueArray, " array, int index)\n",
						"{\n",
						"    this.GetValues().CopyTo(array, index);\n"
					),

					CharBuffer.join5
					(
						"}\n",
						"\n",
						"public ", csIEnumerator, " GetEnumerator()\n"
					)
				),

				CharBuffer.join2
				(
					CharBuffer.join5
					(
						"{\n",
						"    return this.GetValues().GetEnumerator();\n",
						"}\n",
						"\n",
						csIEnumeratorNonGeneric
					),

					CharBuffer.join6
					(
						" ",
						csIEnumerableNonGeneric, ".GetEnumerator()\n",
						"{\n",
						"    return this.GetValues().GetEnumerator();\n",
						"}\n"
					)
				)
			),

			compiler
		);
		cw.getVerbatimCode().add(miscVerbatim);
	}

	private static VerbatimCode create(Location location, String language, String text, Compiler compiler)
	{
		VerbatimCode verbatim = new VerbatimCode();
		verbatim.setLocation(location);
		verbatim.setLanguage(language);
		verbatim.setText(text);
		verbatim.setCompiler(compiler);
		return verbatim;
	}
}
