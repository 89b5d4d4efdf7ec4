/*
 * Keeps a list of SimpleType objects on ListBase's untyped list. Writes store the objects
 * directly, and reads pass through a cast. getComparer gives it a default order by type name.
 * slice, copy and share build new lists, and iteration goes through the java.util.List view from
 * toGeneric.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * A list of SimpleType. Elements are stored as they are, without boxing, and every read casts
 * through Any_as_data_SimpleType.
 */
public class SimpleTypeList extends ListBase implements Iterable<SimpleType>
{
public static final SimpleTypeList empty;

static
{
  empty = new SimpleTypeList(Integer.MIN_VALUE);
}

public SimpleTypeList()
{
  this(4);
}

public SimpleTypeList(int capacity)
{
  super(capacity);
}

public SimpleTypeList add(SimpleType item)
{
  getUntypedList().add(item);
  return this;
}

public SimpleTypeList addAll(SimpleTypeList list)
{
  getUntypedList().addAll(list.getUntypedList());
  return this;
}

public SimpleTypeList copy()
{
  return slice(0);
}

public SimpleType first()
{
  return Any_as_data_SimpleType.cast(getUntypedList().first());
}

public SimpleType get(int index)
{
  return Any_as_data_SimpleType.cast(getUntypedList().get(index));
}

@Override
public Comparer getComparer()
{
  // Sorting compares getName, which for a SimpleType is its qualified name, so "a.Z" sorts before
  // "b.A".
  return SimpleTypeList_SortByName.singleton;
}

public boolean includes(SimpleType item)
{
  return indexOf(item) != -1;
}

public int indexOf(SimpleType item)
{
  return indexOf(item, 0);
}

public int indexOf(SimpleType item, int start)
{
  // The item is passed unwrapped, so matching depends on how UntypedList.indexOf compares
  // SimpleType objects.
  return getUntypedList().indexOf(item, start);
}

public void insertAt(int index, SimpleType item)
{
  getUntypedList().insertAt(index, item);
}

public void insertAll(int index, SimpleTypeList list)
{
  getUntypedList().insertAll(index, list.getUntypedList());
}

public Iterator<SimpleType> iterator()
{
  return toGeneric().iterator();
}

public SimpleType last()
{
  return Any_as_data_SimpleType.cast(getUntypedList().last());
}

public int lastIndexOf(SimpleType item)
{
  return lastIndexOf(item, Integer.MAX_VALUE);
}

public int lastIndexOf(SimpleType item, int start)
{
  return getUntypedList().lastIndexOf(item, start);
}

public SimpleType pop()
{
  return Any_as_data_SimpleType.cast(getUntypedList().pop());
}

public int push(SimpleType item)
{
  return getUntypedList().push(item);
}


public void set(int index, SimpleType item)
{
  getUntypedList().set(index, item);
}

public static SimpleTypeList share(List<SimpleType> list)
{
  return share(new GenericList(list).toAnyList());
}

public static SimpleTypeList share(ListBase list)
{
  // Copies only the SimpleType elements into the new list and sets replace when any element is of
  // another type. For example, three elements with one string among them give two elements and
  // replace true, and both are passed to shareWith.
  UntypedList items = list.getUntypedList();
  int n = items.length();
  SimpleTypeList result = new SimpleTypeList(n);
  boolean replace = false;
  for (int i = 0; i < n; i++)
  {
    Object item = items.get(i);
    if (item instanceof SimpleType)
    {
      SimpleType value = (SimpleType) item;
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

public SimpleType shift()
{
  return Any_as_data_SimpleType.cast(getUntypedList().shift());
}

public SimpleTypeList slice(int start)
{
  return slice(start, Integer.MAX_VALUE);
}

public SimpleTypeList slice(int startIndex, int endIndex)
{
  UntypedList list = getUntypedList();
  int start = list.startRange(startIndex);
  int end = list.endRange(endIndex);
  // The capacity equals the fitted range, and copy() reaches here as slice(0, Integer.MAX_VALUE).
  SimpleTypeList result = new SimpleTypeList(end - start);
  result.getUntypedList().addRange(list, start, end);
  return result;
}


public List<SimpleType> toGeneric()
{
  // iterator() depends on this view.
  return new GenericList<>(this);
}

public int unshift(SimpleType item)
{
  // Inserts at the front and returns the new length, so unshift on a list of three returns 4.
  getUntypedList().insertAt(0, item);
    return length();
}
}
