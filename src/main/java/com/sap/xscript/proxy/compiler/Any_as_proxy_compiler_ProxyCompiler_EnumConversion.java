/*
 * Casts any object to ProxyCompiler.EnumConversion, returning it unchanged if it is one and
 * otherwise throwing the exception from CastException.cannotCast, null included.
 */
package com.sap.xscript.proxy.compiler;

import com.sap.xscript.core.CastException;

abstract class Any_as_proxy_compiler_ProxyCompiler_EnumConversion {
    public static ProxyCompiler.EnumConversion cast(Object value) {
        if (value instanceof ProxyCompiler.EnumConversion) {
            return (ProxyCompiler.EnumConversion)value;
        }

        throw CastException.cannotCast(value, "com.sap.xscript.proxy.compiler.ProxyCompiler.EnumConversion");
    }
}
