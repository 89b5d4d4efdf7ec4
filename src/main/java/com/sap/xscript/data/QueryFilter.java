/*
 * Wraps one DataValue as a boolean query filter and builds compound filters from it. and and or
 * pass both inner values to QueryOperator.binary, and not wraps a NOT operator call. As a result,
 * combined filters nest the inner values rather than QueryFilter objects.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.ObjectFunction;

/**
 * A query filter ($filter): wraps a query value that evaluates to a boolean, such as an operator
 * call "Name eq 'x'". Filters combine with and, or and not.
 */
public class QueryFilter extends DataValue {

	/**
	 * Set by from or setValue; getValue reads it through CheckProperty.isDefined.
	 */
	private DataValue value_;

	public QueryFilter and(QueryFilter test) {
		return QueryOperator.binary(QueryOperator.AND, getValue(), test.getValue());
	}

	/**
	 * A QueryFilter is returned as it is. Any other value is wrapped.
	 */
	public static QueryFilter from(DataValue value) {
		// Returning an existing filter unchanged keeps a filter from being wrapped inside another.
		if (value instanceof QueryFilter) {
			return (QueryFilter) value;
		}
		QueryFilter x = new QueryFilter();
		x.setValue(value);
		return x;
	}

	@Override
	public DataType getDataType() {
		return QueryDataType.QUERY_FILTER;
	}

	public final DataValue getValue() {
		return CheckProperty.isDefined(this, "value", value_);
	}

	public QueryFilter not() {
		// The inner value is added as the only argument of the NOT call.
		return QueryFilter.from(new QueryOperatorCall(QueryOperator.NOT,
				new DataValueList().addNullable(getValue())));
	}

	public QueryFilter or(QueryFilter test) {
		return QueryOperator.binary(QueryOperator.OR, getValue(), test.getValue());
	}

	public final void setValue(DataValue value) {
		value_ = value;
	}

	@Override
	public String toString() {
		// The inner value's own toString output is inlined as the value member.
		return CharBuffer.join3("{\"@type\":\"QueryFilter\",\"value\":",
				ObjectFunction.toString(getValue()), "}");
	}

}
