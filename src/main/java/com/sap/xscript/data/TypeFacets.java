package com.sap.xscript.data;

/**
 * Every facet is boxed and starts null until set. ANY_LENGTH and ANY_PRECISION are both 0, so a
 * stored 0 means unspecified, not a zero limit. The scale sentinels sit at Integer.MIN_VALUE for
 * floating and Integer.MAX_VALUE for variable, so check for them before using a scale as a digit
 * count.
 */
public class TypeFacets
{
    //  The value indicating that length is either not applicable or unspecified.
    public static final int ANY_LENGTH = 0;

    //  The value indicating that precision is either not applicable or unspecified.
    public static final int ANY_PRECISION = 0;

    //  The maximum length if actually no maximum exists (i.e. MAX).
    public static final int MAXIMUM_LENGTH = Integer.MAX_VALUE;

    //  The value indicating that the scale is floating.
    public static final int FLOATING_SCALE = Integer.MIN_VALUE;

    //  The value indicating that the scale is integral.
    public static final int INTEGRAL_SCALE = 0;

    //  The value indicating that the scale is variable.
    public static final int VARIABLE_SCALE = Integer.MAX_VALUE;

    //  The value indicating that the SRID (spatial reference ID) is variable.
    public static final int VARIABLE_SRID = Integer.MAX_VALUE;

    //  The default value.
    public DataValue getDefaultValue()
    {
        return defaultValue_;
    }

    //  Only for fixed-length string and binary, not for variable-length.
    public Boolean getFixedLength()
    {
        return fixedLength_;
    }

    //  The maximum number of characters for a string, or bytes for binary.
    //  Applicable for string and binary.
    public Integer getMaxLength()
    {
        return maxLength_;
    }

    //  The maximum number of digits for a decimal or timestamp.
    //  Applicable for decimal and timestamp.
    public Integer getPrecision()
    {
        return precision_;
    }

    /**
     * May be null when the facet was never set.
     */
    public Boolean getReadOnly()
    {
        return readOnly_;
    }

    //  The maximum number of fractional digits for a decimal or timestamp.
    //  Applicable for decimal and timestamp.
    public Integer getScale()
    {
        return scale_;
    }

    //  The spatial reference ID for a spatial type.
    //  Applicable only for spatial types.
    public Integer getSrid()
    {
        return srid_;
    }

    //  Returns whether a null value is allowed for this property.
    public Boolean isNullable()
    {
        // Boxed, so callers must handle null when nothing was set.
        return isNullable_;
    }

    //  Returns whether a string is Unicode.
    public Boolean isUnicode()
    {
        return isUnicode_;
    }

    public void setDefaultValue(DataValue value)
    {
        defaultValue_ = value;
    }

    public void setFixedLength(Boolean value)
    {
        fixedLength_ = value;
    }

    //  The maximum number of characters for a string, or bytes for binary.
    //  Applicable for string and binary.
    public void setMaxLength(Integer value)
    {
        maxLength_ = value;
    }

    public void setNullable(Boolean value)
    {
        isNullable_ = value;
    }

    //  The maximum number of digits for a decimal or timestamp.
    //  Applicable for decimal and timestamp.
    public void setPrecision(Integer value)
    {
        precision_ = value;
    }

    public void setReadOnly(Boolean value)
    {
        readOnly_ = value;
    }

    //  The maximum number of fractional digits for a decimal or timestamp.
    //  Applicable for decimal and timestamp.
    public void setScale(Integer value)
    {
        scale_ = value;
    }

    //  The spatial reference ID for a spatial type.
    //  Applicable only for spatial types.
    public void setSrid(Integer value)
    {
        srid_ = value;
    }

    public void setUnicode(Boolean value)
    {
        isUnicode_ = value;
    }

    /**
     * All fields start null.
     */
    private Boolean isNullable_;
    private Boolean isUnicode_;
    private Boolean readOnly_;
    private Boolean fixedLength_;
    private Integer maxLength_;
    private Integer precision_;
    private Integer scale_;
    private Integer srid_;
    private DataValue defaultValue_;
}
