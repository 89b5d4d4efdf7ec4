/*
 * Set facade over SetBase's untyped set. Single-element operations delegate directly. Bulk
 * operations and copy walk a values() list, which is always a newly built AnyList, so they never
 * iterate the live set while changing it.
 */
package com.sap.xscript.compiler;

class AnySet extends SetBase {

  public AnySet() {
    this(16);
  }

  public AnySet(int capacity) {
    super(capacity);
  }

  public void add(Object value) {
    this.getUntypedSet().add(value);
  }

  /**
   * Iterates a snapshot from from.values(), so addAll(this) reads a fixed list even as add runs.
   */
  public void addAll(AnySet from) {
    AnyList value_list = from.values();
    int value_count = value_list.length();
    for (int value_index = 0; value_index < value_count; value_index++) {
      Object value = value_list.get(value_index);
      this.add(value);
    }
  }

  public AnySet addThis(Object value) {
    this.add(value);
    return this;
  }

  /**
   * The new set is presized to this.size() and then filled through addAll.
   */
  public AnySet copy() {
    AnySet result = new AnySet(this.size());
    result.addAll(this);
    return result;
  }

  public boolean delete(Object value) {
    return this.remove(value);
  }

  public boolean has(Object value) {
    return this.getUntypedSet().has(value);
  }

  public boolean remove(Object value) {
    return this.getUntypedSet().remove(value);
  }

  /**
   * Works from a snapshot list, so removeAll(this) empties the set without iterating it during
   * removal. Each remove result is discarded through Ignore.valueOf_boolean.
   */
  public void removeAll(AnySet values) {
    AnyList value_list = values.values();
    int value_count = value_list.length();
    for (int value_index = 0; value_index < value_count; value_index++) {
      Object value = value_list.get(value_index);
      Ignore.valueOf_boolean(this.remove(value));
    }
  }

  public AnyList values() {
    AnyList result = new AnyList(this.size());
    this.getUntypedSet().copyValuesTo(result.getUntypedList());
    return result;
  }

  public static final AnySet empty = new AnySet(Integer.MIN_VALUE);

}
