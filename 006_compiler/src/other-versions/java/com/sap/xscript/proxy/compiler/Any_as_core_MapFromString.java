/*
 * Narrows an arbitrary object to MapFromString, returning it unchanged when the instanceof check
 * passes and otherwise throwing the CastException built from the value and target name.
 */
package com.sap.xscript.proxy.compiler;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.MapFromString;

abstract class Any_as_core_MapFromString
{
    public static MapFromString cast(Object value)
    {
        if (value instanceof MapFromString)
        {
            MapFromString result = (MapFromString)value;
            return result;
        }
        
        throw CastException.cannotCast(value, "com.sap.xscript.core.MapFromString");
    }
}
