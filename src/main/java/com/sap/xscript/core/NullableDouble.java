package com.sap.xscript.core;

/**
 * Helpers that treat a null Double as "no value".
 */
public abstract class NullableDouble
{
  /**
   * Return whether <code>left</code> equals <code>right</code>.<br/>
   * @operator
   */
  public static boolean equal(Double left, Double right)
  {
    // Two nulls are equal, and one null is not. Otherwise primitive == is used, so NaN never
    // equals NaN, and 0.0 equals -0.0.
    if (NullableDouble.isNull(left) || NullableDouble.isNull(right))
      return NullableDouble.isNull(left) == NullableDouble.isNull(right);
    return NullableDouble.getValue(left) == NullableDouble.getValue(right);
  }
  
  /**
   * @property
   */
  public static double getValue(Double $this)
  {
    // Throws NullValueException instead of the NullPointerException that auto-unboxing would give.
    if (NullableDouble.isNull($this))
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
  public static boolean hasValue(Double $this, double value)
  {
    // The && stops on null. A NaN value never matches, because primitive == is used.
    return NullableDouble.notNull($this) && NullableDouble.getValue($this) == value;
  }

  /**
   * @property
   */
  public static boolean isNull(Double $this)
  {
    return $this == null;
  }
  
  /**
   * Return whether <code>left</code> does not equal <code>right</code>.<br/>
   * @operator
   */
  public static boolean notEqual(Double left, Double right)
  {
    // Exactly one null gives true. Between two NaN values it also gives true.
    if (NullableDouble.isNull(left) || NullableDouble.isNull(right))
      return NullableDouble.isNull(left) != NullableDouble.isNull(right);
    return NullableDouble.getValue(left) != NullableDouble.getValue(right);
  }
  
  /**
   * @property
   */
  public static boolean notNull(Double $this)
  {
    return $this != null;
  }
  
  /**
   * Return a <code>Double</code> with no value, by returning <code>null</code>.
   */
  public static Double nullValue()
  {
    return null;
  }

  /**
   * Convert a <code>Double</code> to a string, or <code>"null"</code> value.
   * @property
   */
  public static String toString(Double $this)
  {
    // null prints as "null". Other values go through SchemaFormat.
    return $this == null ? "null" : SchemaFormat.formatDouble(NullableDouble.getValue($this));
  }
  
  /**
   * Convert a <code>double</code> to a <code>Double</code>.
   * @constructor
   */
  public static Double withValue(double value)
  {
    // Autoboxes, so the result is never null.
    return value;
  }
}
