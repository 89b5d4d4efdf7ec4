/*
 * Exception type for an empty list; withMessage passes the message to the constructor and also
 * sets it through setMessage, leaving the cause null.
 */
package com.sap.xscript.core;

public class EmptyListException extends FatalException
{
    protected EmptyListException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public EmptyListException()
    {
    }
    
    public static EmptyListException withMessage(String message)
    {
        return create(message);
    }

    private static EmptyListException create(String message)
    {
        EmptyListException x = new EmptyListException(message, null);
        x.setMessage(message);
        return x;
    }
}
