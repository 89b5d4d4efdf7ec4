/*
 * Maps the version codes 10 and 11 to "HTTP/1.0" and "HTTP/1.1"; any other code throws
 * UndefinedException.
 */
package com.sap.xscript.http;

import com.sap.xscript.core.UndefinedException;

public abstract class HttpVersion
{

  public static final int HTTP_1_0 = 10;
  public static final int HTTP_1_1 = 11;

  public static String getName(int version)
  {
    switch (version)
    {
      case HTTP_1_0:
      {
        return "HTTP/1.0";
      }
      case HTTP_1_1:
      {
        return "HTTP/1.1";
      }
      default:
      {
        throw new UndefinedException();
      }
    }
  }

}
