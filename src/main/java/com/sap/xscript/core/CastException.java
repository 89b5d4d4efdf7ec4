/*
 * Fatal exception for failed casts. Its factory writes a message naming the target type and, when
 * the value is not null, the class reported by ClassName.of.
 */
package com.sap.xscript.core;

//#################### CastException ####################
public class CastException extends FatalException {

    public static CastException cannotCast(Object value,
            String type) {
        // A null value has no class to report, so a separate message names only the target type.
        if (value == null) {
            return withMessage(CharBuffer.join3("Cannot cast null value to type '", type, "'."));
        }
        return withMessage(CharBuffer.join5("Cannot cast value of type '", ClassName.of(value), "' to value of type '", type, "'."));
    }

//----------------------------------------------------------------------
// Construction
//----------------------------------------------------------------------

//#### Public constructors ####
    public CastException() {
    }

//#### Protected constructors ####
    protected CastException(String message,
            Throwable cause) {
        super(message, cause);
    }

//#### Static functions ####
    public static CastException withMessage(String message) {
        // The message goes both to the superclass constructor and to setMessage.
        CastException x = new CastException(message, null);
        x.setMessage(message);
        return x;
    }

}
