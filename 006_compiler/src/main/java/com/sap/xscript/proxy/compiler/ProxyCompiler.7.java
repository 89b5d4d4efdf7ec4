package com.sap.xscript.proxy.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedMapFromString;
import com.sap.xscript.csdl.CsdlFetcher;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.EnumType;
import com.sap.xscript.data.ListBase;
import com.sap.xscript.data.MapBase;
import com.sap.xscript.data.StringList;

import java.util.Iterator;
import java.util.List;

public class ProxyCompiler extends CsdlFetcher
{
    /**
     * Read only when generating converters, where it decides whether list construction is wrapped
     * in variable(...).
     */
    private boolean genericLists = false ;
    
    /**
     * A map from enum local names to EnumConversion objects, stored in an UntypedMapFromString.
     * Values are cast back on every read.
     */
    static class EnumConversionMap extends MapBase
    {
        private UntypedMapFromString _untyped = UntypedMapFromString.empty ;
        
        /**
         * Built with the sentinel capacity, so this instance is backed by
         * UntypedMapFromString.empty.
         */
        public static final EnumConversionMap empty = new EnumConversionMap(Integer.MIN_VALUE) ;
        
        public EnumConversionMap() {
            this(16) ;
        }
        
        public EnumConversionMap(int capacity) {
            // Integer.MIN_VALUE is a sentinel capacity. The instance keeps the shared
            // UntypedMapFromString.empty instead of allocating its own map, which is how the
            // static empty instance is built.
            if (capacity != Integer.MIN_VALUE) {
                _untyped = new UntypedMapFromString(capacity) ;
            }
        }
        
        public EnumConversionMap copy() {
            // The copy is created with capacity equal to this map's size, then filled entry by
            // entry from the iterator.
            EnumConversionMap result = new EnumConversionMap(size()) ;
            UntypedMapFromString untyped = result._untyped ;
            MapIteratorFromString iterator = _untyped.iteratorFromString() ;
            while (iterator.next())
            {
                untyped.setWithString(iterator.getKey(), iterator.getValue()) ;
            }
            return result ;
        }
        
        public boolean delete(String key) {
            // Alias of remove. It returns whether a key was removed.
            return remove(key) ;
        }
        
        public EntryList entries() {
            // Sized to the map's current size. Each entry pairs the key with its cast value.
            EntryList list = new EntryList(_untyped.size()) ;
            MapIteratorFromString iterator = _untyped.iteratorFromString() ;
            while (iterator.next())
            {
                String key = iterator.getKey() ;
                EnumConversion value = Any_as_proxy_compiler_ProxyCompiler_EnumConversion.cast(iterator.getValue()) ;
                Entry entry = newEntry(value, key) ;
                list.add(entry) ;
            }
            return list ;
        }
        
        /**
         * Returns null for a missing key. A key stored with a null value looks the same through
         * get, so has must be used to tell the two apart.
         */
        public EnumConversion get(String key) {
            Object value = _untyped.getWithString(key) ;
            if (value != null)
            {
                return Any_as_proxy_compiler_ProxyCompiler_EnumConversion.cast(value) ;
            }
            return null ;
        }
        
        public EnumConversion getRequired(String key) {
            return Any_as_proxy_compiler_ProxyCompiler_EnumConversion.cast(_untyped.getRequiredWithString(key)) ;
        }
        
        public UntypedMap getUntypedMap() {
            return _untyped ;
        }
        
        public boolean has(String key) {
            return _untyped.hasWithString(key) ;
        }
        
        public StringList keys() {
            // Sized to the map's current size before the keys are copied in.
            StringList result = new StringList(size()) ;
            _untyped.copyKeysTo(result.getUntypedList()) ;
            return result ;
        }
        
        public boolean remove(String key) {
            return _untyped.removeWithString(key) ;
        }
        
        public void set(String key, EnumConversion value) {
            _untyped.setWithString(key, value) ;
        }
        
        public EnumConversionMap setThis(String key, EnumConversion value) {
            set(key, value) ;
            return this ;
        }
        
        public EnumConversionList values() {
            // Sized to the map's current size before the values are copied in.
            EnumConversionList result = new EnumConversionList(size()) ;
            _untyped.copyValuesTo(result.getUntypedList()) ;
            return result ;
        }
        
