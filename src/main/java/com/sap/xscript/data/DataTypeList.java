/*
 * A typed list of DataType objects built on the untyped list that ListBase holds. Each accessor
 * hands its work to getUntypedList() and casts what comes back with Any_as_data_DataType, or with
 * the nullable variant for getNullable. The methods copy, slice, sorted and filter each build a
 * new DataTypeList and fill its untyped list. The share method instead takes over another list's
 * storage after keeping only its DataType items. Sorting uses the name-ordering comparer that
 * getComparer returns.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class DataTypeList extends ListBase implements Iterable<DataType>
{
  /**
   * A shared instance built with the Integer.MIN_VALUE capacity marker; DataTypes uses it as the
   * placeholder value of its list field until myInit assigns the real table.
   */
  public static final DataTypeList empty = new DataTypeList(Integer.MIN_VALUE);

  static class SortBy extends Comparer
  {
    public static final SortBy singleton = new SortBy();

    /**
     * Orders two types by comparing their getName() strings with StringFunction.compareTo, so two
     * types with the same name compare as equal.
     */
    public int compare(Object left, Object right)
    {
      DataType x = Any_as_data_DataType.cast(left);
      DataType y = Any_as_data_DataType.cast(right);

      return StringFunction.compareTo(x.getName(), y.getName());
    }
  }

  public DataTypeList()
  {
    // The default initial capacity is 4.
    this(4);
  }

  public DataTypeList(int capacity)
  {
    super(capacity);
  }

  // add
  public final void add(DataType value)
  {
    getUntypedList().add(value);
  }

  // addAll
  public final void addAll(DataTypeList list)
  {
    getUntypedList().addAll(list.getUntypedList());
  }

  // addNullable
  public DataTypeList addNullable(DataType value)
  {
    // Behaves like add but returns this so calls can be chained; DataTypes.myInit calls it with
    // null to pad the code table with empty slots.
    getUntypedList().add(value);
    return this;
  }

  // addThis
  public final DataTypeList addThis(DataType item)
  {
    add(item);
    return this;
  }

  // copy
  public final DataTypeList copy()
  {
    // Copies the whole list, because slice(0) passes Integer.MAX_VALUE as the end index.
    return slice(0);
  }

  // filter
  public final DataTypeList filter(Function1<DataType, Boolean> predicate)
  {
    // read parameters:

    Function1<DataType, Boolean> predicate_function = predicate;

    // local variables:

    int result_capacity = length();

    // The initial capacity is the smaller of length() and 4: a 10-item list starts the result at 4
    // and a 2-item list starts it at 2, and later matches are appended with add.
    if (result_capacity > 4)
    {
      result_capacity = 4;
    }
    DataTypeList result = new DataTypeList(result_capacity);
    DataType value = null;

    // execute:

    DataTypeList item_list = this;

    int item_index;
    int item_count;

    // The count is read once, before the loop starts.
    item_count = item_list.length();

    for (item_index = 0;
      item_index < item_count;
      item_index++)
    {
      value = item_list.get(item_index);
      // The predicate returns a Boolean that is unboxed here, so a predicate that returns null
      // throws NullPointerException.
      if (predicate_function.call(value))
      {
        DataType matched = value;

        result.add(matched);
      }
    }

    return result;
  }

  // first
  public final DataType first()
  {
    return Any_as_data_DataType.cast(getUntypedList().first());
  }

  // from
  public static DataTypeList from(List<DataType> values)
  {
    // Wraps the Java list in a GenericList, turns it into an untyped list and passes that to
    // share, which drops any element that is not a DataType.
    return DataTypeList.share(
      new GenericList<DataType>(values).toAnyList());
  }

  // get
  public final DataType get(int index)
  {
    return Any_as_data_DataType.cast(getUntypedList().get(index));
  }

  // DataTypeList::SortBy
  public Comparer getComparer()
  {
    // Returns the single SortBy instance, which orders types by name.
    return SortBy.singleton;
  }

  // getNullable
  public DataType getNullable(int index)
  {
    // Unlike get, this casts with Any_asNullable_data_DataType; DataTypes reads its code table
    // through this method because the table holds null slots.
    return Any_asNullable_data_DataType.cast(getUntypedList().get(index));
  }

  // includes
  public final boolean includes(DataType value)
  {
    // indexOf returns -1 when the value is absent.
    return indexOf(value) != -1;
  }

  // indexOf
  public final int indexOf(DataType value)
  {
    return indexOf(value, 0);
  }

  // indexOf
  public final int indexOf(DataType value, int fromIndex)
  {
    return getUntypedList().indexOf(value, fromIndex);
  }

  // insertAll
  public final void insertAll(int index, DataTypeList list)
  {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  // insertAt
  public final void insertAt(int index, DataType value)
  {
    getUntypedList().insertAt(index, value);
  }

  // iterator
  public Iterator<DataType> iterator()
  {
    return toGeneric().iterator();
  }

  // last
  public final DataType last()
  {
    return Any_as_data_DataType.cast(getUntypedList().last());
  }

  // lastIndexOf
  public final int lastIndexOf(DataType value)
  {
    // Integer.MAX_VALUE as the start index makes the search begin at the end of the list.
    return lastIndexOf(value, Integer.MAX_VALUE);
  }

  // lastIndexOf
  public final int lastIndexOf(DataType value, int fromIndex)
  {
    return getUntypedList().lastIndexOf(value, fromIndex);
  }

  // of
  public static DataTypeList of(DataType ... rest_items)
  {
    // definition

    DataTypeList rest_items_list = new DataTypeList(rest_items.length);

    // execution

    DataType rest_items_item;

    // The result list was created with capacity rest_items.length, and the items are added in
    // argument order.
    for (DataType items_item : rest_items)
    {
      rest_items_item = items_item;
      DataType added = rest_items_item;

      rest_items_list.add(added);
    }

    return rest_items_list;
  }

  // set
  public final void set(int index, DataType value)
  {
    getUntypedList().set(index, value);
  }

  // setNullable
  public void setNullable(int index, DataType value)
  {
    // Does the same as set, but is not final, so subclasses can override it.
    getUntypedList().set(index, value);
  }

  // share
  public static DataTypeList share(ListBase list)
  {
    // read parameters:

    UntypedList items = list.getUntypedList();

    // local variables:

    int i = 0;
    Object item_any = null;
    DataType item_cast = null;
    boolean the_list_changed = false;
    int DataTypeList_from_copyA_length = items.length();
    DataTypeList result = new DataTypeList(DataTypeList_from_copyA_length);

    // execute:
    for (i = 0;
      i < DataTypeList_from_copyA_length;
      i++)
    {
      item_any = items.get(i);
      // An item that is not a DataType, including null because instanceof is false for null, is
      // left out and the change flag is raised. For example, [A, null, B] gives [A, B] with
      // the_list_changed set to true.
      if (item_any instanceof DataType)
      {
        item_cast = (DataType) item_any;
        result.add(item_cast);
      }
      else
      {
        the_list_changed = true;
      }
    }
    // Passes the source list to shareWith, together with the flag that tells whether any item was
    // dropped.
    result.shareWith(list, the_list_changed);

    return result;
  }

  // single
  public final DataType single()
  {
    return Any_as_data_DataType.cast(getUntypedList().single());
  }

  // slice
  public final DataTypeList slice(int beginIndex)
  {
    return slice(beginIndex, Integer.MAX_VALUE);
  }

  // slice
  public final DataTypeList slice(int beginIndex, int endIndex)
  {
    // read parameters:

    UntypedList list = getUntypedList();

    // local variables:

    int result_startIndex = list.startRange(beginIndex);
    // startRange and endRange turn the requested bounds into the actual range, and the result's
    // capacity is the length of that range.
    int result_stopIndex = list.endRange(endIndex);
    DataTypeList result = new DataTypeList(
      result_stopIndex - result_startIndex);

    // execute:

    result.getUntypedList().addRange(list, result_startIndex, result_stopIndex);

    return result;
  }

  // sorted
  public DataTypeList sorted()
  {
    // Sorts a copy, so this list keeps its order.
    DataTypeList result = copy();

    result.sort();

    return result;
  }

  // toGeneric
  public List<DataType> toGeneric()
  {
    // iterator() goes through this GenericList view.
    return new GenericList<DataType>(this);
  }
}
