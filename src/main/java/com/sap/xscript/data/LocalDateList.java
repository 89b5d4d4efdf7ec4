/*
 * Keeps a typed list of LocalDate values on top of ListBase's UntypedList. Writes go straight
 * through, and reads cast items back via Any_as_data_LocalDate.cast. Insertion goes through
 * insertAt, and unshift is built from insertAt at index 0 followed by length().
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class LocalDateList extends ListBase
implements Iterable<LocalDate> {
	/**
	 * Shared instance built with capacity Integer.MIN_VALUE rather than through the default
	 * constructor.
	 */
	public static final LocalDateList empty = new LocalDateList(Integer.MIN_VALUE); 
	
	public LocalDateList() {
		this(4);
	}
	
	public LocalDateList(int capacity) {
		super(capacity);
	}
	
	public LocalDateList add(LocalDate item) {
		getUntypedList().add(item);
		return this;
	}
		
	public LocalDateList addAll(LocalDateList list) {
		getUntypedList().addAll(list.getUntypedList());
		return this;
	}
	
	public LocalDateList copy() {
		return slice(0);
	}
	
	public LocalDate first() {
		return Any_as_data_LocalDate.cast(getUntypedList().first());
	}
	
	public LocalDate get(int index) {
		return Any_as_data_LocalDate.cast(getUntypedList().get(index));
	}
	
	public boolean includes(LocalDate item) {
		return indexOf(item) != -1;
	}
	
	public int indexOf(LocalDate item) {
		return indexOf(item, 0);
	}
	
	public int indexOf(LocalDate item, int start) {
		return getUntypedList().indexOf(item, start);
	}
	
	/**
	 * Places the item at index through UntypedList.insertAt.
	 */
	public void insertAt(int index, LocalDate item) {
		getUntypedList().insertAt(index, item);
	}
	
	public void insertAll(int index, LocalDateList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}
	
	/**
	 * Iterates through a GenericList view wrapped around this list.
	 */
	public Iterator<LocalDate> iterator() {
		return toGeneric().iterator();
	}
	
	public LocalDate last() {
		return Any_as_data_LocalDate.cast(getUntypedList().last());
	}
	
	public int lastIndexOf(LocalDate item) {
		return lastIndexOf(item, Integer.MAX_VALUE);
	}
	
	public int lastIndexOf(LocalDate item, int start) {
		return getUntypedList().lastIndexOf(item, start);
	}
	
	public LocalDate pop() {
		return Any_as_data_LocalDate.cast(getUntypedList().pop());
	}
	
	public int push(LocalDate item) {
		return getUntypedList().push(item);
	}
	
	
	public void set(int index, LocalDate item) {
		getUntypedList().set(index, item);
	}
	
	public static LocalDateList share(List<LocalDate> list) {
		return share(new GenericList(list).toAnyList());
	}
	
	/**
	 * Carries over only LocalDate elements. replace records whether any other element was dropped,
	 * before shareWith links the result and the source.
	 */
	public static LocalDateList share(ListBase list) {
		UntypedList items = list.getUntypedList();
		int n = items.length();
		LocalDateList result = new LocalDateList(n);
		boolean replace = false;
		for (int i = 0; i < n; i++) {
			Object item = items.get(i);
			if (item instanceof LocalDate) {
				LocalDate typed = (LocalDate) item;
				result.add(typed);
			} else {
				replace = true;
			}
		}
		result.shareWith(list, replace);
		return result;
	}
	
	public LocalDate shift() {
		return Any_as_data_LocalDate.cast(getUntypedList().shift());
	}
	
	public LocalDateList slice(int start) {
		return slice(start, Integer.MAX_VALUE);
	}
	
	/**
	 * startRange and endRange normalize the bounds; slice(0) passes Integer.MAX_VALUE as the end,
	 * so its reach is set by endRange.
	 */
	public LocalDateList slice(int startIndex, int endIndex) {
		UntypedList list = getUntypedList();
		int start = list.startRange(startIndex);
		int end = list.endRange(endIndex);
		LocalDateList result = new LocalDateList(end - start);
		result.getUntypedList().addRange(list, start, end);
		return result;
	}
	
	
	public List<LocalDate> toGeneric() {
		return new GenericList<LocalDate>(this);
	}
	
	/**
	 * Inserts at the front, then returns length() read after the insert, so the count includes the
	 * new item.
	 */
	public int unshift(LocalDate item) {
		getUntypedList().insertAt(0, item);
    return length();
	}
}
