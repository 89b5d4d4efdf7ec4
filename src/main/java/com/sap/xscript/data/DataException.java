/*
 * Abstract base for data exceptions that carries a boolean message flag, off by default, which
 * safe() switches on before returning the same exception so it can be chained.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.ExceptionBase;

/// @nodoc
public abstract class DataException extends ExceptionBase
{
    protected DataException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Starts false in both constructors; only setSafeMessage, also called by safe(), changes it.
     */
    private boolean safeMessage_ = false;

    public DataException()
    {
    }

    public final boolean getSafeMessage()
    {
        return safeMessage_;
    }

    public DataException safe()
    {
        this.setSafeMessage(true);
        return this;
    }

    public final void setSafeMessage(boolean value)
    {
        safeMessage_ = value;
    }
}
