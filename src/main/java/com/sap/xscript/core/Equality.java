/*
 * Abstract two-argument equality test, with a shared undefined instance.
 */
package com.sap.xscript.core;

public abstract class Equality
{
    public abstract boolean equal(Object left, Object right);

    public static final Equality undefined = new UndefinedEquality();
}
