package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UnexpectedException;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedMapFromString;
import com.sap.xscript.data.ListBase;
import com.sap.xscript.data.Property;
import com.sap.xscript.data.PropertyMap;
import com.sap.xscript.data.StringList;

import java.util.Iterator;
import java.util.List;

/** Represents a JSON object. */
public class JsonObject extends JsonElement {

  /** Creates a new JSON object with the default initial capacity. */
  public JsonObject() {
    this(16);
  }

  /**
   * Creates a new JSON object with the specified initial capacity. One can specify MIN_INT to create a new empty JSON
   * object instance without allocating anything.
   *
   * @param capacity
   *        initial capacity of the JSON object data.
   */
  public JsonObject(int capacity) {
    // With MIN_VALUE, _untyped stays the shared UntypedMapFromString.empty, so nothing is
    // allocated. Every such instance then works on that one shared map.
    if (capacity != Integer.MIN_VALUE) {
      _untyped = new UntypedMapFromString(capacity);
    }
  }

  /**
   * A shared empty object, backed by {@link UntypedMapFromString#empty}.
   */
  public static final JsonObject empty = new JsonObject(Integer.MIN_VALUE);

  public int getType() {
    return 5;
  }

  /** Removes all properties of the JSON object. */
  public void clear() {
    _untyped.clear();
  }

  /**
   * Makes a shallow copy of the JSON object.
   *
   * @return copy
   */
  public JsonObject copy() {
    // Shallow copy: values are the same element references, not clones. The custom field ordering
    // is not carried over.
    JsonObject result = new JsonObject(size());
    UntypedMapFromString untyped = result._untyped;

    for (MapIteratorFromString entry = _untyped.iteratorFromString(); entry.next();) {
      untyped.setWithString(entry.getKey(), entry.getValue());
    }

    return result;
  }

  /**
   * Deletes the value identified by the specified name.
   *
   * @param name
   *        name of property to delete.
   * @return true if property exists and was deleted.
   */
  public boolean delete(String name) {
    return remove(name);
  }

  /**
   * Returns the properties of the JSON object as an array of key-value pairs.
   *
   * @hidden
   */
  public EntryList entries() {
    // Builds fresh Entry objects on every call. Changing an Entry's key or value does not change
    // this object.
    EntryList list = new EntryList(_untyped.size());

    for (MapIteratorFromString entry = _untyped.iteratorFromString(); entry.next();) {
      String key = entry.getKey();
      JsonElement value = Any_asNullable_json_JsonElement.cast(entry.getValue());
      Entry entry2 = newEntry(value, key);
      list.add(entry2);
    }

    return list;
  }

  /**
   * Casts the specified element as a JSON object (JsonObject).
   *
   * @param value
   *        element to cast
   * @return typed object
   */
  public static JsonObject fromElement(JsonElement value) {
    // null is never an instance of JsonObject, so a null argument throws as well.
    if (value instanceof JsonObject) {
      return (JsonObject)value;
    }

    throw JsonException.withCause(CastException.cannotCast(value, "com.sap.xscript.json.JsonObject"));
  }

  /**
   * Returns the JSON value (JsonElement) for the specified property name.
   *
   * @param name
   *        property name
   * @return property value element
   */
  public JsonElement get(String name) {
    // Returns null both for a missing name and for a name stored with a null value. Use has to
    // tell the two apart.
    Object value = _untyped.getWithString(name);

    if (value != null) {
      return Any_asNullable_json_JsonElement.cast(value);
    }

    return null;
  }

  /**
   * Returns the nested JSON array (JsonArray) for the specified property name. Throws an exception if the property does
   * not exist or it is not a JSON array.
   *
   * @param name
   *        property name
   * @return property value
   */
  public JsonArray getArray(String name) {
    JsonElement value = get(name);

    // An absent field and a field stored as null both give the missing-field message. A value of
    // another type gives a cast failure wrapped in JsonException.
    if (value == null) {
      throw JsonException.withMessage(CharBuffer.join3("Missing required field \"", name, "\" of type array."));
    }

    if (value instanceof JsonArray) {
      return (JsonArray)value;
    }

    throw JsonException.withCause(CastException.cannotCast(value, "com.sap.xscript.json.JsonArray"));
  }

