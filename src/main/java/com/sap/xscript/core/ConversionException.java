package com.sap.xscript.core;

//#################### ConversionException ####################
/**
Signals a conversion failure, wrapping the exception that caused it.
**/
public class ConversionException extends FatalException {

//----------------------------------------------------------------------
// Construction
//----------------------------------------------------------------------

//#### Public constructors ####
    public ConversionException() {
    }

//#### Protected constructors ####
    protected ConversionException(String message,
            Throwable cause) {
        super(message, cause);
    }

//#### Static functions ####
    public static ConversionException withCause(RuntimeException cause) {
        // The message is null, so only the cause carries detail. The cause goes to the superclass
        // constructor and is also set through setCause.
        ConversionException x = new ConversionException(null, cause);
        x.setCause(cause);
        return x;
    }

}
