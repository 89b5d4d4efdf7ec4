/*
 * Stores a fixed number of DataValue slots, each null until set and addressed by index from 0 to
 * length() - 1. The array is sized once, so an index outside that range throws
 * ArrayIndexOutOfBoundsException.
 */
package com.sap.xscript.data;

public class StructureData
{
    // PREDEFINED

    public static final StructureData empty
        = new StructureData(0);


    // FIELDS

    private DataValue _buffer[];


    // MAIN

    public StructureData(int length)
    {
        _buffer = new DataValue[length];
    }


    // METHODS

    public final DataValue get(int index)
    {
        return _buffer[index];
    }

    public final int length()
    {
        return _buffer.length;
    }

    public final void set(int index, DataValue value)
    {
        _buffer[index] = value;
    }
}
