/*
 * Cursor over a Java map's entry iterator. next advances, caches the entry's key and value and
 * returns true, or returns false once the entries run out. Both getters report the cached entry,
 * so call next first; until then the stored key and value are null.
 */
package com.sap.xscript.core;

import java.util.Iterator;
import java.util.Map;

public class MapIteratorFromObject
{

  public MapIteratorFromObject(Map<Object,Object> map)
  {
    _iterator=map.entrySet().iterator();    
  }

  private final Iterator<Map.Entry<Object, Object>> _iterator;
  
  public final Object getKey()
  {
    return NullableObject.getValue(_key);
  }
  private Object _key=null;
    
  public final Object getValue()
  {
    return _value;
  }
  private Object _value=null;

  public final boolean next()
  {
    Iterator<Map.Entry<Object, Object>> iterator = _iterator;
    if (iterator.hasNext())
    {
      Map.Entry<Object, Object> entry = iterator.next();
      _key = entry.getKey();
      _value = entry.getValue();
      return true;
    }
    return false;
  }
}
