package com.sap.xscript.xml;

import com.sap.xscript.data.ListBase;
import com.sap.xscript.core.UntypedList;

public class XmlNameList extends ListBase {

  /**
   * An empty list.
   */
  public static final XmlNameList empty = new XmlNameList(Integer.MIN_VALUE);

  /**
   * Creates a new instance.
   */
  public XmlNameList() {
    this(4);
  }

  /**
   * Creates a new instance.
   *
   * @param capacity The initial capacity of the underlying data structure.
   */
  public XmlNameList(int capacity) {
    super(capacity);
  }

  /**
   * Adds an element to the end of the list.
   *
   * @param item The item to add, must not be <i>null</i>.
   */
  public final void add(XmlName item) {
    getUntypedList().add(item);
  }

  /**
   * Adds the elements of a list to the end of this list.
   *
   * @param list The list to add, must not be <i>null</i>.
   */
  public final void addAll(XmlNameList list) {
    getUntypedList().addAll(list.getUntypedList());
  }

  /**
   * Adds an element to the end of the list. Variant of {@link #add} that returns
   * this list after modifying it in-place.
   *
   * @param item The item to add, must not be <i>null</i>.
   * @return This list.
   */
  public final XmlNameList addThis(XmlName item) {
    this.add(item);
    return this;
  }

  /**
   * Makes a modifiable copy of this list.
   *
   * @return A copy of this list.
   */
  public final XmlNameList copy() {
    // slice(0) runs from index 0 to the end, so the copy is a new list holding the same XmlName
    // objects, not clones.
    return slice(0);
  }

  /**
   * Returns the first item of the list.
   *
   * @return The first item.
   */
  public final XmlName first() {
    // The untyped store holds plain objects, and each read is cast back to XmlName.
    return Any_as_xml_XmlName.cast(getUntypedList().first());
  }

  /**
   * Accesses an item by index.
   *
   * @param index The index of the item to get. Negative indices are interpreted relative to the end of the list.
   * @return The item.
   */
  public final XmlName get(int index) {
    // Negative indices count from the end: on a three-item list, get(-1) reads index 2.
    return Any_as_xml_XmlName.cast(getUntypedList().get(index));
  }

  /**
   * Checks if a given item occurs in this list.
   *
   * @param item The item to check for. Must not be <i>null</i>.
   * @return <i>true</i> if {@code item} is contained in this list, <i>false</i> otherwise.
   */
  public final boolean includes(XmlName item) {
    // Relies on indexOf returning -1 for an absent item.
    return this.indexOf(item) != -1;
  }

  /**
   * Finds the first occurrence of a given item in this list.
   *
   * @param item The item to find. Must not be <i>null</i>.
   * @return The index of the first occurrence of {@code item} in this list or -1 if {@code item} doesn't occur in this list.
   */
  public final int indexOf(XmlName item) {
    return this.indexOf(item, 0);
  }

  /**
   * Finds the next occurrence of a given list item.
   *
   * @param item The item to find. Must not be <i>null</i>.
   * @param start The first index of this list to consider. Negative indices are interpreted relative
   * to the end of the list. Must be in range [0, {@code size}] or [-{@code size} - 1, -1].
   * @return The index of the next occurrence of {@code item} in this list or -1 if {@code item} doesn't occur in this list.
   */
  public final int indexOf(XmlName item, int start) {
    return getUntypedList().indexOf(item, start);
  }

