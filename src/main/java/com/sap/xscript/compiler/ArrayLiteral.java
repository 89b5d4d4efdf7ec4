/*
 * Turns the parsed items of an array literal into a value typed as a list class chosen from the
 * items' common type, then emits code that builds that list. An empty literal becomes an
 * EmptyArray, and items of several distinct types, or a type with no registered list class, become
 * a MixedArray. Only when a typed list is chosen does parse record the type, item type and values
 * that toCode then reads.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.data.StringList;

public class ArrayLiteral extends Value
{
	// PROPERTIES

	// Accessors

	private Type itemTypeV;
	
	/**
	 * Defined only after parse has returned this object itself, not an EmptyArray or MixedArray.
	 */
	public final Type getItemType()
	{
		return CheckProperty.isDefined(this, "itemType", this.itemTypeV);
	}

	private ValueList valuesV;
	
	public final ValueList getValues()
	{
		return CheckProperty.isDefined(this, "values", this.valuesV);
	}

	// FUNCTIONS

	public Value parse(Token loc, CodeParameterList list)
	{
		Compiler compiler = getCompiler();
		setLocation(loc.getLocation());

		if (list.length() == 0) {
			// No item type can be derived from an empty literal
			return createEmptyArray(loc.getLocation(), getCompiler(), Type.OBJECT);
		}

		Type itemType = null;
		var values2 = new ValueList(list.length());
		var isNullable = false;
		var typeNames = new StringList();
		Type type2 = null;

		int length = list.length();
		for (int i = 0; i < length; i++) {
			var item = list.get(i);
			var itemType2 = item.getType();
			// Nullability is collected separately and stripped before comparison, so a nullable
			// and a plain item of the same type count as one type name.
			isNullable = isNullable || itemType2.isNullable();
			itemType2 = itemType2.notNullable();
			if (itemType == null) {
				itemType = itemType2;
			}

			// type2 ends up as the last newly seen type. When only one name is collected, that is
			// the single item type.
			if (!typeNames.includes(itemType2.getName())) {
				typeNames.add(itemType2.getName());
				type2 = itemType2;
			}

			values2.add(item);
		}

		// Items of more than one distinct type fall back to a mixed array
		if (typeNames.length() > 1) {
			return MixedArray.withParameters(list, typeNames);
		}

		type2 = NullableObject.getValue(type2);

		// Example: class items of type Foo give "FooList", and a non-class type named "int" gives
		// "xscript.data.IntList", or "xscript.compiler.IntList" when bootstrapping.
		String className = type2.isClass() ? type2.classType().notNullable().getName() + "List" : (compiler.getBootstrap() ? "xscript.compiler." : "xscript.data.") + CamelCase.upperFirst(type2.getName()) + "List";

		if (!compiler.getClassMap().has(className)) {
			return MixedArray.withParameters(list, typeNames);
		}

		var listClass = compiler.findRequiredClass(className, loc.getLocation());

		if (!listClass.getType().isIndexable()) {
			compiler.typeError(this.getCompiler().getErrorMessages().classIsNotIndexable(listClass.getType().getName()), loc.getLocation());
		}

		// The list class defines the item type; a "getNullable" function
		// returning that type means the list also accepts nullable items
		itemType = listClass.getType().getItemType();
		var itemType2b = listClass.findFunctionMustBe("getNullable", true, false);
		// True only if getNullable exists and its return type, stripped of nullability, is the
		// same Type object as the list's item type.
		var itemIsNullable = (itemType2b != null) && (itemType2b.getType().notNullable() == itemType);
		
		// If any item or the list's item type is nullable, all items are made nullable
		if (isNullable || itemType.isNullable()) {
			isNullable = true;
		}

		var list2 = new ValueList(list.length());

		int length2 = values2.length();
		for (int i = 0; i < length2; i++) {
			var item = values2.get(i);
			// Once any item is nullable, every item is wrapped with makeNullable, so all stored
			// values share the nullable form.
			if (isNullable) {
				if (!item.getType().isNullable()) {
					item = item.makeNullable();
				}
			}
			list2.add(item);
		}

		length = list2.length();
		for (int i = 0; i < length; i++) {
			var item = list2.get(i);
			// Check type
			if ((item.getType() != itemType) && ((!itemIsNullable) || (item.getType().notNullable() != itemType))) {
				compiler.typeError(compiler.getErrorMessages().wrongItemType(itemType.getName(), item.getType().getName()), item.getLocation());
			}
		}

		setType(listClass.getType());
		setItemType(itemType);
		setValues(list2);
		return this;
	}

	@Override
	public String toCode()
	{
		var itemType = getItemType();
		// Code is built as a chain: each invoke1 wraps the previous value, so [a, b] becomes an
		// add call for b on an add call for a on the new instance.
		Value listNew = getType().classType().newInstance0(getCompiler(), getLocation());
		ClassType listClassName = getType().classType();
		ValueList values = getValues();
		int length = values.length();
		for (int i = 0; i < length; i++) {
			var item = values.get(i);
			// Items that differ from the item type only by nullability use the nullable add
			// method; Swift output uses the append names.
			if ((item.getType() != itemType) && (item.getType().notNullable() == itemType)) {
				// Nullable item of the list's item type
				String methodName;
				if (getCompiler().getGenerateSwift()) {
					methodName = "appendOptional";
				} else {
					methodName = "addNullable";
				}
				listNew = listNew.invoke1(listClassName, methodName, item);
			} else {
				String methodName;
				if (getCompiler().getGenerateSwift()) {
					methodName = "appendThis";
				} else {
					methodName = "addThis";
				}
				listNew = listNew.invoke1(listClassName, methodName, item);
			}
		}
		return listNew.toCode();
	}

	// CONSTRUCTION

	private static EmptyArray createEmptyArray(Location location, Compiler compiler, Type type)
	{
		EmptyArray emptyArray = new EmptyArray();
		emptyArray.setLocation(location);
		emptyArray.setCompiler(compiler);
		emptyArray.setType(type);
		return emptyArray;
	}
	
	public final void setItemType(Type value)
	{
		this.itemTypeV = value;
	}
	
	public final void setValues(ValueList value)
	{
		this.valuesV = value;
	}

}
