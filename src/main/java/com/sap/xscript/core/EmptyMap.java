package com.sap.xscript.core;

/**
 * A zero-size map made immutable, so clear, remove, delete and set always throw
 * ImmutableException.
 */
public class EmptyMap extends UntypedMapFromObject {
    public EmptyMap() {
        super(0);
        makeImmutable();
    }
    
    public boolean delete(Object key) {
        Ignore.valueOf_any(key);
        throw new ImmutableException();
    }
}
