/*
 * Holds the description of one annotation term: its names, value type, optional base term, default
 * value, the element kinds it applies to, and facet numbers such as lengths, precision, scale and
 * SRID. All of these are set through plain setters after construction. Annotations attached to the
 * term itself live in a map that is created lazily on first access through synchronized accessors.
 * equal compares two terms by content, and toString renders a compact map of the same identifying
 * properties.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.StringOperator;

public class AnnotationTerm {
    /**
     * Two nulls are equal and a null never equals a non-null. Otherwise the name, the type (by
     * reference), the base term, appliesTo by its string form and the default value through
     * DataEquality must all match. The base term is compared recursively, so a whole chain of base
     * terms is compared down to its root.
     */
    public static boolean equal(AnnotationTerm a, AnnotationTerm b) {
        return (a != null && b != null ? StringOperator.equal(a.getName(), b.getName()) && a.getType() == b.getType() && equal(a.getBaseTerm(), b.getBaseTerm()) && StringOperator.equal(a.getAppliesTo().toString(), b.getAppliesTo().toString()) && DataEquality.singleton.equal(a.getDefaultValue(), b.getDefaultValue()) : (a == null) == (b == null));
    }

    /**
     * Looks the term up in this term's own annotation map, passing this term as the caller to the
     * required lookup.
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
     * On the first call the field is null, so a new empty map is stored and returned. Later calls
     * return that same map, so annotations added to it stay attached to this term.
     */
    public AnnotationMap getAnnotations() {
        AnnotationMap x = get_annotations();
        if (x == null) {
            AnnotationMap newMap = new AnnotationMap();
            set_annotations(newMap);
            return newMap;
        }
        return x;
    }

    public final StringList getAppliesTo() {
        return appliesTo_;
    }

    public final AnnotationTerm getBaseTerm() {
        return baseTerm_;
    }

    public final DataValue getDefaultValue() {
        return defaultValue_;
    }

    /**
     * True only when both lengths are equal and non-zero: min 10 and max 10 gives true, 5 and 10
     * gives false, and the defaults 0 and 0 give false, so an unset length never counts as fixed.
     */
    public boolean getFixedLength() {
        int minLen = getMinLength();
        int maxLen = getMaxLength();
        return minLen == maxLen && minLen != 0;
    }

    public final String getLocalName() {
        return localName_;
    }

    public final int getMaxLength() {
        return maxLength_;
    }

    public final int getMinLength() {
        return minLength_;
    }

    /**
     * The name used by equal, toString and list sorting is the qualified name, not the local name.
     */
    public String getName() {
        return getQualifiedName();
    }

    public final int getPrecision() {
        return precision_;
    }

    public final boolean getPrettyText() {
        return prettyText_;
    }

    public final String getQualifiedName() {
        return qualifiedName_;
    }

    public final int getScale() {
        return scale_;
    }

    public final int getSourceLine() {
        return sourceLine_;
    }

    public final int getSrid() {
        return srid_;
    }

    /**
     * The field is passed through CheckProperty.isDefined under the property name "type" before
     * being returned, and equal and toString both read the type this way.
     */
    public final DataType getType() {
        return CheckProperty.isDefined(this, "type", type_);
    }

    public final String getXmlAttribute() {
        return xmlAttribute_;
    }

    public final boolean isInferred() {
        return isInferred_;
    }

    public final boolean isNullable() {
        return isNullable_;
    }

    public final boolean isUnicode() {
        return isUnicode_;
    }

    public final void setAppliesTo(StringList value) {
        appliesTo_ = value;
    }

    public final void setBaseTerm(AnnotationTerm value) {
        baseTerm_ = value;
    }

    public final void setDefaultValue(DataValue value) {
        defaultValue_ = value;
    }

    public final void setInferred(boolean value) {
        isInferred_ = value;
    }

    public final void setLocalName(String value) {
        localName_ = value;
    }

    public final void setMaxLength(int value) {
        maxLength_ = value;
    }

    public final void setMinLength(int value) {
        minLength_ = value;
    }

    public final void setNullable(boolean value) {
        isNullable_ = value;
    }

    public final void setPrecision(int value) {
        precision_ = value;
    }

    public final void setPrettyText(boolean value) {
        prettyText_ = value;
    }

    public final void setQualifiedName(String value) {
        qualifiedName_ = value;
    }

    public final void setScale(int value) {
        scale_ = value;
    }

    public final void setSourceLine(int value) {
        sourceLine_ = value;
    }

    public final void setSrid(int value) {
        srid_ = value;
    }

    public final void setType(DataType value) {
        type_ = value;
    }

    public final void setUnicode(boolean value) {
        isUnicode_ = value;
    }

    public final void setXmlAttribute(String value) {
        xmlAttribute_ = value;
    }

    @Override
    public String toString() {
        // Always writes @type, name and type. baseTerm and defaultValue are written only when set,
        // and appliesTo only when it has entries, which the default empty list does not.
        AnyMap map = new AnyMap();
        map.set("@type", StringValue.of("AnnotationTerm"));
        map.set("name", StringValue.of(getName()));
        map.set("type", getType());
        if (getBaseTerm() != null) {
            map.set("baseTerm", getBaseTerm());
        }
        if (getDefaultValue() != null) {
            map.set("defaultValue", getDefaultValue());
        }
        if (getAppliesTo().length() != 0) {
            map.set("appliesTo", getAppliesTo());
        }
        return map.toString();
    }

    private String localName_ = "";
    private String qualifiedName_ = "";
    private String xmlAttribute_;
    private DataType type_;
    private AnnotationTerm baseTerm_;
    private DataValue defaultValue_;
    /**
     * Starts as the shared empty list, so getAppliesTo returns a list rather than null unless null
     * is set explicitly.
     */
    private StringList appliesTo_ = StringList.empty;
    private boolean prettyText_ = false;
    /**
     * Unicode defaults to true, while every other boolean flag here defaults to false.
     */
    private boolean isUnicode_ = true;
    private int minLength_ = 0;
    private int maxLength_ = 0;
    private int precision_ = 0;
    private int scale_ = 0;
    private int srid_ = 0;
    private boolean isNullable_ = false;
    /**
     * Left null until getAnnotations first runs; it is read and written only through the two
     * synchronized accessors below.
     */
    private AnnotationMap _annotations_;
    private int sourceLine_ = 0;
    private boolean isInferred_ = false;
    private synchronized AnnotationMap get_annotations() {
        return _annotations_;
    }
    private synchronized void set_annotations(AnnotationMap value) {
        _annotations_ = value;
    }
}
