package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * A typed view of ListBase's untyped storage that holds DayTimeDuration items.
 */
public class DayTimeDurationList extends ListBase implements Iterable<DayTimeDuration>
{
  // Constructs a new list with a default capacity and length 0
  public DayTimeDurationList()
  {
    this(4);
  }
  
  // Constructs a new list with the given capacity and length 0
  public DayTimeDurationList(int capacity)
  {
    super(capacity);
  }
  
  /**
   * Returns this so calls can be chained.
   */
  public DayTimeDurationList add(DayTimeDuration item)
  {
    getUntypedList().add(item);
    return this;
  }
  
  public DayTimeDurationList addAll(DayTimeDurationList list)
  {
    getUntypedList().addAll(list.getUntypedList());
    return this;
  }
  
  /**
   * New storage that holds the same element objects.
   */
  public DayTimeDurationList copy()
  {
    return slice(0);
  }
  
  // Returns the first element of the list.
  public DayTimeDuration first()
  {
    return Any_as_xscript_data_DayTimeDuration.cast(getUntypedList().first());
  }
  
  public DayTimeDuration get(int index)
  {
    return Any_as_xscript_data_DayTimeDuration.cast(getUntypedList().get(index));
  }
  
  public boolean includes(DayTimeDuration item)
  {
    return indexOf(item) != -1;
  }
  
  public int indexOf(DayTimeDuration item)
  {
    return indexOf(item, 0);
  }
  
  public int indexOf(DayTimeDuration item, int start)
  {
    return getUntypedList().indexOf(item, start);
  }
  
  public void insert(int index, DayTimeDuration item)
  {
    getUntypedList().insert(index, item);
  }
  
  // Inserts all items from list into the list at index.
  public void insertAll(int index, DayTimeDurationList list)
  {
    getUntypedList().insertAll(index, list.getUntypedList());
  }
  
  // Returns an instance of the Iterator interface.
  @Override
  public Iterator<DayTimeDuration> iterator()
  {
    // Iterates through a GenericList view that wraps this list.
    return toGeneric().iterator();
  }
  
  public DayTimeDuration last()
  {
    return Any_as_xscript_data_DayTimeDuration.cast(getUntypedList().last());
  }
  
  public int lastIndexOf(DayTimeDuration item)
  {
    // Integer.MAX_VALUE starts the backward search at the end of the list.
    return lastIndexOf(item, Integer.MAX_VALUE);
  }
  
  public int lastIndexOf(DayTimeDuration item, int start)
  {
    return getUntypedList().lastIndexOf(item, start);
  }
  
  public DayTimeDuration pop()
  {
    return Any_as_xscript_data_DayTimeDuration.cast(getUntypedList().pop());
  }
  
  // Appends the given item to the list.
  public int push(DayTimeDuration item)
  {
    return getUntypedList().push(item);
  }
  
  public DayTimeDurationList reverse()
  {
    getUntypedList().reverse();
    return this;
  }
  
  public void set(int index, DayTimeDuration item)
  {
    getUntypedList().set(index, item);
  }
  
  public static DayTimeDurationList share(List<DayTimeDuration> list)
  {
    return share(new GenericList<DayTimeDuration>(list).toAnyList());
  }  

  // Shares the storage of the given ListBase with a DayTimeDurationList and returns it.
  public static DayTimeDurationList share(ListBase list)
  {
    // Only DayTimeDuration items are copied into the result.
    UntypedList items = list.getUntypedList();
    int n = items.length();

    // The capacity is sized for the case where every item is kept.
    DayTimeDurationList result = new DayTimeDurationList(n);
    boolean replace = false;
    
    for(int i = 0; i < n; ++i)
    {
      Object item = items.get(i);
      if (item instanceof DayTimeDuration)
      {
        DayTimeDuration typedItem = (DayTimeDuration)item;
        result.add(typedItem);
      }
      else
      {
        // Records that at least one item was dropped. shareWith receives this flag.
        replace = true;
      }
    }

    result.shareWith(list, replace);

    return result;
  }  

  // Removes the first element from the list and returns it.
  public DayTimeDuration shift()
  {
    return Any_as_xscript_data_DayTimeDuration.cast(getUntypedList().shift());
  }
  
  // Returns a list containing all items from start to the end of the list.
  public DayTimeDurationList slice(int start)
  {
    return slice(start, Integer.MAX_VALUE);
  }
  
  // Returns a list containing the items in the range [start ... end).
  public DayTimeDurationList slice(int param_start, int param_end)
  {
    UntypedList list = getUntypedList();
    int start = list.startRange(param_start);
    int end = list.endRange(param_end);
  
    // Capacity end - start holds the clamped range exactly.
    DayTimeDurationList result = new DayTimeDurationList(end - start);
    result.getUntypedList().addRange(list, start, end);
  
    return result;
  }  
  
  public DayTimeDurationList sort()
  {
    getUntypedList().sort();
    return this;
  }
  
  public List<DayTimeDuration> toGeneric()
  {
    return new GenericList<DayTimeDuration>(this);
  }
  
  public int unshift(DayTimeDuration item)
  {
    return getUntypedList().unshift(item);
  }
  
  /**
   * A single shared instance, so any change to it is seen by every user.
   */
  public static final DayTimeDurationList empty = new DayTimeDurationList(Integer.MIN_VALUE);
}
