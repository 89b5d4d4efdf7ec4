/*
 * Keeps long values in an untyped set as LongValue boxes, so membership depends on the box's value
 * equality and hashing. Bulk operations go through values(), which copies the members into a new
 * LongList before iterating.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Ignore;

public class LongSet extends SetBase {

    public static final LongSet empty = new LongSet(Integer.MIN_VALUE);

    public LongSet() {
        this(16);
    }

    public LongSet(int capacity) {
        super(capacity);
    }

    public void add(long value) {
        getUntypedSet().add(LongValue.of(value));
    }

    public void addAll(LongSet from) {
        // Iterates a snapshot list, so adding a set to itself never walks the set while it is
        // being changed.
        LongList value_list = from.values();
        int value_count = value_list.length();
        for (int value_index = 0; value_index < value_count; value_index++) {
            long value = value_list.get(value_index);
            add(value);
        }
    }

    public LongSet addThis(long value) {
        add(value);
        return this;
    }

    public LongSet copy() {
        LongSet result = new LongSet(this.size());
        result.addAll(this);
        return result;
    }

    public boolean delete(long value) {
        return remove(value);
    }

    public boolean has(long value) {
        return getUntypedSet().has(LongValue.of(value));
    }

    public boolean remove(long value) {
        return getUntypedSet().remove(LongValue.of(value));
    }

    public void removeAll(LongSet values) {
        LongList value_list = values.values();
        int value_count = value_list.length();
        for (int value_index = 0; value_index < value_count; value_index++) {
            long value = value_list.get(value_index);
            // The result of each removal is discarded.
            Ignore.valueOf_boolean(remove(value));
        }
    }

    public LongList sortedValues() {
        // Sorts a fresh copy of the members, so the set itself is unaffected.
        return values().sorted();
    }

    public LongList values() {
        // Copies the members into a list sized to the current set size, in the order that
        // copyValuesTo yields them.
        LongList result = new LongList(size());
        getUntypedSet().copyValuesTo(result.getUntypedList());
        return result;
    }
}
