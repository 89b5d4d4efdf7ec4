/*
 * Typed list of PropertyDef items over the untyped storage in ListBase, also usable in for-each
 * loops. Writes go straight to getUntypedList(), and reads cast back through
 * Any_as_compiler_PropertyDef. copy and slice share one range path, from and share turn other
 * lists into this type, and toGeneric supplies the java.util.List view that iterator walks.
 */
package com.sap.xscript.compiler;

public class PropertyDefList extends com.sap.xscript.data.ListBase implements java.lang.Iterable<PropertyDef> {
	public PropertyDefList() {
		this(4);
	}
	
	public PropertyDefList(int capacity) {
		super(capacity);
	}
	
	public final void add(PropertyDef item) {
		getUntypedList().add(item);
	}
	
	public final void addAll(PropertyDefList list) {
		getUntypedList().addAll(list.getUntypedList());
	}
	
	public final PropertyDefList addThis(PropertyDef item) {
		add(item);
		return this;
	}
	
	public final PropertyDefList copy() {
		return slice(0);
	}
	
	public final PropertyDefList filter(com.sap.xscript.core.Function1<PropertyDef, Boolean> predicate) {
		int n = length();
		// The cap of 4 limits only the starting capacity; every item the predicate accepts is
		// still passed to add, so 10 items with 7 matches start at capacity 4 and all 7 matches
		// are added.
		if (n > 4) {
			n = 4;
		}
		
		PropertyDefList result = new PropertyDefList(n);
		
		PropertyDefList item_list = this;
		int item_count = item_list.length();
		for (int item_index = 0; item_index < item_count; item_index++) {
			PropertyDef item = item_list.get(item_index);
			
			// Items are tested in index order, so matches keep their original relative order in
			// the result.
			if (predicate.call(item)) {
				result.add(item);
			}
		}
		
		return result;
	}
	
	public final PropertyDef first() {
		return Any_as_compiler_PropertyDef.cast(getUntypedList().first());
	}
	
	public static PropertyDefList from(java.util.List<PropertyDef> list) {
		// The java list is wrapped in GenericList, converted with toAnyList, and then passed
		// through share, so each element is type-checked individually.
		return share(new com.sap.xscript.core.GenericList(list).toAnyList());
	}
	
	public final PropertyDef get(int index) {
		return Any_as_compiler_PropertyDef.cast(getUntypedList().get(index));
	}
	
	public final boolean includes(PropertyDef item) {
		// indexOf reports -1 only when the item is not found, and that is the only case in which
		// includes returns false.
		return indexOf(item) != -1;
	}
	
	public final int indexOf(PropertyDef item) {
		return indexOf(item, 0);
	}
	
	public final int indexOf(PropertyDef item, int start) {
		return getUntypedList().indexOf(item, start);
	}
	
	public final void insertAll(int index, PropertyDefList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}
	
	public final void insertAt(int index, PropertyDef item) {
		getUntypedList().insertAt(index, item);
	}
	
	public java.util.Iterator<PropertyDef> iterator() {
		// Each call builds a fresh GenericList view over this list and iterates it.
		return toGeneric().iterator();
	}
	
	public final PropertyDef last() {
		return Any_as_compiler_PropertyDef.cast(getUntypedList().last());
	}
	
	public final int lastIndexOf(PropertyDef item) {
		// Integer.MAX_VALUE as start requests a backward search from the highest possible index.
		return lastIndexOf(item, java.lang.Integer.MAX_VALUE);
	}
	
	public final int lastIndexOf(PropertyDef item, int start) {
		return getUntypedList().lastIndexOf(item, start);
	}
	
	public static PropertyDefList of(PropertyDef... items) {
		PropertyDefList rest_items = new PropertyDefList(items.length);
		for (PropertyDef items_item : items) {
			rest_items.add(items_item);
		}
		
		return rest_items;
	}
	
	public final void set(int index, PropertyDef item) {
		getUntypedList().set(index, item);
	}
	
	public static PropertyDefList share(com.sap.xscript.data.ListBase list) {
		com.sap.xscript.core.UntypedList items = list.getUntypedList();
		int n = items.length();
		PropertyDefList result = new PropertyDefList(n);
		// Set once any element fails the PropertyDef instanceof test, null included; those
		// elements are skipped rather than cast.
		boolean replace = false;
		for (int i = 0; i < n; i++) {
			Object item = items.get(i);
			if (item instanceof PropertyDef) {
				PropertyDef typedItem = (PropertyDef) item;
				result.add(typedItem);
			}
			else {
				replace = true;
			}
		}
		
		// shareWith receives both the source list and whether anything was skipped.
		result.shareWith(list, replace);
		return result;
	}
	
	public final PropertyDef single() {
		return Any_as_compiler_PropertyDef.cast(getUntypedList().single());
	}
	
	public final PropertyDefList slice(int start) {
		return slice(start, java.lang.Integer.MAX_VALUE);
	}
	
	public final PropertyDefList slice(int start, int end) {
		com.sap.xscript.core.UntypedList list = getUntypedList();
		// The requested bounds are normalised first, and the result is presized to end - start.
		start = list.startRange(start);
		end = list.endRange(end);
		
		PropertyDefList result = new PropertyDefList(end - start);
		result.getUntypedList().addRange(list, start, end);
		return result;
	}
	
	public java.util.List<PropertyDef> toGeneric() {
		return new com.sap.xscript.core.GenericList(this);
	}
	
	/**
	 * Shared instance built with the Integer.MIN_VALUE capacity, the same sentinel that
	 * PropertyDefMap.empty uses.
	 */
	public static final PropertyDefList empty = new PropertyDefList(java.lang.Integer.MIN_VALUE);
}