  /**
   * Returns the Boolean value for the specified property name. Throws an exception if the property does not exist or it
   * is not a Boolean value.
   *
   * @param name
   *        property name
   * @return property value
   */
  public boolean getBoolean(String name) {
    JsonElement value = get(name);

    if (value == null) {
      throw JsonException.withMessage(CharBuffer.join3("Missing required field \"", name, "\" of type boolean."));
    }

    if (value instanceof JsonBoolean) {
      JsonBoolean bool = (JsonBoolean)value;
      return bool.getValue();
    }

    throw JsonException.withCause(CastException.cannotCast(value, "com.sap.xscript.json.JsonBoolean"));
  }

  private FieldOrdering customOrdering_;

  public final FieldOrdering getCustomOrdering() {
    return customOrdering_;
  }

  /**
   * Returns the nested JSON array (JsonArray) for the specified property name. Returns null if the property does not
   * exist but throws an exception if the property is not a JSON array.
   *
   * @hidden
   */
  public JsonArray getNullableArray(String name) {
    JsonElement value = get(name);

    // A field stored as null returns null, the same as an absent one. Only a value of the wrong
    // type throws.
    if (value == null) {
      return null;
    }

    if (value instanceof JsonArray) {
      return (JsonArray)value;
    }

    throw JsonException.withCause(CastException.cannotCast(value, "com.sap.xscript.json.JsonArray"));
  }

  /**
   * Returns the nullable Boolean value for the specified property name. Returns null if the property does not exist but
   * throws an exception if the property is not a Boolean value.
   *
   * @param name
   *        property name
   * @return property value
   */
  public Boolean getNullableBoolean(String name) {
    JsonElement value = get(name);

    if (value == null) {
      return null;
    }

    if (value instanceof JsonBoolean) {
      JsonBoolean bool = (JsonBoolean)value;
      return bool.getValue();
    }

    throw JsonException.withCause(CastException.cannotCast(value, "com.sap.xscript.json.JsonBoolean"));
  }

  /**
   * Returns the nested JSON object (JsonObject) for the specified property name. Returns null if the property does not
   * exist but throws an exception if the property is not a JSON object.
   *
   * @param name
   *        property name
   * @return property value
   */
  public JsonObject getNullableObject(String name) {
    JsonElement value = get(name);

    if (value == null) {
      return null;
    }

    if (value instanceof JsonObject) {
      return (JsonObject)value;
    }

    throw JsonException.withCause(CastException.cannotCast(value, "com.sap.xscript.json.JsonObject"));
  }

  /**
   * Returns the String value for the specified property name. Returns null if the property does not exist but throws an
   * exception if the property is not a JSON string.
   *
   * @param name
   *        property name
   * @return property value
   */
  public String getNullableString(String name) {
    JsonElement value = get(name);

    if (value == null) {
      return null;
    }

    if (value instanceof JsonString) {
      JsonString string = (JsonString)value;
      return string.getValue();
    }

    throw JsonException.withCause(CastException.cannotCast(value, "com.sap.xscript.json.JsonString"));
  }

  /**
   * Returns the nested JSON object (JsonObject) for the specified property name. Throws an exception if the property
   * does not exist or it is not a JSON object.
   *
   * @param name
   *        property name
   * @return property value
   */
  public JsonObject getObject(String name) {
    JsonElement value = get(name);

    if (value == null) {
      throw JsonException.withMessage(CharBuffer.join3("Missing required field \"", name, "\" of type object."));
    }

    if (value instanceof JsonObject) {
      return (JsonObject)value;
    }

    throw JsonException.withCause(CastException.cannotCast(value, "com.sap.xscript.json.JsonObject"));
  }

  /** @hidden */
  public JsonElement getRequired(String name) {
    return Any_asNullable_json_JsonElement.cast(_untyped.getRequiredWithString(name));
  }

  /** @hidden */
  public JsonElement getRequiredField(String name) {
    // Unlike the typed getters, a field stored as null is returned as null. Only an absent name
    // throws.
    JsonElement value = get(name);

    if (value == null) {
      if (!has(name)) {
        throw JsonException.withMessage(CharBuffer.join3("Missing required field \"", name, "\"."));
      }

      return null;
    }

    return value;
  }

