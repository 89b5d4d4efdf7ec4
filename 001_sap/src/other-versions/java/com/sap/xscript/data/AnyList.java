/*
 * Typed list of arbitrary objects that forwards every operation to the UntypedList held by
 * ListBase. Reads pass through ObjectAsAny.cast. Mutators either return this for chaining or
 * return the count reported by the untyped list. share builds a filtered copy of another list and
 * links it back to that list through shareWith.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.ObjectAsAny;
import com.sap.xscript.core.ObjectIsAny;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class AnyList extends ListBase implements Iterable<Object> {
  public final static AnyList empty = new AnyList(Integer.MIN_VALUE);

  public AnyList() {
    this(4);
  }

  public AnyList(int capacity) {
    super(capacity);
  }

  public AnyList add(Object item) {
    getUntypedList().add(item);
    return this;
  }

  public AnyList addAll(AnyList list) {
    getUntypedList().addAll(list.getUntypedList());
    return this;
  }

  /**
   * A full copy is a slice from index 0 to Integer.MAX_VALUE, so its items land in a new backing
   * list.
   */
  public AnyList copy() {
    return slice(0);
  }

  public Object first() {
    return ObjectAsAny.cast(getUntypedList().first());
  }

  public Object get(int index) {
    return ObjectAsAny.cast(getUntypedList().get(index));
  }

  public boolean includes(Object item) {
    return indexOf(item) != -1;
  }

  public int indexOf(Object item) {
    return indexOf(item, 0);
  }

  public int indexOf(Object item, int start) {
    return getUntypedList().indexOf(item, start);
  }

  public void insert(int index, Object item) {
    getUntypedList().insert(index, item);
  }

  public void insertAll(int index, AnyList list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  public Iterator<Object> iterator() {
    return toGeneric().iterator();
  }

  public Object last() {
    return ObjectAsAny.cast(getUntypedList().last());
  }

  /**
   * Starts the backward search at Integer.MAX_VALUE and leaves bounding that start to the untyped
   * list.
   */
  public int lastIndexOf(Object item) {
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  public int lastIndexOf(Object item, int start) {
    return getUntypedList().lastIndexOf(item, start);
  }

  public Object pop() {
    return ObjectAsAny.cast(getUntypedList().pop());
  }

  public int push(Object item) {
    return getUntypedList().push(item);
  }

  public AnyList reverse() {
    getUntypedList().reverse();
    return this;
  }

  public void set(int index, Object item) {
    getUntypedList().set(index, item);
  }

  /**
   * Wraps the Java list in GenericList, converts it to an AnyList, then applies the ListBase
   * overload.
   */
  public static AnyList share(List<Object> list) {
    return share(new GenericList(list).toAnyList());
  }

  /**
   * Copies only items that pass ObjectIsAny.check. For [a, x, b] with x failing the check, the
   * result holds [a, b] and replace is true, and that flag is handed to shareWith together with
   * the source list.
   */
  public static AnyList share(ListBase list) {
    UntypedList items = list.getUntypedList();
    int n = items.length();
    AnyList result = new AnyList(n);
    boolean replace = false;
    for (int i = 0; i < n; i++) {
      Object item = items.get(i);
      if (ObjectIsAny.check(item)) {
        result.add(item);
      } else {
        replace = true;
      }
    }
    result.shareWith(list, replace);
    return result;
  }

  public Object shift() {
    return ObjectAsAny.cast(getUntypedList().shift());
  }

  public AnyList slice(int start) {
    return slice(start, Integer.MAX_VALUE);
  }

  /**
   * startRange and endRange turn the requested bounds into indices of this list. The result is
   * sized end - start, and that half-open range is copied with addRange.
   */
  public AnyList slice(int from, int to) {
    UntypedList list = getUntypedList();
    int start = list.startRange(from);
    int end = list.endRange(to);
    AnyList result = new AnyList(end - start);
    result.getUntypedList().addRange(list, start, end);
    return result;
  }

  public AnyList sort() {
    getUntypedList().sort();
    return this;
  }

  /**
   * The GenericList wraps this list, and iterator() is served from that wrapper.
   */
  public List<Object> toGeneric() {
    return new GenericList<Object>(this);
  }

  public int unshift(Object item) {
    return getUntypedList().unshift(item);
  }
} // AnyList
