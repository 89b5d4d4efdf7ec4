package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.csdl.CsdlDocument;

import java.util.Iterator;
import java.util.List;

// Data binding and unbinding and other data services context.
//
// THREAD-SAFETY: It is expected that clients create an instance and use it
// in a single thread of control; therefore, no additional synchronization
// logic is provided. If an instance of DataContext will be used by multiple
// threads, synchronization must be guaranteed by using a suitable protocol.
public class DataContext
{
    // Translate alias to value.
    public static final int KEY_ONLY = 0x0001;

    // Get only properties with value changes.
    // For objects, look for '@changed' annotation.
    // For arrays, look for 'add/remove/replace' nodes.
    // Can be combined with KEY_ONLY to get non-changed keys.
    public static final int CHANGES_ONLY = 0x0002;

    // Cannot be combined with other change related options.
    public static final int KEY_AND_CHANGES = 0x0004;

    // Data value bound when sending data to the client.
    public static final int SEND_TO_CLIENT = 0x0008;

    // Convert data value to a string before formatting.
    public static final int VALUE_TO_STRING = 0x0010;

    // Include full OData metadata annotations in bound data.
    public static final int FULL_METADATA = 0x0020;

    // Add '@type' annotations in bound data.
    public static final int REQUIRES_TYPE = 0x0040;

    // Add '@alias' annotations in bound data.
    public static final int SUPPORTS_ALIAS = 0x0080;

    // Data value being unbound is a request path.
    public static final int IN_REQUEST_PATH = 0x0100;

    // Data value being unbound is a request query string.
    public static final int IN_QUERY_STRING = 0x0200;

    // Data value being unbound is a delta response.
    public static final int IS_DELTA_RESPONSE = 0x0400;

    // Include '@entityState' annotations in bound data.
    public static final int SAP_ENTITY_STATE_ANNOTATIONS = 0x0800;

    // Include '@entityLast' annotation in bound data.
    public static final int SAP_OLD_ENTITY_VALUES = 0x1000;

    // DataObject value bound requires '@id' and '@etag'.
    public static final int REQUIRES_ID = 0x2000;

    // Return numbers as strings if they cannot be represented in IEEE 754-2008.
    public static final int IEEE_754_COMPATIBLE = 0x4000;

    // Data value being parsed or formatted is a request or a response payload.
    public static final int IS_REQUEST_PAYLOAD = 0x8000;

    // Data value bound when receiving data from the client.
    public static final int RECEIVE_FROM_CLIENT = 0x10000;

    // Exclude global date times that are not in UTC.
    public static final int ISO_8601_COMPATIBLE = 0x20000;

    // Use local (without time zone) date time value for GlobalDateTime
    public static final int ZONELESS_DATE_TIME = 0x40000;

    // If this format option is set, the data value being unbound is offline
    // download string or the data value being bound is offline upload string.
    public static final int IS_OFFLINE_DOWNLOAD = 0x80000;

    // If this format option is set, the data value being unbound is offline
    // download string or the data value being bound is offline upload string.
    // The data format is compact JSON format "1.1".
    public static final int SAP_COMPACT_JSON = 0x100000;

    // Requires '@item' inside '@nested'.
    public static final int DEEP_UPDATE_DELTA = 0x200000;

    // Key properties are maked as segment keys.
    public static final int KEY_AS_SEGMENT = 0x400000;

    // Ignore tenant OData variants.
    public static final int IGNORE_TENANT_VARIANTS = 0x800000;

    // Use OpenAPI instead of OData metadata.
    public static final int OPEN_API_COMPATIBLE = 0x1000000;

    private ExpectedItemList expectedStack = new ExpectedItemList();

    // This is the root document, combined into a single model.
    private CsdlDocument csdlDocument_;

    // Document and library versioning.
    private int versionCode_;

    private int bindOptions_;

    private DataQuery dataQuery_;
    private StructureType derivedType_;
    private DataValueMap aliasValues_;
    private String avoidInPaths_;
    /**
     * Defaults to the static empty list, which is shared by every context until setCompactItems is
     * called.
     */
    private CompactItemList compactItems_ = CompactItemList.empty;
    private String entityListWrapper_;
    private String entityValueWrapper_;

    private int absolutePrefixLength = 0;
    private String cachedAbsolutePrefix = "";

