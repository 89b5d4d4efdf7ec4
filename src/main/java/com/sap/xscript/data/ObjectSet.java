/*
 * Set of arbitrary objects over SetBase with a default capacity of 16: add returns the set for
 * chaining, delete reports the result of the untyped set's remove, and values copies the members
 * into a new ObjectList sized to size().
 */
package com.sap.xscript.data;

public class ObjectSet extends SetBase
{
    public static final ObjectSet empty = new ObjectSet(Integer.MIN_VALUE);
    
    public ObjectSet(){
        this(16);
    }
    
    public ObjectSet(int capacity){
        super(capacity);
    }

    public ObjectSet add(Object value) {
        
        getUntypedSet().add(value);
        return this;
    }
    
    public boolean delete(Object value) {
        
        return getUntypedSet().remove(value);
    }
    
    
    public boolean has(Object value) {
        
        return getUntypedSet().has(value);
    }
    
    public ObjectList values() {
        
        ObjectList result = new ObjectList(size());
        
        getUntypedSet().copyValuesTo(result.getUntypedList());
        return result;
    }
}
