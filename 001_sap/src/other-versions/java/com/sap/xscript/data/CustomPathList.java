package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * Items of type {@link CustomPath}.
 */
public class CustomPathList extends ListBase implements Iterable<CustomPath>
{
  /**
   * An immutable empty {@link CustomPathList} instance.
   */
  public static final CustomPathList empty = new CustomPathList(Integer.MIN_VALUE);

  /**
   * Creates a new empty CustomPathList instance.
   */
  public CustomPathList() { this(4); }

  /**
   * Creates a new empty CustomPathList instance with reserved capacity.
   *
   * @param capacity Requested capacity
   */
  public CustomPathList(int capacity) { super(capacity); }

  /**
   * Adds the specified item to the end of <code>this</code> list.
   * Allows duplicates.
   *
   * @param item New item to be added to the end of the list
   * @return This object (for call chaining)
   */
  public CustomPathList add(CustomPath item)
  {
    // Appends even if the same path is already present; duplicates and insertion order are kept.
    getUntypedList().add(item);
    return this;
  }

  /**
   * Adds the items from the specified <code>list</code> to the end of <code>this</code> list.
   * Allows duplicates.
   *
   * @param list List of items to be added to the end of this list
   * @return This object (for call chaining)
   */
  public CustomPathList addAll(CustomPathList list)
  {
    // Items of list are appended after the current items, in their existing order.
    getUntypedList().addAll(list.getUntypedList());
    return this;
  }

  /**
   * Returns a copy of <code>this</code> list. <code>this</code> list remains unchanged.
   * @return The copy of <code>this</code> list
   */
  public CustomPathList copy() { return slice(0); }

  /** Returns the first item of <code>this</code> list. */
  public CustomPath first() { return Any_as_xscript_data_CustomPath.cast(getUntypedList().first()); }

  /** Returns the item at <code>index</code>. */
  public CustomPath get(int index) { return Any_as_xscript_data_CustomPath.cast(getUntypedList().get(index)); }

  /**
   * Returns <code>true</code>, if <code>item</code> is found anywhere in <code>this</code> list.
   *
   * @param item The item to find in <code>this</code> list
   * @return <code>true</code>, if <code>item</code> was found, <code>false</code> otherwise
   */
  public boolean includes(CustomPath item) { return indexOf(item) != -1; }

  /**
   * Returns the index of the first occurence of <code>item</code> in the list, -1 if not found.
   *
   * @param item The item to find in <code>this</code> list
   * @return The index of the first occurence of <code>item</code> in the list, -1 if not found
   */
  public int indexOf(CustomPath item) { return indexOf(item, 0); }

  /**
   * Returns the index of the first <code>item</code> found after <code>start</code>, -1 if not found.
   *
   * @param item The item to find in <code>this</code> list
   * @param start Index at which to begin the search
   * @return The index of the first <code>item</code> found after <code>start</code>, -1 if not found
   */
  public int indexOf(CustomPath item, int start) { return getUntypedList().indexOf(item, start); }

  /**
   * Inserts <code>item</code> at <code>index</code>.
   *
   * @param index Index at which to insert the item
   * @param item The item to be inserted
   */
  public void insert(int index, CustomPath item) { getUntypedList().insert(index, item); }

  /** Inserts all items of <code>list</code> at <code>index</code>. */
  public void insertAll(int index, CustomPathList list) { getUntypedList().insertAll(index, list.getUntypedList()); }

  @Override
  public Iterator<CustomPath> iterator()
  {
    // Each call iterates over a new GenericList produced by toGeneric.
    return toGeneric().iterator();
  }

  /** Returns the last item in <code>this</code> list. */
  public CustomPath last() { return Any_as_xscript_data_CustomPath.cast(getUntypedList().last()); }

  /**
   * Returns the index of the last occurence of <code>item</code>, -1 if not found.
   *
   * @param item The item to find
   * @return The index of the last occurence of <code>item</code>, -1 if not found
   */
  public int lastIndexOf(CustomPath item) { return lastIndexOf(item, Integer.MAX_VALUE); }

  /**
   * Returns the index of the last occurence of <code>item</code> before <code>start</code>, -1 if not found.
   *
   * @param item The item to find in <code>this</code> list
   * @param start Index at which to begin the search
   * @return The index of the last occurence of <code>item</code> before <code>start</code>, -1 if not found
   */
  public int lastIndexOf(CustomPath item, int start) { return getUntypedList().lastIndexOf(item, start); }

  /**
   * Removes the last item of the list and returns it.
   * This operation is the complement of {@link #push(CustomPath) push}.
   *
   * @return The last item of the list
   * @post <code>this</code> list has one item less, unless it was empty before
   */
  public CustomPath pop() { return Any_as_xscript_data_CustomPath.cast(getUntypedList().pop()); }

