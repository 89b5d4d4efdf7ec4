package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/** {@link List Lists} of {@link UnsignedByte UnsignedBytes} */
public class UnsignedShortList extends ListBase implements Iterable<UnsignedByte> {
    /** literal for the empty list */
    public static final UnsignedShortList empty = new UnsignedShortList(Integer.MIN_VALUE);

    /** create empty UnsignedShortList */
    public UnsignedShortList() {
        // Default capacity of 4 elements; the new list starts with length zero.
        this(4);
    }

    /** create empty UnsignedShortList with capacity of 'capacity' elements */
    public UnsignedShortList(int capacity) {
        super(capacity);
    }

    /** append 'item' to list */
    public UnsignedShortList add(UnsignedByte item) {
        // Returns this list so calls can be chained.
        this.getUntypedList().add(item);
        return this;
    }

    /** append 'list' to list */
    public UnsignedShortList addAll(UnsignedShortList list) {
        this.getUntypedList().addAll(list.getUntypedList());
        return this;
    }

    /** create (shallow) copy of list */
    public UnsignedShortList copy() {
        // Slicing from 0 with no end bound copies all elements into a new list; the element
        // objects themselves are shared by both lists.
        return slice(0);
    }

    /** return first element */
    public UnsignedByte first() {
        // Reads come back untyped from the underlying list and are cast to UnsignedByte.
        return Any_as_data_UnsignedByte.cast(this.getUntypedList().first());
    }

    /** return element at index 'index' */
    public UnsignedByte get(int index) {
        return Any_as_data_UnsignedByte.cast(this.getUntypedList().get(index));
    }

    /** check if 'item' is contained in list */
    public boolean includes(UnsignedByte item) {
        // indexOf reports absence as -1, so any other result means the item is present.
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
    public void insertAll(int index, UnsignedShortList list) {
        this.getUntypedList().insertAll(index,list.getUntypedList());
    }

    /** return iterator over list */
    @Override
    public Iterator<UnsignedByte> iterator() {
        // A fresh GenericList wrapper is made on every call and its iterator returned.
        return toGeneric().iterator();
    }

    /** return last element */
    public UnsignedByte last() {
        return Any_as_data_UnsignedByte.cast(this.getUntypedList().last());
    }

    /** return last index at which 'item' occurs in list, else return -1 */
    public int lastIndexOf(UnsignedByte item) {
        // Integer.MAX_VALUE is the largest start, so the caller sets no upper limit on the
        // backward search.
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
    public void set(int index,UnsignedByte item) {
        this.getUntypedList().set(index,item);
    }

    /** share List 'list' as UnsignedShortList */
    public static UnsignedShortList share(List<UnsignedByte> list) {
        // Converts the java.util.List to a ListBase through GenericList and reuses the ListBase
        // overload.
        return share(new GenericList<UnsignedByte>(list).toAnyList());
    }

    /** share ListBase 'list' as UnsignedShortList */
    public static UnsignedShortList share(ListBase list) {
        UntypedList l = list.getUntypedList();
        // n is read once and also sizes the result so it does not grow while filling.
        int n = l.length();
        UnsignedShortList result = new UnsignedShortList(n);
        boolean nullable = false;
        // Only UnsignedByte elements are kept, in their order; any other element, null included,
        // is skipped and sets nullable. Example: [a, b, null] yields two elements with nullable
        // true.
        for (int j=0; j < n; ++j) {
            Object elem = l.get(j);
            if (elem instanceof UnsignedByte) {
                UnsignedByte v = (UnsignedByte) elem;
                result.add(v);
            }
            else {
                nullable = true;
                continue;
            }
        }
        // shareWith gets the source list and nullable flag only after the filtered copy is built.
        result.shareWith(list,nullable);
        return result;
    }

    /** remove first element from list and return it */
    public UnsignedByte shift() {
        return Any_as_data_UnsignedByte.cast(this.getUntypedList().shift());
    }

    /** return (shallow) copy of list starting from 'start' index until end */
    public UnsignedShortList slice(int start) {
        // Integer.MAX_VALUE as end means the caller gives no end bound.
        return slice(start,Integer.MAX_VALUE);
    }

    /** return (shallow) copy of list starting from 'start' index until index 'end' */
    public UnsignedShortList slice(int startIndex,int endIndex) {
        UntypedList l = this.getUntypedList();
        // The untyped list's range helpers adjust the raw indexes first; end - start is then the
        // count copied and the new list's capacity.
        int start = l.startRange(startIndex);
        int end = l.endRange(endIndex);
        UnsignedShortList result = new UnsignedShortList(end - start);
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
