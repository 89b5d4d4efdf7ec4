package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * List of DataSchema.
 */
public class DataSchemaList extends ListBase implements Iterable<DataSchema>
{
  public DataSchemaList()
  {
    // Default initial capacity is 4 items.
    this(4);
  }

  public DataSchemaList(int capacity)
  {
    super(capacity);
  }

  /**
   * Shared by every caller through a static final field, so items added to it are seen everywhere.
   */
  public static final DataSchemaList empty = new DataSchemaList(Integer.MIN_VALUE);
  /**
   * Append item at end of this list.
   */
  public DataSchemaList add(DataSchema item)
  {
    getUntypedList().add(item);
    return this;
  }
  /**
   * Append another list at end of this list.
   */
  public DataSchemaList addAll(DataSchemaList list)
  {
    getUntypedList().addAll(list.getUntypedList());
    return this;
  }
  /**
   * Return a shallow copy of this list.
   */
  public DataSchemaList copy()
  {
    // Shallow: the new list holds the same DataSchema objects.
    return slice(0);
  }
  /**
   * Return first item in a list.
   */
  public DataSchema first()
  {
    return Any_as_xscript_data_DataSchema.cast(getUntypedList().first());
  }
  /**
   * Return item at a fixed valid index in this list.
   */
  public DataSchema get(int index)
  {
    return Any_as_xscript_data_DataSchema.cast(getUntypedList().get(index));
  }
  /**
   * Return true if item is present in collection.
   */
  public boolean includes(DataSchema item)
  {
    // Relies on indexOf returning -1 when the item is absent.
    return indexOf(item) != -1;
  }
  /**
   * Return position of first occurrence of item in this list.
   */
  public int indexOf(DataSchema item)
  {
    return indexOf(item, 0);
  }
  /**
   * Return position of first occurrence of item in this list starting at start.
   */
  public int indexOf(DataSchema item, int start)
  {
    return getUntypedList().indexOf(item, start);
  }
  /**
   * Insert item at fixed valid index in this list.
   */
  public void insert(int index, DataSchema item)
  {
    getUntypedList().insert(index, item);
  }
  /**
   * Insert list at fixed valid index in this list.
   */
  public void insertAll(int index, DataSchemaList list)
  {
    getUntypedList().insertAll(index, list.getUntypedList());
  }
  @Override
  public Iterator<DataSchema> iterator()
  {
    // A new GenericList wrapper is created for each iterator.
    return toGeneric().iterator();
  }
  /**
   * Return last item in a list.
   */
  public DataSchema last()
  {
    return Any_as_xscript_data_DataSchema.cast(getUntypedList().last());
  }
  /**
   * Return last position of item in this list.
   */
  public int lastIndexOf(DataSchema item)
  {
    // Integer.MAX_VALUE as start means the backward search begins at the end of the list.
    return lastIndexOf(item, Integer.MAX_VALUE);
  }
  /**
   * Return position of last occurrence of a list item before start.
   */
  public int lastIndexOf(DataSchema item, int start)
  {
    return getUntypedList().lastIndexOf(item, start);
  }
  /**
   * Remove last item in a list.
   */
  public DataSchema pop()
  {
    return Any_as_xscript_data_DataSchema.cast(getUntypedList().pop());
  }
  /**
   * Append item to list (synonym to JavaScript push).
   */
  public int push(DataSchema item)
  {
    return getUntypedList().push(item);
  }
  /**
   * Reverse a list in place.
   */
  public DataSchemaList reverse()
  {
    getUntypedList().reverse();
    return this;
  }
  /**
   * Set item at fixed valid index in this list.
   */
  public void set(int index, DataSchema item)
  {
    getUntypedList().set(index, item);
  }
  /**
   * Re-use a List<DataSchema> as a DataSchemaList, sharing its storage.
   */
  public static DataSchemaList share(List<DataSchema> list)
  {
    return share((new GenericList<DataSchema>(list)).toAnyList());
  }
  public static DataSchemaList share(ListBase list)
  {
    // Items are copied into a new list. Any item that is not a DataSchema is left out and sets the
    // replace flag passed to shareWith.
    UntypedList items = list.getUntypedList();
    int n = items.length();
    DataSchemaList result = new DataSchemaList(n);
    boolean replace = false;
    for (int i = 0; i < n; i++) {
      Object item = items.get(i);
      if (item instanceof DataSchema) {
        DataSchema schema = (DataSchema) item;
        result.add(schema);
      } else {
        replace = true;
      }
    }
    result.shareWith(list, replace);
    return result;
  }
  /**
   * Remove first item in a list.
   */
  public DataSchema shift()
  {
    return Any_as_xscript_data_DataSchema.cast(getUntypedList().shift());
  }
  /**
   * Return a slice of a list from start to end of list.
   */
  public DataSchemaList slice(int start)
  {
    // Integer.MAX_VALUE as end means the slice runs to the end of the list.
    return slice(start, Integer.MAX_VALUE);
  }
  /**
   * Return a slice of a list between start and end.
   */
  public DataSchemaList slice(int startIndex, int endIndex)
  {
    UntypedList list = getUntypedList();
    // startRange and endRange turn the requested bounds into the positions addRange copies, and
    // the result is pre-sized to end - start.
    int start = list.startRange(startIndex);
    int end = list.endRange(endIndex);
    DataSchemaList result = new DataSchemaList(end - start);
    result.getUntypedList().addRange(list, start, end);
    return result;
  }
  /**
   * Sort DataSchemaList in place.
   */
  public DataSchemaList sort()
  {
    getUntypedList().sort();
    return this;
  }
  public List<DataSchema> toGeneric()
  {
    return new GenericList<DataSchema>(this);
  }
  /**
   * Insert item at front of a list.
   */
  public int unshift(DataSchema item)
  {
    return getUntypedList().unshift(item);
  }
}
