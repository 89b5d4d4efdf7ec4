/*
 * Provides a typed list of LegacyAssociation objects over the untyped list held by ListBase.
 * Element writes go straight into that list, and element reads come back through the
 * Any_as_csdl_LegacyAssociation cast helper. LegacyAssociationMap.values fills one of these by
 * copying into its untyped list directly. New lists come from of, from, share, slice, copy and
 * filter, while add, addAll, insertAt, insertAll and set change this list in place.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

public class LegacyAssociationList extends ListBase implements Iterable<LegacyAssociation> {
    /**
     * A single static instance made with the Integer.MIN_VALUE capacity marker, passed through to
     * ListBase and shared by all users.
     */
    public static final LegacyAssociationList empty = new LegacyAssociationList(Integer.MIN_VALUE);
    public LegacyAssociationList() {
        this(4);
    }
    public LegacyAssociationList(int capacity) {
        super(capacity);
    }
    public final void add(LegacyAssociation item) {
        getUntypedList().add(item);
    }
    public final void addAll(LegacyAssociationList list) {
        getUntypedList().addAll(list.getUntypedList());
    }
    public final LegacyAssociationList addThis(LegacyAssociation item) {
        add(item);
        return this;
    }
    /**
     * Same as slice(0, Integer.MAX_VALUE); the untyped list's startRange and endRange turn those
     * bounds into real indexes.
     */
    public final LegacyAssociationList copy() {
        return slice(0);
    }
    /**
     * The initial capacity is the source length but never more than 4, so a 7-item source begins
     * the result at 4 and an empty source at 0. Kept items stay in source order.
     */
    public final LegacyAssociationList filter(Function1<LegacyAssociation, Boolean> predicate) {
        int n = length();
        if (n > 4) {
            n = 4;
        }
        LegacyAssociationList result = new LegacyAssociationList(n);
        LegacyAssociationList source = this;
        int count = source.length();
        for (int index = 0; index < count; index++) {
            LegacyAssociation item = source.get(index);
            if (predicate.call(item)) {
                result.add(item);
            }
        }
        return result;
    }
    public final LegacyAssociation first() {
        return Any_as_csdl_LegacyAssociation.cast(getUntypedList().first());
    }
    /**
     * Conversion happens via share, so any null in the java.util list is dropped because null
     * fails instanceof.
     */
    public static LegacyAssociationList from(List<LegacyAssociation> list) {
        return share(new GenericList<>(list).toAnyList());
    }
    public final LegacyAssociation get(int index) {
        return Any_as_csdl_LegacyAssociation.cast(getUntypedList().get(index));
    }
    /**
     * Works only because indexOf uses -1 as its not-found result.
     */
    public final boolean includes(LegacyAssociation item) {
        return indexOf(item) != -1;
    }
    public final int indexOf(LegacyAssociation item) {
        return indexOf(item, 0);
    }
    public final int indexOf(LegacyAssociation item, int start) {
        return getUntypedList().indexOf(item, start);
    }
    public final void insertAll(int index, LegacyAssociationList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }
    public final void insertAt(int index, LegacyAssociation item) {
        getUntypedList().insertAt(index, item);
    }
    @Override
    public Iterator<LegacyAssociation> iterator() {
        // Each call creates a fresh GenericList around this list through toGeneric and iterates
        // that.
        return toGeneric().iterator();
    }
    public final LegacyAssociation last() {
        return Any_as_csdl_LegacyAssociation.cast(getUntypedList().last());
    }
    /**
     * Integer.MAX_VALUE is the start value, and the untyped list's lastIndexOf is left to map it
     * onto the list's end.
     */
    public final int lastIndexOf(LegacyAssociation item) {
        return lastIndexOf(item, Integer.MAX_VALUE);
    }
    public final int lastIndexOf(LegacyAssociation item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }
    /**
     * Capacity is exactly items.length, and the arguments are appended in the order given.
     */
    public static LegacyAssociationList of(LegacyAssociation ... items) {
        LegacyAssociationList result = new LegacyAssociationList(items.length);
        for (LegacyAssociation item : items) {
            result.add(item);
        }
        return result;
    }
    public final void set(int index, LegacyAssociation item) {
        getUntypedList().set(index, item);
    }
    /**
     * Builds the result from the elements that are LegacyAssociation instances and sets replace
     * when any other element, null included, is skipped. For [a, b, 5] the result is [a, b] and
     * shareWith receives true.
     */
    public static LegacyAssociationList share(ListBase list) {
        UntypedList items = list.getUntypedList();
        int n = items.length();
        LegacyAssociationList result = new LegacyAssociationList(n);
        boolean replace = false;
        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            if (item instanceof LegacyAssociation) {
                LegacyAssociation typedItem = (LegacyAssociation)item;
                result.add(typedItem);
            }
            else {
                replace = true;
            }
        }
        result.shareWith(list, replace);
        return result;
    }
    public final LegacyAssociation single() {
        return Any_as_csdl_LegacyAssociation.cast(getUntypedList().single());
    }
    public final LegacyAssociationList slice(int start) {
        return slice(start, Integer.MAX_VALUE);
    }
    public final LegacyAssociationList slice(int start, int end) {
        UntypedList list = getUntypedList();
        int startIndex = list.startRange(start);
        int endIndex = list.endRange(end);
        // The capacity is the normalised width: for start 1 and end 4 on a long enough list it is
        // 3, and addRange copies those three items.
        LegacyAssociationList result = new LegacyAssociationList(endIndex - startIndex);
        result.getUntypedList().addRange(list, startIndex, endIndex);
        return result;
    }
    public List<LegacyAssociation> toGeneric() {
        return new GenericList<>(this);
    }
}
