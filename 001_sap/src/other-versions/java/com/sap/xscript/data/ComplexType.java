/*
 * Describes a complex data type: a structure type that can have a supertype, stored as the
 * inherited base, plus a list of subtypes and a factory that creates its values. Two shared
 * instances, undefined and abstractBase, are built through private creators that fill every
 * property list and the property map with empty ones, and abstractBase is also marked abstract.
 * toString renders only the type tag and the qualified name.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.ObjectFactory;
import com.sap.xscript.core.UnexpectedException;

public class ComplexType extends StructureType
{
    public void setObjectFactoryWithClass(final Class<? extends ComplexValue> cls)
    {
        // Each create call makes a new instance through cls.newInstance; runtime exceptions pass
        // through unchanged, while checked ones such as InstantiationException or
        // IllegalAccessException are wrapped in a RuntimeException inside an UnexpectedException.
        setObjectFactory(new ObjectFactory()
            {
                @Override
                public Object create()
                {
                    try {
                        return cls.newInstance();
                    }
                    catch (RuntimeException ex) {
                        throw ex;
                    }
                    catch (Exception ex) {
                        throw UnexpectedException.withCause(new RuntimeException(ex));
                    }
                }
            });
    }

    @Override
    public int getCode()
    {
        return 51;
    }

    public ComplexTypeList getSubtypes()
    {
        return subtypes_;
    }

    public ComplexType getSupertype()
    {
        DataType base = getMy_base();
        // Returns null when the base is missing or is some other DataType.
        return base instanceof ComplexType ? (ComplexType)base : null;
    }

    public boolean hasSubtypes()
    {
        // A null list and an empty list both count as having no subtypes.
        return getSubtypes() != null && getSubtypes().length() != 0;
    }

    public boolean hasSupertype()
    {
        // Tests the raw base, so it is true for any non-null base, even one for which getSupertype
        // returns null because it is not a ComplexType.
        return getMy_base() != null;
    }

    public void setSubtypes(ComplexTypeList value)
    {
        subtypes_ = value;
    }

    public void setSupertype(ComplexType value)
    {
        setMy_base(value);
    }

    @Override
    public String toString()
    {
        AnyMap m = new AnyMap();
        m.set("@type", StringValue.of("ComplexType"));
        m.set("name", StringValue.of(getQualifiedName()));
        return m.toString();
    }

    /**
     * Same as setObjectFactory, but returns this so it can be chained.
     */
    public ComplexType withFactory(ObjectFactory factory)
    {
        setObjectFactory(factory);
        return this;
    }

    private static ComplexType create(
            PropertyInfoList propertyList,
            PropertyInfoList streamProperties,
            String localName,
            PropertyInfoList complexProperties,
            PropertyInfoList navigationProperties,
            PropertyInfoList structuralProperties,
            PropertyInfoMap propertyMap,
            String qualifiedName)
    {
        ComplexType x;
        x = new ComplexType();
        x.setPropertyList(propertyList);
        x.setStreamProperties(streamProperties);
        x.setLocalName(localName);
        x.setComplexProperties(complexProperties);
        x.setNavigationProperties(navigationProperties);
        x.setStructuralProperties(structuralProperties);
        x.setPropertyMap(propertyMap);
        x.setQualifiedName(qualifiedName);
        return x;
    }

    private static ComplexType createAbstract(
            boolean isAbstract,
            PropertyInfoList propertyList,
            PropertyInfoList streamProperties,
            String localName,
            PropertyInfoList complexProperties,
            PropertyInfoList navigationProperties,
            PropertyInfoList structuralProperties,
            PropertyInfoMap propertyMap,
            String qualifiedName)
    {
        ComplexType x;
        x = new ComplexType();
        // The only step that differs from create: the abstract flag is set first, and the other
        // setters match.
        x.setAbstract(isAbstract);
        x.setPropertyList(propertyList);
        x.setStreamProperties(streamProperties);
        x.setLocalName(localName);
        x.setComplexProperties(complexProperties);
        x.setNavigationProperties(navigationProperties);
        x.setStructuralProperties(structuralProperties);
        x.setPropertyMap(propertyMap);
        x.setQualifiedName(qualifiedName);
        return x;
    }

    /**
     * Uses "undefined" as both local and qualified name and has no properties of any kind.
     */
    public final static ComplexType undefined = ComplexType.create(
            PropertyInfoList.empty,
            PropertyInfoList.empty,
            "undefined",
            PropertyInfoList.empty,
            PropertyInfoList.empty,
            PropertyInfoList.empty,
            PropertyInfoMap.empty,
            "undefined");

    public final static ComplexType abstractBase = ComplexType.createAbstract(
            true,
            PropertyInfoList.empty,
            PropertyInfoList.empty,
            "ComplexType",
            PropertyInfoList.empty,
            PropertyInfoList.empty,
            PropertyInfoList.empty,
            PropertyInfoMap.empty,
            "Edm.ComplexType");

    private ComplexTypeList subtypes_;
}
