package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

class InjectedSQLException
{

    /** The exception being handled. */
    public final com.sap.xscript.data.DataException getError()
    {
        return CheckProperty.isDefined(this, "error", error_);
    }

    /** The method that generated the exception. */
    public final String getMethod()
    {
        return method_;
    }

    /** The exception being handled. */
    public final void setError(com.sap.xscript.data.DataException value)
    {
        error_ = value;
    }

    /** The method that generated the exception. */
    public final void setMethod(String value)
    {
        method_ = value;
    }

    private com.sap.xscript.data.DataException error_;
    /**
     * method_ starts as an empty string. error_ has no default, and getError checks through
     * CheckProperty that it was set.
     */
    private String method_ = "";
}
