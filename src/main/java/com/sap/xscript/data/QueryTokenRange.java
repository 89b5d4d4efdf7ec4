package com.sap.xscript.data;

/**
 * @exclude
 * Range of tokens.
 */
class QueryTokenRange {

    /**
     * Start index with first token of expression.
     */
    private int start_ = 0;

    /**
     * End index after last token of expression.
     */
    private int end_ = 0;

    /**
     * End index after last token of expression.
     */
    public final int getEnd() {
        return end_;
    }

    /**
     * Start index with first token of expression.
     */
    public final int getStart() {
        return start_;
    }

    /**
     * The end index is exclusive, so the range covers end - start tokens. Example: start 2 and end
     * 5 cover tokens 2, 3 and 4. Start is not checked against end.
     */
    public static QueryTokenRange of(int start, int end) {
        return QueryTokenRange.create(start, end);
    }

    /**
     * End index after last token of expression.
     */
    public final void setEnd(int value) {
        end_ = value;
    }

    /**
     * Start index with first token of expression.
     */
    public final void setStart(int value) {
        start_ = value;
    }

    private static QueryTokenRange create(int start, int end) {
        QueryTokenRange x = new QueryTokenRange();
        x.setStart(start);
        x.setEnd(end);
        return x;
    }
}
