/*
 * Describes one named, typed member of a structured type, with its storage and schema metadata
 * (column, lengths, precision, key and nullability flags), and serves as the key for reading and
 * writing that member's value in a StructureBase. Required getters fetch with getRequiredValue and
 * unwrap to a Java type. Nullable getters use getDataValue and convert to a boxed value or null.
 * Setters wrap the Java value and hand it to setDataValue, and the non-nullable setters for
 * reference types reject null through checkNotNull. List getters can create and store an empty
 * typed list on first read, and type-specific accessors check the declared DataType before
 * casting.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UsageException;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Extends PropertyPath, so a property can stand wherever a path is expected; toPath wraps it in a
 * one-step DataPath and unwrap returns the property itself.
 */
public class Property
extends PropertyPath {
    /**
     * Changed through setImmutable, which also removes the Immutable annotation when the flag is
     * cleared.
     */
    private boolean _isImmutable = false;
    /**
     * Starts empty and is overwritten with the plain name by every setName call, so a custom JSON
     * field must be set after the name.
     */
    private String _jsonField = "";
    private boolean canBeRemoved_ = false;
    private boolean isRemoved_ = false;
    private boolean allowsFlattening_ = true;
    /**
     * columnDefault_ holds the default text, while hasColumnDefault_ is a separate flag set by the
     * boolean overload of setColumnDefault; setting one leaves the other unchanged.
     */
    private String columnDefault_;
    private boolean hasColumnDefault_ = false;
    private boolean isGeneratedKey_ = false;
    private boolean isLOB_ = false;
    /**
     * A boxed Double that stays null until set, so having no estimate is distinct from an estimate
     * of zero.
     */
    private Double estimatedStreamDownloadTime_;

    /**
     * On-delete action codes 1 to 4; getOnDeleteAction in this class returns 0, which matches none
     * of them.
     */
    public static final int ON_DELETE_CASCADE     = 1;
    public static final int ON_DELETE_RESTRICT    = 2;
    public static final int ON_DELETE_SET_DEFAULT = 3;
    public static final int ON_DELETE_SET_NULL    = 4;

    /**
     * Return codes for hasForeignKeys; this class itself only ever returns HAS_NO_FOREIGN_KEYS.
     */
    public static final int HAS_NO_FOREIGN_KEYS        = 0;
    public static final int HAS_FOREIGN_KEYS_IN_SOURCE = 1;
    public static final int HAS_FOREIGN_KEYS_IN_TARGET = 2;

    private int id_ = 0;
    private String _name = "";
    private DataType _type = DataType.unknown;
    /**
     * Caches _type.getCode(); setType updates both fields together, so assigning _type any other
     * way would leave getTypeCode stale.
     */
    private int _typeCode = 0;
    private String _encodedName = "";
    private boolean prettyText_ = false;
    /**
     * Placeholder owner until setOwningType is called; it shows up in getQualifiedName, toString
     * and several error messages.
     */
    private String owningType_ = "UNKNOWN";
    /**
     * Created lazily by getAnnotations and accessed only under this object's monitor through
     * get_annotations and set_annotations.
     */
    private AnnotationMap _annotations_;
    private int sourceLine_ = 0;
    private CustomPath customPath_;
    private String column_;
    private String columnType_;
    private int systemFlags_ = 0;
    /**
     * keyPath_ and hasKeyPath_ are set by separate setKeyPath overloads; dotString reads the flag
     * before touching the path, so callers must set both together.
     */
    private DataPath keyPath_;
    private boolean hasKeyPath_ = false;
    private boolean isKey_ = false;
    private boolean isForeignKey_ = false;
    private boolean isExtension_ = false;
    private boolean isOptimistic_ = false;
    private boolean isUnicode_ = true;
    private int minLength_ = 0;
    private int maxLength_ = 0;
    private int precision_ = 0;
    private int scale_ = 0;
    private int srid_ = 0;
    /**
     * Null means no default value has been assigned.
     */
    private DataValue defaultValue_ = null;
    private boolean isNullable_ = false;
    private EntitySet offlineLinks_;
    private Property oldProperty_;

    //!! checks for null and throws an exception
    private void checkNotNull(Object value, String caller) {
        // The caller name must start with "set" or "Set"; the hint is built by inserting
        // "Nullable" after that prefix. For example, caller "setString" splits into "set" and
        // "String" and yields "setNullableString". A non-null value returns without any work.
        if (value == null) {
            String prefix = StringFunction.slice(caller, 0, "set".length());
            String suffix = StringFunction.slice(caller, "set".length());
            Assert.isTrue(StringOperator.equal(prefix, "set") || StringOperator.equal(prefix, "Set"),
                "/Users/home/builder/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/Property_set.xs:498:9");
            String setNullable = CharBuffer.join3(prefix, "Nullable", suffix);
            throw UsageException.withMessage(
                CharBuffer.join5("The ''", caller,
                    "' method does not accept null values; use ''", setNullable,
                    "' to set values which might be null."));
        }
    }

    /**
     * Uses the key path's dotted form when hasKeyPath is true, and otherwise just the name.
     */
    public String dotString() {
        return hasKeyPath() ? getKeyPath().dotString() : getName();
    }

    public final boolean getAllowsFlattening() {
        return allowsFlattening_;
    }

    /**
     * Looks up the term with getRequiredForCaller, passing this property as the caller;
     * getAnnotations creates the map first if needed.
     */
    public Annotation getAnnotation(String term) {
        return getAnnotations().getRequiredForCaller(term, this);
    }

    public AnnotationList getAnnotationList() {
        return getAnnotations().values();
    }

    public AnnotationMap getAnnotationMap() {
        return getAnnotations();
    }

    /**
     * Creates and stores an empty map on first access, so callers never receive null and later
     * calls see the same map.
     */
    public AnnotationMap getAnnotations() {
        AnnotationMap map = this.get_annotations();
        if (null == map) {
            AnnotationMap newMap = new AnnotationMap();
            this.set_annotations(newMap);
            return newMap;
        }
        return map;
    }

    /**
     * When the source has no value yet, an empty list typed with this property's type is stored in
     * the source and returned, so items added to it become the source's value. Otherwise the
     * stored value is cast to DataValueList.
     */
    public DataValueList getBasicList(StructureBase source) {
        if (!source.hasDataValue(this)) {
            DataValueList result = new DataValueList().withType(getType());
            source.setDataValue(this, result);
            return result;
        }
        DataValue dv = source.getRequiredValue(this);
        return Any_as_data_DataValueList.cast(dv);
    }

    /**
     * The required getters follow this shape: fetch with getRequiredValue, then unwrap to the Java
     * type.
     */
    public byte[] getBinary(StructureBase source) {
        DataValue dv = source.getRequiredValue(this);
        return BinaryValue.unwrap(dv);
    }

    public boolean getBoolean(StructureBase source) {
        DataValue dv = source.getRequiredValue(this);
        return BooleanValue.unwrap(dv);
    }

    public byte getByte(StructureBase source) {
        DataValue dv = source.getRequiredValue(this);
        return ByteValue.unwrap(dv);
    }

    public final boolean getCanBeRemoved() {
        return canBeRemoved_;
    }

    public final String getColumn() {
        return column_;
    }

    public final String getColumnDefault() {
        return columnDefault_;
    }

    public final String getColumnType() {
        return columnType_;
    }

    public ComplexValue getComplex(StructureBase source) {
        DataValue dv = source.getRequiredValue(this);
        return Any_as_data_ComplexValue.cast(dv);
    }

    /**
     * A single-valued property is presented as a list: one element when a value is present, or the
     * shared ComplexValueList.empty when not, and that branch stores nothing in the source. A
     * collection property gets the same create-and-store handling as getBasicList.
     */
    public ComplexValueList getComplexList(StructureBase source) {
        if (!isCollection()) {
            ComplexValue complex = this.getNullableComplex(source);
            if (complex == null) {
                return ComplexValueList.empty;
            }
            return new ComplexValueList(1).withType(getType()).addThis(complex);
        }
        if (!source.hasDataValue(this)) {
            ComplexValueList result = new ComplexValueList().withType(getType());
            source.setDataValue(this, result);
            return result;
        }
        DataValue dv = source.getRequiredValue(this);
        return Any_as_data_ComplexValueList.cast(dv);
    }

    /**
     * Throws a UsageException naming the type and property unless the declared type is complex; a
     * list of complex items does not qualify (see getItemComplexType).
     */
    public ComplexType getComplexType() {
        DataType t = getType();
        if (t.isComplex()) {
            return Any_as_data_ComplexType.cast(t);
        }
        throw UsageException.withMessage(CharBuffer.join4(CharBuffer.join2("Type '",
            ObjectFunction.toString(t)), "' for property '", getName(),
            "' is not a complex type."));
    }

    /**
     * Fixed at false in this class, and setContainsTarget discards its argument.
     */
    public boolean getContainsTarget() {
        return false;
    }

    public final CustomPath getCustomPath() {
        return customPath_;
    }

    @Override
    public DataType getDataType() {
        return getType();
    }

    public BigDecimal getDecimal(StructureBase source) {
        DataValue dv = source.getRequiredValue(this);
        return DecimalValue.unwrap(dv);
    }

    public final DataValue getDefaultValue() {
        return defaultValue_;
    }

    public double getDouble(StructureBase source) {
        DataValue dv = source.getRequiredValue(this);
        return DoubleValue.unwrap(dv);
    }

    public String getEncodedName() {
        return _encodedName;
    }

    public EntityValue getEntity(StructureBase source) {
        DataValue dv = source.getRequiredValue(this);
        return Any_as_data_EntityValue.cast(dv);
    }

    /**
     * Same list handling as getComplexList, returning EntityValueList.empty when a single-valued
     * entity property has no value.
     */
    public EntityValueList getEntityList(StructureBase source) {
        if (!isCollection()) {
            EntityValue entity = this.getNullableEntity(source);
            if (entity == null) {
                return EntityValueList.empty;
            }
            return new EntityValueList(1).withType(getType()).addThis(entity);
        }
        if (!source.hasDataValue(this)) {
            EntityValueList result = new EntityValueList().withType(getType());
            source.setDataValue(this, result);
            return result;
        }
        DataValue dv = source.getRequiredValue(this);
        return Any_as_data_EntityValueList.cast(dv);
    }

    /**
     * Only a single entity type passes; for entity lists use getItemEntityType or
     * getRelatedEntityType. The message joins owning type and name with a dot, e.g.
     * "Customer.Orders".
     */
    public EntityType getEntityType() {
        DataType t = getType();
        if (t.isEntity()) {
            return Any_as_data_EntityType.cast(t);
        }
        throw UsageException.withMessage(CharBuffer.join6(CharBuffer.join2("Type '",
            ObjectFunction.toString(t)), "' for property '", getOwningType(), ".",
            getName(), "' is not an entity type."));
    }

    public EnumValue getEnum(StructureBase source) {
        DataValue dv = source.getRequiredValue(this);
        return Any_as_data_EnumValue.cast(dv);
    }

    public EnumType getEnumType() {
        DataType t = getType();
        if (t.isEnum()) {
            return Any_as_data_EnumType.cast(t);
        }
        throw UsageException.withMessage(CharBuffer.join4(CharBuffer.join2("Type '",
            ObjectFunction.toString(t)), "' for property '", getName(),
            "' is not an enum type."));
    }

    final Double getEstimatedStreamDownloadTime() {
        return estimatedStreamDownloadTime_;
    }

    /**
     * True only when both bounds are equal and non-zero. Min 10 with max 10 gives true, the
     * defaults 0 and 0 give false, and 5 with 10 gives false.
     */
    public boolean getFixedLength() {
        int minLen = this.getMinLength();
        int maxLen = this.getMaxLength();
        return minLen == maxLen && minLen != 0;
    }

    public float getFloat(StructureBase source) {
        DataValue dv = source.getRequiredValue(this);
        return FloatValue.unwrap(dv);
    }

    public GuidValue getGuid(StructureBase source) {
        DataValue dv = source.getRequiredValue(this);
        return Any_as_data_GuidValue.cast(dv);
    }

    public final int getId() {
        return id_;
    }

    public int getInt(StructureBase source) {
        DataValue dv = source.getRequiredValue(this);
        return IntValue.unwrap(dv);
    }

    public BigInteger getInteger(StructureBase source) {
        DataValue dv = source.getRequiredValue(this);
        return IntegerValue.unwrap(dv);
    }

    /**
     * Requires a complex list type and returns that list's item type, cast to ComplexType.
     */
    public ComplexType getItemComplexType() {
        DataType t = getType();
        if (t.isComplexList()) {
            return Any_as_data_ComplexType.cast(t.getItemType());
        }
        throw UsageException.withMessage(CharBuffer.join4(CharBuffer.join2("Type '",
            ObjectFunction.toString(t)), "' for property '", getName(),
            "' does not have an item complex type."));
    }

    public EntityType getItemEntityType() {
        DataType t = getType();
        if (t.isEntityList()) {
            return Any_as_data_EntityType.cast(t.getItemType());
        }
        throw UsageException.withMessage(CharBuffer.join6(CharBuffer.join2("Type '",
            ObjectFunction.toString(t)), "' for property '", getOwningType(), ".",
            getName(), "' does not have an item entity type."));
    }

    public final String getJsonField() {
        return _jsonField;
    }

    /**
     * Passes the field to CheckProperty.isDefined under the name "keyPath"; check hasKeyPath
     * first, as dotString does.
     */
    public final DataPath getKeyPath() {
        return CheckProperty.isDefined(this, "keyPath", keyPath_);
    }

    public long getLong(StructureBase source) {
        DataValue dv = source.getRequiredValue(this);
        return LongValue.unwrap(dv);
    }

    public final int getMaxLength() {
        return maxLength_;
    }

    public final int getMinLength() {
        return minLength_;
    }

    public final String getName() {
        return _name;
    }

    /**
     * The nullable getters read with getDataValue and let each value class's toNullable map the
     * result to a boxed Java value or null.
     */
    public byte[] getNullableBinary(StructureBase source) {
        DataValue dv = source.getDataValue(this);
        return BinaryValue.toNullable(dv);
    }

    public Boolean getNullableBoolean(StructureBase source) {
        DataValue dv = source.getDataValue(this);
        return BooleanValue.toNullable(dv);
    }

    public Byte getNullableByte(StructureBase source) {
        DataValue dv = source.getDataValue(this);
        return ByteValue.toNullable(dv);
    }

    /**
     * A null data value gives null, and anything else is cast to ComplexValue.
     */
    public ComplexValue getNullableComplex(StructureBase source) {
        DataValue dv = source.getDataValue(this);
        return (dv == null ? null
            : Any_as_data_ComplexValue.cast(dv));
    }

    public BigDecimal getNullableDecimal(StructureBase source) {
        DataValue dv = source.getDataValue(this);
        return DecimalValue.toNullable(dv);
    }

    public Double getNullableDouble(StructureBase source) {
        DataValue dv = source.getDataValue(this);
        return DoubleValue.toNullable(dv);
    }

    public EntityValue getNullableEntity(StructureBase source) {
        DataValue dv = source.getDataValue(this);
        return (dv == null ? null
            : Any_as_data_EntityValue.cast(dv));
    }

    public EnumValue getNullableEnum(StructureBase source) {
        DataValue dv = source.getDataValue(this);
        return Any_asNullable_data_EnumValue.cast(dv);
    }

    public Float getNullableFloat(StructureBase source) {
        DataValue dv = source.getDataValue(this);
        return FloatValue.toNullable(dv);
    }

    public GuidValue getNullableGuid(StructureBase source) {
        DataValue dv = source.getDataValue(this);
        return Any_asNullable_data_GuidValue.cast(dv);
    }

    public Integer getNullableInt(StructureBase source) {
        DataValue dv = source.getDataValue(this);
        return IntValue.toNullable(dv);
    }

    public BigInteger getNullableInteger(StructureBase source) {
        DataValue dv = source.getDataValue(this);
        return IntegerValue.toNullable(dv);
    }

    public Long getNullableLong(StructureBase source) {
        DataValue dv = source.getDataValue(this);
        return LongValue.toNullable(dv);
    }

    public Short getNullableShort(StructureBase source) {
        DataValue dv = source.getDataValue(this);
        return ShortValue.toNullable(dv);
    }

    public String getNullableString(StructureBase source) {
        DataValue dv = source.getDataValue(this);
        return StringValue.toNullable(dv);
    }

    public Integer getNullableUnsignedByte(StructureBase source) {
        DataValue dv = source.getDataValue(this);
        return UnsignedByte.toNullable(dv);
    }

    final EntitySet getOfflineLinks() {
        return offlineLinks_;
    }

    final Property getOldProperty() {
        return oldProperty_;
    }

    /**
     * Always 0 in this class, and setOnDeleteAction discards its argument.
     */
    public int getOnDeleteAction() {
        return 0;
    }

    public DataValue getOptionalValue(StructureBase source) {
        return source.getOptionalValue(this);
    }

    public final String getOwningType() {
        return owningType_;
    }

    public String getPartnerPath() {
        return null;
    }

    public final int getPrecision() {
        return precision_;
    }

    public final boolean getPrettyText() {
        return prettyText_;
    }

    /**
     * Joins owning type and name with a slash: "Customer" and "ID" give "Customer/ID", and before
     * setOwningType the result is "UNKNOWN/ID".
     */
    public String getQualifiedName() {
        return CharBuffer.join3(getOwningType(), "/", getName());
    }

    /**
     * Returns the shared empty map, and the matching setters discard their argument.
     */
    public StringMap getReferentialConstraints() {
        return StringMap.empty;
    }

    StringMap getReferentialConstraintsIncludingNavigationKeyPaths() {
        return StringMap.empty;
    }

    /**
     * Accepts either a single entity type or an entity list, returning the item type in the list
     * case.
     */
    public EntityType getRelatedEntityType() {
        DataType t = getType();
        if (t.isEntity()) {
            return Any_as_data_EntityType.cast(t);
        }
        if (t.isEntityList()) {
            return Any_as_data_EntityType.cast(t.getItemType());
        }
        throw UsageException.withMessage(CharBuffer.join6(CharBuffer.join2("Type '",
            ObjectFunction.toString(t)), "' for property '", getOwningType(), ".",
            getName(), "' does not have a related entity type."));
    }

    public DataValue getRequiredValue(StructureBase source) {
        return source.getRequiredValue(this);
    }

    public final int getScale() {
        return scale_;
    }

    public short getShort(StructureBase source) {
        DataValue dv = source.getRequiredValue(this);
        return ShortValue.unwrap(dv);
    }

    public final int getSourceLine() {
        return sourceLine_;
    }

    public final int getSrid() {
        return srid_;
    }

    public StreamLink getStreamLink(StructureBase source) {
        return source.getStreamLink(this);
    }

    public String getString(StructureBase source) {
        DataValue dv = source.getRequiredValue(this);
        return StringValue.unwrap(dv);
    }

    /**
     * Accepts complex or entity types, but not lists of them.
     */
    public StructureType getStructureType() {
        DataType t = getType();
        if (t.isComplex() || t.isEntity()) {
            return Any_as_data_StructureType.cast(t);
        }
        throw UsageException.withMessage(CharBuffer.join6(CharBuffer.join2("Type '",
            ObjectFunction.toString(t)), "' for property '", getOwningType(), ".",
            getName(), "' is not a structure type."));
    }

    public final int getSystemFlags() {
        return systemFlags_;
    }

    public final DataType getType() {
        return _type;
    }

    /**
     * Returns the code cached by setType instead of calling getType().getCode().
     */
    @Override
    public final int getTypeCode() {
        return _typeCode;
    }

    public int getUnsignedByte(StructureBase source) {
        DataValue dv = source.getRequiredValue(this);
        return UnsignedByte.unwrap(dv);
    }

    public DataValue getValue(StructureBase source) {
        return source.getDataValue(this);
    }

    /**
     * Reads the annotation field under this object's monitor.
     */
    private final AnnotationMap get_annotations() {
        AnnotationMap map;
        synchronized (this) {
            map = this._annotations_;
        }
        return map;
    }

    public final boolean hasColumnDefault() {
        return hasColumnDefault_;
    }

    /**
     * Always HAS_NO_FOREIGN_KEYS here, and setForeignKeys discards its argument.
     */
    public int hasForeignKeys() {
        return HAS_NO_FOREIGN_KEYS;
    }

    public final boolean hasKeyPath() {
        return hasKeyPath_;
    }

    /**
     * True for any list type, whether its items are basic, complex or entity values.
     */
    public boolean isCollection() {
        return getType().isList();
    }

    public final boolean isExtension() {
        return isExtension_;
    }

    public final boolean isForeignKey() {
        return isForeignKey_;
    }

    public final boolean isGeneratedKey() {
        return isGeneratedKey_;
    }

    public boolean isImmutable() {
        return _isImmutable;
    }

    public final boolean isKey() {
        return isKey_;
    }

    final boolean isLOB() {
        return isLOB_;
    }

    /**
     * Defined as the negation of isStructural, so it is true exactly when the type code is 44 or
     * 51.
     */
    public boolean isNavigation() {
        return !this.isStructural();
    }

    public final boolean isNullable() {
        return isNullable_;
    }

    public final boolean isOptimistic() {
        return isOptimistic_;
    }

    /**
     * A property counts as persistent as soon as any non-null column name has been set.
     */
    public boolean isPersistent() {
        return null != this.getColumn();
    }

    public final boolean isRemoved() {
        return isRemoved_;
    }

    /**
     * True for type codes 52 and 53. The code is read through getType rather than from the cached
     * _typeCode.
     */
    public boolean isStream() {
        int tc = getType().getCode();
        return tc == 52 || tc == 53;
    }

    public boolean isStructural() {
        int tc = getType().getCode();
        return tc != 44 && tc != 51;
    }

    public final boolean isUnicode() {
        return isUnicode_;
    }

    /**
     * Builds a two-step path: this property followed by child.
     */
    public DataPath path(Property child) {
        return DataPath.of(this).path(child);
    }

    public final void setAllowsFlattening(boolean value) {
        this.allowsFlattening_ = value;
    }

    /**
     * If the list's item type is still unknown or the generic DATA_VALUE and this property is a
     * basic list, withType retypes the passed list in place to this property's type before it is
     * stored. A list already carrying another item type is stored unchanged.
     */
    public void setBasicList(StructureBase target, DataValueList value) {
        this.checkNotNull(value, "setBasicList");
        DataType dt = value.getDataType();
        if (dt.isList()) {
            DataType itemType = dt.getItemType();
            if (itemType == DataType.unknown || itemType == AbstractDataType.DATA_VALUE) {
                if (getType().isBasicList()) {
                    value.withType(getType());
                }
            }
        }
        target.setDataValue(this, value);
    }

    /**
     * Rejects null with a UsageException that points to setNullableBinary. Primitive setters such
     * as setBoolean cannot receive null and skip the check.
     */
    public void setBinary(StructureBase target, byte[] value) {
        this.checkNotNull(value, "setBinary");
        BinaryValue dv = BinaryValue.of(value);
        target.setDataValue(this, dv);
    }

    public void setBoolean(StructureBase target, boolean value) {
        BooleanValue dv = BooleanValue.of(value);
        target.setDataValue(this, dv);
    }

    public void setByte(StructureBase target, byte value) {
        ByteValue dv = ByteValue.of(value);
        target.setDataValue(this, dv);
    }

    public final void setCanBeRemoved(boolean value) {
        this.canBeRemoved_ = value;
    }

    public final void setColumn(String value) {
        this.column_ = value;
    }

    public final void setColumnDefault(String value) {
        this.columnDefault_ = value;
    }

    /**
     * Sets only the hasColumnDefault flag, not the default text.
     */
    public final void setColumnDefault(boolean value) {
        this.hasColumnDefault_ = value;
    }

    public final void setColumnType(String value) {
        this.columnType_ = value;
    }

    public void setComplex(StructureBase target, ComplexValue value) {
        this.checkNotNull(value, "setComplex");
        target.setDataValue(this, value);
    }

    /**
     * Same retyping rule as setBasicList, applied when the item type is ComplexType.undefined or
     * COMPLEX_VALUE and this property is a complex list.
     */
    public void setComplexList(StructureBase target, ComplexValueList value) {
        this.checkNotNull(value, "setComplexList");
        DataType dt = value.getDataType();
        if (dt.isList()) {
            DataType itemType = dt.getItemType();
            if (itemType == ComplexType.undefined || itemType == AbstractDataType.COMPLEX_VALUE) {
                if (getType().isComplexList()) {
                    value.withType(getType());
                }
            }
        }
        target.setDataValue(this, value);
    }

    /**
     * Discards the value, so getContainsTarget stays false in this class.
     */
    public void setContainsTarget(boolean value) {
        Ignore.valueOf_boolean(value);
    }

    public final void setCustomPath(CustomPath value) {
        this.customPath_ = value;
    }

    public void setDecimal(StructureBase target, BigDecimal value) {
        this.checkNotNull(value, "setDecimal");
        DecimalValue dv = DecimalValue.of(value);
        target.setDataValue(this, dv);
    }

    public final void setDefaultValue(DataValue value) {
        this.defaultValue_ = value;
    }

    public void setDouble(StructureBase target, double value) {
        DoubleValue dv = DoubleValue.of(value);
        target.setDataValue(this, dv);
    }

    public void setEntity(StructureBase target, EntityValue value) {
        this.checkNotNull(value, "setEntity");
        target.setDataValue(this, value);
    }

    /**
     * Same retyping rule as setBasicList, applied when the item type is EntityType.undefined or
     * ENTITY_VALUE and this property is an entity list.
     */
    public void setEntityList(StructureBase target, EntityValueList value) {
        this.checkNotNull(value, "setEntityList");
        DataType dt = value.getDataType();
        if (dt.isList()) {
            DataType itemType = dt.getItemType();
            if (itemType == EntityType.undefined || itemType == AbstractDataType.ENTITY_VALUE) {
                if (getType().isEntityList()) {
                    value.withType(getType());
                }
            }
        }
        target.setDataValue(this, value);
    }

    public void setEnum(StructureBase target, EnumValue value) {
        this.checkNotNull(value, "setEnum");
        target.setDataValue(this, value);
    }

    final void setEstimatedStreamDownloadTime(Double value) {
        this.estimatedStreamDownloadTime_ = value;
    }

    public final void setExtension(boolean value) {
        this.isExtension_ = value;
    }

    public void setFloat(StructureBase target, float value) {
        FloatValue dv = FloatValue.of(value);
        target.setDataValue(this, dv);
    }

    public final void setForeignKey(boolean value) {
        this.isForeignKey_ = value;
    }

    public void setForeignKeys(int value) {
        Ignore.valueOf_int(value);
    }

    public final void setGeneratedKey(boolean value) {
        this.isGeneratedKey_ = value;
    }

    public void setGuid(StructureBase target, GuidValue value) {
        this.checkNotNull(value, "setGuid");
        target.setDataValue(this, value);
    }

    public final void setId(int value) {
        this.id_ = value;
    }

    /**
     * Acts only when the flag actually changes. Clearing it also removes the Immutable term from
     * the annotations, creating the map if it did not exist. Setting it adds no annotation.
     */
    public void setImmutable(boolean value) {
        boolean wasImmutable = this._isImmutable;
        if (wasImmutable != value) {
            this._isImmutable = value;
            if (!value) {
                Ignore.valueOf_boolean(this.getAnnotations().remove("Org.OData.Core.V1.Immutable"));
            }
        }
    }

    public void setInt(StructureBase target, int value) {
        IntValue dv = IntValue.of(value);
        target.setDataValue(this, dv);
    }

    public void setInteger(StructureBase target, BigInteger value) {
        this.checkNotNull(value, "setInteger");
        IntegerValue dv = IntegerValue.of(value);
        target.setDataValue(this, dv);
    }

    public final void setJsonField(String value) {
        this._jsonField = value;
    }

    public final void setKey(boolean value) {
        this.isKey_ = value;
    }

    public final void setKeyPath(DataPath value) {
        this.keyPath_ = value;
    }

    public final void setKeyPath(boolean value) {
        this.hasKeyPath_ = value;
    }

    final void setLOB(boolean value) {
        this.isLOB_ = value;
    }

    public void setLong(StructureBase target, long value) {
        LongValue dv = LongValue.of(value);
        target.setDataValue(this, dv);
    }

    public final void setMaxLength(int value) {
        this.maxLength_ = value;
    }

    public final void setMinLength(int value) {
        this.minLength_ = value;
    }

    /**
     * Recomputes the percent-encoded name and resets the JSON field to the raw name, replacing any
     * earlier setJsonField value.
     */
    public final void setName(String value) {
        this._name = value;
        this._encodedName = StringFunction.percentEncode(value);
        this._jsonField = value;
    }

    public final void setNullable(boolean value) {
        this.isNullable_ = value;
    }

    /**
     * The nullable setters wrap with ofNullable and store the result, without the checkNotNull
     * step the non-null setters use.
     */
    public void setNullableBinary(StructureBase target, byte[] value) {
        BinaryValue dv = BinaryValue.ofNullable(value);
        target.setDataValue(this, dv);
    }

    public void setNullableBoolean(StructureBase target, Boolean value) {
        BooleanValue dv = BooleanValue.ofNullable(value);
        target.setDataValue(this, dv);
    }

    public void setNullableByte(StructureBase target, Byte value) {
        ByteValue dv = ByteValue.ofNullable(value);
        target.setDataValue(this, dv);
    }

    /**
     * Stores the value exactly as given, null included.
     */
    public void setNullableComplex(StructureBase target, ComplexValue value) {
        target.setDataValue(this, value);
    }

    public void setNullableDecimal(StructureBase target, BigDecimal value) {
        DecimalValue dv = DecimalValue.ofNullable(value);
        target.setDataValue(this, dv);
    }

    public void setNullableDouble(StructureBase target, Double value) {
        DoubleValue dv = DoubleValue.ofNullable(value);
        target.setDataValue(this, dv);
    }

    public void setNullableEntity(StructureBase target, EntityValue value) {
        target.setDataValue(this, value);
    }

    public void setNullableEnum(StructureBase target, EnumValue value) {
        target.setDataValue(this, value);
    }

    public void setNullableFloat(StructureBase target, Float value) {
        FloatValue dv = FloatValue.ofNullable(value);
        target.setDataValue(this, dv);
    }

    public void setNullableGuid(StructureBase target, GuidValue value) {
        target.setDataValue(this, value);
    }

    public void setNullableInt(StructureBase target, Integer value) {
        IntValue dv = IntValue.ofNullable(value);
        target.setDataValue(this, dv);
    }

    public void setNullableInteger(StructureBase target, BigInteger value) {
        IntegerValue dv = IntegerValue.ofNullable(value);
        target.setDataValue(this, dv);
    }

    public void setNullableLong(StructureBase target, Long value) {
        LongValue dv = LongValue.ofNullable(value);
        target.setDataValue(this, dv);
    }

    public void setNullableShort(StructureBase target, Short value) {
        ShortValue dv = ShortValue.ofNullable(value);
        target.setDataValue(this, dv);
    }

    public void setNullableString(StructureBase target, String value) {
        StringValue dv = StringValue.ofNullable(value);
        target.setDataValue(this, dv);
    }

    public void setNullableUnsignedByte(StructureBase target, Integer value) {
        UnsignedByte dv = UnsignedByte.ofNullable(value);
        target.setDataValue(this, dv);
    }

    final void setOfflineLinks(EntitySet value) {
        this.offlineLinks_ = value;
    }

    final void setOldProperty(Property value) {
        this.oldProperty_ = value;
    }

    public void setOnDeleteAction(int value) {
        Ignore.valueOf_int(value);
    }

    public final void setOptimistic(boolean value) {
        this.isOptimistic_ = value;
    }

    public final void setOwningType(String value) {
        this.owningType_ = value;
    }

    public void setPartnerPath(String value) {
        Ignore.valueOf_nullableString(value);
    }

    public final void setPrecision(int value) {
        this.precision_ = value;
    }

    public final void setPrettyText(boolean value) {
        this.prettyText_ = value;
    }

    public void setReferentialConstraints(StringMap value) {
        Ignore.valueOf_any(value);
    }

    void setReferentialConstraintsIncludingNavigationKeyPaths(StringMap value) {
        Ignore.valueOf_any(value);
    }

    public final void setRemoved(boolean value) {
        this.isRemoved_ = value;
    }

    public final void setScale(int value) {
        this.scale_ = value;
    }

    public void setShort(StructureBase target, short value) {
        ShortValue dv = ShortValue.of(value);
        target.setDataValue(this, dv);
    }

    public final void setSourceLine(int value) {
        this.sourceLine_ = value;
    }

    public final void setSrid(int value) {
        this.srid_ = value;
    }

    public void setString(StructureBase target, String value) {
        this.checkNotNull(value, "setString");
        StringValue dv = StringValue.of(value);
        target.setDataValue(this, dv);
    }

    public final void setSystemFlags(int value) {
        this.systemFlags_ = value;
    }

    /**
     * Reads value.getCode() immediately, so a null type fails here with a NullPointerException.
     */
    public final void setType(DataType value) {
        this._type = value;
        this._typeCode = value.getCode();
    }

    public final void setUnicode(boolean value) {
        this.isUnicode_ = value;
    }

    public void setUnsignedByte(StructureBase target, int value) {
        UnsignedByte dv = UnsignedByte.of(value);
        target.setDataValue(this, dv);
    }

    /**
     * Stores the value as given, with no null or type check.
     */
    public void setValue(StructureBase target, DataValue value) {
        target.setDataValue(this, value);
    }

    /**
     * Writes under the same monitor that get_annotations reads with.
     */
    private final void set_annotations(AnnotationMap value) {
        synchronized (this) {
            this._annotations_ = value;
        }
    }

    @Override
    public DataPath toPath() {
        return DataPath.of(this);
    }

    @Override
    public String toString() {
        return CharBuffer.join3("{\"@type\":\"Property\",\"name\":",
            StringFunction.toJSON(getQualifiedName()), "}");
    }

    /**
     * A Property is itself a DataValue, so unwrapping yields the same object.
     */
    @Override
    public DataValue unwrap() {
        return this;
    }

    /**
     * Encodes the current name on every call, whereas getEncodedName returns the value cached by
     * setName.
     */
    public String urlString() {
        return StringFunction.percentEncode(getName());
    }
}
