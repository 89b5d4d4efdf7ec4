/*
 * Signals a bad list index as a FatalException subtype, created either empty or through
 * withMessage.
 */
package com.sap.xscript.core;

public class ListIndexException extends FatalException
{
    @SuppressWarnings("hiding")
    protected ListIndexException(String   message,
                                 Throwable cause)
    {
        super(message, cause);
    }

    public ListIndexException()
    {
    }

public static ListIndexException withMessage(String message)
    {
        return create(message);
    }

    private static ListIndexException create(String  message)
    {
        // Passes the message to the constructor with a null cause and also sets it through
        // setMessage.
        ListIndexException x = new ListIndexException(message, null);
        x.setMessage(message);
        return x;
    }
}
