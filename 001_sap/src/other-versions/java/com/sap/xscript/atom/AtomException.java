/*
 * An Atom-specific DataFormatException; withMessage passes the message to the constructor and also
 * stores it through setMessage.
 */
package com.sap.xscript.atom;

import com.sap.xscript.data.DataFormatException;

public class AtomException extends DataFormatException {
	protected AtomException(String message, Throwable cause) {
		super(message, cause);
	}

	private AtomException() {
		super();
	}

	public static AtomException withMessage(String param_message) {
		return create(param_message);
	}

	private static AtomException create(String message) {
		AtomException x = new AtomException(message, null);
		x.setMessage(message);
		return x;
	}
}
