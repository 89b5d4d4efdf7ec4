/*
 * Typed map from String keys to PathAnnotations over MapBase: keys are wrapped with StringValue.of
 * before they reach the untyped map, and values are cast back through
 * Any_as_xscript_data_PathAnnotations. entries, keys and values each return a new list copied out
 * of the map.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

public class PathAnnotationsMap extends MapBase
{
    public static final PathAnnotationsMap empty = new PathAnnotationsMap(Integer.MIN_VALUE);
    
    public PathAnnotationsMap(){
        this(16);
    }
    
    public PathAnnotationsMap(int capacity){
        super(capacity);
    }
    

    public boolean delete(String key){
        
        return getUntypedMap().delete(StringValue.of(key));
    }

    public PathAnnotationsMap_EntryList entries(){
        
        UntypedList pairs = getUntypedMap().entries();
        
        // entries() returns keys and values flattened in alternating order, so the items at i and
        // i + 1 form one entry; e.g. two keys give a length of 4 and an entry list of capacity 2.
        int length = pairs.length(); //NOTE: length is always even
        
        PathAnnotationsMap_EntryList result = new PathAnnotationsMap_EntryList(length / 2);
        
        for(int i = 0; i < length; i += 2){
            
            final Object key  = pairs.get(i + 0);
            final Object value = pairs.get(i + 1);
            
            final PathAnnotationsMap_Entry entry = _new1(Any_as_xscript_data_PathAnnotations.cast(value), StringValue.getString(key));
            result.add(entry);
        }
        
        return result;
    }

    public PathAnnotations get(String key){
        
        Object value = getUntypedMap().get(StringValue.of(key));
        // A missing key and a key mapped to a null value both return null here; getRequired hands
        // the missing-key case to the untyped map instead.
        if( value != null ){
            return Any_as_xscript_data_PathAnnotations.cast(value);
        }
        
        return null;
    }
    
    public PathAnnotations getRequired(String key){
        
        return Any_as_xscript_data_PathAnnotations.cast(getUntypedMap().getRequired(StringValue.of(key)));
    }

    public boolean has(String key){
        
        return getUntypedMap().has(StringValue.of(key));
    }

    public StringList keys(){
        
        // Sized to size() before the keys are copied in.
        StringList result = new StringList(size());
        
        getUntypedMap().copyKeysTo(result.getUntypedList());
        return result;
    }

    public PathAnnotationsMap set(String key, PathAnnotations value){
        
        getUntypedMap().set(StringValue.of(key), value);
        return this;
    }

    public PathAnnotationsList values(){
        
        PathAnnotationsList result = new PathAnnotationsList(size());
        
        getUntypedMap().copyValuesTo(result.getUntypedList());
        return result;
    }

    private static PathAnnotationsMap_Entry _new1(PathAnnotations value, String key) {

        final PathAnnotationsMap_Entry x = new PathAnnotationsMap_Entry();
        x.setValue(value);
        x.setKey(key);

        return x;
    }
}
