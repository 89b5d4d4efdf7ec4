package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * Typed wrapper over the untyped list that ListBase supplies. Every read goes through
 * Any_as_data_PathAnnotations.cast, and every write accepts only PathAnnotations, so the untyped
 * storage holds only that type unless share() adopts foreign data.
 */
public class PathAnnotationsList extends ListBase implements Iterable<PathAnnotations> {
    /**
     * An empty list.
     */
    public static final PathAnnotationsList empty = new PathAnnotationsList(
        Integer.MIN_VALUE);
    
    /**
     * Creates an empty list.
     */
    public PathAnnotationsList() {
        // The default starting capacity of 4 suits short lists. Larger lists grow as items are
        // added.
        this(4);
    }
    
    /**
     * Creates an empty list with a given initial capacity.
     * @param capacity The initial capacity of this list.
     */
    public PathAnnotationsList(final int capacity) {
        super(capacity);
    }
    
    /**
     * Appends an item to this list, growing this list by one item.
     * @param item The item to append.
     */
    public final void add(final PathAnnotations item) {
        getUntypedList().add(item);
    }
    
    /**
     * Appends a list of items to this list, growing this list by the
     * number of items in the given list.
     * @param list The list to append.
     */
    public final void addAll(final PathAnnotationsList list) {
        getUntypedList().addAll(list.getUntypedList());
    }
    
    /**
     * Appends an item to this list, growing this list by one item.
     * @param item The item to append.
     * @return This list.
     */
    public final PathAnnotationsList addThis(final PathAnnotations item) {
        add(item);
        return this;
    }
    
    /**
     * Creates a shallow copy of this list.
     * @return A shallow copy.
     */
    public final PathAnnotationsList copy() {
        return slice(0);
    }
    
