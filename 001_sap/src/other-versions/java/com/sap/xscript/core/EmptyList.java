package com.sap.xscript.core;

/**
 * A zero-size list where every mutating method throws ImmutableException, even when the call would
 * change nothing. Reads come from UntypedList.
 */
public class EmptyList extends UntypedList {
    public EmptyList() {
        super(0);
    }
    
    public void add(Object item) {
        Ignore.valueOf_any(item);
        throw new ImmutableException();
    }
    
    public void addAll(UntypedList list) {
        Ignore.valueOf_any(list);
        throw new ImmutableException();
    }
    
    public void addRange(UntypedList list, int start, int end) {
        Ignore.valueOf_any(list);
        Ignore.valueOf_int(start);
        Ignore.valueOf_int(end);
        throw new ImmutableException();
    }
    
    public void clear() {
        throw new ImmutableException();
    }
    
    public void insert(int index, Object item) {
        Ignore.valueOf_int(index);
        Ignore.valueOf_any(item);
        throw new ImmutableException();
    }
    
    public void insertAll(int index, UntypedList list) {
        Ignore.valueOf_int(index);
        Ignore.valueOf_any(list);
        throw new ImmutableException();
    }
    
    /**
     * On this empty list, pop and shift throw ImmutableException instead of returning an empty
     * result.
     */
    public Object pop() {
        throw new ImmutableException();
    }
    
    public int push(Object item) {
        Ignore.valueOf_any(item);
        throw new ImmutableException();
    }
    
    public void removeAt(int index) {
        Ignore.valueOf_int(index);
        throw new ImmutableException();
    }
    
    public void removeRange(int start, int end) {
        Ignore.valueOf_int(start);
        Ignore.valueOf_int(end);
        throw new ImmutableException();
    }
    
    public void reverse() {
        throw new ImmutableException();
    }
    
    public void set(int index, Object item) {
        Ignore.valueOf_int(index);
        Ignore.valueOf_any(item);
        throw new ImmutableException();
    }
    
    public Object shift() {
        throw new ImmutableException();
    }
    
    /**
     * Sorting an empty list would be a no-op, yet it still throws so that every mutator behaves
     * the same.
     */
    public void sort() {
        throw new ImmutableException();
    }

    public void sortWith(Comparer comparer) {
        Ignore.valueOf_any(comparer);
        throw new ImmutableException();
    }
  
    public int unshift(Object item) {
        Ignore.valueOf_any(item);
        throw new ImmutableException();
    }

}