  /**
   * Returns the String value for the specified property name. Throws an exception if the property does not exist or it
   * is not a JSON string.
   *
   * @param name
   *        property name
   * @return property value
   */
  public String getString(String name) {
    JsonElement value = get(name);

    if (value == null) {
      throw JsonException.withMessage(CharBuffer.join3("Missing required field \"", name, "\" of type string."));
    }

    if (value instanceof JsonString) {
      JsonString string = (JsonString)value;
      return string.getValue();
    }

    throw JsonException.withCause(CastException.cannotCast(value, "com.sap.xscript.json.JsonString"));
  }

  private UntypedMapFromString _untyped = UntypedMapFromString.empty;

  public final UntypedMap getUntypedMap() {
    return _untyped;
  }

  /**
   * Returns true if the specified property exists.
   *
   * @param name
   *        property name
   * @return true if the property exists
   */
  public boolean has(String name) {
    return _untyped.hasWithString(name);
  }

  public final boolean isEmpty() {
    return _untyped.isEmpty();
  }

  public final boolean isMutable() {
    return _untyped.isMutable();
  }

  public final boolean isNotEmpty() {
    return _untyped.isNotEmpty();
  }

  /**
   * Returns all property names of the JSON object.
   *
   * @return property names
   */
  public StringList keys() {
    StringList result = new StringList(size());

    // Keys are not sorted here; sortedKeys returns them in sorted order.
    _untyped.copyKeysTo(result.getUntypedList());
    return result;
  }

  /**
   * Makes the JSON object read-only (immutable).
   *
   */
  public void makeImmutable() {
    _untyped.makeImmutable();
  }

  /**
   * Returns the properties of the JSON object as an array of ordered key-value pairs.
   *
   * @hidden
   */
  public EntryList orderedEntries() {
    return sortedEntries();
  }

  /**
   * Deletes the value identified by the specified property name and returns true, or returns false if property does not
   * exist.
   *
   * @param name
   *        name of property to remove.
   */
  public boolean remove(String name) {
    return _untyped.removeWithString(name);
  }

  /**
   * Sets the value of the specified property name to the specified JSON value.
   *
   * @param name
   *        property name
   * @param value
   *        property value
   */
  public void set(String name, JsonElement value) {
    _untyped.setWithString(name, value);
  }

  /**
   * Sets the value of the specified property name to the specified array.
   *
   * @param name
   *        property name
   * @param value
   *        property value
   */
  public void setArray(String name, JsonArray value) {
    set(name, value);
  }

  /**
   * Sets the value of the specified property name to the specified Boolean.
   *
   * @param key
   *        property name
   * @param value
   *        property value
   */
  public void setBoolean(String key, boolean value) {
    set(key, JsonValue.fromBoolean(value));
  }

  public final void setCustomOrdering(FieldOrdering value) {
    customOrdering_ = value;
  }

  /**
   * Sets the value of the specified property name to the specified number as string.
   *
   * @param key
   *        property name
   * @param value
   *        property value
   */
  public void setNumber(String key, String value) {
    set(key, JsonNumber.of(value));
  }

  /**
   * Sets the value of the specified property name to the specified object.
   *
   * @param name
   *        property name
   * @param value
   *        property value
   */
  public void setObject(String name, JsonObject value) {
    set(name, value);
  }

  /**
   * Sets the value of the specified property name to the specified String value.
   *
   * @param key
   *        property name
   * @param value
   *        property value
   */
  public void setString(String key, String value) {
    set(key, JsonValue.fromString(value));
  }

  /**
   * Sets the value of the specified property name to the specified JSON value and returns the object.
   *
   * @param name
   *        property name
   * @param value
   *        property value
   */
  public JsonObject setThis(String name, JsonElement value) {
    // Returns this so that calls can be chained.
    _untyped.setWithString(name, value);
    return this;
  }

  /**
   * Returns the number of properties in the JSON object.
   *
   * @return number of properties in the JSON object.
   */
  public final int size() {
    return _untyped.size();
  }

