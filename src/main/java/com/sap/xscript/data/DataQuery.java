/*
 * Describes one data request and builds it fluently: most builder methods set or append a field
 * and return the same instance, so calls chain. The request target is held in a ResourcePath
 * (entity set and key), in a method call, or in a raw request path plus query string, and check
 * tests which of these are present. Select, expand and sort items collect in lists created on
 * first use, and items whose property is marked removed are dropped. adjustItems runs at most once
 * per query: it adds expands implied by transform paths, gives each expand a nested query, and
 * rebuilds the select list with hidden key and foreign-key columns.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UsageException;

public class DataQuery
{
    /**
     * Bit values for a flag mask: 1, and 1 << 1, which is 2.
     */
    static final int FLAG_FIX_MISSING_NULL_VALUES = 1;
    static final int FLAG_FIX_MISSING_EMPTY_LISTS = 1 << 1;

    private boolean offlineDownload_ = false;

    /**
     * Path part of the URL. getUrl drops one leading slash from it, and setUrl fills it with
     * everything before the first '?'.
     */
    private String requestPath_;

    /**
     * Query part of the URL, stored with its leading '?' so that getUrl can join it straight onto
     * the path.
     */
    private String queryString_;

    private Integer dataFormat_;

    private EntityType entityType_;

    private StructureType derivedType_;

    /**
     * Method-call target. When it is set, check accepts the query without an entity set, and both
     * adjustment passes leave select and expand items alone.
     */
    private DataMethodCall methodCall_;

    /**
     * Holds the entity set and entity key. getEntitySet and getEntityKey read through it and
     * return null while it is null, and their setters create it on first use.
     */
    private ResourcePath resourcePath_;

    /**
     * When non-null, adjustItems skips the expand and select adjustment passes. load, path and
     * property set it.
     */
    private DataPath propertyPath_;

    private boolean expectSingle_ = false;

    /**
     * Accumulated select items. adjustSelectItems replaces this list with a new one that adds base
     * items and hidden key columns.
     */
    private SelectItemList selectItems_;

    private boolean distinctItems_ = false;

    /**
     * Makes selectedProperties add every structural property and adjustSelectItems start from all
     * structural properties. hasSelectProperty answers true for any property while it is set.
     */
    private boolean allSelected_ = false;

    /**
     * Requests the key. selectedProperties adds the key properties, and adjustSelectItems forces
     * hidden key select items.
     */
    private boolean keySelected_ = false;

    /**
     * Appended to by expand, expandWithQuery and the auto-expansion of transform paths.
     * adjustExpandItems gives each item a nested query.
     */
    private ExpandItemList expandItems_;

    /**
     * Transform items appended by transform and aggregate. adjustItems walks them to add the
     * expands their paths need.
     */
    private TransformValueList transformValues_;

    /**
     * Set only by groupBy and kept apart from transformValues_, so autoExpandTransformValues sees
     * it only if it is also placed in that list.
     */
    private GroupTransform groupTransform_;

    private String searchText_;

    /**
     * Filter built up by filter and where: each new test is joined to the existing one with and.
     */
    private QueryFilter queryFilter_;

    private SortItemList sortItems_;

    /**
     * Set by count. It is separate from countInline_, which inlineCount sets.
     */
    private boolean countOnly_ = false;

    private boolean countInline_ = false;

    private boolean sparseArray_ = false;

    private boolean streamResponse_ = false;

    /**
     * withChangeTracking sets this to true only when a delta link is given.
     */
    private boolean deltaResponse_ = false;

    private GlobalDateTime deltaTime_;

    private String deltaToken_;

    private boolean trackChanges_ = false;

    private String skipToken_;

    private Integer skipCount_;

    private Integer pageSize_;

    private Integer topCount_;
    
    private DataValueMap aliasValues_;
    
    private StringMap customOptions_;

    private DataMetric timeMetric_;

    private DataMetric countMetric_;

    private Object internalData_;

    /**
     * Bit mask of system options, read and written through getSystemFlag and setSystemFlag. The
     * bits this class sets are 1, 2, 4096, 8192, 16384, 32768, 65536 and 262144.
     */
    private int systemFlags_ = 0;

    private int pageNumber_ = 0;

    /**
     * Set by load when the entity's system key is above zero, and by withOfflineKey.
     */
    private Long offlineKey_;

    /**
     * adjustExpandItems copies this to each nested expand query, so the whole query tree shares
     * one context.
     */
    private Object requestContext_;

    // === internal, not exported
    private boolean hasAdjustedItems_ = false;

    /**
     * Select list as it was when adjustItems first ran. It is recorded before adjustSelectItems
     * replaces the field with a new list.
     */
    private SelectItemList unadjustedSelectItems_;

    /**
     * Expand list reference that adjustItems records before auto-expansion and the expand pass
     * run.
     */
    private ExpandItemList unadjustedExpandItems_;

    public final DataValueMap getAliasValues()
    {
        return this.aliasValues_;
    }

    public final void setAliasValues(DataValueMap value)
    {
        this.aliasValues_ = value;
    }

    public final boolean getAllSelected()
    {
        return this.allSelected_;
    }

    public final void setAllSelected(boolean value)
    {
        this.allSelected_ = value;
    }

    final boolean getOfflineDownload()
    {
        return this.offlineDownload_;
    }

    final void setOfflineDownload(boolean value)
    {
        this.offlineDownload_ = value;
    }

    /**
     * Reads bit 1 of systemFlags_.
     */
    boolean getCanCacheStatement()
    {
        return this.getSystemFlag(1);
    }

    /**
     * Sets or clears bit 1 of systemFlags_ and leaves the other bits as they are.
     */
    void setCanCacheStatement(boolean value)
    {
        this.setSystemFlag(1, value);
    }

    public final boolean getCountInline()
    {
        return this.countInline_;
    }

    public final void setCountInline(boolean value)
    {
        this.countInline_ = value;
    }

    public final DataMetric getCountMetric()
    {
        return this.countMetric_;
    }

    public final void setCountMetric(DataMetric value)
    {
        this.countMetric_ = value;
    }

    public final boolean getCountOnly()
    {
        return this.countOnly_;
    }

    public final void setCountOnly(boolean value)
    {
        this.countOnly_ = value;
    }

    public final StringMap getCustomOptions()
    {
        return this.customOptions_;
    }

    public final void setCustomOptions(StringMap value)
    {
        this.customOptions_ = value;
    }

    public final Integer getDataFormat()
    {
        return this.dataFormat_;
    }

    public final void setDataFormat(Integer value)
    {
        this.dataFormat_ = value;
    }

    public final boolean getDeltaResponse()
    {
        return this.deltaResponse_;
    }

    public final void setDeltaResponse(boolean value)
    {
        this.deltaResponse_ = value;
    }

    public final GlobalDateTime getDeltaTime()
    {
        return this.deltaTime_;
    }

    public final void setDeltaTime(GlobalDateTime value)
    {
        this.deltaTime_ = value;
    }

    public final String getDeltaToken()
    {
        return this.deltaToken_;
    }

    public final void setDeltaToken(String value)
    {
        this.deltaToken_ = value;
    }

    public final StructureType getDerivedType()
    {
        return this.derivedType_;
    }

    public final void setDerivedType(StructureType value)
    {
        this.derivedType_ = value;
    }

    public final boolean getDistinctItems()
    {
        return this.distinctItems_;
    }

    public final void setDistinctItems(boolean value)
    {
        this.distinctItems_ = value;
    }

    public final EntityType getEntityType()
    {
        return this.entityType_;
    }

    public final void setEntityType(EntityType value)
    {
        this.entityType_ = value;
    }

    public final ExpandItemList getExpandItems()
    {
        return this.expandItems_;
    }

    public final void setExpandItems(ExpandItemList value)
    {
        this.expandItems_ = value;
    }

    public final boolean getExpectSingle()
    {
        return this.expectSingle_;
    }

    public final void setExpectSingle(boolean value)
    {
        this.expectSingle_ = value;
    }

    public final GroupTransform getGroupTransform()
    {
        return this.groupTransform_;
    }

    public final void setGroupTransform(GroupTransform value)
    {
        this.groupTransform_ = value;
    }

    public final Object getInternalData()
    {
        return this.internalData_;
    }

    public final void setInternalData(Object value)
    {
        this.internalData_ = value;
    }

    public final boolean getKeySelected()
    {
        return this.keySelected_;
    }

    public final void setKeySelected(boolean value)
    {
        this.keySelected_ = value;
    }

    public final DataMethodCall getMethodCall()
    {
        return this.methodCall_;
    }

    public final void setMethodCall(DataMethodCall value)
    {
        this.methodCall_ = value;
    }

    final Long getOfflineKey()
    {
        return this.offlineKey_;
    }

    final void setOfflineKey(Long value)
    {
        this.offlineKey_ = value;
    }

    final int getPageNumber()
    {
        return this.pageNumber_;
    }

    final void setPageNumber(int value)
    {
        this.pageNumber_ = value;
    }

    public final Integer getPageSize()
    {
        return this.pageSize_;
    }

    public final void setPageSize(Integer value)
    {
        this.pageSize_ = value;
    }

    public final DataPath getPropertyPath()
    {
        return this.propertyPath_;
    }

    public final void setPropertyPath(DataPath value)
    {
        this.propertyPath_ = value;
    }

    public final QueryFilter getQueryFilter()
    {
        return this.queryFilter_;
    }

    public final void setQueryFilter(QueryFilter value)
    {
        this.queryFilter_ = value;
    }

    public final String getQueryString()
    {
        return this.queryString_;
    }

    public final void setQueryString(String value)
    {
        this.queryString_ = value;
    }

    final Object getRequestContext()
    {
        return this.requestContext_;
    }

    final void setRequestContext(Object value)
    {
        this.requestContext_ = value;
    }

    public final String getRequestPath()
    {
        return this.requestPath_;
    }

    public final void setRequestPath(String value)
    {
        this.requestPath_ = value;
    }

    public final ResourcePath getResourcePath()
    {
        return this.resourcePath_;
    }

    public final void setResourcePath(ResourcePath value)
    {
        this.resourcePath_ = value;
    }

    public final String getSearchText()
    {
        return this.searchText_;
    }

    public final void setSearchText(String value)
    {
        this.searchText_ = value;
    }

    public final SelectItemList getSelectItems()
    {
        return this.selectItems_;
    }

    public final void setSelectItems(SelectItemList value)
    {
        this.selectItems_ = value;
    }

    public final Integer getSkipCount()
    {
        return this.skipCount_;
    }

    public final void setSkipCount(Integer value)
    {
        this.skipCount_ = value;
    }

    public final String getSkipToken()
    {
        return this.skipToken_;
    }

    public final void setSkipToken(String value)
    {
        this.skipToken_ = value;
    }

    public final SortItemList getSortItems()
    {
        return this.sortItems_;
    }

    public final void setSortItems(SortItemList value)
    {
        this.sortItems_ = value;
    }

    public final boolean getSparseArray()
    {
        return this.sparseArray_;
    }

    public final void setSparseArray(boolean value)
    {
        this.sparseArray_ = value;
    }

    public final boolean getStreamResponse()
    {
        return this.streamResponse_;
    }

    public final void setStreamResponse(boolean value)
    {
        this.streamResponse_ = value;
    }

    public final int getSystemFlags()
    {
        return this.systemFlags_;
    }

    /**
     * Replaces every flag bit at once. The per-flag helpers read this value and write it back.
     */
    public final void setSystemFlags(int value)
    {
        this.systemFlags_ = value;
    }

    public final DataMetric getTimeMetric()
    {
        return this.timeMetric_;
    }

    public final void setTimeMetric(DataMetric value)
    {
        this.timeMetric_ = value;
    }

    public final Integer getTopCount()
    {
        return this.topCount_;
    }

    public final void setTopCount(Integer value)
    {
        this.topCount_ = value;
    }

    public final boolean getTrackChanges()
    {
        return this.trackChanges_;
    }

    public final void setTrackChanges(boolean value)
    {
        this.trackChanges_ = value;
    }

    public final TransformValueList getTransformValues()
    {
        return this.transformValues_;
    }

    public final void setTransformValues(TransformValueList value)
    {
        this.transformValues_ = value;
    }

    // === internal, not exported
    final ExpandItemList getUnadjustedExpandItems()
    {
        return this.unadjustedExpandItems_;
    }

    final void setUnadjustedExpandItems(ExpandItemList value)
    {
        this.unadjustedExpandItems_ = value;
    }

    final SelectItemList getUnadjustedSelectItems()
    {
        return this.unadjustedSelectItems_;
    }

    final void setUnadjustedSelectItems(SelectItemList value)
    {
        this.unadjustedSelectItems_ = value;
    }

    final boolean hasAdjustedItems()
    {
        return this.hasAdjustedItems_;
    }

    /**
     * Once this is true, adjustItems returns at once. Clearing it lets adjustment run again, this
     * time on the already adjusted lists.
     */
    final void setAdjustedItems(boolean value)
    {
        this.hasAdjustedItems_ = value;
    }

    /**
     * Validates the target in a fixed order: a removed entity set, then a removed data method,
     * then no target at all (no entity set, method call, request path or query string), then a key
     * without a set. A query with a key and a request path but no set fails the last test. A query
     * holding only a key fails the third test first. Each failure throws a DataQueryException
     * built with safe().
     */
    public void check()
    {
        EntitySet entitySet = this.getEntitySet();
        if (entitySet != null && entitySet.isRemoved())
        {
            throw DataQueryException.withMessage("The query specifies an entity set that has been removed from the latest service metadata!").safe();
        }
        EntityKey entityKey = this.getEntityKey();
        DataMethodCall methodCall = this.getMethodCall();
        if (methodCall != null)
        {
            // getMethod is dereferenced without a null test, so any method call must carry its
            // method by this point.
            DataMethod dataMethod = methodCall.getMethod();
            if (dataMethod.isRemoved())
            {
                throw DataQueryException.withMessage("The query specifies a data method that has been removed from the latest service metadata!").safe();
            }
        }
        if (entitySet == null && methodCall == null && this.getRequestPath() == null && this.getQueryString() == null)
        {
            throw DataQueryException
                    .withMessage(
                            "The query specifies neither entitySet nor methodCall. One of them must be non-null (or the url must be non-null).")
                    .safe();
        }
        else if (entityKey != null && entitySet == null)
        {
            throw DataQueryException.withMessage("The query specifies an entityKey without specifying an entitySet.").safe();
        }
    }

    /**
     * Returns null only when both parts are null. Otherwise a null path counts as empty, one
     * leading slash is dropped, and the query string is appended unchanged. Example: path
     * "/People" with query "?top=1" gives "People?top=1", and a null path with query "?top=1"
     * gives "?top=1".
     */
    public String getUrl()
    {
        String requestPath = this.getRequestPath();
        String queryString = this.getQueryString();
        if (requestPath == null && queryString == null)
        {
            return null;
        }
        requestPath = StringDefault.emptyIfNull(requestPath);
        if (StringFunction.startsWith(requestPath, "/"))
        {
            requestPath = StringFunction.substring(requestPath, 1);
        }
        if (queryString != null)
        {
            requestPath = CharBuffer.join2(requestPath, queryString);
        }
        return requestPath;
    }

    /**
     * Splits at the first '?' and keeps the '?' on the query part, so getUrl can rejoin the two.
     * Example: "People?top=1" gives path "People" and query "?top=1"; "People" alone gives a null
     * query; null clears both. A leading slash is kept here and dropped only by getUrl.
     */
    public void setUrl(String value)
    {
        if (value != null)
        {
            int pos = StringFunction.indexOf(value, "?");
            if (pos != (-1))
            {
                this.setRequestPath(StringFunction.slice(value, 0, pos));
                this.setQueryString(StringFunction.slice(value, pos));
            }
            else
            {
                this.setRequestPath(value);
                this.setQueryString(null);
            }
        }
        else
        {
            this.setRequestPath(null);
            this.setQueryString(null);
        }
    }

    /**
     * Reads the key through the resource path and returns null while there is no resource path.
     */
    public EntityKey getEntityKey()
    {
        ResourcePath resourcePath = this.getResourcePath();
        if (resourcePath != null)
        {
            return resourcePath.getEntityKey();
        }
        return null;
    }

    /**
     * Updates the existing resource path in place, so an entity set already held there is kept.
     * Otherwise it creates a resource path holding only this key.
     */
    public void setEntityKey(EntityKey value)
    {
        ResourcePath resourcePath = this.getResourcePath();
        if (resourcePath != null)
        {
            resourcePath.setEntityKey(value);
        }
        else
        {
            this.setResourcePath(newResourcePath(value));
        }
    }

    public EntitySet getEntitySet()
    {
        ResourcePath resourcePath = this.getResourcePath();
        if (resourcePath != null)
        {
            return resourcePath.getEntitySet();
        }
        return null;
    }

    /**
     * Same pattern as setEntityKey: an existing resource path keeps its key, and a new one holds
     * only the set.
     */
    public void setEntitySet(EntitySet value)
    {
        ResourcePath resourcePath = this.getResourcePath();
        if (resourcePath != null)
        {
            resourcePath.setEntitySet(value);
        }
        else
        {
            this.setResourcePath(newResourcePath(value));
        }
    }

    public DataQuery inlineCount()
    {
        this.setCountInline(true);
        return this;
    }

    /**
     * Sets or clears bit 2 of systemFlags_, the bit that isStatementCached reads.
     */
    void setStatementCached(boolean value)
    {
        this.setSystemFlag(2, value);
    }

    /**
     * Sets bit 16384. This method and the following builder methods each set one fixed bit and
     * never clear it.
     */
    public DataQuery currentOrDeleted()
    {
        this.setSystemFlag(16384, true);
        return this;
    }

    public DataQuery ifOriginalEntity()
    {
        this.setSystemFlag(4096, true);
        return this;
    }

    public DataQuery hasPendingChanges()
    {
        this.setSystemFlag(8192, true);
        return this;
    }

    DataQuery forEntityDownload()
    {
        this.setSystemFlag(32768, true);
        return this;
    }

    DataQuery forStreamDownload()
    {
        this.setSystemFlag(65536, true);
        return this;
    }

    public DataQuery deferExecution()
    {
        this.setSystemFlag(262144, true);
        return this;
    }

    /**
     * True when any bit of flag is set in the mask. For the single-bit flags used here, that means
     * the bit itself.
     */
    private boolean getSystemFlag(int flag)
    {
        return (this.getSystemFlags() & flag) != 0;
    }

    /**
     * Sets bits with OR and clears them with AND NOT, touching only the bits in flag. Example:
     * mask 3 cleared with flag 2 becomes 1, and mask 1 set with flag 4096 becomes 4097.
     */
    private void setSystemFlag(int flag, boolean value)
    {
        if (value)
        {
            this.setSystemFlags(this.getSystemFlags() | flag);
        }
        else
        {
            this.setSystemFlags(this.getSystemFlags() & (~flag));
        }
    }

    boolean isStatementCached()
    {
        return this.getSystemFlag(2);
    }

    /**
     * Returns the entity set, or throws a DataQueryException when there is none.
     * selectedProperties uses it whenever all or key selection needs the entity type.
     */
    EntitySet getRequiredEntitySet()
    {
        EntitySet entitySet = this.getEntitySet();
        if (entitySet != null)
        {
            return entitySet;
        }
        throw DataQueryException.withMessage("This query requires an entity set, but none has been provided.").safe();
    }

    /**
     * Same as getRequiredEntitySet, but for the key held in the resource path.
     */
    EntityKey getRequiredEntityKey()
    {
        EntityKey entityKey = this.getEntityKey();
        if (entityKey != null)
        {
            return entityKey;
        }
        throw DataQueryException.withMessage("This query requires an entity key, but none has been provided.").safe();
    }

    /**
     * Formats the query with its request path and query string set to null while toString runs,
     * then puts both values back before returning.
     */
    String debugString()
    {
        String saveRequestPath = this.getRequestPath();
        String saveQueryString = this.getQueryString();
        this.setRequestPath(null);
        this.setQueryString(null);
        String result = this.toString();
        this.setRequestPath(saveRequestPath);
        this.setQueryString(saveQueryString);
        return result;
    }

    @Override
    public String toString()
    {
        return QueryFormatter.format(this, DataContext.forConversionToString());
    }

    /**
     * Returns true as soon as one expand item's property matches, compared with
     * NullableObject.hasValue. Returns false when there is no expand list.
     */
    public boolean expandsProperty(Property property)
    {
        ExpandItemList expandItems = this.getExpandItems();
        if (expandItems != null)
        {
            int itemCount = expandItems.length();
            for (int itemIndex = 0; itemIndex < itemCount; itemIndex++)
            {
                ExpandItem item = expandItems.get(itemIndex);
                Property itemProperty = item.toProperty();
                if (NullableObject.hasValue(itemProperty, property))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects the names of expand items that resolve to a property. Items whose toProperty gives
     * null are left out.
     */
    public StringSet expandedProperties()
    {
        StringSet result = new StringSet();
        ExpandItemList expandItems = this.getExpandItems();
        if (expandItems != null)
        {
            int itemCount = expandItems.length();
            for (int itemIndex = 0; itemIndex < itemCount; itemIndex++)
            {
                ExpandItem item = expandItems.get(itemIndex);
                Property property = item.toProperty();
                if (property != null)
                {
                    result.add(property.getName());
                }
            }
        }
        return result;
    }

    /**
     * Rebuilds the whole set of filtered names on every call, so each check walks the filter
     * again.
     */
    public boolean filtersProperty(Property property)
    {
        return this.filteredProperties().has(property.getName());
    }

    /**
     * Fills a new set through QueryInternal.getReferenced from the current filter. The result is
     * empty when that call adds nothing.
     */
    public StringSet filteredProperties()
    {
        StringSet properties = new StringSet();
        QueryInternal.getReferenced(properties, null, null, this.getQueryFilter());
        return properties;
    }

    /**
     * Names of sort items that resolve to a property. The set keeps a property that is sorted
     * twice only once.
     */
    public StringSet sortedByProperties()
    {
        StringSet result = new StringSet();
        SortItemList sortItems = this.getSortItems();
        if (sortItems != null)
        {
            int itemCount = sortItems.length();
            for (int itemIndex = 0; itemIndex < itemCount; itemIndex++)
            {
                SortItem item = sortItems.get(itemIndex);
                Property property = item.toProperty();
                if (property != null)
                {
                    result.add(property.getName());
                }
            }
        }
        return result;
    }

    /**
     * Unlike hasSelectProperty, this ignores allSelected and looks only at the explicit select
     * items.
     */
    public boolean selectsProperty(Property property)
    {
        SelectItemList selectItems = this.getSelectItems();
        if (selectItems != null)
        {
            int itemCount = selectItems.length();
            for (int itemIndex = 0; itemIndex < itemCount; itemIndex++)
            {
                SelectItem item = selectItems.get(itemIndex);
                Property itemProperty = item.toProperty();
                if (NullableObject.hasValue(itemProperty, property))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the names of explicit select items, then adds structural or key property names when
     * all or key selection is on. As a side effect, each added property is also appended to the
     * select list through select, so a later call finds it among the explicit items. Either flag
     * needs an entity set, or getRequiredEntitySet throws.
     */
    public StringSet selectedProperties()
    {
        StringSet result = new StringSet();
        SelectItemList selectItems = this.getSelectItems();
        if (selectItems != null)
        {
            int itemCount = selectItems.length();
            for (int itemIndex = 0; itemIndex < itemCount; itemIndex++)
            {
                SelectItem item = selectItems.get(itemIndex);
                Property property = item.toProperty();
                if (property != null)
                {
                    result.add(property.getName());
                }
            }
        }
        if (this.getAllSelected())
        {
            EntitySet entitySet = this.getRequiredEntitySet();
            EntityType entityType = entitySet.getEntityType();
            PropertyList structuralPropertyList = entityType.getStructuralProperties();
            int structuralPropertyCount = structuralPropertyList.length();
            for (int structuralPropertyIndex = 0; structuralPropertyIndex < structuralPropertyCount; structuralPropertyIndex++)
            {
                Property structuralProperty = structuralPropertyList.get(structuralPropertyIndex);
                // The has check keeps a property that is already listed from being selected twice.
                if (!result.has(structuralProperty.getName()))
                {
                    this.select(structuralProperty);
                    result.add(structuralProperty.getName());
                }
            }
        }
        if (this.getKeySelected())
        {
            EntitySet requiredEntitySet = this.getRequiredEntitySet();
            EntityType requiredEntityType = requiredEntitySet.getEntityType();
            PropertyList keyPropertyList = requiredEntityType.getKeyProperties();
            int keyPropertyCount = keyPropertyList.length();
            for (int keyPropertyIndex = 0; keyPropertyIndex < keyPropertyCount; keyPropertyIndex++)
            {
                Property keyProperty = keyPropertyList.get(keyPropertyIndex);
                if (!result.has(keyProperty.getName()))
                {
                    this.select(keyProperty);
                    result.add(keyProperty.getName());
                }
            }
        }
        return result;
    }

    /**
     * Returns the query filter extended with one equality test per key property, each value taken
     * from the key's map by property name. Example: filter f with key properties A and B gives f
     * and A eq a and B eq b; with no filter it starts from the A test. Without a key the filter
     * comes back unchanged, possibly null. A key without a set throws.
     */
    QueryFilter filterAndMatchKey()
    {
        QueryFilter filter = this.getQueryFilter();
        EntitySet entitySet = this.getEntitySet();
        EntityKey entityKey = this.getEntityKey();
        if (entityKey != null)
        {
            if (entitySet != null)
            {
                EntityType entityType = entitySet.getEntityType();
                PropertyList propertyList = entityType.getKeyProperties();
                int propertyCount = propertyList.length();
                for (int propertyIndex = 0; propertyIndex < propertyCount; propertyIndex++)
                {
                    Property property = propertyList.get(propertyIndex);
                    DataValue value = entityKey.getMap().get(property.getName());
                    QueryFilter test = QueryOperator.equal(property, value);
                    if (filter == null)
                    {
                        filter = test;
                    }
                    else
                    {
                        filter = filter.and(test);
                    }
                }
            }
            else
            {
                throw DataQueryException.withMessage("The 'entitySet' property must be set if the 'entityKey' property is set.").safe();
            }
        }
        return filter;
    }

    /**
     * Each of these factories builds a fresh ResourcePath holding only the one part it is given.
     */
    private static ResourcePath newResourcePath(DataPath dataPath)
    {
        ResourcePath resourcePath = new ResourcePath();
        resourcePath.setDataPath(dataPath);
        return resourcePath;
    }

    private static DataMethodCall newDataMethodCall(DataMethod dataMethod, ParameterList parameterList)
    {
        DataMethodCall methodCall = new DataMethodCall();
        methodCall.setMethod(dataMethod);
        methodCall.setParameters(parameterList);
        return methodCall;
    }

    private static SortItem newSortItem(QueryValue queryValue, SortOrder sortOrder)
    {
        SortItem sortItem = new SortItem();
        sortItem.setValue(queryValue);
        sortItem.setOrder(sortOrder);
        return sortItem;
    }

    private static ResourcePath newResourcePath(EntityKey entityKey)
    {
        ResourcePath resourcePath = new ResourcePath();
        resourcePath.setEntityKey(entityKey);
        return resourcePath;
    }

    private static ResourcePath newResourcePath(EntitySet entitySet)
    {
        ResourcePath resourcePath = new ResourcePath();
        resourcePath.setEntitySet(entitySet);
        return resourcePath;
    }

    /**
     * Appends each aggregate to the transform list in argument order. An empty argument list
     * leaves the query unchanged.
     */
    public DataQuery aggregate(AggregateValue... itemSpecs)
    {
        AggregateValueList restItems = new AggregateValueList(itemSpecs.length);
        for (AggregateValue value : itemSpecs)
        {
            restItems.add(value);
        }
        int itemCount = restItems.length();
        for (int itemIndex = 0; itemIndex < itemCount; itemIndex++)
        {
            AggregateValue item = restItems.get(itemIndex);
            this.addTransformItem(item);
        }
        return this;
    }

    /**
     * Dispatches on the runtime type. A DataPath replaces the whole resource path, dropping any
     * entity set or key held there. An EntitySet goes to from, and an EntityValue goes to load.
     * Any other BindingPath throws UndefinedException.
     */
    public DataQuery bind(BindingPath resource)
    {
        if (resource instanceof DataPath)
        {
            DataPath dataPath = (DataPath)resource;
            this.setResourcePath(newResourcePath(dataPath));
            return this;
        }
        else if (resource instanceof EntitySet)
        {
            EntitySet entitySet = (EntitySet)resource;
            return this.from(entitySet);
        }
        else if (resource instanceof EntityValue)
        {
            EntityValue entityValue = (EntityValue)resource;
            return this.load(entityValue);
        }
        throw new UndefinedException();
    }

    public DataQuery count()
    {
        this.setCountOnly(true);
        return this;
    }

    /**
     * Creates the options map when there is none, then stores the pair in it through setThis.
     */
    public DataQuery custom(String name, String value)
    {
        this.setCustomOptions(Default_new_StringMap.ifNull(this.getCustomOptions()).setThis(name, value));
        return this;
    }

    /**
     * Joins each new test to the existing filter with and: filter(a) then filter(b) gives
     * a.and(b). A first call simply stores the test.
     */
    public DataQuery filter(QueryFilter test)
    {
        QueryFilter thisFilter = this.getQueryFilter();
        if (thisFilter == null)
        {
            this.setQueryFilter(test);
        }
        else
        {
            this.setQueryFilter(thisFilter.and(test));
        }
        return this;
    }

    public DataQuery from(EntitySet entitySet)
    {
        this.setEntitySet(entitySet);
        return this;
    }
    
    /**
     * Sets the entity set only when none is present, so an entity set chosen earlier wins.
     */
    public DataQuery fromDefault(EntitySet entitySet)
    {
        if (this.getEntitySet() == null) this.setEntitySet(entitySet);
        return this;
    }

    /**
     * Wraps each path in an ExpandItem and appends it. addExpandItem drops paths whose property is
     * marked removed.
     */
    public DataQuery expand(PropertyPath... itemSpecs)
    {
        PropertyPathList restItems = new PropertyPathList(itemSpecs.length);
        for (PropertyPath value : itemSpecs)
        {
            restItems.add(value);
        }
        int itemCount = restItems.length();
        for (int itemIndex = 0; itemIndex < itemCount; itemIndex++)
        {
            PropertyPath item = restItems.get(itemIndex);
            this.addExpandItem(ExpandItem.of(item));
        }
        return this;
    }

    /**
     * The nested query is attached to the new item. adjustExpandItems later copies the request
     * context into it and fills in its entity set if it has none.
     */
    public DataQuery expandWithQuery(PropertyPath item, DataQuery query)
    {
        this.addExpandItem(ExpandItem.of(item).withQuery(query));
        return this;
    }

    /**
     * The first path replaces any existing group transform with a new one, and later paths are
     * appended to that transform's grouping list. Example: groupBy(a, b) gives grouping paths a
     * and b, while a second groupBy(c) call starts over with just c. With no arguments nothing
     * changes.
     */
    public DataQuery groupBy(PropertyPath... groupingPaths)
    {
        PropertyPathList restItems = new PropertyPathList(groupingPaths.length);
        for (PropertyPath value : groupingPaths)
        {
            restItems.add(value);
        }
        boolean isFirst = true;
        int itemCount = restItems.length();
        for (int itemIndex = 0; itemIndex < itemCount; itemIndex++)
        {
            PropertyPath item = restItems.get(itemIndex);
            {
                if (isFirst)
                {
                    this.setGroupTransform(GroupTransform.groupBy(item));
                    isFirst = false;
                }
                else
                {
                    GroupTransform thisGroupTransform = this.getGroupTransform();
                    if (thisGroupTransform != null)
                    {
                        thisGroupTransform.getGroupingPaths().add(item);
                    }
                }
            }
        }
        return this;
    }

    /**
     * Uses ParameterList.empty as the parameters.
     */
    public DataQuery invoke(DataMethod dataMethod)
    {
        return this.invoke(dataMethod, ParameterList.empty);
    }

    /**
     * Records the call and, when the query has no entity set yet, takes the method's entity set.
     */
    public DataQuery invoke(DataMethod dataMethod, ParameterList parameterList)
    {
        this.setMethodCall(newDataMethodCall(dataMethod, parameterList));
        if (this.getEntitySet() == null)
        {
            this.setEntitySet(dataMethod.getEntitySet());
        }
        return this;
    }

    public DataQuery load(EntityValue entity)
    {
        return this.load(entity, null);
    }

    /**
     * Targets one entity. Without a key the request goes by URL: the read link is preferred, then
     * the edit link, and if there is neither it throws UsageException; a given path is appended as
     * '/' plus its formatted form. With a key, a positive system key is used instead of the entity
     * key. In both cases the entity set is copied unless it is EntitySet.undefined, the type is
     * copied, and the path also becomes the property path.
     */
    public DataQuery load(EntityValue entity, PropertyPath path)
    {
        if (!entity.hasKey())
        {
            // A system key above zero is recorded on the URL route too, so both the offline key
            // and the URL can be set.
            long offlineKey = entity.getSystemKey();
            if (offlineKey > 0)
            {
                this.setOfflineKey(offlineKey);
            }
            String readLink = entity.getReadLink();
            if (readLink != null)
            {
                this.setUrl(readLink);
            }
            else
            {
                String editLink = entity.getEditLink();
                if (editLink != null)
                {
                    this.setUrl(editLink);
                }
                else
                {
                    throw UsageException.withMessage("The entity to be loaded must have a valid entityKey, readLink or editLink!");
                }
            }
            if (path != null)
            {
                // Example: read link "People(1)" and path Name give "People(1)/Name". getUrl
                // cannot return null here because setUrl was just given a non-null link.
                String url = NullableString.getValue(this.getUrl());
                DataPath dataPath = path.toPath();
                url = url + "/" + QueryFormatter.formatDataPath(dataPath, DataContext.forConversionToString());
                this.setUrl(url);
            }
        }
        else
        {
            // A keyed entity sets either the offline key or the entity key in this call, with a
            // positive system key taking precedence.
            long offlineKey = entity.getSystemKey();
            if (offlineKey > 0)
            {
                this.setOfflineKey(offlineKey);
            }
            else
            {
                this.setEntityKey(entity.getEntityKey());
            }
        }
        EntitySet entitySet = entity.getEntitySet();
        // Compared by identity with the shared undefined value. That value is skipped, so an
        // existing set is not overwritten with it.
        if (entitySet != EntitySet.undefined)
        {
            this.setEntitySet(entitySet);
        }
        this.setEntityType(entity.getEntityType());
        if (path != null)
        {
            this.setPropertyPath(path.toPath());
        }
        return this;
    }

    public DataQuery orderBy(QueryValue value)
    {
        return this.orderBy(value, SortOrder.ASCENDING);
    }

    /**
     * Appends one sort item. thenBy goes through this same method, so the first call of either
     * becomes the primary sort and the order follows call sequence.
     */
    public DataQuery orderBy(QueryValue value, SortOrder sortOrder)
    {
        this.addSortItem(newSortItem(value, sortOrder));
        return this;
    }

    public DataQuery page(int pageSize)
    {
        this.setPageSize(pageSize);
        return this;
    }

    /**
     * Replaces the property path. A non-null path makes adjustItems skip the expand and select
     * passes.
     */
    public DataQuery path(DataPath target)
    {
        this.setPropertyPath(target);
        return this;
    }

    public DataQuery property(Property target)
    {
        this.setPropertyPath(target.toPath());
        return this;
    }

    public DataQuery resource(ResourcePath target)
    {
        this.setResourcePath(target);
        return this;
    }

    public DataQuery search(String text)
    {
        this.setSearchText(text);
        return this;
    }

    /**
     * Appends one select item per path in argument order, dropping items for removed properties.
     * Duplicates are not filtered here; adjustSelectItems later keeps only the first item for each
     * path string.
     */
    public DataQuery select(PropertyPath... itemSpecs)
    {
        PropertyPathList restItems = new PropertyPathList(itemSpecs.length);
        for (PropertyPath value : itemSpecs)
        {
            restItems.add(value);
        }
        int itemCount = restItems.length();
        for (int itemIndex = 0; itemIndex < itemCount; itemIndex++)
        {
            PropertyPath item = restItems.get(itemIndex);
            this.addSelectItem(SelectItem.of(item));
        }
        return this;
    }

    /**
     * Only sets the flag. The properties are resolved later by selectedProperties or
     * adjustSelectItems.
     */
    public DataQuery selectAll()
    {
        this.setAllSelected(true);
        return this;
    }

    /**
     * Same as select, but also sets distinctItems, even when no paths are given.
     */
    public DataQuery selectDistinct(PropertyPath... itemSpecs)
    {
        PropertyPathList restItems = new PropertyPathList(itemSpecs.length);
        for (PropertyPath value : itemSpecs)
        {
            restItems.add(value);
        }
        this.setDistinctItems(true);
        int itemCount = restItems.length();
        for (int itemIndex = 0; itemIndex < itemCount; itemIndex++)
        {
            PropertyPath item = restItems.get(itemIndex);
            this.addSelectItem(SelectItem.of(item));
        }
        return this;
    }

    /**
     * Only sets the flag. adjustSelectItems later turns it into hidden key select items.
     */
    public DataQuery selectKey()
    {
        this.setKeySelected(true);
        return this;
    }

    public DataQuery skip(int skipCount)
    {
        this.setSkipCount(skipCount);
        return this;
    }

    public DataQuery sparse()
    {
        this.setSparseArray(true);
        return this;
    }

    public DataQuery stream()
    {
        this.setStreamResponse(true);
        return this;
    }

    public DataQuery thenBy(QueryValue value)
    {
        return this.thenBy(value, SortOrder.ASCENDING);
    }

    /**
     * Identical to orderBy, so no earlier orderBy call is required.
     */
    public DataQuery thenBy(QueryValue value, SortOrder sortOrder)
    {
        return this.orderBy(value, sortOrder);
    }

    public DataQuery top(int topCount)
    {
        this.setTopCount(topCount);
        return this;
    }

    /**
     * Appends each transform item as given. Unlike select, expand and sort items, there is no
     * removed-property check.
     */
    public DataQuery transform(TransformValue... itemSpecs)
    {
        TransformValueList restItems = new TransformValueList(itemSpecs.length);
        for (TransformValue value : itemSpecs)
        {
            restItems.add(value);
        }
        int itemCount = restItems.length();
        for (int itemIndex = 0; itemIndex < itemCount; itemIndex++)
        {
            TransformValue item = restItems.get(itemIndex);
            this.addTransformItem(item);
        }
        return this;
    }

    public DataQuery where(QueryFilter test)
    {
        return this.filter(test);
    }

    public DataQuery withChangeTracking()
    {
        return this.withChangeTracking(null);
    }

    /**
     * Replaces the URL with the delta link, so a null link clears both request path and query
     * string. Change tracking is always turned on, and a delta response is expected only when a
     * link is supplied.
     */
    public DataQuery withChangeTracking(String deltaLink)
    {
        this.setUrl(deltaLink);
        this.setTrackChanges(true);
        this.setDeltaResponse(deltaLink != null ? true : false);
        return this;
    }

    public DataQuery withKey(EntityKey key)
    {
        this.setEntityKey(key);
        return this;
    }
    
    DataQuery withOfflineKey(long offlineKey)
    {
        this.setOfflineKey(offlineKey);
        return this;
    }

    public DataQuery withType(StructureType type)
    {
        this.setDerivedType(type);
        return this;
    }

    public DataQuery withURL(String url)
    {
        this.setUrl(url);
        return this;
    }

    public static DataQuery newIfNull(DataQuery query)
    {
        return Default_new_DataQuery.ifNull(query);
    }

    /**
     * Drops an item whose property is marked removed, then appends it, creating the list on first
     * use. Items whose toProperty is null are always kept.
     */
    void addExpandItem(ExpandItem item)
    {
        Property property = item.toProperty();
        if (property != null && property.isRemoved())
        {
            return;
        }
        ExpandItemList expandItems = this.getExpandItems();
        if (expandItems == null)
        {
            this.setExpandItems(new ExpandItemList().addThis(item));
        }
        else
        {
            expandItems.add(item);
        }
    }

    /**
     * Same rule as addExpandItem: removed properties are dropped, and the list is created on first
     * use.
     */
    void addSelectItem(SelectItem item)
    {
        Property property = item.toProperty();
        if (property != null && property.isRemoved())
        {
            return;
        }
        SelectItemList selectItems = this.getSelectItems();
        if (selectItems == null)
        {
            this.setSelectItems(new SelectItemList().addThis(item));
        }
        else
        {
            selectItems.add(item);
        }
    }

    /**
     * Same rule as addExpandItem, applied to sort items.
     */
    void addSortItem(SortItem item)
    {
        Property property = item.toProperty();
        if (property != null && property.isRemoved())
        {
            return;
        }
        SortItemList sortItems = this.getSortItems();
        if (sortItems == null)
        {
            this.setSortItems(new SortItemList().addThis(item));
        }
        else
        {
            sortItems.add(item);
        }
    }

    /**
     * Transform items are appended without any removed-property check.
     */
    void addTransformItem(TransformValue item)
    {
        TransformValueList transformValues = this.getTransformValues();
        if (transformValues == null)
        {
            this.setTransformValues(new TransformValueList().addThis(item));
        }
        else
        {
            transformValues.add(item);
        }
    }

    /**
     * allSelected answers true for any property before the list is read. Otherwise this matches
     * the same way selectsProperty does.
     */
    boolean hasSelectProperty(Property property)
    {
        if (this.getAllSelected())
            return true;
        SelectItemList list = this.getSelectItems();
        if (list != null)
        {
            int itemCount = list.length();
            for (int itemIndex = 0; itemIndex < itemCount; itemIndex++)
            {
                SelectItem item = list.get(itemIndex);
                Property containedProperty = item.toProperty();
                if (NullableObject.hasValue(containedProperty, property))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches the same way expandsProperty does.
     */
    boolean hasExpandProperty(Property property)
    {
        ExpandItemList list = this.getExpandItems();
        if (list != null)
        {
            int itemCount = list.length();
            for (int itemIndex = 0; itemIndex < itemCount; itemIndex++)
            {
                ExpandItem item = list.get(itemIndex);
                Property containedProperty = item.toProperty();
                if (NullableObject.hasValue(containedProperty, property))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the select list for an entity-set query without a method call, removing duplicates
     * by path string. Base items come from the set's default select, or from all structural
     * properties (plus navigation properties below version 400). Next the caller's items are
     * appended, then hidden key columns, and hidden foreign-key columns when anything is expanded.
     * Example: key ID, structural ID, Name and foreign key CustomerID, with
     * select(Name).expand(Orders), gives Name, hidden ID and hidden CustomerID.
     */
    private void adjustSelectItems(int dataVersion)
    {
        EntitySet entitySet = this.getEntitySet();
        DataMethodCall methodCall = this.getMethodCall();
        if (entitySet != null && methodCall == null)
        {
            EntityType entityType = entitySet.getEntityType();
            ExpandItemList expandItems = Default_empty_ExpandItemList.ifNull(this.getExpandItems());
            SelectItemList selectItems = Default_empty_SelectItemList.ifNull(this.getSelectItems());
            boolean emptySelect = selectItems.isEmpty();
            boolean allSelected = this.getAllSelected();
            boolean keySelected = this.getKeySelected();
            // selectKey forces the key columns. Any expand item forces both key and foreign-key
            // columns.
            boolean mustAddPrimaryKey = keySelected;
            boolean mustAddForeignKeys = false;
            if (expandItems.length() != 0)
            {
                mustAddPrimaryKey = true;
                mustAddForeignKeys = true;
            }
            // originalSelectItems refers to the caller's list and is only read here. Adjusted
            // items go into the new list.
            SelectItemList originalSelectItems = selectItems;
            SelectItemList adjustedSelectItems = new SelectItemList(selectItems.length());

            // Path strings already placed. Every add below checks this set, so the first item with
            // a given path wins and later ones are dropped.
            StringSet selectPaths = new StringSet();
            // The base selection applies when everything is selected, or when nothing is selected
            // and selectKey was not called. With selectKey and no items, this step is skipped and
            // only key columns follow.
            if (allSelected || (emptySelect && !keySelected))
            {
                // The default select is used only for an empty selection, never for selectAll,
                // which always starts from all structural properties.
                if (!allSelected && !entitySet.getDefaultSelect().isEmpty())
                {
                    // Select default selected properties
                    SelectItemList defaultSelectItems = entitySet.getDefaultSelect();
                    int selectItemCount = defaultSelectItems.length();
                    for (int selectItemIndex = 0; selectItemIndex < selectItemCount; selectItemIndex++)
                    {
                        SelectItem selectItem = defaultSelectItems.get(selectItemIndex);
                        DataPath selectPath = selectItem.getPath();
                        String pathString = selectPath.toString();
                        if (!selectPaths.has(pathString))
                        {
                            adjustedSelectItems.add(selectItem);
                            selectPaths.add(pathString);
                        }
                    }
                }
                else
                {
                    // Select all the structural properties
                    PropertyList propertyList = entityType.getStructuralProperties();
                    int propertyCount = propertyList.length();
                    for (int propertyIndex = 0; propertyIndex < propertyCount; propertyIndex++)
                    {
                        Property property = propertyList.get(propertyIndex);
                        String pathString = property.getName();
                        if (!selectPaths.has(pathString))
                        {
                            adjustedSelectItems.add(SelectItem.of(property));
                            selectPaths.add(pathString);
                        }
                    }
                    // Below 400 the navigation properties are selected as well; at 400 and above
                    // they are not.
                    if (dataVersion < 400)
                    {
                        // Also select the navigation properties
                        PropertyList navigationPropertyList = entityType.getNavigationProperties();
                        int navigationPropertyCount = navigationPropertyList.length();
                        for (int navigationPropertyIndex = 0; navigationPropertyIndex < navigationPropertyCount; navigationPropertyIndex++)
                        {
                            Property navigationProperty = navigationPropertyList.get(navigationPropertyIndex);
                            String navigationPathString = navigationProperty.getName();
                            if (!selectPaths.has(navigationPathString))
                            {
                                adjustedSelectItems.add(SelectItem.of(navigationProperty));
                                selectPaths.add(navigationPathString);
                            }
                        }
                    }
                    // After a full structural selection both flags are cleared. The default-select
                    // branch leaves them as they were.
                    mustAddPrimaryKey = false;
                    mustAddForeignKeys = false;
                }
            }
            // Append all original select items not already included
            int originalItemCount = originalSelectItems.length();
            for (int originalItemIndex = 0; originalItemIndex < originalItemCount; originalItemIndex++)
            {
                SelectItem originalSelectItem = originalSelectItems.get(originalItemIndex);
                DataPath originalSelectPath = originalSelectItem.getPath();
                String originalPathString = originalSelectPath.toString();
                if (!selectPaths.has(originalPathString))
                {
                    adjustedSelectItems.add(originalSelectItem);
                    selectPaths.add(originalPathString);
                }
            }
            // When the key is not forced, it is still added if no selected path is rooted in a
            // structural property. Example: select(Orders) on a navigation property alone, with no
            // expand, ends with hidden key columns.
            if (!mustAddPrimaryKey)
            {
                // Check if any structural property was selected
                boolean hasAnyColumns = false;
                int adjustedItemCount = adjustedSelectItems.length();
                for (int adjustedItemIndex = 0; adjustedItemIndex < adjustedItemCount; adjustedItemIndex++)
                {
                    SelectItem adjustedSelectItem = adjustedSelectItems.get(adjustedItemIndex);
                    DataPath adjustedSelectPath = adjustedSelectItem.getPath();
                    Property selectRoot = adjustedSelectPath.getRootProperty();
                    if (selectRoot != null && selectRoot.isStructural())
                    {
                        hasAnyColumns = true;
                        break;
                    }
                }
                mustAddPrimaryKey = !hasAnyColumns;
            }
            // Key columns added here are marked hidden. Key columns that were already selected
            // stay as they are.
            if (mustAddPrimaryKey)
            {
                // We add the primary key
                PropertyList keyPropertyList = entityType.getKeyProperties();
                int keyPropertyCount = keyPropertyList.length();
                for (int keyPropertyIndex = 0; keyPropertyIndex < keyPropertyCount; keyPropertyIndex++)
                {
                    Property keyProperty = keyPropertyList.get(keyPropertyIndex);
                    String keyPathString = keyProperty.getName();
                    if (!selectPaths.has(keyPathString))
                    {
                        SelectItem keySelectItem = SelectItem.of(keyProperty);
                        keySelectItem.setHidden(true);
                        adjustedSelectItems.add(keySelectItem);
                        selectPaths.add(keyPathString);
                    }
                }
            }
            // Only structural properties flagged as foreign keys are added, and they are hidden
            // too.
            if (mustAddForeignKeys)
            {
                // We add the foreign keys
                PropertyList structuralPropertyList = entityType.getStructuralProperties();
                int structuralPropertyCount = structuralPropertyList.length();
                for (int structuralPropertyIndex = 0; structuralPropertyIndex < structuralPropertyCount; structuralPropertyIndex++)
                {
                    Property structuralProperty = structuralPropertyList.get(structuralPropertyIndex);
                    if (structuralProperty.isForeignKey())
                    {
                        String foreignKeyPathString = structuralProperty.getName();
                        if (!selectPaths.has(foreignKeyPathString))
                        {
                            SelectItem foreignKeySelectItem = SelectItem.of(structuralProperty);
                            foreignKeySelectItem.setHidden(true);
                            adjustedSelectItems.add(foreignKeySelectItem);
                            selectPaths.add(foreignKeyPathString);
                        }
                    }
                }
            }
            // The new list replaces the field, while unadjustedSelectItems still holds the list
            // from before.
            this.setSelectItems(adjustedSelectItems);
        }
    }

    /**
     * For an entity-set query without a method call, gives every expand item a nested query and
     * copies this query's request context into it. The nested query's entity set is filled from
     * the set's path bindings, keyed by the expand path string, when it has none. Each nested
     * query is then adjusted recursively with the same dataVersion.
     */
    private void adjustExpandItems(int dataVersion)
    {
        EntitySet entitySet = this.getEntitySet();
        DataMethodCall methodCall = this.getMethodCall();
        if (entitySet != null && methodCall == null)
        {
            ExpandItemList expandItems = Default_empty_ExpandItemList.ifNull(this.getExpandItems());
            int expandItemCount = expandItems.length();
            for (int expandItemIndex = 0; expandItemIndex < expandItemCount; expandItemIndex++)
            {
                ExpandItem expandItem = expandItems.get(expandItemIndex);
                DataQuery nestedQuery = Default_new_DataQuery.ifNull(expandItem.getQuery());
                nestedQuery.setRequestContext(this.getRequestContext());
                expandItem.setQuery(nestedQuery);
                DataPath expandPath = expandItem.getPath();
                String pathString = expandPath.toString();
                // A path with no binding leaves the nested set as it was. If that set is null, the
                // nested adjustment passes change nothing.
                EntitySet targetSet = entitySet.getPathBindings().get(pathString);
                if (targetSet != null)
                {
                    if (nestedQuery.getEntitySet() == null)
                    {
                        nestedQuery.setEntitySet(targetSet);
                    }
                }
                nestedQuery.adjustItems(dataVersion);
            }
        }
    }

    /**
     * Uses 400 as the data version.
     */
    void adjustItems()
    {
        this.adjustItems(400);
    }

    /**
     * Runs once per query; the flag makes later calls return at once. Transform-driven expands are
     * added first, so the expand pass gives them nested queries and the select pass counts them
     * when it decides whether to add key and foreign-key columns. With a property path set, only
     * the transform step runs.
     */
    void adjustItems(int dataVersion)
    {
        if (this.hasAdjustedItems())
        { return; }
        // Records the lists before any change. The select field is later replaced, not edited.
        this.setUnadjustedSelectItems(this.getSelectItems());
        this.setUnadjustedExpandItems(this.getExpandItems());
        this.autoExpandTransformValues(this.getTransformValues());
        if (this.getPropertyPath() == null)
        {
            this.adjustExpandItems(dataVersion);
            this.adjustSelectItems(dataVersion);
        }
        this.setAdjustedItems(true);
    }

    /**
     * A null list adds nothing. Otherwise each value is handled in order.
     */
    private void autoExpandTransformValues(TransformValueList transformValues)
    {
        if (transformValues != null)
        {
            int transformValueCount = transformValues.length();
            for (int transformValueIndex = 0; transformValueIndex < transformValueCount; transformValueIndex++)
            {
                TransformValue transformValue = transformValues.get(transformValueIndex);
                this.autoExpandTransformValue(transformValue);
            }
        }
    }

    /**
     * Adds the expands needed by paths inside a transform, resolving them against the entity set's
     * type; nothing happens without an entity set. Each transform kind contributes its own paths,
     * and every kind then recurses into its item list.
     */
    private void autoExpandTransformValue(TransformValue transformValue)
    {
        EntitySet entitySet = this.getEntitySet();
        if (entitySet != null)
        {
            StructureType context = Any_as_data_StructureType.cast(entitySet.getEntityType());
            if (transformValue instanceof AggregateValue)
            {
                AggregateValue aggregateValue = (AggregateValue)transformValue;
                AggregateExpressionList aggregateExpressionList = aggregateValue.getAggregateExpressionList();
                int aggregateExpressionCount = aggregateExpressionList.length();
                for (int aggregateExpressionIndex = 0; aggregateExpressionIndex < aggregateExpressionCount; aggregateExpressionIndex++)
                {
                    AggregateExpression aggregateExpression = aggregateExpressionList.get(aggregateExpressionIndex);
                    // The context is reset for each expression, so a navigation target from an
                    // earlier expression does not carry over.
                    context = Any_as_data_StructureType.cast(entitySet.getEntityType());
                    PropertyPath navigationPath = aggregateExpression.getNavigationPath();
                    // A navigation path is expanded visibly. The expression's value and from-paths
                    // are then resolved against the navigation target, with a list unwrapped to
                    // its item type. Example: a list-typed navigation path Orders makes the order
                    // structure the context.
                    if (navigationPath != null)
                    {
                        this.expandPropertyPath(context, navigationPath, false);
                        Property referencedProperty = context.getProperty(navigationPath.toPath().toString());
                        DataType referencedType = referencedProperty.getDataType();
                        if (referencedType.isList())
                        {
                            referencedType = referencedType.getItemType();
                        }
                        if (referencedType instanceof StructureType)
                        {
                            StructureType referencedStructure = (StructureType)referencedType;
                            context = referencedStructure;
                        }
                    }
                    this.autoExpandDataValue(context, aggregateExpression.getValue());
                    AggregateFromList aggregateFromList = aggregateExpression.getAggregateFromList();
                    int aggregateFromCount = aggregateFromList.length();
                    for (int aggregateFromIndex = 0; aggregateFromIndex < aggregateFromCount; aggregateFromIndex++)
                    {
                        AggregateFrom aggregateFrom = aggregateFromList.get(aggregateFromIndex);
                        // From-paths are expanded with the hidden default.
                        this.expandPropertyPath(context, aggregateFrom.getPropertyPath());
                    }
                }
            }
            else if (transformValue instanceof GroupTransform)
            {
                // Grouping paths are expanded hidden. Nested transform values inside the group are
                // then walked the same way.
                GroupTransform groupTransform = (GroupTransform)transformValue;
                PropertyPathList groupingPathList = groupTransform.getGroupingPaths();
                int groupingPathCount = groupingPathList.length();
                for (int groupingPathIndex = 0; groupingPathIndex < groupingPathCount; groupingPathIndex++)
                {
                    PropertyPath groupingPath = groupingPathList.get(groupingPathIndex);
                    this.expandPropertyPath(context, groupingPath);
                }
                this.autoExpandTransformValues(groupTransform.getTransformValues());
            }
            else if (transformValue instanceof AmountTransform)
            {
                AmountTransform amountTransform = (AmountTransform)transformValue;
                this.autoExpandDataValue(context, amountTransform.getValue());
            }
            else if (transformValue instanceof FilterTransform)
            {
                FilterTransform filterTransform = (FilterTransform)transformValue;
                this.autoExpandDataValue(context, filterTransform.getQueryFilter());
            }
            else if (transformValue instanceof ExpandTransform)
            {
                ExpandTransform expandTransform = (ExpandTransform)transformValue;
                // Follows the chain of nested expand transforms to build one slash-joined path,
                // which is expanded visibly. Example: Orders with nested Items gives
                // "Orders/Items". Only the leaf's filter is then processed.
                ExpandTransform currentExpandTransform = expandTransform;
                String leafNavigationPathAsString = currentExpandTransform.getPropertyPath().toPath().toString();
                while (currentExpandTransform.getExpandItem() != null)
                {
                    currentExpandTransform = NullableObject.getValue(currentExpandTransform.getExpandItem());
                    leafNavigationPathAsString = CharBuffer.join3(leafNavigationPathAsString, "/", currentExpandTransform.getPropertyPath().toPath().toString());
                }
                this.expandPropertyPath(context, DataPath.ofDynamic(leafNavigationPathAsString), false);
                FilterTransform leafFilterTransform = currentExpandTransform.getFilter();
                if (leafFilterTransform != null)
                {
                    // The leaf filter goes through this method, whose filter case resolves it
                    // against the entity set's type rather than the leaf's type.
                    this.autoExpandTransformValue(leafFilterTransform);
                }
            }
            // Runs for every transform kind, including kinds with no case above.
            this.autoExpandTransformValues(transformValue.getItems());
        }
    }

    /**
     * Value paths default to hidden expands.
     */
    private void autoExpandDataValue(StructureType structureType, DataValue dataValue)
    {
        this.autoExpandDataValue(structureType, dataValue, true);
    }

    /**
     * Walks a value tree: property paths are expanded, operator calls recurse into each argument,
     * and anything else, null included, adds nothing. Example: an operator call over Customer/Name
     * and a literal, where Customer is a navigation property, expands Customer only.
     */
    private void autoExpandDataValue(StructureType structureType, DataValue dataValue, boolean hide)
    {
        if (dataValue != null)
        {
            if (dataValue instanceof PropertyPath)
            {
                PropertyPath propertyPath = (PropertyPath)dataValue;
                this.expandPropertyPath(structureType, propertyPath, hide);
            }
            else if (dataValue instanceof QueryOperatorCall)
            {
                QueryOperatorCall operatorCall = (QueryOperatorCall)dataValue;
                DataValueList argumentList = operatorCall.getCallArguments();
                int argumentCount = argumentList.length();
                for (int argumentIndex = 0; argumentIndex < argumentCount; argumentIndex++)
                {
                    DataValue argument = argumentList.get(argumentIndex);
                    this.autoExpandDataValue(structureType, argument, hide);
                }
            }
        }
    }

    private void expandPropertyPath(StructureType structureType, PropertyPath propertyPath)
    {
        this.expandPropertyPath(structureType, propertyPath, true);
    }

    /**
     * Walks the path one segment at a time from structureType, building the partial path since the
     * last navigation step. At each navigation property that partial path is expanded: on this
     * query for the first hop, and on the previous expand's nested query for later hops. Example:
     * Orders/Items, both navigation, expands Orders here and Items inside the Orders query;
     * Address/Country, with Address complex, expands Address/Country here. Trailing non-navigation
     * segments add nothing.
     */
    private void expandPropertyPath(StructureType structureType, PropertyPath propertyPath, boolean hide)
    {
        DataType currentType = null;
        currentType = structureType;
        DataPath originDataPath = propertyPath.toPath();
        DataPath currentDataPath = null;
        ExpandItem expandItemParent = null;
        StringList segmentList = originDataPath.getPathSegments();
        int segmentCount = segmentList.length();
        for (int segmentIndex = 0; segmentIndex < segmentCount; segmentIndex++)
        {
            String segment = segmentList.get(segmentIndex);
            DataType unwrappedCurrentType = NullableObject.getValue(currentType);
            if (unwrappedCurrentType instanceof StructureType)
            {

                StructureType unwrappedStructure = (StructureType)unwrappedCurrentType;
                Property property = unwrappedStructure.getProperty(segment);
                if (currentDataPath != null)
                {
                    currentDataPath = NullableObject.getValue(currentDataPath).path(property);
                }
                else
                {
                    currentDataPath = DataPath.of(property);
                }
                // List-typed properties continue with their item type, so a path can step through
                // a collection to its members.
                if (property.getType().isList())
                {
                    currentType = property.getType().getItemType();
                }
                else
                {
                    currentType = property.getType();
                }
                if (property.isNavigation())
                {
                    if (expandItemParent != null)
                    {
                        // The nested query is created on demand, so deeper hops have a query to
                        // add their expand to.
                        if (NullableObject.getValue(expandItemParent).getQuery() == null)
                        {
                            NullableObject.getValue(expandItemParent).setQuery(new DataQuery());
                        }
                        expandItemParent = (NullableObject.getValue(NullableObject.getValue(expandItemParent).getQuery()))
                                .addExpandIfNeeded(NullableObject.getValue(currentDataPath), hide);
                    }
                    else
                    {
                        expandItemParent = this.addExpandIfNeeded(NullableObject.getValue(currentDataPath), hide);
                    }
                    // Resetting makes the next hop relative to the navigation target instead of
                    // the root.
                    currentDataPath = null;
                }
            }
            else
            {
                // Reached when a segment follows a type that is not a structure, for example a
                // second segment after a primitive property.
                throw DataQueryException.withMessage(CharBuffer.join2(CharBuffer.join2("The path could not be resolved ", ObjectFunction.toString(originDataPath)), ".")).safe();
            }
        }
    }

    private ExpandItem addExpandIfNeeded(DataPath dataPath)
    {
        return this.addExpandIfNeeded(dataPath, true);
    }

    /**
     * Looks for an existing expand with the same path string; if several match, the last one is
     * returned. A found item keeps its own hidden setting, so an expand the caller asked for stays
     * visible. Otherwise a new item with the given hidden flag is appended through addExpandItem.
     */
    private ExpandItem addExpandIfNeeded(DataPath dataPath, boolean hide)
    {
        ExpandItem returnExpand = null;
        boolean hasExpand = false;
        ExpandItemList expandItems = this.getExpandItems();
        if (expandItems != null)
        {
            int expandItemCount = expandItems.length();
            for (int expandItemIndex = 0; expandItemIndex < expandItemCount; expandItemIndex++)
            {
                ExpandItem expandItem = expandItems.get(expandItemIndex);
                if (StringOperator.equal(expandItem.getPath().toString(), dataPath.toString()))
                {
                    hasExpand = true;
                    returnExpand = expandItem;
                }
            }
        }
        if (!hasExpand)
        {
            returnExpand = ExpandItem.of(dataPath);
            NullableObject.getValue(returnExpand).setHidden(hide);
            this.addExpandItem(NullableObject.getValue(returnExpand));
        }
        return NullableObject.getValue(returnExpand);
    }
}
