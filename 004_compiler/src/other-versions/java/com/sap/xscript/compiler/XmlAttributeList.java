/*
 * Typed list of XmlAttribute built on the untyped storage of ListBase. Every mutator forwards to
 * getUntypedList(), and every reader casts the stored object back through
 * Any_as_compiler_XmlAttribute. copy and both slice overloads build a new list from a range of the
 * current items. share wraps the items of another ListBase and keeps only the XmlAttribute
 * instances. The shared empty instance is created once, with Integer.MIN_VALUE passed as its
 * capacity.
 */
package com.sap.xscript.compiler;

class XmlAttributeList extends ListBase {
    public static final XmlAttributeList empty = new XmlAttributeList(0x80000000);

    public XmlAttributeList() {
        this(4);
    }

    public XmlAttributeList(int capacity) {
        super(capacity);
    }

    public final void add(XmlAttribute item) {
        getUntypedList().add(item);
    }

    public final void addAll(XmlAttributeList list) {
        getUntypedList().addAll(list.getUntypedList());
    }

    public final XmlAttributeList addThis(XmlAttribute item) {
        add(item);
        return this;
    }

    public final XmlAttributeList copy() {
        // A copy is a slice from index 0, so the result is a separate XmlAttributeList with the
        // same items in the same order.
        return slice(0);
    }

    public final XmlAttribute first() {
        return Any_as_compiler_XmlAttribute.cast(getUntypedList().first());
    }

    public final XmlAttribute get(int index) {
        return Any_as_compiler_XmlAttribute.cast(getUntypedList().get(index));
    }

    public final boolean includes(XmlAttribute item) {
        return indexOf(item) != -1;
    }

    public final int indexOf(XmlAttribute item) {
        return indexOf(item, 0);
    }

    public final int indexOf(XmlAttribute item, int start) {
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(final int index, final XmlAttributeList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(final int index, final XmlAttribute item) {
        getUntypedList().insertAt(index, item);
    }

    public final XmlAttribute last() {
        return Any_as_compiler_XmlAttribute.cast(getUntypedList().last());
    }

    public final int lastIndexOf(XmlAttribute item) {
        // Integer.MAX_VALUE is passed as the start so no caller-chosen position limits the
        // backward search; the untyped list decides where it actually begins.
        return lastIndexOf(item, 0x7FFFFFFF);
    }

    public final int lastIndexOf(XmlAttribute item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }

    public static XmlAttributeList of(XmlAttribute ... items) {
        // The capacity equals the argument count. For example, of(a, b) allocates 2 slots and adds
        // a, then b.
        XmlAttributeList result = new XmlAttributeList(items.length);
        for (XmlAttribute item : items) {
            result.add(item);
        }

        return result;
    }

    public final void set(int index, XmlAttribute item) {
        getUntypedList().set(index, item);
    }

    public static XmlAttributeList share(ListBase list) {
        final UntypedList items = list.getUntypedList();
        final int n = items.length();
        final XmlAttributeList result = new XmlAttributeList(n);
        // replace becomes true as soon as any source item is not an XmlAttribute. Such items are
        // left out of result, and the flag is passed to shareWith together with the source list.
        boolean replace = false;
        for (int i = 0; i < n; i++) {
            final Object item = items.get(i);
            if (item instanceof XmlAttribute) {
                XmlAttribute t = (XmlAttribute)item;
                result.add(t);
            } else {
                // detected different type instance than generic
                replace = true;
            }
        }

        result.shareWith(list, replace);
        return result;
    }

    public final XmlAttribute single() {
        return Any_as_compiler_XmlAttribute.cast(getUntypedList().single());
    }

    public final XmlAttributeList slice(int start) {
        return slice(start, 0x7FFFFFFF);
    }

    public final XmlAttributeList slice(int start, int end) {
        final UntypedList list = getUntypedList();
        // startRange and endRange map the requested bounds onto indices of this list, and the new
        // list's capacity is their difference.
        final int startIndex = list.startRange(start);
        final int endIndex = list.endRange(end);
        XmlAttributeList result = new XmlAttributeList(endIndex - startIndex);
        result.getUntypedList().addRange(list, startIndex, endIndex);
        return result;
    }

}