  public EntryList sortedEntries() {
    // A custom ordering, set through withVersion or setCustomOrdering, takes precedence over the
    // default sort. It sorts a fresh list from entries(), so this object itself is never
    // reordered.
    FieldOrdering customOrdering = getCustomOrdering();

    if (customOrdering != null) {
      EntryList entries = entries();

      entries.sortWith(customOrdering);
      return entries;
    }

    return Map_sortedEntries_JsonObject.call(this);
  }

  /** Returns a new list of the property names in sorted order. */
  public StringList sortedKeys() {
    return Map_sortedKeys_JsonObject.call(this);
  }

  /** @hidden */
  public JsonArray sortedValues() {
    return Map_sortedValues_JsonObject.call(this);
  }

  /** Returns the object as a JSON string. */
  public String toString() {
    // Any RuntimeException raised while writing is rethrown as UnexpectedException, so toString
    // callers see only one failure type.
    try {
      JsonOutputStream output = JsonOutputStream.withBuffer();

      output.writeElement(this);
      return output.toString();
    } catch (RuntimeException error) {
      throw UnexpectedException.withCause(error);
    }
  }

  /** Returns the values of the JSON object as an array. */
  public JsonArray values() {
    JsonArray result = new JsonArray(size());

    _untyped.copyValuesTo(result.getUntypedList());
    return result;
  }

  /**
   * Set the minimum supported OData version. This instructs the object to order fields according to the version.
   *
   * @hidden
   */
  public JsonObject withVersion(int version) {
    // Versions of 401 and above get the 4.01 ordering, exactly 400 gets the 4.0 ordering, and
    // anything lower gets the V3 ordering. The new ordering has no property map until
    // setPropertyMap is called on it, so navigation properties are not ranked separately until
    // then.
    setCustomOrdering(
        (version >= 401)
            ? Any_as_json_JsonObject_FieldOrdering.cast(new FieldOrdering_ODataV4_01())
            : (version == 400) ? Any_as_json_JsonObject_FieldOrdering.cast(new FieldOrdering_ODataV4())
                : Any_as_json_JsonObject_FieldOrdering.cast(new FieldOrdering_ODataV3()));
    return this;
  }

  /** @hidden */
  public abstract static class FieldOrdering extends Comparer {
    private PropertyMap propertyMap_;

    /** @hidden */
    public final PropertyMap getPropertyMap() {
      return propertyMap_;
    }

    /** @hidden */
    public final void setPropertyMap(PropertyMap value) {
      propertyMap_ = value;
    }
  }

  /**
   * Ranks keys into groups, then compares keys within a group. Keys starting with "__" rank 1,
   * except "__next", which ranks 4 together with navigation properties. All other keys rank 3. For
   * example, "__metadata", "Name", "Orders" (navigation) and "__next" sort as "__metadata",
   * "Name", then "Orders" and "__next" by key comparison.
   */
  static class FieldOrdering_ODataV3 extends FieldOrdering {
    private int order(String key) {
      if (StringFunction.startsWith(key, "__")) {
        return (StringOperator.equal(key, "__next")) ? 4 : 1;
      }

      PropertyMap propertyMap = getPropertyMap();

      if (propertyMap != null) {
        Property property = propertyMap.get(key);

        if ((property != null) && property.isNavigation()) {
          return 4;
        }
      }

      return 3;
    }

    public int compare(Object e1, Object e2) {
      String key1 = Any_as_json_JsonObject_Entry.cast(e1).getKey();
      String key2 = Any_as_json_JsonObject_Entry.cast(e2).getKey();
      int order1 = order(key1);
      int order2 = order(key2);

      // Ranks are small positive values, so the subtraction cannot overflow. Equal ranks fall back
      // to key comparison.
      return (order1 == order2) ? StringFunction.compareTo(key1, key2) : (order1 - order2);
    }
  }

