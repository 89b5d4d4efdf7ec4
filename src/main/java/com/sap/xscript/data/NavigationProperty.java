/*
 * Holds navigation-specific metadata on top of Property: containment, a foreign-key count, a
 * delete action, a partner path, referential constraints and join settings. Most members are plain
 * fields with getters and setters. The exception is the server-only setting, which is stored as
 * bit value 4 in the inherited system flags rather than in a field of its own.
 */
package com.sap.xscript.data;

public class NavigationProperty extends Property
{
    private boolean _containsTarget = false;
    private int _foreignKeys = 0;
    private int _onDeleteAction = 0;
    private String _partnerPath;
    /**
     * Both constraint maps start as the shared StringMap.empty until a setter replaces them.
     */
    private StringMap _referentialConstraints = StringMap.empty;
    private StringMap _referentialConstraintsIncludingNavigationKeyPaths = StringMap.empty;
    private JoinSetRelations _joinSetRelations;
    private NavigationProperty _joinUsingNavigationProperty;

    public boolean getContainsTarget()
    {
        return _containsTarget;
    }

    public JoinSetRelations getJoinSetRelations()
    {
        return _joinSetRelations;
    }

    public NavigationProperty getJoinUsingNavigationProperty()
    {
        return _joinUsingNavigationProperty;
    }

    public int getOnDeleteAction()
    {
        return _onDeleteAction;
    }

    public String getPartnerPath()
    {
        return _partnerPath;
    }

    public StringMap getReferentialConstraints()
    {
        return _referentialConstraints;
    }

    StringMap getReferentialConstraintsIncludingNavigationKeyPaths()
    {
        return _referentialConstraintsIncludingNavigationKeyPaths;
    }

    public boolean getServerOnly()
    {
        // Server-only is the bit with value 4 in the inherited system flags.
        return (getSystemFlags() & 4) != 0;
    }

    public int hasForeignKeys()
    {
        // Returns the int stored by setForeignKeys, which is 0 by default.
        return _foreignKeys;
    }

    public void setContainsTarget(boolean value)
    {
        _containsTarget = value;
    }

    public void setForeignKeys(int value)
    {
        _foreignKeys = value;
    }

    public void setJoinSetRelations(JoinSetRelations value)
    {
        _joinSetRelations = value;
    }

    public void setJoinUsingNavigationProperty(NavigationProperty value)
    {
        _joinUsingNavigationProperty = value;
    }

    public void setOnDeleteAction(int value)
    {
        _onDeleteAction = value;
    }

    public void setPartnerPath(String value)
    {
        _partnerPath = value;
    }

    public void setReferentialConstraints(StringMap value)
    {
        _referentialConstraints = value;
        // Setting the constraints also resets the map that includes navigation key paths to this
        // same map. A separate value for that map must therefore be set after this call, or it is
        // overwritten.
        _referentialConstraintsIncludingNavigationKeyPaths = value;
    }

    void setReferentialConstraintsIncludingNavigationKeyPaths(StringMap value)
    {
        _referentialConstraintsIncludingNavigationKeyPaths = value;
    }

    public void setServerOnly(boolean value)
    {
        // Sets or clears only the bit with value 4 and leaves the other system flags as they were.
        if (value) setSystemFlags(getSystemFlags() | 4);
        else setSystemFlags(getSystemFlags() & ~ 4);
    }

}
