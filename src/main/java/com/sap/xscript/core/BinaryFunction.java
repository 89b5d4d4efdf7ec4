/*
 * Byte-array helpers for searching, slicing, comparing, hashing and converting to text, with
 * JavaScript-style index clamping.
 */
package com.sap.xscript.core;

public abstract class BinaryFunction {
	public static byte byteAt(byte[] value, int index) {
		return value[index];
	}

	public static int compareTo(byte[] value, byte[] other) {
		return BinaryOperator.compare(value, other);
	}

	public static int hashCode(byte[] value) {
		return PearsonHashing.hashBinary(value);
	}

	public static int indexOf(byte[] value, byte[] find) {
		return indexOf(value, find, 0);
	}

	public static int indexOf(byte[] value, byte[] find, int start) {
		int n = value.length;
		// start is clamped to the range 0 to n, so a negative start searches from 0 and a start
		// past the end finds nothing unless find is empty.
		int a = IntMath.min(n, IntMath.max(0, start));
		int f = find.length;
		// An empty pattern matches at the clamped start position.
		if (f == 0)
			return a;
		for (int i = a; i + f <= n; i++) {
			boolean found = true;
			for (int j = 0; j < f; j++) {
				if (value[i + j] != find[j]) {
					found = false;
					break;
				}
			}
			if (found) {
				return i;
			}
		}
		return -1;
	}

	public static byte[] slice(byte[] value, int start) {
		return slice(value, start, Integer.MAX_VALUE);
	}

	public static byte[] slice(byte[] value, int start, int end) {
		int n = value.length;
		// A negative index counts back from the end. For example, with n = 5, slice(v, -2) gives a
		// = 3 and b = 5, so the last 2 bytes are copied.
		int a = IntMath.min(n, IntMath.max(0, start < 0 ? n + start : start));
		int b = IntMath.min(n, IntMath.max(0, end < 0 ? n + end : end));
		if (b <= a)
			return new byte[0];
		// For an exact whole-array range, the input array itself is returned, not a copy, so
		// writing to the result also changes the input.
		if (start == 0 && end == value.length)
			return value;
		int c = b - a;
		byte[] x = new byte[c];
		System.arraycopy(/* src */value, /* srcPos */a, /* dst */x,
				/* dstPos */0, /* length */c);
		return x;
	}

	public static String toString(byte[] value) {
		int n = value.length;
		CharBuffer buffer = new CharBuffer(n);
		for (int i = 0; i < n; i++) {
			buffer.add((char) (ByteFunction.toUnsigned(value[i])));
		}
		return buffer.toString();
	}
}
