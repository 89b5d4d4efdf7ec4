/*
 * Wraps an untyped list so it holds XmlProcessingInstruction values, with each typed method
 * delegating to the untyped list and casting results back. Copies and slices build a new list over
 * the selected range, while share builds a typed list from any ListBase and links it to that
 * source through shareWith.
 */
package com.sap.xscript.xml;

import com.sap.xscript.data.ListBase;
import com.sap.xscript.core.UntypedList;

public class XmlProcessingInstructionList extends ListBase {
	public XmlProcessingInstructionList() {
		this(4);
	}
	
	public XmlProcessingInstructionList(int capacity) {
		super(capacity);
	}
	
	public final void add(XmlProcessingInstruction item) {
		this.getUntypedList().add(item);
	}
	
	public final void addAll(XmlProcessingInstructionList items) {
		this.getUntypedList().addAll(items.getUntypedList());
	}
	
	public final XmlProcessingInstructionList addThis(XmlProcessingInstruction item) {
		this.add(item);
		return this;
	}
	
	/**
	 * Slicing from 0 with the default end copies every element into a new, separate list.
	 */
	public final XmlProcessingInstructionList copy() {
		return this.slice(0);
	}
	
	public final XmlProcessingInstruction first() {
		return Any_as_xml_XmlProcessingInstruction.cast(this.getUntypedList().first());
	}
	
	public final XmlProcessingInstruction get(int index) {
		return Any_as_xml_XmlProcessingInstruction.cast(this.getUntypedList().get(index));
	}
	
	public final boolean includes(XmlProcessingInstruction item) {
		return this.indexOf(item) != -1;
	}
	
	public final int indexOf(XmlProcessingInstruction item) {
		return this.indexOf(item, 0);
	}
	
	public final int indexOf(XmlProcessingInstruction item, int start) {
		return this.getUntypedList().indexOf(item, start);
	}
	
	public final void insertAll(int index, XmlProcessingInstructionList items) {
		this.getUntypedList().insertAll(index, items.getUntypedList());
	}
	
	public final void insertAt(int index, XmlProcessingInstruction item) {
		this.getUntypedList().insertAt(index, item);
	}
	
	public final XmlProcessingInstruction last() {
		return Any_as_xml_XmlProcessingInstruction.cast(this.getUntypedList().last());
	}
	
	/**
	 * The largest int serves as the default start here, the same value slice uses for its default
	 * end.
	 */
	public final int lastIndexOf(XmlProcessingInstruction item) {
		return this.lastIndexOf(item, 2147483647);
	}
	
	public final int lastIndexOf(XmlProcessingInstruction item, int start) {
		return this.getUntypedList().lastIndexOf(item, start);
	}
	
	/**
	 * Sizes the new list to the argument count, then appends in argument order, so of(a, b) gives
	 * a list whose get(0) is a.
	 */
	public static XmlProcessingInstructionList of(XmlProcessingInstruction ... items) {
		XmlProcessingInstructionList list = new XmlProcessingInstructionList(items.length);
		for (XmlProcessingInstruction item : items) {
			list.add(item);
		}
		return list;
	}
	
	public final void set(int index, XmlProcessingInstruction item) {
		this.getUntypedList().set(index, item);
	}
	
	public static XmlProcessingInstructionList share(ListBase source) {
		UntypedList untypedSource = source.getUntypedList();
		int sourceLength = untypedSource.length();
		XmlProcessingInstructionList list = new XmlProcessingInstructionList(sourceLength);
		// Set when any source element is not a processing instruction; such elements are skipped
		// rather than causing a failure, and the flag is handed to shareWith.
		boolean isIncompatible = false;
		for (int i = 0; i < sourceLength; ++i) {
			Object element = untypedSource.get(i);
			if (element instanceof XmlProcessingInstruction) {
				XmlProcessingInstruction item = (XmlProcessingInstruction)element;
				list.add(item);
			}
			else {
				isIncompatible = true;
			}
		}
		list.shareWith(source, isIncompatible);
		return list;
	}
	
	public final XmlProcessingInstruction single() {
		return Any_as_xml_XmlProcessingInstruction.cast(this.getUntypedList().single());
	}
	
	public final XmlProcessingInstructionList slice(int start) {
		return this.slice(start, 2147483647);
	}
	
	public final XmlProcessingInstructionList slice(int start, int end) {
		UntypedList untypedList = this.getUntypedList();
		// Both bounds pass through the untyped list before use, so the capacity end - start and
		// the copied range come from the adjusted values; slice(2) arrives here with start 2 and
		// end equal to the largest int.
		start = untypedList.startRange(start);
		end = untypedList.endRange(end);
		XmlProcessingInstructionList list = new XmlProcessingInstructionList(end - start);
		list.getUntypedList().addRange(untypedList, start, end);
		return list;
	}
	
	/**
	 * Shared instance built with the smallest int as its capacity argument instead of the default
	 * of 4.
	 */
	public static final XmlProcessingInstructionList empty = new XmlProcessingInstructionList(Integer.MIN_VALUE);
}