  static class FieldOrdering_ODataV4 extends FieldOrdering {
    private int order(String key) {
      int n = key.length();

      // A lone "@" has length 1, so it is not taken as an annotation and is ranked as a property.
      if ((n > 1) && (key.charAt(0) == '@')) {
        // Length and the character at index 7 screen candidates before the full string compare.
        // For example, "@odata.type" has 11 characters with 't' at index 7.
        if (n >= 8) {
          char ch7 = key.charAt(7);

          if ((n == 14) && (ch7 == 'c') && StringOperator.equal(key, "@odata.context")) {
            return 1;
          } else if ((n == 11) && (ch7 == 't') && StringOperator.equal(key, "@odata.type")) {
            return 2;
          } else if ((n == 16) && (ch7 == 'd') && StringOperator.equal(key, "@odata.deltaLink")) {
            return 6;
          } else if ((n == 15) && (ch7 == 'n') && StringOperator.equal(key, "@odata.nextLink")) {
            return 7;
          }
        }

        return 3;
      }

      PropertyMap propertyMap = getPropertyMap();

      if (propertyMap != null) {
        Property property = null;
        int atPos = StringFunction.indexOfChar(key, '@', 1);

        if (atPos == -1) {
          property = propertyMap.get(key);
        } else {
          String key1 = StringFunction.slice(key, 0, atPos);

          property = propertyMap.get(key1);
        }

        if ((property != null) && property.isNavigation()) {
          return 5;
        }
      }

      return 4;
    }

    public int compare(Object e1, Object e2) {
      String key1 = Any_as_json_JsonObject_Entry.cast(e1).getKey();
      String key2 = Any_as_json_JsonObject_Entry.cast(e2).getKey();
      int order1 = order(key1);
      int order2 = order(key2);

      if (((order1 == 4) && (order2 == 4)) || ((order1 == 5) && (order2 == 5))) {
        int n1 = key1.length();
        int n2 = key2.length();

        if ((n1 < n2) && StringFunction.startsWith(key2, "@", n1) && StringFunction.startsWith(key2, key1)) {
          return 1;
        } else if ((n2 < n1) && StringFunction.startsWith(key1, "@", n2) && StringFunction.startsWith(key1, key2)) {
          return -1;
        }
      }

      return (order1 == order2) ? StringFunction.compareTo(key1, key2) : (order1 - order2);
    }
  }

  static class FieldOrdering_ODataV4_01 extends FieldOrdering {
    private int order(String key) {
      int n = key.length();

      if ((n > 1) && (key.charAt(0) == '@')) {
        if (n >= 2) {
          char ch1 = key.charAt(1);

          if ((n == 8) && (ch1 == 'c') && StringOperator.equal(key, "@context")) {
            return 1;
          } else if ((n == 5) && (ch1 == 't') && StringOperator.equal(key, "@type")) {
            return 2;
          } else if ((n == 10) && (ch1 == 'd') && StringOperator.equal(key, "@deltaLink")) {
            return 6;
          } else if ((n == 9) && (ch1 == 'n') && StringOperator.equal(key, "@nextLink")) {
            return 7;
          }
        }

        return 3;
      }

      PropertyMap propertyMap = getPropertyMap();

      if (propertyMap != null) {
        Property property = null;
        int atPos = StringFunction.indexOfChar(key, '@', 1);

        if (atPos == -1) {
          property = propertyMap.get(key);
        } else {
          String key1 = StringFunction.slice(key, 0, atPos);

          property = propertyMap.get(key1);
        }

        if ((property != null) && property.isNavigation()) {
          return 5;
        }
      }

      return 4;
    }

    public int compare(Object e1, Object e2) {
      String key1 = Any_as_json_JsonObject_Entry.cast(e1).getKey();
      String key2 = Any_as_json_JsonObject_Entry.cast(e2).getKey();
      int order1 = order(key1);
      int order2 = order(key2);

      if (((order1 == 4) && (order2 == 4)) || ((order1 == 5) && (order2 == 5))) {
        int n1 = key1.length();
        int n2 = key2.length();

        if ((n1 < n2) && StringFunction.startsWith(key2, "@", n1) && StringFunction.startsWith(key2, key1)) {
          return 1;
        } else if ((n2 < n1) && StringFunction.startsWith(key1, "@", n2) && StringFunction.startsWith(key1, key2)) {
          return -1;
        }
      }

      return (order1 == order2) ? StringFunction.compareTo(key1, key2) : (order1 - order2);
    }
  }

  /** @hidden */
  public static class Entry {
    /**
     * Detached key-value pair with no link back to the JsonObject it came from.
     */
    private String key_ = "";
    private JsonElement value_;

