/*
 * Holds a reference record made of a URI, an integer version and a list of includes, where each
 * include pairs a namespace with an optional alias. CsdlReference owns one IncludeList.
 * IncludeList keeps its Include objects in the untyped list inherited from ListBase: writes go
 * straight into that list, and reads return through the Any_as_csdl_CsdlReference_Include cast
 * helper. The static factories of, from and share build typed lists, and slice, copy and filter
 * return new lists instead of changing this one.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

public class CsdlReference {
    private int version_ = 0;
    private String uri_ = "";
    /**
     * Each reference starts with its own empty IncludeList of capacity 4. getIncludes returns this
     * live list, so adding to the returned list changes this reference.
     */
    private IncludeList includes_ = new IncludeList();
    public CsdlReference() {
    }
    public final IncludeList getIncludes() {
        return includes_;
    }
    public final String getUri() {
        return uri_;
    }
    public final int getVersion() {
        return version_;
    }
    /**
     * Stores the caller's list itself, so later changes to that list show up through getIncludes.
     */
    public final void setIncludes(IncludeList value) {
        includes_ = value;
    }
    public final void setUri(String value) {
        uri_ = value;
    }
    public final void setVersion(int value) {
        version_ = value;
    }
    /**
     * The namespace defaults to the empty string, and the alias stays null until setAlias is
     * called, so an unset alias reads as null.
     */
    public static class Include {
        private String namespace_ = "";
        private String alias_;
        public Include() {
        }
        public final String getAlias() {
            return alias_;
        }
        public final String getNamespace() {
            return namespace_;
        }
        public final void setAlias(String value) {
            alias_ = value;
        }
        public final void setNamespace(String value) {
            namespace_ = value;
        }
    }
    public static class IncludeList extends ListBase implements Iterable<Include> {
        /**
         * Built with the Integer.MIN_VALUE capacity marker, which is handed unchanged to the
         * ListBase constructor; this one static instance is shared by every caller.
         */
        public static final IncludeList empty = new IncludeList(Integer.MIN_VALUE);
        public IncludeList() {
            this(4);
        }
        public IncludeList(int capacity) {
            super(capacity);
        }
        public final void add(Include item) {
            getUntypedList().add(item);
        }
        public final void addAll(IncludeList list) {
            getUntypedList().addAll(list.getUntypedList());
        }
        public final IncludeList addThis(Include item) {
            add(item);
            return this;
        }
        /**
         * Equivalent to slice(0, Integer.MAX_VALUE), so the actual bounds come from the untyped
         * list's startRange and endRange.
         */
        public final IncludeList copy() {
            return slice(0);
        }
        /**
         * The starting capacity is the source length capped at 4, so a 10-item source gives a
         * result that starts at capacity 4, and a 3-item source gives one that starts at 3. Items
         * are tested in index order and kept in that order.
         */
        public final IncludeList filter(Function1<Include, Boolean> predicate) {
            int n = length();
            if (n > 4) {
                n = 4;
            }
            IncludeList result = new IncludeList(n);
            IncludeList source = this;
            int count = source.length();
            for (int index = 0; index < count; index++) {
                Include item = source.get(index);
                if (predicate.call(item)) {
                    result.add(item);
                }
            }
            return result;
        }
        public final Include first() {
            return Any_as_csdl_CsdlReference_Include.cast(getUntypedList().first());
        }
        /**
         * The java.util list is wrapped in a GenericList, converted to an untyped list and passed
         * to share, so a null element is dropped there because it fails the instanceof test.
         */
        public static IncludeList from(List<Include> list) {
            return share(new GenericList<>(list).toAnyList());
        }
        public final Include get(int index) {
            return Any_as_csdl_CsdlReference_Include.cast(getUntypedList().get(index));
        }
        public final boolean includes(Include item) {
            return indexOf(item) != -1;
        }
        public final int indexOf(Include item) {
            return indexOf(item, 0);
        }
        public final int indexOf(Include item, int start) {
            return getUntypedList().indexOf(item, start);
        }
        public final void insertAll(int index, IncludeList list) {
            getUntypedList().insertAll(index, list.getUntypedList());
        }
        public final void insertAt(int index, Include item) {
            getUntypedList().insertAt(index, item);
        }
        @Override
        public Iterator<Include> iterator() {
            return toGeneric().iterator();
        }
        public final Include last() {
            return Any_as_csdl_CsdlReference_Include.cast(getUntypedList().last());
        }
        public final int lastIndexOf(Include item) {
            return lastIndexOf(item, Integer.MAX_VALUE);
        }
        public final int lastIndexOf(Include item, int start) {
            return getUntypedList().lastIndexOf(item, start);
        }
        public static IncludeList of(Include ... items) {
            IncludeList result = new IncludeList(items.length);
            for (Include item : items) {
                result.add(item);
            }
            return result;
        }
        public final void set(int index, Include item) {
            getUntypedList().set(index, item);
        }
        /**
         * Copies every element that is an Include into a new list sized to the source length and
         * skips anything else, including null. It then calls shareWith with a flag that says
         * whether anything was skipped: for [a, "x", b] the result holds a and b and the flag is
         * true, while [a, b] gives false.
         */
        public static IncludeList share(ListBase list) {
            UntypedList items = list.getUntypedList();
            int n = items.length();
            IncludeList result = new IncludeList(n);
            boolean replace = false;
            for (int i = 0; i < n; i++) {
                Object item = items.get(i);
                if (item instanceof Include) {
                    Include typedItem = (Include)item;
                    result.add(typedItem);
                }
                else {
                    replace = true;
                }
            }
            result.shareWith(list, replace);
            return result;
        }
        public final Include single() {
            return Any_as_csdl_CsdlReference_Include.cast(getUntypedList().single());
        }
        public final IncludeList slice(int start) {
            return slice(start, Integer.MAX_VALUE);
        }
        public final IncludeList slice(int start, int end) {
            UntypedList list = getUntypedList();
            int startIndex = list.startRange(start);
            int endIndex = list.endRange(end);
            // The capacity is the width of the normalised range, endIndex minus startIndex, and
            // addRange then fills exactly that range.
            IncludeList result = new IncludeList(endIndex - startIndex);
            result.getUntypedList().addRange(list, startIndex, endIndex);
            return result;
        }
        public List<Include> toGeneric() {
            return new GenericList<>(this);
        }
    }
}
