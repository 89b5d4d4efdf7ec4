/*
 * A typed set of OfflineActiveKey values built on the untyped set in SetBase, with an optional
 * DataContext attached through getContext and setContext. addAll, removeAll and copy all go
 * through values(), which snapshots the set into a new OfflineActiveKeyList. Because of this,
 * those bulk operations walk a copy rather than the live set.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Ignore;

class OfflineActiveKeySet extends SetBase {

	public static final OfflineActiveKeySet empty;
	static {
		empty = new OfflineActiveKeySet(Integer.MIN_VALUE);
	}

	public OfflineActiveKeySet() {
		this(16);
	}

	public OfflineActiveKeySet(int initCapacity) {
		super(initCapacity);
	}

	public final DataContext getContext() {
	  // The field is returned through CheckProperty.isDefined with the name "context" rather than
	  // directly.
	  return CheckProperty.isDefined(this, "context", context_);
	}
	public final void setContext(DataContext value) {
	  context_ = value;
	}
	private DataContext context_;

	
	public void add(OfflineActiveKey value) {
		this.getUntypedSet().add(value);
	}

	public void addAll(OfflineActiveKeySet from) {
		// Walking a snapshot from values() keeps the loop well defined even when from is this same
		// set.
		final OfflineActiveKeyList value_list = from.values();
		int value_count = value_list.length();
		for (int value_index = 0; value_index < value_count; ++value_index) {
			OfflineActiveKey value = value_list.get(value_index);
			this.add(value);
		}
	}

	public OfflineActiveKeySet addThis(OfflineActiveKey value) {
		this.add(value);
		return this;
	}

	public OfflineActiveKeySet copy() {
		// The new set is sized to the current size and filled by addAll, so it holds the same
		// values in its own untyped set.
		OfflineActiveKeySet result = new OfflineActiveKeySet(this.size());
		result.addAll(this);
		return result;
	}

	public boolean delete(OfflineActiveKey value) {
	    return remove(value);
	}

	public boolean has(OfflineActiveKey value) {
		return this.getUntypedSet().has(value);
	}

	public boolean remove(OfflineActiveKey value) {
		return this.getUntypedSet().remove(value);
	}

	public void removeAll(OfflineActiveKeySet values) {
		final OfflineActiveKeyList value_list = values.values();
		int value_count = value_list.length();
		for (int value_index = 0; value_index < value_count; ++value_index) {
			OfflineActiveKey value = value_list.get(value_index);
		    // The result of remove is discarded via Ignore, so values absent from this set are
		    // passed over.
		    Ignore.valueOf_boolean(this.remove(value));
		}
	}

	public OfflineActiveKeyList values() {
		final OfflineActiveKeyList result = new OfflineActiveKeyList(this.size());
		this.getUntypedSet().copyValuesTo(result.getUntypedList());
		return result;
	}

}
