/*
 * Casts any object to CsdlOptionMap.Entry, throwing the exception from CastException.cannotCast
 * when it is not one, null included.
 */
package com.sap.xscript.proxy.compiler;

import com.sap.xscript.core.CastException;

abstract class Any_as_proxy_compiler_CsdlOptionMap_Entry {
    public static CsdlOptionMap.Entry cast(Object value) {
        if (value instanceof CsdlOptionMap.Entry) {
            return (CsdlOptionMap.Entry)value;
        }

        throw CastException.cannotCast(value, "com.sap.xscript.proxy.compiler.CsdlOptionMap.Entry");
    }
}
