/*
 * Holds an ordered, typed list of Property objects on top of an untyped list kept by ListBase, and
 * casts each item back to Property on read. Reads, inserts, searches and slices all go through
 * getUntypedList(). The class also supplies a name comparator and an equality for the base list.
 * Three nested comparers give the name, kind and source-line orders, and each sortedBy method
 * applies one of them to a copy, leaving the receiver unchanged. Static builders (of, from, share)
 * create lists from varargs, Java lists or other ListBase instances.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.Equality;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class PropertyList extends ListBase
  implements Iterable<Property> {

  /**
   * Shared sentinel built with the special capacity Integer.MIN_VALUE, which the ListBase
   * constructor receives unchanged.
   */
  public static final PropertyList empty = new PropertyList(Integer.MIN_VALUE);

  /**
   * Filler value that the PropertyArray constructor needs; toPropertyArray overwrites every slot
   * from 0 to n-1, so it never shows in the result.
   */
  private static Property UNUSED_INITIAL_PROPERTY = new Property();

  public PropertyList() {
    this(4);
  }

  public PropertyList(int capacity) {
    super(capacity);
  }

  public final void add(Property item) {
    getUntypedList().add(item);
  }

  public final void addAll(PropertyList list) {
    getUntypedList().addAll(list.getUntypedList());
  }

  public final PropertyList addThis(Property item) {
    add(item); return this;
  }

  public final PropertyList copy() {
    return slice(0);
  }

  /**
   * The initial capacity is capped at 4 because the number of matches is unknown; for example, 100
   * items start a result of capacity 4, which grows as matches are added. Items keep their
   * original order.
   */
  public final PropertyList filter(Function1<Property, Boolean> predicate) {
    int n = length();
    if (n > 4)
      n = 4;
    PropertyList result = new PropertyList(n);
    PropertyList item_list = this;
    int item_count = item_list.length();
    for (int item_index = 0; item_index < item_count; ++item_index) {
      Property item = item_list.get(item_index);
      if (predicate.call(item))
        result.add(item);
    }
    return result;
  }

  public final Property first() {
    return Any_as_data_Property.cast(getUntypedList().first());
  }

  /**
   * Wraps the Java list as a GenericList, turns it into an untyped list, and lets share build the
   * typed result.
   */
  public static PropertyList from(List<Property> list) {
    return share(new GenericList<Property>(list).toAnyList());
  }

  public final Property get(int index) {
    return Any_as_data_Property.cast(getUntypedList().get(index));
  }

  /**
   * Gives the base list the SortBy comparer, so sorted() and sortedByName() order properties by
   * name.
   */
  @Override
  public Comparer getComparer() {
    return SortBy.singleton;
  }

  @Override
  public Equality getEquality() {
    // Items are compared with NullableObject.equal, and indexOf, lastIndexOf and includes take
    // this as the base list's equality.
    return MyEquality.singleton;
  }

  public final boolean includes(Property item) {
    return indexOf(item) != -1;
  }

  public final int indexOf(Property item) {
    return indexOf(item, 0);
  }

  public final int indexOf(Property item, int start) {
    return getUntypedList().indexOf(item, start);
  }

  public final void insertAll(int index, PropertyList list) {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  public final void insertAt(int index, Property item) {
    getUntypedList().insertAt(index, item);
  }

  public Iterator<Property> iterator() {
    return toGeneric().iterator();
  }

  public final Property last() {
    return Any_as_data_Property.cast(getUntypedList().last());
  }

  public final int lastIndexOf(Property item) {
    // Integer.MAX_VALUE as the start asks the untyped list to search backwards from the end of the
    // list.
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  public final int lastIndexOf(Property item, int start) {
    return getUntypedList().lastIndexOf(item, start);
  }

  public static PropertyList of(Property... items) {
    PropertyList rest_items = new PropertyList(items.length);
    for (Property items_item: items) {
      rest_items.add(items_item);
    }
    return rest_items;
  }

  public final void set(int index, Property item) {
    getUntypedList().set(index, item);
  }

  /**
   * Copies only the items that are Property instances into the new list and sets replace when any
   * other item was skipped. The source list and that flag then go to shareWith.
   */
  public static PropertyList share(ListBase list) {
    UntypedList items = list.getUntypedList();
    int n = items.length();
    PropertyList result = new PropertyList(n);
    boolean replace = false;
    for (int i = 0; i < n; ++i) {
      Object item = items.get(i);
      if (item instanceof Property) {
        Property item2 = (Property) item;
        result.add(item2);
      } else {
        replace = true;
      }
    }
    result.shareWith(list, replace);
    return result;
  }

  public final Property single() {
    return Any_as_data_Property.cast(getUntypedList().single());
  }

  public final PropertyList slice(int start) {
    return slice(start, Integer.MAX_VALUE);
  }

  /**
   * The untyped list's startRange and endRange turn start and end into indices. The result is
   * sized to exactly endIndex - startIndex, and addRange copies that span.
   */
  public final PropertyList slice(int start, int end) {
    UntypedList list = getUntypedList();
    int startIndex = list.startRange(start);
    int endIndex = list.endRange(end);
    PropertyList result = new PropertyList(endIndex - startIndex);
    result.getUntypedList().addRange(list, startIndex, endIndex);
    return result;
  }

  public PropertyList sorted() {
    PropertyList result = copy();
    result.sort();
    return result;
  }

  public PropertyList sortedByKind() {
    PropertyList result = copy();
    result.sortWith(SortByKind.singleton);
    return result;
  }

  public PropertyList sortedByLine() {
    PropertyList result = copy();
    result.sortWith(SortByLine.singleton);
    return result;
  }

  public PropertyList sortedByName() {
    return sorted();
  }

  public List<Property> toGeneric() {
    return new GenericList<Property>(this);
  }

  /**
   * Builds a fixed-size PropertyArray of the same length and copies each element by index.
   */
  public PropertyArray toPropertyArray() {
    int n = length();
    PropertyArray array = new PropertyArray(n, UNUSED_INITIAL_PROPERTY);
    for (int i = 0; i < n; ++i)
      array.set(i, get(i));
    return array;
  }

  static class MyEquality extends Equality {

    public static final MyEquality singleton = new MyEquality();

    public boolean equal(Object left, Object right) {
      return NullableObject.equal(left, right);
    }

  }

  static class SortBy extends Comparer {

    public static final SortBy singleton = new SortBy();

    public int compare(Object left, Object right) {
      Property var_left = Any_as_data_Property.cast(left);
      Property var_right = Any_as_data_Property.cast(right);
      return StringFunction.compareTo(var_left.getName(), var_right.getName());
    }

  }

  static class SortByKind extends Comparer {

    public static final SortByKind singleton = new SortByKind();

    /**
     * Orders by group number first and only breaks ties within a group. Group 1 ties use source
     * lines and all other groups use names.
     */
    public int compare(Object left, Object right) {
      Property var_left = Any_as_data_Property.cast(left);
      Property var_right = Any_as_data_Property.cast(right);
      int leftGrouping = getGrouping(var_left);
      int rightGrouping = getGrouping(var_right);
      // The difference is safe because groups range only from 0 to 5. For example, key (1) against
      // navigation (4) gives -3.
      if (leftGrouping != rightGrouping)
        return leftGrouping - rightGrouping;
      if (leftGrouping == 1 && rightGrouping == 1)
        return SortByLine.singleton.compare(var_left, var_right);
      return StringFunction.compareTo(var_left.getName(), var_right.getName());
    }

    /**
     * Group values in ascending order are: 0 for a property that is none of the kinds below, 1 for
     * key, 2 and 3 for structural, 4 and 5 for navigation. A property that carries a true
     * Extension annotation gets the higher number of its pair.
     */
    private int getGrouping(Property property) {
      if (property.isKey())
        // Sort key properties first.
        return 1;
      if (property.isStructural())
        // Sort structural properties next.
        return isExtension(property) ? 3 : 2;

      if (property.isNavigation())
        // Sort navigation properties last.
        return isExtension(property) ? 5 : 4;

      return 0;
    }

    /**
     * A missing annotation counts as not an extension; otherwise the annotation's own valueIsTrue
     * decides.
     */
    private boolean isExtension(Property property) {
      Annotation extensionAnnotation =
        property.getAnnotations().get("com.sap.cloud.server.odata.cds.v1.Extension");
      if (extensionAnnotation != null)
        return extensionAnnotation.valueIsTrue();
      return false;
    }

  }

  static class SortByLine extends Comparer {

    public static final SortByLine singleton = new SortByLine();

    public int compare(Object left, Object right) {
      Property var_left = Any_as_data_Property.cast(left);
      Property var_right = Any_as_data_Property.cast(right);
      int leftLine = var_left.getSourceLine();
      int rightLine = var_right.getSourceLine();
      if (leftLine != rightLine) {
        // Though we could just subtract leftLine and rightLine to receive a comparison result we
        // want to shift properties without a source line (line 0) to the end of the list and thus
        // have to check for this special case.
        return leftLine != 0 && rightLine != 0 ?
          leftLine - rightLine :
          rightLine - leftLine;
      }
      // Equal source lines, including two zeros, fall back to name order so the result stays
      // deterministic.
      return StringFunction.compareTo(var_left.getName(), var_right.getName());
    }

  }

}
