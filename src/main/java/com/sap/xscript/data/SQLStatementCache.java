/*
 * Keeps reusable SQL statement wrappers in a string-keyed map so that a connection can take back a
 * statement prepared earlier. addCached resets a wrapper, detaches it from its connection, stores
 * it and flags it cached. getWithConnection takes it out again, rebinds it to the asking
 * connection and clears the flag, so a wrapper stays in the map only while no connection holds it.
 * Every operation goes through the backing map _untyped. EntryList offers typed list operations
 * over key/value snapshots built by entries().
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedMapFromString;

import java.util.Iterator;
import java.util.List;

/**
 * A cache of prepared statement wrappers keyed by string.
 */
class SQLStatementCache extends MapBase {

	/**
	 * 16 is only an initial sizing hint for the backing map.
	 */
	public SQLStatementCache() {
		this(16);
	}

	/**
	 * Integer.MIN_VALUE is the sentinel used by the static empty instance. With it no map is
	 * created and _untyped keeps the shared UntypedMapFromString.empty. Any other value, including
	 * 0, allocates a fresh map.
	 */
	public SQLStatementCache(final int capacity) {
		if (capacity != Integer.MIN_VALUE) {
			_untyped = new UntypedMapFromString(capacity);
		}
	}

	/**
	 * The key must be non-empty, which is asserted. A batched wrapper is never stored. An entry
	 * already under the same key is replaced through set.
	 */
	public void addCached(final String key, final SQLStatementWrapper ps) {
		// Reset runs before the batched check, so even a wrapper that is not stored leaves here
		// reset.
		ps.reset();

		// Batched statements are not cached
		if(ps.isBatched()) {
			return;
		}

		{Assert.isTrue(key.length() != 0, "/Users/home/devuser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/sql/SQLStatementWrapper.xs:1447:9");};

		ps.setCw(SQLConnectionWrapper.DUMMY); // PreparedStatement.cw is cleared/dummied when caching prestatement

		this.set(key, ps);

		// The flag is set last, so it becomes true only for wrappers that actually reached the
		// map; getWithConnection clears it again when handing the wrapper out.
		ps.setCached(true);
	}

	/**
	 * The copy is presized to the current count and filled straight into the new backing map,
	 * bypassing set. Copying an empty cache passes capacity 0 rather than the sentinel, so the
	 * copy gets its own writable map.
	 */
	public SQLStatementCache copy() {
		SQLStatementCache result = new SQLStatementCache(this.size());

		UntypedMapFromString untyped = result._untyped;

		MapIteratorFromString item_iterator = this._untyped.iteratorFromString();
		while (item_iterator.next() == true) {
			untyped.setWithString(item_iterator.getKey(), item_iterator.getValue());
		}

		return result;
	}

	/**
	 * Alias of remove; it returns whatever removeWithString reports for the key.
	 */
	public boolean delete(final String key) {
		return this.remove(key);
	}

	/**
	 * Builds a new list with one Entry per map pair, in iterator order. Adding to or removing from
	 * this list does not change the cache.
	 */
	public SQLStatementCache.EntryList entries() {
		SQLStatementCache.EntryList list = new SQLStatementCache.EntryList(this._untyped.size());

		MapIteratorFromString item_iterator = this._untyped.iteratorFromString();
		while (item_iterator.next() == true) {
			String key = item_iterator.getKey();
			// The backing map stores untyped objects, so each value is cast back before it is
			// wrapped in an Entry.
			SQLStatementWrapper value = Any_as_data_SQLStatementWrapper.cast(item_iterator.getValue());

			SQLStatementCache.Entry item = _new1(value, key);
			list.add(item);

		}

		return list;
	}

	/**
	 * A missing key gives null instead of failing. getRequired is the variant that leaves a
	 * missing key to getRequiredWithString.
	 */
	public SQLStatementWrapper get(final String key) {
		/* Object */ Object result = this._untyped.getWithString(key);

		if (result != null) {
			return Any_as_data_SQLStatementWrapper.cast(result);
		}

		return null;
	}

	public SQLStatementWrapper getRequired(final String key) {
		/* Object */ Object result = this._untyped.getRequiredWithString(key);

		return Any_as_data_SQLStatementWrapper.cast(result);
	}

	@Override
	public UntypedMap getUntypedMap() {
		return this._untyped;
	}

