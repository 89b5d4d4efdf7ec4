/*
 * A typed list of QueryOperator values layered on the untyped list held by ListBase. Mutators
 * store into getUntypedList(), and readers cast the stored Object back through
 * Any_as_data_QueryOperator. Copies, slices and filters build new lists sized from the source,
 * while share and from wrap other lists and keep only their QueryOperator items. Iteration goes
 * through a GenericList view over this list.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

public class QueryOperatorList extends ListBase implements Iterable<QueryOperator>
{
    /**
     * Passes Integer.MIN_VALUE to ListBase as the capacity; being static and final, this one
     * instance is seen by every user, so adding to it changes it for all of them.
     */
    public static final QueryOperatorList empty = new QueryOperatorList(Integer.MIN_VALUE);

    public QueryOperatorList()
    {
        this(4);
    }

    public QueryOperatorList(int capacity)
    {
        super(capacity);
    }

    public final void add(QueryOperator item)
    {
        getUntypedList().add(item);
    }

    public final void addAll(QueryOperatorList list)
    {
        getUntypedList().addAll(list.getUntypedList());
    }

    public final QueryOperatorList addThis(QueryOperator item)
    {
        add(item);
        return this;
    }

    public final QueryOperatorList copy()
    {
        return slice(0);
    }

    public final QueryOperatorList filter(Function1<QueryOperator, Boolean> predicate)
    {
        // The starting capacity is the length capped at 4, since how many items match is not known
        // in advance; a 10-item list starts its result with room for 4.
        int n = this.length();

        if (n > 4)
        {
            n = 4;
        }

        QueryOperatorList r = new QueryOperatorList(n);
        int count = this.length();

        // Items are visited in index order, so matches keep their original relative order.
        for (int index = 0; index < count; index++)
        {
            QueryOperator s = this.get(index);

            if (predicate.call(s))
            {
                r.add(s);
            }
        }

        return r;
    }

    public final QueryOperator first()
    {
        return Any_as_data_QueryOperator.cast(this.getUntypedList().first());
    }

    public static QueryOperatorList from(java.util.List<QueryOperator> list)
    {
        // Wraps the java.util.List in a GenericList, turns it into an untyped list and hands it to
        // share, so the same filtering of non-QueryOperator items applies.
        return QueryOperatorList.share(new GenericList<QueryOperator>(list).toAnyList());
    }

    public final QueryOperator get(int index)
    {
        return Any_as_data_QueryOperator.cast(this.getUntypedList().get(index));
    }

    public final boolean includes(QueryOperator item)
    {
        return indexOf(item) != -1;
    }

    public final int indexOf(QueryOperator item)
    {
        return indexOf(item, 0);
    }

    public final int indexOf(QueryOperator item, int start)
    {
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, QueryOperatorList list)
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, QueryOperator item)
    {
        getUntypedList().insertAt(index, item);
    }

    @Override
    public java.util.Iterator<QueryOperator> iterator()
    {
        return toGeneric().iterator();
    }

    public final QueryOperator last()
    {
        return Any_as_data_QueryOperator.cast(this.getUntypedList().last());
    }

    public final int lastIndexOf(QueryOperator item)
    {
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(QueryOperator item, int start)
    {
        return getUntypedList().lastIndexOf(item, start);
    }

    public static QueryOperatorList of(QueryOperator... list)
    {
        // Capacity equals the argument count; calling of() with no arguments yields an empty list
        // with capacity 0.
        QueryOperatorList s = new QueryOperatorList(list.length);

        for (QueryOperator o : list)
        {
            s.add(o);
        }

        return s;
    }

    public final void set(int index, QueryOperator item)
    {
        getUntypedList().set(index, item);
    }

    public static QueryOperatorList share(ListBase list)
    {
        UntypedList items = list.getUntypedList();
        int length = items.length();
        QueryOperatorList r = new QueryOperatorList(length);
        boolean hasNewItems = false;

        // Only QueryOperator instances are copied. Any other value, including null, since
        // instanceof is false for it, is skipped and only recorded in hasNewItems, which shareWith
        // then receives along with the source list. For a source [op, "x", op2] the result holds
        // [op, op2] and hasNewItems is true.
        for (int i = 0; i < length; i++)
        {
            Object value = items.get(i);

            if (value instanceof QueryOperator)
            {
                QueryOperator value2 = (QueryOperator)value;
                r.add(value2);
            }
            else
            {
                hasNewItems = true;
            }
        }

        r.shareWith(list, hasNewItems);
        return r;
    }

    public final QueryOperator single()
    {
        return Any_as_data_QueryOperator.cast(this.getUntypedList().single());
    }

    public final QueryOperatorList slice(int start)
    {
        return slice(start, Integer.MAX_VALUE);
    }

    public final QueryOperatorList slice(int start, int end)
    {
        UntypedList a = getUntypedList();
        int begin = a.startRange(start);
        int last = a.endRange(end);

        // The capacity last - begin is the size of the range from begin to last, which addRange
        // then copies from the source.
        QueryOperatorList result = new QueryOperatorList(last - begin);

        result.getUntypedList().addRange(a, begin, last);

        return result;
    }

    public java.util.List<QueryOperator> toGeneric()
    {
        return new GenericList<QueryOperator>(this);
    }
}
