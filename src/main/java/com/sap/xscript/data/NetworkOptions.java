/*
 * A mutable set of network settings. It holds the HTTP handler, request and response compression,
 * streaming of uploads and downloads, HTTP method tunneling with its method list and header name,
 * and whether gzip is acceptable. Compression and streaming default to on, tunneling defaults to
 * off, the tunneling header defaults to "X-HTTP-Method", and the handler starts as null.
 */
package com.sap.xscript.data;

import com.sap.xscript.http.HttpHandler;

public class NetworkOptions
{
    private HttpHandler httpHandler_;
    private boolean compressRequests_ = true;
    private boolean compressResponses_ = true;
    private boolean streamDownloads_ = true;
    private boolean streamUploads_ = true;
    private boolean allowTunneling_ = false;
    /**
     * Each instance gets its own empty list of tunneled methods.
     */
    private StringList tunneledMethods_ = new StringList();
    private String tunnelingHeader_ = "X-HTTP-Method";
    /**
     * This is the only volatile field. A value written by one thread is therefore visible to reads
     * on other threads without locking.
     */
    private volatile boolean gzipAcceptable_ = false;

    public final boolean getAllowTunneling()
    {
        return allowTunneling_;
    }

    public final boolean getCompressRequests()
    {
        return compressRequests_;
    }

    public final boolean getCompressResponses()
    {
        return compressResponses_;
    }

    public final boolean getGzipAcceptable()
    {
        return gzipAcceptable_;
    }

    public final HttpHandler getHttpHandler()
    {
        return httpHandler_;
    }

    public final boolean getStreamDownloads()
    {
        return streamDownloads_;
    }

    public final boolean getStreamUploads()
    {
        return streamUploads_;
    }

    public final StringList getTunneledMethods()
    {
        // Returns the stored list itself, so changes made through it change these options.
        return tunneledMethods_;
    }

    public final String getTunnelingHeader()
    {
        return tunnelingHeader_;
    }

    public final void setAllowTunneling(boolean value)
    {
        allowTunneling_ = value;
    }

    public final void setCompressRequests(boolean value)
    {
        compressRequests_ = value;
    }

    public final void setCompressResponses(boolean value)
    {
        compressResponses_ = value;
    }

    public final void setGzipAcceptable(boolean value)
    {
        gzipAcceptable_ = value;
    }

    public final void setHttpHandler(HttpHandler value)
    {
        httpHandler_ = value;
    }

    public final void setStreamDownloads(boolean value)
    {
        streamDownloads_ = value;
    }

    public final void setStreamUploads(boolean value)
    {
        streamUploads_ = value;
    }

    public final void setTunneledMethods(StringList value)
    {
        tunneledMethods_ = value;
    }

    public final void setTunnelingHeader(String value)
    {
        tunnelingHeader_ = value;
    }

}
