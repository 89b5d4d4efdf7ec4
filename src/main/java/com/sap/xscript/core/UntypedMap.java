/*
 * Abstract base for untyped map storage. Subclasses supply lookup, update, mutability and copying,
 * while the final keys and values methods build a fresh UntypedList sized by size() and fill it
 * through copyKeysTo or copyValuesTo.
 */
package com.sap.xscript.core;

/** Atomic class for all xs::map types. (Do not use directly.)
 */
public abstract class UntypedMap {

  public abstract void clear();

  public abstract void copyKeysTo(UntypedList keys);

  public abstract void copyValuesTo(UntypedList values);

  public abstract Object get(Object key);

  public abstract Object getRequired(Object key);

  public abstract boolean has(Object key);

  public abstract boolean isEmpty();

  public abstract boolean isMutable();

  public abstract boolean isNotEmpty();

  /**
   * The key order is whatever order the subclass's copyKeysTo produces.
   */
  public final UntypedList keys() {
    final UntypedList list = new UntypedList(
  size()
  );
  copyKeysTo(
  list
  );
  return list;
  }

  public abstract void makeImmutable();

  public abstract boolean remove(Object key);

  public abstract void set(Object key, Object value);

  public abstract int size();

  @Override
  public abstract String toString();

  public final UntypedList values() {
    final UntypedList list = new UntypedList(
  size()
  );
  copyValuesTo(
  list
  );
  return list;
  }
}
