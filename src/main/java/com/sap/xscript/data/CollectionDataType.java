/*
 * Holds the DataType constants for collections under type codes 46 to 51. These are the untyped
 * List, Map and Set types, plus list types whose elements are data, complex and entity values.
 */
package com.sap.xscript.data;

abstract class CollectionDataType {
  
  public static final DataType LIST;
  
  public static final DataType MAP;
  
  public static final DataType SET;
  
  public static final DataType DATA_VALUE_LIST;
  
  public static final DataType COMPLEX_VALUE_LIST;
  
  public static final DataType ENTITY_VALUE_LIST;
  
  static {
    LIST = DataType.newType(46,"List");
    MAP = DataType.newType(47,"Map");
    SET = DataType.newType(48,"Set");
    DATA_VALUE_LIST = DataType.newList(49,AbstractDataType.DATA_VALUE);
    COMPLEX_VALUE_LIST = DataType.newList(50,AbstractDataType.COMPLEX_VALUE);
    ENTITY_VALUE_LIST = DataType.newList(51,AbstractDataType.ENTITY_VALUE);
  }
}
