package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.ObjectFactory;
import com.sap.xscript.core.UndefinedException;

/**
 * Entity or complex type metadata. The property collections have no defaults and must be assigned
 * through their setters. Their getters pass each field through CheckProperty.isDefined, labelled
 * with the property's name.
 */
public abstract class StructureType extends DataType
{
    //  Returns the annotation with the specified term. Returns null if not found.
    public Annotation getAnnotation(String term)
    {
        // Returns null for an unknown term. Use getRequiredAnnotation when the annotation must
        // exist.
        return getAnnotationMap().get(term);
    }

    //  Returns all annotations.
    public AnnotationList getAnnotationList()
    {
        // The annotation list and map start as empty collections and have no setters. Their
        // getters therefore never return null.
        return annotationList_;
    }

    public AnnotationMap getAnnotationMap()
    {
        return annotationMap_;
    }

    //  Returns all complex properties.
    public PropertyInfoList getComplexProperties()
    {
        return (PropertyInfoList)CheckProperty.isDefined(this, "StructureType.complexProperties", complexProperties_);
    }

    public String getLocalName()
    {
        return localName_;
    }

    /**
     * This is the qualified name, not the local name.
     */
    public String getName()
    {
        return getQualifiedName();
    }

    //  Returns all navigation properties.
    public PropertyInfoList getNavigationProperties()
    {
        return (PropertyInfoList)CheckProperty.isDefined(this, "StructureType.navigationProperties", navigationProperties_);
    }

    public ObjectFactory getObjectFactory()
    {
        return objectFactory_;
    }

    //  Returns the property info for the specified property. The name must be found, otherwise an exception is thrown.
    public PropertyInfo getProperty(String name)
    {
        // This lookup throws rather than returning null. For example, a missing "x" on an entity
        // type "NS.Order" gives "Property 'x' not found in entity type 'NS.Order'." The words
        // "complex" and "entity" each appear only when the matching flag is true.
        PropertyInfo pi = getPropertyMap().get(name);
        if (pi != null)
            return pi;
        else
            throw UndefinedException.withMessage(CharBuffer.append8("Property '", name, "' not found in", isComplex() ? " complex" : "", isEntity() ? " entity" : "", " type '", getQualifiedName(), "'."));
    }

    //  Returns the property info list in the original order of properties.
    public PropertyInfoList getPropertyList()
    {
        return (PropertyInfoList)CheckProperty.isDefined(this, "StructureType.propertyList", propertyList_);
    }

    public PropertyInfoMap getPropertyMap()
    {
        return (PropertyInfoMap)CheckProperty.isDefined(this, "StructureType.propertyMap", propertyMap_);
    }

    //  Returns the qualified name of the entity or complex type, e.g. Namespace.Structure.
    public String getQualifiedName()
    {
        return qualifiedName_;
    }

    //  Returns the annotation with the specified term. Asserts that the annotation was found.
    public Annotation getRequiredAnnotation(String term)
    {
        // Passes this type to the map along with the term.
        return getAnnotationMap().getRequiredForCaller(term, this);
    }

    //  Returns all stream properties.
    public PropertyInfoList getStreamProperties()
    {
        return (PropertyInfoList)CheckProperty.isDefined(this, "StructureType.streamProperties", streamProperties_);
    }

    //  Returns all flat properties (i.e. properties that are not themselves complex or navigation properties).
    public PropertyInfoList getStructuralProperties()
    {
        return (PropertyInfoList)CheckProperty.isDefined(this, "StructureType.structuralProperties", structuralProperties_);
    }

    public boolean isAbstract()
    {
        return isAbstract_;
    }

    public boolean isInferred()
    {
        return isInferred_;
    }

    public boolean isOpenType()
    {
        return isOpenType_;
    }

    public void setAbstract(boolean value)
    {
        isAbstract_ = value;
    }

    public void setComplexProperties(PropertyInfoList value)
    {
        complexProperties_ = value;
    }

    public void setInferred(boolean value)
    {
        isInferred_ = value;
    }

    public void setLocalName(String value)
    {
        localName_ = value;
    }

    public void setNavigationProperties(PropertyInfoList value)
    {
        navigationProperties_ = value;
    }

    public void setObjectFactory(ObjectFactory value)
    {
        objectFactory_ = value;
    }

    public void setOpenType(boolean value)
    {
        isOpenType_ = value;
    }

    public void setPropertyList(PropertyInfoList value)
    {
        propertyList_ = value;
    }

    public void setPropertyMap(PropertyInfoMap value)
    {
        propertyMap_ = value;
    }

    public void setQualifiedName(String value)
    {
        qualifiedName_ = value;
    }

    public void setStreamProperties(PropertyInfoList value)
    {
        streamProperties_ = value;
    }

    public void setStructuralProperties(PropertyInfoList value)
    {
        structuralProperties_ = value;
    }

    /**
     * The names start as "" rather than null until setters assign them.
     */
    private String localName_ = "";
    private String qualifiedName_ = "";
    /**
     * Null until setObjectFactory is called.
     */
    private ObjectFactory objectFactory_;
    /**
     * These flags start false and change only through their setters.
     */
    private boolean isAbstract_ = false;
    private boolean isOpenType_ = false;
    private AnnotationList annotationList_ = new AnnotationList();
    private AnnotationMap annotationMap_ = new AnnotationMap();
    private PropertyInfoList propertyList_;
    private PropertyInfoMap propertyMap_;
    private PropertyInfoList streamProperties_;
    private PropertyInfoList complexProperties_;
    private PropertyInfoList structuralProperties_;
    private PropertyInfoList navigationProperties_;
    private boolean isInferred_ = false;
}