        private static Entry newEntry(EnumConversion enumConversion, String key) {
            Entry entry = new Entry() ;
            entry.setValue(enumConversion) ;
            entry.setKey(key) ;
            return entry ;
        }
        
        static class Entry
        {
            private String key_ = "" ;
            private EnumConversion value_ ;
            
            public final String getKey() {
                return key_ ;
            }
            
            public final EnumConversion getValue() {
                // value_ starts null, so reading it before setValue goes through
                // CheckProperty.isDefined. key_ starts as "" instead.
                return (EnumConversion)CheckProperty.isDefined(this, "value", value_) ;
            }
            
            public final void setKey(String value) {
                key_ = value ;
            }
            
            public final void setValue(EnumConversion value) {
                value_ = value ;
            }
        }
        
        static class EntryList extends ListBase implements Iterable<Entry>
        {
            /**
             * Passes the same Integer.MIN_VALUE sentinel capacity that the map's empty instance
             * uses.
             */
            public static final EntryList empty = new EntryList(Integer.MIN_VALUE) ;
            
            public EntryList() {
                this(4) ;
            }
            
            public EntryList(int capacity) {
                super(capacity) ;
            }
            
            public final void add(Entry item) {
                getUntypedList().add(item) ;
            }
            
            public final void addAll(EntryList list) {
                getUntypedList().addAll(list.getUntypedList()) ;
            }
            
            public final EntryList addThis(Entry item) {
                add(item) ;
                return this ;
            }
            
            public final EntryList copy() {
                return slice(0) ;
            }
            
            public final EntryList filter(Function1<Entry, Boolean> predicate) {
                int n = length() ;
                // The initial capacity is capped at 4 because the predicate may keep only a few
                // items. Example: 100 items start with capacity 4, not 100.
                if (n > 4) {
                    n = 4 ;
                }
                EntryList result = new EntryList(n) ;
                EntryList item_list = this ;
                int item_count = item_list.length() ;
                for (int item_index = 0; item_index < item_count; ++ item_index)
                {
                    Entry item = item_list.get(item_index) ;
                    if (predicate.call((Entry)item))
                    {
                        result.add(item) ;
                    }
                }
                return result ;
            }
            
            public final Entry first() {
                return Any_as_proxy_compiler_ProxyCompiler_EnumConversionMap_Entry.cast(getUntypedList().first()) ;
            }
            
            public static EntryList from(List<Entry> list) {
                // The Java list is wrapped in a GenericList and passed through share, so items
                // that are not Entry instances are dropped.
                return share(new GenericList(list).toAnyList()) ;
            }
            
            public final Entry get(int index) {
                return Any_as_proxy_compiler_ProxyCompiler_EnumConversionMap_Entry.cast(getUntypedList().get(index)) ;
            }
            
            public final boolean includes(Entry item) {
                // indexOf returns -1 when the item is absent.
                return indexOf(item) != -1 ;
            }
            
            public final int indexOf(Entry item) {
                return indexOf(item, 0) ;
            }
            
            public final int indexOf(Entry item, int start) {
                return getUntypedList().indexOf(item, start) ;
            }
            
            public final void insertAll(int index, EntryList list) {
                getUntypedList().insertAll(index, list.getUntypedList()) ;
            }
            
            public final void insertAt(int index, Entry item) {
                getUntypedList().insertAt(index, item) ;
            }
            
            public Iterator<Entry> iterator() {
                // Iteration goes through a new GenericList view on each call.
                return toGeneric().iterator() ;
            }
            
            public final Entry last() {
                return Any_as_proxy_compiler_ProxyCompiler_EnumConversionMap_Entry.cast(getUntypedList().last()) ;
            }
            
            public final int lastIndexOf(Entry item) {
                // Integer.MAX_VALUE as the start makes the search begin from the end of the list.
                return lastIndexOf(item, Integer.MAX_VALUE) ;
            }
            
            public final int lastIndexOf(Entry item, int start) {
                return getUntypedList().lastIndexOf(item, start) ;
            }
            
