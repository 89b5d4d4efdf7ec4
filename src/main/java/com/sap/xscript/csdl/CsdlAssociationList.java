/*
 * Typed list of CsdlAssociation items built on ListBase; every call delegates to the inherited
 * untyped list. Reads go through Any_as_xscript_csdl_CsdlAssociation.cast, so an element of
 * another type surfaces as CastException. share adopts an existing list, slice and copy produce
 * new lists over a range, and iteration uses a GenericList view.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

class CsdlAssociationList extends ListBase implements Iterable<CsdlAssociation> {
  // constructors and static methods
    public CsdlAssociationList() {
        this(4);
    }

    public CsdlAssociationList(int capacity) {
        super(capacity);
    }

  // APIs
    public CsdlAssociationList add(CsdlAssociation item) {
        getUntypedList().add(item);
        return this;
    }

    public CsdlAssociationList addAll(CsdlAssociationList list) {
        getUntypedList().addAll(list.getUntypedList());
        return this;
    }

    public CsdlAssociationList copy() {
        return slice(0);
    }

    public CsdlAssociation first() {
        return Any_as_xscript_csdl_CsdlAssociation.cast(getUntypedList().first());
    }

    public CsdlAssociation get(int index) {
        return Any_as_xscript_csdl_CsdlAssociation.cast(getUntypedList().get(index));
    }

    public boolean includes(CsdlAssociation item) {
        // indexOf starts at index 0 and yields -1 for an absent item, which is the value tested
        // here.
        return indexOf(item) != -1;
    }

    public int indexOf(CsdlAssociation item) {
        return indexOf(item, 0);
    }

    public int indexOf(CsdlAssociation item, int start) {
        return getUntypedList().indexOf(item, start);
    }

    public void insertAt(int index, CsdlAssociation item) {
        getUntypedList().insertAt(index, item);
    }

    public void insertAll(int index, CsdlAssociationList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    @Override
    public Iterator<CsdlAssociation> iterator() {
        return toGeneric().iterator();
    }

    public CsdlAssociation last() {
        return Any_as_xscript_csdl_CsdlAssociation.cast(getUntypedList().last());
    }

    public int lastIndexOf(CsdlAssociation item) {
        // Integer.MAX_VALUE as the start lies above every index, so the backward search spans the
        // whole list.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public int lastIndexOf(CsdlAssociation item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }

    public CsdlAssociation pop() {
        return Any_as_xscript_csdl_CsdlAssociation.cast(getUntypedList().pop());
    }

    public int push(CsdlAssociation item) {
        return getUntypedList().push(item);
    }

    public void set(int index, CsdlAssociation item) {
        getUntypedList().set(index, item);
    }

    public static CsdlAssociationList share(List<CsdlAssociation> list) {
        // Wraps the java.util.List in a GenericList, turns it into an untyped list and delegates
        // to the ListBase overload.
        return share(new GenericList(list).toAnyList());
    }

    /**
     * Creates a list of capacity n that keeps only the CsdlAssociation elements, in order. Other
     * elements are skipped and set replace, which is handed with the source to shareWith. Example:
     * [x, 5, y] gives [x, y] with replace true.
     */
    public static CsdlAssociationList share(ListBase list) {
        UntypedList items = list.getUntypedList();
        int n = items.length();
        CsdlAssociationList result = new CsdlAssociationList(n);
        boolean replace = false;

        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            if (item instanceof CsdlAssociation) {
                CsdlAssociation typedItem = (CsdlAssociation) item;
                result.add(typedItem);
            } else {
                replace = true;
            }
        }

        result.shareWith(list, replace);

        return result;
    }

    public CsdlAssociation shift() {
        return Any_as_xscript_csdl_CsdlAssociation.cast(getUntypedList().shift());
    }

    public CsdlAssociationList slice(int start) {
        return slice(start, Integer.MAX_VALUE);
    }

    public CsdlAssociationList slice(int fromIndex, int toIndex) {
        UntypedList list = getUntypedList();

        int start = list.startRange(fromIndex);
        int end = list.endRange(toIndex);

        // end - start is exactly the number of items addRange copies; copy arrives here as
        // slice(0), that is, with 0 and Integer.MAX_VALUE before startRange and endRange adjust
        // them.
        CsdlAssociationList result = new CsdlAssociationList(end - start);
        result.getUntypedList().addRange(list, start, end);

        return result;
    }

    public List<CsdlAssociation> toGeneric() {
        // Builds a new GenericList view on every call, and iterator relies on it.
        return new GenericList<CsdlAssociation>(this);
    }

    public int unshift(CsdlAssociation item) {
        // Inserts at index 0, then returns the resulting length rather than the position of the
        // item.
        getUntypedList().insertAt(0, item);
        return length();
    }

    // static fields
    public static final CsdlAssociationList empty = new CsdlAssociationList(Integer.MIN_VALUE);
}
