/*
 * A typed list of ClassDef on top of ListBase's untyped storage: writes go straight to the untyped
 * list, and reads cast back with Any_as_compiler_ClassDef.cast. copy, slice and filter build new
 * lists, while share and from wrap an existing ListBase or Java List.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

public class ClassDefList extends ListBase implements Iterable<ClassDef> {
	
	public ClassDefList() {
		this(4);
	}
	
	public ClassDefList(int capacity) {
		super(capacity);
	}
	
	public final void add(ClassDef item) {
		getUntypedList().add(item);
	}
	
	public final void addAll(ClassDefList list) {
		getUntypedList().addAll(list.getUntypedList());
	}
	
	public final ClassDefList addThis(ClassDef item) {
		add(item);
		return this;
	}
	
	public final ClassDefList copy() {
		return slice(0);
	}
	
	/**
	 * The starting capacity is capped at 4, so a long list with few matches does not preallocate
	 * its full length. Matching items are appended in list order.
	 */
	public final ClassDefList filter(Function1<ClassDef, Boolean> predicate) {
		int count = length();
		ClassDef item;
		if (count > 4) count = 4;
		ClassDefList result = new ClassDefList(count);
		final ClassDefList list = this;
		for (int i = 0, n = list.length(); i < n; ++i) if ((predicate.call(item = list.get(i))).booleanValue())
				result.add(item);
		return result;
	}
	
	public final ClassDef first() {
		return Any_as_compiler_ClassDef.cast(getUntypedList().first());
	}
	
	/**
	 * Wraps the Java list as a GenericList, turns it into an untyped list and routes it through
	 * share.
	 */
	public static ClassDefList from(List<ClassDef> sequence) {
		return share(new GenericList(sequence).toAnyList());
	}
	
	public final ClassDef get(int index) {
		return Any_as_compiler_ClassDef.cast(getUntypedList().get(index));
	}
	
	public final boolean includes(ClassDef item) {
		return indexOf(item) != (-1);
	}
	
	public final int indexOf(ClassDef item) {
		return indexOf(item, 0);
	}
	
	public final int indexOf(ClassDef item, int start) {
		return getUntypedList().indexOf(item, start);
	}
	
	public final void insertAll(int index, ClassDefList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}
	
	public final void insertAt(int index, ClassDef item) {
		getUntypedList().insertAt(index, item);
	}
	
	public @Override Iterator<ClassDef> iterator() {
		return toGeneric().iterator();
	}
	
	public final ClassDef last() {
		return Any_as_compiler_ClassDef.cast(getUntypedList().last());
	}
	
	public final int lastIndexOf(ClassDef item) {
		// Starting at Integer.MAX_VALUE makes the search begin at the end of the list.
		return lastIndexOf(item, Integer.MAX_VALUE);
	}
	
	public final int lastIndexOf(ClassDef item, int start) {
		return getUntypedList().lastIndexOf(item, start);
	}
	
	public static ClassDefList of(ClassDef... values) {
		ClassDefList result = new ClassDefList(values.length);
		for (ClassDef item: values) {
			result.add(item);
		}
		return result;
	}
	
	public final void set(int index, ClassDef item) {
		getUntypedList().set(index, item);
	}
	
	/**
	 * Copies every ClassDef item into a new list and sets hasElements when any item is of another
	 * type. The base list and that flag are then handed to shareWith.
	 */
	public static ClassDefList share(ListBase base) {
		UntypedList list = base.getUntypedList();
		Object item;
		int length = list.length();
		ClassDefList result = new ClassDefList(length);
		boolean hasElements = false;
		for (int i = 0; i < length; i++) {
			item = list.get(i);
			if (item instanceof ClassDef) {
				ClassDef value = (ClassDef)item;
				result.add(value);
			} else {
				hasElements = true;
			}
		}
		result.shareWith(base, hasElements);
		return result;
	}
	
	public final ClassDef single() {
		return Any_as_compiler_ClassDef.cast(getUntypedList().single());
	}
	
	/**
	 * Integer.MAX_VALUE as the end means everything after start, so slice(0) is the full copy that
	 * copy() returns.
	 */
	public final ClassDefList slice(int start) {
		return slice(start, Integer.MAX_VALUE);
	}
	
	/**
	 * startRange and endRange turn the bounds into positions in this list, and the result is sized
	 * to exactly endPos - startPos before addRange fills it.
	 */
	public final ClassDefList slice(int start, int endExclusive) {
		final UntypedList list = getUntypedList();
		final int startPos = list.startRange(start);
		final int endPos = list.endRange(endExclusive);
		ClassDefList result = new ClassDefList(endPos - startPos);
		result.getUntypedList().addRange(list, startPos, endPos);
		return result;
	}
	
	public List<ClassDef> toGeneric() {
		return new GenericList(this);
	}
	
	/**
	 * A single static instance shared by every caller, built with the same Integer.MIN_VALUE
	 * capacity that ClassDefMap uses for its empty instance.
	 */
	public static final ClassDefList empty = new ClassDefList(Integer.MIN_VALUE);
	
}
