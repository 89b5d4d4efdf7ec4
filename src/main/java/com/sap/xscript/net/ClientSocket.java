/*
 * Sends bytes over a TCP connection. open connects a java.net.Socket to host and port and keeps
 * its output stream, send writes byte ranges to that stream, and close shuts both and resets the
 * fields. An IOException is wrapped in a RuntimeIOException inside a SocketException that names
 * the operation.
 */
package com.sap.xscript.net;

import com.sap.xscript.core.ByteBuffer;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.NotImplementedException;
import com.sap.xscript.core.RuntimeIOException;

import java.io.IOException;
import java.io.OutputStream;

public class ClientSocket extends Socket {
  private java.net.Socket my_socket;
  private OutputStream my_output;

  public ClientSocket() {
  }

  @Override
  public void close() {    
    // Returns at once if open never succeeded or close already ran.
    if (my_socket == null) {
      return;
    }
   
    try {
      my_output.close();
      my_socket.close();      
    } catch (IOException ex) {
      throw SocketException.withCauseAndMessage(new RuntimeIOException(ex), "close");
    } finally {
      // The fields are cleared even when closing fails, so a later close returns early.
      my_output = null;
      my_socket = null;
    }    
  }
  
  public void open(String host, int port) {
    // Used only in the error message for a failed open.
    String ep = CharBuffer.join3(host, ":", IntFunction.toString(port));
    
    try {
      my_socket = new java.net.Socket(host, port);
      my_output = my_socket.getOutputStream();
    } catch (IOException ex) {
      throw SocketException.withCauseAndMessage(new RuntimeIOException(ex), "open " + ep);
    }
  }
  
  @Override
  public boolean receive(ByteBuffer data, int count) {
    Ignore.valueOf_any(data);
    Ignore.valueOf_int(count);
    
    throw new NotImplementedException();
  }
  
  @Override
  public void send(byte[] data) {
    send(data, 0, Integer.MAX_VALUE);
  }
    
  @Override
  public void send(byte[] data, int offset) {
    send(data, offset, Integer.MAX_VALUE);
  }
    
  @Override
  public void send(byte[] data, int offset, int length) {
    // The third argument is capped at the array size and then reduced by offset, so a 10-byte
    // array with offset 3 and Integer.MAX_VALUE writes 7 bytes from index 3; a negative result
    // becomes 0.
    length = IntMath.min(length, data.length);
    length = IntMath.max(0, length - offset);
    
    try {
      my_output.write(data, offset, length);
    } catch (IOException ex) {
      throw SocketException.withCauseAndMessage(new RuntimeIOException(ex), "write");
    }
  }
}