	/**
	 * The cache is consulted only when the connection does not allow batching. With batching
	 * allowed this returns null without touching the map, just as on a miss. A hit is removed, so
	 * a second request for the same key sees null until addCached stores the wrapper again.
	 */
	public SQLStatementWrapper getWithConnection(final String key, final SQLConnectionWrapper cw) {
		if (!cw.getAllowBatching()) {
			SQLStatementWrapper ps = this.get(key);

			if (ps != null) {
				/* boolean */ boolean wasPresent = this.remove(key);
				// The removal result is discarded, because get has just found the key.
				Ignore.valueOf_boolean(wasPresent);
				ps.setCw(cw); // the statement is handed back to the requesting connection
				ps.setCached(false);

				{Assert.isFalse(ps.ps == null, "Cached prepared statement was previously closed!");};
				return ps;
			}
		}

		return (SQLStatementWrapper) null;
	}

	public boolean has(final String key) {
		return this._untyped.hasWithString(key);
	}

	/**
	 * Keys, and values below, are copied into new lists sized to the current count. Later changes
	 * to the cache do not appear in them.
	 */
	public StringList keys() {
		StringList result = new StringList(this.size());
		this._untyped.copyKeysTo(result.getUntypedList());
		return result;
	}

	public boolean remove(final String key) {
		return this._untyped.removeWithString(key);
	}

	public void set(final String key, final SQLStatementWrapper value) {
		this._untyped.setWithString(key, value);
	}

	/**
	 * Same as set, but it returns this so that calls can be chained.
	 */
	public SQLStatementCache setThis(final String key, final SQLStatementWrapper value) {
		this.set(key, value);
		return this;
	}

	public SQLStatementList values() {
		SQLStatementList result = new SQLStatementList(this.size());
		this._untyped.copyValuesTo(result.getUntypedList());
		return result;
	}

	// Creates an entry holding the given value and key.
	private static SQLStatementCache.Entry _new1(final /* type */ SQLStatementWrapper value, final String key) {
		SQLStatementCache.Entry result1 = new SQLStatementCache.Entry();
		{
			result1.setValue(value);
		}
		{
			result1.setKey(key);
		}

		return result1;
	}

	/**
	 * Snapshot of one cache pair. key_ starts as "" and value_ as null. Reading the value passes
	 * through CheckProperty.isDefined with the entry and the name "value", so an unset value is
	 * checked when it is read rather than when it is stored.
	 */
	static class Entry {
		private String key_ = "";
		private SQLStatementWrapper value_;

		public final String getKey() {
			return this.key_;
		}

		public final SQLStatementWrapper getValue() {
			return CheckProperty.isDefined(this, "value", this.value_);
		}

		public final void setKey(final String value) {
			this.key_ = value;
		}

		public final void setValue(final SQLStatementWrapper value) {
			this.value_ = value;
		}
	}

	static class EntryList extends ListBase implements Iterable<SQLStatementCache.Entry> {
		/**
		 * Shared empty list, built with the Integer.MIN_VALUE capacity passed unchanged to
		 * ListBase.
		 */
		public static final SQLStatementCache.EntryList empty = new SQLStatementCache.EntryList(Integer.MIN_VALUE);

		public EntryList() {
			this(4);
		}

		public EntryList(final int capacity) {
			super(capacity);
		}

		public final void add(final SQLStatementCache.Entry item) {
			this.getUntypedList().add(item);
		}

		public final void addAll(final SQLStatementCache.EntryList list) {
			this.getUntypedList().addAll(list.getUntypedList());
		}

		public final SQLStatementCache.EntryList addThis(final SQLStatementCache.Entry item) {
			this.add(item);
			return this;
		}

		public final SQLStatementCache.EntryList copy() {
			return this.slice(0);
		}

		/**
		 * The initial capacity is capped at 4 whatever the input size; for example, 10 entries
		 * start with capacity 4. The predicate runs once per entry in order, and the matches keep
		 * their order.
		 */
		public final SQLStatementCache.EntryList filter(final Function1<SQLStatementCache.Entry, Boolean> predicate) {
			int n = this.length();
			if (n > 4) n = 4;
			SQLStatementCache.EntryList result = new SQLStatementCache.EntryList(n);

			SQLStatementCache.EntryList item_list = this;
			int item_count = item_list.length();
			for (int item_index = 0; item_index < item_count; item_index++) {
				SQLStatementCache.Entry item = item_list.get(item_index);
				if (predicate.call(item)) {
					result.add(item);
				}
			}

			return result;
		}

