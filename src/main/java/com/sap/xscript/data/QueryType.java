/*
 * Wraps a DataType as a DataValue: getDataType() returns the wrapped type, and toString() renders
 * a small JSON-style object naming it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.ObjectFunction;

/**
 * @exclude
 * Reflection value representing a data type. This class is for internal usage.
 */
public class QueryType extends DataValue {

    /**
     * Data type.
     */
    private DataType _type_;

    @Override
    public DataType getDataType() {
        return this.get_type();
    }

    private final DataType get_type() {
        return CheckProperty.isDefined(this, "_type", _type_);
    }

    public static QueryType of(DataType type) {
        return QueryType.create(type);
    }

    @Override
    public String toString() {
        // Produces {"@type":"QueryType","type":"T"}, where T is ObjectFunction.toString of the
        // wrapped type, inserted without escaping.
        return CharBuffer.join2(CharBuffer.join2("{\"@type\":\"QueryType\",\"type\":\"", ObjectFunction.toString(this.getDataType())), "\"}");
    }

    private static QueryType create(DataType type) {
        QueryType x = new QueryType();
        x._type_ = type;
        return x;
    }
}
