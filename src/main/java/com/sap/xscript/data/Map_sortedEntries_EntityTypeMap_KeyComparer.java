/*
 * Orders EntityTypeMap entries by key through a wrapped comparer; it must be set before use,
 * because getComparer checks it through CheckProperty.isDefined.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Comparer;

class Map_sortedEntries_EntityTypeMap_KeyComparer extends Comparer 
{
	// field comparer
	private Comparer comparer_;
	
	public Comparer getComparer() { return CheckProperty.isDefined(this, "comparer", comparer_); }
	
	public void setComparer(Comparer value) { comparer_ = value; }
	
	// compare (a: EntityTypeMap::Entry, b: EntityTypeMap::Entry): Integer
	public int compare(Object a, Object b)
	{		
		EntityTypeMap.Entry a1 = Any_as_data_EntityTypeMap_Entry.cast(a);
		EntityTypeMap.Entry b1 = Any_as_data_EntityTypeMap_Entry.cast(b);
		
		// Each key is wrapped as a StringValue, and the inner comparer's result is returned
		// unchanged.
		return getComparer().compare(StringValue.of(a1.getKey()), StringValue.of(b1.getKey()));
	}
}