            public static EntryList of(Entry... items) {
                // The capacity equals the number of arguments, so adding them never grows the
                // list.
                EntryList rest_items = new EntryList(items.length) ;
                for (Entry items_item : items)
                {
                    rest_items.add(items_item) ;
                }
                return rest_items ;
            }
            
            public final void set(int index, Entry item) {
                getUntypedList().set(index, item) ;
            }
            
            /**
             * The result keeps only items that are Entry instances, in their original order. Any
             * other item sets replace, which is passed to shareWith. Example: [Entry, "x", Entry]
             * gives two entries and replace=true.
             */
            public static EntryList share(ListBase list) {
                UntypedList items = list.getUntypedList() ;
                int n = items.length() ;
                EntryList result = new EntryList(n) ;
                boolean replace = false ;
                for (int i = 0; i < n; ++ i)
                {
                    Object item = items.get(i) ;
                    if (item instanceof Entry)
                    {
                        Entry entry = (Entry)item ;
                        result.add(entry) ;
                    }
                    else
                    {
                        replace = true ;
                    }
                }
                result.shareWith(list, replace) ;
                return result ;
            }
            
            public final Entry single() {
                return Any_as_proxy_compiler_ProxyCompiler_EnumConversionMap_Entry.cast(getUntypedList().single()) ;
            }
            
            public final EntryList slice(int start) {
                // Integer.MAX_VALUE as the end means "through the last item", so slice(0) copies
                // the whole list.
                return slice(start, Integer.MAX_VALUE) ;
            }
            
            /**
             * start and end are normalised by startRange and endRange before the capacity is
             * computed, so the result is sized to the exact number of copied items.
             */
            public final EntryList slice(int start, int end) {
                UntypedList list = getUntypedList() ;
                int startIndex = list.startRange(start) ;
                int endIndex = list.endRange(end) ;
                EntryList result = new EntryList(endIndex - startIndex) ;
                result.getUntypedList().addRange(list, startIndex, endIndex) ;
                return result ;
            }
            
            public List<Entry> toGeneric() {
                return new GenericList(this) ;
            }
        }
    }
    
    static class EnumConversionList extends ListBase implements Iterable<EnumConversion>
    {
        /**
         * Passes the same Integer.MIN_VALUE sentinel capacity that the map's empty instance uses.
         */
        public static final EnumConversionList empty = new EnumConversionList(Integer.MIN_VALUE) ;
        
        public EnumConversionList() {
            this(4) ;
        }
        
        public EnumConversionList(int capacity) {
            super(capacity) ;
        }
        
        public final void add(EnumConversion item) {
            getUntypedList().add(item) ;
        }
        
        public final void addAll(EnumConversionList list) {
            getUntypedList().addAll(list.getUntypedList()) ;
        }
        
        public final EnumConversionList addThis(EnumConversion item) {
            add(item) ;
            return this ;
        }
        
        public final EnumConversionList copy() {
            return slice(0) ;
        }
        
        public final EnumConversionList filter(Function1<EnumConversion, Boolean> predicate) {
            int n = length() ;
            // The initial capacity is capped at 4 because the predicate may keep only a few items.
            // Example: 100 items start with capacity 4, not 100.
            if (n > 4) {
                n = 4 ;
            }
            EnumConversionList result = new EnumConversionList(n) ;
            EnumConversionList item_list = this ;
            int item_count = item_list.length() ;
            for (int item_index = 0; item_index < item_count; ++ item_index)
            {
                EnumConversion item = item_list.get(item_index) ;
                if (predicate.call((EnumConversion)item))
                {
                    result.add(item) ;
                }
            }
            return result ;
        }
        
        public final EnumConversion first() {
            return Any_as_proxy_compiler_ProxyCompiler_EnumConversion.cast(getUntypedList().first()) ;
        }
        
        public static EnumConversionList from(List<EnumConversion> list) {
            // The Java list is wrapped in a GenericList and passed through share, so items that
            // are not EnumConversion instances are dropped.
            return share(new GenericList(list).toAnyList()) ;
        }
        
        public final EnumConversion get(int index) {
            return Any_as_proxy_compiler_ProxyCompiler_EnumConversion.cast(getUntypedList().get(index)) ;
        }
        
