/*
 * Holds a fixed-length array of Property slots that all start as the same initial object
 * reference. get and set index the array directly, so an out-of-range index throws
 * ArrayIndexOutOfBoundsException.
 */
package com.sap.xscript.data;

public class PropertyArray {
	public PropertyArray(final int length, final Property initial) {
		final Property[] buffer = new Property[length];
		for (int i = 0; i < length; ++i) {
			buffer[i] = initial;
		}
		_buffer = buffer;
	}
	public static final PropertyArray empty = new PropertyArray(0, new Property());
	public final Property get(final int index) {
		return _buffer[index];
	}
	public final int length() {
		return _buffer.length;
	}
	public final void set(final int index, final Property value) {
		_buffer[index] = value;
	}
	private Property[] _buffer;
}
