/*
 * Renders any value as JSON text. Null becomes the literal null, and data values with codes 1, 4
 * and 2 become quoted JSON strings, with binary written as base-16. Codes 3 and 5 to 14 use their
 * own text unquoted, and everything else, including data values with other codes, goes through the
 * generic quoting rule at the end.
 */
package com.sap.xscript.compiler;

class ConvertDataValue {

  public static String toJSON(Object value) {
    if (value == null) {
      return "null";
    }
    if (value instanceof DataValue) {
      DataValue dataValue = (DataValue)value;
      switch (dataValue.getDataType().getCode()) {
        // quoted
        case 1:
          return StringFunction.toJSON(StringValue.unwrap(dataValue));
        case 4:
          return StringFunction.toJSON(CharFunction.toString(CharValue.unwrap(dataValue)));
        case 2:
          return StringFunction.toJSON(Base16Binary.format(BinaryValue.unwrap(dataValue)));
        // not quoted
        case 3:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
          return dataValue.toString(); 
      }
    }
    // quoted if not json-ish value
    String text = ObjectFunction.toString(value);
    // Text that already starts with a bracket or brace is treated as JSON and passed through, so
    // "[1,2]" stays as is while abc comes back quoted.
    if (StringFunction.startsWith(text, "[") || StringFunction.startsWith(text, "{")) {
      return text;
    }
    return StringFunction.toJSON(text);
  }
  
}
