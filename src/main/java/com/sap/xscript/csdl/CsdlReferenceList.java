/*
 * Provides a typed list of CsdlReference objects on top of the untyped list that ListBase keeps.
 * Mutators such as add, insertAt, set and addAll write straight into that list. Readers such as
 * get, first, last and single pass the stored object through the Any_as_csdl_CsdlReference cast
 * helper. The static factories and slice, copy and filter always build a new CsdlReferenceList and
 * leave the source untouched.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

public class CsdlReferenceList extends ListBase implements Iterable<CsdlReference> {
    /**
     * One shared instance built with the Integer.MIN_VALUE capacity marker, which goes unchanged
     * to ListBase; adding to it would affect everyone who uses it.
     */
    public static final CsdlReferenceList empty = new CsdlReferenceList(Integer.MIN_VALUE);
    public CsdlReferenceList() {
        this(4);
    }
    public CsdlReferenceList(int capacity) {
        super(capacity);
    }
    public final void add(CsdlReference item) {
        getUntypedList().add(item);
    }
    public final void addAll(CsdlReferenceList list) {
        getUntypedList().addAll(list.getUntypedList());
    }
    public final CsdlReferenceList addThis(CsdlReference item) {
        add(item);
        return this;
    }
    public final CsdlReferenceList copy() {
        return slice(0);
    }
    /**
     * The result's capacity is min(length, 4): a 2-item source starts the result at 2 and a
     * 50-item source at 4. Matching items keep their source order.
     */
    public final CsdlReferenceList filter(Function1<CsdlReference, Boolean> predicate) {
        int n = length();
        if (n > 4) {
            n = 4;
        }
        CsdlReferenceList result = new CsdlReferenceList(n);
        CsdlReferenceList source = this;
        int count = source.length();
        for (int index = 0; index < count; index++) {
            CsdlReference item = source.get(index);
            if (predicate.call(item)) {
                result.add(item);
            }
        }
        return result;
    }
    public final CsdlReference first() {
        return Any_as_csdl_CsdlReference.cast(getUntypedList().first());
    }
    /**
     * Goes through share, so elements of the java.util list that fail the instanceof test, such as
     * null, are left out of the result.
     */
    public static CsdlReferenceList from(List<CsdlReference> list) {
        return share(new GenericList<>(list).toAnyList());
    }
    public final CsdlReference get(int index) {
        return Any_as_csdl_CsdlReference.cast(getUntypedList().get(index));
    }
    /**
     * Depends on indexOf returning -1 when the item is absent.
     */
    public final boolean includes(CsdlReference item) {
        return indexOf(item) != -1;
    }
    public final int indexOf(CsdlReference item) {
        return indexOf(item, 0);
    }
    public final int indexOf(CsdlReference item, int start) {
        return getUntypedList().indexOf(item, start);
    }
    public final void insertAll(int index, CsdlReferenceList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }
    public final void insertAt(int index, CsdlReference item) {
        getUntypedList().insertAt(index, item);
    }
    @Override
    public Iterator<CsdlReference> iterator() {
        // Every call wraps this list in a new GenericList through toGeneric and returns that
        // wrapper's iterator.
        return toGeneric().iterator();
    }
    public final CsdlReference last() {
        return Any_as_csdl_CsdlReference.cast(getUntypedList().last());
    }
    /**
     * Passes Integer.MAX_VALUE as the start and leaves it to the untyped list's lastIndexOf to
     * bound that to the list.
     */
    public final int lastIndexOf(CsdlReference item) {
        return lastIndexOf(item, Integer.MAX_VALUE);
    }
    public final int lastIndexOf(CsdlReference item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }
    /**
     * The capacity equals the argument count and items are added in argument order, so calling it
     * with no arguments yields a list of capacity 0.
     */
    public static CsdlReferenceList of(CsdlReference ... items) {
        CsdlReferenceList result = new CsdlReferenceList(items.length);
        for (CsdlReference item : items) {
            result.add(item);
        }
        return result;
    }
    public final void set(int index, CsdlReference item) {
        getUntypedList().set(index, item);
    }
    /**
     * Keeps only elements that are CsdlReference instances, in their original order. The flag
     * passed to shareWith is true when at least one element was skipped: [r, null] yields [r] with
     * true.
     */
    public static CsdlReferenceList share(ListBase list) {
        UntypedList items = list.getUntypedList();
        int n = items.length();
        CsdlReferenceList result = new CsdlReferenceList(n);
        boolean replace = false;
        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            if (item instanceof CsdlReference) {
                CsdlReference typedItem = (CsdlReference)item;
                result.add(typedItem);
            }
            else {
                replace = true;
            }
        }
        result.shareWith(list, replace);
        return result;
    }
    public final CsdlReference single() {
        return Any_as_csdl_CsdlReference.cast(getUntypedList().single());
    }
    public final CsdlReferenceList slice(int start) {
        return slice(start, Integer.MAX_VALUE);
    }
    public final CsdlReferenceList slice(int start, int end) {
        UntypedList list = getUntypedList();
        int startIndex = list.startRange(start);
        int endIndex = list.endRange(end);
        // The capacity is endIndex minus startIndex after both ends are normalised by the untyped
        // list.
        CsdlReferenceList result = new CsdlReferenceList(endIndex - startIndex);
        result.getUntypedList().addRange(list, startIndex, endIndex);
        return result;
    }
    public List<CsdlReference> toGeneric() {
        return new GenericList<>(this);
    }
}
