/*
 * A typed list of DownloadQuery values built on the untyped list held by ListBase. Each accessor
 * delegates to getUntypedList() and casts results back through Any_as_data_DownloadQuery. copy,
 * slice and filter return new DownloadQueryList instances, and share wraps any ListBase, keeping
 * only its DownloadQuery items. Logging reads its logger from the provider given to
 * setOfflineProvider, so that provider must be set before log or its level variants are called.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.Logger;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.json.JsonPretty;

import java.util.Iterator;
import java.util.List;

public class DownloadQueryList extends ListBase implements Iterable<DownloadQuery> {

	public static final DownloadQueryList empty = new DownloadQueryList(Integer.MIN_VALUE);

	public DownloadQueryList()
	{
		// Default initial capacity is 4.
		this(4);
	}

	public DownloadQueryList(int capacity)
	{
		super(capacity);
	}

	public final void add(DownloadQuery item)
	{
		getUntypedList().add(item);
	}

	public final void addAll(DownloadQueryList list)
	{
		getUntypedList().addAll(list.getUntypedList());
	}

	public final DownloadQueryList addThis(DownloadQuery item)
	{
		add(item);

		return this;
	}

	public final DownloadQueryList copy()
	{
		return slice(0);
	}

	public final DownloadQueryList filter(Function1<DownloadQuery,Boolean> predicate)
	{
		// The number of matches is unknown up front, so the initial capacity is capped at 4. For
		// example, 10 items give capacity 4 and 2 items give capacity 2.
		int n = length();

		if (n > 4)
			n = 4;

		DownloadQueryList result = new DownloadQueryList(n);
		DownloadQueryList item_list = this;
		int item_count = item_list.length();

		// Walks the list in index order, so the result keeps the source order and calls the
		// predicate once per item.
		for (int item_index = 0; item_index < item_count; item_index++) {
			DownloadQuery item = item_list.get(item_index);

			if (predicate.call(item))
				result.add(item);
		}

		return result;
	}

	public final DownloadQuery first()
	{
		return Any_as_data_DownloadQuery.cast(getUntypedList().first());
	}

	public static DownloadQueryList from(List<DownloadQuery> list)
	{
		// Wraps the Java list in a GenericList and converts it to an untyped list, then share
		// copies out its DownloadQuery items.
		return share(new GenericList<DownloadQuery>(list).toAnyList());
	}

	public final DownloadQuery get(int index)
	{
		return Any_as_data_DownloadQuery.cast(getUntypedList().get(index));
	}

	final CloudSyncProvider getOfflineProvider()
	{
		// Reads the provider stored by setOfflineProvider through CheckProperty.isDefined, under
		// the property name "offlineProvider".
		return CheckProperty.isDefined(this, "offlineProvider", offlineProvider_);
	}

	public final boolean includes(DownloadQuery item)
	{
		// indexOf returns -1 when the item is absent.
		return (indexOf(item) != -1);
	}

	public final int indexOf(DownloadQuery item)
	{
		return indexOf(item, 0);
	}

	public final int indexOf(DownloadQuery item, int start)
	{
		return getUntypedList().indexOf((Object)item, start);
	}

	public final void insertAll(int index, DownloadQueryList list)
	{
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	public final void insertAt(int index, DownloadQuery item)
	{
		getUntypedList().insertAt(index, (Object)item);
	}

	public Iterator<DownloadQuery> iterator()
	{
		return toGeneric().iterator();
	}

	public final DownloadQuery last()
	{
		return Any_as_data_DownloadQuery.cast(getUntypedList().last());
	}

	public final int lastIndexOf(DownloadQuery item)
	{
		// A start of Integer.MAX_VALUE lets the backward search cover the whole list.
		return lastIndexOf(item,  Integer.MAX_VALUE);
	}

	public final int lastIndexOf(DownloadQuery item, int start)
	{
		return getUntypedList().lastIndexOf((Object)item, start);
	}

	/**
	 * Writes a header line, then one pretty-printed JSON entry per query, then a footer line, all
	 * at the same level.
	 */
	public void log(int level)
	{
		Logger logger = getOfflineProvider().getLogger();

		logger.log(level, logHeader());

		DownloadQueryList item_list = this;
		int item_count = item_list.length();

		for (int item_index = 0; item_index < item_count; item_index++) {
			DownloadQuery item = item_list.get(item_index);

			logger.log(level, logEntry(item));
		}

		logger.log(level, logFooter());
	}

	public void logDebug()
	{
		// logDebug, logInfo and logTrace differ only in the fixed level (4, 3 or 5) that they pass
		// to log.
		log(4);
	}

	private String logEntry(DownloadQuery item)
	{
		return CharBuffer.join2("Download query:\n", JsonPretty.print(item.toJsonObject()));
	}

	private String logFooter()
	{
		return "--- End download queries ---";
	}

	private String logHeader()
	{
		return "--- Begin download queries ---";
	}

	public void logInfo()
	{
		log(3);
	}

	public void logTrace()
	{
		log(5);
	}

	public static DownloadQueryList of(DownloadQuery... items)
	{
		// Sized exactly to the argument count, so adding the items needs no growth.
		DownloadQueryList rest_items = new DownloadQueryList(items.length);

		for (DownloadQuery item : items)
			rest_items.add(item);

		return rest_items;
	}

	public final void set(int index, DownloadQuery item)
	{
		getUntypedList().set(index, (Object)item);
	}

	final void setOfflineProvider(CloudSyncProvider value)
	{
		offlineProvider_ = value;
	}

	/**
	 * Copies the DownloadQuery items into a new list sized to the source length and drops every
	 * other item, setting replace when any are dropped. For example, [q1, "x", q2] yields [q1, q2]
	 * with replace true. shareWith then links the result to the source list.
	 */
	public static DownloadQueryList share(ListBase list)
	{
		UntypedList items = list.getUntypedList();
		int n = items.length();
		DownloadQueryList result = new DownloadQueryList(n);
		boolean replace = false;

		for (int i = 0; i < n; i++) {
			Object item = items.get(i);

			if (item instanceof DownloadQuery) {
				DownloadQuery queryItem = (DownloadQuery)item;
				result.add(queryItem);
			}
			else {
				replace = true;
			}
		}

		result.shareWith(list, replace);

		return result;
	}

	public final DownloadQuery single()
	{
		return Any_as_data_DownloadQuery.cast(getUntypedList().single());
	}

	public final DownloadQueryList slice(int start)
	{
		return slice(start, Integer.MAX_VALUE);
	}

	public final DownloadQueryList slice(int start, int end)
	{
		UntypedList list = getUntypedList();
		// startRange and endRange turn the requested bounds into indexes for this list, and their
		// difference sizes the new list.
		int startIndex = list.startRange(start);
		int endIndex = list.endRange(end);
		DownloadQueryList result = new DownloadQueryList(endIndex - startIndex);

		result.getUntypedList().addRange(list, startIndex, endIndex);

		return result;
	}

	public List<DownloadQuery> toGeneric()
	{
		return new GenericList<DownloadQuery>(this);
	}

	private CloudSyncProvider offlineProvider_;
}
