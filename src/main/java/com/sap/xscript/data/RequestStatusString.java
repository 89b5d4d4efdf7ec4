/*
 * Maps each RequestStatus to a lowercase label such as "sent"; a null status throws
 * NullPointerException.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UndefinedException;

abstract class RequestStatusString {
	public static String forStatus(RequestStatus status) {
		switch(status) {
			case FAILED: return "failed";
			case SENT: return "sent";
			case UNSENT: return "unsent";
			default: throw new UndefinedException();
		}
	}
}
