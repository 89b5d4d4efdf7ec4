/*
 * Cursor over a String-keyed Java map's entry iterator. next caches the next key and value and
 * returns true, or returns false at the end. Before the first next, getKey gives the empty string
 * and getValue gives null; the constructor is package-private.
 */
package com.sap.xscript.core;

import java.util.Iterator;
import java.util.Map;

public class MapIteratorFromString
{

  MapIteratorFromString(Map<String,Object> map)
  {
    _iterator=map.entrySet().iterator();    
  }

  private final Iterator<Map.Entry<String, Object>> _iterator;

  public final String getKey()
  {
    return _key;
  }
  private String _key = "";

  public final Object getValue()
  {
    return _value;
  }
  private Object _value=null;

  public final boolean next()
  {
    Iterator<Map.Entry<String, Object>> iterator = _iterator;
    if (iterator.hasNext())
    {
      Map.Entry<String, Object> entry = iterator.next();
      _key = entry.getKey();
      _value = entry.getValue();
      return true;
    }
    return false;
  }
}
