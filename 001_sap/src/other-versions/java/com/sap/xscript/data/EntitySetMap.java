/*
 * Maps string keys to EntitySet values over the untyped map of MapBase: each key is wrapped with
 * StringValue.of before it reaches that map, and values are cast back with
 * Any_as_xscript_data_EntitySet as they come out. entries, keys and values each build a new typed
 * list sized from the map's contents.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

public class EntitySetMap extends MapBase {
	public EntitySetMap() {
		this(16);
	}
	public EntitySetMap(int capacity) {
		super(capacity);
	}
	public boolean delete(String key) {
		{
			return (getUntypedMap().delete(StringValue.of(key)));
		}
	}
	public EntitySetMap_EntryList entries() {
		{
			UntypedList _entries = getUntypedMap().entries();
			int len = _entries.length();
			// The loop reads the untyped entries as alternating key and value, so three pairs give
			// len 6, a capacity of 3 and i = 0, 2, 4.
			EntitySetMap_EntryList result = new EntitySetMap_EntryList(len / 2);
			for (int i = 0; i < len; i = i + 2) {
				Object key = _entries.get(i);
				Object value = _entries.get(i + 1);
				EntitySetMap_Entry e = new EntitySetMap_Entry();
				e.setValue(Any_as_xscript_data_EntitySet.cast(value));
				e.setKey(StringValue.getString(key));
				result.add(e);
			}
			return result;
		}
	}
	public EntitySet get(String key) {
		{
			Object _result = getUntypedMap().get(StringValue.of(key));
			// A missing key gives null without ever reaching the cast.
			return (_result != null) ? Any_as_xscript_data_EntitySet.cast(_result) : null;
		}
	}
	public EntitySet getRequired(String key) {
		{
			return (Any_as_xscript_data_EntitySet.cast(getUntypedMap().getRequired(StringValue.of(key))));
		}
	}
	public boolean has(String key) {
		{
			return (getUntypedMap().has(StringValue.of(key)));
		}
	}
	public StringList keys() {
		{
			StringList result = new StringList(size());
			getUntypedMap().copyKeysTo(result.getUntypedList());
			return (result);
		}
	}
	public EntitySetMap set(String key, EntitySet value) {
		{
			getUntypedMap().set(StringValue.of(key), (value));
			return (this);
		}
	}
	public EntitySetList values() {
		{
			EntitySetList result = new EntitySetList(size());
			getUntypedMap().copyValuesTo(result.getUntypedList());
			return (result);
		}
	}
	public static final EntitySetMap empty = new EntitySetMap(Integer.MIN_VALUE);
}
