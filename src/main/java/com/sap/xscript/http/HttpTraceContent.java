/*
 * Formats bytes as trace log lines, each with up to 20 bytes shown as hex digits in groups of four
 * bytes and as ASCII, with a dot for non-printable values. traceChunk accepts data in arbitrary
 * pieces, logging every complete 20-byte line and keeping the remainder in pending until a null
 * chunk signals the end.
 */
package com.sap.xscript.http;

import com.sap.xscript.core.Base16Binary;
import com.sap.xscript.core.ByteBuffer;
import com.sap.xscript.core.ByteFunction;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Logger;

abstract class HttpTraceContent
{

  public static void traceChunk(Logger logger, ByteBuffer pending,
      byte[] chunk_data)
  {
    // A null chunk_data is the end signal: it adds nothing but forces any remaining bytes out.
    boolean is_last_chunk = (chunk_data == null);
    if (chunk_data != null)
    {
      pending.append(chunk_data);
    }
    int buffer_len = pending.getLength();
    int offset = 0;
    // complete 20 bytes, can trace
    while (offset + 20 <= buffer_len)
    {
      int end = offset + 20;
      // ensure clean line
      ByteBuffer data = new ByteBuffer(20);
      data.append(pending.getRange(offset, end));
      traceData(logger, data);
      offset = end;
    }

    if (offset < buffer_len)
    {
      // remove traced bytes from pending
      ByteBuffer non_traced = new ByteBuffer(buffer_len - offset);
      non_traced.append(pending.getRange(offset, buffer_len));
      pending.clear();
      if (is_last_chunk)
      {
        // on last chunk: always trace, even less than 20 bytes
        traceData(logger, non_traced);
        pending.clear();
      }
      else
      {
        // not done yet, append the untraced data back to pending
        pending.append(non_traced.toBinary());
      }
    }
    else
    {
      // all bytes traced
      pending.clear();
    }
  }

  public static void traceData(Logger logger, ByteBuffer b)
  {
    // line content
    CharBuffer hex = new CharBuffer(40);
    CharBuffer asc = new CharBuffer(20);
    // Usually called with at most 20 bytes, but longer buffers are emitted in lines of 20.
    int count = b.getLength();
    {
      int __i = 0;
      while (__i < count)
      {
        int i = __i;
        int v = ByteFunction.toUnsigned(b.get(i));
        // v%16 is the low nibble and v/16 the high one, and the high nibble goes first. For v =
        // 74, the output is the digit 4 followed by the digit for 10.
        char v0 = Base16Binary.getIntAsChar((v % 16));
        char v1 = Base16Binary.getIntAsChar((v / 16));
        hex.add(v1);
        hex.add(v0);
        // Adds a space after bytes 3, 7, 11, and so on. Since 20 is a multiple of 4, each line
        // ends with a group boundary.
        if (((i % 4)) == 3)
        {
          hex.add((char) 32);
        }
        if ((v < 32) || (v >= 127))
        {
          // non-printable
          asc.add((char) (46));
        }
        else
        {
          asc.add((char) (v));
        }
        if (asc.getLength() == 20)
        {
          traceLine(logger, hex, asc);
          hex.clear();
          asc.clear();
        }
        __i++;
      }
    }
    if (asc.getLength() != 0)
    {
      // finish partial line (if needed)
      int padding = 20 - asc.getLength();
      {
        int __i = count;
        int __end = __i + padding;
        while (__i < __end)
        {
          int i = __i;
          hex.append("  ");
          if (((i % 4)) == 3)
          {
            hex.add((char) 32);
          }
          asc.add((char) 32);
          __i++;
        }
      }
      traceLine(logger, hex, asc);
    }
  }

  public static void traceLine(Logger logger, CharBuffer hex, CharBuffer asc)
  {
    // The line format is "|| " + hex + "|| " + ascii + " ||".
    logger.trace(CharBuffer.join5("|| ", hex.toString(), "|| ",
      asc.toString(), " ||"));
  }

}
