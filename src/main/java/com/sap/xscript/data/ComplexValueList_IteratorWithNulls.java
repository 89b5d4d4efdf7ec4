/*
 * Walks a ComplexValueList by position and returns every slot in order, null ones included,
 * through hasNext and next.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UndefinedException;

@SuppressWarnings("all")
public class ComplexValueList_IteratorWithNulls {
  /**
   * Leaves list unset and count at 0, so hasNext is false and next throws without touching the
   * list.
   */
  protected ComplexValueList_IteratorWithNulls() {
  }
  
  public ComplexValueList_IteratorWithNulls(ComplexValueList list) {
    this.setList(list);
    // The length is fixed here, so items appended to the list afterwards are not visited.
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
    return index < count;
  }
  
  public ComplexValue next() {
    int count = this.getCount();
    int index = this.getIndex();
    if (index < count) {
      ComplexValue item = this.getList().get(index);
      this.setIndex(index + 1);
      return item;
    }
    // Reached once all count slots have been returned.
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
