/*
 * Maps string keys to EnumType values, backed by an UntypedMapFromString that every method reads
 * or writes. Values added with add are keyed by their local name, while set takes an explicit key.
 * Entries, keys and values are copied out into new typed lists, and the sorted forms sort those
 * copies. Entry and EntryList carry key/value pairs, and CompareKeys orders them by key using a
 * comparer supplied through newCompareKeys.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedMapFromString;

import java.util.Iterator;
import java.util.List;

public class EnumTypeMap extends MapBase {

// =================================================================================================
// Constants
// =================================================================================================

public final static EnumTypeMap empty = new EnumTypeMap(Integer.MIN_VALUE);

// =================================================================================================
// Constructors
// =================================================================================================

public EnumTypeMap() {
  // Default capacity is sixteen entries.
  this(16);
}

public EnumTypeMap(int capacity) {
  // Integer.MIN_VALUE marks the shared empty instance: the constructor then allocates no map, and
  // _untyped keeps the UntypedMapFromString.empty value that its field initializer sets before
  // this body runs.
  if (capacity != Integer.MIN_VALUE) {
    _untyped = new UntypedMapFromString(capacity);
  }
}

// =================================================================================================
// Primitive map functions
// =================================================================================================

public void add(
    EnumType value) {
  set(value.getLocalName(), value);
}

public EnumTypeMap copy() {
  // Sizes the new map to this map's entry count and copies each key and value pair into it.
  EnumTypeMap result = new EnumTypeMap(size());
  UntypedMapFromString untyped = result._untyped;
  MapIteratorFromString iterator = _untyped.iteratorFromString();
  while (iterator.next()) {
    untyped.setWithString(iterator.getKey(), iterator.getValue());
  }
  return result;
}

public boolean delete(
    String key) {
  // Same as remove, which reports whether the key was present.
  return remove(key);
}

public EntryList entries() {
  EntryList list = new EntryList(_untyped.size());
  MapIteratorFromString iterator = _untyped.iteratorFromString();
  while (iterator.next()) {
    String key = iterator.getKey();
    EnumType value = Any_as_data_EnumType.cast(iterator.getValue());
    // Each pair becomes a new Entry object; later changes to an Entry do not alter the map through
    // its setters.
    Entry entry = newEntry(value, key);
    list.add(entry);
  }
  return list;
}

public EnumType get(
    String key) {
  Object value = _untyped.getWithString(key);
  // A stored null and a missing key both come back as null, and the cast is skipped for them.
  if (value != null) {
    return Any_as_data_EnumType.cast(value);
  } else {
    return null;
  }
}

public EnumType getRequired(
    String key) {
  // Unlike get, leaves the absent-key case to getRequiredWithString instead of returning null.
  return Any_as_data_EnumType.cast(_untyped.getRequiredWithString(key));
}

public boolean has(
    String key) {
  return _untyped.hasWithString(key);
}

public StringList keys() {
  // Sized to the entry count so copyKeysTo fills it without regrowth.
  StringList result = new StringList(size());
  _untyped.copyKeysTo(result.getUntypedList());
  return result;
}

public boolean remove(
    String key) {
  return _untyped.removeWithString(key);
}

public void set(
    String key, EnumType value) {
  _untyped.setWithString(key, value);
}

public EnumTypeMap setThis(
    String key, EnumType value) {
  set(key, value);
  return this;
}

public EntryList sortedEntries() {
  EntryList entries = entries();
  // Orders entries by key, using the string comparer of StringList.empty wrapped in CompareKeys.
  entries.sortWith(newCompareKeys(StringList.empty.getComparer()));
  return entries;
}

public StringList sortedKeys() {
  return keys().sorted();
}

public EnumTypeList sortedValues() {
  // Sorts by each EnumType's getName through EnumTypeList.SortBy, not by map key, so the order can
  // differ from sortedKeys when keys were chosen with set.
  return values().sorted();
}

public EnumTypeList values() {
  EnumTypeList result = new EnumTypeList(size());
  // The values land in a new EnumTypeList sized to the entry count.
  _untyped.copyValuesTo(result.getUntypedList());
  return result;
}

public static class Entry {

/**
 * An Entry whose key was never set reports an empty string.
 */
private String key_ = "";
private EnumType value_;

public final String getKey()
{
  return key_;
}

public final EnumType getValue()
{
  // The value is read through CheckProperty.isDefined with the property name "value", so an Entry
  // whose value was never set is handed to that check.
  return CheckProperty.isDefined(this, "value", value_);
}

public final void setKey(String value)
{
  key_ = value;
}

public final void setValue(EnumType value)
{
  value_ = value;
}

}

/**
 * Typed list of Entry objects over ListBase, with the same delegating methods as EnumTypeList but
 * no comparer or sorted method of its own; sortedEntries passes its comparer to sortWith
 * explicitly.
 */
