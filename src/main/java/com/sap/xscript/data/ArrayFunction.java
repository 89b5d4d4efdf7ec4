package com.sap.xscript.data;

/** Generated array function **/
abstract class ArrayFunction
{
}
