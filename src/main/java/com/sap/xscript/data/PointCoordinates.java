/*
 * Holds a point's coordinates as an ordered list of doubles, each boxed as DoubleValue in the
 * untyped list from ListBase. Positions carry the meaning: index 0 is X or longitude, 1 is Y or
 * latitude, 2 is Z or altitude, and M is whatever element is last. The with* factories build lists
 * of 2 to 4 values. The setX/setY/setZ methods pad short lists with zeros before writing.
 * formatWKT and parseWKT convert to and from a well-known-text body, where coordinates are
 * separated by single spaces, using SchemaFormat for the numbers and WellKnownText for the kind
 * and parentheses.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.NullableDouble;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class PointCoordinates extends ListBase implements Iterable<Double> {
	public PointCoordinates() {
		this(4);
	}
	public static final PointCoordinates empty = new PointCoordinates(Integer.MIN_VALUE);
	public PointCoordinates(int capacity) {
		super(capacity);
	}
	public final void add(final double item) {
		getUntypedList().add(DoubleValue.of(item));
	}
	public final void addAll(final PointCoordinates list) {
		getUntypedList().addAll(list.getUntypedList());
	}
	public final PointCoordinates addThis(final double item) {
		this.add(item);
		return this;
	}
	public final PointCoordinates copy() {
		return slice(0);
	}
	public final PointCoordinates filter(final Function1<Double, Boolean> predicate) {
		// The result starts with capacity min(length, 4), because the number of matching
		// coordinates is not known in advance.
		int n = this.length();
		if (n > 4) {
			n = 4;
		}
		final PointCoordinates result = new PointCoordinates(n);
		final PointCoordinates item_list = this;
		final int item_count = item_list.length();
		for (int item_index = 0; item_index < item_count; ++item_index) {
			final double item = item_list.get(item_index);
			if (predicate.call(item).booleanValue()) {
				result.add(item);
			}
		}
		return result;
	}
	public final double first() {
		return DoubleValue.unwrap(this.getUntypedList().first());
	}
	String formatWKT() {
		return formatWKT(true, true);
	}
	String formatWKT(final boolean kindRequired) {
		return formatWKT(kindRequired, true);
	}
	/**
	 * kindRequired adds the "Point" prefix, and the parentheses appear when either flag is set.
	 * With (true, true) the text is "Point(" plus the formatted values plus ")". With (false,
	 * true) it is the same text without "Point", and with (false, false) it is only the values.
	 * Each value is formatted by SchemaFormat.formatDouble and joined with a single space.
	 */
	String formatWKT(final boolean kindRequired, final boolean parenthesesRequired) {
		final CharBuffer text = new CharBuffer();
		text.append((kindRequired ? "Point" : ""));
		if (kindRequired || parenthesesRequired) {
			text.append("(");
		}
		text.append(List_map_PointCoordinates_StringList.call(this, item -> SchemaFormat.formatDouble(item)).join(" "));
		if (kindRequired || parenthesesRequired) {
			text.append(")");
		}
		return text.toString();
	}
	public static PointCoordinates from(final List<Double> list) {
		// GenericList.OfDouble adapts the java list of Double, and share then keeps the elements
		// that are DoubleValue instances.
		return share(new GenericList.OfDouble(list).toAnyList());
	}
	public final double get(final int index) {
		return DoubleValue.unwrap(this.getUntypedList().get(index));
	}
	public double getAltitude() {
		return this.getZ();
	}
	public double getLatitude() {
		return this.getY();
	}
	public double getLongitude() {
		return this.getX();
	}
	/**
	 * M is simply the last element, so it is a separate value only when there are 3 or 4
	 * coordinates. On [x, y] it returns y, and on a list built by withXYZ it returns z.
	 */
	public double getM() {
		return this.last();
	}
	public double getMeasure() {
		return this.getM();
	}
	/**
	 * X, Y and Z read the fixed indexes 0, 1 and 2. A list with fewer elements leaves the outcome
	 * to the untyped list's get.
	 */
	public double getX() {
		return this.get(0);
	}
	public double getY() {
		return this.get(1);
	}
	public double getZ() {
		return this.get(2);
	}
	public final boolean includes(final double item) {
		return this.indexOf(item) != -1;
	}
	public final int indexOf(final double item) {
		return this.indexOf(item, 0);
	}
	public final int indexOf(final double item, final int start) {
		return this.getUntypedList().indexOf(DoubleValue.of(item), start);
	}
	public final void insertAll(final int index, final PointCoordinates list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}
	public final void insertAt(final int index, final double item) {
		this.getUntypedList().insertAt(index, DoubleValue.of(item));
	}
	public Iterator<Double> iterator() {
		return this.toGeneric().iterator();
	}
	public final double last() {
		return DoubleValue.unwrap(this.getUntypedList().last());
	}
	public final int lastIndexOf(final double item) {
		return this.lastIndexOf(item, Integer.MAX_VALUE);
	}
	public final int lastIndexOf(final double item, final int start) {
		return this.getUntypedList().lastIndexOf(DoubleValue.of(item), start);
	}
	public static PointCoordinates of(double ... items) {
		final PointCoordinates rest_items = new PointCoordinates(items.length);
		for (double items_item: items) {
			rest_items.add(items_item);
		}
		return rest_items;
	}
	static PointCoordinates parseWKT(final String text) {
		return parseWKT(text, true);
	}
	static PointCoordinates parseWKT(final String text, final boolean kindRequired) {
		String body = StringFunction.trim(text);
		// expectKindParens runs when the kind is required or the trimmed body opens with "(". With
		// kindRequired false, a bare "1 2" skips that step and is split directly.
		if (kindRequired || StringFunction.startsWith(body, "(")) {
			body = WellKnownText.expectKindParens(body, "Point", kindRequired);
		}
		final StringList parts = WellKnownText.splitWithSpace(body);
		final PointCoordinates result = new PointCoordinates(parts.length());
		final int part_count = parts.length();
		for (int part_index = 0; part_index < part_count; ++part_index) {
			final String part = parts.get(part_index);
			// Any part that SchemaFormat.parseDouble cannot read gives null, and the whole parse
			// then fails with the full body in the message.
			final Double value = SchemaFormat.parseDouble(part);
			if (value == null) {
				throw WellKnownTextException.withMessage(CharBuffer.join2("Invalid point coordinates: ", body));
			}
			final double coord_value = NullableDouble.getValue(value);
			result.add(coord_value);
		}
		// A point needs at least X and Y, so a body such as "5" fails here even though it parsed
		// as a number.
		if (result.length() < 2) {
			throw WellKnownTextException.withMessage(CharBuffer.join2("Invalid point coordinates (at least two dimensions are required): ", body));
		}
		return result;
	}
	public final void set(final int index, final double item) {
		this.getUntypedList().set(index, DoubleValue.of(item));
	}
	public void setAltitude(final double value) {
		this.setZ(value);
	}
	public void setLatitude(final double value) {
		this.setY(value);
	}
	public void setLongitude(final double value) {
		this.setX(value);
	}
	public void setX(final double value) {
		// Missing positions are padded with 0.0 before writing. For example, setZ on an empty list
		// yields [0.0, 0.0, z], and on [x, y] it adds a single 0.0 first.
		while (this.length() < 1) {
			this.add(0.0);
		}
		this.set(0, value);
	}
	public void setY(final double value) {
		while (this.length() < 2) {
			this.add(0.0);
		}
		this.set(1, value);
	}
	public void setZ(final double value) {
		while (this.length() < 3) {
			this.add(0.0);
		}
		this.set(2, value);
	}
	public static PointCoordinates share(final ListBase list) {
		final UntypedList items = list.getUntypedList();
		int n = items.length();
		PointCoordinates result = new PointCoordinates(n);
		boolean replace = false;
		for (int i = 0; i < n; ++i) {
			Object item = items.get(i);
			// Only DoubleValue elements are unwrapped into the result. Any other element is
			// dropped and sets replace, which is then passed to shareWith together with the source
			// list.
			if (item instanceof DoubleValue) {
				final double castItem = DoubleValue.unwrap(item);
				result.add(castItem);
			}
			else {
				replace = true;
			}
		}
		result.shareWith(list, replace);
		return result;
	}
	public final double single() {
		return DoubleValue.unwrap(this.getUntypedList().single());
	}
	public final PointCoordinates slice(final int start) {
		return this.slice(start, Integer.MAX_VALUE);
	}
	public final PointCoordinates slice(final int start, final int end) {
		final UntypedList list = getUntypedList();
		final int startIndex = list.startRange(start);
		final int endIndex = list.endRange(end);
		final PointCoordinates result = new PointCoordinates(endIndex - startIndex);
		result.getUntypedList().addRange(list, startIndex, endIndex);
		return result;
	}
	public List<Double> toGeneric() {
		return new GenericList.OfDouble(this);
	}
	/**
	 * The arguments are swapped into X/Y order. withLatitudeLongitude(48.1, 11.6) stores [11.6,
	 * 48.1], so latitude lands at index 1.
	 */
	public static PointCoordinates withLatitudeLongitude(final double latitude, final double longitude) {
		return withXY(longitude, latitude);
	}
	public static PointCoordinates withXY(final double x, final double y) {
		return new PointCoordinates(2).addThis(x).addThis(y);
	}
	/**
	 * withXYM and withXYZ both produce three values and the list does not record which kind it is.
	 * On an XYM point, getZ therefore returns m, just as getM does.
	 */
	public static PointCoordinates withXYM(final double x, final double y, final double m) {
		return new PointCoordinates(3).addThis(x).addThis(y).addThis(m);
	}
	public static PointCoordinates withXYZ(final double x, final double y, final double z) {
		return new PointCoordinates(3).addThis(x).addThis(y).addThis(z);
	}
	public static PointCoordinates withXYZM(final double x, final double y, final double z, final double m) {
		return new PointCoordinates(4).addThis(x).addThis(y).addThis(z).addThis(m);
	}
}
