/*
 * Changes the case of the first character only and leaves the rest as is. An empty name is
 * returned unchanged, and lowerFirst("FooBar") gives "fooBar".
 */
package com.sap.xscript.compiler;

public class CamelCase {

    public static String lowerFirst(String name) {
        return name.length() == 0 ? name : com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.StringFunction.toLowerCase(com.sap.xscript.core.StringFunction.substring(name, 0, 1)), com.sap.xscript.core.StringFunction.substring(name, 1));
    }

    public static String upperFirst(String name) {
        return name.length() == 0 ? name : com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.StringFunction.toUpperCase(com.sap.xscript.core.StringFunction.substring(name, 0, 1)), com.sap.xscript.core.StringFunction.substring(name, 1));
    }
}
