/*
 * Casts any object to ProxyCompiler.EnumConversionMap.Entry, returning it unchanged if it is one
 * and otherwise throwing the exception from CastException.cannotCast, null included.
 */
package com.sap.xscript.proxy.compiler;

import com.sap.xscript.core.CastException;

abstract class Any_as_proxy_compiler_ProxyCompiler_EnumConversionMap_Entry {
    public static ProxyCompiler.EnumConversionMap.Entry cast(Object value) {
        if (value instanceof ProxyCompiler.EnumConversionMap.Entry) {
            return (ProxyCompiler.EnumConversionMap.Entry)value;
        }

        throw CastException.cannotCast(value, "com.sap.xscript.proxy.compiler.ProxyCompiler.EnumConversionMap.Entry");
    }
}
