/*
 * Base for fetching referenced CSDL text by target and qualified name: subclasses supply fetch,
 * while accept and ignore give default decisions.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.StringFunction;

public abstract class CsdlFetcher
{
  public boolean accept(String aTarget, String aQualifiedName)
  {
    Ignore.valueOf_string(aTarget);
    // Accepts any qualified name except those starting with one of four fixed namespace prefixes;
    // the target does not affect the result.
    return !StringFunction.startsWith(aQualifiedName, "Org.OData.")
      && !StringFunction.startsWith(aQualifiedName, "com.sap.experimental.")
      && !StringFunction.startsWith(aQualifiedName, "com.sap.vocabularies.")
      && !StringFunction.startsWith(aQualifiedName, "com.sap.cloud.server.odata.");
  }

  public abstract String fetch(String aTarget, String aQualifiedName);

  public boolean ignore(String aTarget, String aQualifiedName)
  {
    Ignore.valueOf_string(aTarget);
    Ignore.valueOf_string(aQualifiedName);
    // By default nothing is ignored.
    return false;
  }
}
