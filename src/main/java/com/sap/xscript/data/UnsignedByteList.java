package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * {@link List Lists} of unsigned bytes: add, get and set take and give int values, which the list
 * holds as {@link UnsignedByte UnsignedBytes}, the form a DataValueList of Edm.Byte values has.
 */
public class UnsignedByteList extends ListBase implements Iterable<UnsignedByte> {
    /** literal for the empty list */
    public static final UnsignedByteList empty = new UnsignedByteList(Integer.MIN_VALUE);

    /** create empty UnsignedByteList */
    public UnsignedByteList() {
        // Default capacity of 4 elements; the new list still has length zero.
        this(4);
    }

    /** create empty UnsignedByteList with capacity of 'capacity' elements */
    public UnsignedByteList(int capacity) {
        super(capacity);
    }

    /** append 'item' to list */
    public UnsignedByteList add(int item) {
        // Returns this list, so calls can be chained.
        this.getUntypedList().add(UnsignedByte.of(item));
        return this;
    }

    /** append 'list' to list */
    public UnsignedByteList addAll(UnsignedByteList list) {
        this.getUntypedList().addAll(list.getUntypedList());
        return this;
    }

    /** create (shallow) copy of list */
    public UnsignedByteList copy() {
        // Starting at 0 with no end bound copies every element into a new list; the elements are
        // not copied, so both lists hold the same UnsignedByte objects.
        return slice(0);
    }

    /** return first element */
    public UnsignedByte first() {
        // The untyped list returns elements without their UnsignedByte type, so each read is cast
        // back.
        return Any_as_data_UnsignedByte.cast(this.getUntypedList().first());
    }

    /** return element at index 'index' */
    public int get(int index) {
        return UnsignedByte.unwrap(this.getUntypedList().get(index));
    }

    /** check if 'item' is contained in list */
    public boolean includes(UnsignedByte item) {
        // -1 is the not-found result of indexOf; any other index means present.
        return indexOf(item)!=-1;
    }

    /** return index at which 'item' occurs in list, else return -1 */
    public int indexOf(UnsignedByte item) {
        return indexOf(item,0);
    }

    /** return index at which 'item' occurs in list, starting from 'start' index, else return -1 */
    public int indexOf(UnsignedByte item,int start) {
        return this.getUntypedList().indexOf(item,start);
    }

    /** insert 'item' into list at position 'index' */
    public void insertAt(int index,UnsignedByte item) {
        this.getUntypedList().insertAt(index,item);
    }

    /** insert 'list' into list at position 'index' */
    public void insertAll(int index, UnsignedByteList list) {
        this.getUntypedList().insertAll(index,list.getUntypedList());
    }

    /** return iterator over list */
    @Override
    public Iterator<UnsignedByte> iterator() {
        // Each call builds a new GenericList over this list and iterates that.
        return toGeneric().iterator();
    }

    /** return last element */
    public UnsignedByte last() {
        return Any_as_data_UnsignedByte.cast(this.getUntypedList().last());
    }

    /** return last index at which 'item' occurs in list, else return -1 */
    public int lastIndexOf(UnsignedByte item) {
        // Integer.MAX_VALUE is the largest possible start, so the caller puts no upper limit on
        // where the backward search begins.
        return this.lastIndexOf(item,Integer.MAX_VALUE);
    }

    /** return last index at which 'item' occurs in list, starting from 'start' index, else return -1 */
    public int lastIndexOf(UnsignedByte item,int start) {
        return this.getUntypedList().lastIndexOf(item,start);
    }

    /** remove last element from list and return it */
    public UnsignedByte pop() {
        return Any_as_data_UnsignedByte.cast(this.getUntypedList().pop());
    }

    /** add 'item' as last element and return new length of list */
    public int push(UnsignedByte item) {
        return this.getUntypedList().push(item);
    }


    /** replace element at position 'index' with 'item' */
    public void set(int index,int item) {
        this.getUntypedList().set(index,UnsignedByte.of(item));
    }

    /** share List 'list' as UnsignedByteList */
    public static UnsignedByteList share(List<UnsignedByte> list) {
        // Wraps the java.util.List, converts it to a ListBase and takes the ListBase path below.
        return share(new GenericList<UnsignedByte>(list).toAnyList());
    }

    /** share ListBase 'list' as UnsignedByteList */
    public static UnsignedByteList share(ListBase list) {
        UntypedList l = list.getUntypedList();
        // n also sizes the result, so it need not grow while filling.
        int n = l.length();
        UnsignedByteList result = new UnsignedByteList(n);
        boolean nullable = false;
        // Only UnsignedByte elements are copied, in order; any other element, null included, is
        // dropped and sets nullable. Example: [a, null, b] gives a two-element result with
        // nullable true.
        for (int j=0; j < n; ++j) {
            Object elem = l.get(j);
            if (elem instanceof UnsignedByte) {
                UnsignedByte v = (UnsignedByte) elem;
                result.getUntypedList().add(v);
            }
            else {
                nullable = true;
                continue;
            }
        }
        // Source list and nullable flag go to shareWith only after the filtered elements are in
        // place.
        result.shareWith(list,nullable);
        return result;
    }

    /** remove first element from list and return it */
    public UnsignedByte shift() {
        return Any_as_data_UnsignedByte.cast(this.getUntypedList().shift());
    }

    /** return (shallow) copy of list starting from 'start' index until end */
    public UnsignedByteList slice(int start) {
        // Integer.MAX_VALUE as end leaves the end unbounded for the caller.
        return slice(start,Integer.MAX_VALUE);
    }

    /** return (shallow) copy of list starting from 'start' index until index 'end' */
    public UnsignedByteList slice(int startIndex,int endIndex) {
        UntypedList l = this.getUntypedList();
        // Raw indexes go through the untyped list's range helpers first; end - start is then both
        // the count to copy and the new list's capacity.
        int start = l.startRange(startIndex);
        int end = l.endRange(endIndex);
        UnsignedByteList result = new UnsignedByteList(end - start);
        result.getUntypedList().addRange(l,start,end);

        return result;
    }


    /** return xscript List as generic java.util.List */
    public List<UnsignedByte> toGeneric() {
        return new GenericList<UnsignedByte>(this);
    }

    /** add 'item' at start of list and return new length of list */
    public int unshift(UnsignedByte item) {
        this.getUntypedList().insertAt(0, item);
        return length();
    }

}
