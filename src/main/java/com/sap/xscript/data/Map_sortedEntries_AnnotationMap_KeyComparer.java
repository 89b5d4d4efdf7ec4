/*
 * Orders AnnotationMap entries by key. It wraps an inner comparer, which must be set before use,
 * since getComparer goes through CheckProperty.isDefined.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Comparer;

class Map_sortedEntries_AnnotationMap_KeyComparer extends Comparer 
{
	// field comparer
	private Comparer comparer_;
	
	public Comparer getComparer() { return CheckProperty.isDefined(this, "comparer", comparer_); }
	
	public void setComparer(Comparer value) { comparer_ = value; }
	
	// compare (a: AnnotationMap::Entry, b: AnnotationMap::Entry): Integer
	public int compare(Object a, Object b)
	{		
		AnnotationMap.Entry a1 = Any_as_data_AnnotationMap_Entry.cast(a);
		AnnotationMap.Entry b1 = Any_as_data_AnnotationMap_Entry.cast(b);
		
		// Keys are wrapped as StringValue so the inner string comparer receives the value form it
		// compares.
		return getComparer().compare(StringValue.of(a1.getKey()), StringValue.of(b1.getKey()));
	}
}
