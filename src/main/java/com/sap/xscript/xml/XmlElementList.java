/*
 * Provides a typed list of XmlElement on top of ListBase. Each operation delegates to the untyped
 * list from getUntypedList, and reads cast items back through Any_as_xml_XmlElement.
 */
package com.sap.xscript.xml;

import com.sap.xscript.data.ListBase;
import com.sap.xscript.core.UntypedList;

public class XmlElementList extends ListBase {
    public static final XmlElementList empty = new XmlElementList(Integer.MIN_VALUE);

    public XmlElementList() {
        // The default capacity is 4.
        this(4);
    }

    public XmlElementList(int capacity) {
        super(capacity);
    }

    public final void add(XmlElement item) {
        getUntypedList().add(item);
    }

    public final void addAll(XmlElementList list) {
        getUntypedList().addAll(list.getUntypedList());
    }

    public final XmlElementList addThis(XmlElement item) {
        add(item);
        return this;
    }

    public final XmlElementList copy() {
        // Copies the whole list through slice from index 0.
        return slice(0);
    }

    public final XmlElement first() {
        return Any_as_xml_XmlElement.cast(getUntypedList().first());
    }

    public final XmlElement get(int index) {
        return Any_as_xml_XmlElement.cast(getUntypedList().get(index));
    }

    public final boolean includes(XmlElement item) {
        return indexOf(item) != -1;
    }

    public final int indexOf(XmlElement item) {
        return indexOf(item, 0);
    }

    public final int indexOf(XmlElement item, int start) {
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, XmlElementList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, XmlElement item) {
        getUntypedList().insertAt(index, item);
    }

    public final XmlElement last() {
        return Any_as_xml_XmlElement.cast(getUntypedList().last());
    }

    public final int lastIndexOf(XmlElement item) {
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(XmlElement item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }

    public static XmlElementList of(XmlElement... items) {
        {
            XmlElementList rest_items = new XmlElementList(items.length);
            for (XmlElement items_item : items) {
                rest_items.add(items_item);
            }
            return rest_items;
        }
    }

    public final void set(int index, XmlElement item) {
        getUntypedList().set(index, item);
    }

    public static XmlElementList share(ListBase list) {
        // Keeps only XmlElement items, in their original order. replace is set as soon as any
        // other item is skipped, and it goes to shareWith together with the source list.
        UntypedList items = list.getUntypedList();
        int n = items.length();
        XmlElementList result = new XmlElementList(n);
        boolean replace = false;
        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            if (item instanceof XmlElement) {
                XmlElement element = (XmlElement) item;
                result.add(element);
            } else {
                replace = true;
            }
        }
        result.shareWith(list, replace);
        return result;
    }

    public final XmlElement single() {
        return Any_as_xml_XmlElement.cast(getUntypedList().single());
    }

    public final XmlElementList slice(int start) {
        return slice(start, Integer.MAX_VALUE);
    }

    public final XmlElementList slice(int start, int end) {
        UntypedList list = getUntypedList();
        // The untyped list normalises start and end, and the result's capacity is exactly the
        // length of that range.
        int normStart = list.startRange(start);
        int normEnd = list.endRange(end);
        XmlElementList result = new XmlElementList(normEnd - normStart);
        result.getUntypedList().addRange(list, normStart, normEnd);
        return result;
    }
}
