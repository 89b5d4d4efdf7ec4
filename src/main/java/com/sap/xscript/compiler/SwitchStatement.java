/*
 * Represents a source switch statement and writes it for each target language. writeAny emits a
 * native switch when isTargetSwitchCompatible allows it, formatting every case label through
 * valueCode. Otherwise it falls back to writeIf, which rebuilds the switch as a chain of if/else
 * statements in a new block and writes that block. Both paths change the case and default blocks
 * while writing, dropping break statements and marking the blocks plain. The value must be set
 * before writing, since getValue checks that it is defined.
 */
package com.sap.xscript.compiler;

public class SwitchStatement extends Statement {
	/**
	 * Null when the switch has no default clause; both writers then leave it out.
	 */
	private Block defaultBlock_;
	/**
	 * Starts empty, so a switch with no cases writes an empty native switch or, in if/else form,
	 * only its default.
	 */
	private SwitchCaseList switchCases_ = new SwitchCaseList();
	private Value value_;

	public SwitchStatement() {
	}

	public final Block getDefaultBlock() {
		return defaultBlock_;
	}

	public final SwitchCaseList getSwitchCases() {
		return switchCases_;
	}

	public final Value getValue() {
		return com.sap.xscript.core.CheckProperty.isDefined(this, "value", value_);
	}

	/**
	 * Nullable types never get a target switch. Enums (but C++ string enums, which are classes)
	 * and the char, byte, short and int types always do. Strings do only when generating Java, C#,
	 * JS or Swift. Every other type takes the if/else form.
	 */
	public boolean isTargetSwitchCompatible() {
		Compiler compiler = getCompiler();
		Type type = getValue().getType();
		if (type.isNullable())
			return false;
		if (type.isEnum())
			return !(type.isStringEnum() && compiler.getGenerateCPP());
		if (type == Type.CHAR || type == Type.BYTE || type == Type.SHORT || type == Type.INT)
			return true;
		if (type == Type.STRING)
			return compiler.getGenerateJava() || compiler.getGenerateCS() || compiler.getGenerateJS() || compiler.getGenerateSwift();
		return false;
	}

	/**
	 * Only the last two statements are checked: a block ending in a return or throw followed by
	 * break loses the break, which could never run. Any other ending, or a block of fewer than two
	 * statements, is left unchanged.
	 */
	public void removeBreakAfterReturnOrThrow(Block block) {
		StatementList statements = block.getStatements();
		int n = statements.length();
		if (n >= 2) {
			Statement prev = statements.get(n - 2);
			Statement last = statements.get(n - 1);
			if (last instanceof BreakStatement && (prev instanceof ReturnStatement || prev instanceof ThrowStatement))
				statements.removeLast();
		}
	}

	/**
	 * Used by the if/else form, where a trailing break has no switch to leave; only the final
	 * statement is removed, and only if it is a break.
	 */
	public void removeFinalBreak(Block block) {
		StatementList statements = block.getStatements();
		int n = statements.length();
		if (n >= 1) {
			Statement last = statements.get(n - 1);
			if (last instanceof BreakStatement)
				statements.removeLast();
		}
	}

	public final void setDefaultBlock(Block value) {
		defaultBlock_ = value;
	}

	public final void setSwitchCases(SwitchCaseList value) {
		switchCases_ = value;
	}

	public final void setValue(Value value) {
		value_ = value;
	}

