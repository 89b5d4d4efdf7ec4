/// Declarations of the runtime classes of package com.sap.xscript.http that generated proxies use.
package xscript.http
{
    java : "com.sap.xscript.http",
    cs : "SAP.XScript.Http",
    oc : "XS_",
}

@public class HttpHeaders
{
    @public new();
}
