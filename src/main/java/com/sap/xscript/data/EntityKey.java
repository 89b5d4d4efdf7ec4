/*
 * Keeps an entity's key values in a DataValueMap, keyed by property name. with and withProperty
 * fill the map in chaining style, and toString shows the map.
 */
package com.sap.xscript.data;

/**
 * Identifies an entity within its entity set by the values of its key properties, held by
 * property name. QueryFormatter.formatEntityKey writes it as a key predicate such as "(1)" or
 * "(A=1,B='x')".
 */
public class EntityKey
{
  private final DataValueMap map_ = new DataValueMap();

  public EntityKey()
  {
  }

  public DataValueMap getMap()
  {
    return map_;
  }

  /**
   * Sets the value for the named key property and returns this, for chaining.
   */
  public EntityKey with(String name, DataValue value)
  {
    getMap().set(name, value);
    return this;
  }

  /**
   * This behaves exactly like with, using the property's name as the key.
   */
  public EntityKey withProperty(Property property, DataValue value)
  {
    return with(property.getName(), value);
  }

  @Override
  public String toString()
  {
    return getMap().toString();
  }
}
