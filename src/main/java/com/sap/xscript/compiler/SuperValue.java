package com.sap.xscript.compiler;

public class SuperValue extends Value {

	/**
	 * C++ has no "super": the superclass is named, as in "Base::_init(...)".
	 */
	@Override
	public String cppCode() {
		return getType().cppNameNoPtr();
	}

	@Override
	public String csCode() {
		// C# names the superclass "base"; every other target emits "super".
		return "base";
	}

	@Override
	public String javaCode() {
		return "super";
	}

	@Override
	public String jsCode() {
		return "super";
	}

	@Override
	public String ocCode() {
		return "super";
	}

	@Override
	public String simpleXS() {
		return "super";
	}

	@Override
	public String swiftCode() {
		return "super";
	}
}
