/*
 * A string set that also records insertion order; add, remove, has, clear and values each lock on
 * the set itself. Adding a value that is already present removes it first, so it moves to the end:
 * adding a, b, a gives values [b, a].
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Ignore;

class ConcurrentStringSetWithRetainedInsertionOrder extends StringSet {
  @Override
  public void add(String value) {
    // The nested has and remove calls take the same lock again, which Java's reentrant monitors
    // allow, so the check and the update happen as one step.
    synchronized (this) {
      if (this.has(value)) {
        Ignore.valueOf_boolean(this.remove(value));
      }
      
      StringList order = insertionOrder;super.add(value);order.add(value);
    }
  }
  
  @Override
  public void clear() {
    synchronized (this) {
      super.clear();
      insertionOrder.clear();
    }
  }
  
  /**
   * A value that appears more than once in the list ends up at the position of its last
   * occurrence.
   */
  public static ConcurrentStringSetWithRetainedInsertionOrder fromList(StringList list) {
    ConcurrentStringSetWithRetainedInsertionOrder result = new ConcurrentStringSetWithRetainedInsertionOrder();
    
    StringList item_list = list;
    
    int item_count = item_list.length();
    for (int item_index = 0; item_index < item_count; item_index++) {
      String item = item_list.get(item_index);
      
      result.add(item);
    }
    
    return result;
  }
  
  @Override
  public boolean has(String value) {
    synchronized (this) {
      return super.has(value);
    }
  }
  
  @Override
  public boolean remove(String value) {
    synchronized (this) {
      if (super.remove(value)) {
        // Removes the value from the order list as well, so the set and the order list stay in
        // step.
        StringList order = insertionOrder;int index = order.indexOf(value);if (index != -1) {order.removeAt(index);}
      
        return true;
      }
    }
    
    return false;
  }
  
  @Override
  public StringList values() {
    synchronized (this) {
      // Returns a copy of the order list, so callers can read it outside the lock.
      return insertionOrder.copy();
    }
  }
  
  private StringList insertionOrder = new StringList();
};
