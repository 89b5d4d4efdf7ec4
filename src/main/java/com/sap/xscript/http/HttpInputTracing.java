/*
 * Extends the byte counter so that each byte read is also collected in trace_ and logged as hex
 * and ASCII lines through HttpTraceContent.traceData. The buffer is flushed each time the shared
 * count reaches a multiple of 20, and once more when the input ends, so no read byte is left
 * unlogged.
 */
package com.sap.xscript.http;

import com.sap.xscript.core.ByteBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Logger;
import com.sap.xscript.core.MutableLong;
import com.sap.xscript.data.ByteStream;

class HttpInputTracing extends HttpInputCounter
{

  private Logger logger_;
  private ByteBuffer trace_;

  HttpInputTracing()
  {
    trace_ = new ByteBuffer();
  }

  final private Logger getLogger()
  {
    return CheckProperty.isDefined(this, "logger", this.logger_);
  }

  final ByteBuffer getTrace()
  {
    return this.trace_;
  }

  @Override
  public int readByte()
  {
    ByteStream input = this.getInput();
    ByteBuffer trace = this.getTrace();
    int b = input.readByte();
    if (b != -1)
    {
      MutableLong count = this.getCount();
      trace.add((byte) b);
      count.add(1l);
      long n = count.getValue();
      // The flush is triggered by the total count, not by the buffer length. If count starts at 5,
      // the first flush comes after 15 bytes.
      if (((n % 20)) == 0l)
      {
        HttpTraceContent.traceData(this.getLogger(), trace);
        trace.clear();
      }
    }
    else
    {
      // ensure complete trace
      if (trace.getLength() != 0)
      {
        HttpTraceContent.traceData(this.getLogger(), trace);
        trace.clear();
      }
    }
    return b;
  }

  private void setLogger(Logger logger)
  {
    this.logger_ = logger;
  }

  final void setTrace(ByteBuffer trace)
  {
    this.trace_ = trace;
  }

  /**
   * The declared return type is the base counter, so callers treat tracing and plain counting
   * alike.
   */
  public static HttpInputCounter wrapAndTrace(Logger logger, ByteStream input,
      MutableLong count)
  {
    return create(input, logger, count);
  }

  private static HttpInputTracing create(final ByteStream input,
      final Logger logger, final MutableLong count)
  {
    HttpInputTracing x = new HttpInputTracing();
    x.setInput(input);
    x.setLogger(logger);
    x.setCount(count);
    return x;
  }

}
