/*
 * Holds a list of token lists, one per item of a query, on the same untyped-list pattern as
 * QueryTokenList, casting through Any_as_data_QueryTokenList. split() builds such a list by
 * cutting one token list at separator tokens that sit outside parentheses. sortByPath() orders the
 * items with PathComparer, which compares their string forms. share() and from() keep only the
 * QueryTokenList items of their source.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * @exclude
 * List of list of query tokens, i.e. items in queries.
 */
class QueryTokenLists extends ListBase implements Iterable<QueryTokenList> {

    /**
     * Shared empty list, created with a negative capacity.
     */
    public static final QueryTokenLists empty = new QueryTokenLists(Integer.MIN_VALUE);

    public QueryTokenLists() {
        this(4);
    }

    public QueryTokenLists(int capacity) {
        super(capacity);
    }

    public final void add(QueryTokenList item) {
        this.getUntypedList().add(item);
    }

    public final void addAll(QueryTokenLists list) {
        this.getUntypedList().addAll(list.getUntypedList());
    }

    public final QueryTokenLists addThis(QueryTokenList item) {
        this.add(item);
        return this;
    }

    public final QueryTokenLists copy() {
        return this.slice(0);
    }

    public final QueryTokenLists filter(Function1<QueryTokenList, Boolean> predicate) {
        // The initial capacity is the length capped at 4. A null Boolean from the predicate throws
        // on unboxing.
        int n = this.length();
        if (n > 4) {
            n = 4;
        }
        QueryTokenLists result = new QueryTokenLists(n);
        QueryTokenLists item_list = this;
        int item_count = item_list.length();
        for (int item_index = 0; item_index < item_count; item_index++) {
            QueryTokenList item = item_list.get(item_index);
            if (predicate.call(item).booleanValue()) {
                result.add(item);
            }
        }
        return result;
    }

    public final QueryTokenList first() {
        return Any_as_data_QueryTokenList.cast(this.getUntypedList().first());
    }

    public static QueryTokenLists from(List<QueryTokenList> list) {
        // share() drops any element that is not a QueryTokenList.
        return QueryTokenLists.share(new GenericList<QueryTokenList>(list).toAnyList());
    }

    public final QueryTokenList get(int index) {
        return Any_as_data_QueryTokenList.cast(this.getUntypedList().get(index));
    }

    public final boolean includes(QueryTokenList item) {
        return this.indexOf(item) != -1;
    }

    public final int indexOf(QueryTokenList item) {
        return this.indexOf(item, 0);
    }

    public final int indexOf(QueryTokenList item, int start) {
        return this.getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, QueryTokenLists list) {
        this.getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, QueryTokenList item) {
        this.getUntypedList().insertAt(index, item);
    }

    public Iterator<QueryTokenList> iterator() {
        return this.toGeneric().iterator();
    }

    public final QueryTokenList last() {
        return Any_as_data_QueryTokenList.cast(this.getUntypedList().last());
    }

    public final int lastIndexOf(QueryTokenList item) {
        return this.lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(QueryTokenList item, int start) {
        return this.getUntypedList().lastIndexOf(item, start);
    }

    public static QueryTokenLists of(QueryTokenList ...items) {
        QueryTokenLists result = new QueryTokenLists(items.length);
        for (QueryTokenList item : items) {
            result.add(item);
        }
        return result;
    }

    public final void set(int index, QueryTokenList item) {
        this.getUntypedList().set(index, item);
    }

    public static QueryTokenLists share(ListBase list) {
        // replace becomes true when at least one item is not a QueryTokenList. It is handed to
        // shareWith together with the source list.
        UntypedList items = list.getUntypedList();
        int n = items.length();
        QueryTokenLists result = new QueryTokenLists(n);

        // Copy all items that are query token lists.
        boolean replace = false;
        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            if (item instanceof QueryTokenList) {
                QueryTokenList tokenList = (QueryTokenList) item;
                result.add(tokenList);
            }
            else {
                replace = true;
            }
        }
        result.shareWith(list, replace);
        return result;
    }

    public final QueryTokenList single() {
        return Any_as_data_QueryTokenList.cast(this.getUntypedList().single());
    }

    public final QueryTokenLists slice(int start) {
        return this.slice(start, Integer.MAX_VALUE);
    }

    public final QueryTokenLists slice(int start, int end) {
        UntypedList list = this.getUntypedList();
        // The capacity of the new list is the size of the span between the computed start and end
        // indices.
        int startIndex = list.startRange(start);
        int endIndex = list.endRange(end);
        QueryTokenLists result = new QueryTokenLists(endIndex - startIndex);
        result.getUntypedList().addRange(list, startIndex, endIndex);
        return result;
    }

    public void sortByPath() {
        // Sorts this list in place using the shared PathComparer instance.
        this.sortWith(PathComparer.singleton);
    }

    /**
     * Build list of token lists, separated by tokens of a type and text.
     */
    public static QueryTokenLists split(QueryTokenList tokens, int type, String text) {
        // The result always starts with one list, so empty input gives a single empty list.
        // Separators are dropped, while parentheses are kept in the pieces. For example, [a , b (
        // c , d )] split on the symbol "," gives [[a], [b, (, c, ,, d, )]]. Two separators in a
        // row, or one at the end, produce an empty piece.
        QueryTokenLists lists = new QueryTokenLists();
        QueryTokenList list = new QueryTokenList();
        int level = 0;
        lists.add(list);
        int token_count = tokens.length();
        for (int token_index = 0; token_index < token_count; token_index++) {
            QueryToken token = tokens.get(token_index);
            // level is updated before the separator test, so a separator inside parentheses is
            // appended like any other token.
            if (token.hasSymbol('(')) {
                level++;
            }
            else if (token.hasSymbol(')')) {
                level--;
            }
            if (level == 0 && token.getType() == type && StringOperator.equal(token.getText(), text)) {
                // Create a new list.
                list = new QueryTokenList();
                lists.add(list);
            }
            else {
                // Append token to current list.
                list.add(token);
            }
        }
        return lists;
    }

    public List<QueryTokenList> toGeneric() {
        return new GenericList<QueryTokenList>(this);
    }

    static class PathComparer extends Comparer {

        public static final PathComparer singleton = new PathComparer();

        /**
         * When both lists hold exactly one token, it compares those tokens' toString() texts. In
         * any other case it compares the toString() of the two whole lists.
         */
        public int compare(Object left, Object right) {
            QueryTokenList x = Any_as_data_QueryTokenList.cast(left);
            QueryTokenList y = Any_as_data_QueryTokenList.cast(right);
            if (x.length() == 1 && y.length() == 1) {
                return StringFunction.compareTo(x.get(0).toString(), y.get(0).toString());
            }
            return StringFunction.compareTo(x.toString(), y.toString());
        }
    }
}
