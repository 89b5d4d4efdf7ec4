/*
 * Steps through a DataValueList by index and yields every element, nulls included, until the
 * length taken at construction is reached.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UndefinedException;

@SuppressWarnings("all")
public class DataValueList_IteratorWithNulls {
  /**
   * With no list, count stays 0, so hasNext returns false and next throws at once.
   */
  protected DataValueList_IteratorWithNulls() {
  }
  
  public DataValueList_IteratorWithNulls(DataValueList list) {
    this.setList(list);
    // Snapshot of the length; items added to the list later are not reached.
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
  
  private DataValueList list;
  
  private DataValueList getList() {
    return this.list;
  }
  
  public boolean hasNext() {
    int count = this.getCount();
    int index = this.getIndex();
    return index < count;
  }
  
  public DataValue next() {
    int count = this.getCount();
    int index = this.getIndex();
    if (index < count) {
      DataValue item = this.getList().get(index);
      this.setIndex(index + 1);
      return item;
    }
    // next past the end throws instead of returning null.
    throw new UndefinedException();
  }
  
  private void setCount(int value) {
    this.count = value;
  }
  
  private void setIndex(int value) {
    this.index = value;
  }
  
  private void setList(DataValueList value) {
    this.list = value;
  }
}
