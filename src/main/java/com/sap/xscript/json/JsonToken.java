/*
 * Base type for JSON tokens: getType reports one of the kind codes below, and the token stream and
 * its callers compare those codes to decide what comes next.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.ClassName;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.UsageException;

public abstract class JsonToken {
	public static final int NULL_VALUE = 0;
	public static final int BOOLEAN_VALUE = 1;
	public static final int NUMBER_VALUE = 2;
	public static final int STRING_VALUE = 3;
	public static final int COLON_CHAR = 4;
	public static final int COMMA_CHAR = 5;
	public static final int BEGIN_ARRAY = 6;
	public static final int END_ARRAY = 7;
	public static final int BEGIN_OBJECT = 8;
	public static final int END_OBJECT = 9;
	public static final int END_STREAM = 10;
	static final int TICK_VALUE = 11;

	public abstract int getType();

	/**
	 * Always throws a JsonException. A one-char expectation is quoted, so ":" gives "Expected ':',
	 * found ...", while a longer word such as value stays bare.
	 */
	void throwExpected(String what) {
		String expected;
		if (what.length() == 1) {
			expected = CharBuffer.join3("'", what, "'");
		}
		else {
			expected = what;
		}
		throw JsonException.withMessage(CharBuffer.join2(CharBuffer.join4("Expected ", expected, ", found ", ObjectFunction.toString(this)), "."));
	}

	/**
	 * This base version throws a usage error naming the concrete class, in the form X.toElement.
	 */
	JsonElement toElement() {
		throw UsageException.withMessage(CharBuffer.join2(ClassName.unqualified(this), ".toElement"));
	}

	public abstract String toString();
}
