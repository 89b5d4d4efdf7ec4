/*
 * Backs every typed list with an ArrayList of objects plus a mutability flag. Each method that
 * changes the items or reserves space checks this flag first and throws ImmutableException once
 * makeImmutable has run. get, set, insert and remove check positions strictly, while slice,
 * addRange and removeRange resolve them through startRange and endRange, where negatives count
 * from the end and values are clamped to the length. The Comparer and Equality set by use drive
 * sort, indexOf and lastIndexOf. Sorting is a merge sort over inclusive bounds that uses a
 * null-filled temp list of equal length.
 */
package com.sap.xscript.core;

import java.util.ArrayList;

/** Atomic class for all xs::list types. (Do not use directly.)
 */
public class UntypedList {

  /** Create a list with the specified capacity.
      @param capacity Determines initial space reserved for the list.
  */
  public UntypedList(final int capacity) {
  this(
      capacity,
      null,
      0
      );
  }

  /** Create an empty list (no items are created).
      @param capacity Determines initial space reserved for the list.
      @param repeatValue Not used, since the repeat count is zero.
  Implementation note: the backing store may have a larger capacity.
  */
  public UntypedList(final int capacity, final Object repeatValue) {
  this(
      capacity,
      repeatValue,
      0
      );
  }

  /** Create and initializes a list.
      @param capacity Determines initial space reserved for the list.
      @param repeatValue Creates list items with this initial value.
      @param repeatCount Specifies how many items are initialized.
  Implementation note: backing store may have a larger capacity.
  */
  public UntypedList(final int capacity,
                     final Object repeatValue,
                     final int repeatCount) {
    if (repeatCount < 0)
      Assert.error(
          "new UntypedList: negative repeat count (" +
          Integer.toString(
          repeatCount
          ) +
          ")!"
          );
    {
      // Reserves room for at least the repeat count and at least one slot: capacity 0 with 3
      // repeats reserves 3, and capacity -5 with none reserves 1, so ArrayList never gets a
      // negative capacity.
      final int n = IntMath.max(
          repeatCount,
          IntMath.max(
          1,
          capacity
          )
          );
      _list = new ArrayList<Object>(n);
    }
    for (int i = 0; i < repeatCount; ++i) {
      add(
      repeatValue
      );
    }
  }

  public final void add(final Object item) {
    if (! _isMutable)
      throw new ImmutableException();
  _list.add(
      item
      );
  }

  public final void addAll(final UntypedList list) {
  addRange(
      list,
      0,
      list.length()
      );
  }

  public final void addRange(final UntypedList list, final int start, final int end) {
    if (! _isMutable)
      throw new ImmutableException();
    // Bounds are resolved against the source list and fixed before appending, so adding this list
    // to itself copies only its original items.
    final int startIndex = list.startRange(start);
    final int endIndex   = list.endRange(end);
  reserve(
      length() +
      endIndex -
      startIndex
      );
    for (int i = startIndex; i < endIndex; ++i)
      add(
        list.get(i)
      );
  }

  public final void clear() {
    if (! _isMutable)
      throw new ImmutableException();
  _list.clear();
  }

  private final static UntypedList emptyImmutable() {
    final UntypedList empty = new UntypedList(0);
    empty.makeImmutable();
    return empty;
  }

  public final int endRange(final int end) {
    // Negative ends count from the end, and every result is clamped to 0..length: for 5 items, -1
    // gives 4, -10 gives 0 and 7 gives 5.
    return (end < 0)
      ? IntMath.max(
      0,
      length() +
      end
      )
  : IntMath.min(
      end,
      length()
      );
  }

  public final Object first() {
    if (length() == 0)
      throw EmptyListException.withMessage(
          "first"
          );
  return get(
      0
      );
  }

  public final Object get(final int index) {
    final int count = length();
    if (index < 0 || index >= count)
      throw ListIndexException.withMessage(
          "get: index = " +
          Integer.toString(
          index
          ) +
          ", length = " +
          Integer.toString(
          count
          )
      );
  return _list.get(
      index
      );
  }

  private final int getCapacity() {
  // Reports the item count, the same value as length, not the ArrayList's reserved space.
  return _list.size();
  }

  public final int indexOf(final Object item) {
  return indexOf(
      item,
      0
      );
  }

