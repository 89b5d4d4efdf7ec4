/*
 * Records one change to a link between a source entity and an optional target entity, with
 * created, updated and deleted flags set independently through plain setters. Source and source
 * property are read through CheckProperty.isDefined, while the target is returned raw and
 * getRequiredTarget turns a null target into an UndefinedException. toString renders the record as
 * a map keyed by "@type", and the exception message uses that rendering, so building it needs a
 * source.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.UndefinedException;

public class ChangedLink
{
    /**
     * Relies on getTarget, so it reacts only to a null target_; the message embeds toString, which
     * calls getSource, so the source is read on this path as well.
     */
    public EntityValue getRequiredTarget()
    {
        EntityValue t = getTarget();
        if (t != null) {
            return t;
        }
        throw UndefinedException.withMessage(CharBuffer.append2("Missing required target entity for changed link: ", ObjectFunction.toString(this)));
    }

    public EntityValue getSource()
    {
        return (EntityValue)CheckProperty.isDefined(this, "ChangedLink.source", source_);
    }

    public PropertyInfo getSourceProperty()
    {
        return (PropertyInfo)CheckProperty.isDefined(this, "ChangedLink.sourceProperty", sourceProperty_);
    }

    public EntityValue getTarget()
    {
        return target_;
    }

    public boolean isCreated()
    {
        return isCreated_;
    }

    public boolean isDeleted()
    {
        return isDeleted_;
    }

    public boolean isUpdated()
    {
        return isUpdated_;
    }

    public void setCreated(boolean value)
    {
        isCreated_ = value;
    }

    public void setDeleted(boolean value)
    {
        isDeleted_ = value;
    }

    public void setSource(EntityValue value)
    {
        source_ = value;
    }

    public void setSourceProperty(PropertyInfo value)
    {
        sourceProperty_ = value;
    }

    public void setTarget(EntityValue value)
    {
        target_ = value;
    }

    public void setUpdated(boolean value)
    {
        isUpdated_ = value;
    }

    @Override
    public String toString()
    {
        AnyMap m;
        EntitySet s;
        EntityValue t;
        m = new AnyMap();
        m.set("@type", StringValue.of("ChangedLink"));
        // Only true flags are written, so a false flag leaves its key out instead of storing
        // false; nothing stops two flags from being set together.
        if (isCreated()) {
            m.set("isCreated", BooleanValue.of(true));
        }
        if (isUpdated()) {
            m.set("isUpdated", BooleanValue.of(true));
        }
        if (isDeleted()) {
            m.set("isDeleted", BooleanValue.of(true));
        }
        EntityValue source = getSource();
        m.set("sourceType", StringValue.of(source.getEntityType().getName()));
        m.set("sourceKey", source.getKeyValues());
        s = source.getEntitySet();
        // The set name is optional: an entity without an entity set still renders, just without
        // sourceSet.
        if (s != null) {
            m.set("sourceSet", StringValue.of(s.getName()));
        }
        t = getTarget();
        // With no target, every target key is left out, so a link that only records a source still
        // renders.
        if (t != null) {
            m.set("targetType", StringValue.of(t.getEntityType().getName()));
            m.set("targetKey", t.getKeyValues());
            s = t.getEntitySet();
            if (s != null) {
                m.set("targetSet", StringValue.of(s.getName()));
            }
        }
        return m.toString();
    }

    private boolean isCreated_ = false;
    private boolean isUpdated_ = false;
    private boolean isDeleted_ = false;
    private EntityValue source_;
    private PropertyInfo sourceProperty_;
    private EntityValue target_;
}
