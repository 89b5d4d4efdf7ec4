/*
 * Typed list of map entries over an inherited untyped list. add returns the list for chaining, and
 * get casts each stored item back to an entry.
 */
package com.sap.xscript.data;

public class EntityValueMap_EntryList extends ListBase
{
    public EntityValueMap_EntryList(int initial_capacity) {
        super(initial_capacity);
    }

    public EntityValueMap_EntryList add(EntityValueMap_Entry item) {
        getUntypedList().add(item);
        return this;
    }

    public EntityValueMap_Entry get(int index) {
        return Any_as_xscript_data_EntityValueMap_Entry.cast(getUntypedList().get(index));
    }

    public void set(int index, EntityValueMap_Entry item) {
        getUntypedList().set(index, item);
    }
}
