/*
 * Orders PropertyDef objects by name through StringFunction.compareTo. Sorts PropertyDefList
 * instances with whichever comparer the replaceable static singleton holds, so after a call to
 * setSingleton, sort uses the new comparer.
 */
package com.sap.xscript.compiler;

public class PropertyNameComparer extends com.sap.xscript.core.Comparer {
	@Override
	public int compare(Object left, Object right) {
		PropertyDef x = Any_as_compiler_PropertyDef.cast(left);
		PropertyDef y = Any_as_compiler_PropertyDef.cast(right);
		
		return com.sap.xscript.core.StringFunction.compareTo(x.getName(), y.getName());
	}
	
	public static com.sap.xscript.core.Comparer getSingleton() {
		return singleton_;
	}
	
	public static void setSingleton(com.sap.xscript.core.Comparer value) {
		singleton_ = value;
	}
	
	public static void sort(PropertyDefList list) {
		list.sortWith(getSingleton());
	}
	
	private static com.sap.xscript.core.Comparer singleton_ = new PropertyNameComparer();
}
