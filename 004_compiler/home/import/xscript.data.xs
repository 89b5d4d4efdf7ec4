/// Declarations of the runtime classes of package com.sap.xscript.data that xsc looks up by name
/// and that generated code calls. Every compile imports this file unless -import:none.
package xscript.data
{
    java : "com.sap.xscript.data",
    cs : "SAP.XScript.Data",
    oc : "XS_",
}

@public class StringList
{
    @public new(capacity : int = 4);
    @public function add(item : string) : void;
    @public function get(index : int) : string;
    @public function set(index : int, item : string) : void;
    @public function addThis(item : string) : StringList;
    @public function join(separator : string) : string;
    @public readonly property length : int;
    @public readonly property isEmpty : boolean;
}
