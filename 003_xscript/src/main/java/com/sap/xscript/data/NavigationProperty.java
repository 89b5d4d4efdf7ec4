package com.sap.xscript.data;

/**
 * Navigation property metadata. The setters store values without any checks.
 */
public class NavigationProperty extends Property
{
    private boolean _ct = false;
    private int _fk = 0;
    private int _od = 0;
    private String _pp;
    /**
     * Both constraint maps start as the shared StringMap.empty, not as per-instance maps.
     */
    private StringMap _rc = StringMap.empty;
    private StringMap _rc2 = StringMap.empty;
    private JoinSetRelations _jsr;
    private NavigationProperty _ju;

    public boolean getContainsTarget()
    {
        return _ct;
    }

    public JoinSetRelations getJoinSetRelations()
    {
        return _jsr;
    }

    public NavigationProperty getJoinUsingNavigationProperty()
    {
        return _ju;
    }

    public int getOnDeleteAction()
    {
        return _od;
    }

    public String getPartnerPath()
    {
        return _pp;
    }

    public StringMap getReferentialConstraints()
    {
        return _rc;
    }

    StringMap getReferentialConstraintsIncludingNavigationKeyPaths()
    {
        return _rc2;
    }

    /**
     * The server-only state is bit 4 of the system flags, so it takes no field of its own.
     */
    public boolean getServerOnly()
    {
        return (getSystemFlags() & 4) != 0;
    }

    public int hasForeignKeys()
    {
        return _fk;
    }

    public void setContainsTarget(boolean value)
    {
        _ct = value;
    }

    public void setForeignKeys(int value)
    {
        _fk = value;
    }

    public void setJoinSetRelations(JoinSetRelations value)
    {
        _jsr = value;
    }

    public void setJoinUsingNavigationProperty(NavigationProperty value)
    {
        _ju = value;
    }

    public void setOnDeleteAction(int value)
    {
        _od = value;
    }

    public void setPartnerPath(String value)
    {
        _pp = value;
    }

    /**
     * Also resets the map that includes navigation key paths. Call
     * setReferentialConstraintsIncludingNavigationKeyPaths after this one if the two must differ.
     */
    public void setReferentialConstraints(StringMap value)
    {
        _rc = value;
        _rc2 = value;
    }

    void setReferentialConstraintsIncludingNavigationKeyPaths(StringMap value)
    {
        _rc2 = value;
    }

    public void setServerOnly(boolean value)
    {
        // Only bit 4 changes. For example, flags 5 cleared give 1, and flags 1 set give 5.
        if (value) setSystemFlags(getSystemFlags() | 4);
        else setSystemFlags(getSystemFlags() & ~ 4);
    }

}
