/*
 * Typed list of VerbatimToken over the untyped storage of com.sap.xscript.data.ListBase, which can
 * also be used in for-each loops. Writes go straight to getUntypedList(), reads cast through
 * Any_as_compiler_VerbatimToken, and copies of a range go through slice. Conversion works in both
 * directions. from wraps a java.util.List in a GenericList and shares its any-list. toGeneric and
 * iterator wrap this list in a new GenericList.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;

import java.util.Iterator;
import java.util.List;

public class VerbatimTokenList extends com.sap.xscript.data.ListBase implements Iterable<VerbatimToken> {
    public static final VerbatimTokenList empty = new VerbatimTokenList(0x80000000);

    public VerbatimTokenList() {
        this(4);
    }

    public VerbatimTokenList(int capacity) {
        super(capacity);
    }

    public final void add(VerbatimToken item) {
        getUntypedList().add(item);
    }

    public final void addAll(VerbatimTokenList list) {
        getUntypedList().addAll(list.getUntypedList());
    }

    public final VerbatimTokenList addThis(VerbatimToken item) {
        add(item);
        return this;
    }

    public final VerbatimTokenList copy() {
        return slice(0);
    }

    public final VerbatimTokenList filter(Function1<VerbatimToken, Boolean> predicate) {
        int n = length();
        // The starting capacity is capped at 4. For example, a list of 10 tokens starts the result
        // with 4 slots, and a list of 2 tokens starts it with 2.
        if (n > 4) n = 4;
        VerbatimTokenList result = new VerbatimTokenList(n);
        VerbatimTokenList list = this;
        int count = list.length();
        for (int index = 0; index < count; index++) {
            VerbatimToken item = list.get(index);
            // The predicate is called once for each token, in index order, and the tokens for
            // which it returns true are appended in their original order. A null Boolean result
            // fails when it is unboxed.
            if (predicate.call(item)) {
                result.add(item);
            }
        }

        return result;
    }

    public final VerbatimToken first() {
        return Any_as_compiler_VerbatimToken.cast(getUntypedList().first());
    }

    public static VerbatimTokenList from(final List<VerbatimToken> list) {
        // share keeps only the elements of the resulting any-list that are VerbatimToken
        // instances, and it tells shareWith whether any were dropped.
        return VerbatimTokenList.share(new com.sap.xscript.core.GenericList<VerbatimToken>(list).toAnyList());
    }

    public final VerbatimToken get(int index) {
        return Any_as_compiler_VerbatimToken.cast(getUntypedList().get(index));
    }

    public final boolean includes(VerbatimToken item) {
        return indexOf(item) != -1;
    }

    public final int indexOf(VerbatimToken item) {
        return indexOf(item, 0);
    }

    public final int indexOf(VerbatimToken item, int start) {
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(final int index, final VerbatimTokenList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(final int index, final VerbatimToken item) {
        getUntypedList().insertAt(index, item);
    }

    @Override
    public Iterator<VerbatimToken> iterator() {
        // Each call iterates through a new GenericList built by toGeneric.
        return toGeneric().iterator();
    }

    public final VerbatimToken last() {
        return Any_as_compiler_VerbatimToken.cast(getUntypedList().last());
    }

    public final int lastIndexOf(VerbatimToken item) {
        return lastIndexOf(item, 0x7FFFFFFF);
    }

    public final int lastIndexOf(VerbatimToken item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }

    public static VerbatimTokenList of(VerbatimToken ... items) {
        VerbatimTokenList result = new VerbatimTokenList(items.length);
        for (VerbatimToken item : items) {
            result.add(item);
        }

        return result;
    }

    public final void set(int index, VerbatimToken item) {
        getUntypedList().set(index, item);
    }

    public static VerbatimTokenList share(com.sap.xscript.data.ListBase list) {
        final com.sap.xscript.core.UntypedList items = list.getUntypedList();
        final int n = items.length();
        final VerbatimTokenList result = new VerbatimTokenList(n);
        boolean replace = false;
        // Each source item is checked by type. Items that are not tokens are skipped and set
        // replace, which shareWith then receives together with the source list.
        for (int i = 0; i < n; i++) {
            final Object item = items.get(i);
            if (item instanceof VerbatimToken) {
                VerbatimToken t = (VerbatimToken)item;
                result.add(t);
            } else {
                // detected different type instance than generic
                replace = true;
            }
        }

        result.shareWith(list, replace);
        return result;
    }

    public final VerbatimToken single() {
        return Any_as_compiler_VerbatimToken.cast(getUntypedList().single());
    }

    public final VerbatimTokenList slice(int start) {
        return slice(start, 0x7FFFFFFF);
    }

    public final VerbatimTokenList slice(int start, int end) {
        final com.sap.xscript.core.UntypedList list = getUntypedList();
        // startRange and endRange map the requested bounds, addRange copies from startIndex up to
        // endIndex, and the result is sized to that difference.
        final int startIndex = list.startRange(start);
        final int endIndex = list.endRange(end);
        VerbatimTokenList result = new VerbatimTokenList(endIndex - startIndex);
        result.getUntypedList().addRange(list, startIndex, endIndex);
        return result;
    }

    public List<VerbatimToken> toGeneric() {
        // Each call builds a new GenericList around this list.
        return new GenericList<VerbatimToken>(this);
    }

}
