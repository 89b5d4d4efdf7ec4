/*
 * Describes one expand entry of a DataQuery: a required DataPath, an optional nested DataQuery and
 * a hidden flag. toProperty resolves the path to a Property only when the path has no parent path,
 * and toRequiredProperty turns a failed lookup into a DataQueryException. getRequiredQuery creates
 * the nested query on first use, while of and withQuery offer short ways to build an item.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.ObjectFunction;

@SuppressWarnings({"PMD.UnusedPrivateMethod", "PMD.AbstractMethodOverridenInAllSubclasses", "PMD.AbstractClassWithoutAbstractMethod", "PMD.ExtractInterface"})
public class ExpandItem
{
    
    // path_ is null until set, and getPath sends it through CheckProperty.isDefined; of() always
    // sets it through _new1.
    private DataPath path_;
    public final DataPath getPath()
    { return CheckProperty.isDefined(this, "path", path_); }
    public final void setPath(DataPath value)
    { path_ = value; }
    
    private boolean isHidden_ = false;
    public final boolean isHidden()
    { return isHidden_; }
    public final void setHidden(boolean value)
    { isHidden_ = value; }
    
    private DataQuery query_;
    public final DataQuery getQuery()
    { return query_; }
    public final void setQuery(DataQuery value)
    { query_ = value; }
    
    public Property toProperty() {
        
        DataPath path = getPath();
        // Only a path without a parent path reaches getDefinedProperty; a nested path yields null.
        return (path.getParentPath() == null ? path.getDefinedProperty() : null);
    }
    
    public Property toRequiredProperty() {
        
        Property property = toProperty();
        if (property == null) {
            // The message appends this item's toString, so it shows the @type, the path and any
            // query.
            throw DataQueryException.withMessage(CharBuffer.join2("Expand item does not reference a simple property path: ", ObjectFunction.toString(this)));
        }
        return property;
        
    }
    
    
    private boolean trackChanges_ = false;
    final boolean getTrackChanges()
    { return trackChanges_; }
    final void setTrackChanges(boolean value)
    { trackChanges_ = value; }
    
    @Override
    public String toString() {
        AnyMap items = new AnyMap();
        // The @type entry is fixed; query is added only when one is set.
        items.set("@type", StringValue.of("ExpandItem"));
        items.set("path", StringValue.of(getPath().toString()));
        DataQuery query = getQuery();
        if (query != null) {
        	items.set("query", StringValue.of(query.toString()));
        }
        return items.toString();
    }
    
    public static ExpandItem of(PropertyPath propertyPath) {
        
        return _new1(propertyPath.toPath());
    }
    
    public DataQuery getRequiredQuery() {
        
        // The new query is stored before it is returned, so later getQuery calls see the same
        // object instead of null.
        DataQuery query = getQuery();
        if (query == null) {
            DataQuery newQuery = new DataQuery();
            setQuery(newQuery);
            return newQuery;
        } else {
            return query;
        }
        
    }
    
    public ExpandItem withQuery(DataQuery query) {
        
        setQuery(query);
        return this;
    }
    
    private static ExpandItem _new1(DataPath path)
    {
        ExpandItem self = new ExpandItem();
        self.setPath(path);
        return self;
    }
    
}
