/*
 * Stores and checks the property values of a structured value (complex or entity) for a
 * StructureType, and gives typed get, set, unset and has access to them by Property or by
 * DataPath. Values live in two parallel arrays, _data and _has, indexed either directly by
 * property id or, in sparse mode, by a slot taken from a SparseIndexMap; dataInit must size them
 * before any access. Each public accessor resolves the property with checkID, checks the value
 * type with checkPropertyType, then reads or writes the slot. Negative ids route to media and
 * stream-link pseudo-properties, and DataPath arguments walk parent structures recursively.
 * Dynamic properties sit in a separate, lazily created map, and most public members run under
 * optionalMutex when optionalMutexEnabled is set.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Action0;
import com.sap.xscript.core.Assert;
import com.sap.xscript.core.BooleanArray;
import com.sap.xscript.core.CastException;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.ReentrantMutex;
import com.sap.xscript.core.SparseIndexMap;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UsageException;

/**
 * Subclasses supply getStructureType and may override snapshotIfRequired and isProxy. Every
 * mutating method calls snapshotIfRequired before it changes _data, _has or _dynamic, while
 * isProxy only changes the advice text in undefined-property errors.
 */
public abstract class StructureBase extends DataValue {
    
    /**
     * Private sentinel stored in p by checkID when an id falls outside the property array. No
     * caller can hold this instance, so the identity test against it always fails and the lookup
     * counts as a mismatch.
     */
    private static Property PROPERTY_NOT_FOUND = new Property(); 
    /**
     * Taken only when optionalMutexEnabled is true. Public methods call one another while holding
     * it: getDynamic calls getDynamicProperties, getOptionalValue calls getDataValue, and
     * setDynamic calls getDynamicProperties. The same thread must therefore be able to lock it
     * again.
     */
    ReentrantMutex optionalMutex = new ReentrantMutex();
    /**
     * Read once before locking and again in each finally block to decide on unlocking. It has to
     * stay unchanged while any guarded call is running, or lock and unlock would not pair up.
     */
    boolean optionalMutexEnabled = false;
    
