package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.Logger;
import com.sap.xscript.core.LoggerFactory;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.json.JsonPretty;

import java.util.Iterator;
import java.util.List;

/**
 * Typed list of pending requests. It adds logging of the whole list, controlled by the credential,
 * header and content flags below.
 */
public class PendingRequestList extends ListBase implements Iterable<PendingRequest> {
    /**
     * An empty list.
     */
    public static final PendingRequestList empty = new PendingRequestList(
        Integer.MIN_VALUE);
    
    /**
     * Creates an empty list.
     */
    public PendingRequestList() {
        // The default starting capacity is 4. The list grows as requests are added.
        this(4);
    }
    
    /**
     * Creates an empty list with a given initial capacity.
     * @param capacity The initial capacity of this list.
     */
    public PendingRequestList(final int capacity) {
        super(capacity);
    }
    
    /**
     * Appends an item to this list, growing this list by one item.
     * @param item The item to append.
     */
    public final void add(final PendingRequest item) {
        getUntypedList().add(item);
    }
    
    /**
     * Appends a list of items to this list, growing this list by the
     * number of items in the given list.
     * @param list The list to append.
     */
    public final void addAll(final PendingRequestList list) {
        getUntypedList().addAll(list.getUntypedList());
    }
    
    /**
     * Appends an item to this list, growing this list by one item.
     * @param item The item to append.
     * @return This list.
     */
    public final PendingRequestList addThis(final PendingRequest item) {
        add(item);
        return this;
    }
    
    /**
     * Creates a shallow copy of this list.
     * @return A shallow copy.
     */
    public final PendingRequestList copy() {
        return slice(0);
    }
    
    /**
     * Selects those items of this list which match a given predicate.
     * @param predicate A predicate to test items in this list.
     * @return A new list containing those items for which the predicate
     *   evaluates to <code>true</code>.
     */
    public final PendingRequestList filter( final Function1<PendingRequest, Boolean> predicate) {
        // The starting capacity is capped at 4, whatever the length. For example, 50 requests
        // reserve 4 slots, and the list grows only if more than 4 match.
        int n = length();
        if (n > 4) {
            n = 4;
        }
        final PendingRequestList result = new PendingRequestList(n);
        final int item_count = length();
        for (int item_index = 0; item_index < item_count; ++item_index) {
            final PendingRequest item = get(item_index);
            if (predicate.call(item)) {
                result.add(item);
            }
        }
        return result;
    }
    
    /**
     * Returns the first item of this list.
     * @return The first item. Throws an exception if this list is empty.
     */
    public final PendingRequest first() {
        return Any_as_data_PendingRequest.cast(getUntypedList().first());
    }
    
    /**
     * Creates a new list of the same size as a given list. Copies each
     * element of the given list into the new list.
     * @param list The list to copy from.
     * @return A new list.
     */
    public static PendingRequestList from(final List<PendingRequest> list) {
        final PendingRequestList result = PendingRequestList.share(
            new GenericList<PendingRequest>(list).toAnyList());
        return result;
    }
    
    /**
     * Returns the item at a given position of this list.
     * @param index The position of an item.
     * @return The item in this list at the given position or in other words
     *   the element at index <var>index</var>. Throws an exception if the
     *   index is out of range.
     */
    public final PendingRequest get(final int index) {
        return Any_as_data_PendingRequest.cast(getUntypedList().get(index));
    }
    
    /*
     * @see setHideCredentials()
     */
    private boolean hideCredentials_ = true;
    
    /**
     * Whether credentials are hidden in log messages.
     * @see setHideCredentials()
     */
    public final boolean getHideCredentials() {
        return hideCredentials_;
    }
    
    /*
     * @see setIncludeContent()
     */
    private boolean includeContent_ = true;
    
    /**
     * Whether requests' content will be included in log messages.
     * @see setIncludeContent()
     */
    public final boolean getIncludeContent() {
        return includeContent_;
    }
    
    /*
     * @see setIncludeHeaders()
     */
    private boolean includeHeaders_ = true;
    
    /**
     * Whether requests' headers will be included in log messages.
     * @see setIncludeHeaders()
     */
    public final boolean getIncludeHeaders() {
        return includeHeaders_;
    }
    
