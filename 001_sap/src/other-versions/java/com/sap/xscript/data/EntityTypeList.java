/*
 * Holds EntityType objects in the untyped list inherited from ListBase and offers typed operations
 * on it. Each operation delegates to getUntypedList(), and items read back out are cast with
 * Any_as_xscript_data_EntityType. Mutators such as add, addAll, reverse and sort return the same
 * list so calls can be chained, while slice, copy and share build new lists. share turns a generic
 * Java List or another ListBase into an EntityTypeList, and getComparer supplies name ordering
 * through EntityTypeList_SortByName.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class EntityTypeList extends ListBase implements Iterable<EntityType> {

	/**
	 * One instance shared by all callers, built with Integer.MIN_VALUE as its capacity.
	 */
	public static final EntityTypeList empty = new EntityTypeList(Integer.MIN_VALUE);

	public EntityTypeList() {
		// Starts with room for four items.
		this(4);
	}

	public EntityTypeList(int capacity) {
		super(capacity);
	}

	public EntityTypeList add(EntityType item) {
		getUntypedList().add(item);
		return this;
	}

	public EntityTypeList addAll(EntityTypeList list) {
		getUntypedList().addAll(list.getUntypedList());
		return this;
	}

	public EntityTypeList copy() {
		// Slicing from index 0 with the default end gives a new list holding every element of this
		// one.
		return slice(0);
	}

	public EntityType first() {
		return Any_as_xscript_data_EntityType.cast(getUntypedList().first());
	}

	public EntityType get(int index) {
		return Any_as_xscript_data_EntityType.cast(getUntypedList().get(index));
	}

	@Override
	public Comparer getComparer() {
		return EntityTypeList_SortByName.singleton;
	}

	public boolean includes(EntityType item) {
		// Found means indexOf returned any index other than -1.
		return indexOf(item) != -1;
	}

	public int indexOf(EntityType item) {
		return indexOf(item, 0);
	}

	public int indexOf(EntityType item, int start) {
		return getUntypedList().indexOf(item, start);
	}

	public void insert(int index, EntityType item) {
		getUntypedList().insert(index, item);
	}

	public void insertAll(int index, EntityTypeList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	@Override
	public Iterator<EntityType> iterator() {
		return toGeneric().iterator();
	}

	public EntityType last() {
		return Any_as_xscript_data_EntityType.cast(getUntypedList().last());
	}

	public int lastIndexOf(EntityType item) {
		// Passes Integer.MAX_VALUE as the start, leaving UntypedList.lastIndexOf to bound the
		// search at the end of the list.
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	public int lastIndexOf(EntityType item, int start) {
		return getUntypedList().lastIndexOf(item, start);
	}

	public EntityType pop() {
		return Any_as_xscript_data_EntityType.cast(getUntypedList().pop());
	}

	public int push(EntityType item) {
		return getUntypedList().push(item);
	}

	public EntityTypeList reverse() {
		getUntypedList().reverse();
		return this;
	}

	public void set(int index, EntityType item) {
		getUntypedList().set(index, item);
	}

	public static EntityTypeList share(List<EntityType> list) {
		return share(new GenericList<EntityType>(list).toAnyList());
	}

	/**
	 * Copies each item that is an EntityType into a new list sized to the source; any other item
	 * is skipped and sets replace, which shareWith then receives together with the source list.
	 * Example: a source of [typeA, "x", typeB] gives the result [typeA, typeB] with replace true.
	 */
	public static EntityTypeList share(ListBase list) {
		UntypedList items = list.getUntypedList();
		int n = items.length();
		EntityTypeList result = new EntityTypeList(n);
		boolean replace = false;
		for (int i = 0; i < n; i++) {
			Object item = items.get(i);
			if (item instanceof EntityType) {
				EntityType typed = (EntityType)item;
				result.add(typed);
			} else {
				replace = true;
			}
		}
		result.shareWith(list, replace);
		return result;
	}

	public EntityType shift() {
		return Any_as_xscript_data_EntityType.cast(getUntypedList().shift());
	}

	public EntityTypeList slice(int start) {
		return slice(start, Integer.MAX_VALUE);
	}

	public EntityTypeList slice(int from, int to) {
		UntypedList list = getUntypedList();
		// startRange and endRange turn the requested bounds into indexes of this list before the
		// range is copied; slice(start) passes Integer.MAX_VALUE as the end.
		int startIndex = list.startRange(from);
		int endIndex = list.endRange(to);
		EntityTypeList result = new EntityTypeList(endIndex - startIndex);
		result.getUntypedList().addRange(list, startIndex, endIndex);
		return result;
	}

	public EntityTypeList sort() {
		getUntypedList().sort();
		return this;
	}

	public List<EntityType> toGeneric() {
		// iterator() builds a new GenericList over this list on each call.
		return new GenericList<EntityType>(this);
	}

	public int unshift(EntityType item) {
		return getUntypedList().unshift(item);
	}

}
