/*
 * Formats a JsonElement as indented, multi-line JSON text. print adds the indent for the first
 * line, and write recurses with four more spaces per nesting level. Arrays that hold only
 * non-container values stay on one line. Other arrays and non-empty objects put each item on its
 * own line, with object members in orderedEntries order.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringFunction;

public abstract class JsonPretty {
    public static String print(JsonElement json) {
        return print(json, 0);
    }

    public static String print(JsonElement json, int indent) {
        String indent0 = StringFunction.repeat(" ", indent);
        // write indents only the lines after the first, so the indent for the first line is added
        // here.
        return CharBuffer.join2(indent0, write(json, indent));
    }

    /**
     * True only for arrays with no array or object items; an empty array also counts as true, so
     * it prints as [].
     */
    private static boolean allBasic(JsonElement json) {
        if (!(json instanceof JsonArray)) {
            return false;
        }

        JsonArray array = (JsonArray)json;
        for (JsonElement value : array) {
            if ((value instanceof JsonArray) || (value instanceof JsonObject)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Only empty arrays and objects count as empty; scalars and null give false.
     */
    private static boolean isEmpty(JsonElement json) {
        if (json instanceof JsonArray) {
            JsonArray array = (JsonArray)json;
            return array.length() == 0;
        }

        if (json instanceof JsonObject) {
            JsonObject object = (JsonObject)json;
            return object.size() == 0;
        }

        return false;
    }

    private static String write(JsonElement json) {
        return write(json, 0);
    }

    private static String write(JsonElement json, int indent) {
        if (json instanceof JsonArray) {
            JsonArray array = (JsonArray)json;

            CharBuffer data = new CharBuffer();

            // Basic items are joined on one line by their toString text, separated by a comma and
            // a space.
            if (allBasic(array)) {
                data.add('[');

                {
                    boolean first = true;
                    for (JsonElement value : array) {
                        if (first) {
                            first = false;
                        } else {
                            data.append(", ");
                        }

                        data.append(NullableObject.toString(value));
                    }
                }

                data.add(']');
            } else {
                // Each item goes on its own line at indent + 4 spaces, and the closing bracket
                // goes back to indent.
                String indent0 = StringFunction.repeat(" ", indent);
                String indent1 = CharBuffer.join2(indent0, "    ");

                data.add('[');

                {
                    boolean first = true;
                    for (JsonElement value : array) {
                        if (first) {
                            first = false;
                        } else {
                            data.append(",");
                        }

                        data.append("\n");
                        data.append(indent1);
                        data.append(write(value, indent + 4));
                    }
                }

                data.append("\n");
                data.append(indent0);
                data.add(']');
            }

            return data.toString();
        }

        if (json instanceof JsonObject) {
            JsonObject object = (JsonObject)json;
            if (object.size() == 0) {
                return "{}";
            }

            String indent0 = StringFunction.repeat(" ", indent);
            String indent1 = CharBuffer.join2(indent0, "    ");
            CharBuffer data = new CharBuffer();

            data.add('{');

            {
                boolean first = true;
                for (JsonObject.Entry entry : Any_as_json_JsonObject.cast(json).orderedEntries()) {
                    String name = entry.getKey();
                    JsonElement value = entry.getValue();

                    if (first) {
                        first = false;
                    } else {
                        data.append(",");
                    }

                    data.add('\n');
                    data.append(indent1);
                    data.append(StringFunction.toJSON(name));

                    // A non-empty container that cannot stay on one line starts on the line after
                    // its name, at the member's indent; every other value follows ": " on the same
                    // line. Example at indent 0 for member "b" with object {"c": 3}: the line "b":
                    // is followed by a line of four spaces and {, then "c": 3 at eight spaces,
                    // then } at four spaces.
                    if (((value instanceof JsonArray) || (value instanceof JsonObject)) && !allBasic(value) && !isEmpty(value)) {
                        data.append(":\n");
                        data.append(indent1);
                    } else {
                        data.append(": ");
                    }

                    data.append(write(value, indent + 4));
                }
            }

            data.append("\n");
            data.append(indent0);
            data.add('}');

            return data.toString();
        }

        // Anything that is not an array or an object is written with NullableObject.toString.
        return NullableObject.toString(json);
    }
}
