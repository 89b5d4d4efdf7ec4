/*
 * Boxes an Action0 as an object so it can be stored among other values; getAction returns the same
 * action it was given.
 */
package com.sap.xscript.core;

/**
 * Wraps an Action0 as an object, so it can be kept in an object list.
 */
public class ActionObject
{
	private final Action0 action;

	public ActionObject(Action0 action)
	{
		this.action = action;
	}

	public Action0 getAction()
	{
		return action;
	}
}
