package com.sap.xscript.csdl;

import com.sap.xscript.core.CastException;

/**
 * Checked cast for map entries. Anything else, null included, throws CastException naming the
 * expected class.
 */
abstract class Any_as_xscript_csdl_CsdlAssociationMap_Entry {
    public static CsdlAssociationMap_Entry cast(Object value) {
        if (value instanceof CsdlAssociationMap_Entry) {
            CsdlAssociationMap_Entry typed = (CsdlAssociationMap_Entry) value;
            return typed;
        }

        throw CastException.cannotCast(value, "com.sap.xscript.csdl.CsdlAssociationMap_Entry");
    }
}
