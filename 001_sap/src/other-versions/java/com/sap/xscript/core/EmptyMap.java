package com.sap.xscript.core;

/**
 * A zero-size map where clear, delete and set always throw ImmutableException.
 */
public class EmptyMap extends UntypedMap {
    public EmptyMap() {
        super(0);
    }
    
    public void clear() {
        throw new ImmutableException();
    }
    
    public boolean delete(Object key) {
        Ignore.valueOf_any(key);
        throw new ImmutableException();
    }
    
    public void set(Object key, Object value) {
        Ignore.valueOf_any(key);
        Ignore.valueOf_any(value);
        throw new ImmutableException();
    }
}