  public final int indexOf(final Object item, final int start) {
    final int end = length();
    // The start is not clamped and must be non-negative, since a negative start reaches get and
    // throws ListIndexException.
    if (start < end) {
      final Equality equality = _equality;
      for (int index = start; index < end; ++index) {
        if (equality.equal(
              item,
              get(index))) {
          return index;
        }
      }
    }
    return -1;
  }

  public final void insertAll(final int index, final UntypedList list) {
    if (! _isMutable)
      throw new ImmutableException();
    final int oldLength = length();
    if (index < 0 || index > oldLength)
      throw ListIndexException.withMessage(
          "insertAll: index = " +
          Integer.toString(
          index
          ) +
          ", length = " +
          Integer.toString(
          oldLength
          )
      );
    final int addLength = list.length();
    if (addLength == 0)
      return;
    // Copying a list into itself needs a snapshot, because the appended nulls and the moves below
    // would change the source while it is being read.
    final UntypedList source = (list == this) ? slice(0, oldLength) : list;
    final int newLength = oldLength + addLength;
    final int moveRight = oldLength - index;
    // getCapacity returns the item count, so this test holds whenever items are added and reserves
    // half again the new length: 4 items plus 2 reserves 9.
    if (newLength > getCapacity())
      reserve(
        newLength + newLength / 2 // increase 50 percent
      );
    // initialize space to move
{
    for (int i = 0; i < addLength; ++i) {
      add(
        null
      );
    }
}
    // move rest
{
    // Moves the tail right, starting from its last item, so no item is overwritten before it is
    // copied. For [a,b,c] inserted into itself at 1, the nulls give [a,b,c,null,null,null], this
    // loop gives [a,b,c,null,b,c], and the copy below gives [a,a,b,c,b,c].
    for (int moveIndex = 1; moveIndex <= moveRight; ++moveIndex) {
      set(newLength - moveIndex,
          get(oldLength - moveIndex)
      );
    }
}
    // copy to hole
{
    for (int addIndex = 0; addIndex < addLength; ++addIndex) {
      set(index + addIndex,
          source.get(addIndex)
      );
    }
}
  }

  public final void insertAt(final int index, final Object item) {
    if (! _isMutable)
      throw new ImmutableException();
    final int oldLength = length();
    if (index < 0 || index > oldLength)
      throw ListIndexException.withMessage(
          "insertAt: index = " +
          Integer.toString(
          index
          ) +
          ", length = " +
          Integer.toString(
          oldLength
          )
      );
    final int newLength = oldLength + 1;
    // An index equal to the length gives moveRight 0, so the item is simply appended.
    final int moveRight = oldLength - index;
    add(
      null
    );
    // move rest
{
    for (int i = 1; i <= moveRight; ++i)
      set(newLength - i,
        get(oldLength - i)
      );
}
  set(
  index,
  item
  );
  }

  public final boolean isEmpty() { return length() == 0; }

  public final boolean isMutable() {
  return _isMutable;
  }

  public final boolean isNotEmpty() { return length() != 0; }

  public final Object last() {
    final int index = length() - 1;
    if (index < 0)
      throw EmptyListException.withMessage(
          "last"
          );
  return get(
      index
      );
  }

  public final int lastIndexOf(final Object item) {
  return lastIndexOf(
      item,
      Integer.MAX_VALUE
      );
  }

  public final int lastIndexOf(final Object item, final int start) {
    final int end = IntMath.min(
        start,
        length()
        );
    // The start is exclusive: for 5 items, start 3 tests indices 2, 1 and 0, and a start of 0 or
    // below finds nothing.
    if (end - 1 >= 0) {
      final Equality equality = _equality;
      for (int index = end - 1; index >= 0; --index) {
        if (equality.equal(
              item,
              get(index))) {
          return index;
        }
      }
    }
    return -1;
  }

  public final int length() {
  return _list.size();
  }

  public final void makeImmutable() {
    // The flag only goes from true to false, and no method makes the list mutable again.
    if (_isMutable) {
      _isMutable = false;
    }
  }

