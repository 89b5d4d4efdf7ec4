/*
 * Orders JsonObject entries by their keys: compare casts both arguments to entries, wraps each key
 * as a StringValue and passes the pair to the configured comparer.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Comparer;
import com.sap.xscript.data.StringValue;

class Map_sortedEntries_JsonObject_CompareKeys extends Comparer {
	private Comparer comparer_;

	public int compare(Object left, Object right) {
		JsonObject.Entry a = Any_as_json_JsonObject_Entry.cast(left);
		JsonObject.Entry b = Any_as_json_JsonObject_Entry.cast(right);

		return getComparer().compare(StringValue.of(a.getKey()), StringValue.of(b.getKey()));
	}

	/**
	 * The comparer must be set through setComparer before compare runs.
	 */
	public final Comparer getComparer() {
		return CheckProperty.isDefined(this, "comparer", this.comparer_);
	}

	public final void setComparer(Comparer value) {
		this.comparer_ = value;
	}
}
