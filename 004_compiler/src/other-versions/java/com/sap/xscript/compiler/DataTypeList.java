/*
 * Typed wrapper over ListBase's untyped storage that holds DataType elements. Reads cast through
 * Any_as_compiler_DataType, or its nullable variant, while writes go straight into the untyped
 * list. Copying, slicing and sorting each return a new list, and sorting orders elements by name
 * through DataTypeList_SortBy.
 */
package com.sap.xscript.compiler;

class DataTypeList extends ListBase {
    /**
     * Shared empty instance, created with the Integer.MIN_VALUE capacity marker rather than a real
     * size.
     */
    public static final DataTypeList empty = new DataTypeList(Integer.MIN_VALUE);

    public DataTypeList() {
        this(4);
    }

    public DataTypeList(int capacity) {
        super(capacity);
    }

    public final void add(DataType item) {
        getUntypedList().add(item);
    }

    public final void addAll(DataTypeList list) {
        getUntypedList().addAll(list.getUntypedList());
    }

    /**
     * Same effect as add, but returns this so calls can be chained.
     */
    public DataTypeList addNullable(DataType item) {
        getUntypedList().add(item);
        return this;
    }

    public final DataTypeList addThis(DataType item) {
        add(item);
        return this;
    }

    /**
     * Slices from 0 to Integer.MAX_VALUE, giving a new list with every element in the same order.
     */
    public final DataTypeList copy() {
        return slice(0);
    }

    public final DataType first() {
        return Any_as_compiler_DataType.cast(getUntypedList().first());
    }

    public final DataType get(int index) {
        return Any_as_compiler_DataType.cast(getUntypedList().get(index));
    }

    public Comparer getComparer() {
        return DataTypeList_SortBy.singleton;
    }

    public DataType getNullable(int index) {
        return Any_asNullable_compiler_DataType.cast(getUntypedList().get(index));
    }

    public final boolean includes(DataType item) {
        return indexOf(item) != -1;
    }

    public final int indexOf(DataType item) {
        return indexOf(item, 0);
    }

    public final int indexOf(DataType item, int start) {
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, DataTypeList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, DataType item) {
        getUntypedList().insertAt(index, item);
    }

    public final DataType last() {
        return Any_as_compiler_DataType.cast(getUntypedList().last());
    }

    /**
     * Starts the backward search at Integer.MAX_VALUE so the whole list is covered.
     */
    public final int lastIndexOf(DataType item) {
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(DataType item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }

    /**
     * Capacity is exactly items.length, and elements are added in argument order.
     */
    public static DataTypeList of(DataType... items) {
        DataTypeList rest_items = new DataTypeList(items.length);

        for (DataType items_item : items) {
            rest_items.add(items_item);
        }
        return rest_items;
    }

    public final void set(int index, DataType item) {
        getUntypedList().set(index, item);
    }

    public void setNullable(int index, DataType item) {
        getUntypedList().set(index, item);
    }

    /**
     * Copies each DataType element of the given list into a new list and skips anything else. The
     * flag replace becomes true when at least one element was skipped and is passed to shareWith
     * along with the source list. For example, a source of [int, "x", string] gives [int, string]
     * with replace true.
     */
    public static DataTypeList share(ListBase list) {
        UntypedList items = list.getUntypedList();
        int n = items.length();
        DataTypeList result = new DataTypeList(n);
        boolean replace = false;

        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            if (item instanceof DataType) {
                DataType var_item = (DataType) item;
                result.add(var_item);
            } else {
                replace = true;
            }
        }
        result.shareWith(list, replace);
        return result;
    }

    public final DataType single() {
        return Any_as_compiler_DataType.cast(getUntypedList().single());
    }

    public final DataTypeList slice(int start) {
        return slice(start, Integer.MAX_VALUE);
    }

    /**
     * Both bounds pass through the untyped list's startRange and endRange before copying, and the
     * new list is sized to the resulting span.
     */
    public final DataTypeList slice(int start, int end) {
        UntypedList list = getUntypedList();
        int var_start = list.startRange(start);
        int var_end = list.endRange(end);
        DataTypeList result = new DataTypeList(var_end - var_start);
        result.getUntypedList().addRange(list, var_start, var_end);
        return result;
    }

    /**
     * Sorts a copy, so the receiver keeps its order.
     */
    public DataTypeList sorted() {
        DataTypeList result = copy();
        result.sort();
        return result;
    }
}
