/*
 * A typed list of ExpectedItem over ListBase's untyped storage. get and last cast each stored
 * element back through Any_as_data_ExpectedItem.
 */
package com.sap.xscript.data;

public class ExpectedItemList extends ListBase {

    /**
     * A single shared instance serves as the empty list, built with a capacity of
     * Integer.MIN_VALUE.
     */
    public static final ExpectedItemList empty = new ExpectedItemList(Integer.MIN_VALUE);

    public ExpectedItemList() {
        // When no capacity is given, the list starts with room for 4 items.
        this(4);
    }

    public ExpectedItemList(int capacity) {
        super(capacity);
    }

    public final void add(ExpectedItem item) {
        getUntypedList().add(item);
    }

    public final ExpectedItem get(int index) {
        // The element is stored untyped and is cast to ExpectedItem on the way out.
        return Any_as_data_ExpectedItem.cast(getUntypedList().get(index));
    }

    public final ExpectedItem last() {
        return Any_as_data_ExpectedItem.cast(getUntypedList().last());
    }

    public final void set(int index, ExpectedItem item) {
        getUntypedList().set(index, item);
    }
}
