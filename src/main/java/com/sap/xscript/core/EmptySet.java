package com.sap.xscript.core;

/**
 * A zero-size set made immutable, so add, clear, remove and delete always throw
 * ImmutableException.
 */
public class EmptySet extends UntypedSet {
    public EmptySet() {
        super(0);
        makeImmutable();
    }
    
    public boolean delete(Object value) {
        Ignore.valueOf_any(value);
        throw new ImmutableException();
    }
    
}
