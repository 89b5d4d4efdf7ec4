/*
 * Wraps a byte stream that reads an HTTP response body and ties the end of reading to the end of
 * the request. readByte goes straight to the inner stream; close closes the inner stream, then
 * adds the microseconds since the start time to the timing metric and asks the provider to close
 * the request. The reference properties must be set before use, since their getters go through
 * CheckProperty.isDefined, and the start time must come from SystemClock.microTime because close
 * subtracts it from that clock.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.SystemClock;
import com.sap.xscript.http.HttpRequest;

/**
 * A downloaded media or stream body read from a still open HTTP request. Closing the stream
 * closes the request through the provider and adds the elapsed time to the metric. Closing twice
 * has no further effect.
 */
class GetByteStream extends ByteStream
{
    private OnlineODataProvider dataService_;
    private DataMetric timeTaken_;
    private HttpRequest httpRequest_;
    private long startTime_;
    private ByteStream innerStream_;
    private boolean closed_;

    public void close()
    {
        // closed_ is set before any work, so a second close returns without adding time or closing
        // the request again, even if the first close threw.
        if (closed_)
        {
            return;
        }
        closed_ = true;
        try
        {
            // The finally block records the time and closes the request even when closing the
            // inner stream throws; that exception still propagates afterwards.
            getInnerStream().close();
        }
        finally
        {
            getTimeTaken().add(SystemClock.microTime() - getStartTime());
            getDataService().closeHttpRequest(getHttpRequest());
        }
    }

    public int readByte()
    {
        return getInnerStream().readByte();
    }

    public final OnlineODataProvider getDataService()
    {
        return CheckProperty.isDefined(this, "dataService", dataService_);
    }

    public final HttpRequest getHttpRequest()
    {
        return CheckProperty.isDefined(this, "httpRequest", httpRequest_);
    }

    public final ByteStream getInnerStream()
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

    public final void setDataService(OnlineODataProvider value)
    {
        dataService_ = value;
    }

    public final void setHttpRequest(HttpRequest value)
    {
        httpRequest_ = value;
    }

    public final void setInnerStream(ByteStream value)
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
