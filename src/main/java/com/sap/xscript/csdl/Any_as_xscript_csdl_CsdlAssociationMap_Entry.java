/*
 * Casts any object to CsdlAssociationMap_Entry, returning it unchanged when it is one; every other
 * value, null included, throws CastException.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_csdl_CsdlAssociationMap_Entry {
    public static CsdlAssociationMap_Entry cast(Object value) {
        if (value instanceof CsdlAssociationMap_Entry) {
            return (CsdlAssociationMap_Entry) value;
        }

        throw CastException.cannotCast(value, "com.sap.xscript.csdl.CsdlAssociationMap_Entry");
    }
}
