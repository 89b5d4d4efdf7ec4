/*
 * Holds a polygon's rings as an ordered list of LineStringCoordinates in the untyped list from
 * ListBase. Writing well-known text formats each ring without its kind and joins the rings with
 * commas inside one pair of parentheses. Reading it back reverses this: the body comes from
 * WellKnownText.expectKindParens, is split at commas, and each part is parsed as a ring without a
 * kind. A polygon needs at least one ring to parse. The remaining list members mirror the other
 * typed coordinate lists in this package, casting elements with Any_as_data_LineStringCoordinates.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class PolygonCoordinates extends ListBase implements Iterable<LineStringCoordinates> {
	public PolygonCoordinates() {
		this(4);
	}
	/**
	 * The shared empty instance is built with the Integer.MIN_VALUE capacity marker that ListBase
	 * receives.
	 */
	public static final PolygonCoordinates empty = new PolygonCoordinates(Integer.MIN_VALUE);
	public PolygonCoordinates(int capacity) {
		super(capacity);
	}
	public final void add(final LineStringCoordinates item) {
		getUntypedList().add(item);
	}
	public final void addAll(final PolygonCoordinates list) {
		getUntypedList().addAll(list.getUntypedList());
	}
	public final PolygonCoordinates addThis(final LineStringCoordinates item) {
		this.add(item);
		return this;
	}
	public final PolygonCoordinates copy() {
		return slice(0);
	}
	public final PolygonCoordinates filter(final Function1<LineStringCoordinates, Boolean> predicate) {
		// The result starts with capacity min(length, 4), because the number of matching rings is
		// not known in advance.
		int n = this.length();
		if (n > 4) {
			n = 4;
		}
		final PolygonCoordinates result = new PolygonCoordinates(n);
		final PolygonCoordinates item_list = this;
		final int item_count = item_list.length();
		for (int item_index = 0; item_index < item_count; ++item_index) {
			final LineStringCoordinates item = item_list.get(item_index);
			if (predicate.call(item).booleanValue()) {
				result.add(item);
			}
		}
		return result;
	}
	public final LineStringCoordinates first() {
		return Any_as_data_LineStringCoordinates.cast(this.getUntypedList().first());
	}
	String formatWKT() {
		return formatWKT(true);
	}
	String formatWKT(final boolean kindRequired) {
		// Unlike the point formatter, the parentheses here are added whatever kindRequired is. Two
		// rings give "Polygon(" plus the first ring's text, a comma, the second ring's text, and
		// ")", where each ring's text comes from LineStringCoordinates.formatWKT(false).
		final CharBuffer text = new CharBuffer();
		text.append((kindRequired ? "Polygon" : ""));
		text.append("(");
		// Rings are joined with a plain comma and no space, matching the comma split that parseWKT
		// applies.
		text.append(List_map_PolygonCoordinates_StringList.call(this, item -> item.formatWKT(false)).join(","));
		text.append(")");
		return text.toString();
	}
	public static PolygonCoordinates from(final List<LineStringCoordinates> list) {
		return share(new GenericList<LineStringCoordinates>(list).toAnyList());
	}
	public final LineStringCoordinates get(final int index) {
		return Any_as_data_LineStringCoordinates.cast(this.getUntypedList().get(index));
	}
	public final boolean includes(final LineStringCoordinates item) {
		return this.indexOf(item) != -1;
	}
	public final int indexOf(final LineStringCoordinates item) {
		return this.indexOf(item, 0);
	}
	public final int indexOf(final LineStringCoordinates item, final int start) {
		return this.getUntypedList().indexOf(item, start);
	}
	public final void insertAll(final int index, final PolygonCoordinates list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}
	public final void insertAt(final int index, final LineStringCoordinates item) {
		this.getUntypedList().insertAt(index, item);
	}
	public Iterator<LineStringCoordinates> iterator() {
		return this.toGeneric().iterator();
	}
	public final LineStringCoordinates last() {
		return Any_as_data_LineStringCoordinates.cast(this.getUntypedList().last());
	}
	public final int lastIndexOf(final LineStringCoordinates item) {
		return this.lastIndexOf(item, Integer.MAX_VALUE);
	}
	public final int lastIndexOf(final LineStringCoordinates item, final int start) {
		return this.getUntypedList().lastIndexOf(item, start);
	}
	public static PolygonCoordinates of(LineStringCoordinates ... items) {
		final PolygonCoordinates rest_items = new PolygonCoordinates(items.length);
		for (LineStringCoordinates items_item: items) {
			rest_items.add(items_item);
		}
		return rest_items;
	}
	static PolygonCoordinates parseWKT(final String text) {
		return parseWKT(text, true);
	}
	static PolygonCoordinates parseWKT(final String text, final boolean kindRequired) {
		// expectKindParens is called even when the kind is not required, because the rings always
		// sit inside outer parentheses.
		final String body = WellKnownText.expectKindParens(text, "Polygon", kindRequired);
		final StringList parts = WellKnownText.splitWithComma(body);
		final PolygonCoordinates result = new PolygonCoordinates(parts.length());
		final int part_count = parts.length();
		for (int part_index = 0; part_index < part_count; ++part_index) {
			final String part = parts.get(part_index);
			// Each comma-separated part is parsed as a ring with kindRequired false, so a ring
			// carries no kind name of its own. A failure in any ring ends the whole parse.
			final LineStringCoordinates value = LineStringCoordinates.parseWKT(part, false);
			result.add(value);
		}
		// A body that splits into no parts yields no rings and is rejected here.
		if (result.length() < 1) {
			throw WellKnownTextException.withMessage(CharBuffer.join2("Invalid polygon coordinates (at least one ring is required): ", body));
		}
		return result;
	}
	public final void set(final int index, final LineStringCoordinates item) {
		this.getUntypedList().set(index, item);
	}
	public static PolygonCoordinates share(final ListBase list) {
		final UntypedList items = list.getUntypedList();
		int n = items.length();
		PolygonCoordinates result = new PolygonCoordinates(n);
		boolean replace = false;
		for (int i = 0; i < n; ++i) {
			// Only LineStringCoordinates elements are copied into the result. Any other element is
			// left out and sets replace, which is then passed to shareWith together with the
			// source list.
			Object item = items.get(i);
			if (item instanceof LineStringCoordinates) {
				final LineStringCoordinates castItem = (LineStringCoordinates) item;
				result.add(castItem);
			}
			else {
				replace = true;
			}
		}
		result.shareWith(list, replace);
		return result;
	}
	public final LineStringCoordinates single() {
		return Any_as_data_LineStringCoordinates.cast(this.getUntypedList().single());
	}
	public final PolygonCoordinates slice(final int start) {
		return this.slice(start, Integer.MAX_VALUE);
	}
	public final PolygonCoordinates slice(final int start, final int end) {
		final UntypedList list = getUntypedList();
		// startRange and endRange convert the requested bounds into indexes, and the result is
		// sized to endIndex minus startIndex. copy() is slice(0) and shares the ring objects
		// rather than copying them.
		final int startIndex = list.startRange(start);
		final int endIndex = list.endRange(end);
		final PolygonCoordinates result = new PolygonCoordinates(endIndex - startIndex);
		result.getUntypedList().addRange(list, startIndex, endIndex);
		return result;
	}
	public List<LineStringCoordinates> toGeneric() {
		return new GenericList<LineStringCoordinates>(this);
	}
}
