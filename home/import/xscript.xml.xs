/// Declarations of the runtime classes of package com.sap.xscript.xml that generated proxies use.
package xscript.xml
{
    java : "com.sap.xscript.xml",
    cs : "SAP.XScript.Xml",
    oc : "XS_",
}

@public class XmlElement
{
    @public static function parse(text : string) : XmlElement;
}

@public class XmlElementList
{
    @public @javaField static readonly property empty : XmlElementList;
    @public new(capacity : int = 4);
    @public function add(item : XmlElement) : void;
    @public function get(index : int) : XmlElement;
    @public function set(index : int, item : XmlElement) : void;
}