		public final SQLStatementCache.Entry first() {
			return Any_as_data_SQLStatementCache_Entry.cast(this.getUntypedList().first());
		}

		/**
		 * The Java list goes through share, so items that are not Entry objects are dropped.
		 */
		public static SQLStatementCache.EntryList from(final List<SQLStatementCache.Entry> list) {
			return SQLStatementCache.EntryList.share(new GenericList<SQLStatementCache.Entry>(list).toAnyList());
		}

		public final SQLStatementCache.Entry get(final int index) {
			return Any_as_data_SQLStatementCache_Entry.cast(this.getUntypedList().get(index));
		}

		public final boolean includes(final SQLStatementCache.Entry item) {
			return this.indexOf(item) != -1;
		}

		public final int indexOf(final SQLStatementCache.Entry item) {
			return this.indexOf(item, 0);
		}

		public final int indexOf(final SQLStatementCache.Entry item, final int start) {
			return this.getUntypedList().indexOf(item, start);
		}

		public final void insertAll(final int index, final SQLStatementCache.EntryList list) {
			this.getUntypedList().insertAll(index, list.getUntypedList());
		}

		public final void insertAt(final int index, final SQLStatementCache.Entry item) {
			this.getUntypedList().insertAt(index, item);
		}

		public Iterator<SQLStatementCache.Entry> iterator() {
			return this.toGeneric().iterator();
		}

		public final SQLStatementCache.Entry last() {
			return Any_as_data_SQLStatementCache_Entry.cast(this.getUntypedList().last());
		}

		public final int lastIndexOf(final SQLStatementCache.Entry item) {
			// 2147483647 is Integer.MAX_VALUE, passed as the start of the backward search so that
			// it covers the whole list.
			return this.lastIndexOf(item, 2147483647);
		}

		public final int lastIndexOf(final SQLStatementCache.Entry item, int start) {
			return this.getUntypedList().lastIndexOf(item, start);
		}

		public static SQLStatementCache.EntryList of(final SQLStatementCache.Entry... items) {
			SQLStatementCache.EntryList rest_items = new SQLStatementCache.EntryList(items.length);
			for (SQLStatementCache.Entry items_item : items) {
				rest_items.add(items_item);
			}
			return rest_items;
		}

		public final void set(final int index, final SQLStatementCache.Entry item) {
			this.getUntypedList().set(index, item);
		}

		/**
		 * Copies, in order, only the items that are Entry objects and records whether any item was
		 * skipped; both the source and that flag go to shareWith. For example, a source of three
		 * items where one is not an Entry gives two entries and replace set to true.
		 */
		public static SQLStatementCache.EntryList share(final ListBase list) {
			UntypedList items = list.getUntypedList();
			int n = items.length();
			SQLStatementCache.EntryList result = new SQLStatementCache.EntryList(n);

			boolean replace = false;
			for (int i = 0; i < n; ++i) {
				Object item = items.get(i);
				if (item instanceof SQLStatementCache.Entry) {
					final SQLStatementCache.Entry entry = (SQLStatementCache.Entry) item;
					result.add(entry);
				} else {
					replace = true;
				}
			}
			result.shareWith(list, replace);
			return result;
		}

		public final SQLStatementCache.Entry single() {
			return Any_as_data_SQLStatementCache_Entry.cast(this.getUntypedList().single());
		}

		public final SQLStatementCache.EntryList slice(final int start) {
			return this.slice(start, 2147483647);
		}

		/**
		 * startRange and endRange normalise the bounds first, and the new list is sized to exactly
		 * endIndex - startIndex.
		 */
		public final SQLStatementCache.EntryList slice(final int start, final int end) {
			UntypedList list = this.getUntypedList();
			int startIndex = list.startRange(start);
			int endIndex = list.endRange(end);
			SQLStatementCache.EntryList result = new SQLStatementCache.EntryList(endIndex - startIndex);
			result.getUntypedList().addRange(list, startIndex, endIndex);
			return result;
		}

		public List<SQLStatementCache.Entry> toGeneric() {
			return new GenericList<SQLStatementCache.Entry>(this);
		}
	}

	/**
	 * Starts as the shared empty map; only the constructor replaces it, so instances built with
	 * the sentinel keep it.
	 */
	private UntypedMapFromString _untyped = UntypedMapFromString.empty;

	public static final SQLStatementCache empty = new SQLStatementCache(Integer.MIN_VALUE);
}