        public final boolean includes(EnumConversion item) {
            // indexOf returns -1 when the item is absent.
            return indexOf(item) != -1 ;
        }
        
        public final int indexOf(EnumConversion item) {
            return indexOf(item, 0) ;
        }
        
        public final int indexOf(EnumConversion item, int start) {
            return getUntypedList().indexOf(item, start) ;
        }
        
        public final void insertAll(int index, EnumConversionList list) {
            getUntypedList().insertAll(index, list.getUntypedList()) ;
        }
        
        public final void insertAt(int index, EnumConversion item) {
            getUntypedList().insertAt(index, item) ;
        }
        
        public Iterator<EnumConversion> iterator() {
            // Iteration goes through a new GenericList view on each call.
            return toGeneric().iterator() ;
        }
        
        public final EnumConversion last() {
            return Any_as_proxy_compiler_ProxyCompiler_EnumConversion.cast(getUntypedList().last()) ;
        }
        
        public final int lastIndexOf(EnumConversion item) {
            return lastIndexOf(item, Integer.MAX_VALUE) ;
        }
        
        public final int lastIndexOf(EnumConversion item, int start) {
            return getUntypedList().lastIndexOf(item, start) ;
        }
        
        public static EnumConversionList of(EnumConversion... items) {
            // The capacity equals the number of arguments, so adding them never grows the list.
            EnumConversionList rest_items = new EnumConversionList(items.length) ;
            for (EnumConversion items_item : items)
            {
                rest_items.add(items_item) ;
            }
            return rest_items ;
        }
        
        public final void set(int index, EnumConversion item) {
            getUntypedList().set(index, item) ;
        }
        
        /**
         * The result keeps only items that are EnumConversion instances, in their original order.
         * Any other item sets replace, which is passed to shareWith.
         */
        public static EnumConversionList share(ListBase list) {
            UntypedList items = list.getUntypedList() ;
            int n = items.length() ;
            EnumConversionList result = new EnumConversionList(n) ;
            boolean replace = false ;
            for (int i = 0; i < n; ++ i)
            {
                Object item = items.get(i) ;
                if (item instanceof EnumConversion)
                {
                    EnumConversion enumConversion = (EnumConversion)item ;
                    result.add(enumConversion) ;
                }
                else
                {
                    replace = true ;
                }
            }
            result.shareWith(list, replace) ;
            return result ;
        }
        
        public final EnumConversion single() {
            return Any_as_proxy_compiler_ProxyCompiler_EnumConversion.cast(getUntypedList().single()) ;
        }
        
        public final EnumConversionList slice(int start) {
            return slice(start, Integer.MAX_VALUE) ;
        }
        
        public final EnumConversionList slice(int start, int end) {
            UntypedList list = getUntypedList() ;
            int startIndex = list.startRange(start) ;
            int endIndex = list.endRange(end) ;
            EnumConversionList result = new EnumConversionList(endIndex - startIndex) ;
            result.getUntypedList().addRange(list, startIndex, endIndex) ;
            return result ;
        }
        
        public List<EnumConversion> toGeneric() {
            return new GenericList(this) ;
        }
    }
    
    /**
     * Records, for one enum type, which optional and list converter functions must be generated
     * besides the required ones that are always emitted.
     */
    static class EnumConversion
    {
        private EnumType enumType_ ;
        private boolean needsConvertList_ = false ;
        private boolean needsConvertNullable_ = false ;
        private boolean needsConvertListOfNullable_ = false ;
        
        public static void addConverter(ProxyCompiler compiler, EnumType enumType, boolean isList, boolean isNullable) {
            // Conversions are keyed by the enum's local name alone, so two enum types sharing a
            // local name share one entry, and the first one registered supplies the EnumType used
            // for generation.
            EnumConversion ec = compiler.getMapOfEnumConversions().get(enumType.getLocalName()) ;
            if (ec == null)
            {
                EnumConversion newEC = newEnumConversion(enumType) ;
                compiler.getMapOfEnumConversions().set(enumType.getLocalName(), newEC) ;
                ec = newEC ;
            }
            EnumConversion converter = (EnumConversion)NullableObject.getValue(ec) ;
            // Flags are only ever ORed in, never cleared, so calls can come in any order and each
            // later call can only add converter functions.
            converter.setNeedsConvertList(converter.getNeedsConvertList() || isList) ;
            converter.setNeedsConvertNullable(converter.getNeedsConvertNullable() || isNullable) ;
            // The precedence is a || (b && c), so list-of-optional is recorded only when one call
            // asks for both a list and nullability. Example: (isList=true, isNullable=false) then
            // (false, true) sets list and nullable but leaves list-of-optional false.
            converter.setNeedsConvertListOfNullable(converter.getNeedsConvertListOfNullable() || isList && isNullable) ;
        }
        
