/*
 * Typed list of PathAnnotations over ListBase's untyped storage: writes forward elements unchanged
 * to getUntypedList(), and reads cast them back through Any_as_xscript_data_PathAnnotations.
 * Methods that return the list allow chaining, and slice and copy produce a new list with its own
 * storage. share builds a PathAnnotationsList from a Java list or any ListBase, keeping only
 * PathAnnotations items.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class PathAnnotationsList extends ListBase implements Iterable<PathAnnotations>
{
    /**
     * Shared static instance; the Integer.MIN_VALUE capacity goes unchanged to the ListBase
     * constructor.
     */
    public static final PathAnnotationsList empty = new PathAnnotationsList(Integer.MIN_VALUE);
    
    public PathAnnotationsList(){
        this(4);
    }
    
    public PathAnnotationsList(int capacity){
        super(capacity);
    }
    

    public PathAnnotationsList add(PathAnnotations item) {
        
        getUntypedList().add(item);
        return this;
    }
    
    public PathAnnotationsList addAll(PathAnnotationsList list) {
        
        getUntypedList().addAll(list.getUntypedList());
        return this;
    }
    
    public PathAnnotationsList copy() {
        return slice(0);
    }
    
    public PathAnnotations first() {
        
        return Any_as_xscript_data_PathAnnotations.cast(getUntypedList().first());
    }
    
    public PathAnnotations get(int index) {
        
        return Any_as_xscript_data_PathAnnotations.cast(getUntypedList().get(index));
    }
    
    public boolean includes(PathAnnotations item) {
        // A result of -1 from indexOf means the item is absent.
        return indexOf(item) != -1;
    }
    
    public int indexOf(PathAnnotations item) {
        return indexOf(item, 0);
    }
    
    public int indexOf(PathAnnotations item, int start) {
        
        return getUntypedList().indexOf(item, start);
    }
    
    public void insert(int index, PathAnnotations item) {
        
        getUntypedList().insert(index, item);
    }
    
    public void insertAll(int index, PathAnnotationsList list) {
        
        getUntypedList().insertAll(index, list.getUntypedList());
    }
    
    public Iterator<PathAnnotations> iterator(){
        return toGeneric().iterator();
    }

    public PathAnnotations last() {
        
        return Any_as_xscript_data_PathAnnotations.cast(getUntypedList().last());
    }
    
    public int lastIndexOf(PathAnnotations item) {
        // Integer.MAX_VALUE as the start excludes no element by position.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }
    
    public int lastIndexOf(PathAnnotations item, int start) {
        
        return getUntypedList().lastIndexOf(item, start);
    }
    
    public PathAnnotations pop() {
        
        return Any_as_xscript_data_PathAnnotations.cast(getUntypedList().pop());
    }
    
    public int push(PathAnnotations item) {
        
        return getUntypedList().push(item);
    }
    
    public PathAnnotationsList reverse(){
        
        getUntypedList().reverse();
        return this;
    }
    
    public void set(int index, PathAnnotations item) {
        
        getUntypedList().set(index, item);
    }
    
    public static PathAnnotationsList share(List<PathAnnotations> list ){
        // The Java list is wrapped in GenericList and converted with toAnyList so that the
        // ListBase overload does the type filtering.
        return share(new GenericList(list).toAnyList());
    }
    
    public static PathAnnotationsList share(ListBase list ){
        
        UntypedList items = list.getUntypedList();
        int length = items.length();
        
        PathAnnotationsList result = new PathAnnotationsList(length);
        
        boolean copyRequired = false;
        
        for(int i = 0; i < length; i++ ){
            
            Object item = items.get(i);
            // Items of other types are left out; e.g. a source of [a, 5, b] gives [a, b] with
            // copyRequired true, and copyRequired stays false only if every item matched.
            if( item instanceof PathAnnotations ){
                
                PathAnnotations checkedItem = (PathAnnotations) item;
                result.add(checkedItem);
            }else{
                
                //NOTE: items of another type are skipped
                //instead of raising an error.
                
                copyRequired = true;
            }
        }
        
        // shareWith receives the source list plus whether anything was dropped.
        result.shareWith(list, copyRequired );
        
        return result;
    }
    
    public PathAnnotations shift() {
        
        return Any_as_xscript_data_PathAnnotations.cast(getUntypedList().shift());
    }
    
    public PathAnnotationsList slice(int start) {
        return slice(start, Integer.MAX_VALUE);
    }
    
    public PathAnnotationsList slice(int param_start, int param_end) {
        
        final UntypedList list = getUntypedList();
        
        // startRange and endRange normalize the requested bounds before the capacity end - start
        // is computed; copy calls this with 0 and Integer.MAX_VALUE.
        int start = list.startRange(param_start);
        int end   = list.endRange(param_end);
        
        PathAnnotationsList result = new PathAnnotationsList(end - start);
        result.getUntypedList().addRange(list, start, end);
        
        return result;
    }
    
    public PathAnnotationsList sort() {
        
        getUntypedList().sort();
        return this;
    }
    
    @SuppressWarnings("unchecked")
    public List<PathAnnotations> toGeneric(){
        // Casting through List<?> retypes the GenericList<Object> view of this list as
        // List<PathAnnotations> with the unchecked warning suppressed; iterator() walks this view.
        return (List<PathAnnotations>)(List<?>) new GenericList<Object>(this);
    }
    
    public int unshift(PathAnnotations item) {
        
        return getUntypedList().unshift(item);
    }
}
