package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/** A {@link CurveCoordinates} value provides a list of point coordinates. */
public class CurveCoordinates extends ListBase implements Iterable<PointCoordinates>
{
  /**
   * An immutable empty {@link CurveCoordinates} instance.
   */
  public static final CurveCoordinates empty = new CurveCoordinates(Integer.MIN_VALUE);

  /**
   * Creates a new empty CurveCoordinates instance.
   */
  public CurveCoordinates() { this(4); }

  /**
   * Creates a new empty CurveCoordinates instance with reserved capacity.
   *
   * @param capacity Requested capacity
   */
  public CurveCoordinates(int capacity) { super(capacity); }

  /**
   * Adds the specified item to the end of <code>this</code> list.
   * Allows duplicates.
   *
   * @param item New item to be added to the end of the list
   * @return This object (for call chaining)
   */
  public CurveCoordinates add(PointCoordinates item)
  {
    // Appends even if an equal point is already present; the list keeps duplicates and insertion
    // order.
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
  public CurveCoordinates addAll(CurveCoordinates list)
  {
    getUntypedList().addAll(list.getUntypedList());
    return this;
  }

  /**
   * Returns a copy of <code>this</code> list. <code>this</code> list remains unchanged.
   * @return The copy of <code>this</code> list
   */
  public CurveCoordinates copy() { return slice(0); }

  /** Returns the first item of <code>this</code> list. */
  public PointCoordinates first() { return Any_as_data_PointCoordinates.cast(getUntypedList().first()); }

  /** Returns the item at <code>index</code>. */
  public PointCoordinates get(int index) { return Any_as_data_PointCoordinates.cast(getUntypedList().get(index)); }

  /**
   * Returns <code>true</code>, if <code>item</code> is found anywhere in <code>this</code> list.
   *
   * @param item The item to find in <code>this</code> list
   * @return <code>true</code>, if <code>item</code> was found, <code>false</code> otherwise
   */
  public boolean includes(PointCoordinates item) { return indexOf(item) != -1; }

  /**
   * Returns the index of the first occurence of <code>item</code> in the list, -1 if not found.
   *
   * @param item The item to find in <code>this</code> list
   * @return The index of the first occurence of <code>item</code> in the list, -1 if not found
   */
  public int indexOf(PointCoordinates item) { return indexOf(item, 0); }

  /**
   * Returns the index of the first <code>item</code> found after <code>start</code>, -1 if not found.
   *
   * @param item The item to find in <code>this</code> list
   * @param start Index at which to begin the search
   * @return The index of the first <code>item</code> found after <code>start</code>, -1 if not found
   */
  public int indexOf(PointCoordinates item, int start) { return getUntypedList().indexOf(item, start); }

  /**
   * Inserts <code>item</code> at <code>index</code>.
   *
   * @param index Index at which to insert the item
   * @param item The item to be inserted
   */
  public void insertAt(int index, PointCoordinates item) { getUntypedList().insertAt(index, item); }

  /** Inserts all items of <code>list</code> at <code>index</code>. */
  public void insertAll(int index, CurveCoordinates list) { getUntypedList().insertAll(index, list.getUntypedList()); }

  /**
   * Iteration goes through a new GenericList built by toGeneric on every call.
   */
  @Override
  public Iterator<PointCoordinates> iterator()
  {
    return toGeneric().iterator();
  }

  /** Returns the last item in <code>this</code> list. */
  public PointCoordinates last() { return Any_as_data_PointCoordinates.cast(getUntypedList().last()); }

  /**
   * Returns the index of the last occurence of <code>item</code>, -1 if not found.
   *
   * @param item The item to find
   * @return The index of the last occurence of <code>item</code>, -1 if not found
   */
  public int lastIndexOf(PointCoordinates item) { return lastIndexOf(item, Integer.MAX_VALUE); }

  /**
   * Returns the index of the last occurence of <code>item</code> before <code>start</code>, -1 if not found.
   *
   * @param item The item to find in <code>this</code> list
   * @param start Index at which to begin the search
   * @return The index of the last occurence of <code>item</code> before <code>start</code>, -1 if not found
   */
  public int lastIndexOf(PointCoordinates item, int start) { return getUntypedList().lastIndexOf(item, start); }

  /**
   * Removes the last item of the list and returns it.
   * This operation is the complement of {@link #push(PointCoordinates) push}.
   *
   * @return The last item of the list
   * @post <code>this</code> list has one item less, unless it was empty before
   */
  public PointCoordinates pop() { return Any_as_data_PointCoordinates.cast(getUntypedList().pop()); }

  /**
   * Appends <code>item</code> to the end of <code>this</code> list.
   * This operation is the complement of {@link #pop() pop}.
   *
   * @param item The item to be added
   * @return The new length of <code>this</code> list
   * @post <code>this</code> list has one item more than before
   */
  public int push(PointCoordinates item) { return getUntypedList().push(item); }


  /**
   * Replaces the item at <code>index</code> by the specified <code>item</code>.
   * The current item at <code>index</code> is discarded.
   *
   * @param index Index of the item to be replaced
   * @param item New value of the selected item
   */
  public void set(int index, PointCoordinates item) { getUntypedList().set(index, item); }

  /**
   * Creates a {@link CurveCoordinates} instance that <b>shares</b> its data with the passed-in source list.
   *
   * @param list Source list
   * @return A new {@link CurveCoordinates} instance with shared data
   */
  public static CurveCoordinates share(List<PointCoordinates> list)
  {
    // The java.util.List is wrapped in a GenericList and turned into an any-list, so the same type
    // filtering in share(ListBase) applies to it.
    return share(new GenericList<PointCoordinates>(list).toAnyList());
  }

  /**
   * Builds a typed list over the items of list. Items that are not PointCoordinates are left out,
   * and shareWith is told whether any were. Example: a source of [p1, "a", p2] gives a result
   * holding [p1, p2] with replace true.
   */
  public static CurveCoordinates share(ListBase list)
  {
    UntypedList items = list.getUntypedList();
    int n = items.length();
    // Capacity n is an upper bound; it is reached only when every item has the right type.
    CurveCoordinates result = new CurveCoordinates(n);
    boolean replace = false;
    for (int i = 0; i < n; ++i)
    {
      Object item = items.get(i);
      // A null item fails instanceof, so null entries are dropped the same way as items of another
      // type.
      if (item instanceof PointCoordinates)
      {
        PointCoordinates typedItem = (PointCoordinates)item;
        result.add(typedItem);
      }
      else
      {
        replace = true;
      }
    }
    // Called only after the loop, so replace reflects every item; an empty source gives an empty
    // result with replace false.
    result.shareWith(list, replace);
    return result;
  }

  /**
   * Removes the first item of the list and returns it.
   * This operation is the complement of {@link #unshift(PointCoordinates) unshift}.
   *
   * @return The first item of the list
   * @post <code>this</code> list has one item less, unless it was empty before
   */
  public PointCoordinates shift() { return Any_as_data_PointCoordinates.cast(getUntypedList().shift()); }

  /**
   * Returns a shallow copy of a portion of the list, starting with <code>start</code>.
   *
   * @param start Index at which to begin extraction
   * @return The newly created list is returned, leaving <code>this</code> list unchanged
   */
  public CurveCoordinates slice(int start) { return slice(start, Integer.MAX_VALUE); }

  /**
   * Returns a shallow copy of a portion of the list, starting with <code>fromIndex</code> up to <code>toIndex</code> (exclusive).
   *
   * @param fromIndex Index at which to begin extraction
   * @param toIndex Index at which to end extraction (exclusive)
   * @return The newly created list is returned, leaving <code>this</code> list unchanged
   */
  public CurveCoordinates slice(int fromIndex, int toIndex)
  {
    UntypedList list = getUntypedList();
    // slice(start) and copy pass Integer.MAX_VALUE as toIndex, so the usable end comes from
    // endRange, not from toIndex directly.
    int start = list.startRange(fromIndex);
    int end = list.endRange(toIndex);
    // Capacity is exactly the number of items copied, end - start.
    CurveCoordinates result = new CurveCoordinates(end - start);
    result.getUntypedList().addRange(list, start, end);
    return result;
  }


  /**
   * Returns a new GenericList built from this list on each call; iterator depends on it.
   */
  public List<PointCoordinates> toGeneric()
  {
    return new GenericList<PointCoordinates>(this);
  }

  /**
   * Inserts <code>item</code> to the front of the list.
   * This operation is the complement of {@link #shift() shift}.
   *
   * @param item The item to be added
   * @return The new length of <code>this</code> list
   * @post <code>this</code> list has one item more than before
   */
  public int unshift(PointCoordinates item) { getUntypedList().insertAt(0, item);
    return length(); }
}
