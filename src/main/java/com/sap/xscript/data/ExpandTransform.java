/*
 * Holds a property path together with at most one of a nested ExpandTransform or a
 * FilterTransform. The constructor is private, so instances come only from the three static
 * factories, each handing off to a private builder that writes the fields directly. No factory
 * sets both the nested expand and the filter, and with no setters the fields stay as built.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

@SuppressWarnings({"PMD.UnusedPrivateMethod", "PMD.AbstractMethodOverridenInAllSubclasses", "PMD.AbstractClassWithoutAbstractMethod", "PMD.ExtractInterface"})
public class ExpandTransform
    extends TransformValue
{
    // Constructors
    
    private ExpandTransform()
    {
    }
    
    // Static Methods
    
    public static ExpandTransform create(PropertyPath propertyPath)
    {
        // Sets only the path, so both getExpandItem and getFilter return null.
        return _new1(propertyPath);
    }
    
    // Sets the path and a nested expand. The filter stays null.
    public static ExpandTransform withExpand(PropertyPath propertyPath, ExpandTransform expandItem)
    {
        return _new2(propertyPath, expandItem);
    }
    
    // Sets the path and a filter. The nested expand stays null.
    public static ExpandTransform withFilter(PropertyPath propertyPath, FilterTransform filter)
    {
        return _new3(propertyPath, filter);
    }
    
    
    // Properties
    
    private ExpandTransform expandItem_;
    // Null unless built through withExpand. The nested transform can itself carry a further expand
    // or a filter.
    public final ExpandTransform getExpandItem()
    { return expandItem_; }
    
    private FilterTransform filter_;
    // Null unless built through withFilter.
    public final FilterTransform getFilter()
    { return filter_; }
    
    private PropertyPath propertyPath_;
    // Fails through CheckProperty if the factory was given a null path.
    public final PropertyPath getPropertyPath()
    { return CheckProperty.isDefined(this, "propertyPath", propertyPath_); }
    
    // The fields are not final, but only these builders write them.
    private static ExpandTransform _new1(PropertyPath propertyPath_)
    {
        ExpandTransform x = new ExpandTransform();
        x.propertyPath_ = propertyPath_;
        return x;
    }
    
    private static ExpandTransform _new2(PropertyPath propertyPath_, ExpandTransform expandItem_)
    {
        ExpandTransform x = new ExpandTransform();
        x.propertyPath_ = propertyPath_;
        x.expandItem_ = expandItem_;
        return x;
    }
    
    private static ExpandTransform _new3(PropertyPath propertyPath_, FilterTransform filter_)
    {
        ExpandTransform x = new ExpandTransform();
        x.propertyPath_ = propertyPath_;
        x.filter_ = filter_;
        return x;
    }
}
