package com.sap.xscript.compiler;

import com.sap.xscript.core.*;

/** A set of objects. */
class ObjectSet extends SetBase {
  /** Constructs an empty set */
  public ObjectSet() {
    // The default capacity is 16. It only sizes the first allocation.
    this(16);
  }

  /** Constructs an empty set initialized for a capacity */
  public ObjectSet(int capacity) {
    super(capacity);
  }

  /** Add a value to the set. */
  public void add(Object value) {
    getUntypedSet().add(value);
  }

  /** Add a collection of values to this set. */
  public void addAll(ObjectSet from) {
    // The loop walks a snapshot list from values(), so adding a set to itself does not iterate a
    // collection while it changes.
    ObjectList value_list = from.values();
    int value_count = value_list.length();
    for (int value_index = 0; value_index < value_count; value_index++) {
      Object value = value_list.get(value_index);
      add(value);
    }
  }

  /** Add value to this set and return the set. */
  public ObjectSet addThis(Object value) {
    add(value);
    return this;
  }

  /** Return a clone of this set. */
  public ObjectSet copy() {
    // Presized to the current count. Elements are shared, not cloned.
    ObjectSet result = new ObjectSet(this.size());
    result.addAll(this);
    return result;
  }

  /** Remove an item from the set if present and return true if value was removed. */
  public boolean delete(Object value) {
    return remove(value);
  }

  /** Return true if value is in the set. */
  public boolean has(Object value) {
    return getUntypedSet().has(value);
  }

  /** Remove an item from the set if present and return true if value was removed. */
  public boolean remove(Object value) {
    return getUntypedSet().remove(value);
  }

  /** Remove from this set all items in another set. */
  public void removeAll(ObjectSet values) {
    // Iterates a snapshot, so removeAll(this) empties the set safely. Missing values are simply
    // skipped.
    ObjectList value_list = values.values();
    int value_count = value_list.length();
    for (int value_index = 0; value_index < value_count; value_index++) {
      Object value = value_list.get(value_index);
      Ignore.valueOf_boolean(remove(value));
    }
  }

  /** Get the values in the set as a list. */
  public ObjectList values() {
    ObjectList result = new ObjectList(this.size());
    getUntypedSet().copyValuesTo(result.getUntypedList());
    return result;
  }

  /**
   * Shared single instance built with the Integer.MIN_VALUE capacity sentinel. Changes to it are
   * seen by every user.
   */
  public static final ObjectSet empty = new ObjectSet(Integer.MIN_VALUE);
}
