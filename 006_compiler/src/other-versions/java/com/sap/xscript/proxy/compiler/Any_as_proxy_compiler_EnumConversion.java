/*
 * Narrows an object to EnumConversion, returning it when the instanceof check passes and otherwise
 * throwing a CastException that names the value and the qualified target type.
 */
package com.sap.xscript.proxy.compiler;

import com.sap.xscript.core.CastException;

abstract class Any_as_proxy_compiler_EnumConversion
{
    public static EnumConversion cast(Object value)
    {
        if (value instanceof EnumConversion)
        {
            EnumConversion result = (EnumConversion)value;
            return result;
        }
        
        throw CastException.cannotCast(value, "com.sap.xscript.proxy.compiler.EnumConversion");
    }
}
