package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.data.StringSet;

public class SwiftConstructor {

	/**
	 * Checks if the specified code method must be declared as "override". For
	 * instance, in Swift the ObjectBase constructor is already declared
	 * as "()". Any constructor with same signature must thus be explicitly
	 * declared as "override".
	 * 
	 * Parameters:
	 * 
	 * <ul>
	 * <li>cls Class that holds the constructor to be checked.</li>
	 * <li>f Constructor function.</li>
	 * <li>mw Code method created for the specified function <code>f</code>.</li>
	 * </ul>
	 */
	public static void checkOverride(ClassDef cls, FunctionDef f, MethodWriter mw) {
		// safetybelt: do not override any other languages except Swift
		final Compiler compiler = cls.getCompiler();
		// Returns with the writer unchanged for every target other than Swift.
		if (!compiler.getGenerateSwift()) return;

		// safetybelt: must be an (actual) constructor
		if (!f.isConstructor()) return;

		// Only ever sets the flag; an override flag that is already set is never cleared here.
		if (mustOverride(cls, mw)) {
			mw.setOverride(true);
		}
	}

	/**
	 * Returns a string representation of the parameters in a constructor for
	 * special comparisons with Swift.
	 * 
	 * Paramaters:
	 * 
	 * <ul>
	 * <li>parameters List of function parameters.</li>
	 * <li>from Index of first parameter to be processed.</li>
	 * <li>to Index of behind last parameter to be processed.</li>
	 * <ul>
	 * 
	 * Example:
	 * 
	 * <code>SwiftConstructor.getSignature(f.params, 1, 2)</code>
	 * 
	 * @param parameters
	 *            List of function parameters.
	 * @param from
	 *            Index of first parameter to be processed.
	 * @param to
	 *            Index of behind last parameter to be processed.
	 * @return Swift-specific constructor signature.
	 */
	public static String getSignature(CodeParameterList parameters, int from, int to) {
		final CharBuffer sig = new CharBuffer();
		sig.add('(');
		for (int i = from; i < to; i++) {
			// A comma goes before every parameter except the first; when from equals to, the
			// result is "()".
			if (i > from) sig.add(',');
			// Only type names go into the signature, so constructors that differ only in parameter
			// names share one.
			sig.append(parameters.get(i).getType().getName());
		}
		sig.add(')');
		return sig.toString();
	}

	/**
	 * Returns a set of all possible function parameter signatures (see
	 * <code>getSignature(...)</code>) for the specified function taking into
	 * account optional paramaters.
	 * 
	 * Optional parameters (identified by <code>f.min</code> and
	 * <code>f.max</code>) may result in multiple Swift method declarations.
	 * Optional parameter declarations are represented by the '?'-token (e.g.
	 * "(Int,?)").
	 * 
	 * Parameters:
	 * 
	 * <ul>
	 * <li>f Constructor function.</li>
	 * <ul>
	 * 
	 * Example:
	 * 
	 * <code>be = SwiftConstructor.getSignatures(f)</code>
	 * 
	 * @param f
	 *            Constructor function.
	 * @return List of Swift-specific parameter signatures.
	 */
	public static StringSet getSignatures(FunctionDef f) {
		final int f_min = f.minActuals();
		final int f_max = f.maxActuals();

		final StringSet f_set = new StringSet();
		// Example: min 1, max 3, types Int, String, Bool gives "(Int)?", "(Int,String)?" and
		// "(Int,String,Bool)".
		for (int i = f_min; i <= f_max; i++) {
			String sig = getSignature(f.getParameters(), 0, i);
			// Every count below the maximum is marked with a trailing "?"; the full count is not.
			if (i < f_max) {
				sig = CharBuffer.join2(sig, "?");
			}
			f_set.add(sig);
		}
		return f_set;
	}

	/**
	 * Checks if a constructor's signature (see
	 * <code>SwiftConstructor.getSignatures(f)</code>) must be explicitly marked
	 * as "override" when creating a corresponding Swift method.
	 */
	public static boolean mustOverride(ClassDef cls, MethodWriter mw) {
		final Compiler compiler = cls.getCompiler();

		String cls_class_extends = cls.getSuperName();
		boolean overlap = false;

		// Covers all of the writer's parameters and never carries the "?" mark.
		final String f_sig = getSignature(mw.getParameters(), 0, mw.getParameters().length());
		if (cls_class_extends != null) {
			// check the superclass constructor for a matching signature
			final ClassDef sc = compiler.findRequiredClass(cls_class_extends, cls.getLocation());
			final FunctionDef g = sc.getConstructor();
			if (g != null) {
				final StringSet g_sigs = SwiftConstructor.getSignatures(g);
				if (g_sigs.has(f_sig))
					overlap = true;
			}
			else if (StringOperator.equal(f_sig, "()")) {
				overlap = true;
			}
		}
		else if (StringOperator.equal(f_sig, "()") && StringOperator.notEqual(cls.getName(), "ObjectBase") && StringOperator.notEqual(cls.getName(), "ExceptionBase")) {
			// a default constructor of a root class other than ObjectBase or ExceptionBase always overrides
			overlap = true;
		}

		return overlap;
	}

}
