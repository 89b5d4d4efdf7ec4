/*
 * A typed list of OperatorInfoMap_Entry objects built on ListBase. Every operation forwards to the
 * untyped backing list from getUntypedList(). Reads cast each element back through
 * Any_as_compiler_OperatorInfoMap_Entry. Writes pass entries in unchanged. Methods that produce a
 * list (of, share, slice, copy) build a new instance sized to the elements they will add.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

/* package private */ class OperatorInfoMap_EntryList extends ListBase
{
  /**
   * Shared instance built with Integer.MIN_VALUE in place of a real capacity. How it behaves
   * depends on how ListBase treats that value.
   */
  public static final OperatorInfoMap_EntryList empty = new OperatorInfoMap_EntryList(Integer.MIN_VALUE);

  public OperatorInfoMap_EntryList()
  {
    this(4);
  }

  public OperatorInfoMap_EntryList(int capacity)
  {
    super(capacity);
  }

  public final void add(OperatorInfoMap_Entry item)
  {
    getUntypedList().add(item);
  }

  public final void addAll(OperatorInfoMap_EntryList list)
  {
    getUntypedList().addAll(list.getUntypedList());
  }

  public final OperatorInfoMap_EntryList addThis(OperatorInfoMap_Entry item)
  {
    add(item);
    return this;
  }

  public final OperatorInfoMap_EntryList copy()
  {
    return slice(0);
  }

  public final OperatorInfoMap_Entry first()
  {
    // first(), get(), last() and single() all take the element from the untyped list and cast it
    // before returning it, so a foreign element surfaces at read time rather than when it is
    // stored.
    return (OperatorInfoMap_Entry)Any_as_compiler_OperatorInfoMap_Entry.cast(getUntypedList().first());
  }

  public final OperatorInfoMap_Entry get(int index)
  {
    return (OperatorInfoMap_Entry)Any_as_compiler_OperatorInfoMap_Entry.cast(getUntypedList().get(index));
  }

  public final boolean includes(OperatorInfoMap_Entry item)
  {
    return indexOf(item) != -1;
  }

  public final int indexOf(OperatorInfoMap_Entry item)
  {
    return indexOf(item, 0);
  }

  public final int indexOf(OperatorInfoMap_Entry item, int start)
  {
    return getUntypedList().indexOf(item, start);
  }

  public final void insertAll(int index, OperatorInfoMap_EntryList list)
  {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  public final void insertAt(int index, OperatorInfoMap_Entry item)
  {
    getUntypedList().insertAt(index, item);
  }

  public final OperatorInfoMap_Entry last()
  {
    return (OperatorInfoMap_Entry)Any_as_compiler_OperatorInfoMap_Entry.cast(getUntypedList().last());
  }

  public final int lastIndexOf(OperatorInfoMap_Entry item)
  {
    // Passes Integer.MAX_VALUE as the start, the same value slice(start) uses for its open end.
    // This leaves it to UntypedList.lastIndexOf to search from the end.
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  public final int lastIndexOf(OperatorInfoMap_Entry item, int start)
  {
    return getUntypedList().lastIndexOf(item, start);
  }

  public static OperatorInfoMap_EntryList of(OperatorInfoMap_Entry... items)
  {
    OperatorInfoMap_EntryList rest_items = new OperatorInfoMap_EntryList(items.length);
    for (OperatorInfoMap_Entry items_item: items)
    {
      rest_items.add(items_item);
    }
    return rest_items;
  }

  public final void set(int index, OperatorInfoMap_Entry item)
  {
    getUntypedList().set(index, item);
  }

  public static OperatorInfoMap_EntryList share(ListBase list)
  {
    // Only elements that are OperatorInfoMap_Entry instances are copied into the result. Any other
    // element is dropped and sets replace. For example, [e1, "x", e2] gives a result of [e1, e2]
    // with replace true.
    UntypedList items = list.getUntypedList();
    int n = items.length();
    OperatorInfoMap_EntryList result = new OperatorInfoMap_EntryList(n);
    boolean replace = false;
    for (int i=0; i<n; i++)
    {
      Object item = items.get(i);
      if (item instanceof OperatorInfoMap_Entry)
      {
        OperatorInfoMap_Entry var_item = (OperatorInfoMap_Entry)item;
        result.add(var_item);
      }
      else
      {
        replace = true;
      }
    }
    // The result is then tied to the source list through shareWith, and replace tells it whether
    // any element was skipped.
    result.shareWith(list, replace);
    return result;
  }

  public final OperatorInfoMap_Entry single()
  {
    return (OperatorInfoMap_Entry)Any_as_compiler_OperatorInfoMap_Entry.cast(getUntypedList().single());
  }

  public final OperatorInfoMap_EntryList slice(int start)
  {
    return slice(start, Integer.MAX_VALUE);
  }

  public final OperatorInfoMap_EntryList slice(int start, int end)
  {
    UntypedList list = getUntypedList();
    // Raw indexes are first normalised by startRange and endRange. The new list's capacity is the
    // difference of the normalised bounds, and addRange copies exactly that span.
    int var_start = list.startRange(start);
    int var_end = list.endRange(end);
    OperatorInfoMap_EntryList result = new OperatorInfoMap_EntryList(var_end - var_start);
    result.getUntypedList().addRange(list, var_start, var_end);
    return result;
  }
}
