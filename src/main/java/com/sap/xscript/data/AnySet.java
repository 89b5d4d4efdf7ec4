/*
 * Set of arbitrary objects that delegates to the untyped set held by SetBase. add returns this for
 * chaining.
 */
package com.sap.xscript.data;

public class AnySet extends SetBase {
  /**
   * Shared instance built through the capacity constructor with Integer.MIN_VALUE.
   */
  public final static AnySet empty = new AnySet(Integer.MIN_VALUE);

  public AnySet() {
    this(16);
  }

  public AnySet(int capacity) {
    super(capacity);
  }

  public AnySet add(Object value) {
    getUntypedSet().add(value);
    return this;
  }

  public boolean delete(Object value) {
    return getUntypedSet().remove(value);
  }

  public boolean has(Object value) {
    return getUntypedSet().has(value);
  }

  /**
   * Copies the members into a new AnyList whose initial capacity equals the current size.
   */
  public AnyList values() {
    AnyList result = new AnyList(size());
    getUntypedSet().copyValuesTo(result.getUntypedList());
    return result;
  }
} // AnySet