    public final String getKey() {
      return key_;
    }

    public final JsonElement getValue() {
      return value_;
    }

    public final void setKey(String value) {
      key_ = value;
    }

    public final void setValue(JsonElement value) {
      value_ = value;
    }
  }

  private static Entry newEntry(JsonElement value, String key) {
    Entry x = new Entry();

    x.setValue(value);
    x.setKey(key);
    return x;
  }

  /** @hidden */
  public static class EntryList extends ListBase implements Iterable<Entry> {

    public EntryList() {
      this(4);
    }

    public EntryList(int capacity) {
      super(capacity);
    }

    public final void add(Entry item) {
      getUntypedList().add(item);
    }

    public final void addAll(EntryList list) {
      getUntypedList().addAll(list.getUntypedList());
    }

    public final EntryList addThis(Entry item) {
      add(item);
      return this;
    }

    public final EntryList copy() {
      return slice(0);
    }

    public final EntryList filter(Function1<Entry, Boolean> predicate) {
      int n = length();
      // The initial capacity is capped at 4 because the number of matches is not known in advance.
      EntryList result = new EntryList((n > 4) ? 4 : n);
      EntryList items = this;

      for (int i1 = 0, n1 = items.length(); i1 < n1; ++i1) {
        Entry item = items.get(i1);

        if (predicate.call(item)) {
          result.add(item);
        }
      }

      return result;
    }

    public final Entry first() {
      return Any_as_json_JsonObject_Entry.cast(getUntypedList().first());
    }

    public static EntryList from(List<Entry> list) {
      return share(new GenericList<Entry>(list).toAnyList());
    }

    public final Entry get(int i) {
      return Any_as_json_JsonObject_Entry.cast(getUntypedList().get(i));
    }

    public final boolean includes(Entry item) {
      return indexOf(item) != -1;
    }

    public final int indexOf(Entry item) {
      return indexOf(item, 0);
    }

    public final int indexOf(Entry item, int fromIndex) {
      return getUntypedList().indexOf(item, fromIndex);
    }

    public final void insertAll(int index, EntryList list) {
      getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, Entry item) {
      getUntypedList().insertAt(index, item);
    }

    public Iterator<Entry> iterator() {
      return toGeneric().iterator();
    }

    public final Entry last() {
      return Any_as_json_JsonObject_Entry.cast(getUntypedList().last());
    }

    public final int lastIndexOf(Entry item) {
      return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(Entry item, int fromIndex) {
      return getUntypedList().lastIndexOf(item, fromIndex);
    }

    public static final EntryList empty = new EntryList(Integer.MIN_VALUE);

    public static EntryList of(Entry... items) {
      EntryList list = new EntryList(items.length);

      for (Entry item : items) {
        list.add(item);
      }

      return list;
    }

    public final void set(int i, Entry item) {
      getUntypedList().set(i, item);
    }

    /**
     * Collects the Entry items of the given list. If any item is not an Entry it is left out and
     * replace becomes true; shareWith receives that flag together with the source list.
     */
    public static EntryList share(ListBase list) {
      UntypedList items = list.getUntypedList();
      int n = items.length();
      EntryList result = new EntryList(n);
      boolean replace = false;

      for (int i = 0; i < n; ++i) {
        Object item = items.get(i);

        if (item instanceof Entry) {
          Entry entry = (Entry)item;

          result.add(entry);
        } else {
          replace = true;
        }
      }

      result.shareWith(list, replace);
      return result;
    }

    public final Entry single() {
      return Any_as_json_JsonObject_Entry.cast(getUntypedList().single());
    }

    public final EntryList slice(int start) {
      return slice(start, Integer.MAX_VALUE);
    }

    public final EntryList slice(int start, int end) {
      UntypedList list = getUntypedList();

      // Both bounds are normalized by the list before the result is sized, so end - start is the
      // number of items copied.
      start = list.startRange(start);
      end = list.endRange(end);

      EntryList result = new EntryList(end - start);

      result.getUntypedList().addRange(list, start, end);
      return result;
    }

    public List<Entry> toGeneric() {
      return new GenericList<Entry>(this);
    }
  }
}
