/*
 * Decodes a ByteStream as UTF-8 text. Raw bytes are read in chunks of 2000 into _bytes, and the
 * part up to the end of the last complete sequence is decoded into _chars. readChar hands those
 * characters out by advancing _index, and bytes of an unfinished sequence stay in _bytes for the
 * next chunk. Check actions run before every chunk read, and close actions run after the input is
 * closed.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Action0;
import com.sap.xscript.core.ActionObject;
import com.sap.xscript.core.Assert;
import com.sap.xscript.core.ByteBuffer;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.UTF8;
import com.sap.xscript.core.UTF8Exception;

class CharStreamFromBytes extends CharStream {
  
  CharStreamFromBytes(ByteStream stream) {
    _input = stream;
    stream.allowReadBinaryToReuseBufferInternalArray();
  }
  
  void addCheckAction(Action0 action) {
    // A private list replaces the shared ObjectList.empty on the first registration, so the shared
    // empty list is never added to.
    if (_checkActions == ObjectList.empty) _checkActions = new ObjectList(1);
    _checkActions.add(new com.sap.xscript.core.ActionObject(action));
  }
  
  void addCloseAction(Action0 action) {
    if (_closeActions == ObjectList.empty) _closeActions = new ObjectList(1);
    _closeActions.add(new com.sap.xscript.core.ActionObject(action));
  }
  
  public void close() {
    _input.close();
    _bytes = new ByteBuffer();
    _chars = new CharBuffer();
    _index = 0;
    runCloseActions();
  }
  
  public boolean getCanUndo() {
    return true;
  }
  
  /**
   * no overhead version
   */
  public String readAndClose() {
    // The whole-input decode is used only when nothing has been buffered yet. Otherwise characters
    // already in _chars would be skipped, so the generic copy path is taken instead.
    if (_index == 0 && _chars.getLength() == 0) {
      byte[] data = _input.readAndClose();
      String text = UTF8.toString(data);
      close();
      return text;
    } else {
      return super.readAndClose();
    }
  }
  
  public int readChar() {
    CharBuffer chars = _chars;
    int ci = _index;
    int cn = chars.getLength();
    // Fast path: return the next already decoded character.
    if (ci < cn) {
      int c = chars.get(ci);
      _index = ci + 1;
      return c;
    }
    // reset char buffer
    chars.clear();
    _index = 0;
    ByteBuffer bytes = _bytes;
    // Loops until a character can be returned. It returns -1 only when no bytes remain, and reads
    // another round when fewer than 4 undecodable bytes are pending and the last read produced
    // data. Otherwise it raises a decode error, which includes a truncated sequence at end of
    // input.
    for (;;) {
      // read more bytes from stream into temp
      runCheckActions();
      byte[] moreBytes = _input.readBinary(2000);
      if (moreBytes != null) {
        int haveLength = bytes.getLength();
        int moreLength = moreBytes.length;
        Assert.isTrue(moreLength > 0,"/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/stream/CharStream.xs:556:21");
        // With nothing pending and a chunk that ends on a sequence boundary, the chunk is decoded
        // directly and never enters _bytes.
        if (haveLength == 0 && UTF8.endLastInBinary(moreBytes) == moreLength) {
          // special case: buffer is empty and the chunk ends on a complete sequence
          chars.append(UTF8.toString(moreBytes));
          int c = chars.get(0);
          _index = 1;
          return c;
        }
        // append more bytes to buffer
        bytes.append(moreBytes);
      }
      // convert bytes to characters as much as possible
      int bufferLength = bytes.getLength();
      int lastSequenceEnd = UTF8.endLastInBuffer(bytes);
      // lastSequenceEnd splits the buffer: bytes before it are decoded and bytes from it on are
      // kept for the next round. For example, an end of 3 in a 5-byte buffer decodes 3 bytes and
      // keeps 2.
      if (lastSequenceEnd != 0) {
        byte[] prefix = bytes.getRange(0, lastSequenceEnd);
        byte[] suffix = bytes.getRange(lastSequenceEnd, bufferLength);
        bytes.clear();
        bytes.append(suffix);
        chars.append(UTF8.toString(prefix));
        int c = chars.get(0);
        _index = 1;
        return c;
      }
      // do we need more bytes for a full character?
      if (bufferLength == 0) {
        // end of stream
        return -1;
      } else if (bufferLength < 4 && moreBytes != null) {
        // try to read more bytes;
        continue;
      } else {
        // invalid byte sequence
        throw UTF8Exception.cannotDecode();
      }
    }
  }
  
  void runCheckActions() {
    ObjectList o_list = _checkActions;
    int o_count = o_list.length();
    for (int o_index = 0; o_index < o_count; o_index++) {
      Object o = o_list.get(o_index);
      com.sap.xscript.core.ActionObject ao = Any_as_core_ActionObject.cast(o);
      ao.getAction().call();
    }
  }
  
  void runCloseActions() {
    ObjectList o_list = _closeActions;
    int o_count = o_list.length();
    for (int o_index = 0; o_index < o_count; o_index++) {
      Object o = o_list.get(o_index);
      com.sap.xscript.core.ActionObject ao = Any_as_core_ActionObject.cast(o);
      ao.getAction().call();
    }
  }
  
  /**
   * When characters have already been consumed from _chars, stepping _index back re-exposes the
   * previous one and value itself is not stored. Only at the start of the buffer is value inserted
   * in front.
   */
  public void undoRead(char value) {
    int i = _index;
    if (i > 0) {
      _index = i - 1;
    } else {
      _chars.insertAt(0, value);
    }
  }
  
  /**
   * buffer chunk size to read from input stream
   */
  private static final int READ_SIZE = 2000;
  
  private ObjectList _checkActions = com.sap.xscript.data.ObjectList.empty;
  
  private ObjectList _closeActions = com.sap.xscript.data.ObjectList.empty;
  
  /**
   * internal bytes input buffer not converted chars
   */
  private ByteBuffer _bytes = new ByteBuffer();
  
  /**
   * internal input characters buffer
   */
  private CharBuffer _chars = new CharBuffer();
  
  /**
   * Next read position in _chars; once it reaches the buffer length the buffer is cleared and
   * refilled.
   */
  private int _index;
  
  private ByteStream _input = ByteStream.empty;
}
