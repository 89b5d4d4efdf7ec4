/*
 * Holds one entry of a selection: a DataPath plus hidden, inline and stream flags, all false until
 * set. The path comes from setPath or from of(PropertyPath), which converts through toPath and
 * fills a fresh item via _new1. getPath passes the field through CheckProperty.isDefined, so
 * reading it before any path is set goes through that check, and toProperty and toRequiredProperty
 * both build on that read.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.UndefinedException;

public class SelectItem {

	public final DataPath getPath() {
		return CheckProperty.isDefined(this, "path", this.path_);
	}

	public final boolean isHidden() {
		return this.isHidden_;
	}

	final boolean isInline() {
		return this.isInline_;
	}

	final boolean isStream() {
		return this.isStream_;
	}

	public static SelectItem of(PropertyPath item) {
		return SelectItem._new1(item.toPath());
	}

	public final void setHidden(boolean value) {
		this.isHidden_ = value;
	}

	final void setInline(boolean value) {
		this.isInline_ = value;
	}

	public final void setPath(DataPath value) {
		this.path_ = value;
	}

	final void setStream(boolean value) {
		this.isStream_ = value;
	}

	public Property toProperty() {
		DataPath path = this.getPath();
		// Only a path whose getParentPath is null yields its defined property; any deeper path
		// yields null, which toRequiredProperty turns into an UndefinedException.
		return path.getParentPath() == null ? path.getDefinedProperty() : null;
	}

	public Property toRequiredProperty() {
		Property property = this.toProperty();
		if (property == null) {
			throw UndefinedException.withMessage(CharBuffer
					.join2("Select item does not reference a simple property path: ",
							ObjectFunction.toString(this)));
		}

		return property;
	}

	public String toString() {
		AnyMap map = new AnyMap();
		map.set("@type", StringValue.of("SelectItem"));
		map.set("path", StringValue.of(this.getPath().toString()));
		return map.toString();
	}

	private static SelectItem _new1(DataPath p1) {
		SelectItem x = new SelectItem();
		x.setPath(p1);
		return x;
	}

	private DataPath path_;
	private boolean isHidden_ = false;
	private boolean isInline_ = false;
	private boolean isStream_ = false;

}
// class SelectItem
