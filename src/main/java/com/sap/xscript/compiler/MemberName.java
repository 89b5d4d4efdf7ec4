/*
 * Turns an identifier into the upper-case, underscore-separated form of a Java constant name,
 * using one pass to look for lower-case letters and a second pass to build the result.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;

public class MemberName
{
    // Converts a camelCase name to UPPER_SNAKE_CASE; names without lower-case letters are returned unchanged.
    public static String forJava(String name)
    {
        int n = name.length();
        boolean anyLower = false;

        for (int i = 0; i < n; i++)
        {
            if (CharFunction.isLowerCase(name.charAt(i))) anyLower = true;
        }

        // A name with no lower-case letter, such as "MAX", is taken as already converted.
        if (!anyLower) return name;

        // An underscore already marks the word breaks, so "foo_bar" is only upper-cased to
        // "FOO_BAR".
        if (com.sap.xscript.core.StringFunction.includes(name, "_")) return com.sap.xscript.core.StringFunction.toUpperCase(name);

        CharBuffer result = new CharBuffer(n + 4);

        for (int i = 0; i < n; i++)
        {
            char c = name.charAt(i);

            if (CharFunction.isUpperCase(c))
            {
                // An underscore goes only where a lower-case letter is followed by an upper-case
                // one, so "parseXML" gives "PARSE_XML", not "PARSE_X_M_L".
                if (i > 0 && CharFunction.isLowerCase(name.charAt(i - 1))) result.add('_');
            }

            result.add(CharFunction.toUpperCase(c));
        }

        return result.toString();
    }
}
