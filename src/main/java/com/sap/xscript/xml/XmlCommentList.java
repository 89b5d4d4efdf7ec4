/*
 * A typed list of XmlComment items stored in the UntypedList held by ListBase. Writes forward
 * directly to that list. Reads cast each item back to XmlComment. share filters a foreign list
 * down to its comment items and ties the result to the source with shareWith, while slice and copy
 * fill a fresh list from a range.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

public class XmlCommentList extends ListBase implements Iterable<XmlComment> {
	public static final XmlCommentList empty = new XmlCommentList(Integer.MIN_VALUE);

	public XmlCommentList() {
		this(4);
	}

	public XmlCommentList(int initialCapacity) {
		super(initialCapacity);
	}

	public XmlCommentList add(XmlComment item) {
		getUntypedList().add(item);
		return this;
	}

	public XmlCommentList addAll(XmlCommentList other) {
		getUntypedList().addAll(other.getUntypedList());
		return this;
	}

	public XmlCommentList copy() {
		return slice(0);
	}

	public XmlComment first() {
		return Any_as_xml_XmlComment.cast(getUntypedList().first());
	}

	public XmlComment get(int index) {
		return Any_as_xml_XmlComment.cast(getUntypedList().get(index));
	}

	public boolean includes(XmlComment item) {
		// Absence is detected by indexOf answering -1.
		return indexOf(item) != -1;
	}

	public int indexOf(XmlComment item) {
		return indexOf(item, 0);
	}

	public int indexOf(XmlComment item, int startIndex) {
		return getUntypedList().indexOf(item, startIndex);
	}

	public void insertAt(int index, XmlComment item) {
		getUntypedList().insertAt(index, item);
	}

	public void insertAll(int index, XmlCommentList other) {
		getUntypedList().insertAll(index, other.getUntypedList());
	}

	public Iterator<XmlComment> iterator() {
		// Iteration goes through a new GenericList wrapped around this list on every call.
		return toGeneric().iterator();
	}

	public XmlComment last() {
		return Any_as_xml_XmlComment.cast(getUntypedList().last());
	}

	public int lastIndexOf(XmlComment item) {
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	public int lastIndexOf(XmlComment item, int startIndex) {
		return getUntypedList().lastIndexOf(item, startIndex);
	}

	public XmlComment pop() {
		return Any_as_xml_XmlComment.cast(getUntypedList().pop());
	}

	public int push(XmlComment item) {
		return getUntypedList().push(item);
	}

	public void set(int index, XmlComment item) {
		getUntypedList().set(index, item);
	}

	public static XmlCommentList share(List<XmlComment> list) {
		// The java.util list becomes a GenericList, then an any-list, and the ListBase overload
		// filters it.
		return share(new GenericList(list).toAnyList());
	}

	public static XmlCommentList share(ListBase list) {
		UntypedList untypedList = list.getUntypedList();
		int len = untypedList.length();
		// Sized to the full source length. Example: [c1, 7, c2] gives [c1, c2] with replace true;
		// [c1, c2] gives both with replace false.
		XmlCommentList result = new XmlCommentList(len);
		// Non-comment items are skipped; the shared list is then replaced
		boolean replace = false;
		for (int i = 0; i < len; i++) {
			Object item = untypedList.get(i);
			if (item instanceof XmlComment) {
				result.add((XmlComment) item);
			} else {
				replace = true;
			}
		}
		result.shareWith(list, replace);
		return result;
	}

	public XmlComment shift() {
		return Any_as_xml_XmlComment.cast(getUntypedList().shift());
	}

	public XmlCommentList slice(int startIndex) {
		return slice(startIndex, Integer.MAX_VALUE);
	}

	public XmlCommentList slice(int startIndex, int endIndex) {
		UntypedList untypedList = getUntypedList();
		// The bounds are adjusted by UntypedList before the capacity endIndex - startIndex is
		// taken, so the capacity matches the range actually copied.
		startIndex = untypedList.startRange(startIndex);
		endIndex = untypedList.endRange(endIndex);
		XmlCommentList result = new XmlCommentList(endIndex - startIndex);
		result.getUntypedList().addRange(untypedList, startIndex, endIndex);
		return result;
	}

	public List<XmlComment> toGeneric() {
		return new GenericList<XmlComment>(this);
	}

	public int unshift(XmlComment item) {
		getUntypedList().insertAt(0, item);
		// The result is the new length, e.g. 1 when unshifting into an empty list.
		return length();
	}
}
