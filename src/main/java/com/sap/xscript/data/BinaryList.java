/*
 * Keeps byte arrays in the UntypedList inherited from ListBase, wrapping each in a BinaryValue
 * when stored and unwrapping it when read. Searches, inserts and sets wrap their argument the same
 * way before handing it to the untyped list. The static split cuts a byte array at a separator
 * into a new list, and share builds a BinaryList from any ListBase by copying its BinaryValue
 * elements.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.BinaryFunction;
import com.sap.xscript.core.UntypedList;

public class BinaryList extends ListBase {
  public BinaryList() {
    this(4);
  }


  public BinaryList(int capacity) {
    super(capacity);
  }

  public final void add(byte[] item) {
    // BinaryValue.of throws a UsageException for null, so a null array is never stored.
    getUntypedList().add(BinaryValue.of(item));
  }


  public final void addAll(BinaryList list) {
    getUntypedList().addAll(list.getUntypedList());
  }


  public final BinaryList addThis(byte[] item) {
    add(item);
    return this;
  }


  public final BinaryList copy() {
    return slice(0);
  }


  public final byte[] first() {
    return BinaryValue.unwrap(getUntypedList().first());
  }


  public final byte[] get(int index) {
    return BinaryValue.unwrap(getUntypedList().get(index));
    }


  public final boolean includes(byte[] item) {
    return indexOf(item) != -1;
  }


  public final int indexOf(byte[] item) {
    return indexOf(item, 0);
  }


  public final int indexOf(byte[] item, int start) {
    // The item is wrapped with BinaryValue.of, so a null item throws before any search starts.
    return getUntypedList().indexOf(BinaryValue.of(item), start);
  }


  public final void insertAll(int index, BinaryList list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }


  public final void insertAt(int index, byte[] item) {
    getUntypedList().insertAt(index, BinaryValue.of(item));
  }


  public final byte[] last() {
    return BinaryValue.unwrap(getUntypedList().last());
  }


  public final int lastIndexOf(byte[] item) {
    return lastIndexOf(item, Integer.MAX_VALUE);
  }


  public final int lastIndexOf(byte[] item, int start) {
    return getUntypedList().lastIndexOf(BinaryValue.of(item), start);
  }


  public static BinaryList of(byte[]... items) {
    BinaryList result = new BinaryList(items.length);
    for (byte[] item : items)
      result.add(item);

    return result;
  }


  public final void set(int index, byte[] item) {
    getUntypedList().set(index, BinaryValue.of(item));
  }


  public static BinaryList share(ListBase list) {
    UntypedList items = list.getUntypedList();
    int n = items.length();
    BinaryList result = new BinaryList(n);
    // Elements that are not BinaryValue are left out of the result and set replace, which is
    // handed to shareWith together with the source list.
    boolean replace = false;
    for (int i = 0; i < n; i++) {
      Object item = items.get(i);
      if (item instanceof BinaryValue) {
        byte[] bytes = BinaryValue.unwrap(item);
        result.add(bytes);
      }
      else {
        replace = true;
      }

    }

    result.shareWith(list, replace);
    return result;
  }


  public final byte[] single() {
    return BinaryValue.unwrap(getUntypedList().single());
  }


  public final BinaryList slice(int start) {
    return slice(start, Integer.MAX_VALUE);
  }


  public final BinaryList slice(int start, int end) {
    UntypedList list = getUntypedList();
    int startIndex = list.startRange(start);
    int endIndex = list.endRange(end);
    // Capacity matches the range from startRange and endRange that addRange then copies in.
    BinaryList result = new BinaryList(endIndex - startIndex);
    result.getUntypedList().addRange(list, startIndex, endIndex);
    return result;
  }


  public BinaryList sorted() {
    BinaryList result = copy();
    // Sorting happens on the copy, so this list keeps its order.
    result.sort();
    return result;
  }


  /**
   * Splits the binary value at each occurrence of the separator.
   */
  public static BinaryList split(byte[] value, byte[] separator) {
    return split(value, separator, Integer.MAX_VALUE);
  }


  /**
   * Splits the binary value at each occurrence of the separator, returning at most limit items.
   */
  public static BinaryList split(byte[] value, byte[] separator, int limit) {
    BinaryList result = new BinaryList();
    int startPos = 0;
    int n = 0;
    // At most limit - 1 cuts are made and the remaining tail becomes the last item, so "a,b,c"
    // split at "," with limit 2 gives "a" and "b,c".
    while (n + 1 < limit) {
      int foundPos = BinaryFunction.indexOf(value, separator, startPos);
      if (foundPos == -1)
        break;

      byte[] item = BinaryFunction.slice(value, startPos, foundPos);
      result.add(item);
      startPos = foundPos + separator.length;
      ++n;
      // A value ending right after a separator gets a trailing empty item and returns at once:
      // "a,b," gives "a", "b" and an empty array.
      if (startPos == value.length) {
        if (n < limit)
          result.add(new byte[0]);

        return result;
      }

    }

    // The tail is added only when bytes remain, so an empty value whose search finds nothing
    // yields an empty list, not one empty item.
    if (startPos < value.length) {
      byte[] lastItem = BinaryFunction.slice(value, startPos, value.length);
      result.add(lastItem);
    }

    return result;
  }


  public static final BinaryList empty = new BinaryList(Integer.MIN_VALUE);
}
