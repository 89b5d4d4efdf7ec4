/*
 * Typed list of ChangedLink values built on ListBase's untyped storage: each operation delegates
 * to getUntypedList and casts items back with Any_as_data_ChangedLink. Lists are built from a
 * capacity, from varargs, by adopting another ListBase through share, or from a java.util.List,
 * which also goes through share. Copies come from slice, and iteration goes through a GenericList
 * built around this list.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class ChangedLinkList extends ListBase implements Iterable<ChangedLink> {
	// constructors

	public ChangedLinkList() {
		// The default starting capacity is 4.
		this(4);
	}

	public ChangedLinkList(int capacity) {
		super(capacity);
	}

	// static

	public static final ChangedLinkList empty = new ChangedLinkList(Integer.MIN_VALUE);

	// adding

	public final void add(ChangedLink item) {
		getUntypedList().add(item);
	}

	public final void addAll(ChangedLinkList list) {
		getUntypedList().addAll(list.getUntypedList());
	}

	public final ChangedLinkList addThis(ChangedLink item) {
		add(item);
		return this;
	}

	public final ChangedLink first() {
		return Any_as_data_ChangedLink.cast(getUntypedList().first());
	}

	public final ChangedLinkList filter(Function1<ChangedLink, Boolean> predicate) {
		int n = length();
		// The starting capacity is the smaller of length and 4, so 10 items start the result at 4
		// and 2 items at 2; every matching item is still added, in order.
		if (n > 4) {
			n = 4;
		}
		
		ChangedLinkList result = new ChangedLinkList(n);

		ChangedLinkList item_list = this;
		for (int item_index = 0, item_count = item_list.length(); item_index < item_count; item_index++) {
			ChangedLink item = item_list.get(item_index);
			if (predicate.call(item)) {
				result.add(item);
			}
		}

		return result;
	}

	public static ChangedLinkList from(List<ChangedLink> list) {
		// Converts the java List through GenericList.toAnyList and then adopts the result through
		// share.
		return share(new GenericList<ChangedLink>(list).toAnyList());
	}

	public final ChangedLink get(int index) {
		return Any_as_data_ChangedLink.cast(getUntypedList().get(index));
	}

	// finding

	public final boolean includes(ChangedLink item) {
		return this.indexOf(item) != -1;
	}

	// indexing

	public final int indexOf(ChangedLink item) {
		return indexOf(item, 0);
	}

	public final int indexOf(ChangedLink item, int start) {
		return getUntypedList().indexOf(item, start);
	}

	// inserting

	public final void insertAll(int index, ChangedLinkList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	public final void insertAt(int index, ChangedLink item) {
		getUntypedList().insertAt(index, item);
	}

	// iteration

	@Override
	public Iterator<ChangedLink> iterator() {
		// A new GenericList wrapping this list is created on each call and supplies the iterator.
		return toGeneric().iterator();
	}

	public final ChangedLink last() {
		return Any_as_data_ChangedLink.cast(getUntypedList().last());
	}

	// last indexing

	public final int lastIndexOf(ChangedLink item) {
		// Integer.MAX_VALUE is passed as the start, the largest possible position.
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	public final int lastIndexOf(ChangedLink item, int start) {
		return getUntypedList().lastIndexOf(item, start);
	}

	public static ChangedLinkList of(ChangedLink... items) {
		// Sized exactly to the argument count and filled in argument order.
		ChangedLinkList restItems = new ChangedLinkList(items.length);
		for (ChangedLink itemsItem : items) {
			restItems.add(itemsItem);
		}

		return restItems;
	}

	// modification

	public final void set(int index, ChangedLink item) {
		getUntypedList().set(index, item);
	}

	public static ChangedLinkList share(ListBase list) {
		// Builds a new list holding only the ChangedLink items of list, in order, and sets replace
		// if any item was of another kind. For example, [link, text, link] gives two links and
		// replace true. shareWith then receives the source list and that flag.
		UntypedList items = list.getUntypedList();
		int n = items.length();

		ChangedLinkList result = new ChangedLinkList(n);

		boolean replace = false;
		for (int i = 0; i < n; i++) {
			Object item = items.get(i);
			if (item instanceof ChangedLink) {
				ChangedLink link = (ChangedLink)item;
				result.add(link);
			} else {
				replace = true;
			}
		}

		result.shareWith(list, replace);
		return result;
	}

	public final ChangedLink single() {
		return Any_as_data_ChangedLink.cast(getUntypedList().single());
	}

	// copying

	public final ChangedLinkList copy() {
		return slice(0);
	}

	public final ChangedLinkList slice(int start) {
		return slice(start, Integer.MAX_VALUE);
	}

	public final ChangedLinkList slice(int start, int end) {
		// start and end pass through startRange and endRange. addRange then copies the items
		// between the two results into a list sized endIndex - startIndex, and copy and
		// slice(start) reach the end by passing Integer.MAX_VALUE.
		UntypedList list = getUntypedList();
		int startIndex = list.startRange(start);
		int endIndex = list.endRange(end);

		ChangedLinkList result = new ChangedLinkList(endIndex - startIndex);
		result.getUntypedList().addRange(list, startIndex, endIndex);
		return result;
	}

	// conversion

	public List<ChangedLink> toGeneric() {
		return new GenericList<ChangedLink>(this);
	}
}
