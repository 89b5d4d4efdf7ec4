/*
 * Typed list of PointCoordinates stored in ListBase's untyped list: writes go straight to
 * getUntypedList, and reads cast back with Any_as_data_PointCoordinates. The same list reads and
 * writes Well-Known Text for a multi-point. formatWKT joins each point's text, while parseWKT
 * splits the parenthesised body and hands every part to PointCoordinates.parseWKT. share and from
 * adopt other lists, keeping only PointCoordinates elements.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class MultiPointCoordinates extends ListBase implements Iterable<PointCoordinates>{
  public MultiPointCoordinates() {
    this(4);
  }

  public MultiPointCoordinates(int capacity) {
    super(capacity);
  }

  public final void add(PointCoordinates item) {
    getUntypedList().add(item);
  }

  public final void addAll(MultiPointCoordinates list) {
    getUntypedList().addAll(list.getUntypedList());
  }

  public final MultiPointCoordinates addThis(PointCoordinates item) {
    add(item);
    return this;
  }

  public final MultiPointCoordinates copy() {
    // slice(0) runs to Integer.MAX_VALUE, so the copy spans every item.
    return slice(0);
  }

  public final MultiPointCoordinates filter(Function1<PointCoordinates, Boolean> predicate) {
    // The starting capacity is capped at 4, e.g. a 7-item list gives a result that starts at
    // capacity 4 however many items match.
    int limit = length();
    if (limit > 4) {
      limit = 4;
    }

    MultiPointCoordinates result = new MultiPointCoordinates(limit);
    MultiPointCoordinates list = this;

    int count = list.length();
    // Points are tested in index order, so the result keeps their original order.
    for (int index = 0; index < count; index++) {
      PointCoordinates item = list.get(index);
      if (predicate.call(item)) {
        result.add(item);
      }
    }

    return result;
  }

  public final PointCoordinates first() {
    return Any_as_data_PointCoordinates.cast(getUntypedList().first());
  }

  String formatWKT() {
    return formatWKT(true);
  }

  /**
   * The flag controls the MultiPoint prefix even for non-empty lists; false leaves just the
   * parenthesised body. Each point is formatted by formatWKT(false, true) and the texts are joined
   * with commas, so three points give MultiPoint(p1,p2,p3) in that form.
   */
  String formatWKT(boolean emit_prefix_when_empty) {
    CharBuffer result = new CharBuffer();
    result.append(emit_prefix_when_empty
      ? "MultiPoint"
      : "");
    result.append("(");
    result.append(List_map_MultiPointCoordinates_StringList.call(this, (point) -> point.formatWKT(false, true)).join(","));
    result.append(")");
    return result.toString();
  }

  public static MultiPointCoordinates from(List<PointCoordinates> generic_list) {
    // The generic list goes through toAnyList and share, so non-PointCoordinates elements are left
    // out.
    return share(new GenericList<PointCoordinates>(generic_list).toAnyList());
  }

  public final PointCoordinates get(int index) {
    return Any_as_data_PointCoordinates.cast(getUntypedList().get(index));
  }

  public final boolean includes(PointCoordinates item) {
    return indexOf(item) != -1;
  }

  public final int indexOf(PointCoordinates item) {
    return indexOf(item, 0);
  }

  public final int indexOf(PointCoordinates item, int start_index) {
    return getUntypedList().indexOf(item, start_index);
  }

  public final void insertAll(int index, MultiPointCoordinates list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  public final void insertAt(int index, PointCoordinates item) {
    getUntypedList().insertAt(index, item);
  }

  public Iterator<PointCoordinates> iterator() {
    return toGeneric().iterator();
  }

  public final PointCoordinates last() {
    return Any_as_data_PointCoordinates.cast(getUntypedList().last());
  }

  public final int lastIndexOf(PointCoordinates item) {
    // Passing Integer.MAX_VALUE starts the backward search at the end of the list.
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  public final int lastIndexOf(PointCoordinates item, int start_index) {
    return getUntypedList().lastIndexOf(item, start_index);
  }

  public static MultiPointCoordinates of(PointCoordinates... items) {
    MultiPointCoordinates result = new MultiPointCoordinates(items.length);
    for (PointCoordinates item : items) {
      result.add(item);
    }

    return result;
  }

  static MultiPointCoordinates parseWKT(String text) {
    return parseWKT(text,true);
  }

  /**
   * require_prefix is forwarded to expectKindParens for the MultiPoint kind. Each comma-separated
   * part is parsed by PointCoordinates.parseWKT without a prefix, and the result is sized to the
   * part count.
   */
  static MultiPointCoordinates parseWKT(String text, boolean require_prefix) {
    String parens = WellKnownText.expectKindParens(text, "MultiPoint",require_prefix);
    StringList parts = WellKnownText.splitWithComma(parens);
    MultiPointCoordinates result = new MultiPointCoordinates(parts.length());
    int count = parts.length();

    for (int index = 0; index < count; index++) {
      String part = parts.get(index);
      PointCoordinates value = PointCoordinates.parseWKT(part, false);
      result.add(value);
    }

    return result;
  }

  public final void set(int index, PointCoordinates item) {
    getUntypedList().set(index, item);
  }

  /**
   * Elements that are PointCoordinates are copied in order; any other element is dropped and turns
   * has_prior_lhs true before shareWith links the result to the source list. E.g. [point, text]
   * gives a one-point list with the flag true.
   */
  public static MultiPointCoordinates share(ListBase list) {
    UntypedList lhs_list = list.getUntypedList();
    int count = lhs_list.length();
    MultiPointCoordinates result = new MultiPointCoordinates(count);
    boolean has_prior_lhs = false;

    for (int index = 0; index < count; index++) {
      Object value = lhs_list.get(index);

      if (value instanceof PointCoordinates) {
        PointCoordinates cast_value = (PointCoordinates) value;
        result.add(cast_value);
      } else {
        has_prior_lhs = true;
      }
    }

    result.shareWith(list,has_prior_lhs);
    return result;
}

  public final PointCoordinates single() {
    return Any_as_data_PointCoordinates.cast(getUntypedList().single());
  }

  public final MultiPointCoordinates slice(int start_index) {
    return slice(start_index, Integer.MAX_VALUE);
  }

  public final MultiPointCoordinates slice(int start_index, int end_index) {
    UntypedList list = getUntypedList();
    // Both bounds are mapped to indexes of this list first, and the result is created with
    // capacity limit_index - begin_index before that range is added.
    int begin_index = list.startRange(start_index);
    int limit_index = list.endRange(end_index);
    MultiPointCoordinates result = new MultiPointCoordinates(limit_index - begin_index);
    result.getUntypedList().addRange(list,begin_index,limit_index);
    return result;
  }

  public List<PointCoordinates> toGeneric() {
    // Returns a new GenericList wrapping this list on every call; iterator() iterates such a
    // wrapper.
    return new GenericList<PointCoordinates>(this);
  }

  public final static MultiPointCoordinates empty = new MultiPointCoordinates(Integer.MIN_VALUE);
}
