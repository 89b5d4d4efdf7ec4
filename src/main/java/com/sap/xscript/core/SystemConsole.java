/*
 * Reads and writes text through the Java system console. Both reads throw when no console is
 * attached, while writes fall back to standard error.
 */
package com.sap.xscript.core;

import java.io.Console;

public abstract class SystemConsole {
	static public String readLine() {
		Console console = System.console();
		if (console != null)
			return console.readLine();
		else
			throw UndefinedException.withMessage("SystemConsole.readLine() is unavailable.");
	}

	static public String readPassword() {
		Console console = System.console();
		if (console != null)
			return new String(console.readPassword());
		else
			throw UndefinedException.withMessage("SystemConsole.readPassword() is unavailable.");
	}

	static public void write(String text) {
		Console console = System.console();
		if (console != null) {
			// Passing the text as the "%s" argument keeps any % inside it from being read as a
			// format specifier.
			console.printf("%s", text);
			console.flush();
		}
		else {
			System.err.print(text);
			System.err.flush();
		}
	}

	static public void writeLine(String text) {
		// Always ends with a line feed rather than the platform line separator.
		write(text + "\n");
	}
}
