/*
 * Describes an entity type as a StructureType carrying key properties, media information,
 * path-to-column mappings, count and draft counters, and a list of subtypes, with the supertype
 * stored as the structure's base. Values of the type are created through an ObjectFactory, which
 * can be registered directly or built from a class by reflection. Two shared instances, an
 * undefined placeholder and an abstract base, are assembled by static builders that call the
 * setters in sequence.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.ObjectFactory;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UnexpectedException;

public class EntityType extends StructureType {

  /**
   * The factory creates a fresh instance on each create call through the class's no-argument
   * constructor by reflection. Unchecked exceptions from construction pass through unchanged,
   * while checked ones such as InstantiationException are wrapped first in a RuntimeException and
   * then in an UnexpectedException.
   */
  public void setObjectFactoryWithClass(final Class<? extends EntityValue> cls) {
    setObjectFactory(new ObjectFactory() {
      public Object create() {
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
  public int getCode() {
    return 44;
  }

  final ColumnPaths getColumnPaths() {
    return columnPaths_;
  }

  final ColumnPathsList getComplexPathsList() {
    return complexPathsList_;
  }

  final ColumnPathsMap getComplexPathsMap() {
    return complexPathsMap_;
  }

  final public int getCountSets() {
    return countSets_;
  }

  final public CustomPathList getCustomPaths() {
    return customPaths_;
  }

  final public int getDraftSets() {
    return draftSets_;
  }

  final public PropertyList getKeyProperties() {
    return keyProperties_;
  }

  /**
   * Looks the name up in the property map first, and only on a miss scans the key properties for
   * one that has a key path and an equal name. A property that is found but not marked as a key,
   * such as a plain non-key field, throws "is not a key", and a name found in neither place throws
   * "was not found". Both errors are UndefinedException.
   */
  public Property getKeyProperty(String name) {
    Property property = getPropertyMap().get(name);
    if (property == null) {
      // Fall back to key properties that are addressed by a key path.
      PropertyList keyPropertyList = getKeyProperties();
      int keyPropertyCount = keyPropertyList.length();
      for (int keyPropertyIndex = 0; keyPropertyIndex < keyPropertyCount; keyPropertyIndex++) {
        Property keyProperty = keyPropertyList.get(keyPropertyIndex);
        if (keyProperty.hasKeyPath() && StringOperator.equal(keyProperty.getName(), name)) {
          property = keyProperty;
          break;
        }
      }
    }
    if (property != null) {
      if (property.isKey()) {
        return property;
      }
      else {
        throw UndefinedException.withMessage(CharBuffer.join5("Property '", name, "' is not a key in entity type '", getQualifiedName(), "'."));
      }
    }
    else {
      throw UndefinedException.withMessage(CharBuffer.join5("Key property '", name, "' was not found in entity type '", getQualifiedName(), "'."));
    }
  }

  final DraftKey getLastDraftKey() {
    return lastDraftKey_;
  }

  final public StreamProperty getMediaProperty() {
    return CheckProperty.isDefined(this, "mediaProperty", mediaProperty_);
  }

  final public StringMap getPathColumns() {
    return pathColumns_;
  }

  final public EntityTypeList getSubtypes() {
    return subtypes_;
  }

  /**
   * Returns null whenever the base is not an EntityType, so hasSupertype can return true while
   * this method returns null.
   */
  public EntityType getSupertype() {
    DataType base = get_base();
    if (base instanceof EntityType) {
      return (EntityType)base;
    }
    else {
      return null;
    }
  }

  @Override
  public boolean hasSubtypes() {
    // subtypes_ has no initial value, so a null list is replaced before its length is counted.
    return Default_empty_EntityTypeList.ifNull(getSubtypes()).length() != 0;
  }

  @Override
  public boolean hasSupertype() {
    return get_base() != null;
  }

  /**
   * Walks up the supertype chain by reference equality and never compares against this type
   * itself. For example, if C extends B and B extends A, C.inheritsFrom(A) first finds B, which is
   * not A, then recurses into B and finds A.
   */
  public boolean inheritsFrom(EntityType other) {
    EntityType myBase = getSupertype();
    if (myBase != null) {
      if (myBase == other) {
        return true;
      }
      else {
        return myBase.inheritsFrom(other);
      }
    }
    else {
      return false;
    }
  }

  final public boolean isMedia() {
    return isMedia_;
  }

  /**
   * Registers a factory method for instantiating values of this type.
   */
  public void registerFactory(ObjectFactory factory) {
    setObjectFactory(factory);
  }

  final void setColumnPaths(ColumnPaths value) {
    columnPaths_ = value;
  }

  final void setComplexPathsList(ColumnPathsList value) {
    complexPathsList_ = value;
  }

  final void setComplexPathsMap(ColumnPathsMap value) {
    complexPathsMap_ = value;
  }

  final public void setCountSets(int value) {
    countSets_ = value;
  }

  final public void setCustomPaths(CustomPathList value) {
    customPaths_ = value;
  }

  final public void setDraftSets(int value) {
    draftSets_ = value;
  }

  final public void setKeyProperties(PropertyList value) {
    keyProperties_ = value;
  }

  final void setLastDraftKey(DraftKey value) {
    lastDraftKey_ = value;
  }

  final public void setMedia(boolean value) {
    isMedia_ = value;
  }

  final public void setMediaProperty(StreamProperty value) {
    mediaProperty_ = value;
  }

  final public void setPathColumns(StringMap value) {
    pathColumns_ = value;
  }

  final public void setSubtypes(EntityTypeList value) {
    subtypes_ = value;
  }

  public void setSupertype(EntityType value) {
    set_base(value);
  }

  @Override
  public String toString() {
    // Only the kind and the qualified name are written, so two types with the same qualified name
    // print identically.
    AnyMap map = new AnyMap();
    map.set("@type", StringValue.of("EntityType"));
    map.set("name", StringValue.of(getQualifiedName()));
    return map.toString();
  }

  /**
   * Fluent API for registering a factory method for instantiating values of
   * this type.
   */
  public EntityType withFactory(ObjectFactory factory) {
    setObjectFactory(factory);
    return this;
  }

  private boolean isMedia_ = false;
  /**
   * Key properties, path columns and column paths start as shared empty values, but customPaths_,
   * mediaProperty_ and subtypes_ stay null until they are set.
   */
  private PropertyList keyProperties_ = PropertyList.empty;
  /**
   * Read through getMediaProperty, which passes the value to CheckProperty.isDefined together with
   * the property name.
   */
  private StreamProperty mediaProperty_;
  private CustomPathList customPaths_;
  private StringMap pathColumns_ = StringMap.empty;
  /**
   * Plain counters that the class only stores, starting at zero, and exposes through public
   * getters and setters.
   */
  private int countSets_ = 0;
  private int draftSets_ = 0;
  private ColumnPaths columnPaths_ = ColumnPaths.empty;
  private ColumnPathsList complexPathsList_ = ColumnPathsList.empty;
  private ColumnPathsMap complexPathsMap_ = ColumnPathsMap.empty;
  /**
   * Each instance gets its own DraftKey rather than sharing one across types.
   */
  private DraftKey lastDraftKey_ = new DraftKey();
  private EntityTypeList subtypes_;

  /**
   * Builds a type by applying the setters one by one, including those inherited from
   * StructureType, and leaves the remaining fields at their defaults.
   */
  private static EntityType _new1(String localName, PropertyList keyProperties, PropertyList streamProperties, String qualifiedName, PropertyList propertyList, PropertyList structuralProperties, PropertyList complexProperties, PropertyList navigationProperties, PropertyMap propertyMap, CustomPathList customPaths) {
    EntityType x = new EntityType();
    x.setLocalName(localName);
    x.setKeyProperties(keyProperties);
    x.setStreamProperties(streamProperties);
    x.setQualifiedName(qualifiedName);
    x.setPropertyList(propertyList);
    x.setStructuralProperties(structuralProperties);
    x.setComplexProperties(complexProperties);
    x.setNavigationProperties(navigationProperties);
    x.setPropertyMap(propertyMap);
    x.setCustomPaths(customPaths);
    return x;
  }

  /**
   * Identical to _new1 except that it also sets the abstract flag.
   */
  private static EntityType _new2(String localName, PropertyList keyProperties, PropertyList streamProperties, String qualifiedName, PropertyList propertyList, PropertyList structuralProperties, PropertyList complexProperties, PropertyList navigationProperties, PropertyMap propertyMap, CustomPathList customPaths, boolean isAbstract) {
    EntityType x = new EntityType();
    x.setLocalName(localName);
    x.setKeyProperties(keyProperties);
    x.setStreamProperties(streamProperties);
    x.setQualifiedName(qualifiedName);
    x.setPropertyList(propertyList);
    x.setStructuralProperties(structuralProperties);
    x.setComplexProperties(complexProperties);
    x.setNavigationProperties(navigationProperties);
    x.setPropertyMap(propertyMap);
    x.setCustomPaths(customPaths);
    x.setAbstract(isAbstract);
    return x;
  }

  /**
   * A placeholder type in which every list, map and custom path set is empty and both the local
   * and qualified names are "undefined".
   */
  final public static EntityType undefined = _new1("undefined", PropertyList.empty, PropertyList.empty, "undefined", PropertyList.empty, PropertyList.empty, PropertyList.empty, PropertyList.empty, PropertyMap.empty, CustomPathList.empty);
  /**
   * The only shared instance marked abstract, with the qualified name Edm.EntityType and no
   * properties of its own.
   */
  final public static EntityType abstractBase = _new2("EntityType", PropertyList.empty, PropertyList.empty, "Edm.EntityType", PropertyList.empty, PropertyList.empty, PropertyList.empty, PropertyList.empty, PropertyMap.empty, CustomPathList.empty, true);
}