  /**
   * Appends <code>item</code> to the end of <code>this</code> list.
   * This operation is the complement of {@link #pop() pop}.
   *
   * @param item The item to be added
   * @return The new length of <code>this</code> list
   * @post <code>this</code> list has one item more than before
   */
  public int push(CustomPath item) { return getUntypedList().push(item); }

  /** Reverses the order of items in <code>this</code> list, and returns this. */
  public CustomPathList reverse()
  {
    // Reverses in place; this is returned only for chaining.
    getUntypedList().reverse();
    return this;
  }

  /**
   * Replaces the item at <code>index</code> by the specified <code>item</code>.
   * The current item at <code>index</code> is discarded.
   *
   * @param index Index of the item to be replaced
   * @param item New value of the selected item
   */
  public void set(int index, CustomPath item) { getUntypedList().set(index, item); }

  /**
   * Creates a {@link CustomPathList} instance that <b>shares</b> its data with the passed-in source list.
   *
   * @param list Source list
   * @return A new {@link CustomPathList} instance with shared data
   */
  public static CustomPathList share(List<CustomPath> list)
  {
    // The java.util.List is first wrapped and turned into an any-list, so the typed filtering in
    // share(ListBase) applies to it too.
    return share(new GenericList<CustomPath>(list).toAnyList());
  }

  /**
   * Builds a typed list over the items of list, leaving out anything that is not a CustomPath, and
   * tells shareWith whether anything was left out. Example: [c1, 5, c2] gives [c1, c2] with
   * replace true.
   */
  public static CustomPathList share(ListBase list)
  {
    UntypedList items = list.getUntypedList();
    int n = items.length();
    // n is only an upper bound on how many items end up in result.
    CustomPathList result = new CustomPathList(n);
    boolean replace = false;
    for (int i = 0; i < n; ++i)
    {
      Object item = items.get(i);
      // instanceof is false for null, so null items are dropped along with items of other types.
      if (item instanceof CustomPath)
      {
        CustomPath typedItem = (CustomPath)item;
        result.add(typedItem);
      }
      else
      {
        // A single non-matching item is enough to set replace; it is never reset.
        replace = true;
      }
    }
    // Runs after the loop, so replace covers every source item; an empty source yields an empty
    // result and replace false.
    result.shareWith(list, replace);
    return result;
  }

  /**
   * Removes the first item of the list and returns it.
   * This operation is the complement of {@link #unshift(CustomPath) unshift}.
   *
   * @return The first item of the list
   * @post <code>this</code> list has one item less, unless it was empty before
   */
  public CustomPath shift() { return Any_as_xscript_data_CustomPath.cast(getUntypedList().shift()); }

  /**
   * Returns a shallow copy of a portion of the list, starting with <code>start</code>.
   *
   * @param start Index at which to begin extraction
   * @return The newly created list is returned, leaving <code>this</code> list unchanged
   */
  public CustomPathList slice(int start) { return slice(start, Integer.MAX_VALUE); }

  /**
   * Returns a shallow copy of a portion of the list, starting with <code>fromIndex</code> up to <code>toIndex</code> (exclusive).
   *
   * @param fromIndex Index at which to begin extraction
   * @param toIndex Index at which to end extraction (exclusive)
   * @return The newly created list is returned, leaving <code>this</code> list unchanged
   */
  public CustomPathList slice(int fromIndex, int toIndex)
  {
    UntypedList list = getUntypedList();
    // slice(start) and copy pass Integer.MAX_VALUE as toIndex, so startRange and endRange supply
    // the actual bounds used below.
    int start = list.startRange(fromIndex);
    int end = list.endRange(toIndex);
    // Capacity equals the number of items copied, end - start.
    CustomPathList result = new CustomPathList(end - start);
    result.getUntypedList().addRange(list, start, end);
    return result;
  }

  /** Sorts <code>this</code> list and returns this. */
  public CustomPathList sort()
  {
    // Sorts in place with no comparer argument and returns this for chaining.
    getUntypedList().sort();
    return this;
  }

  public List<CustomPath> toGeneric()
  {
    // Returns a new GenericList built from this list on each call; iterator relies on it.
    return new GenericList<CustomPath>(this);
  }

  /**
   * Inserts <code>item</code> to the front of the list.
   * This operation is the complement of {@link #shift() shift}.
   *
   * @param item The item to be added
   * @return The new length of <code>this</code> list
   * @post <code>this</code> list has one item more than before
   */
  public int unshift(CustomPath item) { return getUntypedList().unshift(item); }
}
