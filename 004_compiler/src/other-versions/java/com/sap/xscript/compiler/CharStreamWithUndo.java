/*
 * Adds pushback to another CharStream: undoRead stacks characters, and readChar hands them back
 * last-in-first-out before it reads the wrapped stream again. For example, undoRead('a') then
 * undoRead('b') makes the next two reads return 'b' then 'a'.
 */
package com.sap.xscript.compiler;

class CharStreamWithUndo extends CharStream {
	
	public CharStreamWithUndo(CharStream stream) {
		this.setStream(stream);
	}
	
	private int _undoCount = 0;
	
	private CharBuffer _undoStack = new CharBuffer(2);
	
	public @Override void close() {
		getStream().close();
		_undoCount = 0;
		_undoStack = new CharBuffer(0);
	}
	
	public @Override boolean getCanUndo() {
		return true;
	}
	
	private final CharStream getStream() {
		return (CharStream) CheckProperty.isDefined(this, "_stream", stream);
	}
	
	/**
	 * _undoCount always equals the stack length, so each pop shrinks both together.
	 */
	public @Override int readChar() {
		int undoCount;
		if ((undoCount = _undoCount) > 0) {
			char ch = _undoStack.get(--undoCount);
			_undoCount = undoCount;
			_undoStack.setLength(undoCount);
			return ch;
		}
		return getStream().readChar();
	}
	
	private final void setStream(CharStream value) {
		stream = value;
	}
	
	private CharStream stream;
	
	public @Override void undoRead(char ch) {
		++_undoCount;
		_undoStack.add(ch);
	}
	
}
