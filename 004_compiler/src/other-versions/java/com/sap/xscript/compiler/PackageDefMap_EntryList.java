/*
 * Keeps PackageDefMap_Entry objects in the untyped list that ListBase provides, with typed methods
 * that write straight to that list and read back through Any_as_compiler_PackageDefMap_Entry.cast.
 * The factories of and share build new lists from outside items. copy and slice copy a range into
 * a fresh list, so later edits to the copy leave the source unchanged. The static empty instance
 * is built once and shared by every caller.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

class PackageDefMap_EntryList extends ListBase {

    public PackageDefMap_EntryList() {
        // The no-argument constructor starts the backing list with a capacity of 4.
        this(4);
    }

    public PackageDefMap_EntryList(int capacity) {
        super(capacity);
    }

    public final void add(PackageDefMap_Entry item) {
        getUntypedList().add(item);
    }

    public final void addAll(PackageDefMap_EntryList list) {
        getUntypedList().addAll(list.getUntypedList());
    }

    public final PackageDefMap_EntryList addThis(PackageDefMap_Entry item) {
        this.add(item);
        return this;
    }

    public final PackageDefMap_EntryList copy() {
        // A copy is a slice from 0 with end Integer.MAX_VALUE, so endRange decides where the copy
        // stops.
        return this.slice(0);
    }

    public final PackageDefMap_Entry first() {
        return Any_as_compiler_PackageDefMap_Entry.cast(getUntypedList().first());
    }

    public final PackageDefMap_Entry get(int index) {
        return Any_as_compiler_PackageDefMap_Entry.cast(getUntypedList().get(index));
    }

    public final boolean includes(PackageDefMap_Entry item) {
        // Relies on indexOf returning -1 when the item is not found from position 0 onward.
        return indexOf(item) != -1;
    }

    public final int indexOf(PackageDefMap_Entry item) {
        return indexOf(item, 0);
    }

    public final int indexOf(PackageDefMap_Entry item, int start) {
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, PackageDefMap_EntryList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, PackageDefMap_Entry item) {
        getUntypedList().insertAt(index, item);
    }

    public final PackageDefMap_Entry last() {
        return Any_as_compiler_PackageDefMap_Entry.cast(getUntypedList().last());
    }

    public final int lastIndexOf(PackageDefMap_Entry item) {
        // Integer.MAX_VALUE is passed as the start of the backward search, and the untyped list's
        // lastIndexOf interprets that bound.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(PackageDefMap_Entry item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }

    public static PackageDefMap_EntryList of(PackageDefMap_Entry... items) {
        // The list is sized to the argument count and filled in argument order, so of(a, b) yields
        // [a, b].
        PackageDefMap_EntryList rest_items = new PackageDefMap_EntryList(items.length);
        for (PackageDefMap_Entry items_item : items) {
            rest_items.add(items_item);
        }
        return rest_items;
    }

    public final void set(int index, PackageDefMap_Entry item) {
        getUntypedList().set(index, item);
    }

    public static PackageDefMap_EntryList share(ListBase list) {
        UntypedList items = list.getUntypedList();
        int n = items.length();
        PackageDefMap_EntryList result = new PackageDefMap_EntryList(n);
        // Any source item that is not a PackageDefMap_Entry, including null because instanceof
        // rejects it, is left out of the result and sets replace. For example, [e1, "x", e2]
        // yields [e1, e2] with replace true.
        boolean replace = false;
        for (int i = 0; i < n; i += 1) {
            Object item = items.get(i);
            if (item instanceof PackageDefMap_Entry) {
                PackageDefMap_Entry var_item = (PackageDefMap_Entry) item;
                result.add(var_item);
            } else {
                replace = true;
            }
        }
        // The source list and the flag for dropped items go to shareWith, so that step sees
        // whether the typed result matches the source.
        result.shareWith(list, replace);
        return result;
    }

    public final PackageDefMap_Entry single() {
        return Any_as_compiler_PackageDefMap_Entry.cast(getUntypedList().single());
    }

    public final PackageDefMap_EntryList slice(int start) {
        return slice(start, Integer.MAX_VALUE);
    }

    public final PackageDefMap_EntryList slice(int start, int end) {
        UntypedList list = getUntypedList();
        // Both bounds go through startRange and endRange before use, and their difference sizes
        // the new list, which receives that range by addRange.
        int var_start = list.startRange(start);
        int var_end = list.endRange(end);
        PackageDefMap_EntryList result = new PackageDefMap_EntryList(var_end - var_start);
        result.getUntypedList().addRange(list, var_start, var_end);
        return result;
    }

    /**
     * Created with Integer.MIN_VALUE as its capacity, the same marker that PackageDefMap's
     * constructor treats as a signal to keep its shared empty backing map.
     */
    public static final PackageDefMap_EntryList empty = new PackageDefMap_EntryList(Integer.MIN_VALUE);
}
