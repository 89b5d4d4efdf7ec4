package com.sap.xscript.core;

/**
 * Helpers that treat a null Byte as "no value".
 */
public abstract class NullableByte
{
  /**
   * Return whether <code>left</code> equals <code>right</code>.<br/>
   * @operator
   */
  public static boolean equal(Byte left, Byte right)
  {
    // Two nulls are equal, and one null is not. Otherwise the unboxed byte values are compared, so
    // == does not depend on Byte instance identity.
    if (NullableByte.isNull(left) || NullableByte.isNull(right))
      return NullableByte.isNull(left) == NullableByte.isNull(right);
    return NullableByte.getValue(left) == NullableByte.getValue(right);
  }
  
  /**
   * @property
   */
  public static byte getValue(Byte $this)
  {
    // Throws NullValueException instead of the NullPointerException that auto-unboxing would give.
    if (NullableByte.isNull($this))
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
  public static boolean hasValue(Byte $this, byte value)
  {
    // The && stops on null, so a null $this gives false without throwing.
    return NullableByte.notNull($this) && NullableByte.getValue($this) == value;
  }

  /**
   * @property
   */
  public static boolean isNull(Byte $this)
  {
    return $this == null;
  }
  
  /**
   * Return whether <code>left</code> does not equal <code>right</code>.<br/>
   * @operator
   */
  public static boolean notEqual(Byte left, Byte right)
  {
    // Exactly one null gives true, and two nulls give false.
    if (NullableByte.isNull(left) || NullableByte.isNull(right))
      return NullableByte.isNull(left) != NullableByte.isNull(right);
    return NullableByte.getValue(left) != NullableByte.getValue(right);
  }
  
  /**
   * @property
   */
  public static boolean notNull(Byte $this)
  {
    return $this != null;
  }

  /**
   * Return a <code>Byte</code> with no value, by returning <code>null</code>.
   */
  public static Byte nullValue()
  {
    return null;
  }

  /**
   * Convert a <code>Byte</code> to a string, or <code>"null"</code> value.
   * @property
   */
  public static String toString(Byte $this)
  {
    // null prints as "null". Other values go through SchemaFormat.
    return $this == null ? "null" : SchemaFormat.formatByte(NullableByte.getValue($this));
  }
  
  /**
   * Convert a <code>byte</code> to a <code>Byte</code>.
   * @constructor
   */
  public static Byte withValue(byte value)
  {
    // Autoboxes, so the result is never null.
    return value;
  }
}
