/*
 * Narrows an object to the nested EnumConversionMap.Entry type, returning it when it is an
 * instance and otherwise throwing a CastException with the target's qualified name.
 */
package com.sap.xscript.proxy.compiler;

import com.sap.xscript.core.CastException;

abstract class Any_as_proxy_compiler_EnumConversionMap_Entry
{
    public static EnumConversionMap.Entry cast(Object value)
    {
        if (value instanceof EnumConversionMap.Entry)
        {
            EnumConversionMap.Entry result = (EnumConversionMap.Entry)value;
            return result;
        }
        
        throw CastException.cannotCast(value, "com.sap.xscript.proxy.compiler.EnumConversionMap.Entry");
    }
}
