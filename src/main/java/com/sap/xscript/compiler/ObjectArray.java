/*
 * A fixed-size array of objects whose length is set at construction. A get or set outside that
 * length throws ArrayIndexOutOfBoundsException.
 */
package com.sap.xscript.compiler;

class ObjectArray
{
  private Object[] _buffer;
  
  public static final ObjectArray empty = new ObjectArray(0);
  
  public ObjectArray(int length)
  {
    _buffer = new Object[length];
  }
  
  public final Object get(int index)
  {
    return _buffer[index];
  }
  
  public final int length()
  {
    return _buffer.length;
  }
  
  public final void set(int index, Object value)
  {
    _buffer[index] = value;
  }
  
}
