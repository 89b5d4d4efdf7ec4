/*
 * Typed stack of JsonContentFrame over ListBase's untyped list, with a default capacity of 4; last
 * and pop cast the stored item back through Any_as_json_JsonContentFrame.
 */
package com.sap.xscript.json;

import com.sap.xscript.data.ListBase;

/**
 * The stack of containers a JsonContentStream has opened: add pushes, last is the top, pop
 * removes it.
 */
class JsonContentStack extends ListBase {
	public JsonContentStack() {
		this(4);
	}

	public JsonContentStack(int capacity) {
		super(capacity);
	}

	public final void add(JsonContentFrame item) {
		getUntypedList().add(item);
	}

	public final JsonContentFrame last() {
		return Any_as_json_JsonContentFrame.cast(getUntypedList().last());
	}

	public final JsonContentFrame pop() {
		return Any_as_json_JsonContentFrame.cast(getUntypedList().pop());
	}
}
