package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * A list of ComplexType instances.
 * All elements are non-null.
 */
public class ComplexTypeList extends ListBase implements Iterable<ComplexType> {
    /**
     * This is one shared instance for all users. Adding to it would change the "empty" list
     * everywhere.
     */
    public static final ComplexTypeList empty = new ComplexTypeList(Integer.MIN_VALUE);

    /**
     * Creates an empty list.
     */
    public ComplexTypeList() {
        this(4);
    }

    /**
     * Creates an empty list.
     *
     * @param capacity Suggested capacity.
     */
    public ComplexTypeList(int capacity) {
        super(capacity);
    }


    /** Returns a copy of this list. */
    public final ComplexTypeList copy() {
        // Slicing from 0 to the end gives a new list with every element. Later adds or removes on
        // either list do not affect the other.
        return slice(0);
    }


    /**
     * Retrieves an element at a given position from a list of complex types.
     *
     * @param  index    Index of the element. This must be a valid index between 0 and the length of the list (exclusive).
     * @return The element located at the index.
     *
     * @see ComplexTypeList#length
     */
    public final ComplexType get(
        /** Index of the element. This must be a valid index between 0 and the length of the list (exclusive). */
        int index
    ) {
        return Any_as_data_ComplexType.cast(this.getUntypedList().get(index));
    }

    /**
     * Checks whether a list of ComplexType instances contains a
     * particular complex type.
     *
     * @param  item Complex type to search. Must be non-null.
     * @return true if, and only if, the list includes the complex type.
     */
    public final boolean includes(
        /** Complex type to search. Must be non-null. */
        ComplexType item
    ) {
        // indexOf returns -1 when there is no match, and only that means "not included".
        return this.indexOf(item) != -1;
    }


    /**
     * <p>Returns the index of the first occurrence of a value in a list of ComplexType instances.
     *
     * @param  item The complex type. Must be non-null.
     * @return The index of the first element equal to the given value, or -1 if no such element exists.
     */
    public final int indexOf(
        /** The complex type. Must be non-null. */
        ComplexType item
    ) {
        return this.indexOf(item, 0);
    }


    /**
     * <p>Returns the index of the first occurrence of a value in a list of ComplexType instances
     * at or after a start position.
     *
     * @param  item  The complex type to search. Must be non-null.
     * @param  start Start position.
     * @return The index of the first element equal to the given value,
     *         or -1 if no such element (but not any before the start position) exists.
     */
    public final int indexOf(
        /** The complex type to search. Must be non-null. */
        ComplexType item,
        
        /** Start position. */
        int start
    ) {
        return this.getUntypedList().indexOf(item, start);
    }


    /**
     * Returns the index of the last occurrence of a ComplexType instance in a list of ComplexType instances.
     *
     * @param  item The requested complex type. Must be non-null.
     * @return The index of the last occurrence of the complex type, or -1 if it does not occur in the list.
     */
    public final int lastIndexOf(
        /** The requested complex type. Must be non-null. */
        ComplexType item
    ) {
        // Integer.MAX_VALUE as the start makes the backward search cover the whole list.
        return this.lastIndexOf(item, Integer.MAX_VALUE);
    }


    /**
     * Returns the index of the last occurrence of a ComplexType instance in a list of ComplexType instances
     * searching backwards from a given index.
     *
     * @param  item  The requested complex type. Must be non-null.
     * @param  start A position in the list.
     * @return The index of the last occurrence of the complex type found searching from start,
     *         or -1 if none is found.
     */
    public final int lastIndexOf(
        /** The requested complex type. Must be non-null. */
        ComplexType item,
        
        /** A position in the list. */
        int start
    ) {
        return this.getUntypedList().lastIndexOf(item, start);
    }


    /**
     * Appends multiple elements to this list.
     *
     * @param other  An other list containing the ComplexType instances to append. Must be non-null.
     */
    public final void addAll(
        /** An other list containing the ComplexType instances to append. Must be non-null. */
        ComplexTypeList other
    ) {
        this.getUntypedList().addAll(other.getUntypedList());
    }


