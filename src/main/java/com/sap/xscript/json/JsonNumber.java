package com.sap.xscript.json;

import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.LongFunction;

/** Represents a JSON number. */
public class JsonNumber extends JsonElement {
  private JsonNumber() {
  }

  public int getType() {
    return 2;
  }

  /**
   * Holds the number text exactly as given. Nothing here parses or checks it, so any string passed
   * to of() is kept verbatim.
   */
  private String value_ = "";

  /** Returns the number value as a string. */
  public final String getValue() {
    return value_;
  }

  /**
   * Shared instance. value_ is private and assigned only in newWithValue, so this value never
   * changes.
   */
  public static final JsonNumber zero = newWithValue("0");

  /**
   * Creates a new number from the specified string.
   *
   * @param value
   *        number
   */
  public static JsonNumber of(String value) {
    return newWithValue(value);
  }

  /**
   * Creates a new number from the specified integer.
   *
   * @param value
   *        number
   */
  public static JsonNumber ofInt(int value) {
    return newWithValue(IntFunction.toString(value));
  }

  /**
   * Creates a new number from the specified long integer.
   *
   * @param value
   *        number
   */
  public static JsonNumber ofLong(long value) {
    return newWithValue(LongFunction.toString(value));
  }

  private static JsonNumber newWithValue(String value) {
    JsonNumber x = new JsonNumber();

    x.value_ = value;
    return x;
  }

  public String toString() {
    return getValue();
  }
}
