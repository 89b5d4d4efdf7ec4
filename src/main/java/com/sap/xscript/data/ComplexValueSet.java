package com.sap.xscript.data;

/** The set type for {@link ComplexValue} values. */
public class ComplexValueSet extends SetBase
{
  /**
   * An immutable empty {@link ComplexValueSet} instance.
   */
  public static final ComplexValueSet empty = new ComplexValueSet(Integer.MIN_VALUE);

  /**
   * Creates a new empty ComplexValueSet instance.
   */
  public ComplexValueSet() { this(16); }

  /**
   * Creates a new empty ComplexValueSet instance with reserved capacity.
   *
   * @param capacity Requested capacity
   */
  public ComplexValueSet(int capacity) { super(capacity); }

  /**
   * Adds <code>value</code> to <code>this</code> set.
   * Does not allow duplicates.
   *
   * @param value Value to be added to the set
   * @return This object (for call chaining)
   * @post <code>value</code> exists in <code>this</code> set
   */
  public ComplexValueSet add(ComplexValue value)
  {
    // A value already present is not added again. This is returned either way, so the caller
    // cannot tell from the result whether the set changed.
    getUntypedSet().add(value);
    return this;
  }

  /**
   * Deletes <code>value</code> from <code>this</code> set.
   *
   * @param value Value to be deleted from the set
   * @return <code>true</code> if <code>value</code> was found and deleted, <code>false</code> otherwise
   * @post <code>value</code> may not exist in <code>this</code> anymore
   */
  public boolean delete(ComplexValue value) { return getUntypedSet().remove(value); }

  /**
   * Contains check.
   *
   * @param value The value to be checked
   * @return <code>true</code> if the value was found, <code>false</code> otherwise
   */
  public boolean has(ComplexValue value)
  {
    return getUntypedSet().has(value);
  }

  /**
   * Returns a {@link ComplexValueList} with all values of this set.
   *
   * @return A {@link ComplexValueList} with the same values
   */
  public ComplexValueList values()
  {
    // The result is a new list presized to the current count; adding to or removing from it does
    // not change this set.
    ComplexValueList result = new ComplexValueList(this.size());
    getUntypedSet().copyValuesTo(result.getUntypedList());
    return result;
  }
}