    private Logger getLogger() {
        // Without a provider, messages go to the logger named "sap.xs.odata.offline". With one,
        // they go to the provider's logger.
        final CloudSyncProvider provider = getOfflineProvider();
        if (provider != null) {
            return provider.getLogger();
        }
        return LoggerFactory.getLogger("sap.xs.odata.offline");
    }
    /*
     * @see setOfflineProvider()
     */
    private CloudSyncProvider offlineProvider_;
    
    final CloudSyncProvider getOfflineProvider() {
        return offlineProvider_;
    }
    
    /**
     * Determines whether this list holds a given item.
     * @param item An item to check for.
     * @return <code>true</code> if the given item is in this list,
     *   <code>false</code> if not.
     */
    public final boolean includes(final PendingRequest item) {
        return indexOf(item) != -1;
    }
    
    /**
     * Returns the position of an item within this list.
     * @param item An item.
     * @return The position of the given <var>item</var>, in other words
     *   the index of the element whose value matches the given
     *   <var>item</var>. Returns -1 if the given item is not found.
     */
    public final int indexOf(final PendingRequest item) {
        return indexOf(item, 0);
    }
    
    /**
     * Returns the position of the first occurence of an item in this list.
     * @param item The object to search for.
     * @param start The search start position.
     * @return The position of the given <code>item</code>, in other words
     *   the index of the element whose value matches the given
     *   <code>item</code>. Returns -1 if the given item is not found.
     */
    public final int indexOf(final PendingRequest item, final int start) {
        return getUntypedList().indexOf(item, start);
    }
    
    /**
     * Inserts a list of items at a given position of this list.
     * @param index The target position into which a list of items is
     *   inserted.
     * @param list A list of items.
     */
    public final void insertAll(final int index, final PendingRequestList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }
    
    /**
     * Inserts an item at a given position of this list.
     * @param index The target position into which an item is to be inserted.
     * @param item The item to insert.
     */
    public final void insertAt(final int index, final PendingRequest item) {
        getUntypedList().insertAt(index, item);
    }
    
    /**
     * Returns this list's iterator.
     * @return An iterator wrapping this list of items.
     */
    @Override
    public Iterator<PendingRequest> iterator() {
        return toGeneric().iterator();
    }
    
    /**
     * Returns the last item of this list.
     * @return The last item. Throws an exception if this list is empty.
     */
    public final PendingRequest last() {
        return Any_as_data_PendingRequest.cast(getUntypedList().last());
    }
    
    /**
     * Returns the position of the last occurence of an item in this list.
     * @param item An item to search for.
     * @return The position of the last occurence of the given item. Returns
     *   -1, if the item is not found.
     */
    public final int lastIndexOf(final PendingRequest item) {
        return lastIndexOf(item, Integer.MAX_VALUE);
    }
    
    /**
     * Returns the position of the last occurence of an item in this list.
     * @param item An item to search for.
     * @param start The search start position.
     * @return The position of the last occurence of the given item. Returns
     *   -1, if the item is not found.
     */
    public final int lastIndexOf(final PendingRequest item, final int start) {
        return getUntypedList().lastIndexOf(item, start);
    }
    
    /**
     * Logs this list of requests to the logger at a given level.
     * @param level The logging level used.
     */
    public void log(final int level) {
        // The logger is looked up once per call, so all lines of one dump go to the same logger.
        final Logger logger = getLogger();
        // Header and footer are always written. An empty list still logs both lines with nothing
        // between them.
        logger.log(level, logHeader());
        final int item_count = length();
        for (int item_index = 0; item_index < item_count; ++item_index) {
            final PendingRequest item = get(item_index);
            // Each request is logged as a separate message, so a long list produces one message
            // per request plus two.
            logger.log(level, logEntry(item));
        }
        logger.log(level, logFooter());
    }
    
    /**
     * Logs pending requests using the debug logging level.
     */
    public void logDebug() {
        // The level numbers follow the methods below: 1 error, 2 warn, 3 info, 4 debug, 5 trace.
        log(4);
    }
    
    private String logEntry(final PendingRequest item) {
        // The three flags are read at the moment each entry is formatted and passed to
        // toJsonObject in the order headers, content, hide credentials.
        return CharBuffer.join2("Pending request:\n",
            JsonPretty.print(item.toJsonObject(true, 
            getIncludeHeaders(),
            getIncludeContent(),
            getHideCredentials())));
    }
    
