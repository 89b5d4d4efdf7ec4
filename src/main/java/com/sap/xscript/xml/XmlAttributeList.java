/*
 * A typed list of XmlAttribute items kept in the UntypedList that ListBase holds. Each method
 * forwards to that list and casts items read back from it to XmlAttribute. share builds a list
 * from a foreign list, keeping only attribute items and linking to the source through shareWith.
 * slice and copy create a new list and copy a range into it.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

public class XmlAttributeList extends ListBase implements Iterable<XmlAttribute> {
	public static final XmlAttributeList empty = new XmlAttributeList(Integer.MIN_VALUE);

	public XmlAttributeList() {
		this(4);
	}

	public XmlAttributeList(int initialCapacity) {
		super(initialCapacity);
	}

	public XmlAttributeList add(XmlAttribute item) {
		getUntypedList().add(item);
		return this;
	}

	public XmlAttributeList addAll(XmlAttributeList other) {
		getUntypedList().addAll(other.getUntypedList());
		return this;
	}

	public XmlAttributeList copy() {
		return slice(0);
	}

	public XmlAttribute first() {
		return Any_as_xml_XmlAttribute.cast(getUntypedList().first());
	}

	public XmlAttribute get(int index) {
		return Any_as_xml_XmlAttribute.cast(getUntypedList().get(index));
	}

	public boolean includes(XmlAttribute item) {
		// Relies on indexOf returning -1 when the item is absent.
		return indexOf(item) != -1;
	}

	public int indexOf(XmlAttribute item) {
		return indexOf(item, 0);
	}

	public int indexOf(XmlAttribute item, int startIndex) {
		return getUntypedList().indexOf(item, startIndex);
	}

	public void insertAt(int index, XmlAttribute item) {
		getUntypedList().insertAt(index, item);
	}

	public void insertAll(int index, XmlAttributeList other) {
		getUntypedList().insertAll(index, other.getUntypedList());
	}

	public Iterator<XmlAttribute> iterator() {
		// Each call wraps this list in a new GenericList and iterates that.
		return toGeneric().iterator();
	}

	public XmlAttribute last() {
		return Any_as_xml_XmlAttribute.cast(getUntypedList().last());
	}

	public int lastIndexOf(XmlAttribute item) {
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	public int lastIndexOf(XmlAttribute item, int startIndex) {
		return getUntypedList().lastIndexOf(item, startIndex);
	}

	public XmlAttribute pop() {
		return Any_as_xml_XmlAttribute.cast(getUntypedList().pop());
	}

	public int push(XmlAttribute item) {
		return getUntypedList().push(item);
	}

	public void set(int index, XmlAttribute item) {
		getUntypedList().set(index, item);
	}

	public static XmlAttributeList share(List<XmlAttribute> list) {
		// Wraps the java.util list in a GenericList and converts it to an any-list, so the
		// ListBase overload can filter it.
		return share(new GenericList(list).toAnyList());
	}

	public static XmlAttributeList share(ListBase list) {
		UntypedList untypedList = list.getUntypedList();
		int len = untypedList.length();
		// The capacity is the source length, an upper bound on the items kept. Example: a source
		// [a1, "x", a2] yields [a1, a2] with replace true; a source holding only attributes keeps
		// every item with replace false.
		XmlAttributeList result = new XmlAttributeList(len);
		// Non-attribute items are skipped; the shared list is then replaced
		boolean replace = false;
		for (int i = 0; i < len; i++) {
			Object item = untypedList.get(i);
			if (item instanceof XmlAttribute) {
				result.add((XmlAttribute) item);
			} else {
				replace = true;
			}
		}
		result.shareWith(list, replace);
		return result;
	}

	public XmlAttribute shift() {
		return Any_as_xml_XmlAttribute.cast(getUntypedList().shift());
	}

	public XmlAttributeList slice(int startIndex) {
		return slice(startIndex, Integer.MAX_VALUE);
	}

	public XmlAttributeList slice(int startIndex, int endIndex) {
		UntypedList untypedList = getUntypedList();
		// Both bounds pass through the UntypedList range methods first, so the capacity endIndex -
		// startIndex uses the adjusted values. copy is slice from 0 to Integer.MAX_VALUE.
		startIndex = untypedList.startRange(startIndex);
		endIndex = untypedList.endRange(endIndex);
		XmlAttributeList result = new XmlAttributeList(endIndex - startIndex);
		result.getUntypedList().addRange(untypedList, startIndex, endIndex);
		return result;
	}

	public List<XmlAttribute> toGeneric() {
		return new GenericList<XmlAttribute>(this);
	}

	public int unshift(XmlAttribute item) {
		getUntypedList().insertAt(0, item);
		// Returns the length after the insert, e.g. 3 after adding one item to a list of 2.
		return length();
	}
}
