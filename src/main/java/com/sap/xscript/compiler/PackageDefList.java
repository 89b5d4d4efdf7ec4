/*
 * Stores PackageDef objects in the untyped list that ListBase provides. Writes go straight to that
 * list, and reads return through Any_as_compiler_PackageDef.cast. The class converts to and from
 * java.util.List: from wraps a Java list and passes it through share, which keeps only PackageDef
 * items. toGeneric wraps this list in a GenericList, which also supports for-each iteration.
 * filter, copy and slice each return a new list and leave this one unchanged.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;

public class PackageDefList extends ListBase implements Iterable<PackageDef> {

    public PackageDefList() {
        this(4);
    }

    public PackageDefList(int capacity) {
        super(capacity);
    }

    public final void add(PackageDef item) {
        getUntypedList().add(item);
    }

    public final void addAll(PackageDefList list) {
        getUntypedList().addAll(list.getUntypedList());
    }

    public final PackageDefList addThis(PackageDef item) {
        this.add(item);
        return this;
    }

    public final PackageDefList copy() {
        return this.slice(0);
    }

    public final PackageDefList filter(Function1<PackageDef, Boolean> predicate) {
        int n = length();
        // The size hint for the result is capped at 4, so filtering a long list does not reserve
        // room for every element first. For example, length 10 gives 4 and length 2 gives 2.
        if (n > 4) {
            n = 4;
        }
        PackageDefList result = new PackageDefList(n);
        PackageDefList item_list = this;
        int item_count = item_list.length();
        for (int item_index = 0; item_index < item_count; item_index += 1) {
            PackageDef item = item_list.get(item_index);
            // Items are tested in index order and kept in that order. The predicate's Boolean
            // result is unboxed here.
            if (predicate.call(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public final PackageDef first() {
        return Any_as_compiler_PackageDef.cast(getUntypedList().first());
    }

    public static PackageDefList from(java.util.List<PackageDef> list) {
        // The Java list is wrapped by GenericList and turned into an untyped list. share then
        // keeps only PackageDef elements, so nulls and items of other types in the input are
        // dropped.
        return share(new GenericList<PackageDef>(list).toAnyList());
    }

    public final PackageDef get(int index) {
        return Any_as_compiler_PackageDef.cast(getUntypedList().get(index));
    }

    public final boolean includes(PackageDef item) {
        return indexOf(item) != -1;
    }

    public final int indexOf(PackageDef item) {
        return indexOf(item, 0);
    }

    public final int indexOf(PackageDef item, int start) {
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, PackageDefList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, PackageDef item) {
        getUntypedList().insertAt(index, item);
    }

    @Override
    public Iterator<PackageDef> iterator() {
        // Each call builds a new GenericList view through toGeneric and iterates that view.
        return toGeneric().iterator();
    }

    public final PackageDef last() {
        return Any_as_compiler_PackageDef.cast(getUntypedList().last());
    }

    public final int lastIndexOf(PackageDef item) {
        // Integer.MAX_VALUE is passed as the start of the backward search, leaving the bound to
        // the untyped list's lastIndexOf.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(PackageDef item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }

    public static PackageDefList of(PackageDef... items) {
        // Sized to the argument count and filled in order, so of(p, q) gives [p, q].
        PackageDefList rest_items = new PackageDefList(items.length);
        for (PackageDef items_item : items) {
            rest_items.add(items_item);
        }
        return rest_items;
    }

    public final void set(int index, PackageDef item) {
        getUntypedList().set(index, item);
    }

    public static PackageDefList share(ListBase list) {
        UntypedList items = list.getUntypedList();
        int n = items.length();
        PackageDefList result = new PackageDefList(n);
        // replace becomes true as soon as one source element fails the instanceof test, null
        // included. For example, [p, null] gives the result [p] with replace true.
        boolean replace = false;
        for (int i = 0; i < n; i += 1) {
            Object item = items.get(i);
            if (item instanceof PackageDef) {
                PackageDef var_item = (PackageDef) item;
                result.add(var_item);
            } else {
                replace = true;
            }
        }
        // The source list and the replace flag go to shareWith, so that step knows whether the
        // filtered result differs from the source.
        result.shareWith(list, replace);
        return result;
    }

    public final PackageDef single() {
        return Any_as_compiler_PackageDef.cast(getUntypedList().single());
    }

    public final PackageDefList slice(int start) {
        return slice(start, Integer.MAX_VALUE);
    }

    public final PackageDefList slice(int start, int end) {
        UntypedList list = getUntypedList();
        // The raw bounds are normalized by startRange and endRange. Their difference gives the new
        // list's size, and addRange copies exactly that range.
        int var_start = list.startRange(start);
        int var_end = list.endRange(end);
        PackageDefList result = new PackageDefList(var_end - var_start);
        result.getUntypedList().addRange(list, var_start, var_end);
        return result;
    }

    public java.util.List<PackageDef> toGeneric() {
        // Returns a GenericList built over this list, and iterator depends on it.
        return new GenericList<PackageDef>(this);
    }

    /**
     * A shared instance created with capacity Integer.MIN_VALUE, the marker that PackageDefMap's
     * constructor also uses for its shared empty instance.
     */
    public static final PackageDefList empty = new PackageDefList(Integer.MIN_VALUE);
}
