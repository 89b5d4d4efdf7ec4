/*
 * Casts any object to AnnotationToResolve, returning it unchanged if it is one; anything else,
 * null included, throws CastException.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_csdl_AnnotationToResolve {
    public static AnnotationToResolve cast(Object value) {
        if (value instanceof AnnotationToResolve) {
            return (AnnotationToResolve) value;
        }

        throw CastException.cannotCast(value, "com.sap.xscript.csdl.AnnotationToResolve");
    }
}
