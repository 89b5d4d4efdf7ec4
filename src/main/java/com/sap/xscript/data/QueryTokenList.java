/*
 * A typed list of query tokens built on the untyped list that ListBase holds: most methods pass
 * straight to getUntypedList() and cast what comes back to QueryToken through
 * Any_as_data_QueryToken. On top of that it adds query searches. after() and match() find tokens
 * by type and text, and join() builds text from each token's toString(). slice(), copy(), filter()
 * and of() always build a new QueryTokenList. share() and from() build a list from another list
 * and keep only the QueryToken items.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * @exclude
 * List of query tokens.
 */
class QueryTokenList extends ListBase implements Iterable<QueryToken> {

    /**
     * Shared empty list, created with a negative capacity.
     */
    public static final QueryTokenList empty = new QueryTokenList(Integer.MIN_VALUE);

    public QueryTokenList() {
        this(4);
    }

    public QueryTokenList(int capacity) {
        super(capacity);
    }

    public final void add(QueryToken item) {
        this.getUntypedList().add(item);
    }

    public final void addAll(QueryTokenList list) {
        this.getUntypedList().addAll(list.getUntypedList());
    }

    public final QueryTokenList addThis(QueryToken item) {
        this.add(item);
        return this;
    }

    /**
     * Return the sub-list of all tokens after the first token of the searched type and text, outside parentheses.
     */
    public QueryTokenList after(int type, String text) {
        int level = 0;
        // level tracks how deeply nested in parentheses the scan is, and only tokens at level 0
        // can match. Parenthesis symbols never match because the first two branches take them. For
        // example, with the names [a, (, as, ), as, b] and the search for name "as", the "as" at
        // index 2 sits at level 1 and is skipped. The one at index 4 matches, so the result is
        // slice(5) = [b]. A stray ')' makes level negative, and no later token matches until a '('
        // brings it back to 0.
        for (int i = 0, n = this.length(); i < n; i++) {
            QueryToken token = this.get(i);
            if (token.hasSymbol('(')) {
                level++;
            }
            else if (token.hasSymbol(')')) {
                level--;
            }
            else if (level == 0 && token.getType() == type && StringOperator.equal(token.getText(), text)) {
                return this.slice(i + 1);
            }
        }
        // No match.
        return QueryTokenList.empty;
    }

    /**
     * Calls slice(0), which spans the whole list, so the result is a new list object.
     */
    public final QueryTokenList copy() {
        return this.slice(0);
    }

    public final QueryTokenList filter(Function1<QueryToken, Boolean> predicate) {
        // The initial capacity is the length capped at 4, so 10 tokens give capacity 4. The
        // predicate's Boolean is unboxed, so a null result throws a NullPointerException.
        int n = this.length();
        if (n > 4) {
            n = 4;
        }
        QueryTokenList result = new QueryTokenList(n);
        QueryTokenList item_list = this;
        int item_count = item_list.length();
        for (int item_index = 0; item_index < item_count; item_index++) {
            QueryToken item = item_list.get(item_index);
            if (predicate.call(item).booleanValue()) {
                result.add(item);
            }
        }
        return result;
    }

    public final QueryToken first() {
        return Any_as_data_QueryToken.cast(this.getUntypedList().first());
    }

    public static QueryTokenList from(List<QueryToken> list) {
        // Wraps the Java list in a GenericList and turns it into an untyped list, and share() then
        // keeps only the QueryToken items.
        return QueryTokenList.share(new GenericList<QueryToken>(list).toAnyList());
    }

    public final QueryToken get(int index) {
        return Any_as_data_QueryToken.cast(this.getUntypedList().get(index));
    }

    public final boolean includes(QueryToken item) {
        return this.indexOf(item) != -1;
    }

    public final int indexOf(QueryToken item) {
        return this.indexOf(item, 0);
    }

    public final int indexOf(QueryToken item, int start) {
        return this.getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, QueryTokenList list) {
        this.getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, QueryToken item) {
        this.getUntypedList().insertAt(index, item);
    }

    public Iterator<QueryToken> iterator() {
        // Iterates through toGeneric(), a GenericList built over this list.
        return this.toGeneric().iterator();
    }

    /**
     * @return All token texts joined together.
     */
    public String join() {
        return this.join("");
    }

