package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;

/**
 * Where a property goes in an Atom entry: an element name, an optional child element, and a
 * keepInContent flag. atomElement starts empty, atomChild unset, keepInContent false.
 */
public class CustomPath
{
  private PropertyInfo myProperty_;

  private String atomElement_ = "";
  private String atomChild_;
  private boolean keepInContent_ = false;

  /**
   * Creates a new default CustomPath instance.
   * See the {@link CustomPath} documentation for initial values.
   */
  public CustomPath()
  {
  }

  /** Mapping of atom:target values to CustomPath. */
  public static CustomPath fromTarget(String path)
  {
    // Only the twelve Syndication names below are recognised. Each one assigns mapped, so mapped
    // is never null once the chain is passed.
    String mapped = null;
    if (StringOperator.equal(path, "SyndicationAuthorEmail"))
    {
      mapped = "author/email";
    }
    else if (StringOperator.equal(path, "SyndicationAuthorName"))
    {
      mapped = "author/name";
    }
    else if (StringOperator.equal(path, "SyndicationAuthorUri"))
    {
      mapped = "author/uri";
    }
    else if (StringOperator.equal(path, "SyndicationContributorEmail"))
    {
      mapped = "contributor/email";
    }
    else if (StringOperator.equal(path, "SyndicationContributorName"))
    {
      mapped = "contributor/name";
    }
    else if (StringOperator.equal(path, "SyndicationContributorUri"))
    {
      mapped = "contributor/uri";
    }
    else if (StringOperator.equal(path, "SyndicationPublished"))
    {
      mapped = "published";
    }
    else if (StringOperator.equal(path, "SyndicationRights"))
    {
      mapped = "rights";
    }
    else if (StringOperator.equal(path, "SyndicationSubtitle"))
    {
      mapped = "subtitle";
    }
    else if (StringOperator.equal(path, "SyndicationSummary"))
    {
      mapped = "summary";
    }
    else if (StringOperator.equal(path, "SyndicationTitle"))
    {
      mapped = "title";
    }
    else if (StringOperator.equal(path, "SyndicationUpdated"))
    {
      mapped = "updated";
    }
    else
    {
      // Any other name yields null instead of a CustomPath.
      return null;
    }
    String element = NullableString.getValue(mapped);
    // Splits at the first slash. Example: "author/email" gives element "author" and child "email";
    // "title" has no slash and leaves atomChild unset.
    int pos = StringFunction.indexOf(element, "/");
    if (pos != -1)
    {
      String child = StringFunction.substring(element, pos + 1);
      element = StringFunction.substring(element, 0, pos);
      return create(element, child);
    }
    else
    {
      return create(element);
    }
  }

  /** Gets the value of the property atomChild. */
  public String getAtomChild()
  {
    return atomChild_;
  }

  /** Gets the value of the property atomElement. */
  public String getAtomElement()
  {
    return atomElement_;
  }

  /** Gets the value of the property keepInContent. */
  public boolean getKeepInContent()
  {
    return keepInContent_;
  }

  /** Gets the value of the property myProperty. */
  public PropertyInfo getMyProperty()
  {
    // myProperty has no initial value, so reads go through CheckProperty.isDefined.
    return (PropertyInfo)CheckProperty.isDefined(this, "CustomPath.myProperty", myProperty_);
  }

  /** Sets the value of the property atomChild. */
  public void setAtomChild(String value)
  {
    atomChild_ = value;
  }

  /** Sets the value of the property atomElement. */
  public void setAtomElement(String value)
  {
    atomElement_ = value;
  }

  /** Sets the value of the property keepInContent. */
  public void setKeepInContent(boolean value)
  {
    keepInContent_ = value;
  }

  /** Sets the value of the property myProperty. */
  public void setMyProperty(PropertyInfo value)
  {
    myProperty_ = value;
  }

  private static CustomPath create(String p0, String p1)
  {
    CustomPath x = new CustomPath();
    x.setAtomElement(p0);
    x.setAtomChild(p1);
    return x;
  }

  private static CustomPath create(String p0)
  {
    CustomPath x = new CustomPath();
    x.setAtomElement(p0);
    return x;
  }
}
