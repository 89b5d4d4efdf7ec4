/*
 * Packs a two-part system key into one long and splits it again, and describes both parts as
 * properties.
 */
package com.sap.xscript.data;

abstract class SystemKey
{
    public static long build(int systemKey1, short systemKey2)
    {
        // The first part fills the upper bits: build(3, 5) gives 3 * 65536 + 5 = 196613, which
        // part1 and part2 turn back into 3 and 5.
        return systemKey1 * 65536L + (long)systemKey2;
    }

    public static int part1(long systemKey)
    {
        return (int)(systemKey / 65536L);
    }

    public static short part2(long systemKey)
    {
        return (short)(systemKey % 65536L);
    }

    public static final PropertyInfo part1Property = _new1("systemKey1", DataType.forCode(7), "\"systemKey1\"");
    public static final PropertyInfo part2Property = _new1("systemKey2", DataType.forCode(6), "\"systemKey2\"");

    private static PropertyInfo _new1(String name, DataType type, String column)
    {
        PropertyInfo x = new PropertyInfo();
        x.setName(name);
        x.setType(type);
        x.setColumn(column);
        return x;
    }
}