    /**
     * @param separator The separator separating all texts.
     * @return All token texts joined together, separated by the separator.
     */
    public String join(String separator) {
        // The separator goes only between tokens, never before the first one. String tokens come
        // out as formatted literals through QueryToken.toString(), and other tokens come out as
        // their raw text. An empty list gives "".
        CharBuffer cb = new CharBuffer();
        boolean first = true;
        QueryTokenList token_list = this;
        int token_count = token_list.length();
        for (int token_index = 0; token_index < token_count; token_index++) {
            QueryToken token = token_list.get(token_index);
            if (first) {
                first = false;
            }
            else {
                cb.append(separator);
            }
            cb.append(token.toString());
        }
        return cb.toString();
    }

    public final QueryToken last() {
        return Any_as_data_QueryToken.cast(this.getUntypedList().last());
    }

    public final int lastIndexOf(QueryToken item) {
        return this.lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(QueryToken item, int start) {
        return this.getUntypedList().lastIndexOf(item, start);
    }

    /**
     * Return list of indices where query token matches by type and text.
     */
    public IntList match(QueryToken token) {
        // With stopAtFirst true the result holds at most one index: the first match, scanning from
        // index 0 to the end.
        return this.match(token, true);
    }

    /**
     * Return list of indices where query token matches by type and text.
     */
    public IntList match(QueryToken token, boolean stopAtFirst) {
        return this.match(token, stopAtFirst, (Integer)null);
    }

    /**
     * Return list of indices where query token matches by type and text.
     */
    public IntList match(QueryToken token, boolean stopAtFirst, Integer from) {
        return this.match(token, stopAtFirst, from, null);
    }

    /**
     * Return list of indices where query token matches by type and text.
     */
    public IntList match(QueryToken token, boolean stopAtFirst, Integer from, Integer to) {
        // The index range is [from, to). A null from means 0 and a null to means the whole length.
        // A token matches when both its type and its text equal the probe's. For example, matching
        // name "a" in [a, =, a] gives [0, 2], or just [0] when stopAtFirst is true.
        IntList matchList = new IntList();
        int n = to == null ? this.length() : NullableInt.getValue(to);
        for (int i = (from == null) ? 0 : NullableInt.getValue(from); i < n; i++) {
            if (token.getType() == this.get(i).getType() && StringOperator.equal(token.getText(), this.get(i).getText())) {
                matchList.add(i);
                if (stopAtFirst) {
                    return matchList;
                }
            }
        }
        return matchList;
    }

    public static QueryTokenList of(QueryToken ...items) {
        // The capacity is exactly the number of items given, and the items are added in argument
        // order.
        QueryTokenList result = new QueryTokenList(items.length);
        for (QueryToken item : items) {
            result.add(item);
        }
        return result;
    }

    public final void set(int index, QueryToken item) {
        this.getUntypedList().set(index, item);
    }

    public static QueryTokenList share(ListBase list) {
        // The result keeps the QueryToken items in their original order. replace becomes true as
        // soon as any item of another kind is skipped, and that flag is passed to shareWith
        // together with the source list.
        UntypedList items = list.getUntypedList();
        int n = items.length();
        QueryTokenList result = new QueryTokenList(n);

        // Copy all items that are query tokens.
        boolean replace = false;
        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            if (item instanceof QueryToken) {
                QueryToken token = (QueryToken) item;
                result.add(token);
            }
            else {
                replace = true;
            }
        }
        result.shareWith(list, replace);
        return result;
    }

    public final QueryToken single() {
        return Any_as_data_QueryToken.cast(this.getUntypedList().single());
    }

    public final QueryTokenList slice(int start) {
        return this.slice(start, Integer.MAX_VALUE);
    }

    public final QueryTokenList slice(int start, int end) {
        UntypedList list = this.getUntypedList();
        // startRange and endRange turn the requested bounds into the indices used for the copy.
        // The capacity is the size of that span, and slice(start) passes Integer.MAX_VALUE as the
        // end.
        int startIndex = list.startRange(start);
        int endIndex = list.endRange(end);
        QueryTokenList result = new QueryTokenList(endIndex - startIndex);
        result.getUntypedList().addRange(list, startIndex, endIndex);
        return result;
    }

    public List<QueryToken> toGeneric() {
        return new GenericList<QueryToken>(this);
    }
}
