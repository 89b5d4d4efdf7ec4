package com.sap.xscript.core;

/**
 * A zero-size set where add, clear and delete always throw ImmutableException.
 */
public class EmptySet extends UntypedSet {
    public EmptySet() {
        super(0);
    }
    
    public void add(Object value) {
        Ignore.valueOf_any(value);
        throw new ImmutableException();
    }
    
    public void clear() {
        throw new ImmutableException();
    }
    
    public boolean delete(Object value) {
        Ignore.valueOf_any(value);
        throw new ImmutableException();
    }
    
}