	/**
	 * Swift numeric constants keep their source text. Java case labels need the bare enum
	 * constant, so "Color.RED" becomes "RED". A C# string enum member is a class instance, so its
	 * case label names the const that holds its value: "Shade.DARK" becomes "Shade._DARK".
	 * Brackets are stripped for minified TS only when not generating Java.
	 */
	public String valueCode(Value value) {
		Compiler compiler = getCompiler();
		if (compiler.getGenerateSwift()) {
			if (value instanceof ConstantValue && Type.isNumber(value.getType())) {
				ConstantValue constant = (ConstantValue) value;
				return constant.getText();
			}
		}
		String vc = value.toCode();
		if (compiler.getGenerateJava()) {
			if (value instanceof GetMember) {
				vc = com.sap.xscript.core.StringFunction.afterLast(vc, ".");
			}
		}
		else if (compiler.getGenerateCS() && value instanceof GetMember && value.getType().isStringEnum()) {
			vc = com.sap.xscript.core.CharBuffer.join3(com.sap.xscript.core.StringFunction.beforeLast(vc, "."), "._", com.sap.xscript.core.StringFunction.afterLast(vc, "."));
		}
		else if (compiler.MINIFY_TS()) {
			// remove enclosing "(...)"
			vc = com.sap.xscript.core.StringFunction.removeSuffix(com.sap.xscript.core.StringFunction.removePrefix(vc, "("), ")");
		}
		return vc;
	}

	public void writeAny(CodeWriter code) {
		Compiler compiler = getCompiler();
		// Types the target switch cannot take go through the if/else rewrite instead.
		if (!isTargetSwitchCompatible()) {
			writeIf(code);
			return;
		}
		Value value = getValue();
		// A C# string enum is switched on its value, which the case labels' consts hold.
		if (compiler.getGenerateCS() && value.getType().isStringEnum())
			value = value.simpleCast(Type.STRING);
		// The header is "switch " followed by the value code; the case labels and the default go
		// between begin and end.
		code.writeln(com.sap.xscript.core.CharBuffer.join2("switch ", optionalParens(value.toCode())));
		code.begin();
		SwitchCaseList scList = getSwitchCases();
		int scCount = scList.length();
		for (int scIndex = 0; scIndex < scCount; scIndex++) {
			SwitchCase sc = scList.get(scIndex);
			ValueList values = sc.getValues();
			int n = values.length();
			if (compiler.getGenerateSwift() && n > 1) {
				code.writeln(com.sap.xscript.core.CharBuffer.join3("case ", valueCode(values.get(0)), ","));
				for (int i = 1; i < n; i++) {
					Value scValue = values.get(i);
					code.writeln(com.sap.xscript.core.CharBuffer.join3("/* case */ ", valueCode(scValue), i + 1 == n ? ":" : ","));
				}
			}
			else {
				// Other targets stack one "case v:" line per value, so all of them share the block
				// below.
				int scValueCount = values.length();
				for (int scValueIndex = 0; scValueIndex < scValueCount; scValueIndex++) {
					Value scValue = values.get(scValueIndex);
					code.writeln(com.sap.xscript.core.CharBuffer.join3("case ", valueCode(scValue), ":"));
				}
			}
			// A case block keeps its break unless the break follows a return or throw.
			removeBreakAfterReturnOrThrow(sc.getBlock());
			// The plain block is written four spaces deeper under its labels, and the indent is
			// put back so the next label lines up.
			sc.getBlock().setPlainBlock(true);
			code.setIndent(code.getIndent() + 4);
			sc.getBlock().writeCollapse(code);
			code.setIndent(code.getIndent() - 4);
		}
		Block defaultBlock = getDefaultBlock();
		// The default clause is written after all cases, in the same way.
		if (defaultBlock != null) {
			code.writeln("default:");
			defaultBlock.setPlainBlock(true);
			code.setIndent(code.getIndent() + 4);
			defaultBlock.writeCollapse(code);
			code.setIndent(code.getIndent() - 4);
		}
		code.end();
	}

	@Override
	public void writeCPP(CodeWriter code) {
		writeAny(code);
	}

	@Override
	public void writeCS(CodeWriter code) {
		writeAny(code);
	}