    /**
     * Appends an element to a list of ComplexType instances.
     *
     * @param  item The ComplexType instance to append. Must be non-null.
     */
    public final void add(
        /** The ComplexType instance to append. Must be non-null. */
        ComplexType item
    ) {
        this.getUntypedList().add(item);
    }

    /**
     * Appends an element to a list of ComplexType instances.
     *
     * <p>Returns this list so that these operations can be chained.
     *
     * @param  item The ComplexType instance to append. Must be non-null.
     */
    public final ComplexTypeList addThis(
        /** The ComplexType instance to append. Must be non-null. */
        ComplexType item
    ) {
        this.add(item);
        return this;
    }

    /**
     * <p>Returns a new list with the elements of this list that match a predicate.
     *
     * @param  predicate Boolean function that is applied to each element in the list.
     * @return The elements for which the predicate evaluates to true, in their original order.
     */
    public final ComplexTypeList filter(
        /** Boolean function that is applied to each element in the list. */
        Function1<ComplexType,Boolean> predicate
    ) {
        int n = this.length();
        // The capacity is only a starting size, capped at 4 because the result may keep few
        // elements. For example, filtering 100 elements starts with capacity 4 and grows only if
        // more match.
        if (n > 4) {
            n = 4;
        }
        
        ComplexTypeList result = new ComplexTypeList(n);
        
        // The length is read once before the loop. The predicate must not add to or remove from
        // this list while filtering.
        ComplexTypeList item_list = this;
        int item_count = item_list.length();
        for (int item_index = 0; item_index < item_count; item_index++) {
            ComplexType item = item_list.get(item_index);
            if (predicate.call(item)) {
                result.add(item);
            }
            
        }
        
        return result;
    }


    /**
     * Returns the first element of a list of ComplexType instances.
     *
     * @return The element at the first position in the list.
     */
    public final ComplexType first() {
        return Any_as_data_ComplexType.cast(this.getUntypedList().first());
    }

    /**
     * Places an element at a given position in a list of ComplexType instances.
     *
     * @param  index Position.
     * @param  item The ComplexType instance to place in the list. Must be non-null.
     */
    public final void insertAt(
        /** Position. */
        int index,
        
        /** The ComplexType instance to place in the list. Must be non-null. */
        ComplexType item
    ) {
        this.getUntypedList().insertAt(index, item);
    }


    /**
     * Places multiple elements at a given position in a list of ComplexType instances.
     *
     * @param index Position.
     * @param other An other list containing the ComplexType instances to insert. Must be non-null.
     */
    public final void insertAll(
        /** Position. */
        int index,
        
        /** An other list containing the ComplexType instances to insert. Must be non-null. */
        ComplexTypeList other
    ) {
        this.getUntypedList().insertAll(index, other.getUntypedList());
    }


    /**
     * Returns the last element of a list of ComplexType instances.
     *
     * @return The element at the last position in the list.
     *
     * @see ComplexTypeList#first()
     */
    public final ComplexType last() {
        return Any_as_data_ComplexType.cast(this.getUntypedList().last());
    }

    /**
     * Returns a copy of this list, sorted with the list's comparer.
     */
    public ComplexTypeList sorted() {
        // The copy is sorted, not this list, so the caller's order is unchanged.
        ComplexTypeList result = this.copy();
        result.sort();
        return result;
    }

    /**
     * <p>Returns the single element of a list of ComplexType instances.
     *
     * @return The only element in the list.
     */
    public final ComplexType single() {
        return Any_as_data_ComplexType.cast(this.getUntypedList().single());
    }


