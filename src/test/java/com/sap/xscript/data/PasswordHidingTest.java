/*
 * Runs PasswordHiding's main to encode a text and then decode the result, checking the round trip,
 * and checks that unhide passes text without the prefix back trimmed. Output is captured by
 * replacing System.err, so the round-trip test is skipped when a console is present.
 */
package com.sap.xscript.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * PasswordHiding from its main: encode TEXT, then decode of its output gives TEXT back. Without a
 * console, SystemConsole writes the result to stderr, which is captured here.
 */
public class PasswordHidingTest {

    private static String run(String... args) {
        // System.err is restored in finally, so an exception from main does not leave later output
        // going into the buffer.
        PrintStream saved = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            PasswordHiding.main(args);
        } finally {
            System.setErr(saved);
        }
        return out.toString(StandardCharsets.UTF_8).trim();
    }

    @Test
    public void encodeThenDecodeGivesTheTextBack() {
        assumeTrue(System.console() == null, "output goes to the console");
        // Inputs cover a single character and non-ASCII text longer than sixteen bytes.
        for (String text : new String[] {"s3cret!", "a", "p\u00e4ssw\u00f6rd with spaces and more than sixteen bytes"}) {
            String encoded = run("encode", text);
            // Encoded output must carry the HPS: prefix and differ from the input before it is
            // decoded.
            assertTrue(encoded.startsWith("HPS:"), encoded);
            assertNotEquals(text, encoded);
            assertEquals(text, run("decode", encoded));
        }
    }

    @Test
    public void textWithoutPrefixDecodesToItself() {
        // Text without the prefix comes back unchanged apart from surrounding spaces, which are
        // trimmed.
        assertEquals("plain", PasswordHiding.unhide("  plain "));
    }
}
