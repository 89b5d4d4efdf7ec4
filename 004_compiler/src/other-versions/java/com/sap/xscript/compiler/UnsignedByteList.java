/*
 * A typed list of unsigned-byte ints kept as IntValue objects in the inherited UntypedList. Writes
 * box each int with IntValue.of, reads unwrap with IntValue.unwrap, and searches box the wanted
 * int before delegating.
 */
package com.sap.xscript.compiler;

class UnsignedByteList extends ListBase {
	/**
	 * Built with the Integer.MIN_VALUE capacity, unlike the default constructor's capacity of 4.
	 */
	public static final UnsignedByteList empty = new UnsignedByteList(Integer.MIN_VALUE);

	public UnsignedByteList() {
		this(4);
	}

	public UnsignedByteList(int capacity) {
		super(capacity);
	}

	public final void add(int item) {
		getUntypedList().add(IntValue.of(item));
	}

	public final void addAll(UnsignedByteList list) {
		getUntypedList().addAll(list.getUntypedList());
	}

	public final UnsignedByteList addThis(int item) {
		add(item);
		return this;
	}

	public final UnsignedByteList copy() {
		return slice(0);
	}

	public final int first() {
		return IntValue.unwrap(getUntypedList().first());
	}

	public final int get(int index) {
		return IntValue.unwrap(getUntypedList().get(index));
	}

	public final boolean includes(int item) {
		return indexOf(item) != -1;
	}

	public final int indexOf(int item) {
		return indexOf(item, 0);
	}

	public final int indexOf(int item, int start) {
		// The int is boxed first, so the search compares IntValue objects in the same form as they
		// are stored.
		return getUntypedList().indexOf(IntValue.of(item), start);
	}

	public final void insertAll(int index, UnsignedByteList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	public final void insertAt(int index, int item) {
		getUntypedList().insertAt(index, IntValue.of(item));
	}

	public final int last() {
		return IntValue.unwrap(getUntypedList().last());
	}

	public final int lastIndexOf(int item) {
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	public final int lastIndexOf(int item, int start) {
		return getUntypedList().lastIndexOf(IntValue.of(item), start);
	}

	public static UnsignedByteList of(int... items) {
		UnsignedByteList result = new UnsignedByteList(items.length);
		{
			int[] items_array = items;
			for (int items_item : items_array) {
				result.add(items_item);
			}
		}
		return result;
	}

	public final void set(int index, int item) {
		getUntypedList().set(index, IntValue.of(item));
	}

	public static UnsignedByteList share(ListBase list) {
		UntypedList items = list.getUntypedList();
		int n = items.length();
		UnsignedByteList result = new UnsignedByteList(n);
		boolean replace = false;
		{
			// Keeps each IntValue item as its int and skips anything else. Any skip sets replace,
			// which is passed to shareWith together with the source list.
			for (int i = 0; i < n; i++) {
				Object item = items.get(i);
				if (item instanceof IntValue) {
					int intItem = IntValue.unwrap(item);
					result.add(intItem);
				} else {
					replace = true;
				}
			}
		}
		result.shareWith(list, replace);
		return result;
	}

	public final int single() {
		return IntValue.unwrap(getUntypedList().single());
	}

	public final UnsignedByteList slice(int start) {
		return slice(start, Integer.MAX_VALUE);
	}

	public final UnsignedByteList slice(int start, int end) {
		UntypedList list = getUntypedList();
		// startRange and endRange turn start and end into indices, and the new list gets exactly
		// endIndex - startIndex capacity before addRange copies that span.
		int startIndex = list.startRange(start);
		int endIndex = list.endRange(end);
		UnsignedByteList result = new UnsignedByteList(endIndex - startIndex);
		result.getUntypedList().addRange(list, startIndex, endIndex);
		return result;
	}

	public UnsignedByteList sorted() {
		// Sorts a copy, so this list keeps its own order.
		UnsignedByteList result = copy();
		result.sort();
		return result;
	}
}
