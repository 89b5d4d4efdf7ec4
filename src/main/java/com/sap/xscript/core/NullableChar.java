package com.sap.xscript.core;

/**
 * Helpers that treat a null Character as "no value".
 */
public abstract class NullableChar
{
  /**
   * Return whether <code>left</code> equals <code>right</code>.<br/>
   * @operator
   */
  public static boolean equal(Character left, Character right)
  {
    // Two nulls are equal, and one null is not. Otherwise the unboxed char values are compared, so
    // == does not depend on Character instance identity.
    if (NullableChar.isNull(left) || NullableChar.isNull(right))
      return NullableChar.isNull(left) == NullableChar.isNull(right);
    return NullableChar.getValue(left) == NullableChar.getValue(right);
  }
  
  /**
   * @property
   */
  public static char getValue(Character $this)
  {
    // Throws NullValueException instead of the NullPointerException that auto-unboxing would give.
    if (NullableChar.isNull($this))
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
  public static boolean hasValue(Character $this, char value)
  {
    // The && stops on null, so a null $this gives false without throwing.
    return NullableChar.notNull($this) && NullableChar.getValue($this) == value;
  }

  /**
   * @property
   */
  public static boolean isNull(Character $this)
  {
    return $this == null;
  }
  
  /**
   * Return whether <code>left</code> does not equal <code>right</code>.<br/>
   * @operator
   */
  public static boolean notEqual(Character left, Character right)
  {
    // Exactly one null gives true, and two nulls give false.
    if (NullableChar.isNull(left) || NullableChar.isNull(right))
      return NullableChar.isNull(left) != NullableChar.isNull(right);
    return NullableChar.getValue(left) != NullableChar.getValue(right);
  }
  
  /**
   * @property
   */
  public static boolean notNull(Character $this)
  {
    return $this != null;
  }
  
  /**
   * Return a <code>Character</code> with no value, by returning <code>null</code>.
   */
  public static Character nullValue()
  {
    return null;
  }

  /**
   * Convert a <code>Character</code> to a string, or <code>"null"</code> value.
   * @property
   */
  public static String toString(Character $this)
  {
    // null prints as "null". Other values go through CharFunction.
    return $this == null ? "null" : CharFunction.toString(NullableChar.getValue($this));
  }
  
  /**
   * Convert a <code>char</code> to a <code>Character</code>.
   * @constructor
   */
  public static Character withValue(char value)
  {
    // Autoboxes, so the result is never null.
    return value;
  }
}
