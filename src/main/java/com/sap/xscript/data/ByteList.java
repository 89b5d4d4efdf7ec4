package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

//! Specialized list for <b>byte</b> values.
public class ByteList extends ListBase {
  //! This empty list can be used as default value for byte lists instead of <code>null</code>.
  /// In standard you need to check for <code>!= null</code> before you can access a byte list without risking an exception.
  /// <pre>
  /// ByteList myList = getListOfByte();
  /// ByteList myContent = null;
  /// if (myList != null) {
  ///     myContent = myList.copy();
  /// }
  /// </pre>
  /// If you use a second,
  /// empty list for the standard then a simple assignment of the second or default list will do.
  /// <pre>
  /// ByteList myList = getListOfByte();
  /// if (myList == null) {
  ///     myList = ByteList.empty;
  /// }
  /// ByteList myContent = myList.copy();
  /// </pre>
  public static final ByteList empty = new ByteList(Integer.MIN_VALUE);

  public ByteList() {
    this(4);
  }

  public ByteList(int capacity) {
    super(capacity);
  }

  /**
   * Items are stored boxed as ByteValue in the untyped list.
   */
  public final void add(byte item) {
    getUntypedList().add(ByteValue.of(item));
  }

  /// <summary>
  /// Add the items of the given list to the end of our list, directly from
  /// the underlying untyped list.
  /// </summary>
  public final void addAll(ByteList list) {
    getUntypedList().addAll(list.getUntypedList());
  }
  
  //! add an item and return this list (returns same list, for chaining adds)
  public final ByteList addThis(byte item) {
    add(item);
    return this;
  }

  /**
   * Slicing from 0 to Integer.MAX_VALUE copies the whole list into a new one.
   */
  public final ByteList copy() {
    return this.slice(0);
  }


  public final byte first() {
    return ByteValue.unwrap(getUntypedList().first());
  }

  public final byte get(int index) {
    return ByteValue.unwrap(getUntypedList().get(index));
  }

  /// <summary>
  /// returns TRUE if the item provided (of type <see langword="byte"/>) can be found in this list
  /// </summary>
  public final boolean includes(byte item) {
    // indexOf signals a miss with -1.
    return this.indexOf(item) != -1;
  }

  /// <summary>
  /// returns index of the item provided (of type <see langword="byte"/>) in this list, or -1
  /// </summary>
  public final int indexOf(byte item) {
    return indexOf(item, 0);
  }
  public final int indexOf(byte item, int start) {
    return getUntypedList().indexOf(ByteValue.of(item), start);
  }

  /// <summary>
  /// Inserts each element of one List into another List at a given index.
  /// </summary>
  public final void insertAll(int index, ByteList list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }
  
  /// <summary>
  /// Insert an item into the List at a given index.
  /// </summary>
  public final void insertAt(int index, byte item) {
    getUntypedList().insertAt(index, ByteValue.of(item));
  }
  
  public final byte last() {
    return ByteValue.unwrap(getUntypedList().last());
  }
  
  /// <summary>
  /// returns the index of the <see langword="byte"/> in the list if it exists,
  /// -1 otherwise; search is started from the end of the list, or from the
  /// given <code>start</code> index
  /// </summary>
  public final int lastIndexOf(byte item) {
    // A start of Integer.MAX_VALUE stands for searching from the end.
    return lastIndexOf(item, Integer.MAX_VALUE);
  }
  public final int lastIndexOf(byte item, int start) {
    return getUntypedList().lastIndexOf(ByteValue.of(item), start);
  }

  /// <summary>
  /// Static method supporting the array-literal writing an array of <see langword="byte"/> values.
  /// </summary>
  /// <param name="items">0 to unknown many items of type <see langword="byte"/></param>
  /// <returns>a list of the given <see langword="byte"/> values</returns>
  public static ByteList of(byte... items) {
    // The capacity is set to the exact item count.
    ByteList restItems = new ByteList(items.length);
    for (byte aByte: items) {
      restItems.add(aByte);
    }
    return restItems;
  }

  public final void set(int index, byte item) {
    getUntypedList().set(index, ByteValue.of(item));
  }

  /// <summary>
  /// Shares the given <see cref="ListBase">list</see> with the byte list by creating a compatible data class using shared references.
  /// </summary>
  public static ByteList share(ListBase list) {
    // Only ByteValue items are copied into the result. Any other item is skipped and sets replace,
    // which is then passed to shareWith.
    UntypedList items = list.getUntypedList();
    int n = items.length();
    ByteList result = new ByteList(n);
    boolean replace = false;
    for (int i = 0; i < n; i++) {
      Object item = items.get(i);
      if (item instanceof ByteValue) {
        byte value = ByteValue.unwrap(item);
        result.add(value);
      } else {
        replace = true;
      }
    }
    result.shareWith(list, replace);
    return result;
  }

  public final byte single() {
    return ByteValue.unwrap(getUntypedList().single());
  }

  /// <summary>
  /// Returns a new list with the elements from <code>start</code> to the end of the list.
  /// </summary>
  public final ByteList slice(int start) {
    // Integer.MAX_VALUE as end means up to the end of the list.
    return slice(start, Integer.MAX_VALUE);
  }

  /// <summary>
  /// slices the list from start until end (exclusive <code>end</code>), the range
  /// being adjusted by the underlying list.
  /// </summary>
  public final ByteList slice(final int start, final int end) {
    UntypedList list = getUntypedList();
    // The untyped list adjusts start and end, and the capacity equals the adjusted count.
    int startIndex = list.startRange(start);
    int endIndex = list.endRange(end);
    ByteList result = new ByteList(endIndex - startIndex);
    result.getUntypedList().addRange(list, startIndex, endIndex);
    return result;
  }
  
  /**
   * The sort happens on a copy, so this list keeps its order.
   */
  public ByteList sorted() {
    final ByteList result = copy();
    result.sort();
    return result;
  }
}
