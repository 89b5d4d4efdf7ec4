/*
 * Holds a three-way link between a source, a join set and a target. Each role has an entity set
 * and an entity type, and a Property runs in each direction between two of the roles. All fields
 * are filled through plain setters. Each getter hands its field to CheckProperty.isDefined
 * together with the field's name and returns the result of that call. Setters must be called
 * before the matching getters, because nothing here fills a field any other way.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class JoinSetRelations
{
    /**
     * Entity sets for the three roles: source, join set and target.
     */
    private EntitySet entitySetSource_;
    private EntitySet entitySetJoinSet_;
    private EntitySet entitySetTarget_;
    /**
     * Entity types for the same three roles, kept beside the entity sets.
     */
    private EntityType entityTypeSource_;
    private EntityType entityTypeJoinSet_;
    private EntityType entityTypeTarget_;
    /**
     * Six Property references, one for each direction between source and target, source and join
     * set, and join set and target.
     */
    private Property propertySourceToTarget_;
    private Property propertyTargetToSource_;
    private Property propertySourceToJoinSet_;
    private Property propertyJoinSetToSource_;
    private Property propertyJoinSetToTarget_;
    private Property propertyTargetToJoinSet_;

    public final EntitySet getEntitySetJoinSet()
    {
        // Every getter follows this pattern: the stored field and its name string go to
        // CheckProperty.isDefined, so a field that was never set reaches that check as null. The
        // name string must match the field it guards.
        return CheckProperty.isDefined(this, "entitySetJoinSet", entitySetJoinSet_);
    }

    public final EntitySet getEntitySetSource()
    {
        return CheckProperty.isDefined(this, "entitySetSource", entitySetSource_);
    }

    public final EntitySet getEntitySetTarget()
    {
        return CheckProperty.isDefined(this, "entitySetTarget", entitySetTarget_);
    }

    public final EntityType getEntityTypeJoinSet()
    {
        return CheckProperty.isDefined(this, "entityTypeJoinSet", entityTypeJoinSet_);
    }

    public final EntityType getEntityTypeSource()
    {
        return CheckProperty.isDefined(this, "entityTypeSource", entityTypeSource_);
    }

    public final EntityType getEntityTypeTarget()
    {
        return CheckProperty.isDefined(this, "entityTypeTarget", entityTypeTarget_);
    }

    public final Property getPropertyJoinSetToSource()
    {
        return CheckProperty.isDefined(this, "propertyJoinSetToSource", propertyJoinSetToSource_);
    }

    public final Property getPropertyJoinSetToTarget()
    {
        return CheckProperty.isDefined(this, "propertyJoinSetToTarget", propertyJoinSetToTarget_);
    }

    public final Property getPropertySourceToJoinSet()
    {
        return CheckProperty.isDefined(this, "propertySourceToJoinSet", propertySourceToJoinSet_);
    }

    public final Property getPropertySourceToTarget()
    {
        return CheckProperty.isDefined(this, "propertySourceToTarget", propertySourceToTarget_);
    }

    public final Property getPropertyTargetToJoinSet()
    {
        return CheckProperty.isDefined(this, "propertyTargetToJoinSet", propertyTargetToJoinSet_);
    }

    public final Property getPropertyTargetToSource()
    {
        return CheckProperty.isDefined(this, "propertyTargetToSource", propertyTargetToSource_);
    }

    /**
     * Setters store the value without any check, so a null stored here is only passed to the check
     * when the matching getter runs.
     */
    public final void setEntitySetJoinSet(EntitySet value)
    {
        entitySetJoinSet_ = value;
    }

    public final void setEntitySetSource(EntitySet value)
    {
        entitySetSource_ = value;
    }

    public final void setEntitySetTarget(EntitySet value)
    {
        entitySetTarget_ = value;
    }

    public final void setEntityTypeJoinSet(EntityType value)
    {
        entityTypeJoinSet_ = value;
    }

    public final void setEntityTypeSource(EntityType value)
    {
        entityTypeSource_ = value;
    }

    public final void setEntityTypeTarget(EntityType value)
    {
        entityTypeTarget_ = value;
    }

    public final void setPropertyJoinSetToSource(Property value)
    {
        propertyJoinSetToSource_ = value;
    }

    public final void setPropertyJoinSetToTarget(Property value)
    {
        propertyJoinSetToTarget_ = value;
    }

    public final void setPropertySourceToJoinSet(Property value)
    {
        propertySourceToJoinSet_ = value;
    }

    public final void setPropertySourceToTarget(Property value)
    {
        propertySourceToTarget_ = value;
    }

    public final void setPropertyTargetToJoinSet(Property value)
    {
        propertyTargetToJoinSet_ = value;
    }

    public final void setPropertyTargetToSource(Property value)
    {
        propertyTargetToSource_ = value;
    }

}
