/*
 * A growable list of ComplexValue items built on ListBase's untyped storage, with query helpers
 * that build new lists. filterWithQuery keeps matching items, sortWithQuery orders a list in
 * place, and filterAndSort combines the two. skipAndTop and applyPageSize cut windows out of the
 * list. The query helpers create a fresh list and give it this list's data type through withType,
 * while slice, copy and filter return lists that carry only items. Alongside the items the list
 * holds paging metadata (total count, read and next links, a next-link flag and a reference flag),
 * which the query helpers fill in. The static share methods wrap any ListBase and keep only its
 * ComplexValue items.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.IntDefault;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class ComplexValueList extends ListBase implements ComplexValueOrList, Iterable<ComplexValue> {
  public ComplexValueList() {
    this(4);
  }
  
  public ComplexValueList(int capacity) {
    super(capacity);
  }
  
  public final void add(ComplexValue item) {
    getUntypedList().add(item);
  }
  
  public final void addAll(ComplexValueList list) {
    getUntypedList().addAll(list.getUntypedList());
  }
  
  /**
   * Appends without any null check, exactly like add, but returns this so calls can be chained.
   */
  public ComplexValueList addNullable(ComplexValue item) {
    getUntypedList().add(item);
  
    return this;
  }
  
  public final ComplexValueList addThis(ComplexValue item) {
    add(item);
    return this;
  }
  
  /**
   * Cuts the list to the query's page size. With 25 items and page size 10, limit is min(25, 10) =
   * 10, so the first 10 items are copied, total count is carried over from this list, and
   * needsNextLink is set because 10 < 25. A null page size becomes Integer.MAX_VALUE, so every
   * item is kept and the flag stays false.
   */
  public ComplexValueList applyPageSize(DataQuery query) {
    ComplexValueList result = new ComplexValueList().withType(getDataType());
    int page = IntDefault.ifNull(query.getPageSize(), Integer.MAX_VALUE);
    int count = this.length();
    
    int limit = IntMath.min(count, page);
    
    result.addAll(this.slice(0, limit));
    result.setTotalCount(this.getTotalCount());
    
    if (limit < count) {
      result.setNeedsNextLink(true);
    }
    
    return result;
  }
  
  public static ComplexValueList castRequired(DataValue value) {
    return Any_as_data_ComplexValueList.cast(value);
  }
  
  /**
   * Copies items only, through slice(0); the data type, links, total count and reference flag are
   * not carried to the copy.
   */
  public final ComplexValueList copy() {
    return this.slice(0);
  }
  
  /**
   * Compares with nulls taken into account: two null lists are equal and a single null list is
   * not. Otherwise the lengths must match, and each position must hold either two nulls or two
   * items that ComplexValue.equal accepts. getNullable is used so that null slots can be read.
   */
  public static boolean equal(ComplexValueList left, ComplexValueList right) {
    if (left != null && right != null) {
      int n = left.length();
      if (n != right.length()) {
        return false;
      }
  
      for (int i = 0; i < n; i++) {
        ComplexValue leftItem = left.getNullable(i);
        ComplexValue rightItem = right.getNullable(i);
        if (leftItem != null && rightItem != null) {
          if (!ComplexValue.equal(leftItem, rightItem)) {
            return false;
          }
        } else if ((leftItem == null) != (rightItem == null)) {
          return false;
        }
      }
  
      return true;
    }
  
    return (left == null) == (right == null);
  }
  
  public final ComplexValueList filter(Function1<ComplexValue, Boolean> predicate) {
    int n = this.length();
    // Caps the initial capacity at 4, so a long source list does not preallocate its full length
    // for a result the predicate may keep small.
    if (n > 4) {
      n = 4;
    }
    
    ComplexValueList result = new ComplexValueList(n);
    
    ComplexValueList item_list = this;
    
    int item_count = item_list.length();
    for (int item_index = 0; item_index < item_count; item_index++) {
      ComplexValue item = item_list.get(item_index);
      
      if (predicate.call(item).booleanValue()) {
        result.add(item);
      }
    }
    
    return result;
  }
  
  /**
   * Works on the filtered copy, so this list is neither reordered nor trimmed. When the query asks
   * for an inline count, total count becomes the number of matches, for example 3 when 3 of 10
   * items pass the filter.
   */
  public ComplexValueList filterAndSort(DataQuery query) {
    ComplexValueList result = this.filterWithQuery(query);
  
    result.sortWithQuery(query);
  
    if (query.getCountInline()) {
      result.setTotalCount((long)result.length());
    }
  
    return result;
  }
  
  /**
   * An item is kept only if it passes both checks. When the query has a derived type, the item
   * must have that data type; a null derived type skips this check. The item must also satisfy the
   * query filter through QueryInternal.matchFilter.
   */
  public ComplexValueList filterWithQuery(DataQuery query) {
    StructureType derivedType = query.getDerivedType();
    ComplexValueList result = new ComplexValueList().withType(getDataType());
    
    ComplexValueList complex_list = this;
    
    int complex_count = complex_list.length();
    for (int complex_index = 0; complex_index < complex_count; complex_index++) {
      ComplexValue complex = complex_list.get(complex_index);
      
      if ((derivedType == null || complex.hasDataType(derivedType)) && QueryInternal.matchFilter(query.getQueryFilter(), complex)) {
        result.add(complex);
      }
    }
    
    return result;
  }
  
  public final ComplexValue first() {
    return Any_as_data_ComplexValue.cast(getUntypedList().first());
  }
  
  public static ComplexValueList from(List<ComplexValue> list) {
    // Keeps only ComplexValue items by going through share; fromNullable goes through
    // shareNullable and also keeps null entries.
    return ComplexValueList.share((new GenericList<>(list)).toAnyList());
  }
  
  public static ComplexValueList fromNullable(List<ComplexValue> list) {
    return ComplexValueList.shareNullable((new GenericList<>(list)).toAnyList());
  }
  
  public final ComplexValue get(int index) {
    return Any_as_data_ComplexValue.cast(getUntypedList().get(index));
  }
  
  @Override
  public DataType getDataType() {
    return _type;
  }
  
  /**
   * Package-private flag that applyPageSize sets when items were cut off.
   */
  final boolean getNeedsNextLink() {
    return needsNextLink_;
  }
  
  public final String getNextLink() {
    return nextLink_;
  }
  
  /**
   * Unlike get, reads through the nullable cast, so a null slot can be returned.
   */
  public ComplexValue getNullable(int index) {
    return Any_asNullable_data_ComplexValue.cast(getUntypedList().get(index));
  }
  
  public final String getReadLink() {
    return readLink_;
  }
  
  public final Long getTotalCount() {
    return totalCount_;
  }
  
  public final boolean includes(ComplexValue item) {
    return this.indexOf(item) != -1;
  }
  
  public final int indexOf(ComplexValue item) {
    return this.indexOf(item, 0);
  }
  
  public final int indexOf(ComplexValue item, int start) {
    return getUntypedList().indexOf(item, start);
  }
  
  public final void insertAll(int index, ComplexValueList list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }
  
  public final void insertAt(int index, ComplexValue item) {
    getUntypedList().insertAt(index, item);
  }
  
  public final boolean isReference() {
    return isReference_;
  }
  
  @Override
  public Iterator<ComplexValue> iterator() {
    return toGeneric().iterator();
  }
  
  public final ComplexValue last() {
    return Any_as_data_ComplexValue.cast(getUntypedList().last());
  }
  
  public final int lastIndexOf(ComplexValue item) {
    return this.lastIndexOf(item, Integer.MAX_VALUE);
  }
  
  public final int lastIndexOf(ComplexValue item, int start) {
    return getUntypedList().lastIndexOf(item, start);
  }
  
  public static ComplexValueList of(ComplexValue... items) {
    ComplexValueList rest_items = new ComplexValueList(items.length);
    for (ComplexValue items_item : items) {
      rest_items.add(items_item);
    }
    return rest_items;
  }
  
  public final void set(int index, ComplexValue item) {
    getUntypedList().set(index, item);
  }
  
  final void setNeedsNextLink(boolean value) {
    needsNextLink_ = value;
  }
  
  public final void setNextLink(String value) {
    nextLink_ = value;
  }
  
  public void setNullable(int index, ComplexValue item) {
    getUntypedList().set(index, item);
  }
  
  public final void setReadLink(String value) {
    readLink_ = value;
  }
  
  public final void setReference(boolean value) {
    isReference_ = value;
  }
  
  public final void setTotalCount(Long value) {
    totalCount_ = value;
  }
  
  /**
   * Builds a typed list from any ListBase by copying each ComplexValue item in order. Any other
   * item, null included, is left out and sets replace, which is then handed to shareWith together
   * with the source list. For example, items [a, 7, b] give [a, b] with replace true.
   */
  public static ComplexValueList share(ListBase list) {
    UntypedList items = list.getUntypedList();
    int n = items.length();
    ComplexValueList result = new ComplexValueList(n);
    boolean replace = false;
    for (int i = 0; i < n; i++) {
      Object item = items.get(i);
      if (item instanceof ComplexValue) {
      
        ComplexValue complexItem = (ComplexValue)item;
      
        result.add(complexItem);
      } else {
        replace = true;
      }
    }
  
    result.shareWith(list, replace);
    return result;
  }
  
  /**
   * Same as share, except that null items are kept as null slots instead of setting replace.
   */
  public static ComplexValueList shareNullable(ListBase list) {
    int n = list.length();
    UntypedList items = list.getUntypedList();
    ComplexValueList result = new ComplexValueList(n);
    boolean replace = false;
    for (int i = 0; i < n; i++) {
      Object item = items.get(i);
      if (item == null) {
        result.addNullable(null);
      } else if (item instanceof ComplexValue) {
      
        ComplexValue complexItem = (ComplexValue)item;
      
        result.add(complexItem);
      } else {
        replace = true;
      }
    }
  
    result.shareWith(list, replace);
    return result;
  }
  
  public final ComplexValue single() {
    return Any_as_data_ComplexValue.cast(getUntypedList().single());
  }
  
  /**
   * Applies skip and then top, taking the item count before either. For 10 items with skip 3 and
   * top 5, from = 3 and to = min(8, 10) = 8, which gives items 3 to 7; a skip of 12 clamps from to
   * 10. A null skip counts as 0 and a null top as Integer.MAX_VALUE.
   */
  public ComplexValueList skipAndTop(DataQuery query) {
    ComplexValueList result = new ComplexValueList().withType(getDataType());
    
    int skip = IntDefault.zeroIfNull(query.getSkipCount());
    int top = IntDefault.ifNull(query.getTopCount(), Integer.MAX_VALUE);
    int count = this.length();
    int from = IntMath.min(skip, count);
    
    // An unbounded top takes slice(from), so skip + top is only computed for an explicit top.
    // Adding Integer.MAX_VALUE to a nonzero skip would overflow int.
    if (top == Integer.MAX_VALUE) {
      result.addAll(this.slice(from));
    } else {
      int to = IntMath.min(skip + top, count);
      
      result.addAll(this.slice(from, to));
    }
    
    // With an inline count, total count is the length before skipping, so clients see the full
    // size rather than the window size.
    if (query.getCountInline()) {
      result.setTotalCount((long)count);
    }
    
    return result;
  }
  
  public final ComplexValueList slice(int start) {
    return this.slice(start, Integer.MAX_VALUE);
  }
  
  /**
   * start and end pass through startRange and endRange before use, and the result is sized to
   * exactly endIndex - startIndex items. The new list has the default data type and no metadata.
   */
  public final ComplexValueList slice(int start, int end) {
    UntypedList list = getUntypedList();
    int startIndex = list.startRange(start);
    int endIndex = list.endRange(end);
    ComplexValueList result = new ComplexValueList(endIndex - startIndex);
    
    result.getUntypedList().addRange(list, startIndex, endIndex);
    
    return result;
  }
  
  /**
   * Sorts this list in place. When the sort items are null or empty, the order is left unchanged
   * and no comparer is built.
   */
  public void sortWithQuery(DataQuery query) {
    SortItemList sortItems = query.getSortItems();
    if (sortItems != null && sortItems.length() != 0) {
      this.sortWith(ComplexValueList.newComplexComparer(query));
    }
  }
  
  public List<ComplexValue> toGeneric() {
    return new GenericList<>(this);
  }
  
  /**
   * Wraps the given item type with DataType.listOf, whereas withType stores the type as given;
   * both return this for chaining.
   */
  public ComplexValueList withItemType(DataType type) {
    _type = DataType.listOf(type);
    
    return this;
  }
  
  /**
   * Hands this list's own untyped list to the new object through useUntypedList instead of copying
   * items. The new object is constructed with the same Integer.MIN_VALUE capacity used for the
   * empty instances.
   */
  public ComplexValueListWithNulls withNulls() {
    ComplexValueListWithNulls withNulls = new ComplexValueListWithNulls(Integer.MIN_VALUE);
    withNulls.useUntypedList(getUntypedList());
    
    return withNulls;
  }
  
  public ComplexValueList withType(DataType type) {
    _type = type;
    
    return this;
  }
  
  /**
   * Holds the generic complex value list type until withType or withItemType replaces it.
   */
  private DataType _type = CollectionDataType.COMPLEX_VALUE_LIST;
  private boolean isReference_ = false;
  private String nextLink_;
  private String readLink_;
  /**
   * Null until set. filterAndSort and skipAndTop set it only when the query asks for an inline
   * count, and applyPageSize copies it from its source.
   */
  private Long totalCount_;
  private boolean needsNextLink_ = false;
  
  public static final ComplexValueList empty = new ComplexValueList(Integer.MIN_VALUE);
  
  /**
   * Builds the comparer that sortWithQuery passes to sortWith, configured with the whole query.
   */
  private static ComplexComparer newComplexComparer(DataQuery query) {
    ComplexComparer comparer = new ComplexComparer();
    comparer.setQuery(query);
    return comparer;
  }
};
