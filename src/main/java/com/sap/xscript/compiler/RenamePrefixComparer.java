/*
 * Orders RenamePrefix objects by their from strings with the arguments swapped, so sort arranges a
 * RenamePrefixList in the reverse of the StringFunction.compareTo order of those strings.
 */
package com.sap.xscript.compiler;

public class RenamePrefixComparer extends com.sap.xscript.core.Comparer {
	@Override
	public int compare(Object left, Object right) {
		RenamePrefix x = Any_as_compiler_RenamePrefix.cast(left);
		RenamePrefix y = Any_as_compiler_RenamePrefix.cast(right);
		
		return com.sap.xscript.core.StringFunction.compareTo(y.getFrom(), x.getFrom());
	}
	
	public static void sort(RenamePrefixList list) {
		list.sortWith(singleton);
	}
	
	public static final RenamePrefixComparer singleton = new RenamePrefixComparer();
}
