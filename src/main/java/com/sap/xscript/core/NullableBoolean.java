package com.sap.xscript.core;

/**
 * Helpers that treat a null Boolean as "no value".
 */
public abstract class NullableBoolean
{
  /**
   * Return whether <code>left</code> equals <code>right</code>.<br/>
   * @operator
   */
  public static boolean equal(Boolean left, Boolean right)
  {
    // Two nulls are equal, and one null is not. Otherwise the unboxed primitives are compared, so
    // == compares values, not Boolean references.
    if (NullableBoolean.isNull(left) || NullableBoolean.isNull(right))
      return NullableBoolean.isNull(left) == NullableBoolean.isNull(right);
    return NullableBoolean.getValue(left) == NullableBoolean.getValue(right);
  }
  
  /**
   * @property
   */
  public static boolean getValue(Boolean $this)
  {
    // Throws NullValueException instead of the NullPointerException that auto-unboxing would give.
    if (NullableBoolean.isNull($this))
      throw new NullValueException();
    return $this;
  }

  /**
   * Return whether <code>$this</code> is not null and equals <code>value</code>.<br/>
   * In other words, <code>$this != null && $this == value</code>.<br/>
   * This property is designed to be used in where conditions, to select rows in which
   * the specified value is not null and corresponds to the specified value.
   * @property
   */
  public static boolean hasValue(Boolean $this, boolean value)
  {
    // The && stops on null, so getValue is only reached for a non-null value.
    return NullableBoolean.notNull($this) && NullableBoolean.getValue($this) == value;
  }

  /**
   * @property
   */
  public static boolean isNull(Boolean $this)
  {
    return $this == null;
  }
  
  /**
   * Return whether <code>left</code> does not equal <code>right</code>.<br/>
   * @operator
   */
  public static boolean notEqual(Boolean left, Boolean right)
  {
    // Exactly one null gives true, and two nulls give false.
    if (NullableBoolean.isNull(left) || NullableBoolean.isNull(right))
      return NullableBoolean.isNull(left) != NullableBoolean.isNull(right);
    return NullableBoolean.getValue(left) != NullableBoolean.getValue(right);
  }
  
  /**
   * @property
   */
  public static boolean notNull(Boolean $this)
  {
    return $this != null;
  }
  
  /**
   * Return a <code>Boolean</code> with no value, by returning <code>null</code>.
   */
  public static Boolean nullValue()
  {
    return null;
  }

  /**
   * Convert a <code>Boolean</code> to a string, or <code>"null"</code> value.
   * @property
   */
  public static String toString(Boolean $this)
  {
    // null prints as "null". Other values go through SchemaFormat.
    return $this == null ? "null" : SchemaFormat.formatBoolean(NullableBoolean.getValue($this));
  }
  
  /**
   * Convert a <code>boolean</code> to a <code>Boolean</code>.
   * @constructor
   */
  public static Boolean withValue(boolean value)
  {
    // Autoboxes, so the result is never null.
    return value;
  }
}
