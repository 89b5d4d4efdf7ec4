/*
 * Holds one sort key as a mutable value and order pair. of and setValue assign the value, and
 * getValue goes through CheckProperty.isDefined, so reading it depends on that check. getPath,
 * toProperty and toString all read through getValue.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.ObjectFunction;

/**
 * One $orderby item: a query value and its sort order, which starts as ascending.
 */
public class SortItem {

	public final SortOrder getOrder() {
		return this.order_;
	}

	/**
	 * The value as a path. Throws DataQueryException when the value is not a property path (e.g. a
	 * function call).
	 */
	public DataPath getPath() {
		QueryValue value = this.getValue();
		if (value instanceof PropertyPath) {
			PropertyPath path = (PropertyPath) value;
			return path.toPath();
		}
		throw DataQueryException.withMessage(CharBuffer
				.join2("Sort item does not reference a property path: ", ObjectFunction.toString(this)));
	}

	public final QueryValue getValue() {
		return CheckProperty.isDefined(this, "value", this.value_);
	}

	/**
	 * Builds an ascending item.
	 */
	public static SortItem of(QueryValue value) {
		SortItem x = new SortItem();
		x.setValue(value);
		return x;
	}

	public final void setOrder(SortOrder value) {
		this.order_ = value;
	}

	public final void setValue(QueryValue value) {
		this.value_ = value;
	}

	/**
	 * A Property, or a path with no parent, gives its property. Any other value gives null.
	 */
	public Property toProperty() {
		QueryValue value = this.getValue();
		if (value instanceof Property) {
			return (Property) value;
		}
		if (value instanceof DataPath) {
			DataPath path = (DataPath) value;
			// A nested path such as "a/b" has a parent path and gives null.
			return path.getParentPath() == null ? path.getDefinedProperty() : null;
		}
		return null;
	}

	public String toString() {
		AnyMap map = new AnyMap();
		map.set("@type", StringValue.of("SortItem"));
		map.set("value", StringValue.of(this.getValue().toString()));
		// Any order other than DESCENDING prints as "asc".
		map.set("order", StringValue.of(this.getOrder() == SortOrder.DESCENDING ? "desc" : "asc"));
		return map.toString();
	}

	private QueryValue value_;
	private SortOrder order_ = SortOrder.ASCENDING;

}
