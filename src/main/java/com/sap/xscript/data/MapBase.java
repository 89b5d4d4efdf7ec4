/*
 * Base for map values that supplies a single abstract getUntypedMap. Clearing, size and emptiness
 * checks, mutability and the text form all delegate to the map a subclass returns, and the data
 * type reported here is CollectionDataType.MAP.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedMap;

public abstract class MapBase extends DataValue {

    public void clear() {
        getUntypedMap().clear();
    }

    @Override
    public DataType getDataType() {
        return CollectionDataType.MAP;
    }

    public abstract UntypedMap getUntypedMap();

    public final boolean isEmpty() {
        return getUntypedMap().isEmpty();
    }

    public final boolean isMutable() {
        return getUntypedMap().isMutable();
    }

    public final boolean isNotEmpty() {
        return getUntypedMap().isNotEmpty();
    }

    public final int size() {
        return getUntypedMap().size();
    }

    @Override
    public String toString() {
        return getUntypedMap().toString();
    }
}
