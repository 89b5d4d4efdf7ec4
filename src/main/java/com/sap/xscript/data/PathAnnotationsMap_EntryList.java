/*
 * Typed list of PathAnnotationsMap_Entry objects over ListBase, returned by
 * PathAnnotationsMap.entries; it offers only add, set and an indexed get that casts through
 * Any_as_xscript_data_PathAnnotationsMap_Entry.
 */
package com.sap.xscript.data;

public class PathAnnotationsMap_EntryList extends ListBase
{
    
    public PathAnnotationsMap_EntryList(int capacity){
        super(capacity);
    }
    

    public PathAnnotationsMap_EntryList add(PathAnnotationsMap_Entry item) {
        
        getUntypedList().add(item);
        return this;
    }
    
    public PathAnnotationsMap_Entry get(int index) {
        
        return Any_as_xscript_data_PathAnnotationsMap_Entry.cast(getUntypedList().get(index));
    }
    
    public void set(int index, PathAnnotationsMap_Entry item) {
        
        getUntypedList().set(index, item);
    }
}
