/*
 * Typed list of Type objects built on ListBase. Each method passes its work to the untyped list
 * from getUntypedList, and reads cast items back with Any_as_compiler_Type. copy, slice, filter
 * and of return new TypeList objects, sized for their items and filled through add or addRange.
 * share and from build a list out of another list by keeping only its Type items and then calling
 * shareWith with the source. Java iteration uses the GenericList from toGeneric.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;

import java.util.Iterator;
import java.util.List;

public class TypeList extends com.sap.xscript.data.ListBase implements Iterable<Type> {

    /**
     * A single shared instance serves as the empty list, built with a capacity of
     * Integer.MIN_VALUE.
     */
    public static final TypeList empty = new TypeList(Integer.MIN_VALUE);

    /**
     * A list made without a capacity starts with room for 4 items.
     */
    public TypeList() {
        this(4);
    }

    public TypeList(int capacity) {
        super(capacity);
    }

    /**
     * add and addAll append at the end; addAll appends the other list's items in their order.
     */
    public final void add(Type item) {
        getUntypedList().add(item);
    }

    public final void addAll(TypeList list) {
        getUntypedList().addAll(list.getUntypedList());
    }

    /**
     * Returns this list after the add, so calls chain, e.g. new TypeList().addThis(a).addThis(b).
     */
    public final TypeList addThis(Type item) {
        add(item);
        return this;
    }

    /**
     * Returns a new list holding the same Type objects.
     */
    public final TypeList copy() {
        return slice(0);
    }

    public final TypeList filter(Function1<Type, Boolean> predicate) {
        // Initial capacity is capped at 4; more matching items are still added.
        int n = length();
        if (n > 4) {
            n = 4;
        }
        // filter always returns a new list, even when every item matches or none does.
        TypeList result = new TypeList(n);
        TypeList item_list = this;
        int item_count = item_list.length();
        for (int item_index = 0; item_index < item_count; item_index++) {
            Type item = item_list.get(item_index);
            // A null result from the predicate throws NullPointerException when unboxed.
            if (predicate.call(item)) result.add(item);
        }
        return result;
    }

    public final Type first() {
        // first, get, last and single take the item from the untyped list and cast it back to Type
        // with Any_as_compiler_Type.
        return Any_as_compiler_Type.cast(getUntypedList().first());
    }

    public static TypeList from(List<Type> list) {
        // The Java list is wrapped in a GenericList, converted to an untyped list and passed
        // through share, so only its Type items are kept.
        return share(new GenericList(list).toAnyList());
    }

    public final Type get(int index) {
        return Any_as_compiler_Type.cast(getUntypedList().get(index));
    }

    public final boolean includes(Type item) {
        // The search starts at index 0; a result of -1 means the item is not in the list.
        return indexOf(item) != -1;
    }

    public final int indexOf(Type item) {
        return indexOf(item, 0);
    }

    public final int indexOf(Type item, int start) {
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, TypeList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, Type item) {
        getUntypedList().insertAt(index, item);
    }

    public java.util.Iterator<Type> iterator() {
        // A new GenericList over this list is made through toGeneric on each call, and its
        // iterator is returned.
        return toGeneric().iterator();
    }

    public final Type last() {
        return Any_as_compiler_Type.cast(getUntypedList().last());
    }

    public final int lastIndexOf(Type item) {
        // A start of Integer.MAX_VALUE searches backward from the last element.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(Type item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }

    public static TypeList of(Type... items) {
        // The capacity is exactly items.length; of() with no items gives a new list, not the
        // shared empty instance.
        TypeList rest_items = new TypeList(items.length);
        for (Type items_item : items) {
            rest_items.add(items_item);
        }
        return rest_items;
    }

    public final void set(int index, Type item) {
        getUntypedList().set(index, item);
    }

    /**
     * Items that are not Type are left out of the result, and replace is set. Both the
     * result and the flag are passed to shareWith.
     */
    public static TypeList share(com.sap.xscript.data.ListBase list) {
        com.sap.xscript.core.UntypedList items = list.getUntypedList();
        int n = items.length();
        // The capacity is the source length, the most items the result can end up with.
        TypeList result = new TypeList(n);
        boolean replace = false;
        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            if (item instanceof Type) {
                Type var_item = (Type) item;
                result.add(var_item);
            } else {
                replace = true;
            }
        }
        result.shareWith(list, replace);
        return result;
    }

    public final Type single() {
        return Any_as_compiler_Type.cast(getUntypedList().single());
    }

    public final TypeList slice(int start) {
        // An end of Integer.MAX_VALUE slices to the end of the list.
        return slice(start, Integer.MAX_VALUE);
    }

    public final TypeList slice(int start, int end) {
        com.sap.xscript.core.UntypedList list = getUntypedList();
        // startRange and endRange turn start and end into the actual indexes to copy.
        int startIndex = list.startRange(start);
        int endIndex = list.endRange(end);
        // Capacity equals the exact number of items copied.
        TypeList result = new TypeList((endIndex - startIndex));
        // addRange adds the items from startIndex up to endIndex to the new list.
        result.getUntypedList().addRange(list, startIndex, endIndex);
        return result;
    }

    public List<Type> toGeneric() {
        // The GenericList is built over this list and typed as List<Type>, which is what iterator
        // and Java callers use.
        return new GenericList(this);
    }
}
