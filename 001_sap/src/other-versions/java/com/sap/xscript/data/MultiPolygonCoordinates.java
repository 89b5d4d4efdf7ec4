/*
 * A list of PolygonCoordinates built on the untyped list that ListBase holds. Mutators pass
 * straight to getUntypedList(), and reads such as get, first, last, pop and shift cast the stored
 * element back through Any_as_xscript_data_PolygonCoordinates. add, addAll, reverse and sort
 * return this for chaining. copy and slice produce a new instance. share builds a typed list out
 * of any ListBase or java.util.List. Iteration runs over a GenericList wrapper made by toGeneric.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

public class MultiPolygonCoordinates extends ListBase implements Iterable<PolygonCoordinates>
{
  public MultiPolygonCoordinates()
  {
    this(4);
  }

  public MultiPolygonCoordinates(int initialLength)
  {
    super(initialLength);
  }

  public MultiPolygonCoordinates add(PolygonCoordinates value)
  {
    getUntypedList().add(value);
    return this;
  }

  public MultiPolygonCoordinates addAll(MultiPolygonCoordinates values)
  {
    getUntypedList().addAll(values.getUntypedList());
    return this;
  }

  public MultiPolygonCoordinates copy()
  {
    // slice(0) leaves the end at Integer.MAX_VALUE, so the copy takes the range from the start
    // through whatever end endRange derives, in a new backing list.
    return slice(0);
  }

  public PolygonCoordinates first()
  {
    return Any_as_xscript_data_PolygonCoordinates.cast(getUntypedList().first());
  }

  public PolygonCoordinates get(int index)
  {
    return Any_as_xscript_data_PolygonCoordinates.cast(getUntypedList().get(index));
  }

  public boolean includes(PolygonCoordinates value)
  {
    // Relies on indexOf returning -1 for a missing value, searching from index 0.
    return indexOf(value) != -1;
  }

  public int indexOf(PolygonCoordinates value)
  {
    return indexOf(value, 0);
  }

  public int indexOf(PolygonCoordinates value, int start)
  {
    return getUntypedList().indexOf(value, start);
  }

  public void insert(int index, PolygonCoordinates value)
  {
    getUntypedList().insert(index, value);
  }

  public void insertAll(int index, MultiPolygonCoordinates values)
  {
    getUntypedList().insertAll(index, values.getUntypedList());
  }

  @Override public java.util.Iterator<PolygonCoordinates> iterator()
  {
    // A new GenericList wrapper is created on every call, and its iterator is returned.
    return toGeneric().iterator();
  }

  public PolygonCoordinates last()
  {
    return Any_as_xscript_data_PolygonCoordinates.cast(getUntypedList().last());
  }

  public int lastIndexOf(PolygonCoordinates value)
  {
    // The start is given as Integer.MAX_VALUE, and the untyped list decides where that places the
    // backward search.
    return lastIndexOf(value, Integer.MAX_VALUE);
  }

  public int lastIndexOf(PolygonCoordinates value, int start)
  {
    return getUntypedList().lastIndexOf(value, start);
  }

  public PolygonCoordinates pop()
  {
    return Any_as_xscript_data_PolygonCoordinates.cast(getUntypedList().pop());
  }

  public int push(PolygonCoordinates value)
  {
    return getUntypedList().push(value);
  }

  public MultiPolygonCoordinates reverse()
  {
    getUntypedList().reverse();
    return this;
  }

  public void set(int index, PolygonCoordinates value)
  {
    getUntypedList().set(index, value);
  }

  public static MultiPolygonCoordinates share(java.util.List<PolygonCoordinates> values)
  {
    // The java.util.List is wrapped in a GenericList and turned into an untyped-backed list, then
    // handled by the ListBase overload below.
    return share(new GenericList<PolygonCoordinates>(values).toAnyList());
  }

  /**
   * Elements that are PolygonCoordinates are added to the result in source order. Any element that
   * is not one, null included, is left out and sets copyNeeded instead. shareWith then receives
   * the source and that flag. Example: a source of [a, 7, null] gives a result of [a] with
   * copyNeeded true, while a source of [a, b] gives [a, b] with copyNeeded false.
   */
  public static MultiPolygonCoordinates share(ListBase list)
  {
    UntypedList values = list.getUntypedList();
    int count = values.length();

    MultiPolygonCoordinates result = new MultiPolygonCoordinates(count);

    boolean copyNeeded = false;
    for (int i = 0; i < count; i++)
    {

      Object element = values.get(i);

      if (element instanceof PolygonCoordinates)
      {
        PolygonCoordinates typed = (PolygonCoordinates)element;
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

  public PolygonCoordinates shift()
  {
    return Any_as_xscript_data_PolygonCoordinates.cast(getUntypedList().shift());
  }

  public MultiPolygonCoordinates slice(int start)
  {
    return slice(start, Integer.MAX_VALUE);
  }

  public MultiPolygonCoordinates slice(int start, int end)
  {
    UntypedList orig = getUntypedList();
    // The raw arguments are turned into bounds by the untyped list. The new list is sized to e -
    // s, and addRange fills it from orig between s and e.
    int s = orig.startRange(start);
    int e = orig.endRange(end);

    MultiPolygonCoordinates slice = new MultiPolygonCoordinates(e - s);
    slice.getUntypedList().addRange(orig, s, e);

    return slice;
  }

  public MultiPolygonCoordinates sort()
  {
    getUntypedList().sort();
    return this;
  }


  public java.util.List<PolygonCoordinates> toGeneric()
  {
    return new GenericList<PolygonCoordinates>(this) ;
  }

  public int unshift(PolygonCoordinates value)
  {
    return getUntypedList().unshift(value);
  }

/**
 * A static instance shared by all callers, constructed with Integer.MIN_VALUE passed as the
 * initial length.
 */
public static final MultiPolygonCoordinates empty = new MultiPolygonCoordinates(Integer.MIN_VALUE);

}
