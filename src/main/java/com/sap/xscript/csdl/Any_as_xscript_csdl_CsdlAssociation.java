/*
 * Casts any object to CsdlAssociation, returning it as is if it is one; otherwise, null included,
 * throws CastException.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_csdl_CsdlAssociation {
    public static CsdlAssociation cast(Object value) {
        if (value instanceof CsdlAssociation) {
            return (CsdlAssociation) value;
        }

        throw CastException.cannotCast(value, "com.sap.xscript.csdl.CsdlAssociation");
    }
}
