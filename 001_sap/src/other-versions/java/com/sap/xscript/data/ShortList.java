/*
 * Keeps a growable list of short numbers on top of ListBase's untyped list. Each short is boxed as
 * a ShortValue on the way in and unboxed with ShortValue.getShort on the way out, so reads throw
 * CastException for any element that is not a ShortValue. Most methods pass straight through to
 * UntypedList. slice, copy and share build a new ShortList, and iteration goes through the
 * java.util.List view from toGeneric.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class ShortList extends ListBase implements Iterable<Short>
{
public static final ShortList empty;

static
{
  empty = new ShortList(Integer.MIN_VALUE);
}

public ShortList()
{
  this(4);
}

public ShortList(int capacity)
{
  super(capacity);
}

public ShortList add(short item)
{
  // Boxing here is what lets every reader unbox the element with ShortValue.getShort.
  getUntypedList().add(ShortValue.of(item));
  return this;
}

public ShortList addAll(ShortList list)
{
  getUntypedList().addAll(list.getUntypedList());
  return this;
}

public ShortList copy()
{
  return slice(0);
}

public short first()
{
  return ShortValue.getShort(getUntypedList().first());
}

public short get(int index)
{
  return ShortValue.getShort(getUntypedList().get(index));
}

public boolean includes(short item)
{
  return indexOf(item) != -1;
}

public int indexOf(short item)
{
  return indexOf(item, 0);
}

public int indexOf(short item, int start)
{
  // The search value is boxed first, so UntypedList.indexOf matches ShortValue objects, whose
  // equals compares their short values.
  return getUntypedList().indexOf(ShortValue.of(item), start);
}

public void insert(int index, short item)
{
  getUntypedList().insert(index, ShortValue.of(item));
}

public void insertAll(int index, ShortList list)
{
  getUntypedList().insertAll(index, list.getUntypedList());
}

public Iterator<Short> iterator()
{
  return toGeneric().iterator();
}

public short last()
{
  return ShortValue.getShort(getUntypedList().last());
}

public int lastIndexOf(short item)
{
  // Passes the largest int as the start and leaves UntypedList.lastIndexOf to fit it to the list's
  // range.
  return lastIndexOf(item, Integer.MAX_VALUE);
}

public int lastIndexOf(short item, int start)
{
  return getUntypedList().lastIndexOf(ShortValue.of(item), start);
}

public short pop()
{
  return ShortValue.getShort(getUntypedList().pop());
}

public int push(short item)
{
  return getUntypedList().push(ShortValue.of(item));
}

public ShortList reverse()
{
  getUntypedList().reverse();
  return this;
}

public void set(int index, short item)
{
  getUntypedList().set(index, ShortValue.of(item));
}

public static ShortList share(List<Short> list)
{
  return share(new GenericList.OfShort(list).toAnyList());
}

public static ShortList share(ListBase list)
{
  // Copies only the ShortValue elements into the new list and sets replace when any element is of
  // another type. For example, [ShortValue 1, "x", ShortValue 3] gives a result of [1, 3] with
  // replace true, and both are then handed to shareWith.
  UntypedList items = list.getUntypedList();
  int n = items.length();
  ShortList result = new ShortList(n);
  boolean replace = false;
  for (int i = 0; i < n; i++)
  {
    Object item = items.get(i);
    if (item instanceof ShortValue)
    {
      short value = ShortValue.getShort(item);
      result.add(value);
    }
    else
    {
      replace = true;
    }
  }
  result.shareWith(list, replace);
  return result;
}

public short shift()
{
  return ShortValue.getShort(getUntypedList().shift());
}

public ShortList slice(int start)
{
  return slice(start, Integer.MAX_VALUE);
}

public ShortList slice(int startIndex, int endIndex)
{
  UntypedList list = getUntypedList();
  int start = list.startRange(startIndex);
  int end = list.endRange(endIndex);
  // The capacity is the size of the fitted range. If startRange and endRange give 1 and 3, the
  // result holds the two elements at 1 and 2.
  ShortList result = new ShortList(end - start);
  result.getUntypedList().addRange(list, start, end);
  return result;
}

public ShortList sort()
{
  getUntypedList().sort();
  return this;
}

public List<Short> toGeneric()
{
  // iterator() depends on this view, so iteration yields Short objects, not ShortValue.
  return new GenericList.OfShort(this);
}

public int unshift(short item)
{
  return getUntypedList().unshift(ShortValue.of(item));
}
}
