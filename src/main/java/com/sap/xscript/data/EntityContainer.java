/*
 * Holds a container's metadata: local and qualified names, source line, base container, default
 * flag, and maps of entity sets, singletons and data methods. The annotation map is created on
 * first access, and reads and writes of its field lock the instance.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class EntityContainer {

	public Annotation getAnnotation(String term)
	{
		return getAnnotations().getRequiredForCaller(term, this);
	}

	public AnnotationList getAnnotationList()
	{
		return getAnnotations().values();
	}

	public AnnotationMap getAnnotationMap()
	{
		return getAnnotations();
	}

	/**
	 * Creates and stores an empty map on first access, so callers never get null.
	 */
	public AnnotationMap getAnnotations()
	{
		AnnotationMap map = get_annotations();

		if (map == null) {
			AnnotationMap newMap = new AnnotationMap();
			set_annotations(newMap);
			return newMap;
		}

		return map;
	}

	public final EntityContainer getBaseContainer()
	{
		// Reads the base container through CheckProperty.isDefined, under the property name
		// "baseContainer".
		return CheckProperty.isDefined(this, "baseContainer", baseContainer_);
	}

	public final DataMethodMap getDataMethods()
	{
		return dataMethods_;
	}

	public final EntitySetMap getEntitySets()
	{
		return entitySets_;
	}

	public final String getLocalName()
	{
		return localName_;
	}

	/**
	 * getName returns the local name, not the qualified one.
	 */
	public String getName()
	{
		return getLocalName();
	}

	public final String getQualifiedName()
	{
		return qualifiedName_;
	}

	public final EntitySetMap getSingletons()
	{
		return singletons_;
	}

	public final int getSourceLine()
	{
		return sourceLine_;
	}

	private final AnnotationMap get_annotations()
	{
		synchronized(this) {
			return _annotations_;
		}
	}

	public final boolean isDefault()
	{
		return isDefault_;
	}

	public final void setBaseContainer(EntityContainer value)
	{
		baseContainer_  = value;
	}

	public final void setDefault(boolean value)
	{
		isDefault_  = value;
	}

	public final void setLocalName(String value)
	{
		localName_  = value;
	}

	public final void setQualifiedName(String value)
	{
		qualifiedName_  = value;
	}

	public final void setSourceLine(int value)
	{
		sourceLine_  = value;
	}

	private final void set_annotations(AnnotationMap value)
	{
		synchronized(this) {
			_annotations_ = value;
		}
	}

	/**
	 * Both names default to "", not null.
	 */
	private String localName_ = "";
	private String qualifiedName_ = "";
	private EntityContainer baseContainer_;
	private boolean isDefault_ = false;
	private AnnotationMap _annotations_;
	private int sourceLine_ = 0;
	/**
	 * These maps are built with the object and have no setters, so every call returns the same
	 * instance.
	 */
	private DataMethodMap dataMethods_ = new DataMethodMap();
	private EntitySetMap entitySets_ = new EntitySetMap();
	private EntitySetMap singletons_ = new EntitySetMap();
}
