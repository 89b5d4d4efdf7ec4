/*
 * Checks that NumberParser turns text into boxed numbers of each width and gives null instead of
 * throwing for empty, sign-only, non-digit, space-led or out-of-range text, with IntDefault
 * supplying fallbacks. A radix beyond the allowed range is the one case that throws. The remaining
 * tests pin down related helpers: decimal remainder, base-16 text, U+ notation, big-endian byte
 * packing and the rounding of halves.
 */
package com.sap.xscript.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

/**
 * Number parsing as the HTTP/MIME readers, settings and query parser use it: null for bad input,
 * never an exception.
 */
public class NumberParserTest {

    @Test
    public void parseIntGivesNullForBadOrOverflowingText() {
        assertEquals(Integer.valueOf(200), NumberParser.parseInt("200"));
        assertEquals(Integer.valueOf(-2147483648), NumberParser.parseInt("-2147483648"));
        assertEquals(Integer.valueOf(2147483647), NumberParser.parseInt("+2147483647"));
        // One past Integer.MAX_VALUE gives null instead of wrapping, and leading whitespace is
        // rejected like any other non-digit.
        assertNull(NumberParser.parseInt("2147483648"));
        assertNull(NumberParser.parseInt(""));
        assertNull(NumberParser.parseInt("-"));
        assertNull(NumberParser.parseInt("12a"));
        assertNull(NumberParser.parseInt(" 1"));
        assertEquals(0, IntDefault.zeroIfNull(NumberParser.parseInt("OK")));
        assertEquals(100, IntDefault.ifNull(NumberParser.parseInt(""), 100));
    }

    @Test
    public void radixAndRanges() {
        assertEquals(Integer.valueOf(255), NumberParser.parseInt("ff", 16));
        // Eight hex digits are read as a 32-bit pattern, so 0xFFFFFFFF gives -1 rather than null;
        // a prefix with no digits gives null.
        assertEquals(Integer.valueOf(-1), NumberParser.parseHex("0xFFFFFFFF"));
        assertNull(NumberParser.parseHex("0x"));
        assertEquals(Long.valueOf(Long.MIN_VALUE), NumberParser.parseLong("-9223372036854775808"));
        assertNull(NumberParser.parseLong("9223372036854775808"));
        assertNull(NumberParser.parseByte("128"));
        assertEquals(Short.valueOf((short) -32768), NumberParser.parseShort("-32768"));
        assertTrue(NumberParser.isDecimal("-1.5"));
        assertFalse(NumberParser.isDecimal("1.2.3"));
        assertFalse(NumberParser.isInteger("1.5"));
        // Radix 37 is a caller error, so it throws UsageException instead of giving null.
        assertThrows(UsageException.class, () -> NumberParser.parseInt("1", 37));
    }

    @Test
    public void decimalRemainderKeepsTheFraction() {
        assertEquals(new BigDecimal("1.5"), DecimalOperator.remainder(new BigDecimal("7.5"), new BigDecimal("2")));
    }

    @Test
    public void intFunctionFormatsAndPacks() {
        assertEquals("ff", IntFunction.toString(255, 16));
        assertEquals("-1a", LongFunction.toString(-26L, 16));
        assertEquals("U+0041", CharFunction.unicodePlus('A'));
        assertEquals("U+1F600", IntFunction.unicodePlus(0x1F600));
        // The first byte becomes the highest: 1, 2, 3, 4 pack to 0x01020304.
        assertEquals(0x01020304, IntFunction.fromBytes((byte) 1, (byte) 2, (byte) 3, (byte) 4));
        assertEquals(-1, IntFunction.fromBytes((byte) -1, (byte) -1, (byte) -1, (byte) -1));
        // Halves round toward positive infinity: 2.5 gives 3.0 but -2.5 gives -2.0.
        assertEquals(3.0, DoubleMath.round(2.5));
        assertEquals(-2.0, DoubleMath.round(-2.5));
    }
}
