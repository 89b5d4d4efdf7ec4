/*
 * Exception for failed UTF-8 encoding or decoding; each of the two factories sets its fixed
 * message through both the constructor and setMessage.
 */
package com.sap.xscript.core;

public class UTF8Exception extends ExceptionBase {
	public static UTF8Exception cannotDecode() {
		return create("Cannot decode binary UTF-8 format to string. Some content must be invalid for UTF-8.");
	}

	public static UTF8Exception cannotEncode() {
		return create("Cannot encode string to UTF-8 binary format. Some content must be invalid for UTF-8.");
	}

	private static UTF8Exception create(String message) {
		UTF8Exception exception = new UTF8Exception(message, null);
		exception.setMessage(message);
		return exception;
	}

	protected UTF8Exception(String message, Throwable cause) {
		super(message, cause);
	}

	public UTF8Exception() {
	}
}
