/*
 * A list of StringMap_Entry objects over ListBase's untyped storage. add stores entries as given,
 * and get converts them back with Any_as_xscript_data_StringMap_Entry.cast.
 */
package com.sap.xscript.data;

public class StringMap_EntryList extends ListBase
{
    public StringMap_EntryList(int capacity)
    {
        super(capacity);
    }

    public StringMap_EntryList add(StringMap_Entry item)
    {
        getUntypedList().add(item);
        return this;
    }

    public StringMap_Entry get(int index)
    {
        return Any_as_xscript_data_StringMap_Entry.cast(getUntypedList().get(index));
    }

    public void set(int index, StringMap_Entry item)
    {
        getUntypedList().set(index, item);
    }
}
