/*
 * Describes an entity type on top of StructureType, adding key properties, custom paths, subtypes
 * and a media flag, and keeping its supertype in the parent's base slot through getMy_base and
 * setMy_base. Instances are filled in through setters. The two shared instances, undefined and
 * abstractBase, are built with empty property lists by the private _new1 and _new2 helpers, which
 * differ only in that _new2 also sets the abstract flag. An object factory can be given directly
 * or built from a class.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.ObjectFactory;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UnexpectedException;

public class EntityType extends StructureType {
	/**
	 * Sets the instance factory for this type from a class. The type of the entity value class MUST be assignable
	 * to EntityValue
	 *
	 * @param cls The class
	 */
	public void setObjectFactoryWithClass(final Class<? extends EntityValue> cls) {
		setObjectFactory(new ObjectFactory() {
			@Override
			public Object create() {
				// Each create calls the class's no-argument constructor through Class.newInstance.
				// Runtime exceptions pass through unchanged, while checked ones, including any
				// checked exception the constructor itself throws, are wrapped in a
				// RuntimeException and then in UnexpectedException.
				try {
					return cls.newInstance();
				} catch (RuntimeException rte) {
					throw rte;
				} catch (Exception ex) {
					throw UnexpectedException.withCause(new RuntimeException(ex));
				}
			}
		});
	}
	/**
	 * @return The type code
	 */
	@Override
	public int getCode() {
		return 52;
	}
	/**
	 * Unlike getKeyProperties, this and getSubtypes return the field with no defined-check, so
	 * they give null until set.
	 */
	public CustomPathList getCustomPaths() {
		return customPaths_;
	}
	public PropertyInfoList getKeyProperties() {
		{
			CheckProperty.isDefined(this, "EntityType.keyProperties", keyProperties_);
			return keyProperties_;
		}
	}
	public PropertyInfo getKeyProperty(String name) {
		{
			// Searches the full property map, then requires the key flag, so an unknown name and a
			// property that exists but has isKey false both raise UndefinedException with the name
			// and qualified type name in the message.
			PropertyInfo keyProperty = getPropertyMap().get(name);
			if (keyProperty == null || !keyProperty.isKey()) {
				throw UndefinedException.withMessage(CharBuffer.append5("Key property '", name,
					"' not found in entity type '", getQualifiedName(), "'."));
			}
			return keyProperty;
		}
	}
	public EntityTypeList getSubtypes() {
		return subtypes_;
	}
	public EntityType getSupertype() {
		{
			DataType _base = getMy_base();
			// A base that is some other DataType yields null here; hasSupertype tests only for a
			// non-null base, so it returns true for such a base.
			if (_base instanceof EntityType) {
				EntityType _baseStruct = (EntityType) _base;
				return _baseStruct;
			} else {
				return null;
			}
		}
	}
	public boolean hasSubtypes() {
		{
			// subtypes_ has no initializer, so a type whose setSubtypes was never called reports
			// false instead of failing.
			return getSubtypes() != null && getSubtypes().length() != 0;
		}
	}
	public boolean hasSupertype() {
		{
			return getMy_base() != null;
		}
	}
	public boolean isMedia() {
		return isMedia_;
	}
	public void setCustomPaths(CustomPathList value) {
		customPaths_ = value;
	}
	public void setKeyProperties(PropertyInfoList value) {
		keyProperties_ = value;
	}
	public void setMedia(boolean value) {
		isMedia_ = value;
	}
	public void setSubtypes(EntityTypeList value) {
		subtypes_ = value;
	}
	public void setSupertype(EntityType value) {
		setMy_base(value);
	}
	/**
	 * Returns a string representation of the value
	 *
	 * @return The string representation
	 */
	@Override
	public String toString() {
		// For abstractBase the map holds @type EntityType and name Edm.EntityType; the text form
		// is whatever AnyMap.toString produces.
		AnyMap map = new AnyMap();
		map.set("@type", StringValue.of("EntityType"));
		map.set("name", StringValue.of(getQualifiedName()));
		return map.toString();
	}
	/**
	 * Same as setObjectFactory but returns this for chaining.
	 */
	public EntityType withFactory(ObjectFactory factory) {
		setObjectFactory(factory);
		return this;
	}
	private static EntityType _new1(PropertyInfoList keyProperties_1, PropertyInfoList propertyList_1,
		PropertyInfoList streamProperties_1, String localName_1, PropertyInfoList complexProperties_1,
		PropertyInfoList navigationProperties_1, CustomPathList customPaths_1,
		PropertyInfoList structuralProperties_1, PropertyInfoMap propertyMap_1, String qualifiedName_1) {
		EntityType eT = new EntityType();
		eT.setKeyProperties(keyProperties_1);
		eT.setPropertyList(propertyList_1);
		eT.setStreamProperties(streamProperties_1);
		eT.setLocalName(localName_1);
		eT.setComplexProperties(complexProperties_1);
		eT.setNavigationProperties(navigationProperties_1);
		eT.setCustomPaths(customPaths_1);
		eT.setStructuralProperties(structuralProperties_1);
		eT.setPropertyMap(propertyMap_1);
		eT.setQualifiedName(qualifiedName_1);
		return (eT);
	}
	private static EntityType _new2(PropertyInfoList keyProperties_2, boolean isAbstract, PropertyInfoList
		propertyList_2, PropertyInfoList streamProperties_2, String localName_2, PropertyInfoList
		complexProperties_2, PropertyInfoList navigationProperties_2, CustomPathList customPaths_2,
		PropertyInfoList structuralProperties_2, PropertyInfoMap propertyMap_2, String qualifiedName_2) {
		EntityType eT = new EntityType();
		eT.setKeyProperties(keyProperties_2);
		eT.setAbstract(isAbstract);
		eT.setPropertyList(propertyList_2);
		eT.setStreamProperties(streamProperties_2);
		eT.setLocalName(localName_2);
		eT.setComplexProperties(complexProperties_2);
		eT.setNavigationProperties(navigationProperties_2);
		eT.setCustomPaths(customPaths_2);
		eT.setStructuralProperties(structuralProperties_2);
		eT.setPropertyMap(propertyMap_2);
		eT.setQualifiedName(qualifiedName_2);
		return (eT);
	}
	/**
	 * Shared placeholder whose local and qualified names are both undefined, with every list and
	 * map empty.
	 */
	public static final EntityType undefined = EntityType._new1(PropertyInfoList.empty, PropertyInfoList.empty,
		PropertyInfoList.empty, "undefined", PropertyInfoList.empty, PropertyInfoList.empty, CustomPathList.empty,
		PropertyInfoList.empty, PropertyInfoMap.empty, "undefined");
	/**
	 * Shared abstract root with local name EntityType and qualified name Edm.EntityType.
	 */
	public static final EntityType abstractBase = EntityType._new2(PropertyInfoList.empty, true, PropertyInfoList
		.empty, PropertyInfoList.empty, "EntityType", PropertyInfoList.empty, PropertyInfoList.empty,
		CustomPathList.empty, PropertyInfoList.empty, PropertyInfoMap.empty, "Edm.EntityType");
	/**
	 * Starts false, so only setMedia(true) marks the type as media.
	 */
	private boolean isMedia_ = false;
	private PropertyInfoList keyProperties_;
	private CustomPathList customPaths_;
	private EntityTypeList subtypes_;
}
