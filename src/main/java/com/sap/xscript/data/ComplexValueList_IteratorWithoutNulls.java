/*
 * Walks a ComplexValueList in order and skips null slots; hasNext and next each scan forward from
 * the saved index to the next non-null item.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UndefinedException;

@SuppressWarnings("all")
public class ComplexValueList_IteratorWithoutNulls {
  protected ComplexValueList_IteratorWithoutNulls() {
  }
  
  public ComplexValueList_IteratorWithoutNulls(ComplexValueList list) {
    this.setList(list);
    // Length captured once; later appends are not seen.
    this.setCount(list.length());
  }
  
  private int count;
  
  private int getCount() {
    return this.count;
  }
  
  private int index;
  
  private int getIndex() {
    return this.index;
  }
  
  private ComplexValueList list;
  
  private ComplexValueList getList() {
    return this.list;
  }
  
  public boolean hasNext() {
    int count = this.getCount();
    int index = this.getIndex();
    for (; index < count; index++) {
      ComplexValue item = this.getList().get(index);
      if (item != null) {
        // Saves the found position without consuming it, so the next call starts on that item and
        // repeated hasNext calls don't rescan.
        this.setIndex(index);
        return true;
      }
    }
    return false;
  }
  
  public ComplexValue next() {
    int count = this.getCount();
    int index = this.getIndex();
    for (; index < count; index++) {
      ComplexValue item = this.getList().get(index);
      if (item != null) {
        // Moves past the returned item. For [a, null, b]: next gives a with index 1, hasNext stops
        // at 2, next gives b with index 3.
        this.setIndex(index + 1);
        return item;
      }
    }
    // Thrown when only nulls or nothing remain.
    throw new UndefinedException();
  }
  
  private void setCount(int value) {
    this.count = value;
  }
  
  private void setIndex(int value) {
    this.index = value;
  }
  
  private void setList(ComplexValueList value) {
    this.list = value;
  }
}
