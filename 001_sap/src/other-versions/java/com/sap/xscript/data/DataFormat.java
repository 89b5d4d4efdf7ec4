/*
 * Names five output formats as int codes and maps each one to a short name and to a media type
 * with a utf-8 charset. It also picks a format from an HTTP Accept header by keyword search, and
 * builds the exceptions raised for bad or unexpected codes. All members are static and the class
 * holds no state.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UnexpectedException;

public abstract class DataFormat
{
    // Formats
    public static final int ATOM = 1;
    public static final int JSON = 2;
    public static final int HTML = 3;
    public static final int TEXT = 4;
    public static final int XML = 5;

    /**
     * Throws the exception itself. The declared return type lets callers write "throw bad(format)"
     * so the compiler treats a switch default as ending the method.
     */
    static UndefinedException bad(int format)
    {
        throw UndefinedException.withMessage(CharBuffer.append2("Bad format: ", IntFunction.toString(format)));
    }

    public static String getName(int format)
    {
        switch (format)
        {
        case ATOM:
            return "atom";
        case JSON:
            return "json";
        case HTML:
            return "html";
        case TEXT:
            return "text";
        case XML:
            return "xml";
        default:
            throw bad(format);
        }
    }

    public static String mediaType(int format)
    {
        switch (format)
        {
        case ATOM:
            return "application/atom+xml;charset=utf-8";
        case JSON:
            return "application/json;charset=utf-8";
        case HTML:
            return "text/html;charset=utf-8";
        case TEXT:
            return "text/plain;charset=utf-8";
        case XML:
            return "application/xml;charset=utf-8";
        default:
            throw bad(format);
        }
    }

    static int parseAccept(String acceptHeader)
    {
        return parseAccept(acceptHeader, JSON);
    }

    /**
     * Lower-cases the header and tests substrings in a fixed order, so the first keyword in that
     * order wins regardless of its position or weight. Example: "application/atom+xml" gives ATOM
     * because "atom" is tested before "xml", and "text/html" gives HTML because "html" is tested
     * before "text".
     */
    static int parseAccept(String acceptHeader, int defaultFormat)
    {
        if (acceptHeader == null)
            return defaultFormat;

        String lowerAccept = StringFunction.toLowerCase(acceptHeader);
        // Testing "json" first means a header that lists both json and xml, in any order, always
        // yields JSON.
        if (StringFunction.indexOf(lowerAccept, "json") != -1)
            return JSON;

        if (StringFunction.indexOf(lowerAccept, "atom") != -1)
            return ATOM;

        if (StringFunction.indexOf(lowerAccept, "html") != -1)
            return HTML;

        if (StringFunction.indexOf(lowerAccept, "xml") != -1)
            return XML;

        if (StringFunction.indexOf(lowerAccept, "text") != -1)
            return TEXT;

        return defaultFormat;
    }

    /**
     * Because the message uses getName, an out-of-range code makes bad throw UndefinedException
     * before any UnexpectedException is built.
     */
    static UnexpectedException unexpected(int format)
    {
        throw UnexpectedException.withMessage(CharBuffer.append2("Unexpected format: ", getName(format)));
    }
}
