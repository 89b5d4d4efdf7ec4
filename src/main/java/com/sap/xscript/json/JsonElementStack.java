/*
 * A typed list of JsonElementFrame, used as the frame stack of JsonElementStream and built on
 * ListBase's untyped list. Every accessor delegates to getUntypedList and casts the result with
 * Any_as_json_JsonElementFrame. It offers array-style operations such as push, pop, shift,
 * unshift, slice and indexOf, plus Java iteration through a generic list view.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

class JsonElementStack extends ListBase implements Iterable<JsonElementFrame>
{
    // Constants

    public static final JsonElementStack empty = new JsonElementStack(Integer.MIN_VALUE);

    // Constructor

    public JsonElementStack()
    {
        this(4);
    }

    public JsonElementStack(int capacity)
    {
        super(capacity);
    }

    // ---------------- Instance API ----------------

    public JsonElementStack add(JsonElementFrame item)
    {
        getUntypedList().add(item);

        return this;
    }

    public JsonElementStack addAll(JsonElementStack list)
    {
        getUntypedList().addAll(list.getUntypedList());

        return this;
    }

    /**
     * copy is slice(0), which uses Integer.MAX_VALUE as the upper bound; the range is normalised
     * by the untyped list before copying.
     */
    public JsonElementStack copy()
    {
        return slice(0);
    }

    public JsonElementFrame first()
    {
        Object item = getUntypedList().first();

        return Any_as_json_JsonElementFrame.cast(item);
    }

    public JsonElementFrame get(int index)
    {
        Object item = getUntypedList().get(index);

        return Any_as_json_JsonElementFrame.cast(item);
    }

    public boolean includes(JsonElementFrame item)
    {
        return indexOf(item) != -1;
    }

    public int indexOf(JsonElementFrame item)
    {
        return indexOf(item, 0);
    }

    public int indexOf(JsonElementFrame item, int start)
    {
        return getUntypedList().indexOf(item, start);
    }

    public void insertAt(int index, JsonElementFrame item)
    {
        getUntypedList().insertAt(index, item);
    }

    public void insertAll(int index, JsonElementStack list)
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    /**
     * Iteration goes through toGeneric, which wraps this stack in a new GenericList view on each
     * call.
     */
    @Override
    public Iterator<JsonElementFrame> iterator()
    {
        return toGeneric().iterator();
    }

    public JsonElementFrame last()
    {
        Object item = getUntypedList().last();

        return Any_as_json_JsonElementFrame.cast(item);
    }

    /**
     * Without a start position, lastIndexOf passes Integer.MAX_VALUE, leaving it to the untyped
     * list to bound the search.
     */
    public int lastIndexOf(JsonElementFrame item)
    {
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public int lastIndexOf(JsonElementFrame item, int start)
    {
        return getUntypedList().lastIndexOf(item, start);
    }

    public JsonElementFrame pop()
    {
        Object item = getUntypedList().pop();

        return Any_as_json_JsonElementFrame.cast(item);
    }

    public int push(JsonElementFrame item)
    {
        return getUntypedList().push(item);
    }

    public void set(int index, JsonElementFrame item)
    {
        getUntypedList().set(index, item);
    }

    // ---------------- Static API ----------------

    public static JsonElementStack share(List<JsonElementFrame> list)
    {
        return JsonElementStack.share(new GenericList(list).toAnyList());
    }

    /**
     * Builds a stack from another list's items, keeping only JsonElementFrame instances. replace
     * records whether any item was dropped and is passed to shareWith along with the source list.
     * For example, a list holding two frames and one string yields a stack of two frames with
     * replace true.
     */
    public static JsonElementStack share(ListBase list)
    {
        UntypedList items = list.getUntypedList();
        int n = items.length();
        JsonElementStack result = new JsonElementStack(n);
        boolean replace = false;

        for (int i = 0; i < n; ++i)
        {
            Object item = items.get(i);

            if (item instanceof JsonElementFrame)
            {
                JsonElementFrame frame = (JsonElementFrame) item;

                result.add(frame);
            }
            else
                replace = true;
        }

        result.shareWith(list, replace);

        return result;
    }

    public JsonElementFrame shift()
    {
        Object item = getUntypedList().shift();

        return Any_as_json_JsonElementFrame.cast(item);
    }

    public JsonElementStack slice(int start)
    {
        return slice(start, Integer.MAX_VALUE);
    }

    /**
     * from and to go through startRange and endRange before copying. The new stack gets capacity
     * end minus start, and addRange copies that span.
     */
    public JsonElementStack slice(int from, int to)
    {
        UntypedList list = getUntypedList();
        int start = list.startRange(from);
        int end   = list.endRange(to);

        JsonElementStack result = new JsonElementStack(end - start);

        result.getUntypedList().addRange(list, start, end);

        return result;
    }

    public List<JsonElementFrame> toGeneric()
    {
        return new GenericList<JsonElementFrame>(this);
    }

    /**
     * Inserts at index 0 and returns the new length. push, by contrast, returns whatever the
     * untyped push returns.
     */
    public int unshift(JsonElementFrame item)
    {
        getUntypedList().insertAt(0, item);

        return length();
    }
}
