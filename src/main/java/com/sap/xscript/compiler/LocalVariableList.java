/*
 * Stores LocalVariable items in ListBase's untyped storage and casts each element read back
 * through Any_as_compiler_LocalVariable. Besides the typed list operations, it can filter with a
 * predicate and iterate through a java.util.List view made by toGeneric. It converts from a
 * java.util.List by way of share, which keeps only LocalVariable elements.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

/**
 * A list of @{(LocalVariable)} items.
 */
public class LocalVariableList extends ListBase implements Iterable<LocalVariable> {
	public LocalVariableList() {
		this(4);
	}
	
	public LocalVariableList(int initialCapacity) {
		super(initialCapacity);
	}
	
	public final void add(LocalVariable item) {
		getUntypedList().add(item);
	}
	
	public final void addAll(LocalVariableList list) {
		getUntypedList().addAll(list.getUntypedList());
	}
	
	/**
	 * Returns the list itself so calls can be chained, e.g. list.addThis(a).addThis(b).
	 */
	public final LocalVariableList addThis(LocalVariable item) {
		add(item);
		return this;
	}
	
	public final LocalVariableList copy() {
		// slice(0) copies from index 0 with Integer.MAX_VALUE as the end, which slice passes
		// through endRange.
		return slice(0);
	}

	/**
	 * Filters this list and returns only items given by the passed in lambda
	 * predicate.
	 */
	public final LocalVariableList filter(Function1<LocalVariable, Boolean> predicate) {
		int n = length();
		// Caps the starting capacity at 4 because the number of matches is not known in advance; a
		// 10-item list starts its result with capacity 4, and a 2-item list with 2.
		if (n > 4) n = 4;
		LocalVariableList result = new LocalVariableList(n);
		int count = length();
		for (int i = 0; i < count; i++) {
			LocalVariable item = get(i);
			// The Boolean from the predicate is unboxed here, so a null answer throws
			// NullPointerException. Matching items keep their original order.
			if (predicate.call(item))
				result.add(item);
		}
		return result;
	}
	
	public final LocalVariable first() {
		return Any_as_compiler_LocalVariable.cast(getUntypedList().first());
	}
	
	public static LocalVariableList from(List<LocalVariable> list) {
		// Wraps the java.util.List in a GenericList, turns it into an untyped list and hands that
		// to share, so any element that is not a LocalVariable is dropped.
		return LocalVariableList.share(new GenericList(list).toAnyList());
	}
	
	public final LocalVariable get(int index) {
		return Any_as_compiler_LocalVariable.cast(getUntypedList().get(index));
	}
	
	public final boolean includes(LocalVariable item) {
		// indexOf reports -1 for an absent item, so any other result means the item is present.
		return indexOf(item) != -1;
	}
	
	public final int indexOf(LocalVariable item) {
		return indexOf(item, 0);
	}
	
	public final int indexOf(LocalVariable item, int start) {
		return getUntypedList().indexOf(item, start);
	}
	
	public final void insertAll(int index, LocalVariableList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}
	
	public final void insertAt(int index, LocalVariable item) {
		getUntypedList().insertAt(index, item);
	}
	
	@Override
	public Iterator<LocalVariable> iterator() {
		// Builds a fresh GenericList view through toGeneric on each call and iterates that.
		return toGeneric().iterator();
	}
	
	public final LocalVariable last() {
		return Any_as_compiler_LocalVariable.cast(getUntypedList().last());
	}
	
	public final int lastIndexOf(LocalVariable item) {
		return lastIndexOf(item, Integer.MAX_VALUE);
	}
	
	public final int lastIndexOf(LocalVariable item, int start) {
		return getUntypedList().lastIndexOf(item, start);
	}
	
	public static LocalVariableList of(LocalVariable... rest) {
		LocalVariableList result = new LocalVariableList(rest.length);
		for (LocalVariable item : rest) result.add(item);
		return result;
	}
	
	public final void set(int index, LocalVariable item) {
		getUntypedList().set(index, item);
	}
	
	public static LocalVariableList share(ListBase list) {
		UntypedList items = list.getUntypedList();
		int n = items.length();
		LocalVariableList result = new LocalVariableList(n);
		// Records whether any source element was left out because it was not a LocalVariable.
		boolean replace = false;
		for (int i = 0; i < n; i++) {
			Object item_ = items.get(i);
			if (item_ instanceof LocalVariable) {
				LocalVariable item = (LocalVariable)item_;
				result.add(item);
				continue;
			}
			// Reached for an element of another type, or null, which is then skipped. E.g. source
			// [v1, 5, v2] gives [v1, v2] with replace set to true.
			replace = true;
		}
		// Links the result to the source through shareWith, passing whether their contents differ.
		result.shareWith(list, replace);
		return result;
	}
	
	public final LocalVariable single() {
		return Any_as_compiler_LocalVariable.cast(getUntypedList().single());
	}
	
	public final LocalVariableList slice(int start) {
		return slice(start, Integer.MAX_VALUE);
	}
	
	public final LocalVariableList slice(int start, int end) {
		UntypedList list = getUntypedList();
		// Both bounds pass through startRange and endRange, and their difference sizes the new
		// list; addRange then fills it from start up to end.
		start = list.startRange(start);
		end = list.endRange(end);
		LocalVariableList result = new LocalVariableList(end - start);
		result.getUntypedList().addRange(list, start, end);
		return result;
	}
	
	public List<LocalVariable> toGeneric() {
		return new GenericList(this);
	}
	
	/**
	 * Shared instance built with Integer.MIN_VALUE as its capacity, a marker value rather than a
	 * real size.
	 */
	public static final LocalVariableList empty = new LocalVariableList(Integer.MIN_VALUE);
}
