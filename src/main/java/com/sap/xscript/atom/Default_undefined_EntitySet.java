/*
 * Replaces a null entity set with EntitySet.undefined and passes any other value through.
 */
package com.sap.xscript.atom;

import com.sap.xscript.data.EntitySet;

abstract class Default_undefined_EntitySet
{

    public static EntitySet ifNull(EntitySet value)
    {
        if (value == null) {
            return EntitySet.undefined;
        }
        return value;
    }

}
