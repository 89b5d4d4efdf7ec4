/*
 * Typed list of LineStringCoordinates kept in the untyped list held by ListBase: every accessor
 * goes through getUntypedList, and reads cast results back with Any_as_data_LineStringCoordinates.
 * It also reads and writes the Well-Known Text form of a multi-line-string. formatWKT emits text
 * from the items, while parseWKT builds a list by handing each comma-separated part to
 * LineStringCoordinates. share and from bring in other lists, keeping only elements that are
 * LineStringCoordinates.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class MultiLineStringCoordinates extends ListBase implements Iterable<LineStringCoordinates>{
  public MultiLineStringCoordinates() {
    this(4);
  }

  public MultiLineStringCoordinates(int capacity) {
    super(capacity);
  }

  public final void add(LineStringCoordinates item) {
    getUntypedList().add(item);
  }

  public final void addAll(MultiLineStringCoordinates list) {
    getUntypedList().addAll(list.getUntypedList());
  }

  public final MultiLineStringCoordinates addThis(LineStringCoordinates item) {
    add(item);
    return this;
  }

  public final MultiLineStringCoordinates copy() {
    // The copy is slice(0), whose end of Integer.MAX_VALUE makes it cover the whole list.
    return slice(0);
  }

  public final MultiLineStringCoordinates filter(Function1<LineStringCoordinates, Boolean> predicate) {
    // The result's starting capacity is the smaller of length() and 4, e.g. 10 items give 4 and 2
    // items give 2, since the number of matches is unknown beforehand.
    int limit = length();
    if (limit > 4) {
      limit = 4;
    }

    MultiLineStringCoordinates result = new MultiLineStringCoordinates(limit);
    MultiLineStringCoordinates list = this;

    int count = list.length();
    // Items are tested in index order, so matches keep their original relative order.
    for (int index = 0; index < count; index++) {
      LineStringCoordinates item = list.get(index);
      if (predicate.call(item)) {
        result.add(item);
      }
    }

    return result;
  }

  public final LineStringCoordinates first() {
    return Any_as_data_LineStringCoordinates.cast(getUntypedList().first());
  }

  String formatWKT() {
    return formatWKT(true);
  }

  /**
   * Despite its name, the flag sets the prefix whether or not the list is empty: true gives
   * MultiLineString(...), false gives only the parenthesised body. Each inner line string is
   * formatted without its own prefix, and the results are joined by commas. So two line strings
   * yield MultiLineString(a,b), where a and b are their unprefixed forms.
   */
  String formatWKT(boolean emit_prefix_when_empty) {
    CharBuffer result = new CharBuffer();
    result.append(emit_prefix_when_empty
      ? "MultiLineString"
      : "");
    result.append("(");
    result.append(List_map_MultiLineStringCoordinates_StringList.call(this, (coordinates) -> coordinates.formatWKT(false)).join(","));
    result.append(")");
    return result.toString();
  }

  public static MultiLineStringCoordinates from(List<LineStringCoordinates> generic_list) {
    // The generic list is wrapped as an untyped list and passed to share, so elements that are not
    // LineStringCoordinates are dropped from the result.
    return share(new GenericList<LineStringCoordinates>(generic_list).toAnyList());
  }

  public final LineStringCoordinates get(int index) {
    return Any_as_data_LineStringCoordinates.cast(getUntypedList().get(index));
  }

  public final boolean includes(LineStringCoordinates item) {
    return indexOf(item) != -1;
  }

  public final int indexOf(LineStringCoordinates item) {
    return indexOf(item, 0);
  }

  public final int indexOf(LineStringCoordinates item, int start_index) {
    return getUntypedList().indexOf(item, start_index);
  }

  public final void insertAll(int index, MultiLineStringCoordinates list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  public final void insertAt(int index, LineStringCoordinates item) {
    getUntypedList().insertAt(index, item);
  }

  public Iterator<LineStringCoordinates> iterator() {
    return toGeneric().iterator();
  }

  public final LineStringCoordinates last() {
    return Any_as_data_LineStringCoordinates.cast(getUntypedList().last());
  }

  public final int lastIndexOf(LineStringCoordinates item) {
    // Integer.MAX_VALUE as the start index makes the backward search begin from the end of the
    // list.
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  public final int lastIndexOf(LineStringCoordinates item, int start_index) {
    return getUntypedList().lastIndexOf(item, start_index);
  }

  public static MultiLineStringCoordinates of(LineStringCoordinates... items) {
    MultiLineStringCoordinates result = new MultiLineStringCoordinates(items.length);
    for (LineStringCoordinates item : items) {
      result.add(item);
    }

    return result;
  }

  static MultiLineStringCoordinates parseWKT(String text) {
    return parseWKT(text,true);
  }

  /**
   * With require_prefix true, the text must carry the MultiLineString kind. Each part from
   * splitWithComma is parsed by LineStringCoordinates.parseWKT with no prefix, mirroring
   * formatWKT(false) for the items. The result is sized to the part count.
   */
  static MultiLineStringCoordinates parseWKT(String text, boolean require_prefix) {
    String parens = WellKnownText.expectKindParens(text, "MultiLineString",require_prefix);
    StringList parts = WellKnownText.splitWithComma(parens);
    MultiLineStringCoordinates result = new MultiLineStringCoordinates(parts.length());
    int count = parts.length();

    for (int index = 0; index < count; index++) {
      String part = parts.get(index);
      LineStringCoordinates value = LineStringCoordinates.parseWKT(part, false);
      result.add(value);
    }

    return result;
  }

  public final void set(int index, LineStringCoordinates item) {
    getUntypedList().set(index, item);
  }

  /**
   * Copies only the elements that are LineStringCoordinates, into a list sized for all of them.
   * Any other element is skipped and sets has_prior_lhs, which shareWith receives along with the
   * source list. E.g. three elements of which one is not a line string give a two-item result and
   * a true flag.
   */
  public static MultiLineStringCoordinates share(ListBase list) {
    UntypedList lhs_list = list.getUntypedList();
    int count = lhs_list.length();
    MultiLineStringCoordinates result = new MultiLineStringCoordinates(count);
    boolean has_prior_lhs = false;

    for (int index = 0; index < count; index++) {
      Object value = lhs_list.get(index);

      if (value instanceof LineStringCoordinates) {
        LineStringCoordinates cast_value = (LineStringCoordinates) value;
        result.add(cast_value);
      } else {
        has_prior_lhs = true;
      }
    }

    result.shareWith(list,has_prior_lhs);
    return result;
}

  public final LineStringCoordinates single() {
    return Any_as_data_LineStringCoordinates.cast(getUntypedList().single());
  }

  public final MultiLineStringCoordinates slice(int start_index) {
    return slice(start_index, Integer.MAX_VALUE);
  }

  public final MultiLineStringCoordinates slice(int start_index, int end_index) {
    UntypedList list = getUntypedList();
    // startRange and endRange turn the requested bounds into indexes for this list. The result is
    // sized to the span between them before addRange copies that range in.
    int begin_index = list.startRange(start_index);
    int limit_index = list.endRange(end_index);
    MultiLineStringCoordinates result = new MultiLineStringCoordinates(limit_index - begin_index);
    result.getUntypedList().addRange(list,begin_index,limit_index);
    return result;
  }

  public List<LineStringCoordinates> toGeneric() {
    // Each call builds a new GenericList over this list, and iterator() relies on this, creating
    // one per call.
    return new GenericList<LineStringCoordinates>(this);
  }

  public final static MultiLineStringCoordinates empty = new MultiLineStringCoordinates(Integer.MIN_VALUE);
}
