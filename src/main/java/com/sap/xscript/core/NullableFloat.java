package com.sap.xscript.core;

/**
 * Helpers that treat a null Float as "no value".
 */
public abstract class NullableFloat
{
  /**
   * Return whether <code>left</code> equals <code>right</code>.<br/>
   * @operator
   */
  public static boolean equal(Float left, Float right)
  {
    // Two nulls are equal, and one null is not. Otherwise primitive == is used, so NaN never
    // equals NaN, and 0.0f equals -0.0f.
    if (NullableFloat.isNull(left) || NullableFloat.isNull(right))
      return NullableFloat.isNull(left) == NullableFloat.isNull(right);
    return NullableFloat.getValue(left) == NullableFloat.getValue(right);
  }
  
  /**
   * @property
   */
  public static float getValue(Float $this)
  {
    // Throws NullValueException instead of the NullPointerException that auto-unboxing would give.
    if (NullableFloat.isNull($this))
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
  public static boolean hasValue(Float $this, float value)
  {
    // The && stops on null. A NaN value never matches, because primitive == is used.
    return NullableFloat.notNull($this) && NullableFloat.getValue($this) == value;
  }

  /**
   * @property
   */
  public static boolean isNull(Float $this)
  {
    return $this == null;
  }
  
  /**
   * Return whether <code>left</code> does not equal <code>right</code>.<br/>
   * @operator
   */
  public static boolean notEqual(Float left, Float right)
  {
    // Exactly one null gives true. Between two NaN values it also gives true.
    if (NullableFloat.isNull(left) || NullableFloat.isNull(right))
      return NullableFloat.isNull(left) != NullableFloat.isNull(right);
    return NullableFloat.getValue(left) != NullableFloat.getValue(right);
  }
  
  /**
   * @property
   */
  public static boolean notNull(Float $this)
  {
    return $this != null;
  }
  
  /**
   * Return a <code>Float</code> with no value, by returning <code>null</code>.
   */
  public static Float nullValue()
  {
    return null;
  }

  /**
   * Convert a <code>Float</code> to a string, or <code>"null"</code> value.
   * @property
   */
  public static String toString(Float $this)
  {
    // null prints as "null". Other values go through SchemaFormat.
    return $this == null ? "null" : SchemaFormat.formatFloat(NullableFloat.getValue($this));
  }
  
  /**
   * Convert a <code>float</code> to a <code>Float</code>.
   * @constructor
   */
  public static Float withValue(float value)
  {
    // Autoboxes, so the result is never null.
    return value;
  }
}
