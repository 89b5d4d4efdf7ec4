/*
 * A Property subclass that adds nothing but a public no-argument constructor.
 */
package com.sap.xscript.data;

public class StructuralProperty extends Property
{
    public StructuralProperty()
    {
    }
}
