/*
 * A list of chars that stores each char boxed as a CharValue in the untyped list kept by ListBase,
 * and unwraps on every read. Each typed method converts between char and CharValue and delegates
 * to that untyped list. copy, slice and sorted build new CharList objects, so the source list is
 * left unchanged.
 */
package com.sap.xscript.compiler;

class CharList extends ListBase {

    // --------------
    // -- Creation --
    // --------------

    public static final CharList empty = new CharList(Integer.MIN_VALUE);

    /**
     * Default initial capacity of 4, passed through to ListBase.
     */
    public CharList() {
        this(4);
    }

    public CharList(int initialCapacity) {
        super(initialCapacity);
    }

    public final void add(char item) {
        getUntypedList().add(CharValue.of(item));
    }

    public final void addAll(CharList items) {
        getUntypedList().addAll(items.getUntypedList());
    }

    public final CharList addThis(char item) {
        add(item);
        return this;
    }

    public final CharList copy() {
        return slice(0);
    }

    public final char first() {
        return CharValue.unwrap(getUntypedList().first());
    }

    public final char get(int index) {
        return CharValue.unwrap(getUntypedList().get(index));
    }

    public final boolean includes(char item) {
        return (indexOf(item) != -1);
    }

    public final int indexOf(char item) {
        return indexOf(item, 0);
    }

    public final int indexOf(char item, int startIndex) {
        return getUntypedList().indexOf(CharValue.of(item), startIndex);
    }

    public final void insertAll(int index, CharList items) {
        getUntypedList().insertAll(index, items.getUntypedList());
    }

    public final void insertAt(int index, char item) {
        getUntypedList().insertAt(index, CharValue.of(item));
    }

    public final char last() {
        return CharValue.unwrap(getUntypedList().last());
    }

    public final int lastIndexOf(char item) {
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(char item, int startIndex) {
        return getUntypedList().lastIndexOf(CharValue.of(item), startIndex);
    }

    /**
     * The list is presized to the argument count, so a call with no arguments gives an empty list
     * of capacity 0.
     */
    public static CharList of(char... rest_items) {
        CharList rest = new CharList(rest_items.length);
        for (char rest_items_item : rest_items) {
            rest.add(rest_items_item);
        }
        return rest;
    }

    public final void set(int index, char item) {
        getUntypedList().set(index, CharValue.of(item));
    }

    /**
     * Copies, in order, only the items of list that are CharValue and skips anything else; if any
     * item was skipped, needFallback is true and goes to shareWith with the source list. Example:
     * [CharValue 'a', a String, CharValue 'b'] gives a result holding 'a', 'b' with needFallback
     * true.
     */
    public static CharList share(ListBase list) {
        UntypedList src = list.getUntypedList();
        int n = src.length();
        CharList result = new CharList(n);
        boolean needFallback = false;
        for (int i = 0; i < n; i++) {
            Object itemObj = src.get(i);
            if (itemObj instanceof CharValue) {
                char item = CharValue.unwrap(itemObj);
                result.add(item);
            } else {
                needFallback = true;
            }
        }
        result.shareWith(list, needFallback);
        return result;
    }

    public final char single() {
        return CharValue.unwrap(getUntypedList().single());
    }

    public final CharList slice(int start) {
        return slice(start, Integer.MAX_VALUE);
    }

    /**
     * start and end pass through the untyped list's startRange and endRange before use, and the
     * result is presized to that span; slice(int) passes Integer.MAX_VALUE as the end.
     */
    public final CharList slice(int start, int end) {
        UntypedList untyped = getUntypedList();
        int startIndex = untyped.startRange(start);
        int endIndex = untyped.endRange(end);
        CharList result = new CharList(endIndex - startIndex);
        result.getUntypedList().addRange(untyped, startIndex, endIndex);
        return result;
    }

    /**
     * Sorts a copy, so this list keeps its order.
     */
    public CharList sorted() {
        CharList tmp = copy();
        tmp.sort();
        return tmp;
    }
}
