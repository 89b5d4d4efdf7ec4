/*
 * Plain holder with no logic: the caller sets whichever container the frame stands for, array or
 * object, and reads it back through the matching getter.
 */
package com.sap.xscript.json;

/**
 * One open container of a JsonContentStream: exactly one of theArray and theObject is set.
 */
class JsonContentFrame {
	private JsonArray theArray_;
	private JsonObject theObject_;

	public final JsonArray getTheArray() {
		return theArray_;
	}

	public final JsonObject getTheObject() {
		return theObject_;
	}

	public final void setTheArray(JsonArray value) {
		theArray_ = value;
	}

	public final void setTheObject(JsonObject value) {
		theObject_ = value;
	}
}
