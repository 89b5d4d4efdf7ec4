package com.sap.xscript.data;

/** Generated array property **/
abstract class ArrayProperty
{
}
