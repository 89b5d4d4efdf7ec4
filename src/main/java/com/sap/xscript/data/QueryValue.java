/*
 * Lets query expressions handle paths, literals and calls through one type. wrap stores a value in
 * a new wrapper, and unwrap or staticUnwrap give it back. The comparison helpers turn Java values
 * into DataValues and delegate to QueryOperator, so each filter has this value as its first
 * operand. getDataType and toString report on the wrapped value, not the wrapper.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.ObjectFunction;

/**
 * A value that a query expression can hold: a path (see the PropertyPath subclasses), a transform,
 * or a wrapper around any other data value (a literal, a function or operator call). Formatting
 * and evaluation look through the wrapper with unwrap. The comparison methods build a QueryFilter
 * with this value as the left operand, e.g. {@code property.equal("x").and(...)}.
 */
public class QueryValue extends DataValue {

	/**
	 * The wrapped value. Only wrap assigns it here.
	 */
	private DataValue value_;

	public QueryFilter all(DataPath lambda, QueryFilter test) {
		// Arguments follow QueryInternal.applyOperator: collection, lambda variable, predicate.
		return QueryFilter.from(new QueryOperatorCall(QueryOperator.ALL,
				new DataValueList().addNullable(this).addNullable(lambda).addNullable(test)));
	}

	public QueryFilter any(DataPath lambda, QueryFilter test) {
		// The same three-argument order as all.
		return QueryFilter.from(new QueryOperatorCall(QueryOperator.ANY,
				new DataValueList().addNullable(this).addNullable(lambda).addNullable(test)));
	}

	public QueryFilter equal(DataValue value) {
		return QueryOperator.equal(this, value);
	}

	public QueryFilter equal(String value) {
		// The overloads box Java values as StringValue, BooleanValue, IntValue or LongValue, so
		// equal(5) and equal(5L) produce literals of different data types.
		return equal(StringValue.of(value));
	}

	public QueryFilter equal(boolean value) {
		return equal(BooleanValue.of(value));
	}

	public QueryFilter equal(int value) {
		return equal(IntValue.of(value));
	}

	public QueryFilter equal(long value) {
		return equal(LongValue.of(value));
	}

	@Override
	public DataType getDataType() {
		// A wrapper has the type of what it wraps. A value with nothing wrapped (e.g. a transform)
		// is a plain data value.
		DataValue value = unwrap();
		// Checking for this stops a subclass whose unwrap returns itself from recursing into
		// getDataType forever.
		if (value == null || value == this) {
			return DataType.forCode(DataType.DATA_VALUE);
		}
		return value.getDataType();
	}

	public QueryFilter greaterEqual(int value) {
		return QueryOperator.binary(QueryOperator.GREATER_EQUAL, this, IntValue.of(value));
	}

	public QueryFilter notEqual(long value) {
		return QueryOperator.binary(QueryOperator.NOT_EQUAL, this, LongValue.of(value));
	}

	/**
	 * The test "this ne null".
	 */
	public QueryFilter notNull() {
		// The null right operand makes this a comparison against null.
		return QueryOperator.binary(QueryOperator.NOT_EQUAL, this, null);
	}

	/**
	 * Null or a DataValue unwrapped from a QueryValue.
	 */
	public static DataValue staticUnwrap(DataValue value) {
		if (value instanceof QueryValue) {
			QueryValue queryValue = (QueryValue) value;
			return queryValue.unwrap();
		}
		return value;
	}

	@Override
	public String toString() {
		return ObjectFunction.toString(unwrap());
	}

	/**
	 * The wrapped value. Subclasses that are values themselves (paths) return this.
	 */
	public DataValue unwrap() {
		return value_;
	}

	/**
	 * A QueryValue is returned as it is. Any other value is wrapped.
	 */
	public static QueryValue wrap(DataValue value) {
		// Wrapping is idempotent: wrap(wrap(x)) returns the same object as wrap(x).
		if (value instanceof QueryValue) {
			return (QueryValue) value;
		}
		// Each other value gets a new wrapper, so wrapping the same literal twice gives two
		// distinct objects.
		QueryValue x = new QueryValue();
		x.value_ = value;
		return x;
	}

}