    /**
     * Returns the slot key for property after proving that the property belongs to this value's
     * type. A non-negative id is accepted only when the type's property array holds this exact
     * Property object at that id. Otherwise the old-property chain is followed recursively, and if
     * the chain ends without a match a UsageException is raised. For example, a property with id 4
     * taken from a second parse of the same metadata finds a different object at index 4 and
     * fails.
     */
    private int checkID(Property property) {
        int id = property.getId();
        
        // Negative ids are returned without any membership check. getDataValue and setDataValue
        // decode them into media stream and stream link fields.
        if (id < 0) {
            // media data, etc.
            return id;
        }
        else {
            PropertyArray a = getStructureType().getPropertyArray();
            Property p;
            
            if (id >= 0 && id < a.length())
                p = a.get(id);
            else
                p = PROPERTY_NOT_FOUND;
            
            // Identity decides membership, not name equality. A property with the right name and
            // id but from another StructureType instance still counts as a mismatch.
            int index = p == property ? id : -1;
            
            if (index == -1) {
                // When the property has an old property, the check is retried with that one, so
                // each link in the chain may match at its own id.
                Property oldProperty = property.getOldProperty();  
                if (oldProperty != null)
                    return checkID(oldProperty);
                else {
                    // the property may be from a different service metadata description,
                    // or from an incompatible external sub-context

                    if (a == PropertyArray.empty)
                        Assert.error("StructureMap propertyArray wasn't initialized for " + getStructureType().getQualifiedName() + "!");

                    // Before the usage error is raised, an uninitialised property array, or one
                    // whose length differs from the property list, is reported first. This
                    // separates a broken type setup from a property that simply belongs to another
                    // type.
                    int alen = getStructureType().getPropertyList().length();
                    if (a.length() != alen) {
                        Assert.error("StructureMap propertyArray and propertyList lengths (" + IntFunction.toString(a.length()) + ", " + IntFunction.toString(alen) + ") are mismatched for " + getStructureType().getQualifiedName() + "!");
                    }
        
                    Assert.isTrue(a.length() == getStructureType().getPropertyList().length(),
                        "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/structure/StructureBase_check.xs:32:9");
                    
                    // Only chooses the wording of the messages below: "complex" for complex types,
                    // "entity" otherwise.
                    String explanation = getDataType().isComplex() ? "complex" : "entity";
                    // Equal owning type names select the longer message, which blames mixed
                    // metadata documents and adds a note when the property was removed. A property
                    // owned by a differently named type gets the short message.
                    if (StringOperator.equal(property.getOwningType(), getStructureType().getQualifiedName()))
                        throw UsageException.withMessage(
                            "Invalid property reference: the application attempted to access property '" + property.getQualifiedName() + "' in a value of " + explanation + " type '" + getStructureType().getQualifiedName() + "', " +
                            "but the property reference and " + explanation + " type were obtained from different parsed metadata documents." + 
                            (property.isRemoved() 
                                ? " This property has been removed from the latest service metadata - if this application is using proxy classes" 
                                    + " they should be regenerated with the \"-nullable:properties\" option."
                                    + " That will permit the use of null values to represent removed properties."
                                : ""));
                    else
                        throw UsageException.withMessage("Invalid property reference: the application attempted to access property '" + property.getQualifiedName() + "' in a value of " + explanation + " type '" + getStructureType().getQualifiedName() + "'.");
                }
            }
        }
            
        return id;
    }
    
    
    /**
     * Validates a value just read from a slot. A null result is allowed only if the slot is marked
     * set and the property is nullable. An unset slot raises UndefinedException with the advice
     * from explainUndefinedProperties, and a set-but-null non-nullable slot raises CastException.
     * A non-null value must pass checkPropertyType, or CastException is raised.
     */
    private void checkPropertyGet(Property property, DataValue dv) {
        if (dv == null) {
            int id = property.getId();
            boolean hasValue = false;
            
            // In sparse mode a property not selected by the originating query has index -1, which
            // leaves hasValue false. It is then reported as not set rather than failing on the
            // index.
            if (get_isSparse()) {
                int index = get_indexMap().get(id);
                
                if (index >= 0)
                    hasValue = _has.get(index);
            }
            else 
                hasValue = _has.get(id);
                
            if (hasValue == false) 
                throw UndefinedException.withMessage(
                    "Cannot get property '" + property.getName() + "' of type '" + property.getType().getName() + (property.isNullable() ? "?" : "") + "' in" + 
                    (getDataType().isComplex() ? " complex" : "") + 
                    (getDataType().isEntity() ? " entity" : "") +
                    " type '" + getStructureType().getQualifiedName() + "', " + 
                    "because the value is not set." + explainUndefinedProperties(property));
                    
            // Reached only when the slot is set. An unset non-nullable property therefore reports
            // "not set" rather than "unexpectedly null".
            if (!property.isNullable())
                throw CastException.withMessage("Cannot get non-nullable property '" + property.getName() + "' of type '" + property.getType().getName() + "' in" +
                    (getDataType().isComplex() ? " complex" : "") + 
                    (getDataType().isEntity() ? " entity" : "") +
                    " type '" + getStructureType().getQualifiedName() + "', " + 
                    "because the value is unexpectedly null.");
        }
        else if (!checkPropertyType(property, dv))
            throw CastException.withMessage("Cannot get property '" + property.getName() + "' of type '" + property.getType().getName() + (property.isNullable() ? "?" : "") + "' in" +
                (getDataType().isComplex() ? " complex" : "") + 
                (getDataType().isEntity() ? " entity" : "") +
                " type '" + getStructureType().getQualifiedName() + "' " +
                "as value of type '" + dv.getDataType().getName() + "'.");
    }
    
    
    /**
     * Write-side counterpart of checkPropertyGet. Null is rejected only for non-nullable
     * properties, and non-null values must pass checkPropertyType. Set-state is not consulted
     * because the write itself marks the slot as set.
     */
    private void checkPropertySet(Property property, DataValue dv) {
        if (dv == null) {
            if (!property.isNullable())
                throw CastException.withMessage("Cannot set non-nullable property '" + property.getName() + "' of type '" + property.getType().getName() + "' in" +
                    (getDataType().isComplex() ? " complex" : "") + 
                    (getDataType().isEntity() ? " entity" : "") +
                    " type '" + getStructureType().getQualifiedName() + "', " + 
                    "because the value is unexpectedly null.");
        }
        else if (!checkPropertyType(property, dv))
            throw CastException.withMessage("Cannot set property '" + property.getName() + "' of type '" + property.getType().getName() + (property.isNullable() ? "?" : "") + "' in" +
                (getDataType().isComplex() ? " complex" : "") + 
                (getDataType().isEntity() ? " entity" : "") + 
                " type '" + getStructureType().getQualifiedName() + "' " +
                "to value of type '" + dv.getDataType().getName() + "'.");
    }
    
    
    /**
     * Decides whether a value fits a property. Equal type codes between 1 and 39 accept at once.
     * Otherwise the declared type, reduced to its base type if it is a derived basic type, is
     * compared with the value's type, then with the old property's type, then along the value
     * type's base-type chain. Last come the type-code and kind rules.
     */
    private boolean checkPropertyType(Property property, DataValue dv) {
        int c1 = property.getTypeCode();
        int c2 = dv.getTypeCode();
        
        // Equal codes outside 1 to 39 fall through to the object comparisons below, so two
        // distinct types sharing such a code are not accepted on the code alone.
        if (c1 == c2 && c1 >= 1 && c1 <= 39) 
            return true; // use fast path in most cases
        else {
            DataType t1 = property.getType(), t2 = dv.getDataType();
            
            if (t1.isDerived() && t1.isBasic()) // treat derived basic types as the corresponding base types
                t1 = t1.getBaseType();
            
            if (t1 == t2)
                return true;
            else {
                // With an old property present, only its exact type is accepted here. The
                // derived-type walk and the path check are skipped, but the code-based rules at
                // the end still apply.
                Property oldProperty = property.getOldProperty();  
                if (oldProperty != null) {
                    if (oldProperty.getType() == t2)
                        return true;
                }
                else {
                    // Walks up the value type's base types. Example: for a property typed Base and
                    // a value typed C, where C's base is B and B's base is Base, t2 becomes B (no
                    // match) and then Base (match). If the chain ends without a match, only the
                    // abstract complex or entity base type accepts, judged by the kind of the
                    // final base type.
                    if (t2.isDerived()) {
                        do {
                            t2 = t2.getBaseType();
                            if (t1 == t2)
                                return true;
                        } while (t2.isDerived());
                        
                        if (t1 == ComplexType.abstractBase)
                            return t2.isComplex();
                        else if (t1 == EntityType.abstractBase)
                            return t2.isEntity();
                        else
                            return false;
                    }
                    else if (t2.isPath())
                        return true; // paths satisfy any complex/entity property
                }
                
                // Type-code rules for the remaining cases: code 32 accepts any geometry value,
                // code 24 any geography value, code 40 any basic value and code 41 any value at
                // all. The abstract complex or entity base types accept any complex or entity
                // value respectively.
                if ((c1 == 32 && t2.isGeometry()) || (c1 == 24 && t2.isGeography()))
                    return true;
                else if (c1 == 40)
                    return t2.isBasic();
                else if (c1 == 41)
                    return true;
                else if (t1 == ComplexType.abstractBase)
                    return t2.isComplex();
                else if (t1 == EntityType.abstractBase)
                    return t2.isEntity();
                else {
                    // Lists match when both types are lists with the identical item type object;
                    // when the property has an old property, any item types match. Stream
                    // properties accept a value whose type code is 55.
                    boolean ok1 = t1.isList() && t2.isList() && (t1.getItemType() == t2.getItemType() || property.getOldProperty() != null);
                    boolean ok2 = t1.isStream() && t2.getCode() == 55;

                    return ok1 || ok2; 
                }
            } 
        }
    }
    
    
    /**
     * Replaces this value's dynamic-property map with a copy of from's, cloning each entry with
     * DataValue.cloneMutable so the two structures share no mutable values. Existing dynamic
     * entries here are discarded, and a source without a map leaves this value with none. Only
     * this value's lock is taken, not from's.
     */
    void copyDynamicProperties(StructureBase from) {
        if (optionalMutexEnabled)
            optionalMutex.lock();
        try {
            snapshotIfRequired();
            
            DataValueMap dynamic = from._dynamic;
            DataValueMap copy; 
            
            if (dynamic != null) {
                // Pre-sized to the source's size; entries are copied in the source's entry order.
                copy = new DataValueMap(dynamic.size());
                DataValueMap.EntryList key_value_list = dynamic.entries();
                int key_value_count = key_value_list.length();
                DataValueMap.Entry key_value;
                String key;
                DataValue value; 
                
                for (int key_value_index = 0; key_value_index < key_value_count; key_value_index++) {
                    key_value = key_value_list.get(key_value_index);
                    key = key_value.getKey();
                    value = key_value.getValue();
                    
                    copy.set(key, DataValue.cloneMutable(value));
                }
            }
            else
                copy = null;
            
            _dynamic = copy;
        }
        finally {
            if (optionalMutexEnabled)
                optionalMutex.unlock();
        }
    }
    
        
    /**
     * Allocates the value and has-flag arrays, replacing the shared empty arrays that _data and
     * _has start with; it must run before any accessor. In sparse mode the arrays get one slot per
     * selected property, as given by the index map's sparse length. Otherwise they get one slot
     * per property id.
     */
    final void dataInit() {
        StructureType type = getStructureType();
        StructureData data;
        BooleanArray has;
        Property property;
        int id, n;
        
        
        if (get_isSparse()) {
            n = get_indexMap().getSparseLength();
            data = new StructureData(n);
            has = new BooleanArray(n);
            
            _data = data;
            _has = has;                    
        }
        else {
            n = type.getPropertyList().length();
            data = new StructureData(n);
            has = new BooleanArray(n);
            
            _data = data;
            _has = has;

            // Only the non-sparse layout pre-creates stream links. Each stream property gets a
            // StreamLink bound to itself and this type and is marked set, so getStreamLink finds a
            // link even though none was ever assigned. In sparse mode stream slots start empty.
            n = type.getStreamProperties().length();
            for (int i = 0; i < n; i++) {
                property = type.getStreamProperties().get(i);
                id = property.getId();
                
                data.set(id, newStreamLink(Any_as_data_StreamProperty.cast(property), type));
                has.set(id, true);
            }
        }
    }
    
    
    /**
     * Shorthand for a required default; both overloads delegate to
     * DataInternal.defaultForProperty.
     */
    final DataValue defaultForProperty(Property property) {
        return defaultForProperty(property, true);
    }
    
    
    /**
     * getDataValue uses the required form for removed properties, and setDefaultValues passes its
     * own defaultRequired flag through.
     */
    final DataValue defaultForProperty(Property property, boolean required) {
        return DataInternal.defaultForProperty(property, required);
    }


