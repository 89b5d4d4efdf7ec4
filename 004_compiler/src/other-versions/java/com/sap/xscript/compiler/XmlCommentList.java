/*
 * Typed list of XmlComment that keeps its items in the untyped storage of ListBase. Additions,
 * inserts and set pass straight to getUntypedList(), and lookups cast each result through
 * Any_as_compiler_XmlComment. copy and slice create new lists from an index range, and share
 * builds a typed list over another ListBase that holds only its XmlComment items. empty is a
 * single shared instance, created with Integer.MIN_VALUE as its capacity.
 */
package com.sap.xscript.compiler;

class XmlCommentList extends ListBase {
    public static final XmlCommentList empty = new XmlCommentList(0x80000000);

    public XmlCommentList() {
        this(4);
    }

    public XmlCommentList(int capacity) {
        super(capacity);
    }

    public final void add(XmlComment item) {
        getUntypedList().add(item);
    }

    public final void addAll(XmlCommentList list) {
        getUntypedList().addAll(list.getUntypedList());
    }

    public final XmlCommentList addThis(XmlComment item) {
        add(item);
        return this;
    }

    public final XmlCommentList copy() {
        // Delegates to slice(0), which copies from the first index to the end into a new
        // XmlCommentList.
        return slice(0);
    }

    public final XmlComment first() {
        return Any_as_compiler_XmlComment.cast(getUntypedList().first());
    }

    public final XmlComment get(int index) {
        return Any_as_compiler_XmlComment.cast(getUntypedList().get(index));
    }

    public final boolean includes(XmlComment item) {
        return indexOf(item) != -1;
    }

    public final int indexOf(XmlComment item) {
        return indexOf(item, 0);
    }

    public final int indexOf(XmlComment item, int start) {
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(final int index, final XmlCommentList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(final int index, final XmlComment item) {
        getUntypedList().insertAt(index, item);
    }

    public final XmlComment last() {
        return Any_as_compiler_XmlComment.cast(getUntypedList().last());
    }

    public final int lastIndexOf(XmlComment item) {
        // With Integer.MAX_VALUE as the start, the caller need not know the length; the untyped
        // list bounds the search.
        return lastIndexOf(item, 0x7FFFFFFF);
    }

    public final int lastIndexOf(XmlComment item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }

    public static XmlCommentList of(XmlComment ... items) {
        // The result is sized to the number of arguments, and the items are added in argument
        // order.
        XmlCommentList result = new XmlCommentList(items.length);
        for (XmlComment item : items) {
            result.add(item);
        }

        return result;
    }

    public final void set(int index, XmlComment item) {
        getUntypedList().set(index, item);
    }

    public static XmlCommentList share(ListBase list) {
        final UntypedList items = list.getUntypedList();
        final int n = items.length();
        final XmlCommentList result = new XmlCommentList(n);
        // Any item that is not an XmlComment is dropped from result and sets replace, which
        // shareWith receives along with the original list.
        boolean replace = false;
        for (int i = 0; i < n; i++) {
            final Object item = items.get(i);
            if (item instanceof XmlComment) {
                XmlComment t = (XmlComment)item;
                result.add(t);
            } else {
                // detected different type instance than generic
                replace = true;
            }
        }

        result.shareWith(list, replace);
        return result;
    }

    public final XmlComment single() {
        return Any_as_compiler_XmlComment.cast(getUntypedList().single());
    }

    public final XmlCommentList slice(int start) {
        return slice(start, 0x7FFFFFFF);
    }

    public final XmlCommentList slice(int start, int end) {
        final UntypedList list = getUntypedList();
        // The requested bounds pass through startRange and endRange first, and addRange then
        // copies the items from startIndex up to endIndex.
        final int startIndex = list.startRange(start);
        final int endIndex = list.endRange(end);
        XmlCommentList result = new XmlCommentList(endIndex - startIndex);
        result.getUntypedList().addRange(list, startIndex, endIndex);
        return result;
    }

}
