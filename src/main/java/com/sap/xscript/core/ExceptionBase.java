/*
 * Base runtime exception that keeps its own message and cause fields and returns them from
 * getMessage and getCause. The protected constructor fills both, wrapping a cause that is not a
 * RuntimeException so it fits the field.
 */
package com.sap.xscript.core;

/**
 * Implements common exception functionality.
 */
public abstract class ExceptionBase extends RuntimeException 
{
    /**
     * The exception behind this one.
     */
    private RuntimeException cause_;
    private String message_;
    
    protected ExceptionBase(String message, Throwable cause) {
        super(message, cause);
        this.setMessage(message);
        this.setCause(cause instanceof RuntimeException ? (RuntimeException)cause : cause == null ? null : new RuntimeException(cause));
    }
    
    /**
     * Only the cause is stored, so getMessage returns null.
     */
    public ExceptionBase(Error error) {
        this.setCause(new RuntimeException(error));
    }
    
    public ExceptionBase() {
        
    }
    
    /**
     * Returns what the protected constructor or setCause stored.
     */
    public RuntimeException getCause() {
        return cause_;
    }
    
    public String getMessage() {
        return message_;
    }
    
    public void setCause(RuntimeException value) {
        cause_ = value;
    }
    
    public void setMessage(String value) {
        message_ = value;
    }
    
}
