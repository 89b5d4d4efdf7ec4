/*
 * Base for typed sets that keeps one UntypedSet and forwards clear, size and toString to it.
 * Subclasses reach the storage through getUntypedSet.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.EmptySet;
import com.sap.xscript.core.UntypedSet;

public abstract class SetBase
{
    private UntypedSet my_set_;

    /**
     * Integer.MIN_VALUE selects a shared-style EmptySet cast to UntypedSet; any other n becomes
     * the initial size of a new UntypedSet.
     */
    public SetBase(int n)
    {
        this.setMy_set((n == Integer.MIN_VALUE) ? Any_as_xscript_core_UntypedSet.cast(new EmptySet()) : new UntypedSet(n));
    }

    public void clear()
    {
        this.getMy_set().clear();
    }

    private UntypedSet getMy_set()
    {
        return (UntypedSet) CheckProperty.isDefined(this, "SetBase.my_set", my_set_);
    }

    public UntypedSet getUntypedSet()
    {
        return getMy_set();
    }

    private void setMy_set(UntypedSet value)
    {
        my_set_ = value;
    }

    public int size()
    {
        return this.getMy_set().size();
    }

    @Override
    public String toString()
    {
        return this.getMy_set().toString();
    }
}
