/*
 * Describes a data type that is derived from a base type, with a local and a qualified name,
 * annotations kept both as a list and as a map by term, optional type facets and an inferred flag.
 * The base type is stored through setMy_base, and getCode reads its code from there. getName
 * returns the qualified name, and toString prints it. A static EnumType built from empty members
 * also lives here, using EnumType's own setters.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.NullableObject;

public class SimpleType extends com.sap.xscript.data.DataType
{
/**
 * An EnumType with an empty member map and member list, derived from DataType.unknown, with both
 * names set to "undefined".
 */
public static final EnumType simplr = create(com.sap.xscript.data.EnumValueMap.empty, "undefined", com.sap.xscript.data.EnumValueList.empty, com.sap.xscript.data.DataType.unknown, false, "undefined");

private static EnumType create(com.sap.xscript.data.EnumValueMap memberMap, String localName, com.sap.xscript.data.EnumValueList memberList, com.sap.xscript.data.DataType derivedFrom, boolean flags, String qualifiedName)
{
  EnumType x = new EnumType();
  x.setMemberMap(memberMap);
  x.setLocalName(localName);
  x.setMemberList(memberList);
  x.setDerivedFrom(derivedFrom);
  x.setFlags(flags);
  x.setQualifiedName(qualifiedName);
  return x;
}

public SimpleType() {}

/**
 * Returns the <code>Annotation</code> for the given <code>term</code> or <code>null</code> if not found.
 *
 * @return annotation lookup of term
 */
public Annotation getAnnotation(String term)
{
  return getAnnotationMap().get(term);
}

/**
 * The annotations for this type.
 *
 * @return annotation list
 */
public AnnotationList getAnnotationList()
{
  return annotationList_;
}

/**
 * The annotations for this type, by term name.
 *
 * @return annotation map
 */
public AnnotationMap getAnnotationMap()
{
  return annotationMap_;
}

@Override
public int getCode()
{
  // Takes its code from the base type stored by setDerivedFrom, so a derived type reports the same
  // code as its base.
  return getMy_base().getCode();
}

public DataType getDerivedFrom()
{
  return (DataType) NullableObject.getValue(getMy_base());
}

public String getLocalName()
{
  return localName_;
}

@Override
public String getName()
{
  return getQualifiedName();
}

public String getQualifiedName()
{
  return qualifiedName_;
}

public com.sap.xscript.data.Annotation getRequiredAnnotation(String term)
{
  // Passes this type as the caller, so the map's lookup for a required term can name the type it
  // was asked for.
  return getAnnotationMap().getRequiredForCaller(term, this);
}

public com.sap.xscript.data.TypeFacets getTypeFacets()
{
  // typeFacets_ starts unset and is read only through CheckProperty.isDefined, which checks it
  // under the name "SimpleType.typeFacets".
  return (com.sap.xscript.data.TypeFacets) CheckProperty.isDefined(this, "SimpleType.typeFacets", typeFacets_);
}

/**
 * @return always true
 *
 */
@Override
public boolean isDerived()
{
  return true;
}

public boolean isInferred()
{
  return isInferred_;
}

public void setDerivedFrom(com.sap.xscript.data.DataType value)
{
  setMy_base(value);
}

public void setInferred(boolean value)
{
  isInferred_ = value;
}

public void setLocalName(String value)
{
  localName_ = value;
}

public void setQualifiedName(String value)
{
  qualifiedName_ = value;
}

public void setTypeFacets(com.sap.xscript.data.TypeFacets value)
{
  typeFacets_ = value;
}

@Override
public String toString()
{
  // Builds a two-entry map, "@type" and "name", and returns that map's string form.
  com.sap.xscript.data.AnyMap map = new com.sap.xscript.data.AnyMap();
  map.set("@type", StringValue.of("SimpleType"));
  map.set("name", StringValue.of(getQualifiedName()));
  return map.toString();
}

/**
 * The annotations for this type.
 *
 */
private com.sap.xscript.data.AnnotationList annotationList_ = new com.sap.xscript.data.AnnotationList();
/**
 * A map of annotations based on their term name.
 *
 */
private com.sap.xscript.data.AnnotationMap  annotationMap_  = new com.sap.xscript.data.AnnotationMap();
/**
 * Both names default to empty strings rather than null, so getName yields "" until
 * setQualifiedName is called.
 */
private String                              localName_      = "";
private String                              qualifiedName_  = "";
private boolean                             isInferred_     = false;
private com.sap.xscript.data.TypeFacets     typeFacets_;
}