    /**
     * Builds the advice appended to UndefinedException messages, numbering the options with
     * counter i as they are built. For a navigation property the expand and load hints take 1 and
     * 2 and the general hints take 3 to 6; for other properties the general hints are 1 to 4.
     * Numbering stays in order because navigationExpand is initialised before navigationLoad and
     * the concatenation below evaluates its increments left to right.
     */
    private String explainUndefinedProperties(Property property) {
        int i = 0;
        // Proxy values add a mention of the withDefaults constructor parameter to the
        // setDefaultValues hint.
        String proxySuggest = isProxy() ? ", or by specifying 'true' for the 'withDefaults' parameter of the proxy class constructor" : "";
        String s, navigationExpand = property.isNavigation() ? " (" + IntFunction.toString(++i) + ") Using DataQuery.expand before executing a query (or in the query parameter to DataService.loadEntity) to ensure that navigation properties are requested from the server before trying to access them;" : "";
        String navigationLoad = property.isNavigation() ? " (" + IntFunction.toString(++i) + ") Using DataService.loadProperty to ensure that navigation properties are requested from the server before trying to access them;" : "";
        
        s = " This exception occurs because an undefined property is considered distinct from a null property (regardless of whether or not the property is defined as nullable in the service metadata). " +
            "The attempt to access an undefined property may be evidence of a flaw in this client application (trying to access properties in a query result without having requested for the server to return values for the properties, or trying to access property values before initializing them), " +
            "or may be evidence of a flaw in the service implementation (failing to return properties that were requested by the client application using $select or $expand). " +
            "Depending on the root cause, options to avoid this exception include:" + 
            navigationExpand + 
            navigationLoad +
            
            " (" + IntFunction.toString(++i) + ") Getting the service implementer to fix the service if it is unexpectedly omitting expected property values in responses;" +
            
            " (" + IntFunction.toString(++i) + ") Initializing all properties in newly created objects before trying to access the properties (using the 'setDefaultValues' function" + proxySuggest + ");" +
            
            " (" + IntFunction.toString(++i) + ") Using the 'hasDataValue' function to check if properties are defined before trying to access them;" +
            " (" + IntFunction.toString(++i) + ") With the dynamic API, using the 'getOptionalValue' function instead of using the 'getDataValue' function.";
        
        return s;
    }
        
        
    /**
     * Grows _data and _has when the structure type now has more properties than the arrays have
     * slots. Existing slots are copied by index, and the new ones are left null and unset.
     * Example: h = 3 and n = 5 copies slots 0 to 2 and adds unset slots 3 and 4. If the arrays
     * already have n or more slots, nothing changes.
     */
    final void fixInferred() {
        StructureType type = getStructureType();
        StructureData data = _data;                
        BooleanArray has = _has;
        int h = has.length();
        int n = type.getPropertyList().length();
        int i;
                
        if (h < n) {
            StructureData newData = new StructureData(n);
            BooleanArray newHas = new BooleanArray(n);
                
            for (i = 0; i < h; i++) {
                newData.set(i, data.get(i));
                newHas.set(i, has.get(i));
            }
            
            _data = newData;
            _has = newHas;
        }
    }
        
    
    /**
     * Guarded accessor. Annotations start as AnnotationMap.empty and are null only if
     * setAnnotations stores null.
     */
    public final AnnotationMap getAnnotations() {
        if (optionalMutexEnabled)
            optionalMutex.lock();
        try {
            return annotations_;
        }
        finally {
            if (optionalMutexEnabled)
                optionalMutex.unlock();
        }
    }
    
    
    /**
     * Strict read. DataPath arguments and key-path properties go through getPathValue, and a
     * removed property yields its required default. Pseudo-property ids read media or stream-link
     * fields, while ordinary ids read the slot and then require it to be set via checkPropertyGet.
     * A set slot holding null is returned as null when the property is nullable.
     */
    public final DataValue getDataValue(PropertyPath path)  {
        if (optionalMutexEnabled)
            optionalMutex.lock();
        try {
            if (path instanceof DataPath)
                return getPathValue((DataPath) path);
            else {
                // Any PropertyPath that is not a DataPath is expected to be a Property, and the
                // cast enforces that.
                Property property = Any_as_data_Property.cast(path);
                
                if (property.hasKeyPath())
                    return getPathValue(property.getKeyPath());
                else if (property.isRemoved())
                    return defaultForProperty(property);
                else {
                    int id = checkID(property);
                    
                    if (id < 0) {
                        switch (id) {
                            // Ids -1, -2 and -3 address an entity's media stream, its entity tag
                            // and its media type. The cast fails if this value is not an
                            // EntityValue.
                            case -1:
                                return Any_as_data_EntityValue.cast(this).getMediaStream();
                            
                            case -2:
                                return StringValue.ofNullable(Any_as_data_EntityValue.cast(this).getMediaStream().getEntityTag());
                                
                            case -3:
                                return StringValue.ofNullable(Any_as_data_EntityValue.cast(this).getMediaStream().getMediaType());
                            
                            default:
                                // Stream-property tags are encoded as negative ranges, and
                                // subtracting the range's lower bound gives the stream property's
                                // index in the property list. Example: id -1999997 gives -1999997
                                // + 1999999 = 2, so property 2's stream link supplies the entity
                                // tag. Ids from -2999999 to -2000000 give the media type the same
                                // way.
                                if (id >= -1999999 && id <= -1000000) {
                                    int streamPropertyID = id - -1999999;
                                    
                                    Property streamProperty = getStructureType().getPropertyList().get(streamPropertyID);
                                    StreamLink streamLink = streamProperty.getStreamLink(this);
                                    return StringValue.ofNullable(streamLink.getEntityTag());
                                }
                                else if (id >= -2999999 && id <= -2000000) {
                                    int streamPropertyID = id - -2999999;
                                    
                                    Property streamProperty = getStructureType().getPropertyList().get(streamPropertyID);
                                    StreamLink streamLink = streamProperty.getStreamLink(this);
                                    return StringValue.ofNullable(streamLink.getMediaType());
                                }
                                else
                                    throw UsageException.withMessage("Invalid pseudo-property (" + IntFunction.toString(property.getId()) + "): " + ObjectFunction.toString(property));
                        }
                    }
                    else {
                        DataValue dv = null;
                        
                        // In the sparse layout the index map turns the property id into a slot. -1
                        // means the property was not selected, which this strict getter reports as
                        // an error instead of returning null.
                        if (get_isSparse()) {
                            int index = get_indexMap().get(id);
                            
                            if (index == -1)
                                throw UndefinedException.withMessage("Cannot get value for " + ObjectFunction.toString(path) + " because the structure is using a sparse array and the property was not selected in the originating query.");
                                
                            dv = _data.get(index);
                        }
                        else 
                            dv = _data.get(id);
                            
                        // checkPropertyGet will raise an exception if the property is undefined
                        checkPropertyGet(property, dv);
                
                        return dv;
                    }
                }
            }
        }
        finally {
            if (optionalMutexEnabled)
                optionalMutex.unlock();
        }
    }
    
    
    /**
     * Looks up a dynamic property by name through getDynamicProperties. Even a read therefore
     * creates an empty map when none exists, and hasDynamicProperties returns true afterwards.
     */
    public final DataValue getDynamic(String name) {
        if (optionalMutexEnabled)
            optionalMutex.lock();
        try {
            return getDynamicProperties().get(name);
        }
        finally {
            if (optionalMutexEnabled)
                optionalMutex.unlock();
        }
    }
    
    
    /**
     * Returns the live map, creating and storing an empty one on first use. snapshotIfRequired
     * runs first because the caller may change the returned map directly.
     */
    public final DataValueMap getDynamicProperties() {
        if (optionalMutexEnabled)
            optionalMutex.lock();
        try {
            snapshotIfRequired();
            
            DataValueMap dynamic = _dynamic;
            DataValueMap newDynamic;
            
            if (dynamic != null)
                return dynamic;
            else {
                newDynamic = new DataValueMap();
                _dynamic = newDynamic;
                return newDynamic;
            }
        }
        finally {
            if (optionalMutexEnabled)
                optionalMutex.unlock();
        }
    }
    
    
    /**
     * Reads the property leniently and returns the next link of a DataValueList, ComplexValueList
     * or EntityValueList. Any other value, including null or another ListBase subclass, yields
     * null. Locking happens inside getOptionalValue.
     */
    public final String getNextLink(PropertyPath path) {
        DataValue value = getOptionalValue(path);
    
        if (value instanceof ListBase) {
            ListBase listValue = (ListBase) value;
            DataValueList dataList;
            ComplexValueList complexList;
            EntityValueList entityList;
    
            if (listValue instanceof DataValueList) {
                dataList = (DataValueList) listValue;
                return dataList.getNextLink();
            }
            else if (listValue instanceof ComplexValueList) {
                complexList = (ComplexValueList) listValue;
                return complexList.getNextLink();
            }
            else if (listValue instanceof EntityValueList) {
                entityList = (EntityValueList) listValue;
                return entityList.getNextLink();
            }
        }

        return null;
    }
    
    
    /**
     * Lenient read. Removed properties and properties not selected in a sparse structure give
     * null. An unset or null slot gives null, or an empty typed list for list properties. Only a
     * non-null stored value is checked against the property type, and pseudo-property ids are
     * handed to the strict getDataValue.
     */
    public final DataValue getOptionalValue(PropertyPath path) {
        if (optionalMutexEnabled)
            optionalMutex.lock();
        try {
            if (path instanceof DataPath)
                return getPathValue((DataPath) path);
            else {
                Property property = Any_as_data_Property.cast(path);
                
                if (property.hasKeyPath())
                    return getPathValue(property.getKeyPath());
                else if (property.isRemoved())
                    return null;
                else {
                    int id = checkID(property);
                    
                    if (id < 0)
                        return getDataValue(property);
                    else {
                        DataValue dv = null;
                        
                        if (get_isSparse()) {
                            int index = get_indexMap().get(id);
                            
                            if (index == -1)
                                return null;
                                
                            dv = _data.get(index);
                        }
                        else 
                            dv = _data.get(id);
                        
                        // Unset and null slots are treated alike here because checkPropertyGet is
                        // skipped for null. This lets callers probe a property without an
                        // UndefinedException.
                        if (dv != null) 
                            checkPropertyGet(property, dv);
                        else
                            dv = maybeEmptyList(dv, property.getType());
                            
                        return dv;
                    }
                }
            }
        }
        finally {
            if (optionalMutexEnabled)
                optionalMutex.unlock();
        }
    }
    
    
    /**
     * Resolves a DataPath from this structure. A single-segment path reads its defined or dynamic
     * property here. A longer path first resolves its parent path recursively, casts the result to
     * StructureBase and reads the last segment there. Each segment is read with getOptionalValue,
     * so missing values propagate as null rather than as errors.
     */
    private DataValue getPathValue(DataPath path)  {
        DataPath parentPath = path.getParentPath();
        
        if (parentPath == null) {
            Property definedProperty = path.getDefinedProperty();
            
            if (definedProperty != null)
                return getOptionalValue(definedProperty);
            else {
                String dynamicProperty = path.getDynamicProperty();
            
                if (dynamicProperty != null) {
                    // A dynamic segment is resolved by name through the structure type, so it must
                    // name a property declared on that type.
                    Property property = getStructureType().getProperty(dynamicProperty);
                    return getOptionalValue(property);
                }
            }
        }
        else {
            DataValue parentValue = getPathValue(parentPath);
            
            // A missing parent ends the walk early. A list-typed final property still returns an
            // empty list so callers can iterate; anything else returns null.
            if (parentValue == null) {
                Property definedProperty = path.getDefinedProperty();
                
                if (definedProperty != null) 
                    return maybeEmptyList(null, definedProperty.getType());
                else
                    return null;
            }
            
            // The parent segment must hold a complex or entity value, or the cast fails.
            StructureBase parentStructure = Any_as_data_StructureBase.cast(parentValue); 
            Property definedProperty = path.getDefinedProperty();
            
            if (definedProperty != null)
                return parentStructure.getOptionalValue(definedProperty);
            else {
                String dynamicProperty = path.getDynamicProperty();
            
                if (dynamicProperty != null) {
                    Property property = parentStructure.getStructureType().getProperty(dynamicProperty);
                    return parentStructure.getOptionalValue(property);
                }                
            }
        }
                    
        // should never happen
        throw UndefinedException.withMessage("getPathValue (no defined or dynamic property): " + ObjectFunction.toString(path));
    }
    
    
    /**
     * Like getDataValue, which already throws for unset properties, but it also rejects a set slot
     * holding null with an UndefinedException. When path is a Property, the message also names the
     * property's type.
     */
    public final DataValue getRequiredValue(PropertyPath path) {
        DataValue dv = getDataValue(path);
        if (dv == null) {
            String pathKind = "path";
            String details = ""; 
            
            if (path instanceof Property) {
                Property property = (Property) path;
                pathKind = "property";
                details = "' of type '" + property.getType().getName() + (property.isNullable() ? "?" : "");
            }

            throw UndefinedException.withMessage(
                "Cannot get required value for " + pathKind + " '" + path.toPath().toString() + details + "' in" +
                (getDataType().isComplex() ? " complex" : "") + 
                (getDataType().isEntity() ? " entity" : "") +
                " type '" + getStructureType().getQualifiedName() + "', " + 
                "because the value is null."
            );
        }
        else
            return dv;
    }
    
    
    /**
     * Returns the StreamLink stored for a stream property. Non-stream properties are rejected with
     * UsageException, and a missing link raises UndefinedException, for example for a stream slot
     * in a sparse structure that was never filled.
     */
    public final StreamLink getStreamLink(Property property) {
        if (!property.getType().isStream())
            throw UsageException.withMessage("The getStreamLink function can only be applied to a stream property, but property '" + property.getName() + "' has type '" + property.getType().getName() + "'.");
        else {
            DataValue dv = getOptionalValue(property);
        
            if (dv == null)
                throw UndefinedException.withMessage("Stream link not found for property " + property.getName() + " in type " + getStructureType().getName() + ".");
            else
                return Any_as_data_StreamLink.cast(dv);
        }
    }
    
    
    /**
     * Every slot layout, id check and error message in this class is based on the type returned
     * here.
     */
    public abstract StructureType getStructureType();
    
    
    /**
     * Returns whatever setValuePath last stored, null by default; nothing here derives it.
     */
    public final String getValuePath() {
        if (optionalMutexEnabled)
            optionalMutex.lock();
        try {
            return valuePath_;
        }
        finally {
            if (optionalMutexEnabled)
                optionalMutex.unlock();
        }
    }
    
    
    /**
     * Sparse-mode accessors. While the value is not sparse, the index map is the shared
     * DEFAULT_INDEX_MAP and is not consulted.
     */
    final SparseIndexMap get_indexMap() {
        return _indexMap_;
    }
    
    
    final boolean get_isSparse() {
        return _isSparse_;
    }
    
    
    /**
     * True when type is exactly this value's data type or has it as a transitive subtype. Example:
     * if complex type A lists subtype B and this value's type is B, hasDataType(A) checks A, then
     * recurses into B and matches. Types other than ComplexType and EntityType match only by
     * identity.
     */
    public final boolean hasDataType(DataType type) {
        if (type == getDataType()) 
            return true;
        else if (type instanceof ComplexType) {
            ComplexType complexType = (ComplexType) type;
            ComplexTypeList subtypes = complexType.getSubtypes();
            
            if (subtypes != null) {
                int subtypeCount = subtypes.length();
                
                for (int subtypeIndex = 0; subtypeIndex < subtypeCount; subtypeIndex++) {
                    ComplexType subtype = subtypes.get(subtypeIndex);
                    if (hasDataType(subtype))
                        return true;
                }
            }
        }
        else if (type instanceof EntityType) {
            EntityType entityType = (EntityType) type;
            EntityTypeList subtypes = entityType.getSubtypes();
            
            if (subtypes != null) {
                int subtypeCount = subtypes.length();
                
                for (int subtypeIndex = 0; subtypeIndex < subtypeCount; subtypeIndex++) {
                    EntityType subtype = subtypes.get(subtypeIndex);
                    if (hasDataType(subtype))
                        return true;
                }
            }
        }
        
        return false;
    }
    
    
    /**
     * Reports whether the slot is marked set, whether or not it holds null. Removed properties and
     * unselected sparse properties report false, and key-path properties are answered through
     * hasPathValue.
     */
    public final boolean hasDataValue(Property property) {
        if (optionalMutexEnabled)
            optionalMutex.lock();
        try {
            if (property.hasKeyPath())
                return hasPathValue(property.getKeyPath());
            else if (property.isRemoved())
                return false;
            else {
                int id = checkID(property);
                
                if (get_isSparse()) {
                    int index = get_indexMap().get(id);
                    
                    if (index == -1)
                        return false;
                    else
                        return _has.get(index);
                }
                else
                    return _has.get(id);
            }
        }
        finally {
            if (optionalMutexEnabled)
                optionalMutex.unlock();
        }
    }
    
    
    /**
     * Unlike getDynamicProperties, this does not create the map. It reports whether any map
     * exists, even an empty one.
     */
    public final boolean hasDynamicProperties() {
        if (optionalMutexEnabled)
            optionalMutex.lock();
        try {
            return _dynamic != null;
        }
        finally {
            if (optionalMutexEnabled)
                optionalMutex.unlock();
        }
    }
    
    
    /**
     * False when the property is removed or does not hold a list, because getNextLink yields null
     * in those cases.
     */
    public final boolean hasNextLink(Property property) {
        return getNextLink(property) != null;
    }
    
    
    /**
     * Path counterpart of hasDataValue. Parent segments are read with getPathValue, a null parent
     * gives false, and then the last segment's set flag is checked on the parent structure.
     */
    private boolean hasPathValue(DataPath path)  {
        DataPath parentPath = path.getParentPath();
        
        if (parentPath == null) {
            Property definedProperty = path.getDefinedProperty();
            
            if (definedProperty != null)
                return hasDataValue(definedProperty);
            else {
                String dynamicProperty = path.getDynamicProperty();
            
                if (dynamicProperty != null) {
                    Property property = getStructureType().getProperty(dynamicProperty);
                    return hasDataValue(property);
                }
            }
        }
        else {
            DataValue parentValue = getPathValue(parentPath);
            
            if (parentValue == null)
                return false;
            
            StructureBase parentStructure = Any_as_data_StructureBase.cast(parentValue); 
            Property definedProperty = path.getDefinedProperty();
            
            if (definedProperty != null)
                return parentStructure.hasDataValue(definedProperty);
            else {
                String dynamicProperty = path.getDynamicProperty();
                
                if (dynamicProperty != null) {
                    Property property = parentStructure.getStructureType().getProperty(dynamicProperty);
                    return parentStructure.hasDataValue(property);
                }                
            }
        }
                    
        // should never happen
        throw UndefinedException.withMessage("hasPathValue (no defined or dynamic property): " + ObjectFunction.toString(path));
    }
    
    
    /**
     * Returns false here; the result only changes the hint text built by
     * explainUndefinedProperties.
     */
    public boolean isProxy() {
        return false;
    }
    
    
    /**
     * Replaces a missing list value with an empty list of the matching kind, tagged with the
     * declared list type, so lenient reads of list properties never return null. Non-list types
     * and non-null values pass through unchanged. A list type that is neither basic, complex nor
     * entity raises UndefinedException.
     */
    private DataValue maybeEmptyList(DataValue value, DataType type) {
        if (value == null && type.isList()) {
            if (type.isBasicList())
                return (new DataValueList(0)).withType(type);
            else if (type.isComplexList())
                return (new ComplexValueList(0)).withType(type); 
            else if (type.isEntityList())
                return (new EntityValueList(0)).withType(type);
            else 
                throw new UndefinedException();
        }
        else
            return value;
    }
    
    
    /**
     * Finds the StructureType a DataPath leads to without reading any values, so setPathValue and
     * unsetPathValue can create a missing parent. A defined property gives its type directly. A
     * dynamic segment looks up its name on the parent path's type, or on this type at the root.
     * The resulting type must be a structure type, or the cast fails.
     */
    private StructureType pathStructureType(DataPath path) {
        Property definedProperty = path.getDefinedProperty();
        
        if (definedProperty != null)
            return Any_as_data_StructureType.cast(definedProperty.getType());
        else {
            DataPath parentPath = path.getParentPath();
        
            if (parentPath != null) {
                StructureType parentType = pathStructureType(parentPath);
                String dynamicProperty = path.getDynamicProperty();
            
                if (dynamicProperty != null) {
                    Property property = parentType.getProperty(dynamicProperty);
                    return Any_as_data_StructureType.cast(property.getType());
                }
            }
            else {
                String dynamicProperty = path.getDynamicProperty();
            
                if (dynamicProperty != null) {
                    Property property = getStructureType().getProperty(dynamicProperty);
                    return Any_as_data_StructureType.cast(property.getType());
                }
            }
        }
                    
        // should never happen
        throw UndefinedException.withMessage("pathStructureType (no defined or dynamic property): " + ObjectFunction.toString(path));
    }
    
    
    public final void setAnnotations(AnnotationMap value) {
        if (optionalMutexEnabled)
            optionalMutex.lock();
        try {
            annotations_ = value;
        }
        finally {
            if (optionalMutexEnabled)
                optionalMutex.unlock();
        }
    }
    
    
    /**
     * Main write path. Key-path properties are written through setPathValue, and pseudo ids update
     * the media stream or stream link fields. Stream properties copy inline data, entity tag and
     * media type into the existing link instead of replacing it. Other properties are type-checked
     * with checkPropertySet and stored with their set flag raised, even when the value is null.
     */
    public final void setDataValue(Property property, DataValue value) {
        if (optionalMutexEnabled)
            optionalMutex.lock();
        try {
            if (property.hasKeyPath())
                setPathValue(property.getKeyPath(), value);
            else {
                // Called before any slot or link is touched, so a subclass override can preserve
                // the prior state.
                snapshotIfRequired();
                
                int id = checkID(property);
                
                if (id < 0) {
                    switch (id) {
                        case -1:
                            // Setting the media stream copies the three fields into the entity's
                            // own StreamLink and keeps that link object; value must be a
                            // StreamLink.
                            StreamLink targetLink = Any_as_data_EntityValue.cast(this).getMediaStream();
                            StreamLink sourceLink = Any_as_data_StreamLink.cast(value);
                            
                            targetLink.setInlineData(sourceLink.getInlineData());
                            targetLink.setEntityTag(sourceLink.getEntityTag());
                            targetLink.setMediaType(sourceLink.getMediaType());
                            return;
                        
                        case -2:
                            Any_as_data_EntityValue.cast(this).getMediaStream().setEntityTag(StringValue.toNullable(value));
                            return;
                            
                        case -3:
                            Any_as_data_EntityValue.cast(this).getMediaStream().setMediaType(StringValue.toNullable(value));
                            return;
                                                                        
                        default:
                            // Same encoding as in getDataValue: id + 1999999 or id + 2999999 gives
                            // the index of the stream property whose link receives the entity tag
                            // or the media type.
                            if (id >= -1999999 && id <= -1000000) {
                                int streamPropertyID = id - -1999999;
                                
                                Property streamProperty = getStructureType().getPropertyList().get(streamPropertyID);
                                StreamLink streamLink = streamProperty.getStreamLink(this);
                                streamLink.setEntityTag(StringValue.toNullable(value));
                            }
                            else if (id >= -2999999 && id <= -2000000) {
                                int streamPropertyID = id - -2999999;
                                
                                Property streamProperty = getStructureType().getPropertyList().get(streamPropertyID);
                                StreamLink streamLink = streamProperty.getStreamLink(this);
                                streamLink.setMediaType(StringValue.toNullable(value));
                            }
                            else
                                throw UsageException.withMessage("Invalid pseudo-property (" + IntFunction.toString(id) + "): " + ObjectFunction.toString(property));
                    }
                }
                else {
                    if (property.getType().isStream()) {
                        // getStreamLink throws when no link exists, so a stream property can be
                        // written only after dataInit has put a link in its slot.
                        StreamLink targetLink = getStreamLink(property);
                        StreamLink sourceLink = Any_as_data_StreamLink.cast(value);
                        
                        targetLink.setInlineData(sourceLink.getInlineData());
                        targetLink.setEntityTag(sourceLink.getEntityTag());
                        targetLink.setMediaType(sourceLink.getMediaType());
                    }
                    else {
                        checkPropertySet(property, value);
                        
                        if (get_isSparse()) {
                            int index = get_indexMap().get(id);
                            
                            if (index == -1)
                                throw UndefinedException.withMessage("Cannot set value for " + property.getQualifiedName() + " because the structure is using a sparse array and the property was not selected in the originating query.");
                
                            _data.set(index, value);
                            _has.set(index, true);
                        }
                        else {
                            _data.set(id, value);
                            _has.set(id, true);
                        }
                    }
                }
            }
        }
        finally {
            if (optionalMutexEnabled)
                optionalMutex.unlock();
        }    
    }
    
    
    /**
     * The overloads fill omitted arguments left to right: nestedComplex true, nestedEntity false,
     * defaultOptional true, defaultRequired true, skipConstraints false.
     */
    public final void setDefaultValues() {
        setDefaultValues(true, false, true, true, false);
    }
    
    
    public final void setDefaultValues(boolean nestedComplex) {
        setDefaultValues(nestedComplex, false, true, true, false);
    }
    
    
    public final void setDefaultValues(boolean nestedComplex, boolean nestedEntity) {
        setDefaultValues(nestedComplex, nestedEntity, true, true, false);
    }
    
    
    public final void setDefaultValues(boolean nestedComplex, boolean nestedEntity, boolean defaultOptional) {
        setDefaultValues(nestedComplex, nestedEntity, defaultOptional, true, false);
    }
    
    
    public final void setDefaultValues(boolean nestedComplex, boolean nestedEntity, boolean defaultOptional, boolean defaultRequired) {
        setDefaultValues(nestedComplex, nestedEntity, defaultOptional, defaultRequired, false);
    }
    
    
    /**
     * Fills each unset property of this structure with a default, then recurses into nested
     * values. A nested complex or entity property is filled only when the matching nested flag is
     * set. With skipConstraints, key properties and properties with a column default stay unset. A
     * computed null is stored only for nullable properties when defaultOptional is true, so
     * otherwise the property stays unset.
     */
    public final void setDefaultValues(boolean nestedComplex, boolean nestedEntity, boolean defaultOptional, boolean defaultRequired, boolean skipConstraints) {
        PropertyList property_list = getStructureType().getPropertyList();
        int property_count = property_list.length();
        Property property;
        DataType type;
        int typeCode;
        DataValue value;
        ComplexValue complex;
        EntityValue entity;
        ComplexValueList complexList;
        EntityValueList entityList;
        int n;
        
        for (int property_index = 0; property_index < property_count; property_index++) {
            property = property_list.get(property_index);
            type = property.getType();
            typeCode = type.getCode();
            
            // Only unset properties get a default; a set property holding null is left as it is.
            if (!hasDataValue(property)) {
                switch (typeCode) {
                    case DataType.COMPLEX_VALUE:
                        if (!nestedComplex)
                            continue;
                        break;
                    
                    case DataType.ENTITY_VALUE: 
                        if (!nestedEntity)
                            continue;
                        break;
                            
                    default:
                        break;
                }
                
                if (skipConstraints && (property.isKey() || property.hasColumnDefault()))
                    continue;
                
                {
                    // defaultRequired is passed as the required flag to
                    // DataInternal.defaultForProperty, which decides the value returned.
                    value = defaultForProperty(property, defaultRequired);
                }
                
                if (value != null || (property.isNullable() && defaultOptional))
                    setDataValue(property, value);
            }
            
            // This second switch runs for every property, including ones that already had values,
            // so their nested structures are still visited. It recurses with the four-argument
            // overload, so nested structures always use skipConstraints false.
            switch (typeCode) {
                case DataType.COMPLEX_VALUE:
                    if (nestedComplex && hasDataValue(property)) {
                        complex = property.getNullableComplex(this);
                        
                        if (complex != null)
                            complex.setDefaultValues(nestedComplex, nestedEntity, defaultOptional, defaultRequired);
                    }
                        
                    break;
                    
                case DataType.COMPLEX_VALUE_LIST:
                    if (nestedComplex && hasDataValue(property)) {
                        complexList = property.getComplexList(this);
                        n = complexList.length();
                        
                        for (int i = 0; i < n; i++) {
                            complex = complexList.getNullable(i);
                            
                            if (complex != null) 
                                complex.setDefaultValues(nestedComplex, nestedEntity, defaultOptional, defaultRequired);
                        }
                    }
                        
                    break;
                    
                case DataType.ENTITY_VALUE:
                    if (nestedEntity && hasDataValue(property)) {
                        entity = property.getNullableEntity(this);
                        
                        if (entity != null && !entity.isBinding()) // ignore code that binds entities or lists via annotations - use getDataValue / setDataValue if interested in examining/changing such behavior
                            entity.setDefaultValues(nestedComplex, nestedEntity, defaultOptional, defaultRequired);
                    }
                    
                    break;
                    
                case DataType.ENTITY_VALUE_LIST:
                    if (nestedEntity && hasDataValue(property)) {
                        entityList = property.getEntityList(this);
                        n = entityList.length();
                        
                        for (int i = 0; i < n; i++) {
                            entity = entityList.getNullable(i);
                            
                            if (entity != null && !entity.isBinding()) // ignore code that binds entities or lists via annotations - use getDataValue / setDataValue if interested in examining/changing such behavior
                                entity.setDefaultValues(nestedComplex, nestedEntity, defaultOptional, defaultRequired);
                        }
                    }
                    
                    break;
            }
        }
    }
    
    
    /**
     * Stores a dynamic property under name, creating the map first if there is none.
     */
    public final void setDynamic(String name, DataValue value) {
        if (optionalMutexEnabled)
            optionalMutex.lock();
        try {
            snapshotIfRequired();
            getDynamicProperties().set(name, value);
        }
        finally {
            if (optionalMutexEnabled)
                optionalMutex.unlock();
        }
    }
    
    
    /**
     * Stores the map by reference, so later changes through either holder affect the same map.
     * Passing null clears it, after which hasDynamicProperties returns false.
     */
    public final void setDynamicProperties(DataValueMap value) {
        if (optionalMutexEnabled)
            optionalMutex.lock();
        try {
            snapshotIfRequired();
            _dynamic = value;
        }
        finally {
            if (optionalMutexEnabled)
                optionalMutex.unlock();
        }
    }
    
    
    /**
     * Lenient write. Removed properties are ignored, and null for a non-nullable property unsets
     * it instead of raising CastException; everything else goes to setDataValue.
     */
    public final void setOptionalValue(Property property, DataValue value) {
        if (property.isRemoved())
            return;
        else if (value == null && !property.isNullable())
            unsetDataValue(property);
        else
            setDataValue(property, value);
    }
    
    
    /**
     * Writes the last segment of a path, creating missing intermediate structures on the way. If
     * the parent path resolves to null, a default of the parent's structure type is built with
     * DataInternal.defaultForDataType and stored through a recursive setPathValue, which creates
     * its own missing parents the same way. Example: for a path A/B/C with A present and B
     * missing, a default B is created and stored on A, then C is set on it.
     */
    private void setPathValue(DataPath path, DataValue value)  {
        DataPath parentPath = path.getParentPath();
        
        if (parentPath == null) {
            Property definedProperty = path.getDefinedProperty();
            
            if (definedProperty != null) {
                setDataValue(definedProperty, value);
                return;
            }
            else {
                String dynamicProperty = path.getDynamicProperty();
            
                if (dynamicProperty != null) {
                    Property property = getStructureType().getProperty(dynamicProperty);
                    setDataValue(property, value);
                    return;
                }
            }
        }
        else {
            // The parent path is read leniently, so null here means either unset or a stored null,
            // and both are replaced by a default structure.
            DataValue parentValue = getPathValue(parentPath);
            
            if (parentValue == null) {
                StructureType parentType = pathStructureType(parentPath);
                parentValue = DataInternal.defaultForDataType(parentType);
                setPathValue(parentPath, parentValue);
            }
            
            StructureBase parentStructure = Any_as_data_StructureBase.cast(parentValue); 
            Property definedProperty = path.getDefinedProperty();
            
            if (definedProperty != null) {
                parentStructure.setDataValue(definedProperty, value);
                return;
            }
            else {
                String dynamicProperty = path.getDynamicProperty();
                
                if (dynamicProperty != null) {
                    Property property = parentStructure.getStructureType().getProperty(dynamicProperty);
                    parentStructure.setDataValue(property, value);
                    return;
                }
            }
        }
                    
        // should never happen
        throw UndefinedException.withMessage("setPathValue (no defined or dynamic property): " + ObjectFunction.toString(path));
    }
    
    
    /**
     * Same as setDataValue; a null for a non-nullable property raises CastException in
     * checkPropertySet.
     */
    public final void setRequiredValue(Property property, DataValue value) {
        setDataValue(property, value);
    }
    
    
    /**
     * Stores a value straight into the slot of an ordinary property, without checkID or
     * checkPropertySet. Pseudo ids, properties whose type code is 52 and sparse properties without
     * a slot go through setDataValue instead. That call applies the full checks and raises the
     * usual errors.
     */
    public final void setUnsafeValue(Property property, DataValue value) {
        if (optionalMutexEnabled)
            optionalMutex.lock();
        try {
            if (property.hasKeyPath())
                setPathValue(property.getKeyPath(), value);
            else {
                snapshotIfRequired();
                int id = property.getId();
                
                if (id < 0 || property.getType().getCode() == 52) 
                    setDataValue(property, value);
                else if (get_isSparse()) {
                    int index = get_indexMap().get(id);
                    
                    if (index == -1)
                        setDataValue(property, value);
                    else {
                        _data.set(index, value);
                        _has.set(index, true);
                    }
                }
                else {
                    _data.set(id, value);
                    _has.set(id, true);
                }
            }
        }
        finally {
            if (optionalMutexEnabled)
                optionalMutex.unlock();
        }
    }
    
    
    public final void setValuePath(String value) {
        if (optionalMutexEnabled)
            optionalMutex.lock();
        try {
            valuePath_ = value;
        }
        finally {
            if (optionalMutexEnabled)
                optionalMutex.unlock();
        }
    }

    
    /**
     * Shared zero-length map used until set_indexMap installs a real one.
     */
    private static SparseIndexMap DEFAULT_INDEX_MAP = new SparseIndexMap(0, 0);

