/*
 * Builds string ordering and equality on String.compareTo. The case-insensitive variants
 * lower-case both sides first.
 */
package com.sap.xscript.core;

public abstract class StringOperator {

	/**
	 * Both arguments must be non-null. The result orders by UTF-16 code units, so "B" sorts before
	 * "a".
	 */
	public static int compare(String left, String right) {
		return left.compareTo(right);
	}

	public static int compareIgnoreCase(String left, String right) {
		return compare(StringFunction.toLowerCase(left), StringFunction.toLowerCase(right));
	}

	public static boolean equal(String left, String right) {
		// A length mismatch returns false before the full comparison is run.
		if (left.length() != right.length())
			return false;
		return compare(left, right) == 0;
	}

	public static boolean equalIgnoreCase(String left, String right) {
		// This length shortcut runs on the original strings, before they are lower-cased.
		if (left.length() != right.length())
			return false;
		return compareIgnoreCase(left, right) == 0;
	}

	public static boolean greaterEqual(String left, String right) {
		return compare(left, right) >= 0;
	}

	public static boolean greaterThan(String left, String right) {
		return compare(left, right) > 0;
	}

	public static boolean lessEqual(String left, String right) {
		return compare(left, right) <= 0;
	}

	public static boolean lessThan(String left, String right) {
		return compare(left, right) < 0;
	}

	public static boolean notEqual(String left, String right) {
		// Unlike equal, this uses no length shortcut and always runs the full comparison.
		return compare(left, right) != 0;
	}

}
