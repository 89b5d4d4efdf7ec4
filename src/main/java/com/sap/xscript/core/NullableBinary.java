package com.sap.xscript.core;

/**
 * Helpers that treat a null byte[] as "no value".
 */
public abstract class NullableBinary
{
  /**
   * Return whether <code>left</code> equals <code>right</code>.<br/>
   * @operator
   */
  public static boolean equal(byte[] left, byte[] right)
  {
    // Two nulls are equal, and a null and a non-null are not. Only two non-null arrays are
    // compared by content, not by reference.
    if (NullableBinary.isNull(left) || NullableBinary.isNull(right))
      return NullableBinary.isNull(left) == NullableBinary.isNull(right);
    return BinaryOperator.compare(NullableBinary.getValue(left), NullableBinary.getValue(right)) == 0;
  }
  
  /**
   * @property
   */
  public static byte[] getValue(byte[] $this)
  {
    // Throws NullValueException on null, and otherwise returns the same array.
    if (NullableBinary.isNull($this))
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
  public static boolean hasValue(byte[] $this, byte[] value)
  {
    // Short-circuits on null, so getValue never throws here, and a null $this gives false.
    return NullableBinary.notNull($this) && BinaryOperator.equal(NullableBinary.getValue($this), value);
  }

  /**
   * @property
   */
  public static boolean isNull(byte[] $this)
  {
    return $this == null;
  }
  
  /**
   * Return the length of the value of <code>$this</code> (if != null),
   * or the <code>defaultLength</code> otherwise.
   * @property
   */
  public static int lengthWithDefault(byte[] $this, int defaultLength)
  {
    // Example: null with default 8 gives 8, and a 3-byte array gives 3.
    return $this == null ? defaultLength : $this.length;
  }
  
  /**
   * Return whether <code>left</code> does not equal <code>right</code>.<br/>
   * @operator
   */
  public static boolean notEqual(byte[] left, byte[] right)
  {
    // Mirrors equal: exactly one null means not equal, and two nulls are equal.
    if (NullableBinary.isNull(left) || NullableBinary.isNull(right))
      return NullableBinary.isNull(left) != NullableBinary.isNull(right);
    return BinaryOperator.compare(NullableBinary.getValue(left), NullableBinary.getValue(right)) != 0;
  }
  
  /**
   * @property
   */
  public static boolean notNull(byte[] $this)
  {
    return $this != null;
  }
  
  /**
   * Return a <code>byte[]</code> with no value, by returning <code>null</code>.
   */
  public static byte[] nullValue()
  {
    return null;
  }

  /**
   * Convert a <code>byte[]</code> to a string, or <code>"null"</code> value.
   * @property
   */
  public static String toString(byte[] $this)
  {
    // A null array prints as the text "null", not as an empty string.
    return $this == null ? "null" : BinaryFunction.toString(NullableBinary.getValue($this));
  }
  
  /**
   * Convert a <code>byte[]</code> to a <code>byte[]</code>.
   * @constructor
   */
  public static byte[] withValue(byte[] value)
  {
    // Returns the same array reference, so later changes to it are visible through the result.
    return value;
  }
}
