/*
 * List of floats stored as FloatValue objects in the untyped list held by ListBase. Adders and
 * setters wrap each float with FloatValue.of, and getters unwrap with FloatValue.unwrap. Copies
 * and slices build new lists over the range that startRange and endRange compute. share turns any
 * ListBase into a float view tied to its source through shareWith.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

public class FloatList extends ListBase
{
  public FloatList(int capacity)
  {
    super(capacity);
  }

  public FloatList()
  {
    this(4);
  }

  public final void add(float item)
  {
    getUntypedList().add(FloatValue.of(item));
  }

  public final void addAll(FloatList list)
  {
    getUntypedList().addAll(list.getUntypedList());
  }

  public final FloatList addThis(float item)
  {
    add(item);
    return this;
  }

  /**
   * slice(0) puts the same items into a new list, so later changes to either list leave the
   * other's order and length alone.
   */
  public final FloatList copy()
  {
    return slice(0);
  }

  public final float first()
  {
    return FloatValue.unwrap(getUntypedList().first());
  }

  public final float get(int index)
  {
    return FloatValue.unwrap(getUntypedList().get(index));
  }

  public final boolean includes(float item)
  {
    return indexOf(item) != -1;
  }

  public final int indexOf(float item)
  {
    return indexOf(item,0);
  }

  public final int indexOf(float item, int start)
  {
    return getUntypedList().indexOf(FloatValue.of(item),start);
  }

  public final void insertAll(int index, FloatList list)
  {
    getUntypedList().insertAll(index,list.getUntypedList());
  }

  public final void insertAt(int index, float item)
  {
    getUntypedList().insertAt(index,FloatValue.of(item));
  }

  public final float last()
  {
    return FloatValue.unwrap(getUntypedList().last());
  }

  public final int lastIndexOf(float item)
  {
    // Integer.MAX_VALUE as start is the same open-ended bound that slice uses for its end, leaving
    // the range limit to the untyped list.
    return lastIndexOf(item,java.lang.Integer.MAX_VALUE);
  }

  public final int lastIndexOf(float item, int start)
  {
    return getUntypedList().lastIndexOf(FloatValue.of(item),start);
  }

  public static FloatList of(float... items)
  {
    // Sized up front to the number of items.
    FloatList list = new FloatList(items.length);
    for (float item : items)
      list.add(item);
    return list;
  }

  public final void set(int index, float item)
  {
    getUntypedList().set(index, FloatValue.of(item));
  }

  /**
   * Builds a fresh typed list from the source's FloatValue items, in order. The replace flag
   * passed to shareWith records whether any item was skipped.
   */
  public static FloatList share(ListBase list)
  {
    UntypedList items = list.getUntypedList();
    int n = items.length();
    FloatList result = new FloatList(n);
    boolean replace = false;
    for (int i = 0; i < n; i++)
    {
      Object item = items.get(i);
      if (item instanceof FloatValue)
      {
        float floatItem = FloatValue.unwrap(item);
        result.add(floatItem);
      }
      else
      {
        // Items that are not floats are skipped and the shared list is marked for replacement
        replace = true;
      }
    }
    result.shareWith(list,replace);
    return result;
  }

  public final float single()
  {
    return FloatValue.unwrap(getUntypedList().single());
  }

  public final FloatList slice(int start)
  {
    return slice(start,java.lang.Integer.MAX_VALUE);
  }

  public final FloatList slice(int start, int end)
  {
    UntypedList list = getUntypedList();
    // startRange and endRange turn the requested bounds into indexes of this list, and their
    // difference sizes the result.
    int startIndex = list.startRange(start);
    int endIndex = list.endRange(end);
    FloatList result = new FloatList(endIndex - startIndex);
    result.getUntypedList().addRange(list,startIndex,endIndex);
    return result;
  }

  /**
   * Sorts a copy, leaving this list's order unchanged.
   */
  public FloatList sorted()
  {
    FloatList result = copy();
    result.sort();
    return result;
  }

  public static final FloatList empty = new FloatList(java.lang.Integer.MIN_VALUE);
}