    public DataContext(CsdlDocument csdl)
    {
        versionCode_ = 0;
        bindOptions_ = 0;
        // csdl must not be null, since its version code is read right after it is stored.
        setCsdlDocument(csdl);
        setVersionCode(csdl.getVersionCode());
    }

    private String absoluteToRelative(String url)
    {
        // Without "://" the url is treated as relative and the scan starts at index 0.
        int colon = StringFunction.indexOf(url, "://");
        int start = 0;
        if (colon != -1) {
            // Find host and skip colon
            start = StringFunction.indexOfChar(url, '/', colon + 3);
            // An absolute url with no slash after the host has no path to convert.
            if (start == -1)
                return null;
        }

        int n = url.length();
        // The loop runs to n inclusive, so the last segment is checked as if a slash followed it.
        for (int i = start; i <= n; i++) {
            // Extend slash to query or fragment
            char c = i == n ? 47 : url.charAt(i);

            // Find query, fragment or point of key suffix
            if (c == 47 || c == 63 || c == 40 || c == 58) {
                // Check path segment for entity set
                String name = StringFunction.percentDecode(StringFunction.substring(url, start, i));
                // Chars 47, 63, 40 and 58 are '/', '?', '(' and ':'. Each one ends a candidate
                // name, which is percent-decoded before lookup.
                EntitySet es = this.getOptionalEntitySet(name);
                if (es != null)
                    // Return relative part
                    return StringFunction.slice(url, start);

                // Check path segment for data method
                DataMethod dm = this.getOptionalDataMethod(name);
                if (dm != null)
                    // Return relative part
                    return StringFunction.slice(url, start);

                // Only a slash starts a new segment. After '?', '(' or ':' the start stays put, so
                // a later delimiter tests a longer name from the same start.
                if (c == 47)
                    start = i + 1;
            }
        }

        // Not a well-formed relative or absolute URL
        return null;
    }

    // @nodoc
    String addAlias(DataValue value)
    {
        // The map is created on first use and stored back, so later aliases go into the same map.
        DataValueMap aliasValues = Default_new_DataValueMap.ifNull(this.getAliasValues());
        this.setAliasValues(aliasValues);
        // Names follow the map size: an empty map gives "p1", and a map with two entries gives
        // "p3".
        String name = CharBuffer.join2("p", IntFunction.toString(aliasValues.size() + 1));
        aliasValues.set(name, value);
        return name;
    }

    DataContext allowAlias(boolean allow)
    {
        // Passing false leaves the options unchanged; this never clears SUPPORTS_ALIAS.
        if (allow)
            setBindOptions(getBindOptions() | DataContext.SUPPORTS_ALIAS);
        return this;
    }

    // Find actual complex type (self or derived types).
    // Return null if there is no complex type with matching name.
    public static ComplexType findActualComplex(ComplexType formalType, String typeName)
    {
        // Depth-first search by simple name: self first, then each subtype tree in list order, and
        // the first match wins. A null subtype list means there are no derived types.
        if (StringOperator.equal(formalType.getName(), typeName))
            return formalType;
        ComplexTypeList subtypes = formalType.getSubtypes();
        if (subtypes != null) {
            int count = subtypes.length();
            for (int index = 0; index < count; index++) {
                ComplexType ct = subtypes.get(index);
                ComplexType actualType = findActualComplex(ct, typeName);
                if (actualType != null)
                    return actualType;
            }
        }
        return null;
    }

    // Find actual entity type (self or derived types).
    // Return null if there is no entity type with matching name.
    public static EntityType findActualEntity(EntityType formalType, String typeName)
    {
        // Same depth-first search as findActualComplex, over entity subtypes.
        if (StringOperator.equal(formalType.getName(), typeName))
            return formalType;
        EntityTypeList subtypes = formalType.getSubtypes();
        if (subtypes != null) {
            int count = subtypes.length();
            for (int index = 0; index < count; index++) {
                EntityType et = subtypes.get(index);
                EntityType actualType = findActualEntity(et, typeName);
                if (actualType != null)
                    return actualType;
            }
        }
        return null;
    }

    public static DataContext forConversionToString()
    {
        return new ValueToStringContext();
    }

    // @nodoc
    public final DataValueMap getAliasValues()
    {
        return aliasValues_;
    }

    // @nodoc
    public final String getAvoidInPaths()
    {
        return avoidInPaths_;
    }

