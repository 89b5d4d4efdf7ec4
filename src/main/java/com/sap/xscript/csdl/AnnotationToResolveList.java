/*
 * Typed list of AnnotationToResolve items built on ListBase, where every operation delegates to
 * the inherited untyped list. Each read passes the stored object through
 * Any_as_xscript_csdl_AnnotationToResolve.cast, so an element of another type surfaces as
 * CastException. share adopts an existing list, slice and copy build new lists holding a selected
 * range, and iteration goes through a GenericList view.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

class AnnotationToResolveList extends ListBase implements Iterable<AnnotationToResolve> {
  // constructors and static methods
    public AnnotationToResolveList() {
        this(4);
    }

    public AnnotationToResolveList(int capacity) {
        super(capacity);
    }

  // APIs
    public AnnotationToResolveList add(AnnotationToResolve item) {
        getUntypedList().add(item);
        return this;
    }

    public AnnotationToResolveList addAll(AnnotationToResolveList list) {
        getUntypedList().addAll(list.getUntypedList());
        return this;
    }

    public AnnotationToResolveList copy() {
        return slice(0);
    }

    public AnnotationToResolve first() {
        return Any_as_xscript_csdl_AnnotationToResolve.cast(getUntypedList().first());
    }

    public AnnotationToResolve get(int index) {
        return Any_as_xscript_csdl_AnnotationToResolve.cast(getUntypedList().get(index));
    }

    public boolean includes(AnnotationToResolve item) {
        // indexOf searches from index 0 and returns -1 when the item is absent, and -1 is the
        // value this checks for.
        return indexOf(item) != -1;
    }

    public int indexOf(AnnotationToResolve item) {
        return indexOf(item, 0);
    }

    public int indexOf(AnnotationToResolve item, int start) {
        return getUntypedList().indexOf(item, start);
    }

    public void insertAt(int index, AnnotationToResolve item) {
        getUntypedList().insertAt(index, item);
    }

    public void insertAll(int index, AnnotationToResolveList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    @Override
    public Iterator<AnnotationToResolve> iterator() {
        return toGeneric().iterator();
    }

    public AnnotationToResolve last() {
        return Any_as_xscript_csdl_AnnotationToResolve.cast(getUntypedList().last());
    }

    public int lastIndexOf(AnnotationToResolve item) {
        // Integer.MAX_VALUE as the start lies above every index, so the backward search covers the
        // whole list.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public int lastIndexOf(AnnotationToResolve item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }

    public AnnotationToResolve pop() {
        return Any_as_xscript_csdl_AnnotationToResolve.cast(getUntypedList().pop());
    }

    public int push(AnnotationToResolve item) {
        return getUntypedList().push(item);
    }

    public void set(int index, AnnotationToResolve item) {
        getUntypedList().set(index, item);
    }

    public static AnnotationToResolveList share(List<AnnotationToResolve> list) {
        // Wraps the java.util.List in a GenericList, converts it to an untyped list and reuses the
        // ListBase overload below.
        return share(new GenericList(list).toAnyList());
    }

    /**
     * Builds a new list of capacity n holding only the AnnotationToResolve elements, in order. Any
     * other element is dropped and sets replace, which goes with the source to shareWith. Example:
     * source [a, "x", b] yields [a, b] with replace true.
     */
    public static AnnotationToResolveList share(ListBase list) {
        UntypedList items = list.getUntypedList();
        int n = items.length();
        AnnotationToResolveList result = new AnnotationToResolveList(n);
        boolean replace = false;

        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            if (item instanceof AnnotationToResolve) {
                AnnotationToResolve typedItem = (AnnotationToResolve) item;
                result.add(typedItem);
            } else {
                replace = true;
            }
        }

        result.shareWith(list, replace);

        return result;
    }

    public AnnotationToResolve shift() {
        return Any_as_xscript_csdl_AnnotationToResolve.cast(getUntypedList().shift());
    }

    public AnnotationToResolveList slice(int start) {
        return slice(start, Integer.MAX_VALUE);
    }

    public AnnotationToResolveList slice(int fromIndex, int toIndex) {
        UntypedList list = getUntypedList();

        int start = list.startRange(fromIndex);
        int end = list.endRange(toIndex);

        AnnotationToResolveList result = new AnnotationToResolveList(end - start);
        // The capacity end - start equals the number of items addRange copies; copy reaches here
        // through slice(0), that is, with 0 and Integer.MAX_VALUE before startRange and endRange
        // adjust them.
        result.getUntypedList().addRange(list, start, end);

        return result;
    }

    public List<AnnotationToResolve> toGeneric() {
        // Each call creates a fresh GenericList view over this list, and iterator depends on that
        // view.
        return new GenericList<AnnotationToResolve>(this);
    }

    public int unshift(AnnotationToResolve item) {
        // Inserts at index 0 and returns the length after insertion, not the index of the new
        // item.
        getUntypedList().insertAt(0, item);
        return length();
    }

    // static fields
    public static final AnnotationToResolveList empty = new AnnotationToResolveList(Integer.MIN_VALUE);
}
