/*
 * A typed list of ClassDefMap_Entry items over the untyped storage that ListBase exposes through
 * getUntypedList. Each method forwards to that storage, and the reading methods cast elements back
 * with Any_as_compiler_ClassDefMap_Entry.cast. The static of builds a list from its arguments,
 * share adopts another list's storage after filtering it, and slice and copy make separate
 * sub-lists.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.data.ListBase;
import com.sap.xscript.core.UntypedList;

class ClassDefMap_EntryList extends ListBase {

    /**
     * Shared instance, built with Integer.MIN_VALUE as its capacity instead of the default 4 that
     * the no-argument constructor uses.
     */
    public final static ClassDefMap_EntryList empty = new ClassDefMap_EntryList(Integer.MIN_VALUE);

    public ClassDefMap_EntryList() {
        this(4);
    }

    public ClassDefMap_EntryList(int capacity) {
        super(capacity);
    }

    public final void add(ClassDefMap_Entry item) {
        getUntypedList().add(item);
    }

    public final void addAll(ClassDefMap_EntryList list) {
        getUntypedList().addAll(list.getUntypedList());
    }

    public final ClassDefMap_EntryList addThis(ClassDefMap_Entry item) {
        add(item);
        return this;
    }

    public final ClassDefMap_EntryList copy() {
        // Copies every element, because slice(0) runs to an end of Integer.MAX_VALUE, which slice
        // passes through endRange.
        return slice(0);
    }

    public final ClassDefMap_Entry first() {
        return Any_as_compiler_ClassDefMap_Entry.cast(getUntypedList().first());
    }

    public final ClassDefMap_Entry get(int index) {
        return Any_as_compiler_ClassDefMap_Entry.cast(getUntypedList().get(index));
    }

    public final boolean includes(ClassDefMap_Entry item) {
        // indexOf reports a miss as -1, so any other result means the item is present.
        return indexOf(item) != -1;
    }

    public final int indexOf(ClassDefMap_Entry item) {
        return indexOf(item, 0);
    }

    public final int indexOf(ClassDefMap_Entry item, int start) {
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, ClassDefMap_EntryList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, ClassDefMap_Entry item) {
        getUntypedList().insertAt(index, item);
    }

    public final ClassDefMap_Entry last() {
        return Any_as_compiler_ClassDefMap_Entry.cast(getUntypedList().last());
    }

    public final int lastIndexOf(ClassDefMap_Entry item) {
        // Starts the backward search at Integer.MAX_VALUE, so this method sets no upper limit on
        // the positions searched.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(ClassDefMap_Entry item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }

    public static ClassDefMap_EntryList of(ClassDefMap_Entry... items) {
        // Capacity equals the argument count, and items are added in argument order.
        final ClassDefMap_EntryList rest_items = new ClassDefMap_EntryList(items.length);
        for (ClassDefMap_Entry items_item: items) {
          rest_items.add(items_item);
        }
        return rest_items;
    }

    public final void set(int index, ClassDefMap_Entry item) {
        getUntypedList().set(index, item);
    }

    public static ClassDefMap_EntryList share(ListBase list) {
        final UntypedList items = list.getUntypedList();
        final int n = items.length();
        final ClassDefMap_EntryList result = new ClassDefMap_EntryList(n);
        // Set when any source element is not a ClassDefMap_Entry. Such elements are left out of
        // result, and the flag is passed to shareWith; for example, source [e1, "x", e2] gives
        // result [e1, e2] with replace = true.
        boolean replace = false;
        for (int i = 0; i < n; ++i) {
            final Object item = items.get(i);
            if (item instanceof ClassDefMap_Entry) {
                final ClassDefMap_Entry entry = (ClassDefMap_Entry) item;
                result.add(entry);
            } else {
                replace = true;
            }
        }
        result.shareWith(list, replace);
        return result;
    }

    public final ClassDefMap_Entry single() {
        return Any_as_compiler_ClassDefMap_Entry.cast(getUntypedList().single());
    }

    public final ClassDefMap_EntryList slice(int start) {
        return slice(start, Integer.MAX_VALUE);
    }

    public final ClassDefMap_EntryList slice(int start, int end) {
        final UntypedList list = getUntypedList();
        // startRange and endRange turn the requested bounds into indices of this list, so slice(0)
        // yields indices 0 and length. Their difference sizes the new list before addRange copies
        // that range into it.
        final int startIndex = list.startRange(start);
        final int endIndex = list.endRange(end);
        final ClassDefMap_EntryList result = new ClassDefMap_EntryList(endIndex - startIndex);
        result.getUntypedList().addRange(list, startIndex, endIndex);
        return result;
    }
}
