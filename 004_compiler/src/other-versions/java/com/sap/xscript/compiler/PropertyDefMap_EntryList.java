/*
 * Typed list of PropertyDefMap_Entry items built on the untyped list that ListBase keeps. Each
 * write hands the item straight to getUntypedList(), and each read casts the stored object back
 * through Any_as_compiler_PropertyDefMap_Entry. copy and both slice overloads funnel into
 * slice(start, end), while of and share build new lists from other sources.
 */
package com.sap.xscript.compiler;

class PropertyDefMap_EntryList extends com.sap.xscript.data.ListBase {
	public PropertyDefMap_EntryList() {
		this(4);
	}
	
	public PropertyDefMap_EntryList(int capacity) {
		super(capacity);
	}
	
	public final void add(PropertyDefMap_Entry item) {
		getUntypedList().add(item);
	}
	
	public final void addAll(PropertyDefMap_EntryList list) {
		getUntypedList().addAll(list.getUntypedList());
	}
	
	public final PropertyDefMap_EntryList addThis(PropertyDefMap_Entry item) {
		add(item);
		return this;
	}
	
	public final PropertyDefMap_EntryList copy() {
		// Slicing from index 0 to the normalised end gives a new list with every element in the
		// same order.
		return slice(0);
	}
	
	public final PropertyDefMap_Entry first() {
		return Any_as_compiler_PropertyDefMap_Entry.cast(getUntypedList().first());
	}
	
	public final PropertyDefMap_Entry get(int index) {
		return Any_as_compiler_PropertyDefMap_Entry.cast(getUntypedList().get(index));
	}
	
	public final boolean includes(PropertyDefMap_Entry item) {
		return indexOf(item) != -1;
	}
	
	public final int indexOf(PropertyDefMap_Entry item) {
		return indexOf(item, 0);
	}
	
	public final int indexOf(PropertyDefMap_Entry item, int start) {
		return getUntypedList().indexOf(item, start);
	}
	
	public final void insertAll(int index, PropertyDefMap_EntryList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}
	
	public final void insertAt(int index, PropertyDefMap_Entry item) {
		getUntypedList().insertAt(index, item);
	}
	
	public final PropertyDefMap_Entry last() {
		return Any_as_compiler_PropertyDefMap_Entry.cast(getUntypedList().last());
	}
	
	public final int lastIndexOf(PropertyDefMap_Entry item) {
		// Passing Integer.MAX_VALUE as start asks for a backward search from the highest possible
		// index; any clamping is left to the untyped list.
		return lastIndexOf(item, java.lang.Integer.MAX_VALUE);
	}
	
	public final int lastIndexOf(PropertyDefMap_Entry item, int start) {
		return getUntypedList().lastIndexOf(item, start);
	}
	
	public static PropertyDefMap_EntryList of(PropertyDefMap_Entry... items) {
		// Capacity is exactly the argument count, so of with three entries asks for three slots.
		PropertyDefMap_EntryList rest_items = new PropertyDefMap_EntryList(items.length);
		for (PropertyDefMap_Entry items_item : items) {
			rest_items.add(items_item);
		}
		
		return rest_items;
	}
	
	public final void set(int index, PropertyDefMap_Entry item) {
		getUntypedList().set(index, item);
	}
	
	public static PropertyDefMap_EntryList share(com.sap.xscript.data.ListBase list) {
		com.sap.xscript.core.UntypedList items = list.getUntypedList();
		int n = items.length();
		PropertyDefMap_EntryList result = new PropertyDefMap_EntryList(n);
		// Becomes true once any source element is not a PropertyDefMap_Entry, null included since
		// instanceof is false for null; such elements are left out of result.
		boolean replace = false;
		for (int i = 0; i < n; i++) {
			Object item = items.get(i);
			if (item instanceof PropertyDefMap_Entry) {
				PropertyDefMap_Entry typedItem = (PropertyDefMap_Entry) item;
				result.add(typedItem);
			}
			else {
				replace = true;
			}
		}
		
		// The source list and the replace flag go to shareWith only after the typed copy is
		// complete.
		result.shareWith(list, replace);
		return result;
	}
	
	public final PropertyDefMap_Entry single() {
		return Any_as_compiler_PropertyDefMap_Entry.cast(getUntypedList().single());
	}
	
	public final PropertyDefMap_EntryList slice(int start) {
		return slice(start, java.lang.Integer.MAX_VALUE);
	}
	
	public final PropertyDefMap_EntryList slice(int start, int end) {
		com.sap.xscript.core.UntypedList list = getUntypedList();
		// Both bounds are normalised by startRange and endRange before sizing; start 1 and end 4
		// gives a capacity of 3 for elements 1 through 3.
		start = list.startRange(start);
		end = list.endRange(end);
		
		PropertyDefMap_EntryList result = new PropertyDefMap_EntryList(end - start);
		result.getUntypedList().addRange(list, start, end);
		return result;
	}
	
	/**
	 * Shared instance built with the Integer.MIN_VALUE capacity, the sentinel that PropertyDefMap
	 * also uses for its empty instance.
	 */
	public static final PropertyDefMap_EntryList empty = new PropertyDefMap_EntryList(java.lang.Integer.MIN_VALUE);
}
