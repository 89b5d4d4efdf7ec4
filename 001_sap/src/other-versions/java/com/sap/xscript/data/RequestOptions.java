/*
 * Holds request flags: throwError defaults to true and online to false, and only same-package code
 * can read or change the online flag.
 */
package com.sap.xscript.data;

public class RequestOptions
{
    public boolean getThrowError()
    {
        return throwError_;
    }
    private boolean throwError_;

    public RequestOptions()
    {
        throwError_ = true;
        isOnline_ = false;
    }

    boolean isOnline()
    {
        return isOnline_;
    }
    private boolean isOnline_;

    void setOnline(boolean isOnline)
    {
        isOnline_ = isOnline;
    }

    public void setThrowError(boolean throwError)
    {
        throwError_ = throwError;
    }
}
