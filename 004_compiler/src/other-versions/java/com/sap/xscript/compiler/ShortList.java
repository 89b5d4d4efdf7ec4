/*
 * Stores short values as ShortValue objects inside the untyped list that ListBase holds. Every
 * typed method wraps its argument with ShortValue.of before passing it on, and unwraps results
 * with ShortValue.unwrap. copy, slice and sorted each build a new ShortList and leave this one
 * unchanged. share builds a ShortList from any ListBase by keeping only its ShortValue items.
 */
package com.sap.xscript.compiler;

class ShortList extends ListBase
{
	public ShortList() { this(4); }
	public ShortList(int capacity) { super(capacity); }
	public final void add(short item) { getUntypedList().add(ShortValue.of(item)); }
	public final void addAll(ShortList list) { getUntypedList().addAll(list.getUntypedList()); }
	public final ShortList addThis(short item)
	{
		add(item);
		return this;
	}
	/**
	 * A copy is a slice from index 0 with the open end that slice(int) supplies, so it goes
	 * through the same range copy as any other slice.
	 */
	public final ShortList copy() { return slice(0); }
	public final short first() { return ShortValue.unwrap(getUntypedList().first()); }
	public final short get(int index) { return ShortValue.unwrap(getUntypedList().get(index)); }
	public final boolean includes(short item) { return indexOf(item) != -1; }
	public final int indexOf(short item) { return indexOf(item, 0); }
	public final int indexOf(short item, int start) { return getUntypedList().indexOf(ShortValue.of(item), start); }
	public final void insertAll(int index, ShortList list) { getUntypedList().insertAll(index, list.getUntypedList()); }
	public final void insertAt(int index, short item) { getUntypedList().insertAt(index, ShortValue.of(item)); }
	public final short last() { return ShortValue.unwrap(getUntypedList().last()); }
	public final int lastIndexOf(short item) { return lastIndexOf(item, Integer.MAX_VALUE); }
	public final int lastIndexOf(short item, int start) { return getUntypedList().lastIndexOf(ShortValue.of(item), start); }
	public static ShortList of(short... items)
	{
		ShortList restItems = new ShortList(items.length);

		for (short item : items)
			restItems.add(item);

		return restItems;
	}
	public final void set(int index, short item) { getUntypedList().set(index, ShortValue.of(item)); }
	/**
	 * Copies each ShortValue item in order and skips any other item. If at least one item was
	 * skipped, replace is true when shareWith ties the result to the source. For example, items
	 * [1, "x", 2] give a list [1, 2] with replace true.
	 */
	public static ShortList share(ListBase list)
	{
		UntypedList items = list.getUntypedList();
		int n = items.length();
		ShortList result = new ShortList(n);
		boolean replace = false;

		for (int i = 0; i < n; i++)
		{
			Object item = items.get(i);
			if (item instanceof ShortValue)
			{
				short shortItem = ShortValue.unwrap(item);
				result.add(shortItem);
			}
			else
				replace = true;
		}

		result.shareWith(list, replace);
		return result;
	}
	public final short single() { return ShortValue.unwrap(getUntypedList().single()); }
	public final ShortList slice(int start) { return slice(start, Integer.MAX_VALUE); }
	public final ShortList slice(int start, int end)
	{
		UntypedList list = getUntypedList();
		// The untyped list normalises start and end before use. The new list is sized to the span
		// between them and filled with that range in one addRange call.
		int startIndex = list.startRange(start);
		int endIndex = list.endRange(end);
		ShortList result = new ShortList(endIndex - startIndex);
		result.getUntypedList().addRange(list, startIndex, endIndex);
		return result;
	}
	public static final ShortList empty = new ShortList(Integer.MIN_VALUE);
	public ShortList sorted()
	{
		// Sorting a copy keeps the receiver's order intact.
		ShortList result = copy();
		result.sort();
		return result;
	}
}
