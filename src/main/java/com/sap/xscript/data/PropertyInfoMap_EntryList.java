/*
 * A minimal typed list of PropertyInfoMap_Entry over ListBase's untyped storage, with only add,
 * indexed get and indexed set; get casts each stored item back to the entry type.
 */
package com.sap.xscript.data;

public class PropertyInfoMap_EntryList extends ListBase
{
    public PropertyInfoMap_EntryList(int n)
    {
        super(n);
    }

    public PropertyInfoMap_EntryList add(PropertyInfoMap_Entry item)
    {
        getUntypedList().add(item);
        return this;
    }

    public PropertyInfoMap_Entry get(int index)
    {
        return Any_as_xscript_data_PropertyInfoMap_Entry.cast(getUntypedList().get(index));
    }

    public void set(int index, PropertyInfoMap_Entry item)
    {
        getUntypedList().set(index, item);
    }

}
