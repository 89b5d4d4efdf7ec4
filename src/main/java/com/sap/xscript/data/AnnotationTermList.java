/*
 * Stores annotation terms in an untyped list inherited from ListBase and gives that list a typed
 * face. Each read casts the stored object back through Any_as_data_AnnotationTerm, and each write
 * forwards to the untyped list. copy, slice, filter and sorted produce new lists, while share and
 * from build a typed list from the items of an existing list. Sorting orders terms by their
 * qualified name through the nested SortBy comparer.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class AnnotationTermList extends ListBase implements Iterable<AnnotationTerm> {
    public AnnotationTermList() {
        this(4);
    }

    public AnnotationTermList(int capacity) {
        super(capacity);
    }

    public final void add(AnnotationTerm item) {
        getUntypedList().add(item);
    }

    public final void addAll(AnnotationTermList list) {
        getUntypedList().addAll(list.getUntypedList());
    }

    public final AnnotationTermList addThis(AnnotationTerm item) {
        add(item);
        return this;
    }

    public final AnnotationTermList copy() {
        return slice(0);
    }

    /**
     * Starts the result with a capacity of at most 4, so a list of 10 terms begins with room for 4
     * and grows as matches are added, while a list of 2 begins with room for 2. Matching terms
     * keep their original order.
     */
    public final AnnotationTermList filter(Function1<AnnotationTerm, Boolean> predicate) {
        int capacity = length();
        AnnotationTermList result = new AnnotationTermList(capacity > 4 ? 4 : capacity);

        AnnotationTermList item_list = this;
        for (int item_index = 0, item_count = item_list.length(); item_index < item_count; item_index++) {
            AnnotationTerm item = item_list.get(item_index);
            if (predicate.call(item).booleanValue()) {
                result.add(item);
            }
        }

        return result;
    }

    public final AnnotationTerm first() {
        return Any_as_data_AnnotationTerm.cast(getUntypedList().first());
    }

    /**
     * Wraps the Java list, converts it with toAnyList and passes the result to share, so items
     * that are not AnnotationTerm are dropped in the same way.
     */
    public static AnnotationTermList from(List<AnnotationTerm> list) {
        return AnnotationTermList.share(new GenericList<AnnotationTerm>(list).toAnyList());
    }

    public final AnnotationTerm get(int index) {
        return Any_as_data_AnnotationTerm.cast(getUntypedList().get(index));
    }

    @Override
    public Comparer getComparer() {
        return SortBy.singleton;
    }

    public final boolean includes(AnnotationTerm item) {
        return indexOf(item) != -1;
    }

    public final int indexOf(AnnotationTerm item) {
        return indexOf(item, 0);
    }

    public final int indexOf(AnnotationTerm item, int start) {
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, AnnotationTermList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, AnnotationTerm item) {
        getUntypedList().insertAt(index, item);
    }

    public Iterator<AnnotationTerm> iterator() {
        return toGeneric().iterator();
    }

    public final AnnotationTerm last() {
        return Any_as_data_AnnotationTerm.cast(getUntypedList().last());
    }

    public final int lastIndexOf(AnnotationTerm item) {
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(AnnotationTerm item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }

    public static AnnotationTermList of(AnnotationTerm... items) {
        AnnotationTermList list = new AnnotationTermList(items.length);
        for (AnnotationTerm item : items) {
            list.add(item);
        }
        return list;
    }

    public final void set(int index, AnnotationTerm item) {
        getUntypedList().set(index, item);
    }

    /**
     * Copies every AnnotationTerm from the source list in order and skips other objects, with
     * replace recording whether anything was skipped. For example, [term, "x", term] yields two
     * terms with replace true. shareWith then receives the source list together with that flag.
     */
    public static AnnotationTermList share(ListBase list) {
        UntypedList items = list.getUntypedList();
        int length = items.length();
        AnnotationTermList result = new AnnotationTermList(length);
        boolean replace = false;
        for (int index = 0; index < length; index++) {
            Object item = items.get(index);
            if (item instanceof AnnotationTerm) {
                AnnotationTerm downcast_item = (AnnotationTerm) item;
                result.add(downcast_item);
            } else {
                replace = true;
            }
        }
        result.shareWith(list, replace);
        return result;
    }

    public final AnnotationTerm single() {
        return Any_as_data_AnnotationTerm.cast(getUntypedList().single());
    }

    public final AnnotationTermList slice(int start) {
        return slice(start, Integer.MAX_VALUE);
    }

    /**
     * Converts start and end into indices through startRange and endRange, then copies that range
     * into a new list sized exactly to endIndex minus startIndex. copy calls slice(0), which
     * copies the whole list this way.
     */
    public final AnnotationTermList slice(int start, int end) {
        UntypedList list = getUntypedList();
        int startIndex = list.startRange(start);
        int endIndex = list.endRange(end);
        AnnotationTermList sliced = new AnnotationTermList(endIndex - startIndex);
        sliced.getUntypedList().addRange(list, startIndex, endIndex);
        return sliced;
    }

    /**
     * Calls sort on a copy rather than on this list, so this list's order stays unchanged.
     */
    public AnnotationTermList sorted() {
        AnnotationTermList result = copy();
        result.sort();
        return result;
    }

    public List<AnnotationTerm> toGeneric() {
        return new GenericList<AnnotationTerm>(this);
    }

    /**
     * Shared instance created with Integer.MIN_VALUE as its capacity. AnnotationTermMap's
     * constructor treats the same value as the marker for its own empty instance.
     */
    public static final AnnotationTermList empty = new AnnotationTermList(Integer.MIN_VALUE);

    /* package */ static class SortBy extends Comparer {
        /**
         * Orders terms by getName, which is the qualified name, using StringFunction.compareTo.
         * Both arguments must cast to AnnotationTerm.
         */
        public int compare(Object first, Object second) {
            AnnotationTerm x = Any_as_data_AnnotationTerm.cast(first);
            AnnotationTerm y = Any_as_data_AnnotationTerm.cast(second);
            return StringFunction.compareTo(x.getName(), y.getName());
        }

        public static final SortBy singleton = new SortBy();
    }
}
