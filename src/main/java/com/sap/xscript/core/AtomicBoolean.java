/*
 * A boolean whose methods all lock the instance's monitor, so each read, write or compare-and-set
 * happens as a single step.
 */
package com.sap.xscript.core;

public class AtomicBoolean {
	/**
	 * Returns true and stores update only when the current value equals expect; otherwise the
	 * value is left as it was.
	 */
	public boolean compareAndSet(boolean expect, boolean update) {
		synchronized (this) {
			if (value == expect) {
				value = update;
				return true;
			} else {
				return false;
			}
		}
	}

	public boolean get() {
		synchronized (this) {
			return value;
		}
	}

	public boolean getAndSet(boolean newValue) {
		synchronized (this) {
			boolean oldValue = value;
			value = newValue;
			return oldValue;
		}
	}

	public void set(boolean newValue) {
		synchronized (this) {
			value = newValue;
		}
	}

	@Override
	public String toString() {
		synchronized (this) {
			return BooleanFunction.toString(value);
		}
	}

	private boolean value = false;
}
