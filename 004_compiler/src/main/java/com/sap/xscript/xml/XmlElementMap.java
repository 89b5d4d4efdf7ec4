package com.sap.xscript.xml;

import com.sap.xscript.compiler.Any_as_compiler_XmlElement;
import com.sap.xscript.data.MapBase;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.data.StringList;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedMapFromString;

public class XmlElementMap extends MapBase {
    private UntypedMapFromString _untyped = UntypedMapFromString.empty;
    /**
     * Integer.MIN_VALUE skips allocation, so this shared instance keeps UntypedMapFromString.empty
     * as its storage.
     */
    public static final XmlElementMap empty = new XmlElementMap(Integer.MIN_VALUE);

    public XmlElementMap() {
        this(16);
    }

    public XmlElementMap(int capacity) {
        // Integer.MIN_VALUE is the marker for the shared empty map. Any other value allocates a
        // map of that capacity.
        if (capacity == Integer.MIN_VALUE) {
            return;
        }
        _untyped = new UntypedMapFromString(capacity);
    }

    /**
     * Shallow copy: keys and elements are shared and only the map is new.
     */
    public XmlElementMap copy() {
        XmlElementMap result = new XmlElementMap(size());
        UntypedMapFromString untyped = result._untyped;
        MapIteratorFromString iterator = _untyped.iteratorFromString();
        while (iterator.next()) {
            untyped.setWithString(iterator.getKey(), iterator.getValue());
        }
        return result;
    }

    public boolean delete(String key) {
        return remove(key);
    }

    /**
     * Entries follow the iteration order of the underlying map.
     */
    public XmlElementMap_EntryList entries() {
        XmlElementMap_EntryList list = new XmlElementMap_EntryList(_untyped.size());
        MapIteratorFromString iterator = _untyped.iteratorFromString();
        while (iterator.next()) {
            XmlElementMap_Entry entry = create(Any_as_compiler_XmlElement.cast(iterator.getValue()), iterator.getKey());
            list.add(entry);
        }
        return list;
    }

    /**
     * Returns null both for a missing key and for a null value.
     */
    public XmlElement get(String key) {
        Object value = _untyped.getWithString(key);
        if (value != null) {
            return Any_as_compiler_XmlElement.cast(value);
        }
        return null;
    }

    /**
     * A missing key is handled by getRequiredWithString rather than returned as null.
     */
    public XmlElement getRequired(String key) {
        return Any_as_compiler_XmlElement.cast(_untyped.getRequiredWithString(key));
    }

    @Override
    public UntypedMap getUntypedMap() {
        return _untyped;
    }

    public boolean has(String key) {
        return _untyped.hasWithString(key);
    }

    /**
     * Keys are copied, so changing the returned list does not change the map.
     */
    public StringList keys() {
        StringList result = new StringList(size());
        _untyped.copyKeysTo(result.getUntypedList());
        return result;
    }

    public boolean remove(String key) {
        return _untyped.removeWithString(key);
    }

    public void set(String key, XmlElement value) {
        _untyped.setWithString(key, value);
    }

    public XmlElementMap setThis(String key, XmlElement value) {
        set(key, value);
        return this;
    }

    public XmlElementList values() {
        XmlElementList result = new XmlElementList(size());
        _untyped.copyValuesTo(result.getUntypedList());
        return result;
    }

    private static XmlElementMap_Entry create(XmlElement value, String key) {
        XmlElementMap_Entry x = new XmlElementMap_Entry();
        x.setValue(value);
        x.setKey(key);
        return x;
    }
}
