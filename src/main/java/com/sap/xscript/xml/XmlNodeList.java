package com.sap.xscript.xml;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

/** list of XML nodes. */
public class XmlNodeList extends ListBase implements Iterable<XmlNode> {
	/** empty node list. */
	public static final XmlNodeList empty = new XmlNodeList(Integer.MIN_VALUE);

	/** Create an empty node list. */
	public XmlNodeList() {
		this(4);
	}

	/** Create an empty node list with the given initial capacity. */
	public XmlNodeList(int capacity) {
		super(capacity);
	}

	/** Add a node to the list. */
	public final void add(XmlNode item) {
		getUntypedList().add(item);
	}

	/** Add all nodes from the passed list to the end of this list. */
	public final void addAll(XmlNodeList list) {
		getUntypedList().addAll(list.getUntypedList());
	}

	/** Add a node to the list and return this list. */
	public final XmlNodeList addThis(XmlNode item) {
		add(item);
		return this;
	}

	/** Returns a copy of this list. The copy can be freely modified without affecting the source list. */
	public final XmlNodeList copy() {
		// Builds a new list over the whole range, so adding or removing nodes in the copy leaves
		// this list unchanged.
		return slice(0);
	}

	/** Apply a filter function on the nodes in the list. */
	public final XmlNodeList filter(Function1<XmlNode, Boolean> predicate) {
		// Initial capacity is capped at 4: a list of 100 nodes starts the result at 4, a list of 2
		// starts it at 2.
		XmlNodeList result = new XmlNodeList(length() > 4 ? 4 : length());
		XmlNodeList loop_source = this;
		int loop_length = loop_source.length();
		for (int loop_index = 0; loop_index < loop_length; ++loop_index) {
			XmlNode loop_item = loop_source.get(loop_index);
			if (predicate.call(loop_item)) {
				result.add(loop_item);
			}
		}
		return result;
	}

	/** Get the first node in the list. */
	public final XmlNode first() {
		return Any_as_xml_XmlNode.cast(getUntypedList().first());
	}

	/** Create a node list from a generic list of nodes. */
	public static XmlNodeList from(List<XmlNode> list) {
		return XmlNodeList.share(new GenericList<XmlNode>(list).toAnyList());
	}

	/** Get a node from the list. */
	public final XmlNode get(int index) {
		return Any_as_xml_XmlNode.cast(getUntypedList().get(index));
	}

	/** Determine whether the list contains a certain node. */
	public final boolean includes(XmlNode item) {
		return indexOf(item) != -1;
	}

	/** Get the index of a node in the list. */
	public final int indexOf(XmlNode item) {
		return indexOf(item, 0);
	}

	/** Get the index of a node in the list, starting at a given index. */
	public final int indexOf(XmlNode item, int start) {
		return getUntypedList().indexOf(item, start);
	}

	/** Insert all nodes from the passed list at the given index. */
	public final void insertAll(int index, XmlNodeList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	/** Insert a node at a given index. */
	public final void insertAt(int index, XmlNode item) {
		getUntypedList().insertAt(index, item);
	}

	/** Returns an iterator for the list. */
	@Override
	public Iterator<XmlNode> iterator() {
		// Iteration goes through a GenericList built over this list on each call.
		return toGeneric().iterator();
	}

	/** Get the last node in the list. */
	public final XmlNode last() {
		return Any_as_xml_XmlNode.cast(getUntypedList().last());
	}

	/** Get the last index of a node in the list. */
	public final int lastIndexOf(XmlNode item) {
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	/** Get the last index of a node in the list, ending at the given index. */
	public final int lastIndexOf(XmlNode item, int end) {
		return getUntypedList().lastIndexOf(item, end);
	}

	/** Create a node list with the given nodes. */
	public static XmlNodeList of(XmlNode... items) {
		// Capacity equals the argument count, so adding every argument fits the initial size.
		XmlNodeList rest_items = new XmlNodeList(items.length);
		for (XmlNode items_item : items) {
			rest_items.add(items_item);
		}
		return rest_items;
	}

	/** Set the node at the given index in the list. */
	public final void set(int index, XmlNode item) {
		getUntypedList().set(index, item);
	}

	/** Create a node list from the nodes of the given list and share it with that list. */
	public static XmlNodeList share(ListBase list) {
		// Items that are not XmlNode instances are left out of the result, so [node, "x", node]
		// yields two nodes.
		UntypedList items = list.getUntypedList();
		int n = items.length();
		XmlNodeList result = new XmlNodeList(n);
		boolean replace = false;
		for (int i = 0; i < n; ++i) {
			Object item = items.get(i);
			if (item instanceof XmlNode) {
				XmlNode var_item = (XmlNode)item;
				result.add(var_item);
			} else {
				replace = true;
			}
		}
		// The flag passed to shareWith is true only when at least one item was left out.
		if (replace) {
			result.shareWith(list, true);
		} else {
			result.shareWith(list, false);
		}
		return result;
	}

	/** Get the single node in the list. */
	public final XmlNode single() {
		return Any_as_xml_XmlNode.cast(getUntypedList().single());
	}

	/** Returns the nodes starting at a given index up to the end of the list. */
	public final XmlNodeList slice(int start) {
		return slice(start, Integer.MAX_VALUE);
	}

	/** Returns the nodes starting at the first index up to, but not including, the last index. */
	public final XmlNodeList slice(int start, int end) {
		UntypedList list = getUntypedList();
		// Both bounds go through the source list's range helpers before use, so callers may pass
		// Integer.MAX_VALUE as the end.
		int var_start = list.startRange(start);
		int var_end = list.endRange(end);
		// Capacity is the clamped span: start 1 and end 4 give room for 3 nodes.
		XmlNodeList result = new XmlNodeList(var_end - var_start);
		result.getUntypedList().addRange(list, var_start, var_end);
		return result;
	}

	/** Converts the list to a generic list. */
	public List<XmlNode> toGeneric() {
		return new GenericList<XmlNode>(this);
	}
}
