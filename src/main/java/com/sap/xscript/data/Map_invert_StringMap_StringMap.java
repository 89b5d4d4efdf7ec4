/*
 * Builds a new map, sized like the input, with each value as key and its key as value; the input
 * map is only read.
 */
package com.sap.xscript.data;

abstract class Map_invert_StringMap_StringMap
{
	public static StringMap call(StringMap self)
	{
		StringMap result = new StringMap(self.size());
		
		StringMap.EntryList entries = self.entries();
		
		for (int i = 0, n = entries.length(); i < n; i++)
		{
			StringMap.Entry entry = entries.get(i);			
			
			String key = entry.getKey();
			String value = entry.getValue();
			
			result.set(value, key);
		}
		
		return result;
	}
}
