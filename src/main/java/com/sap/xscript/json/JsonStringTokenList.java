/*
 * Stores JsonStringToken items in the untyped list inherited from ListBase, so each method
 * delegates to getUntypedList and only adds typed signatures. copy, slice and filter build a new
 * list and add items to it. share and from keep only the token items of a foreign list and then
 * link the result to the source through shareWith. Iteration goes through toGeneric, which wraps
 * this list in a GenericList.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

/**
 * A typed view over ListBase's untyped storage. Reads cast each item back to JsonStringToken.
 */
class JsonStringTokenList extends ListBase implements Iterable<JsonStringToken> {

	public JsonStringTokenList() {
		// The default capacity of 4 is the same value filter uses as the cap for its result.
		this(4);
	}

	public JsonStringTokenList(int capacity) {
		super(capacity);
	}

	public final void add(JsonStringToken item) {
    	getUntypedList().add(item);
	}
	
	public final void addAll(JsonStringTokenList list) {
		getUntypedList().addAll(list.getUntypedList());
	}

	/**
	 * Returns this list so that calls can be chained. For example, new
	 * JsonStringTokenList().addThis(a).addThis(b) holds a, then b.
	 */
	public final JsonStringTokenList addThis(JsonStringToken item) {
		add(item);
		return this;
	}
	
	public final JsonStringTokenList copy() {
		// Integer.MAX_VALUE serves as the end here and goes through endRange in slice.
		return this.slice(0, Integer.MAX_VALUE);
	}
	
	public final JsonStringTokenList filter(Function1<JsonStringToken, Boolean> predicate) {
    	int n = length();
    	// The result's initial capacity is capped at 4. More matches depend on add growing the
    	// list.
    	if (n > 4) {
    		n = 4;
    	}
    	JsonStringTokenList result = new JsonStringTokenList(n);
    	// The length is read once before the loop. The predicate is called once per item in index
    	// order, and the items that are kept stay in their relative order.
    	JsonStringTokenList item_list = this;
        final int item_count = item_list.length();
        for (int item_index = 0;
            item_index < item_count;
            item_index++) {
        	JsonStringToken item = item_list.get(item_index);
    		if (predicate.call(item)) {
    			result.add(item);
        	}
    	}
    	
    	return result;
	} 
	
	public final JsonStringToken first() {
    	Object result = getUntypedList().first();
		return Any_as_json_JsonStringToken.cast(result);
	}

	/**
	 * Wraps the Java list and passes it through share, which keeps only JsonStringToken items.
	 */
	public static JsonStringTokenList from(List<JsonStringToken> list) {
		return share(new GenericList<JsonStringToken>(list).toAnyList());
	}
	
	public final JsonStringToken get(int index) {
    	Object result = getUntypedList().get(index);
		return Any_as_json_JsonStringToken.cast(result);
	}
	
	public final boolean includes(JsonStringToken item) {
		// -1 is the not-found result of indexOf, which searches from index 0.
		return indexOf(item) != -1;
	}

	public final int indexOf(JsonStringToken item) {
		return indexOf(item, 0);
	}

	public final int indexOf(JsonStringToken item, int start) {
		return getUntypedList().indexOf(item, start);
	}

	public final void insertAll(int index, JsonStringTokenList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}
	
	public final void insertAt(int index, JsonStringToken item) {
		getUntypedList().insertAt(index, item);
	}
	
	@SuppressWarnings("unchecked")
	public Iterator<JsonStringToken> iterator() {
        // Each call wraps this list in a new GenericList through toGeneric and iterates over that
        // wrapper.
        return toGeneric().iterator();
    }

	public final JsonStringToken last() {
		Object result = getUntypedList().last();
		return Any_as_json_JsonStringToken.cast(result);
	}
	
	public final int lastIndexOf(JsonStringToken item) {
        // Integer.MAX_VALUE is passed as the start so that the backward search has no upper limit;
        // UntypedList.lastIndexOf decides how that start is bounded.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(JsonStringToken item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }

	public static JsonStringTokenList of(JsonStringToken... items) {
	    // The capacity is the exact argument count, and the items keep their argument order. A
	    // call with no arguments returns an empty list with capacity 0.
	    final JsonStringTokenList result = new JsonStringTokenList(items.length);
		for (JsonStringToken item : items) {
			result.add(item);
		}
		return result;
    }

	public final void set(int index, JsonStringToken item) {
		getUntypedList().set(index, item);
	}

	/**
	 * Copies only JsonStringToken items into a new list. replace records whether any item was
	 * skipped and is handed to shareWith.
	 */
	public static JsonStringTokenList share(ListBase list) {
		UntypedList items = list.getUntypedList();
		final int n = items.length();
		final JsonStringTokenList result = new JsonStringTokenList(n);
		// For example, a source holding a token, a string and a token gives a two-item result with
		// replace set to true.
		boolean replace = false;
        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            if (item instanceof JsonStringToken) { 
                final JsonStringToken token = (JsonStringToken)item;
				result.add(token);
            } else {
            	replace = true;
        	}
    	}
		result.shareWith(list, replace);
		return result;
	}
	
	public final JsonStringToken single() {
		Object result = getUntypedList().single();
		return Any_as_json_JsonStringToken.cast(result);
	}
	
	public final JsonStringTokenList slice(int start) {
		return slice(start, Integer.MAX_VALUE);
	}

	public final JsonStringTokenList slice(int start, int end) {
		UntypedList list = getUntypedList();

		// from and to come from the untyped list's range helpers. addRange then copies the
		// positions from up to to into the result.
		final int from = list.startRange(start);
		final int to = list.endRange(end);
		// Capacity is the clamped range length, to - from.
		final JsonStringTokenList result = new JsonStringTokenList(to - from);

		result.getUntypedList().addRange(list, from, to);
		return result;		
	}
	
	public List<JsonStringToken> toGeneric() {
    	return new GenericList<JsonStringToken>(this);
	}
	
	/**
	 * A single static instance is shared by all callers. It is built with Integer.MIN_VALUE passed
	 * as its capacity.
	 */
	public static final JsonStringTokenList empty = new JsonStringTokenList(Integer.MIN_VALUE);

}
