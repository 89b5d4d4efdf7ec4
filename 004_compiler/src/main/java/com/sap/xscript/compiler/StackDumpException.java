package com.sap.xscript.compiler;

/**
 * The protected constructor keeps a message and cause. The public one sets neither.
 */
class StackDumpException extends ExceptionBase {
    // <constructor>
    protected StackDumpException(String message, Throwable cause) {
        super(message, cause);
    }
    public StackDumpException() {
    }
    // </constructor>

}
