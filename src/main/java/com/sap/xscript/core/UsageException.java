package com.sap.xscript.core;

/**
 * Signals a usage error.
 * A kind of <code>FatalException</code>.
 */
public class UsageException extends FatalException {

	/**
	 * Internal constructor, these are usually created by {@link #withMessage(String)}.
	 *
	 * @param message detail message
	 * @param cause cause
	 */
	protected UsageException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * No message or cause is given, so both stay at the superclass defaults.
	 */
	public UsageException() {
	}

	/**
	 * Creates an exception with the given message.
	 *
	 * @param message detail message
	 */
	public static UsageException withMessage(String message) {
		return newWithMessage(message);
	}

	/**
	 * Creates an UsageException with the given message.
	 */
	private static UsageException newWithMessage(String message) {
		UsageException exception = new UsageException(message, null);
		// The message goes to the superclass constructor and is also set here. The cause is always
		// `null` on this path.
		exception.setMessage(message);

		return exception;
	}

}