    /**
     * Logs pending requests using the error logging level.
     */
    public void logError() {
        log(1);
    }
    
    private String logFooter() {
        return "--- End pending requests ---";
    }
    
    private String logHeader() {
        return "--- Begin pending requests ---";
    }
    
    /**
     * Logs pending requests using the info logging level.
     */
    public void logInfo() {
        log(3);
    }
    
    /**
     * Logs pending requests using the trace logging level.
     */
    public void logTrace() {
        log(5);
    }
    
    /**
     * Logs pending requests using the warning logging level.
     */
    public void logWarn() {
        log(2);
    }
    
    /**
     * Creates a new list of a given size and populates it with a all
     * items of a given array.
     * @param items An array of items.
     * @return A new list. The capacity of this list is set to fit the size
     *   of the given array.
     */
    public static PendingRequestList of(final PendingRequest... items) {
        // The capacity is exactly the number of arguments.
        final PendingRequestList rest_items = new PendingRequestList(items.length);
        for (final PendingRequest items_item : items) {
            rest_items.add(items_item);
        }
        return rest_items;
    }
    
    /**
     * Replaces the value of a given item within this list.
     * @param index The position of the object to be replaced within this
     *   list.
     * @param item The object used to replace.
     */
    public final void set(final int index, final PendingRequest item) {
        getUntypedList().set(index, item);
    }
    
    /**
     * Whether credentials are hidden in log messages.
     */
    public final void setHideCredentials( final boolean value) {
        hideCredentials_ = value;
    }
    
    /**
     * Whether requests' content will be included in log messages.
     */
    public final void setIncludeContent( final boolean value) {
        includeContent_ = value;
    }
    
    /**
     * Whether requests' headers will be included in log messages.
     */
    public final void setIncludeHeaders( final boolean value) {
        includeHeaders_ = value;
    }
    
    final void setOfflineProvider( final CloudSyncProvider value) {
        offlineProvider_ = value;
    }
    
    /**
     * Creates a list of a given size and shares the data structures
     * of a given list with minimal copying, by moving data instead of
     * copying whenever possible.
     * @param list A list of any dynamic type.
     * @return A new list. The capacity of this list is set to fit the size
     *   of the given list.
     */
    public static PendingRequestList share(final ListBase list) {
        final UntypedList items = list.getUntypedList();
        final int n = items.length();
        final PendingRequestList result = new PendingRequestList(n);
        boolean replace = false;
        for (int i = 0; i < n; ++i) {
            final Object item = items.get(i);
            // A null or foreign item is skipped and sets replace, which is then passed to
            // shareWith.
            if (item instanceof PendingRequest) {
                final PendingRequest typedItem = (PendingRequest) item;
                result.add(typedItem);
            } else {
                replace = true;
            }
        }
        result.shareWith(list, replace);
        return result;
    }
    
    /**
     * Returns the single item that this list contains.
     * @return This list's single item. Throws an exception if this list
     *   does not contain exactly one item.
     */
    public final PendingRequest single() {
        return Any_as_data_PendingRequest.cast(getUntypedList().single());
    }
    
    /**
     * Selects a range of items from this list starting with a given
     * position.
     * @param start The start position.
     * @return A new list with the items from the start position to the end.
     *   Each item of the new list is a reference to an item contained in
     *   this list.
     */
    public final PendingRequestList slice( final int start) {
        // Integer.MAX_VALUE means "to the end". copy() uses slice(0).
        return slice(start, Integer.MAX_VALUE);
    }
    
    /**
     * Cuts a range of items out of this list.
     * @param start The start position.
     * @param end The end position.
     * @return A new list with the items in the given range.
     *   Each item of the new list is a reference to an item contained in
     *   this list.
     */
    public final PendingRequestList slice( final int start, final int end) {
        final UntypedList list = getUntypedList();
        final int rangeStart = list.startRange(start);
        final int rangeEnd = list.endRange(end);
        // The capacity equals the adjusted range size. Note that the copy does not carry over the
        // logging flags or the provider.
        final PendingRequestList result = new PendingRequestList(rangeEnd
            - rangeStart);
        result.getUntypedList().addRange(list, rangeStart, rangeEnd);
        return result;
    }
    
    public List<PendingRequest> toGeneric() {
        return new GenericList<PendingRequest>(this);
    }
}
