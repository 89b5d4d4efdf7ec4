package com.sap.xscript.compiler;

import java.util.Iterator;
import java.util.List;

/**
 * Typed, iterable list of AliasDef over ListBase's UntypedList. Element reads go through
 * Any_as_compiler_AliasDef, which throws CastException for anything that is not an AliasDef. Java
 * iteration and the from factory bridge to java.util.List through GenericList. The filter, slice,
 * copy, of and share methods each return a new AliasDefList and leave the source untouched.
 */
public class AliasDefList extends com.sap.xscript.data.ListBase implements Iterable<AliasDef> {

  public AliasDefList() {
    this(4);
  }

  public AliasDefList(int capacity) {
    super(capacity);
  }

  public final void add(AliasDef item) {
    this.getUntypedList().add(item);
  }

  public final void addAll(AliasDefList list) {
    this.getUntypedList().addAll(list.getUntypedList());
  }

  public final AliasDefList addThis(AliasDef item) {
    this.add(item);
    return this;
  }

  public final AliasDefList copy() {
    return this.slice(0);
  }

  /**
   * The initial capacity is capped at 4 and the list grows through add. A list of 10 aliases where
   * 7 match starts with capacity 4 and ends holding 7 items. Iteration uses iterator(), so the
   * predicate sees the items in list order.
   */
  public final AliasDefList filter(final com.sap.xscript.core.Function1<AliasDef, Boolean> predicate) {
    int n = this.length();
    if (n > 4) n = 4;
    AliasDefList result = new AliasDefList(n);
    for (AliasDef item : this) {
      if (predicate.call(item))
        result.add(item);
    }
    return result;
  }

  public final AliasDef first() {
    return Any_as_compiler_AliasDef.cast(this.getUntypedList().first());
  }

  /**
   * Wraps the Java list in GenericList, converts it with toAnyList, and passes the result through
   * share, so non-AliasDef elements are filtered out as in share.
   */
  public static AliasDefList from(List<AliasDef> list) {
    return AliasDefList.share(new com.sap.xscript.core.GenericList<AliasDef> (list).toAnyList());
  }

  public final AliasDef get(int index) {
    return Any_as_compiler_AliasDef.cast(this.getUntypedList().get(index));
  }

  public final boolean includes(AliasDef item) {
    return this.indexOf(item) != -1;
  }

  public final int indexOf(AliasDef item) {
    return this.indexOf(item, 0);
  }

  public final int indexOf(AliasDef item, int start) {
    return this.getUntypedList().indexOf(item, start);
  }

  public final void insertAll(int index, AliasDefList list) {
    this.getUntypedList().insertAll(index, list.getUntypedList());
  }

  public final void insertAt(int index, AliasDef item) {
    this.getUntypedList().insertAt(index, item);
  }

  @Override
  public Iterator<AliasDef> iterator() {
    return this.toGeneric().iterator();
  }

  public final AliasDef last() {
    return Any_as_compiler_AliasDef.cast(this.getUntypedList().last());
  }

  public final int lastIndexOf(AliasDef item) {
    // Uses Integer.MAX_VALUE as the start, the same open bound that slice uses for its end.
    return this.lastIndexOf(item, Integer.MAX_VALUE);
  }

  public final int lastIndexOf(AliasDef item, int start) {
    return this.getUntypedList().lastIndexOf(item, start);
  }

  public static AliasDefList of(AliasDef... items) {
    AliasDefList rest_items = new AliasDefList(items.length);
    for (AliasDef items_item : items) {
      rest_items.add(items_item);
    }
    return rest_items;
  }

  public final void set(int index, AliasDef item) {
    this.getUntypedList().set(index, item);
  }

  /**
   * Copies only AliasDef instances. A null element fails instanceof and sets replace as any other
   * foreign element does. For example, a source of [alias, 5] gives one alias and replace true.
   * Both are handed to shareWith with the source list.
   */
  public static AliasDefList share(com.sap.xscript.data.ListBase list) {
    com.sap.xscript.core.UntypedList items = list.getUntypedList();
    int n = items.length();
    boolean replace = false;
    AliasDefList result = new AliasDefList(n);
    for (int i = 0; i < n; i ++) {
      Object item = items.get(i);
      if (item instanceof AliasDef) {
        AliasDef typedItem = (AliasDef)item;
        result.add(typedItem);
      }
      else {
        replace = true;
      }
    }
    result.shareWith(list, replace);
    return result;
  }

  public final AliasDef single() {
    return Any_as_compiler_AliasDef.cast(this.getUntypedList().single());
  }

  public final AliasDefList slice(int start) {
    return this.slice(start, Integer.MAX_VALUE);
  }

  /**
   * Bounds are normalized by startRange and endRange, and capacity is their difference. slice(0)
   * on 5 aliases allocates 5 slots and copies all of them.
   */
  public final AliasDefList slice(int start, int end) {
    com.sap.xscript.core.UntypedList list = this.getUntypedList();
    int firstIndex = list.startRange(start);
    int lastIndex = list.endRange(end);
    AliasDefList result = new AliasDefList(lastIndex - firstIndex);
    result.getUntypedList().addRange(list, firstIndex, lastIndex);
    return result;
  }

  /**
   * Each call builds a new GenericList around this list.
   */
  public List<AliasDef> toGeneric() {
    return new com.sap.xscript.core.GenericList<AliasDef> (this);
  }

  public static final AliasDefList empty = new AliasDefList(Integer.MIN_VALUE);

}
