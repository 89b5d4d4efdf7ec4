/*
 * Builds JSON processing errors through static factories, each delegating to a private helper that
 * passes message and cause to the protected constructor and then also records them with the base
 * class setters. cannotParse composes a parse-failure message and, for integer types, adds an
 * explanation about zero-scale decimal metadata.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.data.DataFormatException;

/** Represents an error raised when processing JSON data. */
public class JsonException extends DataFormatException {
  protected JsonException(String message, Throwable cause) {
    super(message, cause);
  }

  public JsonException() {
  }

  public static JsonException cannotParse(String value, String type) {
    String explain = "";

    // The explanation is added only when the type name starts with "integer" and the value
    // contains a dot. For example, value "1.5" with type "integer" gets it, while "1.5" with type
    // "decimal" yields just "Cannot parse value '1.5' as type 'decimal'."
    if (StringFunction.startsWith(type, "integer") && StringFunction.includes(value, ".")) {
      explain = CharBuffer.join3(
        " Please check the OData service metadata for definitions (e.g. Property, Parameter or ReturnType) with Type=\"Edm.Decimal\" and Scale=\"0\"",
        " (or unspecified scale, which defaults to zero). For decimal-typed definitions with zero scale, data values with a decimal point are not valid.",
        " Most likely, this exception is due to incorrect service metadata. Please report this issue to the service developer.");
    }

    return withMessage(CharBuffer.join6("Cannot parse value '", value, "' as type '", type, "'.", explain));
  }

  public static JsonException withCause(RuntimeException cause) {
    return newWithCause(cause);
  }

  public static JsonException withCauseAndMessage(RuntimeException cause, String message) {
    return newWithCauseAndMessage(cause, message);
  }

  public static JsonException withMessage(String message) {
    return newWithMessage(message);
  }

  private static JsonException newWithCause(RuntimeException cause) {
    // The message stays null here; only the cause is recorded.
    JsonException x = new JsonException(null, cause);

    x.setCause(cause);
    return x;
  }

  private static JsonException newWithCauseAndMessage(RuntimeException cause, String message) {
    JsonException x = new JsonException(message, cause);

    x.setCause(cause);
    x.setMessage(message);
    return x;
  }

  private static JsonException newWithMessage(String message) {
    JsonException x = new JsonException(message, null);

    x.setMessage(message);
    return x;
  }
}
