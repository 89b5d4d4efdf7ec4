/*
 * Returns an EntitySetMap's entries sorted by key, using a key comparer that wraps the string
 * comparer taken from StringList.empty.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;

abstract class Map_sortedEntries_EntitySetMap
{
	public static EntitySetMap.EntryList call(EntitySetMap self)
	{		
		EntitySetMap.EntryList entries = self.entries();		
		// The list from entries() is sorted and returned as the result.
		entries.sortWith(newKeyComparer(StringList.empty.getComparer()));		
		return entries;
	}

	private static Map_sortedEntries_EntitySetMap_KeyComparer newKeyComparer(Comparer _comparer)
	{
		Map_sortedEntries_EntitySetMap_KeyComparer x = new Map_sortedEntries_EntitySetMap_KeyComparer();
		x.setComparer(_comparer);
		return x;
	}	
}
