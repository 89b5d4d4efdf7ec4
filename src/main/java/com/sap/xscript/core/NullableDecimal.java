package com.sap.xscript.core;

import java.math.BigDecimal;

/**
 * Helpers that treat a null BigDecimal as "no value".
 */
public abstract class NullableDecimal
{
  /**
   * Return whether <code>left</code> equals <code>right</code>.<br/>
   * @operator
   */
  public static boolean equal(BigDecimal left, BigDecimal right)
  {
    // Two nulls are equal, and one null is not. Only two non-null values reach
    // DecimalOperator.equal.
    if (NullableDecimal.isNull(left) || NullableDecimal.isNull(right))
      return NullableDecimal.isNull(left) == NullableDecimal.isNull(right);
    return DecimalOperator.equal(NullableDecimal.getValue(left), NullableDecimal.getValue(right));
  }
  
  /**
   * @property
   */
  public static BigDecimal getValue(BigDecimal $this)
  {
    // Throws NullValueException on null, and otherwise returns the same instance.
    if (NullableDecimal.isNull($this))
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
  public static boolean hasValue(BigDecimal $this, BigDecimal value)
  {
    // The && stops on null, so a null $this gives false without throwing.
    return NullableDecimal.notNull($this) && DecimalOperator.equal(NullableDecimal.getValue($this), value);
  }

  /**
   * @property
   */
  public static boolean isNull(BigDecimal $this)
  {
    return $this == null;
  }
  
  /**
   * Return whether <code>left</code> does not equal <code>right</code>.<br/>
   * @operator
   */
  public static boolean notEqual(BigDecimal left, BigDecimal right)
  {
    // Exactly one null gives true, and two nulls give false. Non-null values go through
    // DecimalOperator.notEqual.
    if (NullableDecimal.isNull(left) || NullableDecimal.isNull(right))
      return NullableDecimal.isNull(left) != NullableDecimal.isNull(right);
    return DecimalOperator.notEqual(NullableDecimal.getValue(left), NullableDecimal.getValue(right));
  }
  
  /**
   * @property
   */
  public static boolean notNull(BigDecimal $this)
  {
    return $this != null;
  }
  
  /**
   * Return a <code>BigDecimal</code> with no value, by returning <code>null</code>.
   */
  public static BigDecimal nullValue()
  {
    return null;
  }

  /**
   * Convert a <code>BigDecimal</code> to a string, or <code>"null"</code> value.
   * @property
   */
  public static String toString(BigDecimal $this)
  {
    // null prints as "null". Other values go through SchemaFormat.
    return $this == null ? "null" : SchemaFormat.formatDecimal(NullableDecimal.getValue($this));
  }
  
  /**
   * Convert a <code>BigDecimal</code> to a <code>BigDecimal</code>.
   * @constructor
   */
  public static BigDecimal withValue(BigDecimal $this)
  {
    if ($this == null)
      throw new NullValueException();
    return $this;
  }
}