    public final boolean getBindOption(int option)
    {
        // True if any bit of option is set, so a combined mask does not require all of its bits.
        return (this.getBindOptions() & option) != 0;
    }

    // @nodoc
    public final int getBindOptions()
    {
        return bindOptions_;
    }

    public final CompactItemList getCompactItems()
    {
        return compactItems_;
    }

    public ComplexType getComplexType(String name)
    {
        CsdlDocument csdl = this.getCsdlDocument();
        return csdl.getComplexType(name);
    }

    // Root OData endpoint document, combined into a single model.
    public final CsdlDocument getCsdlDocument()
    {
        return CheckProperty.isDefined(this, "csdlDocument", csdlDocument_);
    }

    public DataMethod getDataMethod(String name)
    {
        CsdlDocument csdl = this.getCsdlDocument();
        return csdl.getDataMethod(name);
    }

    // @nodoc
    public final DataQuery getDataQuery()
    {
        return dataQuery_;
    }

    // @nodoc
    public final StructureType getDerivedType()
    {
        return derivedType_;
    }

    // @nodoc
    public final String getEntityListWrapper()
    {
        return entityListWrapper_;
    }

    public EntitySet getEntitySet(String name)
    {
        CsdlDocument csdl = this.getCsdlDocument();
        return csdl.getEntitySet(name);
    }

    public EntityType getEntityType(String name)
    {
        CsdlDocument csdl = this.getCsdlDocument();
        return csdl.getEntityType(name);
    }

    // @nodoc
    public final String getEntityValueWrapper()
    {
        return entityValueWrapper_;
    }

    public DataMethod getOptionalDataMethod(String name)
    {
        CsdlDocument csdl = this.getCsdlDocument();
        // Reads the map directly; absoluteToRelative relies on getting null for an unknown name.
        return csdl.getDataMethods().get(name);
    }

    public EntitySet getOptionalEntitySet(String name)
    {
        CsdlDocument csdl = this.getCsdlDocument();
        // Reads the lookup map directly; absoluteToRelative relies on getting null for an unknown
        // name.
        return csdl.getLookupSets().get(name);
    }

    public String getServiceRoot()
    {
        // Fixed root; the method is not final, so subclasses can return another.
        return "http://odata.host/";
    }

    // Optional configured schema version code.
    public final int getVersionCode()
    {
        return versionCode_;
    }

    public boolean hasMetadata()
    {
        // Always true here; subclasses can override it.
        return true;
    }

    public boolean hasStructureType(String name)
    {
        CsdlDocument csdl = this.getCsdlDocument();
        // Only complex and entity types count. Simple, enum and built-in type names give false.
        return csdl.getComplexTypes().has(name) || csdl.getEntityTypes().has(name);
    }

    public DataContext inRequest()
    {
        // Only the IS_REQUEST_PAYLOAD bit changes, and inResponse clears just that bit.
        setBindOptions(this.getBindOptions() | DataContext.IS_REQUEST_PAYLOAD);
        return this;
    }

    public DataContext inResponse()
    {
        setBindOptions(this.getBindOptions() & ~DataContext.IS_REQUEST_PAYLOAD);
        return this;
    }

    // @nodoc
    public boolean inferEntitySet(String url)
    {
        if (url != null) {
            ExpectedItemList stack = expectedStack;
            int count = stack.length();
            // Inference happens only at the root: on an empty stack, or on a single placeholder
            // whose set is EntitySet.undefined, which is then replaced. With a deeper stack, a
            // null url or no inferred set, the stack is unchanged and false is returned.
            if (count == 0 || count == 1 && stack.get(0).getEntitySet() == EntitySet.undefined) {
                EntitySet entitySet = QueryParser.inferEntitySet(url, this);
                if (entitySet != null) {
                    if (count == 1)
                        stack.removeLast();
                    pushExpected(entitySet);
                    return true;
                }
            }
        }
        return false;
    }

