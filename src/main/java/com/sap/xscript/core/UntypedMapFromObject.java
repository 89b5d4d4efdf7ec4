/*
 * Stores map entries in a HashMap with object keys. clear, set and remove are guarded by a
 * mutability flag that makeImmutable clears for good. Keys and values are copied out, iterated and
 * printed in HashMap order, which is unsorted.
 */
package com.sap.xscript.core;


import java.util.HashMap;

/** Atomic class for all xs::map types. (Do not use directly.)
 */
public class UntypedMapFromObject extends UntypedMap {

  public UntypedMapFromObject(final int capacity) {
    // Negative capacities are raised to 0, since HashMap rejects a negative initial capacity.
    _map = new HashMap<Object, Object>(
          IntMath.max(
          0,
          capacity
          )
          );
  }

  @Override
  public final void clear() {
    if (! _isMutable)
      throw new ImmutableException();
  _map.clear();
  }

  @Override
  public final void copyKeysTo(final UntypedList keys) {
    // Appends to the given list without clearing it, and that list must be mutable or its add
    // throws ImmutableException.
    for (final Object key : _map.keySet()) {
  keys.add(
  key
  );
  }
  }

  @Override
  public final void copyValuesTo(final UntypedList values) {
    for (final Object value : _map.values()) {
  values.add(
  value
  );
  }
  }

  private final static UntypedMapFromObject emptyImmutable() {
    final UntypedMapFromObject empty = new UntypedMapFromObject(0);
    empty.makeImmutable();
    return empty;
  }

  @Override
  public final Object get(final Object key) {
  return _map.get(
  key
  );
  }

  @Override
  public final Object getRequired(final Object key) {
    final Object value = get(key);
    // A key mapped to null counts as missing here, although has reports it as present.
    if (value != null) {
      return value;
    }
  throw MissingEntryException.withMessage(
        "Missing required entry for key: " +
        key
        );
  }

  @Override
  public final boolean has(final Object key) {
  return _map.containsKey(key);
  }

  @Override
  public final boolean isEmpty() {
  return size() == 0;
  }

  @Override
  public final boolean isMutable() {
  return _isMutable;
  }

  @Override
  public final boolean isNotEmpty() {
  return size() != 0;
  }

  public final MapIteratorFromObject iteratorFromObject() {
  return new MapIteratorFromObject(
      _map
      );
  }

  @Override
  public final void makeImmutable() {
    if (_isMutable) {
      _isMutable = false;
    }
  }

  @Override
  public final boolean remove(final Object key) {
    if (! _isMutable)
      throw new ImmutableException();
    // Presence is checked before removing, so the result tells whether the key existed, and
    // removing an absent key returns false.
    final boolean found = has(
      key
      );
  _map.remove(
      key
      );
  return found;
  }

  @Override
  public final void set(final Object key, final Object value) {
    if (! _isMutable)
      throw new ImmutableException();
  _map.put(
      key,
      value
      );
  }

  @Override
  public final int size() {
  return _map.size();
  }

  @Override
  public final String toString() {
    final CharBuffer text = new CharBuffer();
    text.add('{');
    boolean first = true;
    final MapIteratorFromObject iterator = iteratorFromObject();
    // Walks the entries through MapIteratorFromObject, so unlike the string-keyed map the entries
    // appear in the map's own order rather than sorted.
    while (iterator.next()) {
      final Object key   = iterator.getKey();
      final Object value = iterator.getValue();
      if (first) {
        first = false;
      } else {
        text.add(',');
      }
      text.append(NullableObject.toJSON(key));
      text.add(':');
      text.append(NullableObject.toJSON(value));
    }
    text.add('}');
  return text.toString();
  }

  private java.util.HashMap<Object, Object> _map;
  private boolean _isMutable = true;
  /**
   * Shared immutable empty map, on which clear, set and remove throw ImmutableException.
   */
  final static public UntypedMapFromObject empty = emptyImmutable();
}
