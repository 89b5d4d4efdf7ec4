/*
 * Typed list of ImportDef objects built on ListBase. Every method hands the work to the untyped
 * list from getUntypedList, and each read casts the item back with Any_as_compiler_ImportDef.
 * Methods that make a new list (copy, slice, filter, of) create an ImportDefList sized for its
 * items and fill it through add or addRange. share and from build a list out of any other list by
 * keeping only its ImportDef items and then linking the result to the source through shareWith.
 * Java iteration goes through the GenericList made by toGeneric.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;

import java.util.Iterator;
import java.util.List;

public class ImportDefList extends com.sap.xscript.data.ListBase implements Iterable<ImportDef> {

    /**
     * A single shared instance serves as the empty list, built with a capacity of
     * Integer.MIN_VALUE.
     */
    public static final ImportDefList empty = new ImportDefList(Integer.MIN_VALUE);

    /**
     * Without a given capacity, a list starts with room for 4 items.
     */
    public ImportDefList() {
        this(4);
    }

    public ImportDefList(int capacity) {
        super(capacity);
    }

    /**
     * add and addAll append at the end of the untyped list; addAll takes the items of another
     * ImportDefList in their order.
     */
    public final void add(ImportDef item) {
        getUntypedList().add(item);
    }

    public final void addAll(ImportDefList list) {
        getUntypedList().addAll(list.getUntypedList());
    }

    /**
     * Returns this list after adding, so additions can be chained, as in new
     * ImportDefList().addThis(a).addThis(b).
     */
    public final ImportDefList addThis(ImportDef item) {
        add(item);
        return this;
    }

    /**
     * Returns a new list holding the same ImportDef objects.
     */
    public final ImportDefList copy() {
        return slice(0);
    }

    public final ImportDefList filter(Function1<ImportDef, Boolean> predicate) {
        // Initial capacity is capped at 4; more matching items are still added.
        int n = length();
        if (n > 4) {
            n = 4;
        }
        // The result is always a new list, even when every item matches or none does.
        ImportDefList result = new ImportDefList(n);
        ImportDefList item_list = this;
        int item_count = item_list.length();
        for (int item_index = 0; item_index < item_count; item_index++) {
            ImportDef item = item_list.get(item_index);
            // A null result from the predicate throws NullPointerException when unboxed.
            if (predicate.call(item)) result.add(item);
        }
        return result;
    }

    public final ImportDef first() {
        // first, get, last and single read from the untyped list and cast the item back to
        // ImportDef with Any_as_compiler_ImportDef.
        return Any_as_compiler_ImportDef.cast(getUntypedList().first());
    }

    public static ImportDefList from(List<ImportDef> list) {
        // The java.util.List is wrapped in a GenericList, turned into an untyped list and passed
        // through share, so only its ImportDef items reach the result.
        return share(new GenericList(list).toAnyList());
    }

    public final ImportDef get(int index) {
        return Any_as_compiler_ImportDef.cast(getUntypedList().get(index));
    }

    public final boolean includes(ImportDef item) {
        // indexOf searches from index 0; a result of -1 means the item is not in the list.
        return indexOf(item) != -1;
    }

    public final int indexOf(ImportDef item) {
        return indexOf(item, 0);
    }

    public final int indexOf(ImportDef item, int start) {
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, ImportDefList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, ImportDef item) {
        getUntypedList().insertAt(index, item);
    }

    public java.util.Iterator<ImportDef> iterator() {
        // Each call makes a new GenericList over this list through toGeneric and iterates that.
        return toGeneric().iterator();
    }

    public final ImportDef last() {
        return Any_as_compiler_ImportDef.cast(getUntypedList().last());
    }

    public final int lastIndexOf(ImportDef item) {
        // A start of Integer.MAX_VALUE searches backward from the last element.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(ImportDef item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }

    public static ImportDefList of(ImportDef... items) {
        // The list is sized to exactly the number of items given; of() with no items gives a new
        // list, not the shared empty instance.
        ImportDefList rest_items = new ImportDefList(items.length);
        for (ImportDef items_item : items) {
            rest_items.add(items_item);
        }
        return rest_items;
    }

    public final void set(int index, ImportDef item) {
        getUntypedList().set(index, item);
    }

    /**
     * Items that are not ImportDef are left out of the result, and replace is set. Both the
     * result and the flag are passed to shareWith.
     */
    public static ImportDefList share(com.sap.xscript.data.ListBase list) {
        // The source's length is used as the capacity, the most items the result can hold.
        com.sap.xscript.core.UntypedList items = list.getUntypedList();
        int n = items.length();
        ImportDefList result = new ImportDefList(n);
        boolean replace = false;
        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            if (item instanceof ImportDef) {
                ImportDef var_item = (ImportDef) item;
                result.add(var_item);
            } else {
                replace = true;
            }
        }
        result.shareWith(list, replace);
        return result;
    }

    public final ImportDef single() {
        return Any_as_compiler_ImportDef.cast(getUntypedList().single());
    }

    public final ImportDefList slice(int start) {
        // An end of Integer.MAX_VALUE slices to the end of the list.
        return slice(start, Integer.MAX_VALUE);
    }

    public final ImportDefList slice(int start, int end) {
        com.sap.xscript.core.UntypedList list = getUntypedList();
        // startRange and endRange turn start and end into the actual indexes to copy.
        int startIndex = list.startRange(start);
        int endIndex = list.endRange(end);
        // Capacity equals the exact number of items copied.
        ImportDefList result = new ImportDefList((endIndex - startIndex));
        // addRange adds the items from startIndex up to endIndex to the new list.
        result.getUntypedList().addRange(list, startIndex, endIndex);
        return result;
    }

    public List<ImportDef> toGeneric() {
        // The GenericList is built over this list and typed as List<ImportDef>, so iterator and
        // Java callers can use it as a collection.
        return new GenericList(this);
    }
}
