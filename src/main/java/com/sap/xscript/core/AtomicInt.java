/*
 * An int counter with the same locking as AtomicBoolean, plus add; every method holds the
 * instance's monitor.
 */
package com.sap.xscript.core;

public class AtomicInt {
	public void add(int delta) {
		synchronized (this) {
			// Adding follows Java int rules, so a sum past Integer.MAX_VALUE wraps around to
			// negative.
			value += delta;
		}
	}

	public boolean compareAndSet(int expect, int update) {
		synchronized (this) {
			if (value == expect) {
				value = update;
				return true;
			} else {
				return false;
			}
		}
	}

	public int get() {
		synchronized (this) {
			return value;
		}
	}

	public int getAndSet(int newValue) {
		synchronized (this) {
			int oldValue = value;
			value = newValue;
			return oldValue;
		}
	}

	public void set(int newValue) {
		synchronized (this) {
			value = newValue;
		}
	}

	@Override
	public String toString() {
		synchronized (this) {
			return IntFunction.toString(value);
		}
	}

	private int value = 0;
}