    /**
     * Slot array indexed by property id or by sparse slot, with _has below as its parallel flag
     * array; a false flag marks a slot as unset, as distinct from one set to null. Both start as
     * shared empty arrays until dataInit or fixInferred replaces them.
     */
    private StructureData _data = StructureData.empty;

    
    private BooleanArray _has = BooleanArray.empty;
    
    
    /**
     * Null until the first call to getDynamicProperties, getDynamic, setDynamic or
     * setDynamicProperties; hasDynamicProperties reports exactly whether it is null.
     */
    private DataValueMap _dynamic;
    
    
    /**
     * When true, _indexMap_ translates property ids into slot indexes, with -1 marking properties
     * that have no slot. It must be set, with the map, before dataInit so the arrays get the
     * sparse length.
     */
    private boolean _isSparse_ = false;
    
    
    private SparseIndexMap _indexMap_ = DEFAULT_INDEX_MAP;   
    
    
    private String valuePath_;
    
    
    private AnnotationMap annotations_ = AnnotationMap.empty;
    
    
    /**
     * Hook called before mutations of slots, link fields or the dynamic map; it does nothing here.
     */
    void snapshotIfRequired() {
        // overridden when snapshots are required
    }    
      
    
    final void set_indexMap(SparseIndexMap value) {
        _indexMap_ = value;
    }
    
    
    final void set_isSparse(boolean value) {
        _isSparse_ = value;
    }
    
    
    /**
     * Return the live arrays, not copies, so callers that write into them bypass the type checks
     * and snapshotIfRequired.
     */
    final StructureData structureData() {
        return _data;
    }
    
    
    final BooleanArray structureHas() {
        return _has;
    }    
    
    
    /**
     * Clears a slot so it reads as not set: the value becomes null and the flag false. Key-path
     * properties are cleared through unsetPathValue, and stream properties are left untouched
     * because their slot holds the link. An unselected property in a sparse structure raises
     * UndefinedException.
     */
    public final void unsetDataValue(Property property)  {
        if (optionalMutexEnabled)
            optionalMutex.lock();
        try {
            if (property.hasKeyPath())
                unsetPathValue(property.getKeyPath());
            else {
                snapshotIfRequired();
                // checkID runs before the stream test, so a foreign stream property is reported
                // before the early return.
                int id = checkID(property);
                
                if (property.isStream()) 
                    return;
                else if (get_isSparse()) {
                    int index = get_indexMap().get(id);
                    
                    if (index == -1)
                        throw UndefinedException.withMessage("Cannot unset value for " + property.getQualifiedName() + " because the structure is using a sparse array and the property was not selected in the originating query.");
        
                    _data.set(index, null);
                    _has.set(index, false);
                }
                else { 
                    _data.set(id, null);
                    _has.set(id, false);
                }
            }
        }
        finally {
            if (optionalMutexEnabled)
                optionalMutex.unlock();
        }
    }


