/*
 * A typed list of SyncEvent items built on the untyped list that ListBase exposes through
 * getUntypedList(). Reads cast the stored object back through Any_as_data_SyncEvent.cast. Writes,
 * searches, inserts and ranges all pass straight to the untyped list. New lists come from the
 * constructors, of, from (which goes through share), slice, copy and filter. empty is a single
 * instance created when the class loads.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class SyncEventList extends ListBase implements Iterable<SyncEvent> {
  public static final SyncEventList empty;

  public SyncEventList() {
    this(4);
  }

  public SyncEventList(int capacity_) {
    super(capacity_);
  }

  public final void add(SyncEvent item_) {
    getUntypedList().add(item_);
  }

  public final void addAll(SyncEventList list_) {
    getUntypedList().addAll(list_.getUntypedList());
  }

  public final SyncEventList addThis(SyncEvent item_) {
    add(item_);
    return this;
  }

  public final SyncEventList copy() {
    return slice(0);
  }

  public final SyncEventList filter(Function1<SyncEvent,Boolean> predicate_) {
    // Initial capacity of the result is capped at 4.
    int c_ = length();
    if (c_ > 4) c_ = 4;
    SyncEventList result_ = new SyncEventList(c_);
    SyncEventList itemList = this;
    int itemIndex = 0;
    int itemCount = itemList.length();
    // itemCount is read once before the loop, so items the predicate appends to this list are not
    // visited. Matches are added to the result in their original order.
    while (itemIndex < itemCount) {
      SyncEvent item = itemList.get(itemIndex);
      if (predicate_.call(item)) {
        result_.add(item);
      }
      ++itemIndex;
    }
    return result_;
  }

  public final SyncEvent first() {
    return Any_as_data_SyncEvent.cast(getUntypedList().first());
  }

  /**
   * The java list is wrapped in a GenericList and turned into an untyped list, then share copies
   * it. Null elements fail the instanceof test in share and are left out.
   */
  public static SyncEventList from(List<SyncEvent> list_) {
    return share(new GenericList<SyncEvent>(list_).toAnyList());
  }

  public final SyncEvent get(int index_) {
    return Any_as_data_SyncEvent.cast(getUntypedList().get(index_));
  }

  public final boolean includes(SyncEvent item_) {
    // This is true only when indexOf returns something other than -1. Equality is whatever the
    // untyped list's indexOf applies.
    return indexOf(item_) != -1;
  }

  public final int indexOf(SyncEvent item_) {
    return indexOf(item_, 0);
  }

  public final int indexOf(SyncEvent item_, int start_) {
    return getUntypedList().indexOf(item_, start_);
  }

  public final void insertAll(int index_, SyncEventList list_) {
    getUntypedList().insertAll(index_, list_.getUntypedList());
  }

  public final void insertAt(int index_, SyncEvent item_) {
    getUntypedList().insertAt(index_, item_);
  }

  public Iterator<SyncEvent> iterator() {
    // A new GenericList wrapper is built on every call and its iterator is returned.
    return toGeneric().iterator();
  }

  public final SyncEvent last() {
    return Any_as_data_SyncEvent.cast(getUntypedList().last());
  }

  public final int lastIndexOf(SyncEvent item_) {
    return lastIndexOf(item_, Integer.MAX_VALUE);
  }

  public final int lastIndexOf(SyncEvent item_, int start_) {
    return getUntypedList().lastIndexOf(item_, start_);
  }

  public static SyncEventList of(SyncEvent... rest_) {
    // The capacity equals the argument count and items keep argument order. A null array throws
    // NullPointerException at rest_.length.
    SyncEventList result_ = new SyncEventList(rest_.length);
    int index = 0;
    int count = rest_.length;
    while (index < count) {
      SyncEvent item = rest_[index];
      {
        result_.add(item);
      }
      ++index;
    }
    return result_;
  }

  public final void set(int index_, SyncEvent item_) {
    getUntypedList().set(index_, item_);
  }

  /**
   * Every element of list_ that is a SyncEvent is copied, in order, into a new list sized to
   * list_'s length. Anything else, including null, is dropped and sets replace. For example, [e1,
   * "x", e2] gives [e1, e2] with replace true, while [e1, e2] gives the same items with replace
   * false. The source and the flag are then passed to shareWith.
   */
  public static SyncEventList share(ListBase list_) {
    UntypedList items = list_.getUntypedList();
    int n = items.length();
    SyncEventList result = new SyncEventList(n);
    boolean replace = false;
    for (int i = 0; i < n; ++i) {
      Object item = items.get(i);
      if (item instanceof SyncEvent) {
        SyncEvent typedItem = (SyncEvent)item;
        result.add(typedItem);
      } else {
        replace = true;
      }
    }
    result.shareWith(list_, replace);
    return result;
  }

  public final SyncEvent single() {
    return Any_as_data_SyncEvent.cast(getUntypedList().single());
  }

  public final SyncEventList slice(int begin_) {
    return slice(begin_, Integer.MAX_VALUE);
  }

  public final SyncEventList slice(int begin_, int end_) {
    UntypedList list = getUntypedList();
    // Both bounds pass through the untyped list's startRange and endRange before use, which is how
    // slice(int) and copy can hand in Integer.MAX_VALUE as the end. The result is presized to e -
    // b.
    int b = list.startRange(begin_);
    int e = list.endRange(end_);
    SyncEventList result = new SyncEventList(e - b);
    result.getUntypedList().addRange(list, b, e);
    return result;
  }

  public List<SyncEvent> toGeneric() {
    return new GenericList<SyncEvent>(this);
  }

  static {
    // Created once when the class loads and reused wherever SyncEventList.empty is read.
    empty = new SyncEventList(Integer.MIN_VALUE);
  }
}
