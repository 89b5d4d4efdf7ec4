/*
 * Holds a lexed JSON number as its source text and turns it into a JsonNumber element on demand.
 * The digit constants ZERO to NINE are JsonNumberTokenWithElement instances that carry a prebuilt
 * element, so converting them reuses it instead of allocating.
 */
package com.sap.xscript.json;

/** Represents a JSON number token. */
public class JsonNumberToken extends JsonToken {
  private String _value = "";

  JsonNumberToken(String value) {
    _value = value;
  }

  public int getType() {
    return 2;
  }

  /** Returns the number value as a string. */
  public String getValue() {
    return _value;
  }

  public static JsonNumberToken of(String value) {
    return new JsonNumberToken(value);
  }

  /**
   * Allocates a fresh JsonNumber on each call; JsonNumberTokenWithElement overrides this to reuse
   * its cached one.
   */
  JsonElement toElement() {
    return JsonNumber.of(_value);
  }

  static final JsonNumberToken ZERO = JsonNumberTokenWithElement.of("0");
  static final JsonNumberToken ONE = JsonNumberTokenWithElement.of("1");
  static final JsonNumberToken TWO = JsonNumberTokenWithElement.of("2");
  static final JsonNumberToken THREE = JsonNumberTokenWithElement.of("3");
  static final JsonNumberToken FOUR = JsonNumberTokenWithElement.of("4");
  static final JsonNumberToken FIVE = JsonNumberTokenWithElement.of("5");
  static final JsonNumberToken SIX = JsonNumberTokenWithElement.of("6");
  static final JsonNumberToken SEVEN = JsonNumberTokenWithElement.of("7");
  static final JsonNumberToken EIGHT = JsonNumberTokenWithElement.of("8");
  static final JsonNumberToken NINE = JsonNumberTokenWithElement.of("9");

  /**
   * The output is the stored number text, produced through the element.
   */
  public String toString() {
    return toElement().toString();
  }
}
