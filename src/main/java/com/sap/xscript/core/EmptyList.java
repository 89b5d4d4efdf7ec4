package com.sap.xscript.core;

/**
 * A zero-size list made immutable: UntypedList's mutators (but sort and sortWith, which do
 * nothing here), and insert and unshift, throw ImmutableException, even when the call would change
 * nothing. Reads come from UntypedList.
 */
public class EmptyList extends UntypedList {
    public EmptyList() {
        super(0);
        makeImmutable();
    }
    
    public void insert(int index, Object item) {
        Ignore.valueOf_int(index);
        Ignore.valueOf_any(item);
        throw new ImmutableException();
    }
    
    public int unshift(Object item) {
        Ignore.valueOf_any(item);
        throw new ImmutableException();
    }

}