  /**
   * Merges the sorted adjacent runs [left..right-1] and [right..end] into the same positions of
   * temp, then copies that stretch back from end downwards. temp must already hold at least end+1
   * items so that its set calls stay in bounds.
   */
  private final void merge(final UntypedList temp, final int left, final int right, final int end, final Comparer comparer) {
    // ranges: [left .. leftEnd], [right .. rightEnd]
    int leftPos = left;
    final int leftEnd = right - 1;
    int rightPos = right;
    int rightEnd = end;
    int tempPos = leftPos;
    final int itemCount = rightEnd - leftPos + 1;
    // main loop:
    while ((leftPos <= leftEnd) && (rightPos <= rightEnd)) {
      final Object a = get(leftPos);
      final Object b = get(rightPos);
      final int c = comparer.compare(
          a,
          b
          );
      // Taking the left item on ties keeps equal items in their original order.
      if (c <= 0) {
        temp.set(tempPos++,
            a);
        ++leftPos;
      } else {
        temp.set(tempPos++,
            b);
        ++rightPos;
      }
    }
    // copy rest of left side:
    while (leftPos <= leftEnd) {
      temp.set(tempPos++,
          get(leftPos++));
    }
    // copy rest of right side:
    while (rightPos <= rightEnd) {
      temp.set(tempPos++,
          get(rightPos++));
    }
    // copy back sorted temp to source
{
    for (int i = 0; i < itemCount; ++i) {
        set(rightEnd,
            temp.get(rightEnd));
        --rightEnd;
      }
    }
  }

  /**
   * Sorts the inclusive range left..right in place. For left 0 and right 4 the center is 2, so
   * 0..2 and 3..4 are sorted first. The merge is skipped when the last left item is not greater
   * than the first right item, because the two runs then already form one sorted run.
   */
  private final void mergeSort(final UntypedList temp, final int left, final int right, final Comparer comparer) {
    final int count = right - left + 1;
    if (count > 1) {
      // special case: two elements in range (avoid stack overhead)
      if (count == 2) {
        final Object a = get(left);
        final Object b = get(right);
        if (comparer.compare(
              a,
              b
            ) > 0) {
            set(left, b);
            set(right, a);
        }
      } else {
        // (count >= 3)
        final int center = (left + right) / 2;
        mergeSort(
            temp,
            left,
            center,
            comparer
            );
        mergeSort(
            temp,
            center + 1,
            right,
            comparer
            );
        // left side sorted. -- right side sorted too.
        if (comparer.compare(
              get(center),
              get(center + 1)) > 0) {
          // not already sorted:
          merge(
              temp,
              left,
              center + 1,
              right,
              comparer
              );
        }
      }
    }
  }

  public final Object pop() {
    if (! _isMutable)
      throw new ImmutableException();
    final int count = length();
    // Reads the last item before removing it; an empty list throws EmptyListException rather than
    // ListIndexException.
    if (count == 0) throw EmptyListException.withMessage(
      "pop"
      );
    final int index = count - 1;
    final Object item = get(
      index
      );
  removeAt(
  index
  );
  return item;
  }

  public final int push(final Object item) {
    if (! _isMutable) {
      throw new ImmutableException();
    }
  add(
      item
      );
  // Returns the length after appending.
  return length();
  }

  public final void removeAt(final int index) {
    if (! _isMutable)
      throw new ImmutableException();
    final int count = length();
    if (index < 0 || index >= count) {
      throw ListIndexException.withMessage(
          "removeAt: index = " +
          Integer.toString(
          index
          ) +
          ", length = " +
          Integer.toString(
          count
          )
      );
    }
  _list.remove(
  index
  );
  }

  public final void removeFirst() {
  removeAt(
  0
  );
  }

  public final void removeLast() {
  // On an empty list this calls removeAt(-1), which throws ListIndexException.
  removeAt(
  length() -
  1
  );
  }

  public final void removeRange(final int start, final int end) {
    if (! _isMutable)
      throw new ImmutableException();
    // note: no index check (constructive indexing)
    final int startIndex = startRange(start);
    final int endIndex   = endRange(end);
    // Out-of-range bounds are clamped instead of rejected, and an empty or inverted range removes
    // nothing.
    if (startIndex >= endIndex) return;
  _list.subList(
      startIndex,
      endIndex
      ).clear();
  }