    /**
     * Mirrors setPathValue for clearing. A missing parent structure is first created and stored
     * with default values, so unsetting a nested property leaves a default-built parent in place.
     */
    private void unsetPathValue(DataPath path)  {
        DataPath parentPath = path.getParentPath();
        
        if (parentPath == null) {
            Property definedProperty = path.getDefinedProperty();
            
            if (definedProperty != null) {
                unsetDataValue(definedProperty);
                return;
            }
            else {
                String dynamicProperty = path.getDynamicProperty();
            
                if (dynamicProperty != null) {
                    Property property = getStructureType().getProperty(dynamicProperty);
                    unsetDataValue(property);
                    return;
                }
            }
        }
        else {
            DataValue parentValue = getPathValue(parentPath);
            
            if (parentValue == null) {
                StructureType parentType = pathStructureType(parentPath);
                parentValue = DataInternal.defaultForDataType(parentType);
                setPathValue(parentPath, parentValue);
            }
            
            StructureBase parentStructure = Any_as_data_StructureBase.cast(parentValue); 
            Property definedProperty = path.getDefinedProperty();
            
            if (definedProperty != null) {
                parentStructure.unsetDataValue(definedProperty);
                return;
            }
            else {
                String dynamicProperty = path.getDynamicProperty();
                
                if (dynamicProperty != null) {
                    Property property = parentStructure.getStructureType().getProperty(dynamicProperty);
                    parentStructure.unsetDataValue(property);
                    return;
                }
            }
        }
                    
        // should never happen
        throw UndefinedException.withMessage("unsetPathValue (no defined or dynamic property): " + ObjectFunction.toString(path));
    }                           


    /**
     * Runs work while holding the structure's lock, when locking is enabled, so several reads and
     * writes form one step. The accessors lock again inside, so the mutex must let the same thread
     * lock it again.
     */
    public final void withLock(Action0 work) {
        if (optionalMutexEnabled)
            optionalMutex.lock();
        try {
            work.call();
        }
        finally {
            if (optionalMutexEnabled)
                optionalMutex.unlock();
        }
    }
    
    
    /**
     * Builds an empty StreamLink tied to its stream property and owning type; dataInit stores one
     * in each stream property's slot.
     */
    private static StreamLink newStreamLink(StreamProperty streamProperty, StructureType owningType) {
        StreamLink streamLink = new StreamLink();
        
        streamLink.setStreamProperty(streamProperty);
        streamLink.setOwningType(owningType);
          
        return streamLink;
    }    
}
