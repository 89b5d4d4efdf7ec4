/*
 * Mutable holder for one schema: its name and alias and its named definitions of methods, simple,
 * enum, complex and entity types, entity sets, containers and annotation terms. Annotations are
 * kept both as a list and as a map. Only name and alias have setters. Each collection is created
 * empty with the object and returned by its getter, so callers fill it in place.
 */
package com.sap.xscript.data;

/**
 * Schema specification.
 */
public class DataSchema
{
  public String getAlias() { return alias_; }
  public AnnotationList getAnnotationList() { return annotationList_; }
  public AnnotationMap getAnnotationMap() { return annotationMap_; }
  public AnnotationTermMap getAnnotationTerms() { return annotationTerms_; }
  public ComplexTypeMap getComplexTypes() { return complexTypes_; }
  public DataMethodMap getDataMethods() { return dataMethods_; }
  public EntityContainerMap getEntityContainers() { return entityContainers_; }
  public EntitySetMap getEntitySets() { return entitySets_; }
  public EntityTypeMap getEntityTypes() { return entityTypes_; }
  public EnumTypeMap getEnumTypes() { return enumTypes_; }
  public String getName() { return name_; }
  public SimpleTypeMap getSimpleTypes() { return simpleTypes_; }
  public void setAlias(String value) { alias_ = value; }
  public void setName(String value) { name_ = value; }
  /**
   * Name starts as an empty string, but alias starts null until set.
   */
  private String name_ = "";
  private String alias_;
  private DataMethodMap dataMethods_ = new DataMethodMap();
  private SimpleTypeMap simpleTypes_ = new SimpleTypeMap();
  private EnumTypeMap enumTypes_ = new EnumTypeMap();
  private ComplexTypeMap complexTypes_ = new ComplexTypeMap();
  private EntityTypeMap entityTypes_ = new EntityTypeMap();
  private EntitySetMap entitySets_ = new EntitySetMap();
  private EntityContainerMap entityContainers_ = new EntityContainerMap();
  private AnnotationTermMap annotationTerms_ = new AnnotationTermMap();
  private AnnotationList annotationList_ = new AnnotationList();
  private AnnotationMap annotationMap_ = new AnnotationMap();
}