    /**
     * Returns a subrange of elements from a list of ComplexType instances.
     *
     * @param  start The position of the first element in the subrange.
     * @return The range of elements starting from a position and continuing to the end of the list.
     *
     * @see ComplexTypeList#slice(int, int)
     */
    public final ComplexTypeList slice(
        /** The position of the first element in the subrange. */
        int start
    ) {
        // Integer.MAX_VALUE stands for "to the end". endRange turns it into the list length.
        return this.slice(start, Integer.MAX_VALUE);
    }


    /**
     * Returns a subrange of elements from a list of ComplexType instances.
     *
     * @param  start Position of the first element in the subrange.
     * @param  end End position (exclusive).
     * @return The range of elements from start up to end.
     *
     * @see ComplexTypeList#slice(int)
     */
    public final ComplexTypeList slice(
        /** Position of the first element in the subrange. */
        int start,
        
        /** End position (exclusive). */
        int end
    ) {
        UntypedList list = this.getUntypedList();
        // Both bounds are normalized before their difference sizes the result. For example,
        // slice(2) on 5 elements gives the range 2..5 and capacity 3.
        int startIndex = list.startRange(start);
        int endIndex = list.endRange(end);
        ComplexTypeList result = new ComplexTypeList(endIndex - startIndex);
        result.getUntypedList().addRange(list, startIndex, endIndex);
        return result;
    }

    /** {@inheritDoc} */
    public Iterator<ComplexType> iterator() {
        return this.toGeneric().iterator();
    }

    /** Returns a java.util.List view of this list. */
    public List<ComplexType> toGeneric() {
        return new GenericList<ComplexType>(this);
    }

    

    /**
     * Replaces the element at a given position in a list of ComplexType instances.
     *
     * @param  index Position.
     * @param  item The ComplexType instance to place in the list. Must be non-null.
     *
     * @see ComplexTypeList#insertAt
     */
    public final void set(
        /** Position. */
        int index,
        
        /** The ComplexType instance to place in the list. Must be non-null. */
        ComplexType item
    ) {
        this.getUntypedList().set(index, item);
    }

    /**
     * <p>Creates a list of ComplexType instances from the elements of another list.</p>
     *
     * <p>Elements that are not ComplexType instances are skipped.</p>
     *
     * <p>Returns the new list.</p>
     */
    static public ComplexTypeList share(ListBase list) {
        UntypedList items = list.getUntypedList();
        int n = items.length();
        ComplexTypeList result = new ComplexTypeList(n);
        // replace turns true as soon as any element is skipped. For example, [A, "x", B] gives [A,
        // B] with replace true, and shareWith receives that flag.
        boolean replace = false;
        
        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            if (item instanceof ComplexType) {
                ComplexType complexItem = (ComplexType) item;
                result.add(complexItem);
            } else {
                replace = true;
            }
        }
        
        result.shareWith(list, replace);
        return result;
    }

    public static ComplexTypeList from(List<ComplexType> list) {
        // The java.util.List is wrapped and then passed through share, so any non-ComplexType
        // elements are dropped there.
        return ComplexTypeList.share(new GenericList<ComplexType>(list).toAnyList());
    }

    public static ComplexTypeList of(ComplexType ...items) {
        // The capacity is the exact argument count. No arguments gives an empty list with capacity
        // 0.
        ComplexTypeList rest_items = new ComplexTypeList(items.length);
        for (ComplexType item : items) {
            rest_items.add(item);
        }
        
        return rest_items;
    }



    public Comparer getComparer() {
        // sort() and sorted() use this comparer, so list order follows type names, not insertion
        // order.
        return SortBy.singleton;
    }

    /** Orders complex types by name. */
    static class SortBy extends Comparer {
        public static final SortBy singleton = new SortBy();

        public int compare(Object left, Object right) {
            ComplexType leftType = Any_as_data_ComplexType.cast(left);
            ComplexType rightType = Any_as_data_ComplexType.cast(right);
            // The order comes from getName alone. Two different types with the same name compare
            // as equal.
            return StringFunction.compareTo(leftType.getName(), rightType.getName());
        }

    }

}
