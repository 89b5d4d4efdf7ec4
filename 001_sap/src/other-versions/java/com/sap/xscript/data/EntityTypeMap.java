/*
 * Maps string keys to EntityType values on top of MapBase's untyped map. Each key is wrapped with
 * StringValue.of before a lookup or update, and values are cast back to EntityType on the way out.
 * keys and values copy into fresh lists sized by size(), and entries rebuilds the pairs as
 * EntityTypeMap_Entry objects.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

public class EntityTypeMap extends MapBase {

	public static final EntityTypeMap empty = new EntityTypeMap(Integer.MIN_VALUE);

	public EntityTypeMap() {
		this(16);
	}

	public EntityTypeMap(int capacity) {
		super(capacity);
	}

	public boolean delete(String key) {
		return getUntypedMap().delete(StringValue.of(key));
	}

	public EntityTypeMap_EntryList entries() {
		UntypedList pairs = getUntypedMap().entries();
		int n = pairs.length();
		// The untyped map's entries() is a flat list alternating key and value, so half its length
		// is the entry count; with 3 entries the list has 6 items and the loop reads keys at
		// indexes 0, 2 and 4.
		EntityTypeMap_EntryList list = new EntityTypeMap_EntryList(n / 2);
		for (int i = 0; i < n; i += 2) {
			Object key = pairs.get(i);
			Object value = pairs.get(i + 1);
			EntityTypeMap_Entry entry = newEntry(Any_as_xscript_data_EntityType.cast(value), StringValue.getString(key));
			list.add(entry);
		}
		return list;
	}

	public EntityType get(String key) {
		Object value = getUntypedMap().get(StringValue.of(key));

		// A missing key yields null here without going through the cast; getRequired delegates to
		// getUntypedMap().getRequired instead.
		if (null != value ) {
			return Any_as_xscript_data_EntityType.cast(value);
		}
		return null;
	}

	public EntityType getRequired(String key) {
		return Any_as_xscript_data_EntityType.cast(getUntypedMap().getRequired(StringValue.of(key)));
	}

	public boolean has(String key) {
		return getUntypedMap().has(StringValue.of(key));
	}

	public StringList keys() {
		StringList result = new StringList(size());
		getUntypedMap().copyKeysTo(result.getUntypedList());
		return result;
	}

	public EntityTypeMap set(String key, EntityType value) {
		getUntypedMap().set(StringValue.of(key), value);
		return this;
	}

	public EntityTypeList values() {
		EntityTypeList result = new EntityTypeList(size());
		getUntypedMap().copyValuesTo(result.getUntypedList());
		return result;
	}

	private static EntityTypeMap_Entry newEntry(EntityType value, String key) {
		EntityTypeMap_Entry entry = new EntityTypeMap_Entry();
		entry.setValue(value);
		entry.setKey(key);
		return entry;
	}

}