    /**
     * Selects those items of this list which match a given predicate.
     * @param predicate A predicate to test items in this list.
     * @return A new list containing those items for which the predicate
     *   evaluates to <code>true</code>.
     */
    public final PathAnnotationsList filter( final Function1<PathAnnotations, Boolean> predicate) {
        // The starting capacity is capped at 4 because the number of matches is unknown. For
        // example, 100 items with 3 matches reserve 4 slots, not 100, and the result grows past 4
        // if more items match.
        int n = length();
        if (n > 4) {
            n = 4;
        }
        final PathAnnotationsList result = new PathAnnotationsList(n);
        // The length is read again here, so the loop covers every item even though n was capped
        // above.
        final int item_count = length();
        for (int item_index = 0; item_index < item_count; ++item_index) {
            final PathAnnotations item = get(item_index);
            // Items are tested in order, and each match is appended, so the result keeps the
            // original relative order.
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
    public final PathAnnotations first() {
        return Any_as_data_PathAnnotations.cast(getUntypedList().first());
    }
    
    /**
     * Creates a new list of the same size as a given list. Copies each
     * element of the given list into the new list.
     * @param list The list to copy from.
     * @return A new list.
     */
    public static PathAnnotationsList from(final List<PathAnnotations> list) {
        // The java.util.List is wrapped and then passed through share(). Items that fail the
        // PathAnnotations instanceof test, nulls included, are left out of the result.
        final PathAnnotationsList result = PathAnnotationsList.share(
            new GenericList<PathAnnotations>(list).toAnyList());
        return result;
    }
    
    /**
     * Returns the item at a given position of this list.
     * @param index The position of an item.
     * @return The item in this list at the given position or in other words
     *   the element at index <var>index</var>. Throws an exception if the
     *   index is out of range.
     */
    public final PathAnnotations get(final int index) {
        return Any_as_data_PathAnnotations.cast(getUntypedList().get(index));
    }
    
    /**
     * Determines whether this list holds a given item.
     * @param item An item to check for.
     * @return <code>true</code> if the given item is in this list,
     *   <code>false</code> if not.
     */
    public final boolean includes(final PathAnnotations item) {
        // -1 is the not-found value of indexOf, so this is true for any position from 0 upward.
        return indexOf(item) != -1;
    }
    
    /**
     * Returns the position of an item within this list.
     * @param item An item.
     * @return The position of the given <var>item</var>, in other words
     *   the index of the element whose value matches the given
     *   <var>item</var>. Returns -1 if the given item is not found.
     */
    public final int indexOf(final PathAnnotations item) {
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
    public final int indexOf(final PathAnnotations item, final int start) {
        return getUntypedList().indexOf(item, start);
    }
    
    /**
     * Inserts a list of items at a given position of this list.
     * @param index The target position into which a list of items is
     *   inserted.
     * @param list A list of items.
     */
    public final void insertAll(final int index, final PathAnnotationsList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }
    
    /**
     * Inserts an item at a given position of this list.
     * @param index The target position into which an item is to be inserted.
     * @param item The item to insert.
     */
    public final void insertAt(final int index, final PathAnnotations item) {
        getUntypedList().insertAt(index, item);
    }
    
    /**
     * Returns this list's iterator.
     * @return An iterator wrapping this list of items.
     */
    @Override
    public Iterator<PathAnnotations> iterator() {
        // Each call builds a fresh GenericList view over this list and iterates that view.
        return toGeneric().iterator();
    }
    
    /**
     * Returns the last item of this list.
     * @return The last item. Throws an exception if this list is empty.
     */
    public final PathAnnotations last() {
        return Any_as_data_PathAnnotations.cast(getUntypedList().last());
    }
    
    /**
     * Returns the position of the last occurence of an item in this list.
     * @param item An item to search for.
     * @return The position of the last occurence of the given item. Returns
     *   -1, if the item is not found.
     */
    public final int lastIndexOf(final PathAnnotations item) {
        // Integer.MAX_VALUE as the start position asks for a search that begins from the end of
        // the list.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }
    
    /**
     * Returns the position of the last occurence of an item in this list.
     * @param item An item to search for.
     * @param start The search start position.
     * @return The position of the last occurence of the given item. Returns
     *   -1, if the item is not found.
     */
    public final int lastIndexOf(final PathAnnotations item, final int start) {
        return getUntypedList().lastIndexOf(item, start);
    }
    
    /**
     * Creates a new list of a given size and populates it with a all
     * items of a given array.
     * @param items An array of items.
     * @return A new list. The capacity of this list is set to fit the size
     *   of the given array.
     */
    public static PathAnnotationsList of(final PathAnnotations... items) {
        // The capacity matches the argument count exactly. With no arguments the list starts at
        // capacity 0.
        final PathAnnotationsList rest_items = new PathAnnotationsList(items.length);
        for (final PathAnnotations items_item : items) {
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
    public final void set(final int index, final PathAnnotations item) {
        getUntypedList().set(index, item);
    }
    
    /**
     * Creates a list of a given size and shares the data structures
     * of a given list with minimal copying, by moving data instead of
     * copying whenever possible.
     * @param list A list of any dynamic type.
     * @return A new list. The capacity of this list is set to fit the size
     *   of the given list.
     */
    public static PathAnnotationsList share(final ListBase list) {
        // n is the source length and becomes the result's capacity, even when some items are
        // skipped.
        final UntypedList items = list.getUntypedList();
        final int n = items.length();
        final PathAnnotationsList result = new PathAnnotationsList(n);
        boolean replace = false;
        for (int i = 0; i < n; ++i) {
            final Object item = items.get(i);
            // instanceof is false for null and for any other type. Such items are not added, and
            // they set replace instead.
            if (item instanceof PathAnnotations) {
                final PathAnnotations typedItem = (PathAnnotations) item;
                result.add(typedItem);
            } else {
                replace = true;
            }
        }
        // replace records whether at least one source item was skipped, and shareWith receives
        // that flag together with the source list.
        result.shareWith(list, replace);
        return result;
    }
    
    /**
     * Returns the single item that this list contains.
     * @return This list's single item. Throws an exception if this list
     *   does not contain exactly one item.
     */
    public final PathAnnotations single() {
        return Any_as_data_PathAnnotations.cast(getUntypedList().single());
    }
    
    /**
     * Selects a range of items from this list starting with a given
     * position.
     * @param start The start position.
     * @return A new list with the items from the start position to the end.
     *   Each item of the new list is a reference to an item contained in
     *   this list.
     */
    public final PathAnnotationsList slice( final int start) {
        // Integer.MAX_VALUE stands for "to the end". copy() relies on this through slice(0).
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
    public final PathAnnotationsList slice( final int start, final int end) {
        final UntypedList list = getUntypedList();
        // Both bounds are passed through the untyped list's range helpers before use, and the
        // capacity is computed from those results rather than from the raw arguments.
        final int rangeStart = list.startRange(start);
        final int rangeEnd = list.endRange(end);
        // The capacity is exactly the number of items in the range. For example, bounds 2 and 5
        // reserve 3 slots.
        final PathAnnotationsList result = new PathAnnotationsList(rangeEnd
            - rangeStart);
        result.getUntypedList().addRange(list, rangeStart, rangeEnd);
        return result;
    }
    
    /**
     * The returned GenericList wraps this list, and iterator() depends on it.
     */
    public List<PathAnnotations> toGeneric() {
        return new GenericList<PathAnnotations>(this);
    }
}
