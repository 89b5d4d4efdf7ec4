/*
 * Typed list of EntityTypeMap_Entry objects over ListBase's untyped list, filled by
 * EntityTypeMap.entries with add and read back through get with a cast.
 */
package com.sap.xscript.data;

public class EntityTypeMap_EntryList extends ListBase {

	public EntityTypeMap_EntryList(int capacity) {
		super(capacity);
	}

	public EntityTypeMap_EntryList add(EntityTypeMap_Entry item) {
		getUntypedList().add(item);
		return this;
	}

	public EntityTypeMap_Entry get(int index) {
		return Any_as_xscript_data_EntityTypeMap_Entry.cast(getUntypedList().get(index));
	}

	public void set(int index, EntityTypeMap_Entry item) {
		getUntypedList().set(index, item);
	}

}
