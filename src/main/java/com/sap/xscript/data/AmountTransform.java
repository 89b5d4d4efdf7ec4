/*
 * Abstract base for transforms that carry a name, an amount and a comparison value, all set by the
 * package-private constructor, so only subclasses in this package can create one.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public abstract class AmountTransform extends TransformValue {
	public DataValue getAmount() {
		return this.get_amount();
	}

	public String getName() {
		return this.get_name();
	}

	/**
	 * Returns the comparison value, not the amount; both this getter and getAmount pass the field
	 * and its name through CheckProperty.isDefined.
	 */
	public DataValue getValue() {
		return this.get_compareValue();
	}

	final DataValue get_amount() {
		return CheckProperty.isDefined(this, "_amount", this._amount_);
	}

	final DataValue get_compareValue() {
		return CheckProperty.isDefined(this, "_compareValue", this._compareValue_);
	}

	final String get_name() {
		return this._name_;
	}

	final void set_amount(DataValue value) {
		this._amount_ = value;
	}

	final void set_compareValue(DataValue value) {
		this._compareValue_ = value;
	}

	final void set_name(String value) {
		this._name_ = value;
	}

	AmountTransform(String name, DataValue amount, DataValue value) {
		this.set_name(name);
		this.set_amount(amount);
		this.set_compareValue(value);
	}

	private String _name_ = "";
	private DataValue _amount_;
	private DataValue _compareValue_;
}
