/*
 * Keeps an ordered list of Line values on top of the untyped storage that ListBase holds. Each
 * accessor and mutator passes through to getUntypedList(), and every element read back goes
 * through Any_as_compiler_Line.cast. The factories of, from and share build new lists, and slice,
 * copy and filter return new LineList objects with their own storage. Because share can make two
 * lists point at one storage object, a change made through one of them shows in the other.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class LineList extends com.sap.xscript.data.ListBase implements Iterable<Line> {
    public LineList() {
        this(4);
    }
    
    public LineList(int capacity) {
        super(capacity);
    }
    
    /**
     * Integer.MIN_VALUE tells the ListBase constructor to allocate nothing, so this list keeps the
     * shared UntypedList.empty as its storage.
     */
    static public final LineList empty = new LineList(Integer.MIN_VALUE);
    
    public final void add(Line item) {
        getUntypedList().add(item);
    }
    
    public final void addAll(LineList list) {
        getUntypedList().addAll(list.getUntypedList());
    }
    
    public final LineList addThis(Line item) {
        add(item);
        return this;
    }
    
    public final LineList copy() {
        return slice(0);
    }
    
    /**
     * The starting capacity is capped at 4 because the number of matches is not known in advance;
     * a 100-line source gives a result that starts at capacity 4 and grows as needed.
     */
    public final LineList filter(Function1<Line,Boolean> predicate) {
        int n = length();
        if(n > 4)
            n = 4;
        
        LineList result = new LineList(n);
        
        LineList source = this;
        int count = source.length();
        
        for(int index = 0; index < count; index++) {
            Line item = source.get(index);
            if(predicate.call(item))
                result.add(item);
        }
        return result;
    }
    
    public final Line first() {
        return Any_as_compiler_Line.cast(getUntypedList().first());
    }
    
    /**
     * The wrapped list is passed to share, so its elements that are not Line objects are dropped
     * from the result.
     */
    static public LineList from(List<Line> list) {
        return share(new GenericList<Line>(list).toAnyList());
    }
    
    public final Line get(int index) {
        return Any_as_compiler_Line.cast(getUntypedList().get(index));
    }
    
    public final boolean includes(Line item) {
        return indexOf(item) != -1;
    }
    
    public final int indexOf(Line item) {
        return indexOf(item, 0);
    }
    
    public final int indexOf(Line item, int start) {
        return getUntypedList().indexOf(item, start);
    }
    
    public final void insertAll(int index, LineList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }
    
    public final void insertAt(int index, Line item) {
        getUntypedList().insertAt(index, item);
    }
    
    /* overriding */ public Iterator<Line> iterator() {
        return toGeneric().iterator();
    }
    
    public final Line last() {
        return Any_as_compiler_Line.cast(getUntypedList().last());
    }
    
    public final int lastIndexOf(Line item) {
        // Integer.MAX_VALUE is the same open upper bound that slice(start) passes as its end.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }
    
    public final int lastIndexOf(Line item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }
    
    static public LineList of(Line... items) {
        LineList result = new LineList(items.length);
        for(Line item : items)
            result.add(item);
        return result;
    }
    
    public final void set(int index, Line item) {
        getUntypedList().set(index, item);
    }
    
    /**
     * Only elements that are Line objects are copied into the result. If all of them are Line
     * objects, replace stays false and the result takes over the source's storage. Otherwise the
     * source is switched to the filtered storage. For example, a source of [a, b] makes the result
     * share the source's storage, while [a, x] with x not a Line leaves both holding [a].
     */
    static public LineList share(com.sap.xscript.data.ListBase list) {
        UntypedList items = list.getUntypedList();
        int n = items.length();
        LineList result = new LineList(n);
        boolean replace = false;
        
        for(int i = 0; i < n; i++) {
            Object item = items.get(i);
            if(item instanceof Line) {
                Line line = (Line) item;
                result.add(line);
            }
            else replace = true;
        }
        
        result.shareWith(list, replace);
        return result;
    }
    
    public final Line single() {
        return Any_as_compiler_Line.cast(getUntypedList().single());
    }
    
    public final LineList slice(int start) {
        return slice(start, Integer.MAX_VALUE);
    }
    
    /**
     * start and end pass through startRange and endRange first, so end - start sizes the new list
     * after any adjustment those calls make.
     */
    public final LineList slice(int start, int end) {
        UntypedList list = getUntypedList();
        start = list.startRange(start);
        end = list.endRange(end);
        
        LineList result = new LineList(end - start);
        result.getUntypedList().addRange(list, start, end);
        return result;
    }
    
    public List<Line> toGeneric() {
        return new GenericList<Line>(this);
    }
}