        // Writes the source of the converter class for one enum type.
        public static void generate(ProxyCompiler compiler, CharBuffer xs, EnumConversion ec) {
            EnumType enumType = ec.getEnumType() ;
            String enumBase = compiler.enumBase(enumType) ;
            String enumTarget = compiler.enumTarget(enumType) ;
            // Open enum types convert to a plain DataValue, and closed ones to an EnumValue. This
            // is the return type of toRequiredEnumValue.
            String enumValue = enumType.isOpenType() ? "xscript.data.DataValue" : "xscript.data.EnumValue" ;
            String prettyProp = compiler.targetMetadataForEnumType(enumType) ;
            String enumConverter = compiler.enumConverter(enumType) ;
            
            // When genericLists is set, list construction in the generated code is wrapped as
            // variable(new X(n)); otherwise it is emitted bare.
            String gvLeft = compiler.genericLists ? "variable(" : "" ;
            String gvRight = compiler.genericLists ? ")" : "" ;
            
            xs.append("\n") ;
            xs.append(CharBuffer.join4(compiler.internalOrPublic(), "@throws (none) static class ", enumConverter, "\n")) ;
            xs.append("{\n") ;
            
            xs.append(CharBuffer.join3("    static function fromRequiredEnumValue(value : xscript.data.DataValue) : ", enumTarget, "\n")) ;
            xs.append("    {\n") ;
            // Only closed types narrow the parameter to EnumValue. Open types read their value
            // through the base value class's unwrap instead.
            if (! enumType.isOpenType())
            {
                xs.append("        let value = xscript.data.EnumValue.cast(value);\n") ;
            }
            // Flag enums return the base accessor's result directly, without an of(...) wrapper.
            // Other closed types wrap it with of. Example: with enumBase "int" a closed non-flag
            // type emits "return T.of(value.intValue());".
            if (enumType.isFlags())
            {
                xs.append(CharBuffer.join3("        return value.", enumBase, "Value();\n")) ;
            }
            else if (enumType.isOpenType())
            {
                // upperFirst turns the base name into a class name. Example: "int" becomes "Int",
                // which emits xscript.data.IntValue.unwrap(value).
                xs.append(CharBuffer.join5("        return ", enumTarget, ".of(xscript.data.", StringFunction.upperFirst(enumBase), "Value.unwrap(value));\n")) ;
            }
            else
            {
                xs.append(CharBuffer.join5("        return ", enumTarget, ".of(value.", enumBase, "Value());\n")) ;
            }
            xs.append("    }\n") ;
            
            // fromOptionalEnumValue delegates to fromRequiredEnumValue, which is always emitted
            // above, so this block needs no other flag.
            if (ec.getNeedsConvertNullable())
            {
                xs.append("\n") ;
                xs.append(CharBuffer.join3("    static function fromOptionalEnumValue(value : xscript.data.DataValue?) : ", enumTarget, "?\n")) ;
                xs.append("    {\n") ;
                xs.append("        if (value == null)\n") ;
                xs.append("        {\n") ;
                xs.append("            return null;\n") ;
                xs.append("        }\n") ;
                xs.append("        else\n") ;
                xs.append("        {\n") ;
                xs.append(CharBuffer.join3("            return ", enumConverter, ".fromRequiredEnumValue(value);\n")) ;
                xs.append("        }\n") ;
                xs.append("    }\n") ;
            }
            
            if (ec.getNeedsConvertList())
            {
                // Open types have their lists typed over the base type, while closed types have
                // lists of the enum type itself. The same choice is repeated in every list block
                // below.
                DataType enumList = enumType.isOpenType() ?
                    DataType.listOf(enumType.getBaseType()) : 
                    DataType.listOf(enumType) ;
                // The second argument is false here and true in the list-of-optional blocks. That
                // is the only difference in how the list type name is requested.
                String enumListName = compiler.targetName(enumList, false) ;
                
                xs.append("\n") ;
                xs.append(CharBuffer.join3("    static function fromListOfRequired(value : xscript.data.DataValueList) : ", enumListName, "\n")) ;
                xs.append("    {\n") ;
                // The list is created with the input's length as its capacity, since exactly one
                // item is added per input value.
                xs.append(CharBuffer.join7("        let result = ", gvLeft, "new ", enumListName, "(value.length)", gvRight, ";\n")) ;
                xs.append("        for (let item of value)\n") ;
                xs.append("        {\n") ;
                xs.append(CharBuffer.join3("            result.add(", enumConverter, ".fromRequiredEnumValue(item));\n")) ;
                xs.append("        }\n") ;
                xs.append("        return result;\n") ;
                xs.append("    }\n") ;
            }
            // The generated fromListOfOptional calls fromOptionalEnumValue, which exists only when
            // needsConvertNullable is set. addConverter always sets both flags together, but
            // setting this flag alone through its setter would emit a call to a function that is
            // not generated.
            if (ec.getNeedsConvertListOfNullable())
            {
                DataType enumList = enumType.isOpenType() ?
                    DataType.listOf(enumType.getBaseType()) : 
                    DataType.listOf(enumType) ;
                String enumListName = compiler.targetName(enumList, true) ;
                
                xs.append("\n") ;
                xs.append(CharBuffer.join3("    static function fromListOfOptional(value : xscript.data.DataValueList) : ", enumListName, "\n")) ;
                xs.append("    {\n") ;
                xs.append(CharBuffer.join7("        let result = ", gvLeft, "new ", enumListName, "(value.length)", gvRight, ";\n")) ;
                // withNulls() makes the loop visit null entries as well, so fromOptionalEnumValue
                // can map them to null.
                xs.append("        for (let item of value.withNulls())\n") ;
                xs.append("        {\n") ;
                xs.append(CharBuffer.join3("            result.add(", enumConverter, ".fromOptionalEnumValue(item));\n")) ;
                xs.append("        }\n") ;
                xs.append("        return result;\n") ;
                xs.append("    }\n") ;
            }
            
            xs.append("\n") ;
            xs.append(CharBuffer.join5("    static function toRequiredEnumValue(value : ", enumTarget, ") : ", enumValue, "\n")) ;
            xs.append("    {\n") ;
            if (enumType.isOpenType())
            {
                // Open types wrap the raw value field in the base value class, with no metadata
                // lookup.
                xs.append(CharBuffer.join3("        return xscript.data.", StringFunction.upperFirst(enumBase), "Value.of(value.value);\n")) ;
            }
            else
            {
                // Closed types are rebuilt through the metadata class's EnumTypes entry. Flag
                // values are passed as is, while other types pass value.value. Example: "return
                // M.EnumTypes.P.withInt(value.value);".
                xs.append(CharBuffer.join9("        return ", compiler.getMetadataClass(), ".EnumTypes.", prettyProp, ".with", StringFunction.upperFirst(enumBase), "(value", enumType.isFlags() ? "" : ".value", ");\n")) ;
            }
            xs.append("    }\n") ;
            
            if (ec.getNeedsConvertNullable())
            {
                xs.append("\n") ;
                xs.append(CharBuffer.join5("    static function toOptionalEnumValue(value : ", enumTarget, "?) : ", enumValue, "?\n")) ;
                xs.append("    {\n") ;
                xs.append("        if (value == null)\n") ;
                xs.append("        {\n") ;
                xs.append("            return null;\n") ;
                xs.append("        }\n") ;
                xs.append("        else\n") ;
                xs.append("        {\n") ;
                xs.append(CharBuffer.join3("            return ", enumConverter, ".toRequiredEnumValue(value);\n")) ;
                xs.append("        }\n") ;
                xs.append("    }\n") ;
            }
            
            if (ec.getNeedsConvertList())
            {
                DataType enumList = enumType.isOpenType() ?
                    DataType.listOf(enumType.getBaseType()) : 
                    DataType.listOf(enumType) ;
                String enumListName = compiler.targetName(enumList, false) ;
                
                xs.append("\n") ;
                xs.append(CharBuffer.join3("    static function toListOfRequired(value : ", enumListName, ") : xscript.data.DataValueList\n")) ;
                xs.append("    {\n") ;
                // The count is read once before the loop, and the result list is created with that
                // capacity.
                xs.append("        let count = value.length;\n") ;
                xs.append("        let result = new xscript.data.DataValueList(count);\n") ;
                xs.append("        for (let index = 0; index < count; index++)\n") ;
                xs.append("        {\n") ;
                xs.append("            let item = value[index];\n") ;
                xs.append(CharBuffer.join3("            result.add(", enumConverter, ".toRequiredEnumValue(item));\n")) ;
                xs.append("        }\n") ;
                xs.append("        return result;\n") ;
                xs.append("    }\n") ;
            }
            
            if (ec.getNeedsConvertListOfNullable())
            {
                DataType enumList = enumType.isOpenType() ?
                    DataType.listOf(enumType.getBaseType()) : 
                    DataType.listOf(enumType) ;
                String enumListName = compiler.targetName(enumList, true) ;
                
                xs.append("\n") ;
                xs.append(CharBuffer.join3("    static function toListOfOptional(value : ", enumListName, ") : xscript.data.DataValueList\n")) ;
                xs.append("    {\n") ;
                xs.append("        let count = value.length;\n") ;
                xs.append("        let result = new xscript.data.DataValueList(count);\n") ;
                xs.append("        for (let index = 0; index < count; index++)\n") ;
                xs.append("        {\n") ;
                xs.append("            let item = value[index];\n") ;
                // addNullable is used because toOptionalEnumValue returns null for null items.
                xs.append(CharBuffer.join3("            result.addNullable(", enumConverter, ".toOptionalEnumValue(item));\n")) ;
                xs.append("        }\n") ;
                xs.append("        return result;\n") ;
                xs.append("    }\n") ;
            }
            
            xs.append("}\n") ;
        }
        
