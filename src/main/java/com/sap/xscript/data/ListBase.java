/*
 * Base class for typed lists, storing their elements in one UntypedList that every operation
 * delegates to. The constructor creates that storage and attaches this list's comparer and
 * equality through useUntypedList. The exception is Integer.MIN_VALUE, which keeps the shared
 * UntypedList.empty instead. shareWith makes two lists use one storage object.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.Equality;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.CollectionDataType;
import com.sap.xscript.data.DataComparer;
import com.sap.xscript.data.DataEquality;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.DataValue;

public abstract class ListBase extends DataValue {
	private UntypedList _untyped;
	
	public ListBase(int capacity) {
	    _untyped = UntypedList.empty;
	    
	    // Integer.MIN_VALUE marks a list with no storage of its own, such as LineList.empty; any
	    // other value becomes the capacity of new storage.
	    if(capacity != Integer.MIN_VALUE) {
	        UntypedList untyped = new UntypedList(capacity);
	        useUntypedList(untyped);
	    }
	}
	
	public final void clear() {
	    _untyped.clear();
	}
	
	public Comparer getComparer() {
	    return DataComparer.singleton;
	}
	
	/* overriding */ public DataType getDataType() {
	    return CollectionDataType.LIST;
	}
	
	public Equality getEquality() {
	    return DataEquality.singleton;
	}
	
	public final UntypedList getUntypedList() {
	    return _untyped;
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
	
	public final int length() {
	    return _untyped.length();
	}
	
	public final void makeImmutable() {
	    _untyped.makeImmutable();
	}
	
	public final void removeAt(int index) {
	    _untyped.removeAt(index);
	}
	
	public final void removeFirst() {
	    _untyped.removeFirst();
	}
	
	public final void removeLast() {
	    _untyped.removeLast();
	}
	
	public final void removeRange(int start, int end) {
	    _untyped.removeRange(start, end);
	}
	
	public final void reverse() {
	    _untyped.reverse();
	}
	
	/**
	 * With replace true, the other list adopts this list's storage; otherwise this list adopts the
	 * other's. Either way, both refer to the same UntypedList afterwards.
	 */
	public final void shareWith(ListBase other, boolean replace) {
	    if(replace)
	        other._untyped = _untyped;
	    else
	        _untyped = other._untyped;
	}
	
	public final void sort() {
	    _untyped.sort();
	}
	
	public final void sortWith(Comparer comparer) {
	    _untyped.sortWith(comparer);
	}
	
	public ListBase toDynamic() {
	    return null;
	}
	
	/* overriding */ public String toString() {
	    return _untyped.toString();
	}
	
	/**
	 * This runs during the constructor, so getComparer and getEquality are called before any
	 * subclass fields are initialized.
	 */
	void useUntypedList(UntypedList untyped) {
	    _untyped = untyped;
	    untyped.use(getComparer(), getEquality());
	}
}
