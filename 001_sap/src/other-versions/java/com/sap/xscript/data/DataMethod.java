/*
 * Describes one callable data method from service metadata: its names, its function, action,
 * bound, composable and imported flags, its return type and facets, parameters, optional entity
 * set, HTTP method, annotations and a metrics object. Callers fill it in through the setters. The
 * parameter and return-type getters go through CheckProperty.isDefined, while the facet getters
 * fall back to defaults when facets are absent. getName and toString choose the imported or
 * qualified name according to isImported.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.NullableBoolean;
import com.sap.xscript.core.NullableInt;

public class DataMethod
{
    /**
     * The names start as empty strings, so getName returns a non-null string unless a setter
     * stores null.
     */
    private String importedName_ = "";
    private String localName_ = "";
    private String qualifiedName_ = "";
    private String boundName_ = "";
    /**
     * The entity set, HTTP method and facets start as null and have no checking getter, so readers
     * must allow for null.
     */
    private EntitySet entitySet_;
    private String httpMethod_;
    /**
     * The list and the map start empty and are kept apart; getAnnotation reads only the map, so an
     * annotation added only to the list is not found by term.
     */
    private AnnotationList annotationList_ = new AnnotationList();
    private AnnotationMap annotationMap_ = new AnnotationMap();
    private DataType returnType_;
    private TypeFacets typeFacets_;
    private ParameterList parameters_;

    private boolean isImported_ = false;
    private boolean isFunction_ = false;
    private boolean isAction_ = false;
    private boolean isBound_ = false;
    private boolean isComposable_ = false;

    /**
     * Each method gets its own metrics object, created with the method.
     */
    private DataMethodMetrics metrics_ = new DataMethodMetrics();

    public Annotation getAnnotation(String term)
    {
        return getAnnotationMap().get(term);
    }

    public AnnotationList getAnnotationList()
    {
        return annotationList_;
    }

    public AnnotationMap getAnnotationMap()
    {
        return annotationMap_;
    }

    public String getBoundName()
    {
        return boundName_;
    }

    public EntitySet getEntitySet()
    {
        return entitySet_;
    }

    public String getHttpMethod()
    {
        return httpMethod_;
    }

    public String getImportedName()
    {
        return importedName_;
    }

    public String getLocalName()
    {
        return localName_;
    }

    /**
     * Returns 0 when there are no facets or the facet is unset, so a result of 0 cannot be told
     * apart from an explicit 0.
     */
    public int getMaxLength()
    {
        TypeFacets facets = getTypeFacets();
        if (facets == null)
            return 0;

        Integer n = facets.getMaxLength();
        if (n == null)
            return 0;

        int value = NullableInt.getValue(n);
        return value;
    }

    public DataMethodMetrics getMetrics()
    {
        return this.metrics_;
    }

    /**
     * Example: a method marked imported returns its imported name; otherwise its qualified name is
     * returned, and the local name is never used here.
     */
    public String getName()
    {
        return this.isImported() ? this.getImportedName() : this.getQualifiedName();
    }

    public ParameterList getParameters()
    {
        return (ParameterList) CheckProperty.isDefined(this, "DataMethod.parameters", parameters_);
    }

    public int getPrecision()
    {
        TypeFacets facets = getTypeFacets();
        if (facets == null)
            return 0;

        Integer n = facets.getPrecision();
        if (n == null)
            return 0;

        int value = NullableInt.getValue(n);
        return value;
    }

    public String getQualifiedName()
    {
        return qualifiedName_;
    }

    public Annotation getRequiredAnnotation(String term)
    {
        return getAnnotationMap().getRequiredForCaller(term, this);
    }

    public DataType getReturnType()
    {
        return (DataType) CheckProperty.isDefined(this, "DataMethod.returnType", returnType_);
    }

    public int getScale()
    {
        TypeFacets facets = getTypeFacets();
        if (facets == null)
            return 0;

        Integer n = facets.getScale();
        if (n == null)
            return 0;

        int value = NullableInt.getValue(n);
        return value;
    }

    public int getSrid()
    {
        // The fallback depends on the return type: a geography return type defaults to 4326 and
        // any other type to 0. getReturnType is read first, so a return type must be set even when
        // the facets carry an SRID. An explicit SRID facet of 0 gives 0.
        int defaultSRID = this.getReturnType().isGeography() ? 4326 : 0;

        TypeFacets facets = getTypeFacets();
        if (facets == null)
            return defaultSRID;

        Integer n = facets.getSrid();
        if (n == null)
            return defaultSRID;

        int value = NullableInt.getValue(n);
        return value;
    }

    public TypeFacets getTypeFacets()
    {
        return typeFacets_;
    }

    public boolean isAction()
    {
        return isAction_;
    }

    public boolean isBound()
    {
        return isBound_;
    }

    public boolean isComposable()
    {
        return isComposable_;
    }

    public boolean isFunction()
    {
        return isFunction_;
    }

    public boolean isImported()
    {
        return isImported_;
    }

    /**
     * A method with no facets at all counts as nullable; otherwise the result is the negation of
     * whether the facet's nullable value matches false.
     */
    public boolean isNullable()
    {
        TypeFacets facets = getTypeFacets();
        if (facets == null)
            return true;

        return !NullableBoolean.hasValue(facets.isNullable(), false);
    }

    public void setAction(boolean value)
    {
        isAction_ = value;
    }

    public void setBound(boolean value)
    {
        isBound_ = value;
    }

    public void setBoundName(String value)
    {
        boundName_ = value;
    }

    public void setComposable(boolean value)
    {
        isComposable_ = value;
    }

    public void setEntitySet(EntitySet value)
    {
        entitySet_ = value;
    }

    public void setFunction(boolean value)
    {
        isFunction_ = value;
    }

    public void setHttpMethod(String value)
    {
        httpMethod_ = value;
    }

    public void setImported(boolean value)
    {
        isImported_ = value;
    }

    public void setImportedName(String value)
    {
        importedName_ = value;
    }

    public void setLocalName(String value)
    {
        localName_ = value;
    }

    public void setParameters(ParameterList value)
    {
        parameters_ = value;
    }

    public void setQualifiedName(String value)
    {
        qualifiedName_ = value;
    }

    public void setReturnType(DataType value)
    {
        returnType_ = value;
    }

    public void setTypeFacets(TypeFacets value)
    {
        typeFacets_ = value;
    }

    /**
     * Example: a method that is not imported, with qualified name NS.GetOrders, prints as
     * "method(NS.GetOrders)".
     */
    @Override
    public String toString()
    {
        return CharBuffer.append3("method(", this.getName(), ")");
    }
}
