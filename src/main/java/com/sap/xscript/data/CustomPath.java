/*
 * Maps a fixed set of syndication target names from metadata to atom element paths. fromTarget
 * picks the path for a known name, splits it at its first slash into an element and an optional
 * child, and builds the instance through withChild or withElement. Any unknown name returns null.
 * fromTarget sets neither the property nor keepInContent, so callers must set them afterwards if
 * needed.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;

public class CustomPath
{
    /**
     * Starts out null, and the getter passes it through CheckProperty.isDefined under the name
     * "myProperty", so callers should set it before reading it.
     */
    private Property myProperty_;
    public final Property getMyProperty()
    {
        return CheckProperty.isDefined(this, "myProperty", myProperty_);
    }

    public final void setMyProperty(Property value)
    {
        myProperty_ = value;
    }

    /**
     * The element defaults to an empty string but the child defaults to null, so a path built by
     * withElement has a null child.
     */
    private String atomElement_ = "";
    public final String getAtomElement()
    {
        return atomElement_;
    }

    public final void setAtomElement(String value)
    {
        atomElement_ = value;
    }

    private String atomChild_;
    public final String getAtomChild()
    {
        return atomChild_;
    }

    public final void setAtomChild(String value)
    {
        atomChild_ = value;
    }

    /**
     * Stays false unless a caller sets it, since fromTarget never touches it.
     */
    private boolean keepInContent_ = false;
    public final boolean getKeepInContent()
    {
        return keepInContent_;
    }

    public final void setKeepInContent(boolean value)
    {
        keepInContent_ = value;
    }

    /**
     * Returns a CustomPath if string targetPath equals 'SyndicationAuthorName',
     * 'SyndicationAuthorEmail', 'SyndicationAuthorUri', 'SyndicationPublished',
     * 'SyndicationRights' etc.
     * 
     * @param targetPath path from the metadata
     * @return an {@link CustomPath} if target path is a "customPath", null otherwise
     */
    public static CustomPath fromTarget(String targetPath)
    {
        // Each unmatched name returns early at the final else, so past the chain atomPath always
        // holds one of the listed paths.
        String atomPath = null;
        if (StringOperator.equal(targetPath, "SyndicationAuthorEmail"))
        {
            atomPath = "author/email";
        }
        else if (StringOperator.equal(targetPath, "SyndicationAuthorName"))
        {
            atomPath = "author/name";
        }
        else if (StringOperator.equal(targetPath, "SyndicationAuthorUri"))
        {
            atomPath = "author/uri";
        }
        else if (StringOperator.equal(targetPath, "SyndicationContributorEmail"))
        {
            atomPath = "contributor/email";
        }
        else if (StringOperator.equal(targetPath, "SyndicationContributorName"))
        {
            atomPath = "contributor/name";
        }
        else if (StringOperator.equal(targetPath, "SyndicationContributorUri"))
        {
            atomPath = "contributor/uri";
        }
        else if (StringOperator.equal(targetPath, "SyndicationPublished"))
        {
            atomPath = "published";
        }
        else if (StringOperator.equal(targetPath, "SyndicationRights"))
        {
            atomPath = "rights";
        }
        else if (StringOperator.equal(targetPath, "SyndicationSubtitle"))
        {
            atomPath = "subtitle";
        }
        else if (StringOperator.equal(targetPath, "SyndicationSummary"))
        {
            atomPath = "summary";
        }
        else if (StringOperator.equal(targetPath, "SyndicationTitle"))
        {
            atomPath = "title";
        }
        else if (StringOperator.equal(targetPath, "SyndicationUpdated"))
        {
            atomPath = "updated";
        }
        else
        {
            return null;
        }

        atomPath = NullableString.getValue(atomPath);
        // The first slash splits the path: "author/email" gives element "author" and child
        // "email", while "published" has no slash and becomes an element with no child.
        int nodeSeparator = StringFunction.indexOf(atomPath, "/");
        if (nodeSeparator != -1)
        {
            String child = StringFunction.substring(atomPath, nodeSeparator + 1);
            String element = StringFunction.substring(atomPath, 0, nodeSeparator);

            return withChild(child, element);
        }
        else
        {
            return withElement(atomPath);
        }
    }

    /**
     * The parameters come child first and element second, the reverse of the path order, so
     * swapping the arguments would invert the atom nesting.
     */
    private static CustomPath withChild(String child, String element)
    {
        CustomPath path = new CustomPath();
        path.setAtomChild(child);
        path.setAtomElement(element);
        return path;
    }

    private static CustomPath withElement(String element)
    {
        CustomPath path = new CustomPath();
        path.setAtomElement(element);
        return path;
    }
}
