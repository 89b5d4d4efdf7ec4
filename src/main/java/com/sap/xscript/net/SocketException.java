/*
 * Exception for socket failures, built through three static factories that take a cause, a
 * message, or both. Each factory passes message and cause to the constructor and also calls
 * setMessage or setCause on the new instance; withCause leaves the message null.
 */
package com.sap.xscript.net;

import com.sap.xscript.core.ExceptionBase;

public class SocketException extends ExceptionBase {
  protected SocketException(String m, Throwable c) {
    super(m, c);
  }
  
  public SocketException() {
  }
 
  public  static SocketException withCause(RuntimeException t) {
    return _new1(t);
  }
  
  public  static SocketException withCauseAndMessage(RuntimeException t, String s) {
    return _new2(s, t);
  }
  
  public  static SocketException withMessage(String s) {
    return _new3(s);
  }
  private static SocketException _new1(RuntimeException t) {
    SocketException r = new SocketException(null, t);
    r.setCause(t);
    return r;
  }
  private static SocketException _new2(String m, RuntimeException t) {
    SocketException r = new SocketException(m, t);
    r.setMessage(m);
    r.setCause(t);
    return r;
  }
  private static SocketException _new3(String m) {
    SocketException r = new SocketException(m, null);
    r.setMessage(m);
    return r;
  }
}
