/*
 * Base class for actions; a subclass supplies run.
 */
package com.sap.xscript.core;

/**
 * An action object: subclasses put what it does in run.
 */
public abstract class RunAction
{
	public RunAction()
	{
	}

	public abstract void run();
}