    // Find absolute or full relative URL, convert to relative URL.
    // Return null if the URL has no recognized entity set or data method,
    // the converted relative URL otherwise.
    public String makeRelative(String url)
    {
        // Once a conversion strips a prefix, later urls that begin with that same prefix are cut
        // at the cached length without any lookup. Their remainder is never checked against the
        // model.
        if (url != null) {
            // Try optimized conversion from absolute to relative
            int prefixLength = absolutePrefixLength;
            if (prefixLength > 0 && StringFunction.startsWith(url, cachedAbsolutePrefix))
                return StringFunction.slice(url, prefixLength);

            // Compute relative URL and update prefix cache
            absolutePrefixLength = 0;
            String relative = absoluteToRelative(url);
            if (relative != null) {
                int originalLength = url.length();
                int relativeLength = relative.length();
                if (relativeLength < originalLength) {
                    absolutePrefixLength = originalLength - relativeLength;
                    cachedAbsolutePrefix = StringFunction.slice(url, 0, absolutePrefixLength);
                }
                return relative;
            }
        }
        return null;
    }

    // Find absolute or full relative URL, convert to relative URL.
    // Return the original URL if it cannot be converted.
    public String maybeRelative(String url)
    {
        String relative = this.makeRelative(url);
        if (relative != null)
            return relative;
        return url;
    }

    public void popExpected()
    {
        ExpectedItemList stack = expectedStack;
        stack.removeLast();
    }

    // Prepare value to be formatted according to 'bindOptions'.
    public void prepareToFormat(DataValue value)
    {
        // Drops any old value attached by prepareToPatch, so that plain formatting does not see
        // it.
        if (value instanceof ComplexValue) {
            ComplexValue complexValue = (ComplexValue) value;
            complexValue.setOldComplex(null);
        }
    }

    // Prepare patch value to be formatted (unbound) according to 'bindOptions'.
    public void prepareToPatch(DataValue value, DataValue old)
    {
        // Both values must be complex; a null or non-complex old leaves value unchanged. The old
        // value is attached only when CHANGES_ONLY or KEY_AND_CHANGES is set, and otherwise any
        // earlier one stays.
        if (value instanceof ComplexValue && old instanceof ComplexValue) {
            ComplexValue oldComplex = (ComplexValue) old;
            ComplexValue complexValue = (ComplexValue) value;
            int options = this.getBindOptions();
            if ((options & DataContext.CHANGES_ONLY) != 0 || (options & DataContext.KEY_AND_CHANGES) != 0)
                complexValue.setOldComplex(oldComplex);
        }
    }

    // Expected item begins from a root request or a navigation property.
    public void pushExpected(EntitySet entitySet)
    {
        this.pushExpected(entitySet, null);
    }

    // Expected item begins from a root request or a navigation property.
    public void pushExpected(EntitySet entitySet, StructureType derivedType)
    {
        // Each push must be matched by popExpected. inferEntitySet acts only while the stack holds
        // at most one item.
        ExpectedItemList stack = expectedStack;
        stack.add(newExpectedItem(derivedType, entitySet));
    }

    public DataType resolveAnyType(String name)
    {
        CsdlDocument csdl = this.getCsdlDocument();

        // Lookup order settles names defined in more than one map: built-in first, then simple,
        // enum, complex and entity types. Returns null when none match.
        DataType dt = csdl.getBuiltinTypes().get(name);
        if (dt != null)
            return dt;

        dt = csdl.getSimpleTypes().get(name);
        if (dt != null)
            return dt;

        dt = csdl.getEnumTypes().get(name);
        if (dt != null)
            return dt;

        dt = csdl.getComplexTypes().get(name);
        if (dt != null)
            return dt;

        dt = csdl.getEntityTypes().get(name);
        if (dt != null)
            return dt;

        return null;
    }

    // @nodoc
    public final void setAliasValues(DataValueMap value)
    {
        aliasValues_ = value;
    }

    // @nodoc
    public final void setAvoidInPaths(String value)
    {
        avoidInPaths_ = value;
    }

    public final void setBindOption(int option, boolean value)
    {
        // Sets or clears every bit in option and leaves all other options unchanged.
        if (value)
            this.setBindOptions(this.getBindOptions() | option);
        else
            this.setBindOptions(this.getBindOptions() & ~option);
    }

    // @nodoc
    public final void setBindOptions(int value)
    {
        bindOptions_ = value;
    }

    // @nodoc
    public final void setCompactItems(CompactItemList value)
    {
        compactItems_ = value;
    }

    // @nodoc
    public final void setCsdlDocument(CsdlDocument value)
    {
        csdlDocument_ = value;
    }

    // @nodoc
    public final void setDataQuery(DataQuery value)
    {
        dataQuery_ = value;
    }

    // @nodoc
    public final void setDerivedType(StructureType value)
    {
        derivedType_ = value;
    }

