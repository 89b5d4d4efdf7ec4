/*
 * A named parameter in generated code that can also carry a bound Value, along with its prefix, a
 * label used in Swift output, type name, source tokens and rest flag. When a value is bound, the
 * code and example methods (toCode, exampleXS, simpleXS) emit that value. When none is bound they
 * fall back to the name, with the prefix where the method adds it, passed through targetParam.
 * popValue and restoreValue let a caller detach the value for a while and then put it back.
 */
package com.sap.xscript.compiler;

public class CodeParameter extends Value
{
	/**
	 * Default name kept until setName is called; the name fallbacks emit it if no name was ever
	 * set.
	 */
	public static final String NO_NAME = "noname";
	
	/**
	 * Sets every field except the index-or-count mark; copy is its only caller here.
	 */
	private static CodeParameter create(boolean rest_init_, String swiftLabel_init_, String prefix_init_, String name_init_, String typeName_init_, Location location_init_, TokenList valueTokens_init_, Compiler compiler_init_, Type type_init_, Value value_init_)
	{
		CodeParameter result_ = new CodeParameter();
		result_.setRest(rest_init_);
		result_.setSwiftLabel(swiftLabel_init_);
		result_.setPrefix(prefix_init_);
		result_.setName(name_init_);
		result_.setTypeName(typeName_init_);
		result_.setLocation(location_init_);
		result_.setValueTokens(valueTokens_init_);
		result_.setCompiler(compiler_init_);
		result_.setType(type_init_);
		result_.setValue(value_init_);


		return result_;
	}

	public CodeParameter copy()
	{
		// The copy receives the same Value, TokenList, Location and Compiler objects through the
		// setters, so it is a new parameter that shares those objects with this one.
		return create(this.getRest(), this.getSwiftLabel(), this.getPrefix(), this.getName(), this.getTypeName(), this.getLocation(), this.getValueTokens(), this.getCompiler(), this.getType(), this.getValue());
	}

	public String exampleXS()
	{
		// A bound value supplies the example; otherwise the bare name is used, with no prefix and
		// no targetParam mapping.
		Value value_ = getValue();
		if ((value_ != null))
		{
			return value_.exampleXS();
		}

		return getName();
	}

	public final boolean getIndexOrCount()
	{
		return indexOrCount_;
	}
	private boolean indexOrCount_ = false;

	public final String getName()
	{
		return name_;
	}
	private String name_ = NO_NAME;

	public final String getPrefix()
	{
		return prefix_;
	}
	private String prefix_;

	public final boolean getRest()
	{
		return rest_;
	}
	private boolean rest_ = false;

	public final String getSwiftLabel()
	{
		return swiftLabel_;
	}
	private String swiftLabel_;

	public final String getTypeName()
	{
		return typeName_;
	}
	private String typeName_ = "";

	public final Value getValue()
	{
		return value_;
	}
	private Value value_;

	public final TokenList getValueTokens()
	{
		return valueTokens_;
	}
	private TokenList valueTokens_;

	public boolean isNull()
	{
		Value v = getValue();
		// A parameter with no bound value counts as not null, because only a bound value can
		// report null.
		if (v == null)
		{
			return false;
		}

		return v.isNull();
	}

	public boolean isParameterOrVariable()
	{
		return true;
	}

	public void markForIndexOrCount()
	{
		setIndexOrCount(true);
	}

	public Value popValue()
	{
		// Meant to be paired with restoreValue; while the value is detached, toCode, exampleXS and
		// simpleXS fall back to the name.
		Value r = getValue();
		setValue(null);
		return r;
	}

	public void restoreValue(Value value)
	{
		setValue(value);
	}

	public final void setIndexOrCount(boolean value)
	{
		indexOrCount_ = value;
	}

	public final void setName(String value)
	{
		name_ = value;
	}

	public final void setPrefix(String value)
	{
		prefix_ = value;
	}

	public final void setRest(boolean value)
	{
		rest_ = value;
	}

	public final void setSwiftLabel(String value)
	{
		swiftLabel_ = value;
	}

	public final void setTypeName(String value)
	{
		typeName_ = value;
	}

	public final void setValue(Value value)
	{
		value_ = value;
	}

	public final void setValueTokens(TokenList value)
	{
		valueTokens_ = value;
	}

	public String simpleXS()
	{
		Value value_ = getValue();
		// If the bound value's simpleXS returns null, the name is used, the same as when no value
		// is bound.
		String code_ = ((value_ != null) ? com.sap.xscript.core.NullableObject.getValue(value_).simpleXS() : null);
		return ((code_ != null) ? code_ : getName());
	}

	public String toCode()
	{
		Value value_ = getValue();
		if ((value_ != null))
		{
			// The no-parentheses setting is pushed onto the value before it renders, so the
			// setting on this parameter takes effect on the value's output.
			if (getNoParens())
			{
				value_.setNoParens(true);
			}
			return value_.toCode();
		}

		// A null prefix counts as empty. For example, prefix "_" and name "x" give
		// targetParam("_x"), and a null prefix gives targetParam("x").
		String prefix_local = ((getPrefix() != null) ? com.sap.xscript.core.NullableString.getValue(getPrefix()) : "");
		return targetParam(com.sap.xscript.core.CharBuffer.join2(prefix_local, getName()));
	}

	public String toName()
	{
		// The same prefixed form that toCode uses when no value is bound, but it ignores any bound
		// value.
		String prefix_local = ((getPrefix() != null) ? com.sap.xscript.core.NullableString.getValue(getPrefix()) : "");
		return targetParam(com.sap.xscript.core.CharBuffer.join2(prefix_local, getName()));
	}

	public String toNameWithoutPrefix()
	{
		return targetParam(getName());
	}

}
