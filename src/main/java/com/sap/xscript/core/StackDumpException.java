/*
 * ExceptionBase subclass with a public no-argument constructor and a protected message-and-cause
 * one.
 */
package com.sap.xscript.core;

public class StackDumpException extends ExceptionBase {
    // <constructor>
    protected StackDumpException(String message, Throwable cause) {
        super(message, cause);
    }
    public StackDumpException() {
    }
    // </constructor>

}
