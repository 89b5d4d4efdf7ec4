/*
 * Stores entries in a HashMap with String keys behind a mutability flag. Each method that takes an
 * Object key converts it with ObjectFunction.toString and delegates to a WithString variant, so
 * Object and String callers reach the same entries. Keys copied out are boxed with
 * StringFunction.toAny. toString sorts a copy of the keys case-sensitively, so its text does not
 * depend on HashMap order.
 */
package com.sap.xscript.core;


import java.util.HashMap;

/** Atomic class for all xs:map/stringKeyRecord types. (Do not use directly.) */
public class UntypedMapFromString extends UntypedMap {

  public UntypedMapFromString(final int capacity) {
    _map = new HashMap<String, Object>(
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
    // Each key goes through StringFunction.toAny before it is appended to the given list, which
    // must be mutable.
    for (final String key : _map.keySet()) {
  keys.add(
  StringFunction.toAny(
  key
  )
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

  private final static UntypedMapFromString emptyImmutable() {
    final UntypedMapFromString empty = new UntypedMapFromString(0);
    empty.makeImmutable();
    return empty;
  }

  @Override
  public final Object get(final Object key) {
  return getWithString(
  ObjectFunction.toString(
  key
  )
  );
  }

  @Override
  public final Object getRequired(final Object key) {
  return getRequiredWithString(
  ObjectFunction.toString(
  key
  )
  );
  }

  public final Object getRequiredWithString(final String key) {
    final Object value = getWithString(key);
    // As in the object-keyed map, a key mapped to null is reported as missing.
    if (value != null) {
      return value;
    }
  throw MissingEntryException.withMessage(
        "Missing required entry for key: " +
        key
        );
  }

  public final Object getWithString(final String key) {
  return _map.get(
  key
  );
  }

  @Override
  public final boolean has(final Object key) {
  return hasWithString(
  ObjectFunction.toString(
  key
  )
  );
  }

  public final boolean hasWithString(final String key) {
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

  public final MapIteratorFromString iteratorFromString() {
  return new MapIteratorFromString(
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
  return removeWithString(
  ObjectFunction.toString(
  key
  )
  );
  }

  public final boolean removeWithString(final String key) {
    // The mutability check comes before the lookup, so an immutable map throws even when the key
    // is absent.
    if (! _isMutable)
      throw new ImmutableException();
    // The String passes through has, and so through ObjectFunction.toString once more, before
    // removal; the result says whether the key existed.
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
  setWithString(
  ObjectFunction.toString(
  key
  ),
  value
  );
  }

  public final void setWithString(final String key, final Object value) {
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
    // keys() returns a new list, so sorting it leaves the map untouched and gives output
    // independent of HashMap order.
    final UntypedList keys = keys();
    keys.sortWith(
        StringComparer.caseSensitive
        );
    final int key_count = keys.length();
    for (int key_index = 0; key_index < key_count; ++key_index) {
      final Object key       = keys.get(key_index);
      // Each boxed key is unwrapped with NullableObject.getValue and then looked up through get,
      // which converts it back to a String.
      final Object keyNotNull = NullableObject.getValue(key);
      final Object value     = get(keyNotNull);
      if (first) {
        first = false;
      } else {
        text.add(',');
      }
      text.append(NullableObject.toJSON(keyNotNull));
      text.add(':');
      text.append(NullableObject.toJSON(value));
    }
    text.add('}');
  return text.toString();
  }

  private java.util.HashMap<String, Object> _map;
  private boolean _isMutable = true;
  /**
   * Shared immutable empty map, on which clear, set and remove throw ImmutableException.
   */
  final static public UntypedMapFromString empty = emptyImmutable();
}