public static class EntryList extends ListBase implements Iterable<Entry> {

public final static EntryList empty = new EntryList(Integer.MIN_VALUE);

public EntryList() {
  this(4);
}

public EntryList(int capacity) {
  super(capacity);
}

public final void add(
    Entry item) {
  getUntypedList().add(item);
}

public final void addAll(
    EntryList list) {
  getUntypedList().addAll(list.getUntypedList());
}

public final EntryList addThis(
    Entry item) {
  add(item);
  return this;
}

public final Entry first() {
  return Any_as_data_EnumTypeMap_Entry.cast(getUntypedList().first());
}

public static EntryList from(List<Entry> list) {
  // Builds the list through share, so null items from the Java list are dropped.
  return share(new GenericList<>(list).toAnyList());
}

public final Entry get(int index) {
  return Any_as_data_EnumTypeMap_Entry.cast(getUntypedList().get(index));
}

public final boolean includes(
    Entry item) {
  return indexOf(item) != -1;
}

public final int indexOf(
    Entry item) {
  return indexOf(item, 0);
}

public final int indexOf(
    Entry item, int start) {
  return getUntypedList().indexOf(item, start);
}

public final void insertAll(
    int index, EntryList list) {
  getUntypedList().insertAll(index, list.getUntypedList());
}

public final void insertAt(
    int index, Entry item) {
  getUntypedList().insertAt(index, item);
}

public final Entry last() {
  return Any_as_data_EnumTypeMap_Entry.cast(getUntypedList().last());
}

public final int lastIndexOf(
    Entry item) {
  // Integer.MAX_VALUE is larger than any index, so the search covers the whole list.
  return lastIndexOf(item, Integer.MAX_VALUE);
}

public final int lastIndexOf(
    Entry item, int start) {
  return getUntypedList().lastIndexOf(item, start);
}

public static EntryList of(
    Entry... items) {
  EntryList rest_items = new EntryList(items.length);
  for (Entry items_item : items) {
    rest_items.add(items_item);
  }
  return rest_items;
}

public final void set(
    int index, Entry item) {
  getUntypedList().set(index, item);
}

// Items that are not Entry are dropped, and the shared list is then replaced.
public static EntryList share(ListBase list) {
  UntypedList items = list.getUntypedList();
  int n = items.length();
  EntryList result = new EntryList(n);
  boolean replace = false;
  for (int i = 0; i < n; i++) {
    Object item = items.get(i);
    // A null item fails instanceof too, so it is dropped and sets replace for shareWith.
    if (item instanceof Entry) {
      Entry typedItem = (Entry)item;
      result.add(typedItem);
    } else {
      replace = true;
    }
  }
  result.shareWith(list, replace);
  return result;
}

public final Entry single() {
  return Any_as_data_EnumTypeMap_Entry.cast(getUntypedList().single());
}

public final EntryList slice(int start) {
  return slice(start, Integer.MAX_VALUE);
}

public final EntryList slice(int start, int end) {
  UntypedList list = getUntypedList();
  int startIndex = list.startRange(start);
  // The result holds exactly endIndex - startIndex entries once startRange and endRange have
  // turned the bounds into indexes.
  int endIndex = list.endRange(end);
  EntryList result = new EntryList(endIndex - startIndex);
  result.getUntypedList().addRange(list, startIndex, endIndex);
  return result;
}

public final EntryList copy() {
  return slice(0);
}

public final EntryList filter(
    Function1<Entry, Boolean> predicate) {
  int n = length();
  // Caps the starting capacity at four whatever the list length; matches past that are appended by
  // add.
  if (n > 4) {
    n = 4;
  }
  EntryList result = new EntryList(n);
  EntryList item_list = this;
  int item_count = item_list.length();
  for (int item_index = 0; item_index < item_count; item_index++) {
    Entry item = item_list.get(item_index);
    if ((predicate.call(item)).booleanValue()) {
      result.add(item);
    }
  }
  return result;
}

// =================================================================================================
// Conversions
// =================================================================================================

public List<Entry> toGeneric() {
  return new GenericList<>(this);
}

// =================================================================================================
// Iterable<T> implementation
// =================================================================================================

@Override
public Iterator<Entry> iterator()
{
  // Iteration goes through a new GenericList wrapper built on each call.
  return toGeneric().iterator();
}
}

// =================================================================================================
// Private constructor functions
// =================================================================================================

private static Entry newEntry(
    EnumType value, String key) {
  // The value is set before the key; both are plain field writes with no checks.
  Entry entry = new Entry();
  entry.setValue(value);
  entry.setKey(key);
  return entry;
}

private static CompareKeys newCompareKeys(
    Comparer comparer) {
  CompareKeys compareKeys = new CompareKeys();
  // CompareKeys needs its comparer set before compare runs, and this builder does that.
  compareKeys.setComparer(comparer);
  return compareKeys;
}

/**
 * Starts as the shared empty map; every constructor argument except Integer.MIN_VALUE replaces it
 * with a new map.
 */
private UntypedMapFromString _untyped = UntypedMapFromString.empty;

@Override
public UntypedMap getUntypedMap() {
  return _untyped;
}

static class CompareKeys extends Comparer {

private Comparer comparer_;

@Override
public int compare(Object left, Object right) {
  Entry leftEntry = Any_as_data_EnumTypeMap_Entry.cast(left);
  Entry rightEntry = Any_as_data_EnumTypeMap_Entry.cast(right);
  // Wraps both keys with StringValue.of before handing them to the stored comparer, so entries
  // with keys "b" and "a" compare as the values for "b" and "a" do.
  return getComparer().compare(
      StringValue.of(leftEntry.getKey()), StringValue.of(rightEntry.getKey()));
}

public final Comparer getComparer()
{
  // Read through CheckProperty.isDefined under the name "comparer", so a CompareKeys built without
  // newCompareKeys sends a null comparer to that check.
  return CheckProperty.isDefined(this, "comparer", comparer_);
}

public final void setComparer(Comparer value)
{
  comparer_ = value;
}

}

}
