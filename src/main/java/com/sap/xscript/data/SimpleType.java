/*
 * Metadata for a named simple data type: its names, length, precision, scale and SRID facets,
 * flags, source line, and an annotation map. The map is created on first use by getAnnotations,
 * and the other annotation accessors all go through it. Most members are plain getters and setters
 * over private fields. A few derive their answers: getCode asks the base type, getFixedLength
 * compares the length facets, and isOpenEnum checks for an allowed-values annotation. The static
 * undefined constant is an empty EnumType built by createEnumType.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;

public class SimpleType
	extends DataType
{

	public Annotation getAnnotation(String term)
	{
		// Delegates to the map's getRequiredForCaller and passes this type as the caller.
		return this.getAnnotations().getRequiredForCaller(term, this);
	}
	public AnnotationList getAnnotationList()
	{
		return this.getAnnotations().values();
	}
	public AnnotationMap getAnnotationMap()
	{
		return this.getAnnotations();
	}
	public AnnotationMap getAnnotations()
	{
		// Reads and writes go through the synchronized accessors; the first call stores a new
		// empty map, and later calls return that same map.
		AnnotationMap map = this.get_annotations();
		if (map == null)
		{
			AnnotationMap newMap = new AnnotationMap();
			this.set_annotations(newMap);
			return newMap;
		}
		return map;
	}
	public final boolean getCanBeRemoved()
	{
		return this.canBeRemoved_;
	}
	public int getCode()
	{
		// The code comes from the base type, not from this type.
		return this.getBaseType().getCode();
	}
	public DataType getDerivedFrom()
	{
		// Unwraps the stored base with NullableObject.getValue.
		return NullableObject.getValue(this.get_base());
	}
	public boolean getFixedLength()
	{
		int minLen = this.getMinLength();
		int maxLen = this.getMaxLength();
		// Example: min 3 and max 3 gives true; 0 and 0, the defaults, gives false, so unset
		// lengths never count as fixed.
		return minLen == maxLen && minLen != 0;
	}
	public final String getLocalName()
	{
		return this.localName_;
	}
	public final int getMaxLength()
	{
		return this.maxLength_;
	}
	public final int getMinLength()
	{
		return this.minLength_;
	}
	public String getName()
	{
		// The name is the qualified name, not the local name.
		return this.getQualifiedName();
	}
	public final int getPrecision()
	{
		return this.precision_;
	}
	public final String getQualifiedName()
	{
		return this.qualifiedName_;
	}
	public final int getScale()
	{
		return this.scale_;
	}
	public final int getSourceLine()
	{
		return this.sourceLine_;
	}
	public final int getSrid()
	{
		return this.srid_;
	}
	public final TypeFacets getTypeFacets()
	{
		return this.typeFacets_;
	}
	private final AnnotationMap get_annotations()
	{
		// Locks on the instance so a reference stored by set_annotations on another thread is seen
		// here.
		synchronized (this)
		{
			return this._annotations_;
		}
	}
	public final boolean isClientOnly()
	{
		return this.isClientOnly_;
	}
	public boolean isDerived()
	{
		// Every SimpleType reports itself as derived, whether or not a base has been set.
		return true;
	}
	public final boolean isExtension()
	{
		return this.isExtension_;
	}
	public final boolean isInferred()
	{
		return this.isInferred_;
	}
	public boolean isOpenEnum()
	{
		// Called on a fresh type, this creates the empty annotation map as a side effect before
		// checking for the term.
		return this.getAnnotations().has("Org.OData.Validation.V1.AllowedValues");
	}
	public final boolean isRemoved()
	{
		return this.isRemoved_;
	}
	public final boolean isUnicode()
	{
		return this.isUnicode_;
	}
	public final void setCanBeRemoved(boolean value)
	{
		this.canBeRemoved_ = value;
	}
	public final void setClientOnly(boolean value)
	{
		this.isClientOnly_ = value;
	}
	public void setDerivedFrom(DataType value)
	{
		// Stores the value as the base that getDerivedFrom and getCode read.
		this.set_base(value);
	}
	public final void setExtension(boolean value)
	{
		this.isExtension_ = value;
	}
	public final void setInferred(boolean value)
	{
		this.isInferred_ = value;
	}
	public final void setLocalName(String value)
	{
		this.localName_ = value;
	}
	public final void setMaxLength(int value)
	{
		this.maxLength_ = value;
	}
	public final void setMinLength(int value)
	{
		this.minLength_ = value;
	}
	public final void setPrecision(int value)
	{
		this.precision_ = value;
	}
	public final void setQualifiedName(String value)
	{
		this.qualifiedName_ = value;
	}
	public final void setRemoved(boolean value)
	{
		this.isRemoved_ = value;
	}
	public final void setScale(int value)
	{
		this.scale_ = value;
	}
	public final void setSourceLine(int value)
	{
		this.sourceLine_ = value;
	}
	public final void setSrid(int value)
	{
		this.srid_ = value;
	}
	public final void setTypeFacets(TypeFacets value)
	{
		this.typeFacets_ = value;
	}
	public final void setUnicode(boolean value)
	{
		this.isUnicode_ = value;
	}
	private final void set_annotations(AnnotationMap value)
	{
		synchronized (this)
		{
			this._annotations_ = value;
		}
	}
	public String toString()
	{
		// Only the type tag and the qualified name are printed; facets and annotations are left
		// out.
		AnyMap map = new AnyMap();
		map.set("@type", StringValue.of("SimpleType"));
		map.set("name", StringValue.of(this.getQualifiedName()));
		return map.toString();
	}
	private static EnumType createEnumType(String localName, EnumValueMap memberMap, EnumValueList memberList, boolean flags, String qualifiedName, DataType derivedFrom)
	{
		// Builds an EnumType through its setters only, in the order given here, and sets the base
		// type last.
		EnumType enumType = new EnumType();
		enumType.setLocalName(localName);
		enumType.setMemberMap(memberMap);
		enumType.setMemberList(memberList);
		enumType.setFlags(flags);
		enumType.setQualifiedName(qualifiedName);
		enumType.setDerivedFrom(derivedFrom);
		return enumType;
	}

	// keyword undefined
	public static final EnumType undefined = SimpleType.createEnumType("undefined", EnumValueMap.empty, EnumValueList.empty, false, "undefined", DataType.unknown);

	// implements bool
	private boolean canBeRemoved_ = false;

	// implements bool
	private boolean isRemoved_ = false;

	// implements String
	private String localName_ = "";

	// implements String
	private String qualifiedName_ = "";

	// annotations_ is in the implementation section below: AnnotationMap

	// implements bool
	private boolean isClientOnly_ = false;

	// Source line in this type's source declaration
	// implements ColumnIndex
	private int sourceLine_ = 0;

	// implements TypeFacets
	private TypeFacets typeFacets_;

	// implements bool
	private boolean isExtension_ = false;

	// implements bool
	private boolean isInferred_ = false;

	// implements bool
	private boolean isUnicode_ = true;

	// implements int
	private int minLength_ = 0;

	// implements int
	private int maxLength_ = 0;

	// implements int
	private int precision_ = 0;

	// implements int
	private int scale_ = 0;

	// implements int
	private int srid_ = 0;

	// implements AnnotationMap
	private AnnotationMap _annotations_;
}
