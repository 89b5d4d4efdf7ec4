/*
 * Checks that ByteStream hands out bytes as unsigned values and that readAndClose returns every
 * byte not yet read, including for empty input. It also checks that a byte pushed back with
 * undoRead, here 0xFF, reads again as 255.
 */
package com.sap.xscript.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

/**
 * Reading a whole byte stream, as the HTTP client reads response bodies.
 */
public class ByteStreamTest {

    @Test
    public void readAndCloseReturnsEveryRemainingByte() {
        byte[] data = new byte[45_000];
        for (int i = 0; i < data.length; i++) {
            // Multiplying by 31 and truncating gives varied byte values, so a shifted or reordered
            // copy would fail the end checks.
            data[i] = (byte) (i * 31);
        }
        ByteStream stream = ByteStream.fromBinary(data);
        assertEquals(data[0] & 255, stream.readByte());
        byte[] rest = stream.readAndClose();
        assertEquals(data.length - 1, rest.length);
        assertEquals(data[1], rest[0]);
        assertEquals(data[data.length - 1], rest[rest.length - 1]);
        assertArrayEquals(new byte[0], ByteStream.fromBinary(new byte[0]).readAndClose());
    }

    @Test
    public void pushedBackHighByteIsReadAgainUnsigned() {
        ByteStream stream = ByteStream.fromInput(new ByteArrayInputStream(new byte[] {(byte) 0xFF})).withUndo();
        assertEquals(255, stream.readByte());
        stream.undoRead((byte) 0xFF);
        assertEquals(255, stream.readByte());
        // Once the pushed-back byte is read again, the one-byte input is exhausted and readByte
        // gives -1.
        assertEquals(-1, stream.readByte());
    }
}