        /**
         * Emits one converter class per registered enum conversion.
         */
        public static void generateAll(ProxyCompiler compiler, CharBuffer xs) {
            EnumConversionMap converters = compiler.getMapOfEnumConversions() ;
            StringList converterKeys = converters.keys() ;
            // Sorting the keys makes the generated converters come out in name order whatever
            // order addConverter was called in, so repeated runs give identical output.
            converterKeys.sort() ;
            int ecName_count = converterKeys.length() ;
            for (int ecName_index = 0; ecName_index < ecName_count; ++ ecName_index)
            {
                String ecName = converterKeys.get(ecName_index) ;
                // getRequired is used because every key comes from this map's own keys() call.
                EnumConversion ec = converters.getRequired(ecName) ;
                generate(compiler, xs, ec) ;
            }
        }
        
        public final EnumType getEnumType() {
            // enumType_ is null until setEnumType. newEnumConversion always sets it, and the read
            // goes through CheckProperty.isDefined to report an unset value.
            return (EnumType)CheckProperty.isDefined(this, "enumType", enumType_) ;
        }
        
        public final boolean getNeedsConvertList() {
            return needsConvertList_ ;
        }
        
        public final boolean getNeedsConvertListOfNullable() {
            return needsConvertListOfNullable_ ;
        }
        
        public final boolean getNeedsConvertNullable() {
            return needsConvertNullable_ ;
        }
        
        public final void setEnumType(EnumType value) {
            enumType_ = value ;
        }
        
        public final void setNeedsConvertList(boolean value) {
            needsConvertList_ = value ;
        }
        
        public final void setNeedsConvertListOfNullable(boolean value) {
            needsConvertListOfNullable_ = value ;
        }
        
        public final void setNeedsConvertNullable(boolean value) {
            needsConvertNullable_ = value ;
        }
        
        private static EnumConversion newEnumConversion(EnumType enumType) {
            EnumConversion conversion = new EnumConversion() ;
            conversion.setEnumType(enumType) ;
            return conversion ;
        }
    }
}
