/*
 * Maps strings to ints over an UntypedMapFromString; each int is stored boxed by IntValue.of and
 * read back with IntValue.unwrap. Writes go through set and setThis, and reads go through get,
 * getRequired and has. keys, values and entries take snapshots into new lists sized from the map.
 * The nested Entry and EntryList types carry the entries view, and EntryList adds filtering,
 * iteration and conversion to a java.util.List. The shared empty instance wraps
 * UntypedMapFromString.empty instead of allocating a map.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedMapFromString;
import com.sap.xscript.data.IntValue;

import java.util.Iterator;
import java.util.List;

public class KeywordMap extends com.sap.xscript.data.MapBase
{
	public KeywordMap()
	{
		this(16);
	}
	
	public KeywordMap(int minSize)
	{
		// Integer.MIN_VALUE selects the shared empty untyped map; any other value is handed to
		// UntypedMapFromString as the initial size.
		if (minSize == Integer.MIN_VALUE)
			_untyped = UntypedMapFromString.empty;
		else
			_untyped = new UntypedMapFromString(minSize);
	}
	
	public KeywordMap copy()
	{
		// The new map is sized from this one and then filled key by key from the iterator. The
		// value objects are stored as the iterator returns them, not rebuilt.
		KeywordMap newMap = new KeywordMap(this.size());
		
		UntypedMapFromString untyped = newMap._untyped;

		MapIteratorFromString it = _untyped.iteratorFromString();
		while (it.next())
		{
			untyped.setWithString(it.getKey(), it.getValue());
		}

		return newMap;
	}
	
	public boolean delete(final String key)
	{
		// delete is an alias of remove and returns its result unchanged.
		return remove(key);
	}

	public EntryList entries()
	{
		// Builds a new Entry for each key in iteration order, unwrapping each stored value.
		// Changing the returned entries does not write back to the map.
		EntryList list = new EntryList(_untyped.size());

		MapIteratorFromString it = _untyped.iteratorFromString();
		while (it.next())
		{
			String key = it.getKey();
			int value = IntValue.unwrap(it.getValue());
			Entry e = newEntry(value, key);
			list.add(e);
		}

		return list;
	}

	public Integer get(final String key)
	{
		// A key with no mapping gives null from getWithString, so the method returns null instead
		// of unwrapping; otherwise it returns the boxed Integer.
		Object value = _untyped.getWithString(key);
		if (value != null)
			return IntValue.unwrap(value);

		return null;
	}

	public int getRequired(final String key)
	{
		// Unlike get, this method does no null check of its own and leaves the missing-key case to
		// getRequiredWithString.
		return IntValue.unwrap(_untyped.getRequiredWithString(key));
	}

	public UntypedMap getUntypedMap()
	{
		// Returns the backing map itself, so changes made through it show in this map.
		return _untyped;
	}

	public boolean has(final String key)
	{
		return _untyped.hasWithString(key);
	}

	public com.sap.xscript.data.StringList keys()
	{
		com.sap.xscript.data.StringList list = new com.sap.xscript.data.StringList(this.size());

		_untyped.copyKeysTo(list.getUntypedList());

		return list;
	}
	
	public boolean remove(final String key)
	{
		return _untyped.removeWithString(key);
	}

	public void set(final String key, final int value)
	{
		// The int is wrapped with IntValue.of before it is stored, which keeps every value written
		// through set unwrappable by get and entries.
		_untyped.setWithString(key, IntValue.of(value));
	}
	
	/**
	 * Returns this so calls can chain, for example new KeywordMap().setThis("if",
	 * 1).setThis("else", 2).
	 */
	public KeywordMap setThis(final String key, final int value)
	{
		set(key, value);
		return this;
	}

	public com.sap.xscript.data.IntList values()
	{
		com.sap.xscript.data.IntList list = new com.sap.xscript.data.IntList(this.size());

		// copyValuesTo fills the IntList's untyped list directly with the stored values, in the
		// map's own order.
		_untyped.copyValuesTo(list.getUntypedList());

		return list;
	}
	
	// Data type Entry
	public static class Entry
	{
		// Property key
		public final String getKey()
		{
			return key_;
		}

		public final void setKey(String value)
		{
			key_ = value;
		}

		// Property value
		public final int getValue()
		{
			return value_;
		}

		public final void setValue(int value)
		{
			value_ = value;
		}

		// Default initializer
		public Entry()
		{
			key_ = "";
			value_ = 0;
		}

		private String key_;
		private int value_;
	}

	// List of Entry
	public static class EntryList extends com.sap.xscript.data.ListBase implements Iterable<Entry>
	{
		public EntryList()
		{
			this(4);
		}
		
		public EntryList(int minSize)
		{
			super(minSize);
		}
		
		public final void add(final Entry item)
		{
			getUntypedList().add(item);
		}

		public final void addAll(final EntryList items)
		{
			getUntypedList().addAll(items.getUntypedList());
		}
		
		public final EntryList addThis(final Entry item)
		{
			this.add(item);
			return this;
		}
		
		public final EntryList copy()
		{
			return slice(0);
		}
		
		public final EntryList filter(Function1<Entry,Boolean> predicate)
		{
			// The initial capacity is the length capped at 4: a 10-entry list starts the result at
			// 4, and a 2-entry list starts it at 2.
			final int estimatedSize_ = (length() <= 4 ? length() : 4);
			EntryList result = new EntryList(estimatedSize_);

			EntryList items = this;
			for (int i = 0, n = items.length(); i < n; ++i)
			{
				Entry item = items.get(i);
				// Entries the predicate accepts are kept in their original order.
				if (predicate.call(item))
					result.add(item);
			}

			return result;
		}
		
		public final Entry first()
		{
			return Any_as_compiler_KeywordMap_Entry.cast(getUntypedList().first());
		}
		
		public static EntryList from(final List<Entry> items)
		{
			// Wraps the Java list in GenericList, turns it into an any-list and passes it to
			// share. Any element that is not an Entry therefore sets the mustCopy flag there.
			return share(new GenericList(items).toAnyList());
		}

		public final Entry get(final int index)
		{
			return Any_as_compiler_KeywordMap_Entry.cast(getUntypedList().get(index));
		}

		public final boolean includes(final Entry value)
		{
			return indexOf(value) != -1;
		}

		public final int indexOf(final Entry value)
		{
			return indexOf(value, 0);
		}

		public final int indexOf(final Entry value, final int start)
		{
			return getUntypedList().indexOf(value, start);
		}
		
		public final void insertAll(final int index, final EntryList items)
		{
			getUntypedList().insertAll(index, items.getUntypedList());
		}

		public final void insertAt(final int index, final Entry item)
		{
			getUntypedList().insertAt(index, item);
		}

		public Iterator<Entry> iterator()
		{
			// Builds a fresh GenericList view through toGeneric on each call and iterates over it.
			return this.toGeneric().iterator();
		}

		public final Entry last()
		{
			return Any_as_compiler_KeywordMap_Entry.cast(getUntypedList().last());
		}

		public final int lastIndexOf(final Entry value)
		{
			return lastIndexOf(value, Integer.MAX_VALUE);
		}

		public final int lastIndexOf(final Entry value, final int start)
		{
			return getUntypedList().lastIndexOf(value, start);
		}
		
		public static EntryList of(final Entry... items)
		{
			EntryList list = new EntryList(items.length);

			for (Entry item: items)
				list.add(item);
				
			return list;
		}
		
		public final void set(final int index, final Entry item)
		{
			getUntypedList().set(index, item);
		}

		public static EntryList share(final com.sap.xscript.data.ListBase items)
		{
			final com.sap.xscript.core.UntypedList originalItems = items.getUntypedList();
			final int count = originalItems.length();
			EntryList result = new EntryList(count);

			// Same scheme as the top-level list: matching items are added, and any other item
			// makes mustCopy true before shareWith is called.
			boolean mustCopy = false;
			for (int i = 0; i < count; ++i)
			{
				Object item = originalItems.get(i);
				if (item instanceof Entry)
					result.add((Entry)item);
				else
					mustCopy = true;
			}

			result.shareWith(items, mustCopy);
			return result;
		}

		public final Entry single()
		{
			return Any_as_compiler_KeywordMap_Entry.cast(getUntypedList().single());
		}
		
		public final EntryList slice(final int start)
		{
			return slice(start, Integer.MAX_VALUE);
		}
		
		public final EntryList slice(final int start, final int end)
		{
			com.sap.xscript.core.UntypedList originalItems = getUntypedList();
			int newStart = originalItems.startRange(start);
			int newEnd = originalItems.endRange(end);
			
			EntryList result = new EntryList(newEnd - newStart);
			result.getUntypedList().addRange(originalItems, newStart, newEnd);
			
			return result;
		}
		
		public List<Entry> toGeneric()
		{
			// Returns a GenericList that wraps this list object.
			return new GenericList(this);
		}
		
		public static final EntryList empty = new EntryList(Integer.MIN_VALUE);
	}
	
	/**
	 * Takes value first, then key; entries calls it in that order.
	 */
	private static Entry newEntry(final int value, final String key)
	{
		Entry self = new Entry();
		self.setValue(value);
		self.setKey(key);
		return self;
	}
	
	private UntypedMapFromString _untyped;
	
	public static final KeywordMap empty = new KeywordMap(Integer.MIN_VALUE);
}
