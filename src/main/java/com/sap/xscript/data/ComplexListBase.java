/*
 * Adds paging data to ListBase: a read link, a next link and a total count, each set and read on
 * its own and left null until set.
 */
package com.sap.xscript.data;

public abstract class ComplexListBase extends ListBase
{
    public ComplexListBase(int capacity)
    {
        super(capacity);
    }

    public String getNextLink()
    {
        return nextLink_;
    }

    public String getReadLink()
    {
        return readLink_;
    }

    public Integer getTotalCount()
    {
        return totalCount_;
    }

    public void setNextLink(String value)
    {
        nextLink_ = value;
    }

    public void setReadLink(String value)
    {
        readLink_ = value;
    }

    public void setTotalCount(Integer value)
    {
        totalCount_ = value;
    }

    private String readLink_;
    private String nextLink_;
    /**
     * An Integer rather than an int, so it stays null until setTotalCount is called.
     */
    private Integer totalCount_;
}
