/*
 * A typed, iterable list of OperatorInfo built on ListBase. Each method forwards to the untyped
 * backing list and casts elements through Any_as_compiler_OperatorInfo when reading them. Other
 * collections enter through of, from and share, while filter, slice and copy produce new lists.
 * iterator() and toGeneric() give a java.util.List view through GenericList, which from() also
 * uses when converting a java.util.List.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.Function1;

import java.util.Iterator;
import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
public class OperatorInfoList extends com.sap.xscript.data.ListBase implements Iterable<OperatorInfo>
{
  // Shared instance constructed with Integer.MIN_VALUE rather than a usable capacity. Its
  // behaviour under mutation is decided by ListBase.
  public static final OperatorInfoList empty = new OperatorInfoList(Integer.MIN_VALUE);

  public OperatorInfoList()
  {
    this(4);
  }

  public OperatorInfoList(int capacity)
  {
    super(capacity);
  }

  public final void add(OperatorInfo item)
  {
    getUntypedList().add(item);
  }

  public final void addAll(OperatorInfoList list)
  {
    getUntypedList().addAll(list.getUntypedList());
  }

  public final OperatorInfoList addThis(OperatorInfo item)
  {
    add(item);
    return this;
  }

  public final OperatorInfoList copy()
  {
    return slice(0);
  }

  // Builds a new list holding the items for which the predicate returns true, in source order. The
  // source list is left unchanged.
  public final OperatorInfoList filter(Function1<OperatorInfo, Boolean> predicate)
  {
    // Estimated size of the result collection:
    int n = length();
    // The starting capacity is capped at 4, so 10 items give 4 and 3 items give 3. It is only a
    // sizing hint for the result.
    if (n > 4)
    {
      n = 4;
    }
    OperatorInfoList result = new OperatorInfoList(n);

    // The for-each item list:
    OperatorInfoList item_list = this;
    int item_count = item_list.length();
    for (int item_index=0; item_index<item_count; item_index++)
    {
      OperatorInfo item = item_list.get(item_index);

      if (predicate.call(item))
      {
        result.add(item);
      }
    }
    return result;
  }

  public final OperatorInfo first()
  {
    return Any_as_compiler_OperatorInfo.cast(getUntypedList().first());
  }

  // Wraps the java.util.List in a GenericList, converts it with toAnyList, and hands it to share.
  // Any element that is not an OperatorInfo is therefore left out.
  public static OperatorInfoList from(List<OperatorInfo> list)
  {
    return share(new com.sap.xscript.core.GenericList(list).toAnyList());
  }

  public final OperatorInfo get(int index)
  {
    return Any_as_compiler_OperatorInfo.cast(getUntypedList().get(index));
  }

  public final boolean includes(OperatorInfo item)
  {
    return indexOf(item) != -1;
  }

  public final int indexOf(OperatorInfo item)
  {
    return indexOf(item, 0);
  }

  public final int indexOf(OperatorInfo item, int start)
  {
    return getUntypedList().indexOf(item, start);
  }

  public final void insertAll(int index, OperatorInfoList list)
  {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  public final void insertAt(int index, OperatorInfo item)
  {
    getUntypedList().insertAt(index, item);
  }

  // Each call creates a fresh GenericList wrapper through toGeneric and iterates that.
  public Iterator<OperatorInfo> iterator()
  {
    return toGeneric().iterator();
  }

  public final OperatorInfo last()
  {
    return Any_as_compiler_OperatorInfo.cast(getUntypedList().last());
  }

  public final int lastIndexOf(OperatorInfo item)
  {
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  public final int lastIndexOf(OperatorInfo item, int start)
  {
    return getUntypedList().lastIndexOf(item, start);
  }

  public static OperatorInfoList of(OperatorInfo... items)
  {
    OperatorInfoList rest_items = new OperatorInfoList(items.length);
    for (OperatorInfo items_item: items)
    {
      rest_items.add(items_item);
    }
    return rest_items;
  }

  public final void set(int index, OperatorInfo item)
  {
    getUntypedList().set(index, item);
  }

  // Keeps only the OperatorInfo elements of the source. If the source holds [a, 5, b], the result
  // is [a, b] and replace becomes true before shareWith links the two lists.
  public static OperatorInfoList share(com.sap.xscript.data.ListBase list)
  {
    com.sap.xscript.core.UntypedList items = list.getUntypedList();
    int n = items.length();
    OperatorInfoList result = new OperatorInfoList(n);
    boolean replace = false;
    for (int i=0; i<n; i++)
    {
      Object item = items.get(i);
      if (item instanceof OperatorInfo)
      {
        OperatorInfo var_item = (OperatorInfo)item;
        result.add(var_item);
      }
      else
      {
        replace = true;
      }
    }
    result.shareWith(list, replace);
    return result;
  }

  public final OperatorInfo single()
  {
    return Any_as_compiler_OperatorInfo.cast(getUntypedList().single());
  }

  public final OperatorInfoList slice(int start)
  {
    return slice(start, Integer.MAX_VALUE);
  }

  // start and end go through startRange and endRange first. The result is sized to the normalised
  // span and filled by addRange, which lets slice(0), and therefore copy(), take the whole list.
  public final OperatorInfoList slice(int start, int end)
  {
    com.sap.xscript.core.UntypedList list = getUntypedList();
    int var_start = list.startRange(start);
    int var_end = list.endRange(end);
    OperatorInfoList result = new OperatorInfoList(var_end - var_start);
    result.getUntypedList().addRange(list, var_start, var_end);
    return result;
  }

  // Returns a GenericList built over this list rather than a separate array.
  public List<OperatorInfo> toGeneric()
  {
    return new com.sap.xscript.core.GenericList(this);
  }
}