  /**
   * Inserts the elements of a list at the given index.
   *
   * @param index The index to insert the list.
   * @param list The list to insert, must not be <i>null</i>.
   */
  public final void insertAll(int index, XmlNameList list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  /**
   * Inserts an element at the given index.
   *
   * @param index The index to insert the element.
   * @param item The element to insert, must not be <i>null</i>.
   */
  public final void insertAt(int index, XmlName item) {
    getUntypedList().insertAt(index, item);
  }

  /**
   * Returns the last item of this list.
   *
   * @return The last item.
   */
  public final XmlName last() {
    return Any_as_xml_XmlName.cast(getUntypedList().last());
  }

  /**
   * Finds the last occurrence of a given item in this list.
   *
   * @param item The item to find. Must not be <i>null</i>.
   * @return The index of the last occurrence of {@code item} in this list or -1 if {@code item} doesn't occur in this list.
   */
  public final int lastIndexOf(XmlName item) {
    // Integer.MAX_VALUE serves as an open upper bound, so the search runs backwards over the whole
    // list.
    return this.lastIndexOf(item, Integer.MAX_VALUE);
  }

  /**
   * Finds the previous occurrence of a given list item.
   *
   * @param item The item to find. Must not be <i>null</i>.
   * @param start Specifies the last index to include in search. Negative indices are interpreted relative
   * to the end of the list. Must be in range [-1, {@code size} - 1] or [-{@code size}, -2].
   * @return The index of the last occurrence of {@code item} at or before {@code start} in this list or -1 if {@code item} doesn't
   * occur in this list.
   */
  public final int lastIndexOf(XmlName item, int start) {
    return getUntypedList().lastIndexOf(item, start);
  }

  /**
   * Creates a list with the given content. Modifications of the list will not reflect in the input sequence.
   *
   * @param items The items to add in the list in the order passed (first element first).
   * @return A new list containing a copy of the items.
   */
  public static XmlNameList of(XmlName... items) {
    // Capacity is the exact item count, and the order of items is kept. A null varargs array fails
    // on items.length before any item is added.
    XmlNameList result = new XmlNameList(items.length);
    for (XmlName element : items) {
      result.add(element);
    }
    return result;
  }

  /**
   * Replaces an item at the given index.
   *
   * @param index The index to set the item. Negative indices are interpreted relative to the end of the list.
   * Must be in range [0, {@code size} - 1] or [-{@code size}, -1].
   * @param item The item to set at the specified index, must not be <i>null</i>.
   */
  public final void set(int index, XmlName item) {
    getUntypedList().set(index, item);
  }

  /**
   * Creates a list of this type from the items of {@code list}; items of other types are left out.
   *
   * @param list The list to share.
   * @return The shared list.
   */
  public static XmlNameList share(ListBase list) {
    UntypedList items = list.getUntypedList();
    int n = items.length();
    XmlNameList result = new XmlNameList(n);
    // Becomes true when at least one item of another type was dropped; shareWith receives this
    // flag with the source list.
    boolean replace = false;
    for (int i = 0; i < n; ++i) {
      Object item = items.get(i);
      // For example, a source of [name, node, name] yields two names in their original order, with
      // replace set to true.
      if (item instanceof XmlName) {
        XmlName typed = (XmlName) item;
        result.add(typed);
      } else {
        replace = true;
      }
    }
    result.shareWith(list, replace);
    return result;
  }

  /**
   * Returns the only item of a list.
   *
   * @return The only item of this list. Throws an error if this list doesn't contain exactly one element.
   */
  public final XmlName single() {
    return Any_as_xml_XmlName.cast(getUntypedList().single());
  }

  /**
   * Returns a modifiable clone of the specified range of this list.
   *
   * @param start The first index of this list to consider. Negative indices are interpreted relative
   * to the end of the list. Must be in range [-{@code size}, {@code size}].
   * @return A list that shares all elements with this list but not the list itself.
   */
  public final XmlNameList slice(int start) {
    // Integer.MAX_VALUE as end means up to the end of the list.
    return slice(start, Integer.MAX_VALUE);
  }

  /**
   * Returns a modifiable clone of the specified range of this list.
   *
   * @param start The first index of this list to consider. Negative indices are interpreted relative
   * to the end of the list.
   * @param end The exclusive end index. Negative indices are interpreted relative
   * to the end of the list.
   * @return A list that shares all elements with this list but not the list itself.
   */
  public final XmlNameList slice(int start, int end) {
    UntypedList list = getUntypedList();
    // Both bounds become plain indices before use: on a five-item list, slice(-2) gives start 3
    // and end 5.
    start = list.startRange(start);
    end = list.endRange(end);
    // end - start is the number of items copied, 2 in that example, and it sizes the new list.
    XmlNameList result = new XmlNameList(end - start);
    // Only references are copied, so the new list is separate but holds the same XmlName objects.
    result.getUntypedList().addRange(list, start, end);
    return result;
  }
}
