/*
 * Describes a declared constant: name, type, doc text, attributes, source value tokens and parsed
 * value. export appends a one-line declaration of it to a CharBuffer. The output holds the
 * location when generating HTML, the doc text, tags, "constant Name : TypeName", and in minify
 * mode the literal value for byte, short and int constants, ending with ";\n".
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;

public class ConstantDef
{
	public void export(CharBuffer code)
	{
		Compiler compiler_ = getCompiler();
		Attributes attributes_ = getAttributes();
		// Location output is included only when the compiler is generating HTML.
		if (compiler_.getGenerateHTML())
		{
			getLocation().export(code, 4);
		}

		DocText.export(compiler_, code, getDocText(), true);
		code.append("    ");
		// The obsolete tag can appear together with any of the visibility tags that follow.
		if (attributes_.getObsolete())
		{
			code.append("@obsolete ");
		}

		// Exactly one visibility tag is written. They are checked in the order internal, private,
		// hidden, so a constant flagged both internal and private gets "@internal", and one with
		// none of these flags gets "@public".
		if (attributes_.isInternal())
		{
			code.append("@internal ");
		}
		else if (attributes_.isPrivate())
		{
			code.append("@private ");
		}
		else if (attributes_.isHidden())
		{
			code.append("@hidden ");
		}
		else
		{
			code.append("@public ");
		}

		code.append("constant ");
		code.append(getName());
		code.append(" : ");
		code.append(getType().getName());
		// Only in minify mode, and only for byte, short and int types, the value is appended. It
		// is built by joining the token texts with no separators; for example tokens "-" and "1"
		// add " = -1".
		if (compiler_.MINIFY_TS())
		{
			Type type_ = getType();
			if (((type_ == Type.BYTE) || (type_ == Type.SHORT)) || (type_ == Type.INT))
			{
				String value = "";
				TokenList tokens_ = getValueTokens();
				int count_ = tokens_.length();
				for (int i = 0;i < count_ ;i++ )
				{
					Token t = tokens_.get(i);
					value = CharBuffer.join2(value, t.getText());
				}

				code.append(" = ");
				code.append(value);
			}
		}

		code.append(";\n");
	}

	public final Attributes getAttributes()
	{
		return com.sap.xscript.core.CheckProperty.isDefined(this, "attributes", attributes_);
	}
	private Attributes attributes_;

	public final Compiler getCompiler()
	{
		return com.sap.xscript.core.CheckProperty.isDefined(this, "compiler", compiler_);
	}
	private Compiler compiler_;

	public final String getDocText()
	{
		return docText_;
	}
	private String docText_ = "";

	public final Location getLocation()
	{
		return com.sap.xscript.core.CheckProperty.isDefined(this, "location", location_);
	}
	private Location location_;

	public final String getName()
	{
		return name_;
	}
	private String name_ = "";

	public final String getOriginalName()
	{
		return originalName_;
	}
	private String originalName_;

	public final Type getType()
	{
		return com.sap.xscript.core.CheckProperty.isDefined(this, "type", type_);
	}
	private Type type_;

	public final String getTypeName()
	{
		return typeName_;
	}
	private String typeName_ = "";

	public final Value getValue()
	{
		return com.sap.xscript.core.CheckProperty.isDefined(this, "value", value_);
	}
	private Value value_;

	public final TokenList getValueTokens()
	{
		return com.sap.xscript.core.CheckProperty.isDefined(this, "valueTokens", valueTokens_);
	}
	private TokenList valueTokens_;

	public final boolean isImported()
	{
		return isImported_;
	}
	private boolean isImported_ = false;

	public final void setAttributes(Attributes value)
	{
		attributes_ = value;
	}

	public final void setCompiler(Compiler value)
	{
		compiler_ = value;
	}

	public final void setDocText(String value)
	{
		docText_ = value;
	}

	public final void setImported(boolean value)
	{
		isImported_ = value;
	}

	public final void setLocation(Location value)
	{
		location_ = value;
	}

	public final void setName(String value)
	{
		name_ = value;
	}

	public final void setOriginalName(String value)
	{
		originalName_ = value;
	}

	public final void setType(Type value)
	{
		type_ = value;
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

}
