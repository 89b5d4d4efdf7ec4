package com.sap.xscript.data;

/**
 * Items of type {@link ComplexValueMap_Entry} in a {@link ComplexValueMap}.
 */
public class ComplexValueMap_EntryList extends ListBase
{
  /**
   * Creates a new empty ComplexValueMap_EntryList instance with reserved capacity.
   *
   * @param capacity Requested capacity
   */
  public ComplexValueMap_EntryList(int capacity) { super(capacity); }

  /**
   * Adds the specified item to the end of <code>this</code> list.
   * Allows duplicates.
   *
   * @param item New item to be added to the end of the list
   * @return This object (for call chaining)
   */
  public ComplexValueMap_EntryList add(ComplexValueMap_Entry item)
  {
    // Appended without checking keys, so entries that share a key are all kept, in the order
    // added; this list does not enforce map semantics by itself.
    getUntypedList().add(item);
    return this;
  }

  /** Returns the item at <code>index</code>. */
  public ComplexValueMap_Entry get(int index) { return Any_as_xscript_data_ComplexValueMap_Entry.cast(getUntypedList().get(index)); }

  /**
   * Replaces the item at <code>index</code> by the specified <code>item</code>.
   * The current item at <code>index</code> is discarded.
   *
   * @param index Index of the item to be replaced
   * @param item New value of the selected item
   */
  public void set(int index, ComplexValueMap_Entry item) { getUntypedList().set(index, item); }
}
