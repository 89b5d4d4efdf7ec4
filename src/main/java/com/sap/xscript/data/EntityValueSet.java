/*
 * Set of entity values backed by an inherited untyped set. add chains, delete returns the untyped
 * set's remove result, and values copies the members into a new EntityValueList sized to the set.
 */
package com.sap.xscript.data;

public class EntityValueSet extends SetBase
{
    public static final EntityValueSet empty = new EntityValueSet(Integer.MIN_VALUE);

    public EntityValueSet() {
        this(16);
    }

    public EntityValueSet(int initial_capacity) {
        super(initial_capacity);
    }

    public EntityValueSet add(EntityValue value) {
        getUntypedSet().add(value);
        return this;
    }

    public boolean delete(EntityValue value) {
        return getUntypedSet().remove(value);
    }

    public boolean has(EntityValue value) {
        return getUntypedSet().has(value);
    }

    public EntityValueList values() {
        EntityValueList result = new EntityValueList(size());
        getUntypedSet().copyValuesTo(result.getUntypedList());
        return result;
    }
}
