/*
 * Returns an EntityTypeMap's entries sorted by key, using a key comparer built around the string
 * comparer of StringList.empty.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;

abstract class Map_sortedEntries_EntityTypeMap
{
	public static EntityTypeMap.EntryList call(EntityTypeMap self)
	{		
		EntityTypeMap.EntryList entries = self.entries();		
		// Sorting acts on the list from entries(), which is then returned.
		entries.sortWith(newKeyComparer(StringList.empty.getComparer()));		
		return entries;
	}

	private static Map_sortedEntries_EntityTypeMap_KeyComparer newKeyComparer(Comparer _comparer)
	{
		Map_sortedEntries_EntityTypeMap_KeyComparer x = new Map_sortedEntries_EntityTypeMap_KeyComparer();
		x.setComparer(_comparer);
		return x;
	}	
}
