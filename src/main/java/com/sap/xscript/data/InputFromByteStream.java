/*
 * Adapts a ByteStream to java.io.InputStream so that single-byte reads pass straight through to
 * it. Closing releases the wrapped stream once, and any read after that fails.
 */
package com.sap.xscript.data;

import java.io.InputStream;

class InputFromByteStream
    extends InputStream
{
    private ByteStream _input;

    public InputFromByteStream(ByteStream input)
    {
        _input = input;
    }

    @Override
    public void close()
    {
        if (_input != null)
        {
            _input.close();
            _input = null;
        }
    }

    @Override
    public int read()
    {
        // Reads the field once, so the null check and the read use the same reference.
        ByteStream input = _input;

        if (input == null)
        {
            throw DataStreamException.withMessage("stream is closed");
        }

        return input.readByte();
    }

    private InputFromByteStream()
    {
    }
}
