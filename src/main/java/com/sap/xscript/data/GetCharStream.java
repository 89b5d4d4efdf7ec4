/*
 * Wraps a character stream over an HTTP response body so the request's bookkeeping happens once
 * reading ends. readChar passes through to the inner stream. close closes the inner stream,
 * updates the time, byte and gzip metrics from the request, and hands the request back to the
 * provider. optimized lets a caller swap a response that was not streamed for a plain string
 * stream and release the request at once. Every reference property must be set first, since the
 * getters check them with CheckProperty.isDefined, and the start time must come from
 * SystemClock.microTime.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.SystemClock;
import com.sap.xscript.http.HttpRequest;

/**
 * A response body read from a still open HTTP request. Closing the stream closes the request
 * through the provider and adds the elapsed time, the bytes read and any gzip bytes to the
 * metrics. Closing twice has no further effect.
 */
class GetCharStream extends CharStream
{
    private OnlineODataProvider dataService_;
    private DataMetric timeTaken_;
    private DataMetric bytesRead_;
    private DataMetric gzipBytes_;
    private HttpRequest httpRequest_;
    private long startTime_;
    private CharStream innerStream_;
    private boolean closed_;

    public void close()
    {
        if (closed_)
        {
            return;
        }
        // Marked closed first, so the close called from optimized, or any later call, returns at
        // once and metrics are never counted twice.
        closed_ = true;
        // Held in a local so the finally block uses the same request for all three metrics and for
        // closing it.
        HttpRequest request = getHttpRequest();
        try
        {
            getInnerStream().close();
        }
        finally
        {
            // Recorded in the finally block, so the metrics are updated and the request closed
            // even when closing the inner stream throws.
            getTimeTaken().add(SystemClock.microTime() - getStartTime());
            getBytesRead().add(request.getResponseDataCount());
            // A zero gzip count leaves that metric untouched; the byte count is always added, even
            // when it is zero.
            if (request.getResponseGzipCount() != 0L)
            {
                getGzipBytes().add(request.getResponseGzipCount());
            }
            getDataService().closeHttpRequest(request);
        }
    }

    /**
     * A response that was not streamed is already held in full: its text is read out and the
     * request closed at once, giving a plain string stream. A streamed response stays as it is.
     */
    public CharStream optimized()
    {
        if (getHttpRequest().getStreamResponse())
        {
            return this;
        }
        // The text is read in full before close, which then records the metrics and releases the
        // request.
        String text = getInnerStream().readAndClose();
        close();
        // Callers must continue with the returned stream, because this one is closed by now.
        return CharStream.fromString(text);
    }

    public int readChar()
    {
        return getInnerStream().readChar();
    }

    public final DataMetric getBytesRead()
    {
        return CheckProperty.isDefined(this, "bytesRead", bytesRead_);
    }

    public final OnlineODataProvider getDataService()
    {
        return CheckProperty.isDefined(this, "dataService", dataService_);
    }

    public final DataMetric getGzipBytes()
    {
        return CheckProperty.isDefined(this, "gzipBytes", gzipBytes_);
    }

    public final HttpRequest getHttpRequest()
    {
        return CheckProperty.isDefined(this, "httpRequest", httpRequest_);
    }

    public final CharStream getInnerStream()
    {
        return CheckProperty.isDefined(this, "innerStream", innerStream_);
    }

    public final long getStartTime()
    {
        return startTime_;
    }

    public final DataMetric getTimeTaken()
    {
        return CheckProperty.isDefined(this, "timeTaken", timeTaken_);
    }

    public final void setBytesRead(DataMetric value)
    {
        bytesRead_ = value;
    }

    public final void setDataService(OnlineODataProvider value)
    {
        dataService_ = value;
    }

    public final void setGzipBytes(DataMetric value)
    {
        gzipBytes_ = value;
    }

    public final void setHttpRequest(HttpRequest value)
    {
        httpRequest_ = value;
    }

    public final void setInnerStream(CharStream value)
    {
        innerStream_ = value;
    }

    public final void setStartTime(long value)
    {
        startTime_ = value;
    }

    public final void setTimeTaken(DataMetric value)
    {
        timeTaken_ = value;
    }
}
