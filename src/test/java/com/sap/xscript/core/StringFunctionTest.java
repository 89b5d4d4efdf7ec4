package com.sap.xscript.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The string rules that URL building, query parsing, XML/HTML output and the compilers rest on.
 */
public class StringFunctionTest {

    @Test
    public void percentEncodeKeepsOnlyUnreservedAndEncodesUtf8() {
        assertEquals("AZaz09-._~", StringFunction.percentEncode("AZaz09-._~"));
        assertEquals("a%20b%2Fc%3F%26%3D%27", StringFunction.percentEncode("a b/c?&='"));
        assertEquals("%C3%A4%E2%82%AC", StringFunction.percentEncode("\u00e4\u20ac"));
        assertEquals("%F0%9F%98%80", StringFunction.percentEncode("\ud83d\ude00"));
        assertEquals("", StringFunction.percentEncode(""));
    }

    @Test
    public void percentDecodeIsInverseAndKeepsMalformedEscapes() {
        String text = "Name eq 'M\u00fcller/\u20ac' & x";
        assertEquals(text, StringFunction.percentDecode(StringFunction.percentEncode(text)));
        assertEquals("%C3%A4", StringFunction.percentEncode(StringFunction.percentDecode("%c3%a4")));
        assertEquals("100% a%zz b%4", StringFunction.percentDecode("100% a%zz b%4"));
        assertEquals("a+b", StringFunction.percentDecode("a+b"));
    }

    @Test
    public void percentNormalDecodesUnreservedAndUppercasesTheRest() {
        assertEquals("~a%2F%3D", StringFunction.percentNormal("%7e%61%2f%3D"));
        assertEquals("$top=1", StringFunction.percentNormal("$top=1"));
    }

    @Test
    public void xmlAndHtmlEscapeMarkupCharacters() {
        assertEquals("a &lt;b&gt; &amp; &quot;c&quot; 'd'", StringFunction.xmlEscape("a <b> & \"c\" 'd'"));
        assertEquals("&lt;p class=&quot;x&quot;&gt;it&#39;s&lt;/p&gt;", StringFunction.htmlEscape("<p class=\"x\">it's</p>"));
        assertEquals("&amp;amp;", StringFunction.xmlEscape("&amp;"));
        assertEquals("plain", StringFunction.xmlEscape("plain"));
    }

    @Test
    public void toJsonQuotesAndEscapes() {
        assertEquals("\"a\\\"b\\\\c\\n\\t\\u0001\u00e4\"", StringFunction.toJSON("a\"b\\c\n\t\u0001\u00e4"));
        assertEquals("\"\"", StringFunction.toJSON(""));
    }

    @Test
    public void sliceCountsNegativeFromEndAndClamps() {
        assertEquals("de", StringFunction.slice("abcde", -2));
        assertEquals("bcd", StringFunction.slice("abcde", 1, -1));
        assertEquals("", StringFunction.slice("abc", 2, 1));
        assertEquals("abc", StringFunction.slice("abc", -10, 10));
        assertEquals("bc", StringFunction.substr("abcde", 1, 2));
        assertEquals("e", StringFunction.substr("abcde", -1, 5));
    }

    @Test
    public void substringIsStrictUnlikeSlice() {
        assertEquals("bc", StringFunction.substring("abcd", 1, 3));
        assertThrows(StringIndexOutOfBoundsException.class, () -> StringFunction.substring("abc", 2, 5));
    }

    @Test
    public void beforeAndAfterGiveWholeValueWhenSeparatorIsMissing() {
        assertEquals("Address", StringFunction.beforeFirst("Address/City", "/"));
        assertEquals("Name", StringFunction.beforeFirst("Name", "/"));
        assertEquals("a.b", StringFunction.beforeLast("a.b.c", "."));
        assertEquals("b.c", StringFunction.afterFirst("a.b.c", "."));
        assertEquals("Foo", StringFunction.afterLast("a.b.Foo", "."));
        assertEquals("Service", StringFunction.afterLast("Service", "/"));
    }

    @Test
    public void replaceRemoveAndPad() {
        assertEquals("it''s ''x''", StringFunction.replaceAll("it's 'x'", "'", "''"));
        assertEquals("a-b.c", StringFunction.replaceFirst("a.b.c", ".", "-"));
        assertEquals("a.b-c", StringFunction.replaceLast("a.b.c", ".", "-"));
        assertEquals("order.xs", StringFunction.withSuffix(StringFunction.removeSuffix("order.xml", ".xml"), ".xs"));
        assertEquals("a.xs", StringFunction.withSuffix("a.xs", ".xs"));
        assertEquals("(x", StringFunction.removeSuffix(StringFunction.removePrefix("((x)", "("), ")"));
        assertEquals("007", StringFunction.padLeft("7", 3, "0"));
        assertEquals("1234", StringFunction.padLeft("1234", 3, "0"));
        assertEquals("ab   ", StringFunction.padRight("ab", 5));
        assertEquals("", StringFunction.repeat("x", -1));
        assertEquals("a{ b", StringFunction.insert("ab", "{ ", 1));
    }

    @Test
    public void caseAndSearch() {
        assertEquals("Name", StringFunction.upperFirst("name"));
        assertEquals("nAME", StringFunction.lowerFirst("NAME"));
        assertEquals("", StringFunction.upperFirst(""));
        assertEquals("SalesOrder", StringFunction.prettyName("SALES_ORDER", true));
        assertEquals("salesOrderId", StringFunction.prettyName("sales_order_ID", false));
        assertTrue(StringFunction.includesAny("a/b", "%/"));
        assertFalse(StringFunction.includesAny("ab", "%/"));
        assertEquals(3, StringFunction.lastIndexOf("a.b.c", "."));
        assertEquals(1, StringFunction.lastIndexOf("a.b.c", ".", 2));
        assertTrue(StringFunction.startsWith("xx//c", "//", 2));
        assertTrue(StringFunction.compareTo("B", "a") < 0);
    }

    @Test
    public void toBinaryTakesLowByteOfEachChar() {
        byte[] bytes = StringFunction.toBinary("\r\n--\u00ff");
        assertEquals(5, bytes.length);
        assertEquals(-1, bytes[4]);
        assertEquals("\r\n--\u00ff", BinaryFunction.toString(bytes));
    }
}