    // @nodoc
    public final void setEntityListWrapper(String value)
    {
        entityListWrapper_ = value;
    }

    // @nodoc
    public final void setEntityValueWrapper(String value)
    {
        entityValueWrapper_ = value;
    }

    // @nodoc
    public final void setVersionCode(int value)
    {
        versionCode_ = value;
    }

    // Get the top expected item, or an undefined one if none was pushed.
    public ExpectedItem topExpected()
    {
        ExpectedItemList stack = expectedStack;
        // For an empty stack the placeholder is a new item on every call and is not pushed, so
        // changes made to it are not kept.
        if (stack.length() == 0)
            return newExpectedItem(null, EntitySet.undefined);
        return stack.last();
    }

    // Expected item begins from a root request or a navigation property.
    public DataContext withExpected(EntitySet entitySet)
    {
        return this.withExpected(entitySet, null);
    }

    // Expected item begins from a root request or a navigation property.
    public DataContext withExpected(EntitySet entitySet, StructureType derivedType)
    {
        this.pushExpected(entitySet, derivedType);
        return this;
    }

    // @nodoc
    public DataContext withOptions(int options)
    {
        // Replaces all options at once; setBindOption changes a single flag.
        this.setBindOptions(options);
        return this;
    }

    // @nodoc
    public DataContext withVersion(int version)
    {
        // Zero keeps the current version code, which the constructor took from the CSDL document.
        if (version != 0)
            this.setVersionCode(version);
        return this;
    }

    private static ExpectedItem newExpectedItem(StructureType derivedType, EntitySet entitySet)
    {
        ExpectedItem item = new ExpectedItem();
        item.setDerivedType(derivedType);
        item.setEntitySet(entitySet);
        return item;
    }

    // Context for compact JSON format in OData binding library
    public static class CompactItem
    {
        private StructureType structureType_;
        private Object orderedObject_;
        private UntypedList propertyList_;

        // @nodoc
        public final Object getOrderedObject()
        {
            return CheckProperty.isDefined(this, "orderedObject", orderedObject_);
        }

        // @nodoc
        public final UntypedList getPropertyList()
        {
            return CheckProperty.isDefined(this, "propertyList", propertyList_);
        }

        // @nodoc
        public final StructureType getStructureType()
        {
            return CheckProperty.isDefined(this, "structureType", structureType_);
        }

        // @nodoc
        public final void setOrderedObject(Object value)
        {
            orderedObject_ = value;
        }

        // @nodoc
        public final void setPropertyList(UntypedList value)
        {
            propertyList_ = value;
        }

        // @nodoc
        public final void setStructureType(StructureType value)
        {
            structureType_ = value;
        }

        @Override
        public String toString()
        {
            AnyMap map = new AnyMap();
            map.set("@type", StringValue.of("CompactItem"));
            // Requires structureType to be set; only its qualified name is written.
            map.set("structureType", StringValue.of(this.getStructureType().getQualifiedName()));
            return map.toString();
        }
    }

    // List of context items for compact JSON format.
    public static class CompactItemList extends ListBase implements Iterable<CompactItem>
    {
        /**
         * Single shared instance, used as the default compact item list of every DataContext.
         */
        public final static CompactItemList empty = new CompactItemList(Integer.MIN_VALUE);

        public CompactItemList()
        {
            this(4);
        }

        public CompactItemList(int capacity)
        {
            super(capacity);
        }

        // Add value at the end of the list.
        public final void add(CompactItem item)
        {
            this.getUntypedList().add(item);
        }

        // Add value range at the end of the list.
        public final void addAll(CompactItemList list)
        {
            this.getUntypedList().addAll(list.getUntypedList());
        }

        // Add value item at the end of the list.
        public final CompactItemList addThis(CompactItem item)
        {
            this.add(item);
            return this;
        }

        // Create shallow copy of the list.
        public final CompactItemList copy()
        {
            return this.slice(0);
        }

        // Return only list items that match given predicate.
        public final CompactItemList filter(Function1<CompactItem, Boolean> predicate)
        {
            // Initial capacity is capped at 4, and the result grows as matches are added.
            int n = this.length();
            if (n > 4)
                n = 4;
            CompactItemList result = new CompactItemList(n);
            for (CompactItem item : this) {
                if (predicate.call(item).booleanValue())
                    result.add(item);
            }
            return result;
        }

