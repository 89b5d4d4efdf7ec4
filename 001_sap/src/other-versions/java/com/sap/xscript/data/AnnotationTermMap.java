/*
 * Wraps an untyped map so callers store AnnotationTerm values under String keys. Each call
 * converts the key with StringValue.of before it reaches the untyped map. Values read back are
 * narrowed with Any_as_xscript_data_AnnotationTerm.cast, which throws CastException for anything
 * that is not an AnnotationTerm.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

public class AnnotationTermMap extends MapBase {
  /**
   * Shared instance built through the capacity constructor with Integer.MIN_VALUE rather than a
   * usable size.
   */
  public final static AnnotationTermMap empty = new AnnotationTermMap(Integer.MIN_VALUE);

  public AnnotationTermMap() {
    this(16);
  }

  public AnnotationTermMap(int capacity) {
    super(capacity);
  }

  public boolean delete(String key) {
    return getUntypedMap().delete(StringValue.of(key));
  }

  /**
   * The untyped map returns a flat list that alternates key and value. So 6 items become 3 entries
   * built from pairs (0,1), (2,3) and (4,5), and the list is sized n/2.
   */
  public AnnotationTermMap_EntryList entries() {
    UntypedList pairs = getUntypedMap().entries();
    int n = pairs.length();
    AnnotationTermMap_EntryList list = new AnnotationTermMap_EntryList(n/2);
    for (int i = 0; i < n; i += 2) {
      Object key = pairs.get(i);
      Object value = pairs.get(i + 1);
      AnnotationTermMap_Entry entry = newEntry(Any_as_xscript_data_AnnotationTerm.cast(value), StringValue.getString(key));
      list.add(entry);
    }
    return list;
  }

  /**
   * Returns null for a missing key instead of throwing. A stored value that is not an
   * AnnotationTerm still fails in the cast.
   */
  public AnnotationTerm get(String key) {
    Object value = getUntypedMap().get(StringValue.of(key));
    if (value != null) {
      return Any_as_xscript_data_AnnotationTerm.cast(value);
    }
    return null;
  }

  public AnnotationTerm getRequired(String key) {
    return Any_as_xscript_data_AnnotationTerm.cast(getUntypedMap().getRequired(StringValue.of(key)));
  }

  public boolean has(String key) {
    return getUntypedMap().has(StringValue.of(key));
  }

  public StringList keys() {
    StringList result = new StringList(size());
    getUntypedMap().copyKeysTo(result.getUntypedList());
    return result;
  }

  /**
   * Returns this so that calls can be chained.
   */
  public AnnotationTermMap set(String key, AnnotationTerm value) {
    getUntypedMap().set(StringValue.of(key), value);
    return this;
  }

  public AnnotationTermList values() {
    AnnotationTermList result = new AnnotationTermList(size());
    getUntypedMap().copyValuesTo(result.getUntypedList());
    return result;
  }

  private static AnnotationTermMap_Entry newEntry(AnnotationTerm value, String key) {
    AnnotationTermMap_Entry x = new AnnotationTermMap_Entry();
    x.setValue(value);
    x.setKey(key);
    return x;
  }
} // AnnotationTermMap
