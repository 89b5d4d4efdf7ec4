/*
 * Defines change options as bit flags, each a distinct power of two, so they combine with | and
 * are tested with &. For example, FOR_CREATE | DEEP_CREATE is 0x11. ALL_FLAGS sets every bit
 * except the sign bit, which covers each flag defined here.
 */
package com.sap.xscript.data;

public abstract class ChangeFlags {
	
	public static final int ALL_FLAGS = 2147483647;
	
	public static final int FOR_CREATE = 0x00000001;
	
	public static final int FOR_UPDATE = 0x00000002;
	
	public static final int WITH_CREATE = 0x00000004;
	
	public static final int WITH_UPDATE = 0x00000008;
	
	public static final int DEEP_CREATE = 0x00000010;
	
	public static final int DEEP_UPDATE = 0x00000020;
	
	public static final int DEEP_UPDATE_DELTA = 0x00000040;
	
	public static final int DEEP_UPDATE_PARENT = 0x00000080;
	
	public static final int DEEP_UPDATE_CHILD = 0x00000100;
	
	public static final int UNBOUND_AND_DELETED = 0x00000200;
}
