/*
 * Byte stream with no content and no metadata: reads report end of stream at once, getters return
 * null, and every setter throws the ImmutableException built by immutable.
 */
package com.sap.xscript.compiler;

class EmptyByteStream extends ByteStream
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

    /**
     * Returns the exception rather than throwing it, so each setter does the throwing.
     */
    public ImmutableException immutable()
    {
        return ImmutableException.withMessage("ByteStream.empty");
    }

    @Override
    public int readByte()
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
