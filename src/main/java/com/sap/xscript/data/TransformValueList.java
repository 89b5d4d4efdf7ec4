/*
 * A typed list of TransformValue items built on the untyped list from ListBase; TransformValue
 * keeps its chained items in one. Reads cast the stored object through
 * Any_as_data_TransformValue.cast. Writes, searches, inserts and ranges all pass to the untyped
 * list. New lists come from the constructors, of, from (through share), slice, copy and filter.
 * empty is one instance made when the class loads.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class TransformValueList extends ListBase implements Iterable<TransformValue> {
  public static final TransformValueList empty;

  public TransformValueList() {
    this(4);
  }

  public TransformValueList(int capacity_) {
    super(capacity_);
  }

  public final void add(TransformValue item_) {
    getUntypedList().add(item_);
  }

  public final void addAll(TransformValueList list_) {
    // list_'s items are appended after this list's own, in list_'s order. A null list_ throws
    // NullPointerException.
    getUntypedList().addAll(list_.getUntypedList());
  }

  public final TransformValueList addThis(TransformValue item_) {
    add(item_);
    return this;
  }

  public final TransformValueList copy() {
    // copy is slice(0), which is slice(0, Integer.MAX_VALUE), and endRange maps that end onto the
    // length.
    return slice(0);
  }

  public final TransformValueList filter(Function1<TransformValue,Boolean> predicate_) {
    // Initial capacity of the result is capped at 4.
    int c_ = length();
    if (c_ > 4) c_ = 4;
    TransformValueList result_ = new TransformValueList(c_);
    TransformValueList itemList = this;
    int itemIndex = 0;
    // The count is fixed before the loop and the predicate sees items in index order. For example,
    // 10 items with 3 matches give a result started at capacity 4 that holds those 3.
    int itemCount = itemList.length();
    while (itemIndex < itemCount) {
      TransformValue item = itemList.get(itemIndex);
      if (predicate_.call(item)) {
        result_.add(item);
      }
      ++itemIndex;
    }
    return result_;
  }

  public final TransformValue first() {
    return Any_as_data_TransformValue.cast(getUntypedList().first());
  }

  public static TransformValueList from(List<TransformValue> list_) {
    // In share, null elements fail the instanceof test and are left out of the result.
    return share(new GenericList<TransformValue>(list_).toAnyList());
  }

  public final TransformValue get(int index_) {
    return Any_as_data_TransformValue.cast(getUntypedList().get(index_));
  }

  public final boolean includes(TransformValue item_) {
    // This is true exactly when indexOf, searching from position 0, returns anything but -1.
    return indexOf(item_) != -1;
  }

  public final int indexOf(TransformValue item_) {
    return indexOf(item_, 0);
  }

  public final int indexOf(TransformValue item_, int start_) {
    return getUntypedList().indexOf(item_, start_);
  }

  public final void insertAll(int index_, TransformValueList list_) {
    getUntypedList().insertAll(index_, list_.getUntypedList());
  }

  public final void insertAt(int index_, TransformValue item_) {
    getUntypedList().insertAt(index_, item_);
  }

  public Iterator<TransformValue> iterator() {
    // A new GenericList wrapper is made on every call.
    return toGeneric().iterator();
  }

  public final TransformValue last() {
    return Any_as_data_TransformValue.cast(getUntypedList().last());
  }

  public final int lastIndexOf(TransformValue item_) {
    return lastIndexOf(item_, Integer.MAX_VALUE);
  }

  public final int lastIndexOf(TransformValue item_, int start_) {
    return getUntypedList().lastIndexOf(item_, start_);
  }

  public static TransformValueList of(TransformValue... rest_) {
    // Presized to the argument count, with items added in argument order.
    TransformValueList result_ = new TransformValueList(rest_.length);
    int index = 0;
    int count = rest_.length;
    while (index < count) {
      TransformValue item = rest_[index];
      {
        result_.add(item);
      }
      ++index;
    }
    return result_;
  }

  public final void set(int index_, TransformValue item_) {
    getUntypedList().set(index_, item_);
  }

  /**
   * Only TransformValue elements are copied, in order. Any other element sets replace, which
   * shareWith receives along with the source. For example, a source of [t1, null] gives [t1] with
   * replace true.
   */
  public static TransformValueList share(ListBase list_) {
    UntypedList items = list_.getUntypedList();
    int n = items.length();
    TransformValueList result = new TransformValueList(n);
    boolean replace = false;
    for (int i = 0; i < n; ++i) {
      Object item = items.get(i);
      if (item instanceof TransformValue) {
        TransformValue typedItem = (TransformValue)item;
        result.add(typedItem);
      } else {
        replace = true;
      }
    }
    result.shareWith(list_, replace);
    return result;
  }

  public final TransformValue single() {
    return Any_as_data_TransformValue.cast(getUntypedList().single());
  }

  public final TransformValueList slice(int begin_) {
    return slice(begin_, Integer.MAX_VALUE);
  }

  public final TransformValueList slice(int begin_, int end_) {
    UntypedList list = getUntypedList();
    int b = list.startRange(begin_);
    int e = list.endRange(end_);
    // The result is presized to e - b after both bounds are normalized by startRange and endRange,
    // then filled by a single addRange call.
    TransformValueList result = new TransformValueList(e - b);
    result.getUntypedList().addRange(list, b, e);
    return result;
  }

  public List<TransformValue> toGeneric() {
    return new GenericList<TransformValue>(this);
  }

  static {
    // Created once when the class loads and reused wherever TransformValueList.empty is read.
    empty = new TransformValueList(Integer.MIN_VALUE);
  }
}
