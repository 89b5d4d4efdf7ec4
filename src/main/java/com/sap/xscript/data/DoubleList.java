/*
 * Keeps a list of double values on top of the untyped list from ListBase, storing each number
 * boxed as a DoubleValue and unwrapping it on each read. Writes such as add, set and insertAt box
 * through DoubleValue.of, while get, first, last and single pass the stored object to
 * DoubleValue.unwrap, which throws a cast exception for anything that is not a DoubleValue.
 * Copies, slices, sorts and filters build fresh DoubleList instances, while share, from and
 * toDynamic move data between this typed view and other list forms.
 */
package com.sap.xscript.data;

public class DoubleList extends ListBase implements Iterable<Double>
{
  /**
   * Shared instance built with Integer.MIN_VALUE as its capacity, the same marker DoubleMap's
   * constructor uses to keep its shared empty store.
   */
  final public static DoubleList empty = new DoubleList(java.lang.Integer.MIN_VALUE);


  public DoubleList()
  {
    this(4);
  }


  public DoubleList(int capacity)
  {
    super(capacity);
  }


  final public void add(double item)
  {
    this.getUntypedList().add(com.sap.xscript.data.DoubleValue.of(item));
  }


  final public void addAll(final com.sap.xscript.data.DoubleList list)
  {
    // Appends the other list's stored DoubleValue objects directly, with no unwrapping or
    // reboxing.
    this.getUntypedList().addAll(list.getUntypedList());
  }


  final public com.sap.xscript.data.DoubleList addThis(double item)
  {
    this.add(item);
    return this;
  }


  final public com.sap.xscript.data.DoubleList copy()
  {
    // Copies the whole list by slicing from index 0 to the end.
    return this.slice(0);
  }


  final public com.sap.xscript.data.DoubleList filter(final com.sap.xscript.core.Function1<Double, Boolean> predicate)
  {
    final int n0 = this.length();
    // Caps the starting capacity at 4 however long the source is: 10 items give 4, 3 items give 3.
    final int n1 = (n0 <= 4) ? n0 : 4;

    com.sap.xscript.data.DoubleList result = new com.sap.xscript.data.DoubleList(n1);
    com.sap.xscript.data.DoubleList items = this;

    int n2 = items.length();

    for (int i0 = 0; i0 < n2; ++i0)
    {
      double item = items.get(i0);

      if (predicate.call(item))
      {
        result.add(item);
      }
    }

    return result;
  }


  final public double first()
  {
    return com.sap.xscript.data.DoubleValue.unwrap(this.getUntypedList().first());
  }


  public static com.sap.xscript.data.DoubleList from(final java.util.List<Double> list)
  {
    // Wraps the Java list as a generic list of doubles, turns it into an untyped list and hands
    // that to share, which keeps only the DoubleValue entries.
    final com.sap.xscript.core.GenericList.OfDouble wrapper = new com.sap.xscript.core.GenericList.OfDouble(list);
    final com.sap.xscript.data.ListBase items = wrapper.toAnyList();

    return DoubleList.share(items);
  }


  final public double get(int index)
  {
    return com.sap.xscript.data.DoubleValue.unwrap(this.getUntypedList().get(index));
  }


  final public boolean includes(double item)
  {
    // True when a search from index 0 finds a match.
    return this.indexOf(item) != -1;
  }


  final public int indexOf(double item)
  {
    return this.indexOf(item, 0);
  }


  final public int indexOf(double item, int start)
  {
    // Boxes the searched value in a fresh DoubleValue so it can be compared against the boxed
    // entries.
    return this.getUntypedList().indexOf(com.sap.xscript.data.DoubleValue.of(item), start);
  }


  final public void insertAll(int index, final com.sap.xscript.data.DoubleList list)
  {
    this.getUntypedList().insertAll(index, list.getUntypedList());
  }


  final public void insertAt(int index, double item)
  {
    this.getUntypedList().insertAt(index, com.sap.xscript.data.DoubleValue.of(item));
  }


  public java.util.Iterator<Double> iterator()
  {
    // Walks the generic view from toGeneric, so the iterator yields Double objects.
    final java.util.List<Double> wrapper = this.toGeneric();
    java.util.Iterator<Double> iterator = wrapper.iterator();

    return iterator;
  }


  final public double last()
  {
    return com.sap.xscript.data.DoubleValue.unwrap(this.getUntypedList().last());
  }


  final public int lastIndexOf(double item)
  {
    // Passes Integer.MAX_VALUE as the start, the same upper bound slice(start) uses for its end.
    return this.lastIndexOf(item, java.lang.Integer.MAX_VALUE);
  }


  final public int lastIndexOf(double item, int start)
  {
    return this.getUntypedList().lastIndexOf(com.sap.xscript.data.DoubleValue.of(item), start);
  }


  public static com.sap.xscript.data.DoubleList of(double... items)
  {
    final int n = items.length;
    // Sizes the list to exactly the number of arguments; a call with none gives an empty list.
    com.sap.xscript.data.DoubleList result = new com.sap.xscript.data.DoubleList(n);

    for (double value : items)
      result.add(value);

    return result;
  }


  final public void set(int index, double item)
  {
    this.getUntypedList().set(index, com.sap.xscript.data.DoubleValue.of(item));
  }


  public static com.sap.xscript.data.DoubleList share(final com.sap.xscript.data.ListBase list)
  {
    final com.sap.xscript.core.UntypedList items = list.getUntypedList();
    final int n = items.length();
    com.sap.xscript.data.DoubleList result = new com.sap.xscript.data.DoubleList(n);
    // Becomes true as soon as one source item is not a DoubleValue; such items are left out of the
    // result.
    boolean replace = false;

    for (int i0 = 0; i0 < n; ++i0)
    {
      Object item = items.get(i0);

      if ((item instanceof com.sap.xscript.data.DoubleValue))
      {
        double var_item = com.sap.xscript.data.DoubleValue.unwrap(item);
        result.add(var_item);
      }
      else
      {
        replace = true;
      }
    }

    // The source list and the flag go to shareWith only after the loop, so the result's own
    // contents are filled first.
    result.shareWith(list, replace);
    return result;
  }


  final public double single()
  {
    return com.sap.xscript.data.DoubleValue.unwrap(this.getUntypedList().single());
  }


  final public com.sap.xscript.data.DoubleList slice(int start)
  {
    return this.slice(start, java.lang.Integer.MAX_VALUE);
  }


  final public com.sap.xscript.data.DoubleList slice(int start, int end)
  {
    final com.sap.xscript.core.UntypedList list = this.getUntypedList();

    // Both bounds pass through the untyped list's startRange and endRange before copying; the
    // capacity is their difference, so bounds 2 and 5 give room for 3 items.
    final int var_start = list.startRange(start);
    final int var_end = list.endRange(end);
    com.sap.xscript.data.DoubleList result = new com.sap.xscript.data.DoubleList(var_end - var_start);
    result.getUntypedList().addRange(list, var_start, var_end);
    return result;
  }


  public com.sap.xscript.data.DoubleList sorted()
  {
    // Sorts a separate copy, leaving this list's order as it was.
    com.sap.xscript.data.DoubleList result = this.copy();
    result.sort();
    return result;
  }


  public com.sap.xscript.data.ListBase toDynamic()
  {
    // Shares this list as a DataValueList and tags it with the DOUBLE basic type.
    return com.sap.xscript.data.DataValueList.share(this).withItemType(com.sap.xscript.data.BasicType.DOUBLE);
  }


  public java.util.List<Double> toGeneric()
  {
    return new com.sap.xscript.core.GenericList.OfDouble(this);
  }
}
