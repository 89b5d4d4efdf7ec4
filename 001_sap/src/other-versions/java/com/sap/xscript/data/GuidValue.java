/*
 * Wraps a GUID as a data value with type code 18. Ordering and equality compare the GUIDs' binary
 * forms, and the text forms delegate to the GUID. Instances come only from of, ofNullable, parse
 * and random, each through _new1.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.BinaryFunction;
import com.sap.xscript.core.BinaryOperator;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.GUID;
import com.sap.xscript.core.NullableObject;

public class GuidValue extends DataValue {

	public static int compare(GuidValue x, GuidValue y) {
		byte[] a = x.getValue().toBinary();
		byte[] b = y.getValue().toBinary();
		return BinaryFunction.compareTo(a, b);
	}

	/**
	 * Two nulls are equal; exactly one null is not equal.
	 */
	public static boolean equal(GuidValue x, GuidValue y) {
		if (x == null || y == null) {
			return (x == null) == (y == null);
		}
		else return BinaryOperator.equal(x.getValue().toBinary(), y.getValue().toBinary());
	}

	public static GuidValue of(GUID value) {
		return _new1(value);
	}

	public static GuidValue ofNullable(GUID nullable) {
		// A null argument gives a null result rather than a wrapped value.
		return nullable == null ? null : _new1((GUID)NullableObject.getValue(nullable));
	}

	public static GuidValue parse(String arg) {
		return _new1(GUID.fromString(arg));
	}

	public static GuidValue random() {
		return _new1(GUID.newRandom());
	}

	private GUID value_;

	private GuidValue() {
	}

	@Override
	public DataType getDataType() {
		return DataType.forCode(18);
	}

	public GUID getValue() {
		// Goes through CheckProperty.isDefined with the name "GuidValue.value" instead of
		// returning the field directly.
		return (GUID)CheckProperty.isDefined(this, "GuidValue.value", value_);
	}

	public byte[] toBinary() {
		return getValue().toBinary();
	}

	@Override
	public String toString() {
		// The default text is the toString36 form.
		return getValue().toString36();
	}

	public String toString32() {
		return getValue().toString32();
	}

	public String toString36() {
		return getValue().toString36();
	}

	private static GuidValue _new1(GUID value) {
		GuidValue result = new GuidValue();
		result.value_ = value;
		return result;
	}
}
