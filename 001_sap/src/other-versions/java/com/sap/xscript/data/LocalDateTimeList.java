/*
 * Keeps a typed list of LocalDateTime values on top of the UntypedList held by ListBase. Writes
 * pass items straight to that list, and reads cast each item back through
 * Any_as_xscript_data_LocalDateTime.cast. Methods that change the list in place return this for
 * chaining. slice and share build new lists, and share also links its result to the source list
 * through shareWith.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class LocalDateTimeList extends ListBase
implements Iterable<LocalDateTime> {
	/**
	 * Shared instance built with capacity Integer.MIN_VALUE rather than through the default
	 * constructor.
	 */
	public static final LocalDateTimeList empty = new LocalDateTimeList(Integer.MIN_VALUE); 
	
	public LocalDateTimeList() {
		this(4);
	}
	
	public LocalDateTimeList(int capacity) {
		super(capacity);
	}
	
	public LocalDateTimeList add(LocalDateTime item) {
		getUntypedList().add(item);
		return this;
	}
		
	public LocalDateTimeList addAll(LocalDateTimeList list) {
		getUntypedList().addAll(list.getUntypedList());
		return this;
	}
	
	/**
	 * Slices from 0 to Integer.MAX_VALUE, giving a new list over the whole range.
	 */
	public LocalDateTimeList copy() {
		return slice(0);
	}
	
	public LocalDateTime first() {
		return Any_as_xscript_data_LocalDateTime.cast(getUntypedList().first());
	}
	
	public LocalDateTime get(int index) {
		return Any_as_xscript_data_LocalDateTime.cast(getUntypedList().get(index));
	}
	
	public boolean includes(LocalDateTime item) {
		return indexOf(item) != -1;
	}
	
	public int indexOf(LocalDateTime item) {
		return indexOf(item, 0);
	}
	
	public int indexOf(LocalDateTime item, int start) {
		return getUntypedList().indexOf(item, start);
	}
	
	public void insert(int index, LocalDateTime item) {
		getUntypedList().insert(index, item);
	}
	
	public void insertAll(int index, LocalDateTimeList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}
	
	/**
	 * Iterates through a GenericList view wrapped around this list.
	 */
	public Iterator<LocalDateTime> iterator() {
		return toGeneric().iterator();
	}
	
	public LocalDateTime last() {
		return Any_as_xscript_data_LocalDateTime.cast(getUntypedList().last());
	}
	
	public int lastIndexOf(LocalDateTime item) {
		// Starts from Integer.MAX_VALUE, a position past any index, and leaves
		// UntypedList.lastIndexOf to bound it.
		return lastIndexOf(item, Integer.MAX_VALUE);
	}
	
	public int lastIndexOf(LocalDateTime item, int start) {
		return getUntypedList().lastIndexOf(item, start);
	}
	
	public LocalDateTime pop() {
		return Any_as_xscript_data_LocalDateTime.cast(getUntypedList().pop());
	}
	
	public int push(LocalDateTime item) {
		return getUntypedList().push(item);
	}
	
	public LocalDateTimeList reverse() {
		getUntypedList().reverse();
		return this;
	}
	
	public void set(int index, LocalDateTime item) {
		getUntypedList().set(index, item);
	}
	
	public static LocalDateTimeList share(List<LocalDateTime> list) {
		return share(new GenericList(list).toAnyList());
	}
	
	/**
	 * Copies only the LocalDateTime elements into a new list sized to the source, skipping the
	 * rest. replace becomes true when any element was skipped, and shareWith then receives the
	 * source list together with that flag.
	 */
	public static LocalDateTimeList share(ListBase list) {
		UntypedList items = list.getUntypedList();
		int n = items.length();
		LocalDateTimeList result = new LocalDateTimeList(n);
		boolean replace = false;
		for (int i = 0; i < n; i++) {
			Object item = items.get(i);
			if (item instanceof LocalDateTime) {
				LocalDateTime typed = (LocalDateTime) item;
				result.add(typed);
			} else {
				replace = true;
			}
		}
		result.shareWith(list, replace);
		return result;
	}
	
	public LocalDateTime shift() {
		return Any_as_xscript_data_LocalDateTime.cast(getUntypedList().shift());
	}
	
	public LocalDateTimeList slice(int start) {
		return slice(start, Integer.MAX_VALUE);
	}
	
	/**
	 * startRange and endRange turn the requested indices into the bounds actually used; the result
	 * is sized to end - start and filled with that range.
	 */
	public LocalDateTimeList slice(int startIndex, int endIndex) {
		UntypedList list = getUntypedList();
		int start = list.startRange(startIndex);
		int end = list.endRange(endIndex);
		LocalDateTimeList result = new LocalDateTimeList(end - start);
		result.getUntypedList().addRange(list, start, end);
		return result;
	}
	
	public LocalDateTimeList sort() {
		getUntypedList().sort();
		return this;
	}
	
	public List<LocalDateTime> toGeneric() {
		return new GenericList<LocalDateTime>(this);
	}
	
	public int unshift(LocalDateTime item) {
		return getUntypedList().unshift(item);
	}
}
