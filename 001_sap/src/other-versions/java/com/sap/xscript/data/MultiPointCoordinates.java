/*
 * A list of PointCoordinates built on the untyped list that ListBase holds. Each mutator passes
 * straight to getUntypedList(), and each read casts the stored element back through
 * Any_as_xscript_data_PointCoordinates. add, addAll, reverse and sort return this so calls can be
 * chained. copy and slice build a fresh instance. share builds one from another list's contents.
 * Iteration goes through toGeneric, which wraps this list in a GenericList.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

public class MultiPointCoordinates extends ListBase implements Iterable<PointCoordinates>
{
  public MultiPointCoordinates()
  {
    this(4);
  }

  public MultiPointCoordinates(int initialLength)
  {
    super(initialLength);
  }

  public MultiPointCoordinates add(PointCoordinates value)
  {
    getUntypedList().add(value);
    return this;
  }

  public MultiPointCoordinates addAll(MultiPointCoordinates values)
  {
    getUntypedList().addAll(values.getUntypedList());
    return this;
  }

  public MultiPointCoordinates copy()
  {
    // A full copy is slice from index 0 with the end left at Integer.MAX_VALUE, so the result is a
    // separate MultiPointCoordinates with its own backing list.
    return slice(0);
  }

  public PointCoordinates first()
  {
    return Any_as_xscript_data_PointCoordinates.cast(getUntypedList().first());
  }

  public PointCoordinates get(int index)
  {
    return Any_as_xscript_data_PointCoordinates.cast(getUntypedList().get(index));
  }

  public boolean includes(PointCoordinates value)
  {
    // indexOf returns -1 when the value is absent, so this is a search that starts at index 0.
    return indexOf(value) != -1;
  }

  public int indexOf(PointCoordinates value)
  {
    return indexOf(value, 0);
  }

  public int indexOf(PointCoordinates value, int start)
  {
    return getUntypedList().indexOf(value, start);
  }

  public void insert(int index, PointCoordinates value)
  {
    getUntypedList().insert(index, value);
  }

  public void insertAll(int index, MultiPointCoordinates values)
  {
    getUntypedList().insertAll(index, values.getUntypedList());
  }

  @Override public java.util.Iterator<PointCoordinates> iterator()
  {
    // Each call wraps this list in a new GenericList through toGeneric and iterates that wrapper.
    return toGeneric().iterator();
  }

  public PointCoordinates last()
  {
    return Any_as_xscript_data_PointCoordinates.cast(getUntypedList().last());
  }

  public int lastIndexOf(PointCoordinates value)
  {
    // Integer.MAX_VALUE is passed as the start bound, which leaves the untyped list to place where
    // the backward search begins.
    return lastIndexOf(value, Integer.MAX_VALUE);
  }

  public int lastIndexOf(PointCoordinates value, int start)
  {
    return getUntypedList().lastIndexOf(value, start);
  }

  public PointCoordinates pop()
  {
    return Any_as_xscript_data_PointCoordinates.cast(getUntypedList().pop());
  }

  public int push(PointCoordinates value)
  {
    return getUntypedList().push(value);
  }

  public MultiPointCoordinates reverse()
  {
    getUntypedList().reverse();
    return this;
  }

  public void set(int index, PointCoordinates value)
  {
    getUntypedList().set(index, value);
  }

  public static MultiPointCoordinates share(java.util.List<PointCoordinates> values)
  {
    return share(new GenericList<PointCoordinates>(values).toAnyList());
  }

  /**
   * Copies every PointCoordinates element of the source into a new list, in order. Any other
   * element only sets copyNeeded, and that includes null, because instanceof is false for null.
   * The flag and the source list then go to shareWith, so that call learns whether the source held
   * elements this type could not take. Example: for a source of [p1, "x", p2], the result holds p1
   * and p2 and copyNeeded is true.
   */
  public static MultiPointCoordinates share(ListBase list)
  {
    UntypedList values = list.getUntypedList();
    int count = values.length();

    MultiPointCoordinates result = new MultiPointCoordinates(count);

    boolean copyNeeded = false;
    for (int i = 0; i < count; i++)
    {

      Object element = values.get(i);

      if (element instanceof PointCoordinates)
      {
        PointCoordinates typed = (PointCoordinates)element;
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

  public PointCoordinates shift()
  {
    return Any_as_xscript_data_PointCoordinates.cast(getUntypedList().shift());
  }

  public MultiPointCoordinates slice(int start)
  {
    return slice(start, Integer.MAX_VALUE);
  }

  public MultiPointCoordinates slice(int start, int end)
  {
    // s and e are the bounds that startRange and endRange derive from the arguments. The new list
    // is presized to e - s before addRange copies that range from orig.
    UntypedList orig = getUntypedList();
    int s = orig.startRange(start);
    int e = orig.endRange(end);

    MultiPointCoordinates slice = new MultiPointCoordinates(e - s);
    slice.getUntypedList().addRange(orig, s, e);

    return slice;
  }

  public MultiPointCoordinates sort()
  {
    getUntypedList().sort();
    return this;
  }


  public java.util.List<PointCoordinates> toGeneric()
  {
    return new GenericList<PointCoordinates>(this) ;
  }

  public int unshift(PointCoordinates value)
  {
    return getUntypedList().unshift(value);
  }

/**
 * One static instance is shared by every caller. It is built with Integer.MIN_VALUE as its initial
 * length rather than a count.
 */
public static final MultiPointCoordinates empty = new MultiPointCoordinates(Integer.MIN_VALUE);

}
