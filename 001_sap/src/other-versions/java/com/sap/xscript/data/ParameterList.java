/*
 * Typed list of Parameter objects over ListBase's untyped storage: each method forwards to
 * getUntypedList() and casts elements back through Any_as_xscript_data_Parameter on the way out.
 * Mutators that return the list allow chaining, while slice and copy build a new ParameterList
 * with its own storage. share turns a Java list or any ListBase into a ParameterList that keeps
 * only Parameter items, and with/parameter append a Parameter built from a name and a value.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class ParameterList extends ListBase implements Iterable<Parameter>
{
    /**
     * One static instance shared by every caller; its Integer.MIN_VALUE capacity is passed
     * unchanged to the ListBase constructor.
     */
    public static final ParameterList empty = new ParameterList(Integer.MIN_VALUE);
    
    public ParameterList(){
        this(4);
    }
    
    public ParameterList(int capacity){
        super(capacity);
    }
    

    public ParameterList add(Parameter item) {
        
        getUntypedList().add(item);
        return this;
    }
    
    public ParameterList addAll(ParameterList list) {
        
        getUntypedList().addAll(list.getUntypedList());
        return this;
    }
    
    public ParameterList copy() {
        return slice(0);
    }
    
    public Parameter first() {
        
        return Any_as_xscript_data_Parameter.cast(getUntypedList().first());
    }
    
    public Parameter get(int index) {
        
        return Any_as_xscript_data_Parameter.cast(getUntypedList().get(index));
    }
    
    public boolean includes(Parameter item) {
        // indexOf reports a missing item as -1, which this test relies on.
        return indexOf(item) != -1;
    }
    
    public int indexOf(Parameter item) {
        return indexOf(item, 0);
    }
    
    public int indexOf(Parameter item, int start) {
        
        return getUntypedList().indexOf(item, start);
    }
    
    public void insert(int index, Parameter item) {
        
        getUntypedList().insert(index, item);
    }
    
    public void insertAll(int index, ParameterList list) {
        
        getUntypedList().insertAll(index, list.getUntypedList());
    }
    
    public Iterator<Parameter> iterator(){
        return toGeneric().iterator();
    }

    public Parameter last() {
        
        return Any_as_xscript_data_Parameter.cast(getUntypedList().last());
    }
    
    public int lastIndexOf(Parameter item) {
        // Integer.MAX_VALUE as the start position means no element is excluded by where the search
        // begins.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }
    
    public int lastIndexOf(Parameter item, int start) {
        
        return getUntypedList().lastIndexOf(item, start);
    }
    
    public ParameterList parameter(java.lang.String name, DataValue value){
        return with(name, value);
    }
    
    public Parameter pop() {
        
        return Any_as_xscript_data_Parameter.cast(getUntypedList().pop());
    }
    
    public int push(Parameter item) {
        
        return getUntypedList().push(item);
    }
    
    public ParameterList reverse(){
        
        getUntypedList().reverse();
        return this;
    }
    
    public void set(int index, Parameter item) {
        
        getUntypedList().set(index, item);
    }
    
    public static ParameterList share(List<Parameter> list ){
        // Wraps the Java list in a GenericList and converts it with toAnyList so that the ListBase
        // overload below does the filtering.
        return share(new GenericList(list).toAnyList());
    }
    
    public static ParameterList share(ListBase list ){
        
        UntypedList items = list.getUntypedList();
        int length = items.length();
        
        ParameterList result = new ParameterList(length);
        
        boolean copyRequired = false;
        
        for(int i = 0; i < length; i++ ){
            
            Object item = items.get(i);
            // Non-Parameter items are left out of the result; e.g. a source of [p1, "x", p2]
            // yields [p1, p2] and sets copyRequired to true, while an all-Parameter source leaves
            // it false.
            if( item instanceof Parameter ){
                
                Parameter checkedItem = (Parameter) item;
                result.add(checkedItem);
            }else{
                
                //NOTE: items of another type are skipped
                //instead of raising an error.
                
                copyRequired = true;
            }
        }
        
        // Passes the source list and whether any item was dropped to shareWith.
        result.shareWith(list, copyRequired );
        
        return result;
    }
    
    public Parameter shift() {
        
        return Any_as_xscript_data_Parameter.cast(getUntypedList().shift());
    }
    
    public ParameterList slice(int start) {
        return slice(start, Integer.MAX_VALUE);
    }
    
    public ParameterList slice(int param_start, int param_end) {
        
        final UntypedList list = getUntypedList();
        
        // Bounds are normalized by the untyped list before the result is sized to end - start;
        // copy reaches here with 0 and Integer.MAX_VALUE.
        int start = list.startRange(param_start);
        int end   = list.endRange(param_end);
        
        ParameterList result = new ParameterList(end - start);
        result.getUntypedList().addRange(list, start, end);
        
        return result;
    }
    
    public ParameterList sort() {
        
        getUntypedList().sort();
        return this;
    }
    
    @SuppressWarnings("unchecked")
    public List<Parameter> toGeneric(){
        // The double cast through List<?> retypes a GenericList<Object> view of this list as
        // List<Parameter> without a compile error; iterator() walks this view.
        return (List<Parameter>)(List<?>) new GenericList<Object>(this);
    }
    
    public int unshift(Parameter item) {
        
        return getUntypedList().unshift(item);
    }
    
    public ParameterList with(java.lang.String name, DataValue value){
        
        // The new Parameter carries only a name and a value: its mode stays 0 and no type is set,
        // so calling getType on it meets the definition check.
        Parameter dp = _new1(name, value);
        add(dp);
        return this;
    }

    private static Parameter _new1(java.lang.String name, DataValue value) {

        final Parameter x = new Parameter();
        x.setName(name);
        x.setValue(value);

        return x;
    }
}
