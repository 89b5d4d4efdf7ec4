package com.sap.xscript.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Reading a whole byte stream, as the HTTP client reads response bodies.
 */
public class ByteStreamTest {

    @Test
    public void readAndCloseReturnsEveryRemainingByte() {
        byte[] data = new byte[45_000];
        for (int i = 0; i < data.length; i++) {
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
}
