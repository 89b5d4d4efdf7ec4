/*
 * Builds a grouping step as data. The static groupBy or groupByList call fixes the property paths
 * to group on. Chained aggregate and transform calls then append aggregate values and other
 * transform values to one transform list, in call order. Each chained call returns the same
 * instance, so a whole step can be written as one expression. The transform list starts as null
 * and is created on the first append, while the factory sets up the grouping list before the
 * instance is returned.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class GroupTransform extends TransformValue
{
    /**
     * Private, so instances come only from groupByList through _new1, which sets the grouping list
     * first.
     */
    private GroupTransform()
    {
    }

    /**
     * Appends one entry and creates the transform list on first use. For example, with no list
     * yet, the first call stores a new one-element list and later calls add to it. Aggregates go
     * through here too, because an AggregateValue is passed where a TransformValue is expected.
     */
    private GroupTransform addApply(TransformValue item)
    {
        TransformValueList transformValues = getTransformValues();
        if (transformValues == null)
        {
            setTransformValues(new TransformValueList().addThis(item));
        }
        else
        {
            transformValues.add(item);
        }
        return this;
    }

    public com.sap.xscript.data.GroupTransform aggregate(com.sap.xscript.data.AggregateValue ... items)
    {
        AggregateValueList rest_items = new AggregateValueList(items.length);
        for (com.sap.xscript.data.AggregateValue items_item : items)
        {
            rest_items.add(items_item);
        }
        return aggregateList(rest_items);
    }

    public com.sap.xscript.data.GroupTransform aggregateList(AggregateValueList items)
    {
        int item_count = items.length();
        for (int item_index = 0; item_index < item_count; item_index++)
        {
            AggregateValue item = items.get(item_index);
            addApply(item);
        }
        return this;
    }

    public final PropertyPathList getGroupingPaths()
    {
        return CheckProperty.isDefined(this, "groupingPaths", groupingPaths_);
    }

    public final TransformValueList getTransformValues()
    {
        return transformValues_;
    }

    public static com.sap.xscript.data.GroupTransform groupBy(PropertyPath ... items)
    {
        PropertyPathList rest_items = new PropertyPathList(items.length);
        for (PropertyPath items_item : items)
        {
            rest_items.add(items_item);
        }
        return groupByList(rest_items);
    }

    public static com.sap.xscript.data.GroupTransform groupByList(PropertyPathList items)
    {
        // Starts from an empty list so that getGroupingPaths finds a defined value. Each path is
        // then appended in order, duplicates included.
        com.sap.xscript.data.GroupTransform groupTransform = _new1(new PropertyPathList());
        int item_count = items.length();
        for (int item_index = 0; item_index < item_count; item_index++)
        {
            PropertyPath item = items.get(item_index);
            groupTransform.getGroupingPaths().add(item);
        }
        return groupTransform;
    }

    /**
     * Stores the given list object itself, so later appends from addApply go into that same list.
     */
    public final void setTransformValues(TransformValueList value)
    {
        transformValues_ = value;
    }

    public com.sap.xscript.data.GroupTransform transform(TransformValue ... items)
    {
        TransformValueList rest_items = new TransformValueList(items.length);
        for (TransformValue items_item : items)
        {
            rest_items.add(items_item);
        }
        return transformList(rest_items);
    }

    public com.sap.xscript.data.GroupTransform transformList(TransformValueList items)
    {
        int item_count = items.length();
        for (int item_index = 0; item_index < item_count; item_index++)
        {
            TransformValue item = items.get(item_index);
            addApply(item);
        }
        return this;
    }

    private com.sap.xscript.data.PropertyPathList groupingPaths_;
    private TransformValueList transformValues_;
    private static com.sap.xscript.data.GroupTransform _new1(com.sap.xscript.data.PropertyPathList groupingPaths)
    {
        com.sap.xscript.data.GroupTransform x = new GroupTransform();
        x.groupingPaths_ = groupingPaths;
        return x;
    }
}
