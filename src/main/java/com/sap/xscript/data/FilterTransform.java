/*
 * Wraps a QueryFilter as a $apply transform. The constructor is private, so instances come only
 * from of.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

/**
 * The $apply transform "filter(...)", holding the filter it applies.
 */
public class FilterTransform extends TransformValue {

	private FilterTransform() {
	}

	public final QueryFilter getQueryFilter() {
		// The check in CheckProperty.isDefined applies to whatever filter was passed to of.
		return CheckProperty.isDefined(this, "queryFilter", this.queryFilter_);
	}

	public static FilterTransform of(QueryFilter queryFilter) {
		FilterTransform x = new FilterTransform();
		x.queryFilter_ = queryFilter;
		return x;
	}

	private QueryFilter queryFilter_;

}
