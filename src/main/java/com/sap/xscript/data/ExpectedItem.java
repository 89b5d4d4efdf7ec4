/*
 * Pairs a required entity set with an optional derived structure type in a mutable holder.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

@SuppressWarnings({"PMD.UnusedPrivateMethod", "PMD.AbstractMethodOverridenInAllSubclasses", "PMD.AbstractClassWithoutAbstractMethod", "PMD.ExtractInterface"})
public class ExpectedItem
{
    
    
    // Required: getEntitySet fails through CheckProperty until it is set.
    private EntitySet entitySet_;
    public final EntitySet getEntitySet()
    { return CheckProperty.isDefined(this, "entitySet", entitySet_); }
    // Passing null makes later getEntitySet calls fail again.
    public final void setEntitySet(EntitySet value)
    { entitySet_ = value; }
    
    private StructureType derivedType_;
    // Optional, and null when unset.
    public final StructureType getDerivedType()
    { return derivedType_; }
    public final void setDerivedType(StructureType value)
    { derivedType_ = value; }
    
}
