/*
 * Walks a string by Unicode code points, joining each high and low surrogate pair into one value;
 * next throws UndefinedException once hasNext is false.
 */
package com.sap.xscript.core;

public class UnicodeIterator {
	private String text = "";
	private int index = 0;
	private int count = 0;

	public boolean hasNext() {
		return index < count;
	}

	public int next() {
		int count = this.count;
		int index = this.index;
		String text = this.text;
		if (index < count) {
			char high = text.charAt(index++);
			// A high surrogate at the end of the text, or one not followed by a low surrogate, is
			// returned alone as its char code, and only one char is consumed.
			if (UTF16.isHighSurrogate(high) && index < count) {
				char low = text.charAt(index);
				if (UTF16.isLowSurrogate(low)) {
					index++;
					this.index = index;
					return UTF16.combineHighLow(high, low);
				}
			}
			this.index = index;
			return high;
		} else {
			throw new UndefinedException();
		}
	}

	public static UnicodeIterator of(String text) {
		return new UnicodeIterator(text);
	}

	private UnicodeIterator(String text) {
		this.text = text;
		this.index = 0;
		this.count = text.length();
	}
}
