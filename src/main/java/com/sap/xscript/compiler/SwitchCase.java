/*
 * Holds one switch case: its list of values, the block of statements and its source location.
 * Values and block start out empty.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CheckProperty;

public class SwitchCase {

	private Location location_;

	private ValueList values_ = new ValueList();

	/**
	 * Starts as a block over a fresh empty statement list, so it is never null unless it is reset.
	 */
	private Block block_ = newBlock(new StatementList());

	private static Block newBlock(StatementList statements) {
		final Block block = new Block();
		block.setStatements(statements);
		return block;
	}

	public final Block getBlock() {
		return block_;
	}

	public final Location getLocation() {
		// Location has no default and is checked through CheckProperty.isDefined when read.
		return CheckProperty.isDefined(this, "location", location_);
	}

	public final ValueList getValues() {
		return values_;
	}

	public final void setBlock(Block value) {
		block_ = value;
	}

	public final void setLocation(Location value) {
		location_ = value;
	}

	public final void setValues(ValueList value) {
		values_ = value;
	}
}
