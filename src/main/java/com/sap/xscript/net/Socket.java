/*
 * Abstract socket whose subclasses supply close, receive and the three-argument send. The shorter
 * send overloads pass Integer.MAX_VALUE as the length so that everything from the offset on is
 * sent.
 */
package com.sap.xscript.net;

import com.sap.xscript.core.ByteBuffer;

public abstract class Socket {
  public abstract void close();
  public abstract boolean receive(ByteBuffer data, int count);
  
  public void send(byte[] data) {
    send(data, 0, Integer.MAX_VALUE);
  }
    
  public void send(byte[] data, int offset) {
    send(data, offset, Integer.MAX_VALUE);
  }

  public abstract void send(byte[] data, int offset, int length);
}
