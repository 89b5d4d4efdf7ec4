/*
 * Converts any object to JSON text by its runtime type. Properties are returned as their own text.
 * Paths become quoted strings. Query values are unwrapped and converted again. Data values are
 * handled by type code: strings, chars and base16-formatted binaries are quoted, while numbers and
 * booleans are left unquoted. Anything else falls back to its string form, which is quoted unless
 * it already starts with "[" or "{". A null item yields the literal null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Base16Binary;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringFunction;

public class ConvertDataValue
{
    public static String toJSON(Object item)
    {
        if (item != null)
        {
            if (item instanceof Property)
            {
                Property property = (Property)item;
                return property.toString();
            }

            if (item instanceof DataPath)
            {
                DataPath dataPath = (DataPath)item;
                return StringFunction.toJSON(dataPath.toString());
            }

            /* unwrap query values. */

            if (item instanceof QueryValue)
            {
                QueryValue queryValue = (QueryValue)item;
                // Recursion ends because each QueryValue is unwrapped before it is converted
                // again.
                return ConvertDataValue.toJSON(queryValue.unwrap());
            }

            if (item instanceof DataValue)
            {
                DataValue dataValue = (DataValue)item;

                // A data value whose type code has no case here leaves the switch and takes the
                // generic string path below.
                switch (dataValue.getDataType().getCode())
                {
                    case DataType.STRING:
                        return StringFunction.toJSON(StringValue.unwrap(dataValue));

                    case DataType.BINARY:
                        // The bytes become hex digits wrapped in a JSON string, so binary data is
                        // never emitted unquoted.
                        return StringFunction.toJSON(
                            Base16Binary.format(BinaryValue.unwrap(dataValue)));

                    case DataType.BOOLEAN:
                    case DataType.BYTE:
                    case DataType.SHORT:
                    case DataType.INT:
                    case DataType.LONG:
                    case DataType.INTEGER:
                    case DataType.DECIMAL:
                    case DataType.FLOAT:
                    case DataType.DOUBLE:
                    case DataType.UNSIGNED_BYTE:
                    case DataType.UNSIGNED_SHORT:
                        return dataValue.toString();

                    case DataType.CHAR:
                        return StringFunction.toJSON(CharFunction.toString(CharValue.unwrap(dataValue)));

                }
            }

            String text = ObjectFunction.toString(item);
            // Text starting with a bracket or brace is taken to be JSON already; any other text,
            // such as abc, is escaped and quoted.
            if (!(StringFunction.startsWith(text, "[") || StringFunction.startsWith(text, "{")))
            {
                /* arrays and objects are returned unquoted below. */

                return StringFunction.toJSON(text);
            }

            return text;
        }

        // Null is written as the bare JSON literal, not as a quoted string.
        return "null";
    }
}
