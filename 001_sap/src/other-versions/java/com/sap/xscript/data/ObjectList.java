/*
 * A list of arbitrary objects built on ListBase's untyped list. Writes go straight to
 * getUntypedList(), and reads pass through AnyAsObject.cast. add, addAll, reverse and sort return
 * this. copy and slice fill a new ObjectList. share converts any ListBase or java.util.List, and
 * iteration uses the GenericList wrapper from toGeneric.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.AnyAsObject;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

public class ObjectList extends ListBase implements Iterable<Object>
{
  public ObjectList()
  {
    this(4);
  }

  public ObjectList(int initialLength)
  {
    super(initialLength);
  }

  public ObjectList add(Object value)
  {
    getUntypedList().add(value);
    return this;
  }

  public ObjectList addAll(ObjectList values)
  {
    getUntypedList().addAll(values.getUntypedList());
    return this;
  }

  public ObjectList copy()
  {
    // Built as slice from 0 with the default Integer.MAX_VALUE end, so the copy gets its own
    // backing list.
    return slice(0);
  }

  public Object first()
  {
    return AnyAsObject.cast(getUntypedList().first());
  }

  public Object get(int index)
  {
    return AnyAsObject.cast(getUntypedList().get(index));
  }

  public boolean includes(Object value)
  {
    // A result of -1 from indexOf, searching from 0, means the value is not present.
    return indexOf(value) != -1;
  }

  public int indexOf(Object value)
  {
    return indexOf(value, 0);
  }

  public int indexOf(Object value, int start)
  {
    return getUntypedList().indexOf(value, start);
  }

  public void insert(int index, Object value)
  {
    getUntypedList().insert(index, value);
  }

  public void insertAll(int index, ObjectList values)
  {
    getUntypedList().insertAll(index, values.getUntypedList());
  }

  @Override public java.util.Iterator<Object> iterator()
  {
    return toGeneric().iterator();
  }

  public Object last()
  {
    return AnyAsObject.cast(getUntypedList().last());
  }

  public int lastIndexOf(Object value)
  {
    // Integer.MAX_VALUE is handed on as the start, leaving its bounding to the untyped list.
    return lastIndexOf(value, Integer.MAX_VALUE);
  }

  public int lastIndexOf(Object value, int start)
  {
    return getUntypedList().lastIndexOf(value, start);
  }

  public Object pop()
  {
    return AnyAsObject.cast(getUntypedList().pop());
  }

  public int push(Object value)
  {
    return getUntypedList().push(value);
  }

  public ObjectList reverse()
  {
    getUntypedList().reverse();
    return this;
  }

  public void set(int index, Object value)
  {
    getUntypedList().set(index, value);
  }

  public static ObjectList share(java.util.List<Object> values)
  {
    return share(new GenericList<Object>(values).toAnyList());
  }

  /**
   * Because every non-null reference is an Object, the instanceof test fails only for null. Null
   * elements are therefore dropped from the result, and they are the only thing that sets
   * copyNeeded. Example: [a, null, b] yields [a, b] with copyNeeded true before shareWith is
   * called with the source.
   */
  public static ObjectList share(ListBase list)
  {
    UntypedList values = list.getUntypedList();
    int count = values.length();

    ObjectList result = new ObjectList(count);

    boolean copyNeeded = false;
    for (int i = 0; i < count; i++)
    {

      Object element = values.get(i);

      if (element instanceof Object)
      {
        Object typed = (Object)element;
        result.add(typed);
      }
      else
      {
        copyNeeded = true;
      }
    }

    result.shareWith(list, copyNeeded);
    return result;
  }

  public Object shift()
  {
    return AnyAsObject.cast(getUntypedList().shift());
  }

  public ObjectList slice(int start)
  {
    return slice(start, Integer.MAX_VALUE);
  }

  public ObjectList slice(int start, int end)
  {
    UntypedList orig = getUntypedList();
    // The bounds come from startRange and endRange. The new list is presized to e - s, then
    // addRange copies that range.
    int s = orig.startRange(start);
    int e = orig.endRange(end);

    ObjectList slice = new ObjectList(e - s);
    slice.getUntypedList().addRange(orig, s, e);

    return slice;
  }

  public ObjectList sort()
  {
    getUntypedList().sort();
    return this;
  }


  public java.util.List<Object> toGeneric()
  {
    return new GenericList<Object>(this) ;
  }

  public int unshift(Object value)
  {
    return getUntypedList().unshift(value);
  }

/**
 * A single static instance reused by every caller, created with Integer.MIN_VALUE as its initial
 * length.
 */
public static final ObjectList empty = new ObjectList(Integer.MIN_VALUE);

}
