package com.sap.xscript.json;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

/**
 * Typed list of JsonBatchPart over the UntypedList held by ListBase. Elements are stored by
 * reference.
 */
public class JsonBatchPartList
extends ListBase
implements Iterable < JsonBatchPart >
{
    
    /**
     * Shared instance; JsonBatch uses it as its default part list.
     */
    public static final JsonBatchPartList empty = new JsonBatchPartList(Integer.MIN_VALUE);
    
    public JsonBatchPartList() {
        this(4);
    }
    
    public JsonBatchPartList(int lengthHint_) {
        super(lengthHint_);
    }
    
    // <JSON> Wrapper methods for UntypedList primitives
    
    public final void add(JsonBatchPart value_) {
        getUntypedList().add(value_);
    }
    
    public final void addAll(JsonBatchPartList other_) {
        getUntypedList().addAll(other_.getUntypedList());
    }
    
    /**
     * Returns a reference to the object itself, allowing chained invocation methods,
     * e.g. <code>new JsonBatchPartList().addThis(part1).addThis(part2)</code>.
     */
    public final JsonBatchPartList addThis(JsonBatchPart value_) {
        // Shallow (passed object is retained)
        getUntypedList().add(value_);
        return this;
    }
    
    public final JsonBatchPart get(int index_) {
        // Shallow (returned object is retained)
        return Any_as_json_JsonBatchPart.cast(getUntypedList().get(index_));
    }
    
    public final void insertAll(int insertAt_, JsonBatchPartList other_) {
        getUntypedList().insertAll(insertAt_, other_.getUntypedList());
    }
    
    public final void insertAt(int insertAt_, JsonBatchPart value_) {
        // Shallow (passed object is retained)
        getUntypedList().insertAt(insertAt_, value_);
    }
    
    // Additional convenience methods
    
    public final JsonBatchPartList copy() {
        return slice(0);
    }
    
    public final JsonBatchPartList filter(Function1 < JsonBatchPart
    , Boolean > predicate_) {
        int n = length();
        // The hint is capped at 4 because the number of matching items is unknown in advance.
        if (n > 4) n = 4;
        JsonBatchPartList list = new JsonBatchPartList(n);
        // The predicate is called once per item, in list order; matching items keep that order.
        for (JsonBatchPart item : this) {
            if (predicate_.call(item).booleanValue()) {
                list.add(item);
            }
        }
        return list;
    }
    
    public final JsonBatchPart first() {
        return Any_as_json_JsonBatchPart.cast(getUntypedList().first());
    }
    
    public static JsonBatchPartList from(List < JsonBatchPart > items_) {
        // Wraps the Java list and passes it to share, which keeps only JsonBatchPart elements.
        return share(new GenericList < JsonBatchPart >(items_).toAnyList());
    }
    
    public final boolean includes(JsonBatchPart item_) {
        return indexOf(item_) != -1;
    }
    
    /**
     * Returns the index of the <em>first</em> occurrence of <code>item_</code>.
     * If no such value exists then -1 is returned.
     */
    public final int indexOf(JsonBatchPart item_) {
        return indexOf(item_, 0);
    }
    
    /**
     * Returns the index of the <em>first</em> occurrence of <code>item_</code>,
     * starting at <code>fromIndex_</code>. If no such value exists then -1 is returned.
     */
    public final int indexOf(JsonBatchPart item_, int fromIndex_) {
        return getUntypedList().indexOf(item_, fromIndex_);
    }
    
    @Override
    public Iterator < JsonBatchPart > iterator() {
        // Delegate to the generic list view.
        List < JsonBatchPart > list = toGeneric();
        // Iterates over a GenericList wrapper around this list (see toGeneric).
        return list.iterator();
    }
    
    public final JsonBatchPart last() {
        return Any_as_json_JsonBatchPart.cast(getUntypedList().last());
    }
    
    public final int lastIndexOf(JsonBatchPart item_) {
        // Integer.MAX_VALUE lets the search cover the whole list.
        return lastIndexOf(item_, Integer.MAX_VALUE);
    }
    
    public final int lastIndexOf(JsonBatchPart item_, int fromIndex_) {
        return getUntypedList().lastIndexOf(item_, fromIndex_);
    }
    
    /**
     * Creates a new list of the passed parts.
     */
    public static JsonBatchPartList of(JsonBatchPart... values_) {
        JsonBatchPartList arr = new JsonBatchPartList(values_.length);
        for (JsonBatchPart i : values_) {
            arr.add(i);
        }
        return arr;
    }
    
    public final void set(int position_, JsonBatchPart value_) {
        getUntypedList().set(position_, value_);
    }
    
    /**
     * Creates a new typed list holding the {@link JsonBatchPart} elements of the given list.
     * Elements of other types are skipped.
     */
    public static JsonBatchPartList share(ListBase list_) {
        UntypedList items = list_.getUntypedList();
        int n = items.length();
        // Sized to the source length even when some items will be skipped.
        JsonBatchPartList arr = new JsonBatchPartList(n);
        boolean requiresFilter_ = false;
        for (int i = 0; i < n; i++) {
            Object a = items.get(i);
            if (a instanceof JsonBatchPart) {
                JsonBatchPart x = (JsonBatchPart) a;
                arr.add(x);
            } else {
                // Records that the source held other types; passed to shareWith.
                requiresFilter_ = true;
            }
        }
        arr.shareWith(list_, requiresFilter_);
        return arr;
    }
    
    public final JsonBatchPart single() {
        return Any_as_json_JsonBatchPart.cast(getUntypedList().single());
    }
    
    public final JsonBatchPartList slice(int start_) {
        return slice(start_, Integer.MAX_VALUE);
    }
    
    public final JsonBatchPartList slice(int start_, int end_) {
        UntypedList list = getUntypedList();
        // Translate possibly out of bounds values into valid range
        int start = list.startRange(start_);
        int end = list.endRange(end_);
        // The clamped length end - start serves as the capacity hint; elements are shared, not
        // copied.
        JsonBatchPartList array = new JsonBatchPartList(end - start);
        array.getUntypedList().addRange(list, start, end);
        return array;
    }
    
    public List < JsonBatchPart > toGeneric() {
        return new GenericList < JsonBatchPart >(this);
    }
    
}
