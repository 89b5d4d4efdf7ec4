/*
 * Holds a cancelled flag and a list of listeners. cancel sets the flag and then calls every
 * registered listener in list order. addListener and cancel both lock the token, so registration
 * cannot interleave with notification, while isCancelled reads a volatile field without locking.
 */
package com.sap.xscript.data;

public class CancelToken {
	
	/**
	 * A listener that includes already finds in the list is not added a second time.
	 */
	public void addListener(final com.sap.xscript.data.CancellationListener listener) {
		synchronized (this) {
			final com.sap.xscript.data.CancellationListenerList listeners = _listeners;
			if (!listeners.includes(listener)) {
				listeners.add(listener);
			}
		}
	}
	
	/**
	 * The flag is set before any listener runs, so listeners see isCancelled true. Each call
	 * notifies all listeners again, a listener registered after cancel is never called, and an
	 * exception from one listener skips the rest.
	 */
	public void cancel() {
		synchronized (this) {
			this.set_cancelled(true);
			final com.sap.xscript.data.CancellationListenerList listeners = _listeners;
			final int listener_index_bound = listeners.length();
			int listener_index = 0;
			com.sap.xscript.data.CancellationListener listener;
			while (listener_index < listener_index_bound) {
				listener = listeners.get(listener_index);
				listener.onCancel(this);
				++listener_index;
			}
		}
	}
	
	private final boolean get_cancelled() {
		return _cancelled_;
	}
	
	public boolean isCancelled() {
		return this.get_cancelled();
	}
	
	private final void set_cancelled(boolean value) {
		_cancelled_ = value;
	}
	
	/**
	 * Volatile so that isCancelled sees a completed cancel without taking the lock.
	 */
	private volatile boolean _cancelled_ = false;
	private com.sap.xscript.data.CancellationListenerList _listeners = new com.sap.xscript.data.CancellationListenerList();
}
