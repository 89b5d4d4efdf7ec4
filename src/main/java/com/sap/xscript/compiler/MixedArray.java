/*
 * A Value node that holds a list of item type names and a list of values. withParameters copies
 * each code parameter into a ValueList and builds the node through create, with Type.OBJECT and
 * the parameters' location and compiler. toCode does not emit working code. It reports a type
 * error that lets compilation continue and then returns a placeholder string. Both getters read
 * their field through CheckProperty.isDefined, under the names "types" and "values".
 */
package com.sap.xscript.compiler;

public class MixedArray extends Value {
	private com.sap.xscript.data.StringList types_;
	private ValueList values_;
	
	public final com.sap.xscript.data.StringList getTypes()
	{
		return com.sap.xscript.core.CheckProperty.isDefined(this, "types", types_);
	}
	
	public final ValueList getValues()
	{
		return com.sap.xscript.core.CheckProperty.isDefined(this, "values", values_);
	}
	
	public final void setTypes(com.sap.xscript.data.StringList value)
	{
		types_ = value;
	}
	
	public final void setValues(ValueList value)
	{
		values_ = value;
	}
	
	public String toCode()
	{
		Compiler cp = getCompiler();
		Location lc = getLocation();
		// With exactly one type, the noSuchList message names that type. Otherwise mixedItemTypes
		// receives the types joined by ", ", so ["int", "string"] gives "int, string". An empty
		// type list also takes the second branch, with an empty join.
		if (getTypes().length() == 1)
		{
			String itemType = getTypes().get(0);
			cp.typeErrorCanContinue(getCompiler().getErrorMessages().noSuchList(itemType), lc);
		}
		else
			cp.typeErrorCanContinue(getCompiler().getErrorMessages().mixedItemTypes(getTypes().join(", ")), lc);
		// After the error has been reported, this fixed placeholder text is returned in place of
		// generated code.
		return "???MixedArray???";
	}
	
	public static MixedArray withParameters(CodeParameterList parameters, com.sap.xscript.data.StringList types)
	{
		ValueList values = new ValueList();
		int paramCount = parameters.length();
		// Parameters are appended in their original order, each one stored as a Value.
		for (int paramIndex = 0; paramIndex < paramCount; paramIndex += 1)
		{
			CodeParameter param = parameters.get(paramIndex);
			values.add(param);
		}
		return MixedArray.create(types, values, parameters.getLocation(), Type.OBJECT, parameters.getCompiler());
	}
	
	private static MixedArray create(com.sap.xscript.data.StringList types, ValueList values, Location x_Location,
		Type x_Type, Compiler x_Compiler)
	{
		MixedArray x = new MixedArray();
		x.setTypes(types);
		x.setValues(values);
		x.setLocation(x_Location);
		x.setType(x_Type);
		x.setCompiler(x_Compiler);
		return x;
	}
}
