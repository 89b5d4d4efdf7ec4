/*
 * Tests start JsonPrettyMain in a child JVM whose working directory is a temporary folder, collect
 * its combined output and exit status, and compare the result with JsonPretty run in-process on
 * the same JSON. With one path it prints to standard output, and with two it writes the output
 * file. The same path twice, or no argument at all, gives the usage text and exit status 1 and
 * leaves the input untouched.
 */
package com.sap.xscript.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * JsonPrettyMain from its main, in a child JVM because usage ends the process with exit code 1.
 */
class JsonPrettyMainTest {

	/**
	 * The expected text comes from the library itself, in-process, on the same JSON that input()
	 * writes.
	 */
	private static final String EXPECTED = JsonPretty.print(JsonElement.parse("{\"a\":[1,2],\"b\":{\"c\":\"d\"}}"));

	@TempDir
	Path dir;

	private static final class Result {
		int exit;
		String out;
	}

	private Result run(String... args) throws Exception {
		List<String> command = new ArrayList<>();
		// The child runs on the same Java installation as the test.
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-cp");
		// The runtime classes, wherever this run loaded them from, then the test class path.
		command.add(Path.of(JsonPrettyMain.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				+ File.pathSeparator + System.getProperty("java.class.path"));
		command.add("com.sap.xscript.json.JsonPrettyMain");
		for (String arg : args) {
			command.add(arg);
		}
		// Standard error is merged into standard output, so the usage text is caught whichever
		// stream it is written to.
		Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
		Result result = new Result();
		// All output is read before waitFor, so the child never blocks on a full pipe.
		result.out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		result.exit = process.waitFor();
		return result;
	}

	private Path input() throws Exception {
		Path in = dir.resolve("in.json");
		// Each call rewrites in.json with the same content, so calling input() twice is harmless.
		Files.writeString(in, "{\"a\":[1,2],\"b\":{\"c\":\"d\"}}");
		return in;
	}

	@Test
	void oneArgumentPrintsPrettyTwoWriteTheOutputFile() throws Exception {
		Result result = run(input().toString());
		assertEquals(0, result.exit, result.out);
		// strip() drops the line end the program prints after the JSON.
		assertEquals(EXPECTED, result.out.strip());
		Path out = dir.resolve("out.json");
		Result written = run(input().toString(), out.toString());
		assertEquals(0, written.exit, written.out);
		// The written file ends with exactly one newline after the pretty text.
		assertEquals(EXPECTED + "\n", Files.readString(out));
	}

	@Test
	void samePathTwiceOrNoArgumentGivesUsageAndExitOne() throws Exception {
		Path in = input();
		Result same = run(in.toString(), in.toString());
		assertEquals(1, same.exit, same.out);
		assertTrue(same.out.contains("Usage: json-pretty"), same.out);
		// The refused run must not have changed the input file.
		assertEquals("{\"a\":[1,2],\"b\":{\"c\":\"d\"}}", Files.readString(in));

		Result none = run();
		assertEquals(1, none.exit, none.out);
		assertTrue(none.out.contains("Usage: json-pretty"), none.out);
		// A missing argument gives the usage text and no stack trace.
		assertFalse(none.out.contains("Exception"), none.out);
	}
}
