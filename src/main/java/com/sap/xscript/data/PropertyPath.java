/*
 * An abstract query value whose concrete subclasses each implement toPath to produce a DataPath.
 */
package com.sap.xscript.data;

/**
 * A query value that names a property: a Property itself or a DataPath through properties. Either
 * one can be turned into a DataPath with toPath.
 */
public abstract class PropertyPath extends QueryValue {

	public abstract DataPath toPath();

}
