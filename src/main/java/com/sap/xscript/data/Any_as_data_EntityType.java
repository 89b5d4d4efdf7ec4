/*
 * Casts any value to EntityType, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

abstract class Any_as_data_EntityType {

  public static EntityType cast(Object value) {
    if (value instanceof EntityType) {
      return (EntityType)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.EntityType");
  }

}
