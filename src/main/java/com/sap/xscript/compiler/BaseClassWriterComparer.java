/*
 * Orders ClassWriter objects ascending by generation pass, then base depth, then name. sort uses
 * whichever comparer is currently stored as the singleton.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.StringFunction;

public class BaseClassWriterComparer extends Comparer {

	private static Comparer singleton_ = new BaseClassWriterComparer();

	public int compare(Object left, Object right) {
		ClassWriter x = Any_as_compiler_ClassWriter.cast(left);
		ClassWriter y = Any_as_compiler_ClassWriter.cast(right);
		int c = x.getGenerationPass() - y.getGenerationPass();
		if (c != 0) { return c; }
		c = x.getBaseDepth() - y.getBaseDepth();
		if (c != 0) { return c; }
		return StringFunction.compareTo(x.getName(), y.getName());
	}

	public static Comparer getSingleton() {
		return singleton_;
	}

	/**
	 * Replacing the singleton changes the order used by every later sort call.
	 */
	public static void setSingleton(Comparer value) {
		singleton_ = value;
	}

	public static void sort(ClassWriterList list) {
		list.sortWith(singleton_);
	}

}