  public final void reserve(final int capacity) {
    if (! _isMutable)
      throw new ImmutableException();
    {
      // At least one slot is requested, and ArrayList.ensureCapacity only grows the backing store,
      // never shrinks it.
      final int n = IntMath.max(
            1,
            capacity
            );
  _list.ensureCapacity(
      n
      );
    }
  }

  public final void reverse() {
    if (! _isMutable)
      throw new ImmutableException();
    int count = length(); // counts down as the mirror index
    // Swaps each item in the first half with its mirror: for 5 items, 0 with 4 and 1 with 3,
    // leaving the middle item in place.
    final int upto = count / 2;
    for (int i = 0, j; i < upto; ++i) {
      --count;
      j = count; // next to do
      final Object temp = get(i);
      set(i, get(j));
      set(j, temp);
    }
  }

  public final void set(final int index, final Object item) {
    if (! _isMutable)
      throw new ImmutableException();
    final int count = length();
    if (index < 0 || index >= count) {
      throw ListIndexException.withMessage(
          "set: index = " +
          Integer.toString(
          index
          ) +
          ", length = " +
          Integer.toString(
          count
          )
          );
    }
  _list.set(
  index,
  item
  );
  }

  public final void setWithFill(final int index, final Object item, final Object fill) {
    if (! _isMutable)
      throw new ImmutableException();
    int count = length();
    if (index >= count)
      reserve(
        index + 1
      );
    // fill
{
    // Appends fill items until the index exists, then sets it: for [a,b], setWithFill(4, x, f)
    // gives [a,b,f,f,x]. An index below the length is just set, and a negative index throws from
    // set.
    while (count <= index) {
      add(
        fill
      );
      ++count;
    }
}
  set(
  index,
  item
  );
  }

  public final Object shift() {
    if (! _isMutable)
      throw new ImmutableException();
    final int count = length();
    if (count == 0) throw EmptyListException.withMessage(
      "shift"
      );
    final Object item = get(
      0
      );
  removeAt(
  0
  );
  return item;
  }

  public final Object single() {
    final int count = length();
    // Requires exactly one item; zero or several throw NotUniqueException with the count.
    if (count != 1) throw NotUniqueException.withMessage(
          "single: found " +
          Integer.toString(
          count
          ) +
          " items"
          );
  return first();
  }

  public final UntypedList slice(final int start, final int end) {
    final int startIndex = startRange(start);
    final int endIndex   = endRange(end);
    // The new list is mutable and keeps Comparer.undefined and Equality.undefined rather than this
    // list's comparer and equality.
    final UntypedList list = new UntypedList(endIndex - startIndex);
  list.addRange(
      this,
      startIndex,
      endIndex
      );
  return list;
  }

  public final void sort() {
  sortWith(_comparer);
  }

  public final void sortWith(final Comparer comparer) {
  final int count = length();
  // temp holds count nulls so that merge can set any index of the range. An empty list gives count
  // 0, and mergeSort with bounds 0 and -1 does nothing.
  final UntypedList temp = new UntypedList(
      count,
      null,  // initial value
      count  // repeat count
      );
  mergeSort(
        temp,
        0,
        count - 1,
        comparer
        );
  }

  public final int startRange(final int start) {
  return (start < 0)
      ? IntMath.max(
      0,
      length() +
      start
      )
  : IntMath.min(
      start,
      length()
      );
  }

  @Override
  public final String toString() {
    final CharBuffer text = new CharBuffer();
    text.add('[');
    final int count = length();
    for (int index = 0; index < count; ++index) {
      if (index != 0) text.add(',');
      final Object item = get(index);
      // Each item is written with NullableObject.toJSON, and items are separated by commas without
      // spaces.
      text.append(NullableObject.toJSON(item));
    }
    text.add(']');
  return text.toString();
  }

  public final void use(final Comparer comparer, final Equality equality) {
    // There is no mutability check here, so the comparer and equality can change even on an
    // immutable list.
    _comparer = comparer;
    _equality = equality;
  }

  private ArrayList<Object> _list;
  private Comparer _comparer = Comparer.undefined;
  private Equality _equality = Equality.undefined;
  private boolean _isMutable = true;
  /**
   * A single shared immutable empty list, so every call on it that changes items throws
   * ImmutableException.
   */
  final static public UntypedList empty = emptyImmutable();
}
