/*
 * Adds pushback to any CharStream by keeping undone characters on a stack in front of it. readChar
 * pops the most recently undone character first and calls the wrapped stream only when the stack
 * is empty. For example, undoRead of 'a' then 'b' reads back 'b' and then 'a'.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;

class CharStreamWithUndo extends CharStream {
  
  public CharStreamWithUndo(CharStream stream) {
    set_stream(stream);
  }
  
  public void close() {
    get_stream().close();
    _undoCount = 0;
    // Closing also discards any pending undone characters.
    _undoStack = new CharBuffer(0);
  }
  
  public boolean getCanUndo() {
    return true;
  }
  
  private CharStream get_stream() {
    return CheckProperty.isDefined(this,"_stream",_stream_);
  }
  
  public int readChar() {
    int undo = _undoCount;
    if (undo > 0) {
      CharBuffer stack = _undoStack;
      char value = stack.get(--undo);
      _undoCount = undo;
      stack.setLength(undo);
      return value;
    }
    return get_stream().readChar();
  }
  
  private void set_stream(CharStream value) {
    _stream_ = value;
  }
  
  public void undoRead(char value) {
    _undoCount++;
    _undoStack.add(value);
  }
  
  private CharStream _stream_;
  
  private int _undoCount;
  
  private CharBuffer _undoStack = new CharBuffer(2);
}
