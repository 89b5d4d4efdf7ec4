/*
 * Exception for data-query failures, created through static factories that pass the message or
 * cause both to the superclass constructor and to its setter. cannotParse builds text such as
 * "Cannot parse value 'x' as type 'int'." from the given value and type name.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;

public class DataQueryException extends DataException {

	protected DataQueryException(String message, Throwable cause) {
		super(message, cause);
	}

	public DataQueryException() {}

	public static DataQueryException cannotParse(String value, String type) {
		DataQueryException result;
		String join5_result;
		join5_result = CharBuffer.join5("Cannot parse value '", value, "' as type '", type, "'.");
		result = withMessage(join5_result);
		return result;
	}

	public static DataQueryException withCause(RuntimeException cause) {
		DataQueryException result;
		result = createWithCause(cause);
		return result;
	}

	public static DataQueryException withMessage(String message) {
		DataQueryException result;
		result = createWithMessage(message);
		return result;
	}

	/**
	 * The message stays null and the cause is given to both the constructor and setCause.
	 */
	private static DataQueryException createWithCause(RuntimeException cause) {
		DataQueryException x;
		x = new DataQueryException(null, cause);
		x.setCause(cause);
		return x;
	}

	private static DataQueryException createWithMessage(String message) {
		DataQueryException x;
		x = new DataQueryException(message, null);
		x.setMessage(message);
		return x;
	}
}