	public void writeIf(CodeWriter code) {
		Compiler compiler = getCompiler();
		Location location = getLocation();
		Value value = getValue();
		Type type = value.getType();
		// A fresh plain block tagged "switch" gathers the optional temporary and the if chain.
		Block block = createBlock(true, location, new StatementList(), compiler);
		block.setComment("switch");
		if (!(value instanceof LocalVariable) && !(value instanceof CodeParameter)) {
			LocalVariable localVar = createLocalVariable(com.sap.xscript.core.CharBuffer.join3(com.sap.xscript.core.CharBuffer.join2("switch_", com.sap.xscript.core.IntFunction.toString(location.getLine())), "_", com.sap.xscript.core.IntFunction.toString(location.getColumn())), value.getLocation(), compiler, type, value);
			Statement localLet = createLetStatement(localVar).withContext(this);
			block.getStatements().add(localLet);
			value = localVar;
		}
		IfStatement firstIf = null;
		IfStatement lastIf = null;
		SwitchCaseList scList = getSwitchCases();
		int scCount = scList.length();
		for (int scIndex = 0; scIndex < scCount; scIndex++) {
			SwitchCase sc = scList.get(scIndex);
			ValueList values = sc.getValues();
			// Builds the test value == v0 || value == v1 ... from left to right; reading
			// values.get(0) requires each case to have at least one value.
			Value match = value.isEqual(values.get(0));
			int n = values.length();
			for (int i = 1; i < n; i++)
				match = match.logicalOr(value.isEqual(values.get(i)));
			removeFinalBreak(sc.getBlock());
			IfStatement newIf = createIfStatement(match, true, value.getLocation(), sc.getBlock(), compiler);
			if (firstIf == null)
				firstIf = newIf;
			// Each new if becomes the else branch of the one before, so cases A and B give if (A)
			// ... else if (B) ....
			if (lastIf != null)
				lastIf.setWhenFalse(newIf);
			lastIf = newIf;
		}
		Block defaultBlock = getDefaultBlock();
		if (defaultBlock != null) {
			removeFinalBreak(defaultBlock);
			// With no cases, the default block runs unconditionally inside the new block;
			// otherwise it becomes the else branch of the last if.
			if (firstIf == null || lastIf == null)
				block.getStatements().add(defaultBlock);
			else {
				lastIf.setWhenFalse(defaultBlock);
				block.getStatements().add(firstIf);
			}
		}
		else {
			// Without a default, only the chain is added; with no cases and no default, the block
			// holds at most the temporary's let.
			if (firstIf != null)
				block.getStatements().add(firstIf);
		}
		block.write(code);
	}

	@Override
	public void writeJS(CodeWriter code) {
		writeAny(code);
	}

	@Override
	public void writeJava(CodeWriter code) {
		writeAny(code);
	}

	@Override
	public void writeOC(CodeWriter code) {
		writeAny(code);
	}

	@Override
	public void writeSwift(CodeWriter code) {
		writeAny(code);
	}

	private static Block createBlock(boolean plainBlock, Location location, StatementList statements, Compiler compiler) {
		Block x = new Block();
		x.setPlainBlock(plainBlock);
		x.setLocation(location);
		x.setStatements(statements);
		x.setCompiler(compiler);
		return x;
	}

	private static LocalVariable createLocalVariable(final String name, final Location location, final Compiler compiler, final Type type, final Value value) {
		LocalVariable x = new LocalVariable();
		x.setName(name);
		x.setLocation(location);
		x.setCompiler(compiler);
		x.setType(type);
		x.setValue(value);
		return x;
	}

	private static LetStatement createLetStatement(final LocalVariable variable) {
		LetStatement x = new LetStatement();
		x.setVariable(variable);
		return x;
	}

	private static IfStatement createIfStatement(Value test, boolean noThrows, Location location, Statement whenTrue, Compiler compiler) {
		IfStatement x = new IfStatement();
		x.setTest(test);
		x.setNoThrows(noThrows);
		x.setLocation(location);
		x.setWhenTrue(whenTrue);
		x.setCompiler(compiler);
		return x;
	}
}
