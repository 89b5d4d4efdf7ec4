/*
 * Marks interface definitions as a ClassDef subtype with no members of its own.
 */
package com.sap.xscript.compiler;

public class InterfaceDef extends ClassDef {}
