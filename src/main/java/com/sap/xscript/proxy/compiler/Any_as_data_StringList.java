/*
 * Narrows an object to StringList, returning it when the instanceof check passes and otherwise
 * throwing a CastException naming the value and target type.
 */
package com.sap.xscript.proxy.compiler;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.StringList;

abstract class Any_as_data_StringList
{
    public static StringList cast(Object value)
    {
        if (value instanceof StringList)
        {
            return (StringList)value;
        }
        
        throw CastException.cannotCast(value, "com.sap.xscript.data.StringList");
    }
}
