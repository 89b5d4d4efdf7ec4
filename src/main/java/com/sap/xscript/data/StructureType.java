/*
 * Describes a structured data type: its local and qualified names, flags such as abstract, open,
 * aspect, event and removed, a lazily created annotation map, and several views of its properties
 * (array, list, map, JSON field map and lists by kind). Each property view starts as a shared
 * empty instance, and its setter stores the reference it is given, so a builder must set every
 * view it needs. getProperty searches the property map first and, for entity types, then searches
 * the key properties by name and by key path. The structural property ID array is derived from the
 * structural property list and must be rebuilt after that list changes.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntArray;
import com.sap.xscript.core.ObjectFactory;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;

@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class StructureType extends com.sap.xscript.data.DataType {
	// The aspect and event flags are changed through setAspect and setEvent, which also clear the
	// matching annotation term when the flag is turned off; setting a flag to true adds no
	// annotation.
	private boolean _isAspect = false;
	private boolean _isEvent = false;
	private boolean canBeRemoved_ = false;
	private boolean isRemoved_ = false;
	// Both names start empty. getName returns the qualified name, while StructureTypeMap.add keys
	// types by the local name.
	private String localName_ = "";
	private String qualifiedName_ = "";
	private ObjectFactory objectFactory_;
	private boolean isAbstract_ = false;
	private boolean isClientOnly_ = false;
	private boolean isOpenType_ = false;
	// Created on first use by getAnnotations. It is read and written only through the synchronized
	// accessors at the end of the class.
	private AnnotationMap _annotations_;

	// Delegates to the annotation map's getRequiredForCaller and passes this type as the caller,
	// so that method decides what happens when the term is missing.
	public com.sap.xscript.data.Annotation getAnnotation(String term) {
		return this.getAnnotations().getRequiredForCaller(term, this);
	}

	public com.sap.xscript.data.AnnotationList getAnnotationList() {
		return this.getAnnotations().values();
	}

	public com.sap.xscript.data.AnnotationMap getAnnotationMap() {
		return this.getAnnotations();
	}

	// Creates and stores an empty map on the first call, so callers never receive null.
	public com.sap.xscript.data.AnnotationMap getAnnotations() {
		AnnotationMap map = this.get_annotations();
		if (map == null) {
			AnnotationMap newMap = new com.sap.xscript.data.AnnotationMap();
			this.set_annotations(newMap);
			return newMap;
		}
		return map;
	}

	public final boolean getCanBeRemoved() {
		return this.canBeRemoved_;
	}

	public final com.sap.xscript.data.PropertyList getCollectionProperties() {
		return this.collectionProperties_;
	}

	public final com.sap.xscript.data.PropertyList getComplexProperties() {
		return this.complexProperties_;
	}

	public final com.sap.xscript.data.PropertyList getExtensionProperties() {
		return this.extensionProperties_;
	}

	public final com.sap.xscript.data.PropertyMap getJsonFieldMap() {
		return this.jsonFieldMap_;
	}

	public final String getLocalName() {
		return this.localName_;
	}

	// Overrides the data type name with the qualified name, which is also what
	// StructureTypeList.SortBy orders by.
	@Override
	public String getName() {
		return this.getQualifiedName();
	}

	public final com.sap.xscript.data.PropertyList getNavigationProperties() {
		return this.navigationProperties_;
	}

	public final ObjectFactory getObjectFactory() {
		return this.objectFactory_;
	}

	public final com.sap.xscript.data.PropertyList getPersistentProperties() {
		return this.persistentProperties_;
	}

	// Resolves a name in up to three passes: the property map first. For entity types it then
	// checks the key properties by their own name. Only when the name contains a slash does it
	// check the key properties by the string form of their key path. Example: for "address/city",
	// missing from the map and from the key names, a key whose key path prints as "address/city"
	// is returned. If nothing matches, an UndefinedException is thrown.
	public com.sap.xscript.data.Property getProperty(String name) {
		Property property = getPropertyMap().get(name);
		if (property != null) return property;

		StructureType jsThis = this;

		// prepare dynamically looking up key properties with full or simple names
		if (jsThis instanceof EntityType) {
			EntityType entityType = (EntityType) jsThis;

			// lookup in simple keys
			PropertyList keyPropertyList = entityType.getKeyProperties();
			// This loop compares plain key names, so a key is still found by its simple name when
			// the property map has no entry for it.
			int keyPropertyCount = keyPropertyList.length();
			for (int keyPropertyIndex = 0; keyPropertyIndex < keyPropertyCount; keyPropertyIndex++) {
				Property keyPropertyItem = keyPropertyList.get(keyPropertyIndex);
				if (StringOperator.equal(keyPropertyItem.getName(), name))
					return keyPropertyItem;
			}

			// lookup in composite keys
			if (StringFunction.includes(name, "/")) {
				// Only keys whose hasKeyPath is true are compared; plain keys cannot match a
				// slashed name here.
				PropertyList keyProperties = entityType.getKeyProperties();
				int keyPathCount = keyProperties.length();
				for (int keyPathIndex = 0; keyPathIndex < keyPathCount; keyPathIndex++) {
					Property keyProperty = keyProperties.get(keyPathIndex);
					if (keyProperty.hasKeyPath() && StringOperator.equal(keyProperty.getKeyPath().toString(), name))
						return keyProperty;
				}
			}
		}

		// The message names the kind of type when isComplex or isEntity holds. Example: name "x"
		// on complex type "ns.T" gives: Property 'x' not found in complex type 'ns.T'.
		throw UndefinedException.withMessage(CharBuffer.join8("Property '", name,
				"' not found in", this.isComplex() ? " complex" : "", this.isEntity() ? " entity" : "", " type '",
				this.getQualifiedName(), "'."));
	}

	public final com.sap.xscript.data.PropertyArray getPropertyArray() {
		return this.propertyArray_;
	}

	public final com.sap.xscript.data.PropertyList getPropertyList() {
		return this.propertyList_;
	}

	public final com.sap.xscript.data.PropertyMap getPropertyMap() {
		return this.propertyMap_;
	}

	public final String getQualifiedName() {
		return this.qualifiedName_;
	}

	public final int getSourceLine() {
		return this.sourceLine_;
	}

	public final com.sap.xscript.data.PropertyList getStreamProperties() {
		return this.streamProperties_;
	}

	public final com.sap.xscript.data.PropertyList getStructuralProperties() {
		return this.structuralProperties_;
	}

	final IntArray getStructuralPropertyIDs() {
		return this.structuralPropertyIDs_;
	}

	public abstract boolean hasSubtypes();

	public abstract boolean hasSupertype();

	public final boolean isAbstract() {
		return this.isAbstract_;
	}

	public boolean isAspect() {
		return this._isAspect;
	}

	public final boolean isClientOnly() {
		return this.isClientOnly_;
	}

	public boolean isEvent() {
		return this._isEvent;
	}

	public final boolean isExtension() {
		return this.isExtension_;
	}

	public final boolean isInferred() {
		return this.isInferred_;
	}

	public final boolean isOpenType() {
		return this.isOpenType_;
	}

	public final boolean isRemoved() {
		return this.isRemoved_;
	}

	// Every property view starts as a shared empty instance rather than null, so the getters on a
	// fresh type return empty collections.
	private PropertyArray propertyArray_ = PropertyArray.empty;

	private PropertyList propertyList_ = PropertyList.empty;

	private PropertyMap propertyMap_ = PropertyMap.empty;

	private PropertyMap jsonFieldMap_ = PropertyMap.empty;

	private PropertyList streamProperties_ = PropertyList.empty;

	private PropertyList complexProperties_ = PropertyList.empty;

	private PropertyList collectionProperties_ = PropertyList.empty;

	private PropertyList persistentProperties_ = PropertyList.empty;

	private PropertyList structuralProperties_ = PropertyList.empty;

	private PropertyList navigationProperties_ = PropertyList.empty;
	private PropertyList extensionProperties_ = PropertyList.empty;
	private boolean isExtension_ = false;
	private boolean isInferred_ = false;

	// Parallel to structuralProperties_: entry i holds the id of structural property i, as filled
	// by setStructuralPropertyIDs().
	private IntArray structuralPropertyIDs_ = IntArray.empty;

	private int sourceLine_ = 0;

	public final void setAbstract(boolean value) {
		this.isAbstract_ = value;
	}

	// Does nothing unless the flag actually changes. Turning it off also removes the CDS Aspect
	// annotation term, and the boolean result of remove is discarded through Ignore.
	public void setAspect(boolean value) {
		boolean wasAspect = this._isAspect;
		if (wasAspect != value) {
			this._isAspect = value;
			if (!value) {
				Ignore.valueOf_boolean(this.getAnnotations().remove(
						"com.sap.cloud.server.odata.cds.v1.Aspect"));
			}
		}
	}

	public final void setCanBeRemoved(boolean value) {
		this.canBeRemoved_ = value;
	}

	public final void setClientOnly(boolean value) {
		this.isClientOnly_ = value;
	}

	public final void setCollectionProperties(com.sap.xscript.data.PropertyList value) {
		this.collectionProperties_ = value;
	}

	public final void setComplexProperties(com.sap.xscript.data.PropertyList value) {
		this.complexProperties_ = value;
	}

	// Same pattern as setAspect, for the Event annotation term: an unchanged value does no work,
	// and true does not add the annotation.
	public void setEvent(boolean value) {
		boolean wasEvent = this._isEvent;
		if (wasEvent != value) {
			this._isEvent = value;
			if (!value) {
				Ignore.valueOf_boolean(this.getAnnotations().remove("com.sap.cloud.server.odata.cds.v1.Event"));
			}
		}
	}

	public final void setExtension(boolean value) {
		this.isExtension_ = value;
	}

	public final void setExtensionProperties(com.sap.xscript.data.PropertyList value) {
		this.extensionProperties_ = value;
	}

	public final void setInferred(boolean value) {
		this.isInferred_ = value;
	}

	public final void setJsonFieldMap(com.sap.xscript.data.PropertyMap value) {
		this.jsonFieldMap_ = value;
	}

	public final void setLocalName(String value) {
		this.localName_ = value;
	}

	public final void setNavigationProperties(com.sap.xscript.data.PropertyList value) {
		this.navigationProperties_ = value;
	}

	public final void setObjectFactory(ObjectFactory value) {
		this.objectFactory_ = value;
	}

	public final void setOpenType(boolean value) {
		this.isOpenType_ = value;
	}

	public final void setPersistentProperties(com.sap.xscript.data.PropertyList value) {
		this.persistentProperties_ = value;
	}

	// These setters store only the given reference and do not update the other views, so callers
	// keep the array, list, map and kind lists in step themselves.
	public final void setPropertyArray(com.sap.xscript.data.PropertyArray value) {
		this.propertyArray_ = value;
	}

	public final void setPropertyList(com.sap.xscript.data.PropertyList value) {
		this.propertyList_ = value;
	}

	public final void setPropertyMap(com.sap.xscript.data.PropertyMap value) {
		this.propertyMap_ = value;
	}

	public final void setQualifiedName(String value) {
		this.qualifiedName_ = value;
	}

	public final void setRemoved(boolean value) {
		this.isRemoved_ = value;
	}

	public final void setSourceLine(int value) {
		this.sourceLine_ = value;
	}

	public final void setStreamProperties(com.sap.xscript.data.PropertyList value) {
		this.streamProperties_ = value;
	}

	public final void setStructuralProperties(com.sap.xscript.data.PropertyList value) {
		this.structuralProperties_ = value;
	}

	final void setStructuralPropertyIDs(IntArray value) {
		this.structuralPropertyIDs_ = value;
	}

	// Rebuilds the ID array from the current structural properties, so call it after
	// setStructuralProperties. Example: properties with ids 5, 7 and 9 give the array [5, 7, 9];
	// an empty list gives a zero-length array.
	void setStructuralPropertyIDs() {
		PropertyList structuralProperties = this.getStructuralProperties();
		int n = structuralProperties.length();
		IntArray ids = new IntArray(n);
		for (int i = 0; i < n; i++) {
			ids.set(i, structuralProperties.get(i).getId());
		}
		this.setStructuralPropertyIDs(ids);
	}

	// Locks on this instance, so a map stored by set_annotations is visible to a later
	// get_annotations on another thread.
	private final com.sap.xscript.data.AnnotationMap get_annotations() {
		synchronized (this) {
			return this._annotations_;
		}
	}

	private final void set_annotations(com.sap.xscript.data.AnnotationMap value) {
		synchronized (this) {
			this._annotations_ = value;
		}
	}

}
