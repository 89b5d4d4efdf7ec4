/*
 * Orders EntityContainerMap entries by key using a wrapped comparer, which must be assigned before
 * compare is called because getComparer checks it through CheckProperty.isDefined.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Comparer;

class Map_sortedEntries_EntityContainerMap_KeyComparer extends Comparer 
{
	// field comparer
	private Comparer comparer_;
	
	public Comparer getComparer() { return CheckProperty.isDefined(this, "comparer", comparer_); }
	
	public void setComparer(Comparer value) { comparer_ = value; }
	
	// compare (a: EntityContainerMap::Entry, b: EntityContainerMap::Entry): Integer
	public int compare(Object a, Object b)
	{		
		EntityContainerMap.Entry a1 = Any_as_data_EntityContainerMap_Entry.cast(a);
		EntityContainerMap.Entry b1 = Any_as_data_EntityContainerMap_Entry.cast(b);
		
		// Keys are turned into StringValue objects and compared by the inner comparer.
		return getComparer().compare(StringValue.of(a1.getKey()), StringValue.of(b1.getKey()));
	}
}
