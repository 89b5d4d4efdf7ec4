/*
 * Character counterpart of EmptyByteStream: readChar returns -1 on every call, the three metadata
 * getters return null, and each setter throws an ImmutableException naming CharStream.empty.
 */
package com.sap.xscript.compiler;

/**
 * Implementation of CharStream.empty
 */
class EmptyCharStream extends CharStream
{
    @Override
    public String getEntityTag()
    {
        return null;
    }

    @Override
    public String getFileName()
    {
        return null;
    }

    @Override
    public String getMediaType()
    {
        return null;
    }

    public ImmutableException immutable()
    {
        return ImmutableException.withMessage("CharStream.empty");
    }

    /**
     * -1 is the end-of-stream result, so a reader loop ends on its first read.
     */
    @Override
    public int readChar()
    {
        return -1;
    }

    @Override
    public void setEntityTag(String value)
    {
        Ignore.valueOf_nullableString(value);
        throw immutable();
    }

    @Override
    public void setFileName(String value)
    {
        Ignore.valueOf_nullableString(value);
        throw immutable();
    }

    @Override
    public void setMediaType(String value)
    {
        Ignore.valueOf_nullableString(value);
        throw immutable();
    }
}
