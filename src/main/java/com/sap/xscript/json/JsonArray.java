/*
 * Wraps an untyped list as a JSON array value, with every accessor and mutator delegating to the
 * list in _untyped and casting elements back to JsonElement on the way out. The constructor either
 * makes a fresh list from a length hint or, for the hint Integer.MIN_VALUE, keeps the shared
 * UntypedList.empty, which is how the static empty instance is built. copy and slice build new
 * arrays by clamping a range and copying it with addRange. The typed getters cast the element at
 * an index and throw a JsonException wrapping a CastException on a mismatch.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UnexpectedException;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;

public class JsonArray extends JsonElement implements Iterable<JsonElement> {
    
    /**
     * Every method reads this field, so an instance that keeps the shared UntypedList.empty shares
     * that one list with every other instance that keeps it.
     */
    private UntypedList _untyped = UntypedList.empty;
    
    public final UntypedList getUntypedList() {
        return _untyped;
    }
    
    public JsonArray() {
        // The default length hint is 4.
        this(4);
    }
    
    public JsonArray(int lengthHint_) {
        // Integer.MIN_VALUE keeps the shared empty list
        if (lengthHint_ != Integer.MIN_VALUE) {
            // The hint is passed to UntypedList unchanged; only the sentinel Integer.MIN_VALUE is
            // treated specially here.
            _untyped = new UntypedList(lengthHint_);
        }
    }
    
    // <JSON> Wrapper methods for UntypedList primitives
    
    public final void add(JsonElement value_) {
        getUntypedList().add(value_);
    }
    
    public final void addAll(JsonArray other_) {
        // Appends other_'s elements after this array's current ones.
        getUntypedList().addAll(other_.getUntypedList());
    }
    
    /**
     * Returns a reference to the object itself, allowing chained invocation methods,
     * e.g. <code>new JsonArray().addThis(obj1).addThis(obj2)</code>.
     */
    public final JsonArray addThis(JsonElement value_) {
        // Shallow (passed object is retained)
        getUntypedList().add(value_);
        return this;
    }
    
    /**
     * The stored object is cast back through Any_asNullable_json_JsonElement; checking the index
     * is left to UntypedList.get.
     */
    public final JsonElement get(int index_) {
        // Shallow (returned object is retained)
        return Any_asNullable_json_JsonElement.cast(getUntypedList().get(index_));
    }
    
    public final void insertAll(int insertAt_, JsonArray other_) {
        getUntypedList().insertAll(insertAt_, other_.getUntypedList());
    }
    
    public final void insertAt(int insertAt_, JsonElement value_) {
        // Shallow (passed object is retained)
        getUntypedList().insertAt(insertAt_, value_);
    }
    
    public final void makeImmutable() {
        getUntypedList().makeImmutable();
    }
    
    public final boolean isMutable() {
        return getUntypedList().isMutable();
    }
    
    public final int length() {
        return getUntypedList().length();
    }
    
    public final void removeAt(int removeAt_) {
        getUntypedList().removeAt(removeAt_);
    }
    
    public final void removeRange(int start_, int end_) {
        getUntypedList().removeRange(start_, end_);
    }
    
    public final void reverse() {
        getUntypedList().reverse();
    }
    
    public final void set(int position_, JsonElement value_) {
        // Shallow (passed object is retained)
        getUntypedList().set(position_, value_);
    }
    
    // Additional convenience methods
    
    public final void clear() {
        getUntypedList().clear();
    }
    
    public final JsonArray copy() {
        // The start is 0 and the end defaults to Integer.MAX_VALUE, which slice clamps to the
        // length, so the result is a new array over the full range.
        return slice(0);
    }
    
    public final JsonElement first() {
        return Any_asNullable_json_JsonElement.cast(getUntypedList().first());
    }

    /**
     * Walks the items by index, so it sees the array as it is at each step.
     */
    public Iterator<JsonElement> iterator() {
        // The cursor only moves forward and length is read again on each hasNext, so removals
        // shift later items. With [a,b,c], if next returns a and index 0 is then removed, the
        // following next returns c and b is skipped.
        return new Iterator<JsonElement>() {
            private int index_ = 0;

            public boolean hasNext() {
                return index_ < length();
            }

            public JsonElement next() {
                if (!hasNext()) {
                    // Once the cursor reaches the current length, next throws
                    // NoSuchElementException, as the Iterator contract requires.
                    throw new java.util.NoSuchElementException();
                }
                return get(index_++);
            }
        };
    }
    
    public static JsonArray fromElement(JsonElement element_) {
        // The same object is returned, not a copy; anything else, including null, fails instanceof
        // and becomes a JsonException.
        if (element_ instanceof JsonArray) {
            return (JsonArray) element_;
        }
        throw JsonException.withCause(CastException.cannotCast(element_, "com.sap.xscript.json.JsonArray"));
    }
    
    public JsonArray getArray(int index_) {
        // A null slot also fails instanceof, so it is reported as a cast failure rather than
        // returned.
        JsonElement e = get(index_);
        if (e instanceof JsonArray) {
            return (JsonArray) e;
        }
        throw JsonException.withCause(CastException.cannotCast(e, "com.sap.xscript.json.JsonArray"));
    }
    
    public JsonObject getObject(int index_) {
        JsonElement e = get(index_);
        if (e instanceof JsonObject) {
            return (JsonObject) e;
        }
        throw JsonException.withCause(CastException.cannotCast(e, "com.sap.xscript.json.JsonObject"));
    }
    
    public String getString(int index_) {
        JsonElement e = get(index_);
        if (e instanceof JsonString) {
            JsonString v = (JsonString) e;
            // The Java string is unwrapped from the JsonString.
            return v.getValue();
        }
        throw JsonException.withCause(CastException.cannotCast(e, "com.sap.xscript.json.JsonString"));
    }
    
    @Override
    public int getType() {
        return 4;
    }
    
    public final boolean includes(JsonElement item_) {
        return indexOf(item_) != -1;
    }
    
    /**
     * Returns the index of the <em>first</em> value equal to <code>item_</code>.
     * If no such value exists then -1 is returned.
     */
    public final int indexOf(JsonElement item_) {
        return indexOf(item_, 0);
    }
    
    /**
     * Returns the index of the <em>first</em> value equal to <code>item_</code>,
     * starting at <code>fromIndex_</code>. If no such value exists then -1 is returned.
     */
    public final int indexOf(JsonElement item_, int fromIndex_) {
        // The length is read once and each element is compared with NullableObject.equal. For
        // example, on [x,y,x], indexOf(x,1) skips index 0 and returns 2.
        int n = length();
        for (int i = fromIndex_; i < n; i++) {
            if (NullableObject.equal(get(i), item_)) return i;
        }
        return -1;
    }
    
    public final boolean isEmpty() {
        return getUntypedList().isEmpty();
    }
    
    public final boolean isNotEmpty() {
        return getUntypedList().isNotEmpty();
    }
    
    public final JsonElement last() {
        return Any_asNullable_json_JsonElement.cast(getUntypedList().last());
    }
    
    public final int lastIndexOf(Object item_) {
        return lastIndexOf(item_, Integer.MAX_VALUE);
    }
    
    public final int lastIndexOf(Object item_, int fromIndex_) {
        int n = length();
        // fromIndex_ is clamped to the length and the scan starts one below it, so fromIndex_
        // itself is never checked. With length 5 and fromIndex_ 3, indexes 2, 1 and 0 are tried.
        // Integer.MAX_VALUE thus covers the whole array.
        int start = (fromIndex_ < n) ? fromIndex_ : n;
        for (int i = start - 1; i >= 0; i--) {
            // This compares with ==, so it matches only the identical object, whereas indexOf uses
            // NullableObject.equal.
            if (get(i) == item_) return i;
        }
        return -1;
    }
    
    /**
     * Creates a new array of the passed elements.
     */
    public static JsonArray of(JsonElement... values_) {
        // The array is sized to exactly the argument count and filled in argument order.
        JsonArray arr = new JsonArray(values_.length);
        for (JsonElement i : values_) {
            arr.add(i);
        }
        return arr;
    }
    
    public final JsonElement single() {
        return Any_asNullable_json_JsonElement.cast(getUntypedList().single());
    }
    
    public final JsonArray slice(int start_) {
        // Integer.MAX_VALUE stands for "to the end" and is clamped by endRange.
        return slice(start_, Integer.MAX_VALUE);
    }
    
    public final JsonArray slice(int start_, int end_) {
        UntypedList list = getUntypedList();
        // Translate possibly out of bounds values into valid range
        int start = list.startRange(start_);
        int end = list.endRange(end_);
        // The new array is sized from the clamped bounds, so an out-of-range request never
        // produces a negative hint from the raw arguments.
        JsonArray array = new JsonArray(end - start);
        array.getUntypedList().addRange(list, start, end);
        return array;
    }
    
    /**
     * Sorts the list of elements in-place.
     */
    public void sort() {
        getUntypedList().sort();
    }
    
    @Override
    public String toString() {
        try {
            // Serialization goes through a buffered JsonOutputStream. Any RuntimeException from
            // writing is rethrown wrapped as UnexpectedException.
            JsonOutputStream stream_ = JsonOutputStream.withBuffer();
            stream_.writeElement(this);
            return stream_.toString();
        } catch (RuntimeException e) {
            throw UnexpectedException.withCause(e);
        }
    }
    
    /**
     * A shared empty array, backed by {@link UntypedList#empty}.
     */
    public static final JsonArray empty = new JsonArray(Integer.MIN_VALUE);
    
}
