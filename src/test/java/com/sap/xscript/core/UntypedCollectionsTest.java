/*
 * Exercises UntypedList, UntypedMapFromString and BoundedQueue. The list tests cover positional
 * insert and remove, slicing with a negative end, inserting a list into itself, and search and
 * sort through the equality and comparer a list is given. They also cover the exceptions for
 * immutable, empty, non-unique and out-of-range use. The remaining tests cover null values and
 * required entries in the map, and the order in which the queue hands items out. listOf builds
 * each test list by adding its arguments in order.
 */
package com.sap.xscript.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The list and map rules that every typed list and map of the runtime delegates to.
 */
public class UntypedCollectionsTest {

    static UntypedList listOf(Object... items) {
        UntypedList list = new UntypedList(items.length);
        for (Object item : items) {
            list.add(item);
        }
        return list;
    }

    @Test
    public void insertRemoveAndSliceKeepOrder() {
        UntypedList list = listOf("a", "c");
        list.insertAt(1, "b");
        // Index 3 equals the current length, so insertAt appends there. Valid indexes therefore
        // run from 0 to the length inclusive, and the later insertAt(5) on a two-item list throws.
        list.insertAt(3, "d");
        assertEquals("[\"a\",\"b\",\"c\",\"d\"]", list.toString());
        // The negative end counts from the back: on four items, slice(1, -1) stops before index 3
        // and gives b and c.
        assertEquals("[\"b\",\"c\"]", list.slice(1, -1).toString());
        list.removeAt(0);
        assertEquals("b", list.first());
        // After removeAt(0) the list is b, c, d; pop takes the last item and leaves two.
        assertEquals("d", list.pop());
        assertEquals(2, list.length());
        assertThrows(ListIndexException.class, () -> list.insertAt(5, "x"));
        assertThrows(ListIndexException.class, () -> list.get(-1));
    }

    @Test
    public void insertAllOfAListIntoItselfKeepsItsItems() {
        UntypedList list = listOf("a", "b", "c");
        // The result shows that the run inserted at index 1 is the original a, b, c, not items
        // already shifted by the insert.
        list.insertAll(1, list);
        assertEquals("[\"a\",\"a\",\"b\",\"c\",\"b\",\"c\"]", list.toString());
    }

    @Test
    public void searchAndSortUseTheListsEqualityAndComparer() {
        UntypedList list = listOf("b", "B", "a");
        // This list has no equality yet, so indexOf throws UndefinedException instead of returning
        // -1.
        assertThrows(UndefinedException.class, () -> list.indexOf("a"));
        list.use(StringComparer.caseInsensitive, new Equality() {
            public boolean equal(Object left, Object right) {
                return StringOperator.equal((String) left, (String) right);
            }
        });
        // The installed equality is case-sensitive while the comparer ignores case, so indexOf
        // finds "a" but not "A", and sort treats "b" and "B" as equal.
        assertEquals(2, list.indexOf("a"));
        assertEquals(-1, list.indexOf("A"));
        list.sort();
        // Stable: "b" stays before "B".
        assertEquals("[\"a\",\"b\",\"B\"]", list.toString());
    }

    @Test
    public void immutableAndEmptyListsRejectChanges() {
        UntypedList list = listOf("x");
        list.makeImmutable();
        assertFalse(list.isMutable());
        assertThrows(ImmutableException.class, () -> list.add("y"));
        // The static empty list rejects inserts in the same way as a list made immutable.
        assertThrows(ImmutableException.class, () -> UntypedList.empty.insertAt(0, "y"));
        assertThrows(NotUniqueException.class, () -> listOf("a", "b").single());
        assertThrows(EmptyListException.class, () -> new UntypedList(0).shift());
    }

    @Test
    public void mapFromStringKeysByTextAndRequiresEntries() {
        UntypedMapFromString map = new UntypedMapFromString(2);
        map.set("k", 1);
        // A null value still creates an entry: has sees it, but getRequired treats it like a
        // missing key.
        map.set("n", null);
        assertEquals(1, map.get("k"));
        assertTrue(map.has("n"));
        assertThrows(MissingEntryException.class, () -> map.getRequired("n"));
        assertThrows(MissingEntryException.class, () -> map.getRequired("zz"));
        // remove reports whether an entry was present, so a second remove of the same key gives
        // false.
        assertTrue(map.remove("n"));
        assertFalse(map.remove("n"));
        assertEquals("[\"k\"]", map.keys().toString());
        map.makeImmutable();
        assertThrows(ImmutableException.class, () -> map.set("x", 2));
        // The refused set left no entry behind, so get gives null.
        assertNull(map.get("x"));
    }

    @Test
    public void boundedQueueHandsOutItemsInOrderAcrossTheRingEnd() {
        // With capacity 2, enqueuing c after one dequeue has to wrap across the ring end, yet
        // items still come out in arrival order.
        BoundedQueue queue = BoundedQueue.getInstance(2);
        queue.enqueue("a");
        queue.enqueue("b");
        assertEquals("a", queue.dequeue());
        queue.enqueue("c");
        assertEquals("b", queue.dequeue());
        assertEquals("c", queue.dequeue());
    }
}
