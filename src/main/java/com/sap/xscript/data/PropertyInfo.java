/*
 * Describes one property of a structured type: its data type, name, owning type name, key and
 * concurrency flags, storage column, navigation details and annotations. Length, precision, scale,
 * nullability and similar settings live in an optional TypeFacets object; the getters fall back to
 * defaults when it is absent, and the setters create it only when a value differs from that
 * default. The typed getters check the kind of the data type and throw a UsageException naming the
 * property when it does not match.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.NullableBoolean;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UsageException;

public class PropertyInfo extends DataValue
{
    public Annotation getAnnotation(String term)
    {
        return this.getAnnotationMap().get(term);
    }

    /**
     * The list and the map are separate objects created in the constructor; this class never
     * writes to either after that, so callers fill them.
     */
    public AnnotationList getAnnotationList()
    {
        return annotationList_;
    }

    public AnnotationMap getAnnotationMap()
    {
        return annotationMap_;
    }
    private AnnotationList annotationList_;
    private AnnotationMap annotationMap_;

    /**
     * type_ starts null, and every type-dependent method reads it through getType, so setType must
     * come before those calls. Fields not set here, such as column, partner path, referential
     * constraints and type facets, start as null, so isPersistent is false and the facet getters
     * use their fallbacks.
     */
    public PropertyInfo()
    {
        type_ = null;
        name_ = "";
        id_ = 0;
        owningType_ = "UNKNOWN";
        isKey_ = false;
        isOptimistic_ = false;
        containsTarget_ = false;
        onDeleteAction_ = 0;
        customPath_ = null;
        offlineLinks_ = null;
        annotationList_ = new AnnotationList();
        annotationMap_ = new AnnotationMap();
    }

    public String getColumn()
    {
        return column_;
    }
    private String column_;

    /**
     * Returns the type cast to ComplexType only when isComplex holds; otherwise the message names
     * the type and the bare property name, without the owning type.
     */
    public ComplexType getComplexType()
    {
        DataType type = this.getType();
        if (type.isComplex())
        {
            return Any_as_data_ComplexType.cast(type);
        }

        throw UsageException.withMessage(CharBuffer.join4(CharBuffer.join2("Type '", ObjectFunction.toString(type)), "' for property '", this.getName(), "' is not a complex type."));
    }

    public boolean getContainsTarget()
    {
        return containsTarget_;
    }
    private boolean containsTarget_;

    public CustomPath getCustomPath()
    {
        return customPath_;
    }
    private CustomPath customPath_;

    @Override
    public DataType getDataType()
    {
        return getType();
    }

    /**
     * Gives null when there are no facets; otherwise whatever the facets hold, which may itself be
     * null.
     */
    public DataValue getDefaultValue()
    {
        TypeFacets facets = this.getTypeFacets();
        if (facets == null)
        {
            return null;
        }

        return facets.getDefaultValue();
    }

    public EntityType getEntityType()
    {
        DataType type = getType();
        if (type.isEntity())
        {
            return Any_as_data_EntityType.cast(type);
        }

        // The entity-type message includes the owning type, as in 'Order.Customer', unlike the
        // complex and enum messages.
        throw UsageException.withMessage(CharBuffer.join6(CharBuffer.join2("Type '", ObjectFunction.toString(type)), "' for property '", this.getOwningType(), ".", this.getName(), "' is not an entity type."));
    }

    public EnumType getEnumType()
    {
        DataType type = getType();
        if (type.isEnum())
        {
            return Any_as_data_EnumType.cast(type);
        }

        throw UsageException.withMessage(CharBuffer.join4(CharBuffer.join2("Type '", ObjectFunction.toString(type)), "' for property '", this.getName(), "' is not an enum type."));
    }

    /**
     * False without facets; with facets, the stored flag is passed to NullableBoolean.hasValue
     * against true.
     */
    public boolean getFixedLength()
    {
        TypeFacets facets = this.getTypeFacets();
        if (facets == null)
        {
            return false;
        }

        return NullableBoolean.hasValue(facets.getFixedLength(), true);
    }

    public int getId()
    {
        return id_;
    }
    private int id_;

    public ComplexType getItemComplexType()
    {
        DataType type = getType();
        if (type.isComplexList())
        {
            return Any_as_data_ComplexType.cast(type.getItemType());
        }

        throw UsageException.withMessage(CharBuffer.join4(CharBuffer.join2("Type '", ObjectFunction.toString(type)), "' for property '", this.getName(), "' does not have an item complex type."));
    }

    public EntityType getItemEntityType()
    {
        DataType type = getType();
        if (type.isEntityList())
        {
            return Any_as_data_EntityType.cast(type.getItemType());
        }

        throw UsageException.withMessage(CharBuffer.join6(CharBuffer.join2("Type '", ObjectFunction.toString(type)), "' for property '", this.getOwningType(), ".", this.getName(), "' does not have an item entity type."));
    }

    /**
     * Returns 0 both when there are no facets and when the facet is unset, so a result of 0 cannot
     * tell an explicit zero from no value.
     */
    public int getMaxLength()
    {
        TypeFacets facets = this.getTypeFacets();
        if (facets == null)
        {
            return 0;
        }

        Integer value = facets.getMaxLength();
        if (value == null)
        {
            return 0;
        }

        return NullableInt.getValue(value);
    }

    public String getName()
    {
        return name_;
    }
    private String name_;

    /**
     * Package-private, so only code in this package reads or sets the offline links.
     */
    EntitySet getOfflineLinks()
    {
        return this.offlineLinks_;
    }
    private EntitySet offlineLinks_;

    public int getOnDeleteAction()
    {
        return onDeleteAction_;
    }
    private int onDeleteAction_;

    public String getOwningType()
    {
        return owningType_;
    }
    private String owningType_;

    public String getPartnerPath()
    {
        return partnerPath_;
    }
    private String partnerPath_;

    /**
     * Same fallback as getMaxLength: 0 when facets or the precision value are missing.
     */
    public int getPrecision()
    {
        TypeFacets facets = this.getTypeFacets();
        if (facets == null)
        {
            return 0;
        }

        Integer value = facets.getPrecision();
        if (value == null)
        {
            return 0;
        }

        return NullableInt.getValue(value);
    }

    public boolean getReadOnly()
    {
        TypeFacets facets = this.getTypeFacets();
        if (facets == null)
        {
            return false;
        }

        return NullableBoolean.hasValue(facets.getReadOnly(), true);
    }

    public StringMap getReferentialConstraints()
    {
        return referentialConstraints_;
    }
    private StringMap referentialConstraints_;

    /**
     * Unlike getAnnotation, passes this property as the caller to the map's required lookup.
     */
    public Annotation getRequiredAnnotation(String term)
    {
        return this.getAnnotationMap().getRequiredForCaller(term, this);
    }

    /**
     * Same fallback as getMaxLength: 0 when facets or the scale value are missing.
     */
    public int getScale()
    {
        TypeFacets facets = this.getTypeFacets();
        if (facets == null)
        {
            return 0;
        }

        Integer value = facets.getScale();
        if (value == null)
        {
            return 0;
        }

        return NullableInt.getValue(value);
    }

    /**
     * A facet value always wins; without one, geography types fall back to 4326 and all others to
     * 0. For example, a geography property with no facets gives 4326, while any type with a facet
     * srid of 3857 gives 3857.
     */
    public int getSrid()
    {
        int srid_ = 0;
        DataType type = getType();
        if (type.isGeography())
        {
            srid_ = 4326; /*WGS 84*/
        }

        TypeFacets facets = this.getTypeFacets();
        if (facets == null)
        {
            return srid_;
        }

        Integer value = facets.getSrid();
        if (value == null)
        {
            return srid_;
        }

        return NullableInt.getValue(value);
    }

    /**
     * Accepts either a complex or an entity type, since both are cast to StructureType.
     */
    public StructureType getStructureType()
    {
        DataType type = getType();
        if (!type.isComplex() && !type.isEntity())
        {
            throw UsageException.withMessage(CharBuffer.join6(CharBuffer.join2("Type '", ObjectFunction.toString(type)), "' for property '", this.getOwningType(), ".", this.getName(), "' is not a structure type."));
        }
        return Any_as_data_StructureType.cast(type);
    }

    public DataType getType()
    {
        return CheckProperty.isDefined(this, "PropertyInfo.type", type_);
    }
    private DataType type_;

    public TypeFacets getTypeFacets()
    {
        return typeFacets_;
    }
    private TypeFacets typeFacets_;

    public boolean isKey()
    {
        return isKey_;
    }
    private boolean isKey_;

    /**
     * Defined as the exact complement of isStructural, so it depends only on the type code.
     */
    public boolean isNavigation()
    {
        return !isStructural();
    }

    /**
     * True when there are no facets; with facets, the result is the negation of matching the
     * nullable flag against false.
     */
    public boolean isNullable()
    {
        TypeFacets facets = this.getTypeFacets();
        if (facets == null)
        {
            return true;
        }

        return !NullableBoolean.hasValue(facets.isNullable(), false);
    }

    public boolean isOptimistic()
    {
        return isOptimistic_;
    }
    private boolean isOptimistic_;

    /**
     * A property counts as persistent exactly when a column name has been set.
     */
    public boolean isPersistent()
    {
        return getColumn() != null;
    }

    /**
     * Depends only on the numeric code of the data type, not on any facet.
     */
    public boolean isStream()
    {
        int tc = getType().getCode();
        return tc == 19 || tc == 20;
    }

    public boolean isStructural()
    {
        // type codes 52 and 75 are navigation types
        int tc = getType().getCode();
        // Any code other than those two counts as structural.
        return tc != 52 && tc != 75;
    }

    public boolean isUnicode()
    {
        TypeFacets facets = this.getTypeFacets();
        if (facets == null)
        {
            return true;
        }

        return !NullableBoolean.hasValue(facets.isUnicode(), false);
    }

    public void setColumn(String value)
    {
        column_ = value;
    }

    public void setContainsTarget(boolean value)
    {
        containsTarget_ = value;
    }

    public void setCustomPath(CustomPath value)
    {
        customPath_ = value;
    }

    /**
     * When no facets exist, only true creates a TypeFacets, because getFixedLength already returns
     * false without one; setting false then leaves facets null.
     */
    public void setFixedLength(boolean value)
    {
        TypeFacets facets = this.getTypeFacets();
        if (facets != null)
        {
            facets.setFixedLength(value);
        }
        else if (value)
        {
            facets = new TypeFacets();
            facets.setFixedLength(value);
            this.setTypeFacets(facets);
        }
    }

    public void setId(int value)
    {
        id_ = value;
    }

    public void setKey(boolean value)
    {
        isKey_ = value;
    }

    public void setName(String value)
    {
        name_ = value;
    }

    /**
     * The opposite trigger from setFixedLength: facets are created only for false, because
     * isNullable already returns true without them.
     */
    public void setNullable(boolean value)
    {
        TypeFacets facets = this.getTypeFacets();
        if (facets != null)
        {
            facets.setNullable(value);
        }
        else if (!value)
        {
            facets = new TypeFacets();
            facets.setNullable(value);
            this.setTypeFacets(facets);
        }
    }

    void setOfflineLinks(EntitySet value)
    {
        this.offlineLinks_ = value;
    }

    public void setOnDeleteAction(int value)
    {
        onDeleteAction_ = value;
    }

    public void setOptimistic(boolean optimistic)
    {
        this.isOptimistic_ = optimistic;
    }

    public void setOwningType(String value)
    {
        owningType_ = value;
    }

    public void setPartnerPath(String value)
    {
        partnerPath_ = value;
    }

    /**
     * Creates facets only for true, matching getReadOnly's false default when facets are absent.
     */
    public void setReadOnly(boolean value)
    {
        TypeFacets facets = this.getTypeFacets();
        if (facets != null)
        {
            facets.setReadOnly(value);
        }
        else if (value)
        {
            facets = new TypeFacets();
            facets.setReadOnly(value);
            this.setTypeFacets(facets);
        }
    }

    public void setReferentialConstraints(StringMap value)
    {
        referentialConstraints_ = value;
    }

    public void setType(DataType value)
    {
        type_ = value;
    }

    public void setTypeFacets(TypeFacets value)
    {
        typeFacets_ = value;
    }

    /**
     * Creates facets only for false, matching isUnicode's true default when facets are absent.
     */
    public void setUnicode(boolean value)
    {
        TypeFacets facets = this.getTypeFacets();
        if (facets != null)
        {
            facets.setUnicode(value);
        }
        else if (!value)
        {
            facets = new TypeFacets();
            facets.setUnicode(value);
            this.setTypeFacets(facets);
        }
    }

    @Override
    public String toString()
    {
        AnyMap map = new AnyMap();
        map.set("@type", StringValue.of("PropertyInfo"));
        map.set("name", StringValue.of(CharBuffer.join3(this.getOwningType(), ".", this.getName())));
        return map.toString();
    }

    /**
     * Only the property name is percent-encoded; the owning type is left out.
     */
    public String urlString()
    {
        return StringFunction.percentEncode(this.getName());
    }

    /**
     * onDeleteAction_ starts at 0, which matches none of these four constants.
     */
    public final static int ON_DELETE_CASCADE = 1;
    public final static int ON_DELETE_NONE = 2;
    public final static int ON_DELETE_SET_DEFAULT = 3;
    public final static int ON_DELETE_SET_NULL = 4;
}
