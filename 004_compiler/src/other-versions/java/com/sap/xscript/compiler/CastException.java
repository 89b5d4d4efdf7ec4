/*
 * Builds the FatalException subtype raised when a value cannot be converted. cannotCast picks a
 * message for null or non-null input and names the runtime class through ClassName.of. create
 * hands the message both to the constructor and to setMessage.
 */
package com.sap.xscript.compiler;

class CastException extends FatalException {

    protected CastException(String message, Throwable cause) {
        super(message, cause);
    }

    public CastException() {
    }

    public static CastException cannotCast(Object value, String type) {
        if (value == null) {
            return withMessage("Cannot cast null value to type '" + type + "'.");
        }
        return withMessage("Cannot cast value of type '" + ClassName.of(value) + "' to value of type '" + type + "'.");
    }

    public static CastException withMessage(String message) {
        return create(message);
    }

    private static CastException create(String message) {
        CastException result = new CastException(message, null);
        result.setMessage(message);
        return result;
    }
}
