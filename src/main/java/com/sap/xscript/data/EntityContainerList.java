/*
 * Holds EntityContainer objects in an untyped list owned by ListBase and gives typed add, lookup,
 * search, slicing and sorting over it. Each read casts the stored element back with
 * Any_as_data_EntityContainer. Iteration and filter go through a GenericList view of the list.
 * Sorting orders containers by name through the nested SortBy comparer. share builds a typed list
 * from any ListBase, keeping only its EntityContainer elements.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class EntityContainerList extends ListBase implements Iterable<EntityContainer> {
	public final void add(EntityContainer item) {
		getUntypedList().add(item);
	}

	public final void addAll(EntityContainerList list) {
		getUntypedList().addAll(list.getUntypedList());
	}

	@SuppressWarnings("unused")
	public final EntityContainerList addThis(EntityContainer item) {
		add(item);
		return this;
	}

	public final EntityContainerList copy() {
		return slice(0);
	}

	public final EntityContainerList filter(Function1<EntityContainer, Boolean> predicate) {
		// The starting capacity is capped at 4, so filtering a 100-item list starts the result
		// with room for 4 whatever the number of matches.
		EntityContainerList result = new EntityContainerList(Math.min(length(), 4));
		for (EntityContainer item : this) {
			if (predicate.call(item))
				result.add(item);
		}
		return result;
	}

	public final EntityContainer first() {
		return Any_as_data_EntityContainer.cast(getUntypedList().first());
	}

	/**
	 * Wraps the Java list in a GenericList, turns it into an untyped list and passes it to share,
	 * so any element that is not an EntityContainer is dropped.
	 */
	public static EntityContainerList from(List<EntityContainer> list) {
		return share(new GenericList<>(list).toAnyList());
	}

	public final EntityContainer get(int index) {
		return Any_as_data_EntityContainer.cast(getUntypedList().get(index));
	}

	@Override
	public Comparer getComparer() {
		// Sorting this list orders containers by name through SortBy.
		return SortBy.singleton;
	}

	public final boolean includes(EntityContainer item) {
		return indexOf(item) != -1;
	}

	public final int indexOf(EntityContainer item) {
		return indexOf(item, 0);
	}

	public final int indexOf(EntityContainer item, int start) {
		return getUntypedList().indexOf(item, start);
	}

	public final void insertAll(int index, EntityContainerList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	public final void insertAt(int index, EntityContainer item) {
		getUntypedList().insertAt(index, item);
	}

	@Override
	public Iterator<EntityContainer> iterator() {
		return toGeneric().iterator();
	}

	public final EntityContainer last() {
		return Any_as_data_EntityContainer.cast(getUntypedList().last());
	}

	public final int lastIndexOf(EntityContainer item) {
		// Passing Integer.MAX_VALUE as the start asks the backward search to begin as late in the
		// list as lastIndexOf allows.
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	public final int lastIndexOf(EntityContainer item, int start) {
		return getUntypedList().lastIndexOf(item, start);
	}

	public static EntityContainerList of(@SuppressWarnings("unused") EntityContainer... items) {
		EntityContainerList rest_items = new EntityContainerList(items.length);
		for (EntityContainer items_item : items)
			rest_items.add(items_item);
		return rest_items;
	}

	public final void set(int index, EntityContainer item) {
		getUntypedList().set(index, item);
	}

	/**
	 * Copies each EntityContainer element of the source in order and skips any other element,
	 * setting replace. The flag is then passed to shareWith with the source. For a source holding
	 * [c1, "x", c2], the result holds [c1, c2] and replace is true.
	 */
	public static EntityContainerList share(ListBase list) {
		UntypedList items = list.getUntypedList();
		int n = items.length();
		EntityContainerList result = new EntityContainerList(n);

		boolean replace = false;
		for (int i = 0; i < n; i++) {
			Object item = items.get(i);
			if (item instanceof EntityContainer) {
				EntityContainer var_item = (EntityContainer) item;
				result.add(var_item);
			} else {
				replace = true;
			}
		}
		result.shareWith(list, replace);
		return result;
	}

	public final EntityContainer single() {
		return Any_as_data_EntityContainer.cast(getUntypedList().single());
	}

	public final EntityContainerList slice(int start) {
		return slice(start, Integer.MAX_VALUE);
	}

	/**
	 * Both bounds are first normalised by the untyped list's startRange and endRange. Their
	 * difference sizes the result, which receives that whole range in one addRange call.
	 */
	public final EntityContainerList slice(int start, int end) {
		UntypedList list = getUntypedList();
		int var_start = list.startRange(start);
		int var_end = list.endRange(end);
		EntityContainerList result = new EntityContainerList(var_end - var_start);
		result.getUntypedList().addRange(list, var_start, var_end);
		return result;
	}

	@SuppressWarnings("unused")
	public EntityContainerList sorted() {
		EntityContainerList result = copy();
		result.sort();
		return result;
	}

	public List<EntityContainer> toGeneric() {
		return new GenericList<>(this);
	}

	public EntityContainerList() {
		this(4);
	}

	public EntityContainerList(int capacity) {
		super(capacity);
	}

	/**
	 * Shared instance whose Integer.MIN_VALUE capacity is passed straight on to ListBase.
	 */
	public static final EntityContainerList empty = new EntityContainerList(Integer.MIN_VALUE);

	/**
	 * Casts both arguments to EntityContainer and orders them by getName through
	 * StringFunction.compareTo. singleton is the one instance that getComparer hands out.
	 */
	static class SortBy extends Comparer {
		@Override
		public int compare(Object left, Object right) {
			EntityContainer x = Any_as_data_EntityContainer.cast(left);
			EntityContainer y = Any_as_data_EntityContainer.cast(right);
			return StringFunction.compareTo(x.getName(), y.getName());
		}

		public static final SortBy singleton = new SortBy();
	}
}
