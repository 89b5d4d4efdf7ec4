/*
 * Typed list of RenamePrefix items over the untyped storage in ListBase, usable in for-each loops.
 * Mutators pass items straight to getUntypedList(), and accessors cast stored objects back through
 * Any_as_compiler_RenamePrefix. slice(start, end) is the single copying path behind copy and the
 * one-argument slice, and share is the path behind from.
 */
package com.sap.xscript.compiler;

public class RenamePrefixList extends com.sap.xscript.data.ListBase implements java.lang.Iterable<RenamePrefix> {
	public RenamePrefixList() {
		this(4);
	}
	
	public RenamePrefixList(int capacity) {
		super(capacity);
	}
	
	public final void add(RenamePrefix item) {
		getUntypedList().add(item);
	}
	
	public final void addAll(RenamePrefixList list) {
		getUntypedList().addAll(list.getUntypedList());
	}
	
	public final RenamePrefixList addThis(RenamePrefix item) {
		add(item);
		return this;
	}
	
	public final RenamePrefixList copy() {
		return slice(0);
	}
	
	public final RenamePrefixList filter(com.sap.xscript.core.Function1<RenamePrefix, Boolean> predicate) {
		// Only the starting capacity is capped at 4; each item the predicate accepts is still
		// passed to add, so 9 items with 6 matches begin at capacity 4 and all 6 matches are
		// added.
		int n = length();
		if (n > 4) {
			n = 4;
		}
		
		RenamePrefixList result = new RenamePrefixList(n);
		
		RenamePrefixList item_list = this;
		int item_count = item_list.length();
		for (int item_index = 0; item_index < item_count; item_index++) {
			RenamePrefix item = item_list.get(item_index);
			
			// Items are visited in index order, so accepted items keep their relative order.
			if (predicate.call(item)) {
				result.add(item);
			}
		}
		
		return result;
	}
	
	public final RenamePrefix first() {
		return Any_as_compiler_RenamePrefix.cast(getUntypedList().first());
	}
	
	public static RenamePrefixList from(java.util.List<RenamePrefix> list) {
		// The java list becomes a GenericList, then an untyped list through toAnyList, and share
		// then filters it by element type.
		return share(new com.sap.xscript.core.GenericList(list).toAnyList());
	}
	
	public final RenamePrefix get(int index) {
		return Any_as_compiler_RenamePrefix.cast(getUntypedList().get(index));
	}
	
	public final boolean includes(RenamePrefix item) {
		// -1 is the not-found result of indexOf, so includes is false only in that case.
		return indexOf(item) != -1;
	}
	
	public final int indexOf(RenamePrefix item) {
		return indexOf(item, 0);
	}
	
	public final int indexOf(RenamePrefix item, int start) {
		return getUntypedList().indexOf(item, start);
	}
	
	public final void insertAll(int index, RenamePrefixList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}
	
	public final void insertAt(int index, RenamePrefix item) {
		getUntypedList().insertAt(index, item);
	}
	
	public java.util.Iterator<RenamePrefix> iterator() {
		// Each call wraps this list in a new GenericList and returns that view's iterator.
		return toGeneric().iterator();
	}
	
	public final RenamePrefix last() {
		return Any_as_compiler_RenamePrefix.cast(getUntypedList().last());
	}
	
	public final int lastIndexOf(RenamePrefix item) {
		// Integer.MAX_VALUE as start requests a backward search beginning at the highest possible
		// index.
		return lastIndexOf(item, java.lang.Integer.MAX_VALUE);
	}
	
	public final int lastIndexOf(RenamePrefix item, int start) {
		return getUntypedList().lastIndexOf(item, start);
	}
	
	public static RenamePrefixList of(RenamePrefix... items) {
		// Presized to the exact number of arguments before they are added in order.
		RenamePrefixList rest_items = new RenamePrefixList(items.length);
		for (RenamePrefix items_item : items) {
			rest_items.add(items_item);
		}
		
		return rest_items;
	}
	
	public final void set(int index, RenamePrefix item) {
		getUntypedList().set(index, item);
	}
	
	public static RenamePrefixList share(com.sap.xscript.data.ListBase list) {
		com.sap.xscript.core.UntypedList items = list.getUntypedList();
		int n = items.length();
		RenamePrefixList result = new RenamePrefixList(n);
		// Becomes true when any source element is not a RenamePrefix, null included because
		// instanceof is false for null; such elements are omitted from result.
		boolean replace = false;
		for (int i = 0; i < n; i++) {
			Object item = items.get(i);
			if (item instanceof RenamePrefix) {
				RenamePrefix typedItem = (RenamePrefix) item;
				result.add(typedItem);
			}
			else {
				replace = true;
			}
		}
		
		// shareWith gets the source list and the flag only after every typed element has been
		// copied.
		result.shareWith(list, replace);
		return result;
	}
	
	public final RenamePrefix single() {
		return Any_as_compiler_RenamePrefix.cast(getUntypedList().single());
	}
	
	public final RenamePrefixList slice(int start) {
		return slice(start, java.lang.Integer.MAX_VALUE);
	}
	
	public final RenamePrefixList slice(int start, int end) {
		com.sap.xscript.core.UntypedList list = getUntypedList();
		// Bounds are normalised by startRange and endRange, and the result is sized end - start,
		// so start 2 and end 5 gives room for 3 elements.
		start = list.startRange(start);
		end = list.endRange(end);
		
		RenamePrefixList result = new RenamePrefixList(end - start);
		result.getUntypedList().addRange(list, start, end);
		return result;
	}
	
	public java.util.List<RenamePrefix> toGeneric() {
		return new com.sap.xscript.core.GenericList(this);
	}
	
	/**
	 * Shared instance created with the Integer.MIN_VALUE capacity, the sentinel value that
	 * PropertyDefMap also uses for its empty instance.
	 */
	public static final RenamePrefixList empty = new RenamePrefixList(java.lang.Integer.MIN_VALUE);
}