        // Return first item, raise an exception if list is empty.
        public final CompactItem first()
        {
            return Any_as_data_DataContext_CompactItem.cast(this.getUntypedList().first());
        }

        public static CompactItemList from(List<CompactItem> list)
        {
            return share(new GenericList<CompactItem>(list).toAnyList());
        }

        // Return item at specified index, raise an exception if index
        // is greater than or equal to the list length.
        public final CompactItem get(int index)
        {
            return Any_as_data_DataContext_CompactItem.cast(this.getUntypedList().get(index));
        }

        // Return true if list contains given item or false otherwise.
        public final boolean includes(CompactItem item)
        {
            return this.indexOf(item) != -1;
        }

        // Find first index of given item, return -1 if not found.
        public final int indexOf(CompactItem item)
        {
            return this.indexOf(item, 0);
        }

        // Find first index of given item from start position.
        public final int indexOf(CompactItem item, int start)
        {
            return this.getUntypedList().indexOf(item, start);
        }

        // Insert list at specified index.
        public final void insertAll(int index, CompactItemList list)
        {
            this.getUntypedList().insertAll(index, list.getUntypedList());
        }

        // Insert value at specified index.
        public final void insertAt(int index, CompactItem item)
        {
            this.getUntypedList().insertAt(index, item);
        }

        @Override
        public Iterator<CompactItem> iterator()
        {
            return this.toGeneric().iterator();
        }

        // Return last item, raise an exception if list is empty.
        public final CompactItem last()
        {
            return Any_as_data_DataContext_CompactItem.cast(this.getUntypedList().last());
        }

        // Find last index of given item, return -1 if not found.
        public final int lastIndexOf(CompactItem item)
        {
            // A start of Integer.MAX_VALUE searches from the last item.
            return this.lastIndexOf(item, Integer.MAX_VALUE);
        }

        // Find last index of given item from start position.
        public final int lastIndexOf(CompactItem item, int start)
        {
            return this.getUntypedList().lastIndexOf(item, start);
        }

        // Create new list filled with given items.
        public static CompactItemList of(CompactItem... items)
        {
            // Capacity matches the argument count exactly.
            CompactItemList result = new CompactItemList(items.length);
            for (CompactItem item : items)
                result.add(item);
            return result;
        }

        // Set value at specified index, raise an exception if index
        // is greater than or equal to the list length.
        public final void set(int index, CompactItem item)
        {
            this.getUntypedList().set(index, item);
        }

        // Create an item list from given list with preserved extra capacity.
        //   list -- a Untyped, Generic, Dynamic or Any list.
        public static CompactItemList share(ListBase list)
        {
            // Items that are not CompactItem are left out of the result. replace becomes true when
            // any item was left out and is passed to shareWith.
            UntypedList items = list.getUntypedList();
            int n = items.length();
            CompactItemList result = new CompactItemList(n);
            boolean replace = false;
            for (int i = 0; i < n; i++) {
                Object item = items.get(i);
                if (item instanceof CompactItem)
                    result.add((CompactItem)item);
                else
                    replace = true;
            }
            result.shareWith(list, replace);
            return result;
        }

        // Return single item, raise an exception if list is empty.
        public final CompactItem single()
        {
            return Any_as_data_DataContext_CompactItem.cast(this.getUntypedList().single());
        }

        // Create new list containing the range of items from this list.
        //   start -- range start, may be less than 0 or >= length.
        public final CompactItemList slice(int start)
        {
            // An end of Integer.MAX_VALUE takes items through the end of the list.
            return this.slice(start, Integer.MAX_VALUE);
        }

        // Create new list containing the range of items from this list.
        //   start -- range start, may be less than 0 or >= length.
        //   end -- range end, may be less than 0 or >= length.
        public final CompactItemList slice(int start, int end)
        {
            UntypedList list = this.getUntypedList();
            int startIndex = list.startRange(start);
            int endIndex = list.endRange(end);
            // Following the range rules above, start and end are mapped into the list before the
            // copy, and the new list gets exactly that capacity.
            CompactItemList result = new CompactItemList(endIndex - startIndex);
            result.getUntypedList().addRange(list, startIndex, endIndex);
            return result;
        }

        public List<CompactItem> toGeneric()
        {
            return new GenericList<CompactItem>(this);
        }
    }
}
