/*
 * Bit flags for an offline entity's state, each a distinct power of two so they can be combined
 * with bitwise OR. There are four low flags from 0x1 to 0x8, and from 0x0400 two pairs, each
 * pairing a _KNOWN bit with the bit next to it.
 */
package com.sap.xscript.data;

abstract class OfflineState {
	public final static int DEEP_CREATE = 0x1;
	
	public final static int DRAFT_STATE = 0x2;
	
	public final static int ERROR_STATE = 0x4;
	
	public final static int REMOVE_AFTER_UPLOAD = 0x8;
	
	public final static int HAS_LOCAL_RELATIVES_KNOWN                    = 0x0400;
	public final static int HAS_LOCAL_RELATIVES                          = 0x0800;
	public final static int HAS_RELATIVES_WITH_PENDING_CHANGES_KNOWN     = 0x1000;
	public final static int HAS_RELATIVES_WITH_PENDING_CHANGES           = 0x2000;
}
