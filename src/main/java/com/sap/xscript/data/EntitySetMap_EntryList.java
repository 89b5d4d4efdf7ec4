/*
 * Typed list of EntitySetMap_Entry over the untyped list in ListBase; add returns the list for
 * chaining, and get casts the stored item back to an entry.
 */
package com.sap.xscript.data;

public class EntitySetMap_EntryList extends ListBase {
	public EntitySetMap_EntryList(int capacity) {
		super(capacity);
	}
	public EntitySetMap_EntryList add(EntitySetMap_Entry item) {
		{
			getUntypedList().add((item));
			return (this);
		}
	}
	public EntitySetMap_Entry get(int index) {
		{
			return (Any_as_xscript_data_EntitySetMap_Entry.cast(getUntypedList().get(index)));
		}
	}
	public void set(int index, EntitySetMap_Entry item) {
		{
			getUntypedList().set(index, (item));
		}
	}
}
