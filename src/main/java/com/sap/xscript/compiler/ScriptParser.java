/*
 * Turns token lists of the scripting language into package, class, template, alias, constant,
 * property and function definition objects, and instantiates templates and mixins by cloning
 * template members through an alias map that rewrites type names, doc links and placeholders.
 * parsePackage and parseTemplate are the entry points; both hand each class to parseClass, which
 * walks the body with nextInnerDef and dispatches to the member parsers, to itself for nested
 * classes and to applyTemplate for templated bases and mixins. Every parse method consumes input
 * by moving the from index of a shared TokenRange past what it read, and parseClass narrows and
 * later restores the to index around a body. The parser carries state between calls: the current
 * access qualifier set by @public-style markers, a qualifier stack for begin-include/end-include,
 * and a nesting level for nested classes. Every method reads the compiler through getCompiler, so
 * setCompiler has to be called before any parsing.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.Base16Binary;
import com.sap.xscript.core.BooleanFunction;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.NumberParser;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.data.StringList;
import com.sap.xscript.data.StringMap;
import com.sap.xscript.data.StringSet;
import com.sap.xscript.file.DataFileReader;
import com.sap.xscript.file.FileManager;
import com.sap.xscript.file.TextFileReader;
import com.sap.xscript.xml.XmlCompression;
import com.sap.xscript.xml.XmlDocument;

/**
 * Script parsing.
 */
public class ScriptParser {

	/**
	 * Current access qualifier: public, private etc.
	 */
	private String accessQualifier_;

	/**
	 * Compiler.
	 */
	private Compiler compiler_;

	/**
	 * Nesting level for nested classes.
	 */
	private int nestingLevel_;

	/**
	 * Stack of qualifiers for begin-include/end-include.
	 */
	private StringList qualifierStack_;

	/**
	 * Class constructor.
	 *
	 */
	public ScriptParser() {
		// "public" is the qualifier in force until a marker changes it; applyAccessMode accepts
		// only "internal", "private", "public" and "hidden" and throws on anything else, so every
		// value stored here must be one of those four.
		this.accessQualifier_ = "public"; //$NON-NLS-1$
		// begin-include pushes the current qualifier onto this list and end-include restores its
		// last entry and removes it, so the markers are expected to come in nested pairs.
		this.qualifierStack_ = new StringList();
		// Zero is the top level; parseClass raises it by one around each nested class only when
		// the compiler targets nested classes, and passes the value to each ClassDef it creates.
		this.nestingLevel_ = 0;
	}

	/**
	 * Add nested classes to the given package.
	 */
	public void addNested(ClassDef cls, PackageDef pkg) {
		// Depth-first registration of the nested classes of cls. Each nested class is pointed at
		// pkg, but only enabled ones (those whose @if condition held) are added to the package's
		// class list and searched for their own nested classes, so a disabled nested class hides
		// its whole subtree from the package.
		ClassDefList nested_list = cls.getNestedClasses();
		int nested_count = nested_list.length();
		for (int nested_index = 0; nested_index < nested_count; nested_index++) {
			ClassDef nested = nested_list.get(nested_index);
			nested.setMyPackage(pkg);
			if (nested.getAttributes().isEnabled()) {
				pkg.getClassList().add(nested);
				addNested(nested, pkg);
			}
		}
	}

	/**
	 * Apply current access mode to an item being defined.
	 */
	public void applyAccessMode(Attributes attributes) {
		// Exactly one qualifier case runs per call, and flags already present on the attributes
		// are not cleared. "hidden" sets both hidden and public: a hidden item keeps public
		// visibility and is only marked for hiding.
		switch (getAccessQualifier()) {
		case "internal": //$NON-NLS-1$
			attributes.setInternal(true);
			break;
		case "private": //$NON-NLS-1$
			attributes.setPrivate(true);
			break;
		case "public": //$NON-NLS-1$
			attributes.setPublic(true);
			break;
		case "hidden": //$NON-NLS-1$
			attributes.setHidden(true);
			attributes.setPublic(true);
			break;
		// Reached only if the qualifier holds some other text; parseAccessMode stores only the
		// four names above, and parseClass and end-include only put back values taken from this
		// same field.
		default:
			throw new UndefinedException();
		}
	}

	/**
	 * Apply a template to a class under construction.
	 */
	public void applyTemplate(ClassDef cls, Token baseToken, ClassDef baseTemplate, TokenList argTokens,
			StringList templateArgs, StringMap aliasMap) {
		// Fills cls with an instantiated copy of baseTemplate in a fixed order: missing collection
		// arguments are inferred, each template parameter becomes an alias to its argument,
		// "ThisType" maps to cls's own name, template flags are carried over, then verbatim
		// tokens, aliases, nested classes, constants, properties, functions and accessors are
		// cloned through aliasMap. aliasMap is changed in place and stays populated after the
		// call; parseClass passes a fresh map for a templated base and a copy of that map for each
		// mixin. argTokens and templateArgs must be parallel lists, one token per argument.
		Compiler compiler = getCompiler();

		//Figure out the arguments from the class name, if missing.
		int expectedCount = baseTemplate.getTemplateArgs().length();
		int foundCount = templateArgs.length();
		// Inference runs only when the argument count is wrong; a class that already passes every
		// argument goes straight to the alias mapping.
		if (foundCount != expectedCount) {
			// For these four map templates the third and fourth arguments are list types derived
			// from the first two. templateArgs.get(0) and get(1) are read, so at least a key type
			// and a value type must have been written.
			if (StringOperator.equal(baseTemplate.getName(), "Map") //$NON-NLS-1$
					|| StringOperator.equal(baseTemplate.getName(), "MapFromObject") //$NON-NLS-1$
					|| StringOperator.equal(baseTemplate.getName(), "MapFromString") //$NON-NLS-1$
					|| StringOperator.equal(baseTemplate.getName(), "ConcurrentMap")) { //$NON-NLS-1$
				if (templateArgs.length() < 3) {
					// The key list name is the key type before any "?" plus "List": a key of
					// "string?" gives "stringList", which then goes through CamelCase.upperFirst
					// because it holds no dot.
					String keyType = templateArgs.get(0);
					String keyList = CharBuffer.join2(
							StringFunction.beforeFirst(keyType, "?"), "List"); //$NON-NLS-1$ //$NON-NLS-2$
					// Dotted (qualified) names are kept exactly as built; only unqualified names
					// are passed to CamelCase.upperFirst.
					if (!StringFunction.includes(keyList, ".")) { //$NON-NLS-1$
						keyList = CamelCase.upperFirst(keyList);
					}
					// The synthesized token takes baseToken's location, so the alias defined for
					// this argument reports the position of the extending class. Appending to
					// argTokens and templateArgs together keeps them parallel for the alias loop
					// below, which reads both by the same index.
					argTokens.add(createToken(baseToken.getLocation(), keyList, 4));
					templateArgs.add(keyList);
					foundCount = templateArgs.length();
				}
				// Reached with at most three arguments, written or synthesized, so the value list
				// type is derived next.
				if (templateArgs.length() < 4) {
					// The value list name comes from the class name when it contains "Map",
					// replacing the last "Map" with "List"; otherwise it is built from the value
					// type, as for keys.
					int indexOfMap = StringFunction.lastIndexOf(cls.getName(), "Map"); //$NON-NLS-1$
					String valueType = templateArgs.get(1);
					String valueList;
					// Examples: "MapOfUsers" has "Map" at index 0 and gives "List" + "OfUsers" =
					// "ListOfUsers"; "UserMap" has it at 4 and gives "User" + "List" + "" =
					// "UserList"; "UserIndex" has none, so a value type "User?" gives "UserList".
					if (indexOfMap == 0) {
						valueList = CharBuffer.join2("List", //$NON-NLS-1$
								StringFunction.substring(cls.getName(), "Map".length())); //$NON-NLS-1$
					} else if (indexOfMap != -1) {
						valueList = CharBuffer.join3(
								StringFunction.substring(cls.getName(), 0, indexOfMap), "List", //$NON-NLS-1$
								StringFunction.substring(cls.getName(), indexOfMap + "Map".length())); //$NON-NLS-1$
					} else {
						valueList = CharBuffer.join2(
								StringFunction.beforeFirst(valueType, "?"), "List"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					if (!StringFunction.includes(valueList, ".")) { //$NON-NLS-1$
						valueList = CamelCase.upperFirst(valueList);
					}
					argTokens.add(createToken(baseToken.getLocation(), valueList, 4));
					templateArgs.add(valueList);
					foundCount = templateArgs.length();
				}
			}
			// Set templates get their missing second argument the same way with "Set" in place of
			// "Map": class "UserSet" gives "UserList", "SetOfIds" gives "ListOfIds", and otherwise
			// the element type before "?" plus "List". get(0) requires at least one written
			// argument.
			if ((StringOperator.equal(baseTemplate.getName(), "Set") //$NON-NLS-1$
					|| StringOperator.equal(baseTemplate.getName(), "ConcurrentSet")) //$NON-NLS-1$
					&& templateArgs.length() < 2) {
				int indexOfSet = StringFunction.lastIndexOf(cls.getName(), "Set"); //$NON-NLS-1$
				String setValueType = templateArgs.get(0);
				String setValueList;
				if (indexOfSet == 0) {
					setValueList = CharBuffer.join2("List", //$NON-NLS-1$
							StringFunction.substring(cls.getName(), "Set".length())); //$NON-NLS-1$
				} else if (indexOfSet != -1) {
					setValueList = CharBuffer.join3(
							StringFunction.substring(cls.getName(), 0, indexOfSet), "List", //$NON-NLS-1$
							StringFunction.substring(cls.getName(), indexOfSet + "Set".length())); //$NON-NLS-1$
				} else {
					setValueList = CharBuffer.join2(
							StringFunction.beforeFirst(setValueType, "?"), "List"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				if (!StringFunction.includes(setValueList, ".")) { //$NON-NLS-1$
					setValueList = CamelCase.upperFirst(setValueList);
				}
				// As for maps, token and argument are appended together so both lists keep the
				// same length.
				argTokens.add(createToken(baseToken.getLocation(), setValueList, 4));
				templateArgs.add(setValueList);
				foundCount = templateArgs.length();
			}
			// After inference any remaining mismatch is reported at baseToken; the alias loop
			// below still reads expectedCount entries from argTokens and templateArgs.
			if (foundCount != expectedCount) {
				compiler.typeError(compiler.getErrorMessages().wrongTemplateArgumentCount(baseTemplate.getName(),
						expectedCount, foundCount), baseToken.getLocation());
			}
		}

		//Add argument mappings into the alias map.
		for (int i = 0; i < expectedCount; i++) {
			// Each template parameter becomes an alias on cls, named after the parameter and
			// standing for the written or inferred argument: a parameter K given "string" yields
			// alias K = string in cls's alias list and K -> string in aliasMap, so every later
			// rewrite in this method sees it.
			Token argToken = argTokens.get(i);
			String argName = baseTemplate.getTemplateArgs().get(i);
			String argType = templateArgs.get(i);
			// The alias gets fresh attributes and the location of the argument's first token, so
			// errors about it point at the argument as written.
			AliasDef alias = createAliasDef(argType, argName, argToken.getLocation(), new Attributes(), compiler);
			cls.getAliasList().add(alias);
			aliasMap.set(alias.getName(), alias.getAliasFor());
		}

		//Add special ThisType alias.
		aliasMap.set("ThisType", cls.getName()); //$NON-NLS-1$

		//Propagate attributes from the template.
		if (baseTemplate.getAttributes().isStatic()) {
			// Template flags are only ever switched on here, never off. aliasMap already maps
			// "ThisType" to cls's name at this point, so copied members can refer to the
			// instantiated class by that name.
			cls.getAttributes().setStatic(true);
		}
		if (baseTemplate.getAttributes().isList()) {
			cls.getAttributes().setList(true);
		}
		if (baseTemplate.getAttributes().isMap()) {
			cls.getAttributes().setMap(true);
		}
		if (baseTemplate.getAttributes().isSet()) {
			cls.getAttributes().setSet(true);
		}

		//Apply alias map to target class.
		cls.getVerbatimList().addAll(applyToVerbatimTokens(baseToken, aliasMap, baseTemplate.getVerbatimList()));
		// The verbatim tokens were rewritten before the template's own aliases are added to the
		// map, so "${Name}" placeholders in them see parameters and ThisType but not those
		// aliases. Each template alias is rewritten with the map built so far and then added, so a
		// later alias may refer to an earlier one.
		AliasDefList aliasList = baseTemplate.getAliasList();
		int aliasCount = aliasList.length();
		for (int aliasIndex = 0; aliasIndex < aliasCount; aliasIndex++) {
			AliasDef baseAlias = aliasList.get(aliasIndex);
			AliasDef newAlias = applyToAlias(baseToken, aliasMap, baseAlias);
			cls.getAliasList().add(newAlias);
			aliasMap.set(newAlias.getName(), newAlias.getAliasFor());
		}

		//Pre-map names of nested classes for self-references.
		ClassDefList nestedClassList = baseTemplate.getNestedClasses();
		// First pass over nested classes: their template names are mapped to instantiated names
		// before anything is copied, so code in one nested class that names a sibling is rewritten
		// correctly. A nested "List$Iterator" applied to "UserList" maps to "UserList$Iterator".
		int nestedClassCount = nestedClassList.length();
		for (int nestedClassIndex = 0; nestedClassIndex < nestedClassCount; nestedClassIndex++) {
			ClassDef nestedClass = nestedClassList.get(nestedClassIndex);
			String resolveNested = CharBuffer.join3(cls.getName(), "$", StringFunction //$NON-NLS-1$
					.afterFirst(nestedClass.getName(), "$")); //$NON-NLS-1$
			// While compiling inside a template call with nested classes targeted, "$" becomes
			// "_", giving "UserList_Iterator"; the second pass repeats the same rule so both
			// passes agree on the name.
			if (compiler.getInTemplateCall() > 0 && compiler.getTargetNestedClasses()) {
				resolveNested = StringFunction.replaceAll(resolveNested, "$", "_"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			aliasMap.set(nestedClass.getName(), resolveNested);
		}

		if (compiler.TRACE()) {
			compiler.trace(CharBuffer.join4("Apply template: ", baseTemplate.getName(), " to ", cls.getName())); //$NON-NLS-1$ //$NON-NLS-2$
			compiler.trace(CharBuffer.join2("Alias map: ", ObjectFunction.toString(aliasMap))); //$NON-NLS-1$
		}

		//Apply alias map to a nested class and its own list of aliases.
		ClassDefList nestedSourceList = baseTemplate.getNestedClasses();
		// Second pass builds each nested copy; the resolved name is recomputed with exactly the
		// steps of the first pass.
		int nestedSourceCount = nestedSourceList.length();
		for (int nestedSourceIndex = 0; nestedSourceIndex < nestedSourceCount; nestedSourceIndex++) {
			ClassDef nestedSource = nestedSourceList.get(nestedSourceIndex);
			String resolveNested = CharBuffer.join3(cls.getName(), "$", StringFunction //$NON-NLS-1$
					.afterFirst(nestedSource.getName(), "$")); //$NON-NLS-1$
			if (compiler.getInTemplateCall() > 0 && compiler.getTargetNestedClasses()) {
				resolveNested = StringFunction.replaceAll(resolveNested, "$", "_"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// The copy starts with empty member lists that are filled below; it is one nesting
			// level deeper than cls, belongs to cls's package and reports its location as called
			// from cls.
			ClassDef nestedCopy = createNestedClass(cls.getNestingLevel() + 1,
					nestedSource.getCsSuperclass(), nestedSource.getOcSuperclass(), false, new PropertyDefList(),
					new ConstantDefList(), new VerbatimTokenList(), nestedSource.getJsSuperclass(),
					nestedSource.getCppSuperclass(), new FunctionDefList(), new AliasDefList(), cls.getMyPackage(),
					nestedSource.getDocText(), resolveNested,
					nestedSource.getLocation().calledBy(cls.getLocation()), new Attributes(),
					cls.getPackageName(), compiler, nestedSource.getJavaSuperclass(),
					nestedSource.getSwiftSuperclass());
			// Only the collection flags come from the nested source here; internal and hidden are
			// combined with cls's flags after the members are copied.
			if (nestedSource.getAttributes().isList()) {
				nestedCopy.getAttributes().setList(true);
			}
			if (nestedSource.getAttributes().isMap()) {
				nestedCopy.getAttributes().setMap(true);
			}
			if (nestedSource.getAttributes().isSet()) {
				nestedCopy.getAttributes().setSet(true);
			}
			// A flattened "_" name goes with a top-level nesting level.
			if (compiler.getInTemplateCall() > 0 && compiler.getTargetNestedClasses()) {
				nestedCopy.setNestingLevel(0);
			}

			// Saves this nested name's current map entry so that, once the copy is built, the
			// entry is put back, or the name removed if it had none.
			String restoreAlias = aliasMap.get(nestedSource.getName());

			if (compiler.TRACE()) {
				compiler.trace(CharBuffer.join4("Apply nested: ", nestedSource.getName(), " to ", cls.getName())); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// Members are copied in the order constants, properties, functions: properties must
			// exist before functions so each copied accessor can be re-pointed to the copy's own
			// property.
			nestedCopy.setDocText(applyToDocText(nestedCopy.getDocText(), aliasMap));
			AliasDefList nestedAliasList = nestedSource.getAliasList();
			int nestedAliasCount = nestedAliasList.length();
			for (int nestedAliasIndex = 0; nestedAliasIndex < nestedAliasCount; nestedAliasIndex++) {
				AliasDef nestedAlias = nestedAliasList.get(nestedAliasIndex);
				nestedCopy.getAliasList().add(applyToAlias(baseToken, aliasMap, nestedAlias));
			}
			ConstantDefList nestedConstantList = nestedSource.getConstantList();
			int nestedConstantCount = nestedConstantList.length();
			for (int nestedConstantIndex = 0; nestedConstantIndex < nestedConstantCount; nestedConstantIndex++) {
				ConstantDef nestedConstant = nestedConstantList.get(nestedConstantIndex);
				nestedCopy.getConstantList().add(applyToConstant(baseToken, aliasMap, nestedConstant));
			}
			PropertyDefList nestedPropertyList = nestedSource.getPropertyList();
			int nestedPropertyCount = nestedPropertyList.length();
			for (int nestedPropertyIndex = 0; nestedPropertyIndex < nestedPropertyCount; nestedPropertyIndex++) {
				PropertyDef nestedProperty = nestedPropertyList.get(nestedPropertyIndex);
				nestedCopy.getPropertyList().add(applyToProperty(baseToken, aliasMap, nestedProperty));
			}
			FunctionDefList nestedFunctionList = nestedSource.getFunctionList();
			int nestedFunctionCount = nestedFunctionList.length();
			for (int nestedFunctionIndex = 0; nestedFunctionIndex < nestedFunctionCount; nestedFunctionIndex++) {
				FunctionDef nestedFunction = nestedFunctionList.get(nestedFunctionIndex);
				FunctionDef copiedFunction = applyToFunction(baseToken, aliasMap, nestedFunction);
				nestedCopy.getFunctionList().add(copiedFunction);
				// applyToFunction keeps the template function's forProperty reference, so it is
				// replaced by the copy's property of the same name; findProperty on the copy sees
				// the properties added just above.
				if (nestedFunction.getForProperty() != null) {
					PropertyDef forProperty = NullableObject.getValue(nestedFunction.getForProperty());
					PropertyDef ownerProperty = nestedCopy.findProperty(forProperty.getName());
					copiedFunction.setForProperty(ownerProperty);
				}
				// A copied function named "new" becomes the copy's constructor.
				if (StringOperator.equal(copiedFunction.getName(), "new")) { //$NON-NLS-1$
					nestedCopy.setConstructor(copiedFunction);
				}
			}
			// applyToProperty cloned getter and setter apart from the function list, so each
			// copied property is re-linked to the function getPropertySetter finds in the copy by
			// property name and accessor name. That function's forProperty must have been set by
			// the loop above, as NullableObject.getValue reads it.
			PropertyDefList nestedAccessorList = nestedSource.getPropertyList();
			int nestedAccessorCount = nestedAccessorList.length();
			for (int nestedAccessorIndex = 0; nestedAccessorIndex < nestedAccessorCount; nestedAccessorIndex++) {
				PropertyDef nestedAccessor = nestedAccessorList.get(nestedAccessorIndex);
				FunctionDef getter = nestedAccessor.getGetter();
				FunctionDef setter = nestedAccessor.getSetter();
				if (getter != null) {
					FunctionDef nestedGetterFn = nestedCopy.getPropertySetter(
							nestedAccessor.getName(), getter.getName(),
							nestedCopy.getLocation());
					PropertyDef nestedGetterProp = NullableObject.getValue(
							nestedGetterFn.getForProperty());
					nestedGetterProp.setGetter(nestedGetterFn);
					nestedGetterFn.setGetter(true);
				}
				if (setter != null) {
					FunctionDef nestedSetterFn = nestedCopy.getPropertySetter(
							nestedAccessor.getName(), setter.getName(),
							nestedCopy.getLocation());
					PropertyDef nestedSetterProp = NullableObject.getValue(
							nestedSetterFn.getForProperty());
					nestedSetterProp.setSetter(nestedSetterFn);
					nestedSetterFn.setSetter(true);
				}
			}

			// The superclass name is rewritten so a nested class extending a template parameter or
			// a sibling nested class gets the instantiated name.
			String superName = nestedSource.getSuperName();
			if (superName != null) {
				nestedCopy.setSuperName(applyToType(aliasMap, superName));
			}
			// A nested copy is internal, or hidden, when either its template source or the
			// enclosing cls is.
			nestedCopy.getAttributes().setInternal(
					nestedSource.getAttributes().isInternal() || cls.getAttributes().isInternal());
			nestedCopy.getAttributes().setHidden(
					nestedSource.getAttributes().isHidden() || cls.getAttributes().isHidden());
			// The copy is added only once all its members and flags are in place; inside a
			// template call it is also compiled right away below.
			cls.getNestedClasses().add(nestedCopy);

			// Puts the saved entry back, or removes the name when none was saved; the removal
			// result is discarded.
			if (restoreAlias == null) {
				Ignore.valueOf_boolean(aliasMap.remove(nestedSource.getName()));
			} else {
				aliasMap.set(nestedSource.getName(), restoreAlias);
			}

			// Inside a template call the copy is compiled at once through the package being
			// compiled, which must be set in that case.
			if (compiler.getInTemplateCall() > 0) {
				NullableObject.getValue(compiler.getCompilingPackage()).compileNow(nestedCopy);
			}

		}

		//Apply alias map to items in target class.
		String docText = cls.getDocText();
		// The template's doc text, rewritten, is used only when the class has none of its own; an
		// empty string counts as none.
		if (docText.length() == 0) {
			cls.setDocText(applyToDocText(baseTemplate.getDocText(), aliasMap));
		}
		// The class's own copied members follow the same order as for nested copies: constants,
		// properties, functions, then accessor linking, all appended after anything already in
		// cls.
		ConstantDefList templateConstantList = baseTemplate.getConstantList();
		int templateConstantCount = templateConstantList.length();
		for (int templateConstantIndex = 0; templateConstantIndex < templateConstantCount; templateConstantIndex++) {
			ConstantDef templateConstant = templateConstantList.get(templateConstantIndex);
			cls.getConstantList().add(applyToConstant(baseToken, aliasMap, templateConstant));
		}
		PropertyDefList templatePropertyList = baseTemplate.getPropertyList();
		int templatePropertyCount = templatePropertyList.length();
		for (int templatePropertyIndex = 0; templatePropertyIndex < templatePropertyCount; templatePropertyIndex++) {
			PropertyDef templateProperty = templatePropertyList.get(templatePropertyIndex);
			cls.getPropertyList().add(applyToProperty(baseToken, aliasMap, templateProperty));
		}
		FunctionDefList templateFunctionList = baseTemplate.getFunctionList();
		int templateFunctionCount = templateFunctionList.length();
		for (int templateFunctionIndex = 0; templateFunctionIndex < templateFunctionCount; templateFunctionIndex++) {
			FunctionDef templateFunction = templateFunctionList.get(templateFunctionIndex);
			FunctionDef copiedTemplateFunction = applyToFunction(baseToken, aliasMap, templateFunction);
			cls.getFunctionList().add(copiedTemplateFunction);
			// As for nested copies, the copied function's forProperty is re-pointed from the
			// template's property to cls's property of the same name.
			if (templateFunction.getForProperty() != null) {
				PropertyDef templateForProperty = NullableObject.getValue(
						templateFunction.getForProperty());
				PropertyDef ownerProperty = cls.findProperty(templateForProperty.getName());
				copiedTemplateFunction.setForProperty(ownerProperty);
			}
			// A copied "new" replaces any constructor cls had so far.
			if (StringOperator.equal(copiedTemplateFunction.getName(), "new")) { //$NON-NLS-1$
				cls.setConstructor(copiedTemplateFunction);
			}
		}
		// Links each property of cls to the function getPropertySetter finds by property name and
		// accessor name, for getter and setter alike.
		PropertyDefList accessorPropertyList = baseTemplate.getPropertyList();
		int accessorPropertyCount = accessorPropertyList.length();
		for (int accessorPropertyIndex = 0; accessorPropertyIndex < accessorPropertyCount; accessorPropertyIndex++) {
			PropertyDef accessorProperty = accessorPropertyList.get(accessorPropertyIndex);
			FunctionDef templateGetter = accessorProperty.getGetter();
			FunctionDef templateSetter = accessorProperty.getSetter();
			if (templateGetter != null) {
				FunctionDef getterFn = cls.getPropertySetter(accessorProperty.getName(),
						templateGetter.getName(), cls.getLocation());
				PropertyDef getterProp = NullableObject.getValue(
						getterFn.getForProperty());
				getterProp.setGetter(getterFn);
			}
			if (templateSetter != null) {
				FunctionDef setterFn = cls.getPropertySetter(accessorProperty.getName(),
						templateSetter.getName(), cls.getLocation());
				PropertyDef setterProp = NullableObject.getValue(
						setterFn.getForProperty());
				setterProp.setSetter(setterFn);
			}
		}
	}

	/**
	 * Create an alias definition by cloning an existing one.
	 */
	public AliasDef applyToAlias(Token baseToken, StringMap aliasMap, AliasDef alias) {
		// Keeps the alias's name and attributes and rewrites its target type and doc text; the
		// location records baseToken as caller, so errors point at both the template and the
		// instantiating class.
		return createAliasDefWithDoc(
				applyToType(aliasMap, alias.getAliasFor()),
				applyToDocText(alias.getDocText(), aliasMap), alias.getName(),
				alias.getLocation().calledBy(baseToken.getLocation()),
				alias.getAttributes(), alias.getCompiler());
	}

	/**
	 * Create constant definition by cloning an existing one.
	 */
	public ConstantDef applyToConstant(Token baseToken, StringMap aliasMap, ConstantDef c) {
		// Type and value tokens are rewritten; applyToTokens returns null only for null input, so
		// template constants are expected to carry value tokens. The copy is never marked
		// imported.
		return createConstant(false, applyToDocText(c.getDocText(), aliasMap), c.getName(),
				applyToType(aliasMap, c.getTypeName()), c.getLocation().calledBy(baseToken.getLocation()),
				c.getAttributes(),
				NullableObject.getValue(applyToTokens(baseToken, aliasMap, c.getValueTokens())),
				c.getCompiler());
	}

	/**
	 * Apply any alias mapping on to the given documentation text.
	 */
	public String applyToDocText(String docText, StringMap aliasMap) {
		// Rewrites "[Name]" doc links for every alias key, in the order aliasMap.keys() gives
		// them, so text produced for one key can be matched again by a later key. Text without "["
		// is returned unchanged.
		String newText = docText;
		if (StringFunction.includes(newText, "[")) { //$NON-NLS-1$
			StringList names = aliasMap.keys();
			int nameCount = names.length();
			for (int nameIndex = 0; nameIndex < nameCount; nameIndex++) {
				String name = names.get(nameIndex);
				String aliasFor = NullableString.getValue(aliasMap.get(name));
				// A builtin target becomes code text: "[T]" with T -> "string" becomes "`string`".
				if (BuiltinTypes.getMap().has(aliasFor)) {
					newText = StringFunction.replaceAll(newText, CharBuffer.join3("[", name, "]"), CharBuffer //$NON-NLS-1$ //$NON-NLS-2$
							.join3("`", aliasFor, "`")); //$NON-NLS-1$ //$NON-NLS-2$
				} else if (StringFunction.endsWith(aliasFor, "?")) { //$NON-NLS-1$
					// An optional target keeps the link on the base type and puts "?" outside it:
					// "[T]" with T -> "User?" becomes "[User]?".
					newText = StringFunction.replaceAll(
							newText,
							CharBuffer.join3("[", name, "]"), CharBuffer.join3("[", StringFunction.beforeFirst(aliasFor, "?"), "]?")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				} else {
					// Any other target stays a link: "[T]" with T -> "User" becomes "[User]".
					newText = StringFunction.replaceAll(newText, CharBuffer.join3("[", name, "]"), CharBuffer //$NON-NLS-1$ //$NON-NLS-2$
							.join3("[", aliasFor, "]")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		return newText;
	}

	/**
	 * Create and add function definition to the given class by cloning an existing
	 * one.
	 */
	public FunctionDef applyToFunction(Token baseToken, StringMap aliasMap, FunctionDef f) {
		// Builds a non-imported copy with rewritten return type, body tokens, doc text and
		// parameters; name, constructor flag, attributes, class attributes and the
		// reference-checking flag come from f. forProperty still points at f's property, so
		// callers that copy a whole class re-link it to their own property.
		return createCopiedFunction(false, f.getForProperty(),
				applyToType(aliasMap, f.getTypeName()),
				applyToTokens(baseToken, aliasMap, f.getBodyTokens()),
				applyToDocText(f.getDocText(), aliasMap),
				f.getClassAttributes(), f.isConstructor(), f.getName(),
				f.getLocation().calledBy(baseToken.getLocation()),
				f.getAttributes(), f.getCompiler(),
				applyToParameters(baseToken, aliasMap, f.getParameters()).forFunction(f),
				f.getCheckReferences());
	}

	/**
	 * Create and add function parameter to the given function by cloning an
	 * existing one.
	 */
	public CodeParameter applyToParameter(Token baseToken, StringMap aliasMap, CodeParameter param) {
		// Rewrites the type and default value tokens; a parameter without a default keeps null
		// value tokens, since applyToTokens maps null to null.
		return createCodeParameter(param.getRest(), param.getName(), applyToType(aliasMap,
				param.getTypeName()),
				param.getLocation().calledBy(baseToken.getLocation()),
				applyToTokens(baseToken, aliasMap, param.getValueTokens()),
				param.getCompiler());
	}

	/**
	 * Create and add function parameter to the given function by cloning an
	 * existing one.
	 */
	public CodeParameterList applyToParameters(Token baseToken, StringMap aliasMap,
			CodeParameterList parameters) {
		// The result keeps the source list's compiler and location; parameters are cloned one by
		// one in order.
		CodeParameterList result = new CodeParameterList().withCompiler(
				parameters.getCompiler()).withLocation(parameters.getLocation());
		int paramCount = parameters.length();
		for (int paramIndex = 0; paramIndex < paramCount; paramIndex++) {
			CodeParameter param = parameters.get(paramIndex);
			result.add(applyToParameter(baseToken, aliasMap, param));
		}
		return result;
	}

	/**
	 * Create property definition in the given class by cloning an existing one.
	 */
	public PropertyDef applyToProperty(Token baseToken, StringMap aliasMap, PropertyDef p) {
		// Getter and setter are cloned only when present; the field name and the isField flag are
		// carried over unchanged, and value tokens are rewritten, null staying null.
		return createCopiedProperty(
				p.getGetter() == null ? null : applyToFunction(baseToken, aliasMap,
						NullableObject.getValue(p.getGetter())),
				p.getField(), false, applyToDocText(p.getDocText(), aliasMap),
				p.isField(), p.getName(), applyToType(aliasMap, p.getTypeName()),
				p.getLocation().calledBy(baseToken.getLocation()),
				p.getAttributes(), applyToTokens(baseToken, aliasMap, p.getValueTokens()),
				p.getCompiler(),
				p.getSetter() == null ? null : applyToFunction(baseToken, aliasMap,
						NullableObject.getValue(p.getSetter())));
	}

	/**
	 * Force any embedded aliases in the text of the given token.
	 */
	public Token applyToToken(Token baseToken, StringMap aliasMap, Token token) {
		// Names inside string literals are never replaced, only "${Name}" placeholders in a string
		// that is not backquoted, so "${T}" with T mapped to "my.User" gives "my.User". In verbatim
		// tokens "${Name}" placeholders are replaced too, so "new ${V}()" with V mapped to "User"
		// gives "new User()". In other tokens only names are mapped.
		Compiler compiler = getCompiler();
		// String tokens: only non-backquoted ones with a value are rewritten, and source text and
		// value get the same replacements so they stay in step. getRequired cannot miss because
		// each name comes from aliasMap.keys().
		if (token instanceof StringToken) {
			StringToken stringToken = (StringToken)token;
			String mappedText = stringToken.getText();
			String mappedValue = stringToken.getValue();
			if (!stringToken.getBackquote() && mappedValue != null) {
				StringList names = aliasMap.keys();
				int nameCount = names.length();
				for (int nameIndex = 0; nameIndex < nameCount; nameIndex++) {
					String name = names.get(nameIndex);
					String placeholder = CharBuffer.join3("${", name, "}"); //$NON-NLS-1$ //$NON-NLS-2$
					mappedText = StringFunction.replaceAll(mappedText, placeholder, aliasMap.getRequired(name));
					mappedValue = StringFunction.replaceAll(mappedValue, placeholder, aliasMap.getRequired(name));
				}
			}
			return createStringToken(stringToken.getLocation().calledBy(baseToken.getLocation()),
					mappedText, stringToken.getType(), mappedValue);
		}
		// Verbatim tokens have every "${Name}" placeholder replaced, whatever their language.
		if (token instanceof VerbatimToken) {
			VerbatimToken verbatimToken = (VerbatimToken)token;
			String mappedText = verbatimToken.getText();
			StringList names = aliasMap.keys();
			int nameCount = names.length();
			for (int nameIndex = 0; nameIndex < nameCount; nameIndex++) {
				String name = names.get(nameIndex);
				String aliasFor = aliasMap.getRequired(name);
				// With compiler.getHapiRuntime() on, an alias standing for "Property" is written
				// into verbatim code as "PropertyInfo".
				if (compiler.getHapiRuntime() && StringOperator.equal(aliasFor, "Property")) { //$NON-NLS-1$
					aliasFor = "PropertyInfo"; //$NON-NLS-1$
				}
				mappedText = StringFunction.replaceAll(mappedText,
						CharBuffer.join3("${", name, "}"), aliasFor); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return createVerbatimToken(verbatimToken.getLocation().calledBy(baseToken.getLocation()),
					verbatimToken.getLanguage(), mappedText,
					verbatimToken.getType());
		}
		// Any other token keeps its type; only name tokens are mapped, through applyToType, so
		// symbols and keywords are copied as they are.
		return createToken(token.getLocation().calledBy(baseToken.getLocation()),
				token.isName() ? applyToType(aliasMap, token.getText()) : token.getText(),
				token.getType());
	}

	/**
	 * Create a token list with any embedded aliases forced in the text.
	 */
	public TokenList applyToTokens(Token baseToken, StringMap aliasMap, TokenList tokens) {
		// Null in gives null out, so optional token lists such as parameter defaults and property
		// values stay absent in copies.
		if (tokens != null) {
			TokenList result = new TokenList().withCompiler(getCompiler());
			int tokenCount = tokens.length();
			for (int tokenIndex = 0; tokenIndex < tokenCount; tokenIndex++) {
				Token token = tokens.get(tokenIndex);
				result.add(applyToToken(baseToken, aliasMap, token));
			}
			return result;
		}
		return null;
	}

	/**
	 * Apply a template alias map to rewrite various type names.
	 */
	public String applyToType(StringMap aliasMap, String name) {
		// mapTypeName does the work; a trace line is written only when the name actually changed.
		Compiler compiler = getCompiler();
		String mapped = mapTypeName(aliasMap, name);
		if (StringOperator.notEqual(mapped, name) && compiler.TRACE()) {
			compiler.trace(CharBuffer.join4("Resolved alias: ", name, " :: ", mapped)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return mapped;
	}

	/**
	 * Create a verbatim token with any embedded aliases forced in the text.
	 */
	public VerbatimToken applyToVerbatimToken(Token baseToken, StringMap aliasMap, Token token) {
		// applyToToken returns a VerbatimToken for a VerbatimToken input, so the cast holds for
		// callers that pass verbatim tokens.
		return Any_as_compiler_VerbatimToken.cast(applyToToken(baseToken, aliasMap, token));
	}

	/**
	 * Create a token list with any embedded aliases forced in the text.
	 */
	public VerbatimTokenList applyToVerbatimTokens(Token baseToken, StringMap aliasMap,
			VerbatimTokenList tokens) {
		// Each verbatim token is rewritten in order into a new list; the input list is left as it
		// was.
		VerbatimTokenList result = new VerbatimTokenList();
		int tokenCount = tokens.length();
		for (int tokenIndex = 0; tokenIndex < tokenCount; tokenIndex++) {
			VerbatimToken token = tokens.get(tokenIndex);
			VerbatimToken newToken = applyToVerbatimToken(baseToken, aliasMap, token);
			result.add(newToken);
		}
		return result;
	}

	/**
	 * Check the crunched-out token list and return true or false.
	 */
	public boolean checkIfTrue(TokenList tokens) {
		// Evaluates @if, @noCompile and "#declare as ... if" conditions. Its first token gives the
		// location for messages, so tokens must not be empty. Every name token is overwritten in
		// place with "true" or "false", so the caller's tokens are changed and a later call on
		// them sees only literals.
		Token start = tokens.get(0);
		Compiler compiler = getCompiler();
		Location location = start.getLocation();
		int tokenCount = tokens.length();
		for (int tokenIndex = 0; tokenIndex < tokenCount; tokenIndex++) {
			Token t = tokens.get(tokenIndex);
			// A name is true when it is a compile option or compiler.trueInSystemEnvironment
			// accepts it: with only "debug" set, "debug && trace" becomes "true && false".
			if (t.isName()) {
				String option = t.getText();
				if (compiler.getCompileOptions().has(option) || compiler.trueInSystemEnvironment(option)) {
					t.setType(1);
					t.setText("true"); //$NON-NLS-1$
				} else {
					t.setType(1);
					t.setText("false"); //$NON-NLS-1$
				}
				if (compiler.TRACE()) {
					compiler.trace(CharBuffer.join2(CharBuffer.join6("Resolve option: ", option, //$NON-NLS-1$
							" = ", t.getText(), " (", ObjectFunction.toString(t.getLocation())), ")")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		// The rewritten tokens are folded by a fresh ValueParser, and only a BooleanLiteral result
		// is accepted.
		ValueParser parser = valueParser();
		Value value = parser.parseAll(tokens);
		if (value instanceof BooleanLiteral) {
			BooleanLiteral booleanValue = (BooleanLiteral)value;
			if (compiler.TRACE()) {
				compiler.trace(CharBuffer.join2(CharBuffer.join3(
						CharBuffer.join2("Resolved value: ", BooleanFunction.toString(booleanValue.getValue())), //$NON-NLS-1$
						" (", ObjectFunction.toString(location)), ")")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return booleanValue.getValue();
		}
		// Any non-boolean result is reported as too complex and UndefinedException is then thrown,
		// so no value is returned for it.
		compiler.typeError(compiler.getErrorMessages().expressionTooComplex(), location);
		throw new UndefinedException();
	}

	/**
	 * Get access qualifier (public, private etc.).
	 *
	 * @return access qualifier
	 */
	public final String getAccessQualifier() {
		return accessQualifier_;
	}

	/**
	 * Get compiler.
	 *
	 * @return compiler compiler.
	 */
	public final Compiler getCompiler() {
		// The compiler is read through CheckProperty.isDefined under the name "compiler";
		// setCompiler must have been called first.
		return CheckProperty.isDefined(this, "compiler", compiler_); //$NON-NLS-1$
	}

	/**
	 * Get nesting level.
	 *
	 * @return nesting level.
	 */
	public final int getNestingLevel() {
		return nestingLevel_;
	}

	/**
	 * Get qualifier stack.
	 *
	 * @return qualifier stack.
	 */
	public final StringList getQualifierStack() {
		return qualifierStack_;
	}

	/**
	 * Map any alias within a type name.
	 */
	public String mapTypeName(StringMap aliasMap, String name) {
		// Recursive type-name rewrite: suffixes and operators are peeled off first so only bare
		// names meet aliasMap. "T throws" maps "T" and appends " throws" again.
		if (StringFunction.endsWith(name, " throws")) { //$NON-NLS-1$
			String prefix = StringFunction.slice(name, 0, -" throws".length()); //$NON-NLS-1$
			return CharBuffer.join2(mapTypeName(aliasMap, prefix), " throws"); //$NON-NLS-1$
		}
		// Function types split at the first "=>", so "A=>B=>C" maps "A" and then, recursively,
		// "B=>C"; with A -> "User" and C -> "Item" the result is "User=>B=>Item".
		int arrow = StringFunction.indexOf(name, "=>"); //$NON-NLS-1$
		if (arrow != -1) {
			String prefix = StringFunction.substring(name, 0, arrow);
			String suffix = StringFunction.substring(name, arrow + 2);
			String mapped1 = mapTypeName(aliasMap, prefix);
			String mapped2 = mapTypeName(aliasMap, suffix);
			return CharBuffer.join3(mapped1, "=>", mapped2); //$NON-NLS-1$
		} else if (StringFunction.startsWith(name, "(")
				&& StringFunction.endsWith(name, ")")) { //$NON-NLS-1$ //$NON-NLS-2$
			// A parenthesized list such as "(K,V)" is split on commas and each part mapped: with K
			// -> "string" it gives "(string,V)".
			StringList parts = StringList.split(StringFunction.slice(name, 1, -1), ",");
			StringList mapped = new StringList(parts.length());
			int partCount = parts.length();
			for (int partIndex = 0; partIndex < partCount; partIndex++) {
				String part = parts.get(partIndex);
				mapped.add(mapTypeName(aliasMap, part));
			}
			return CharBuffer.join3("(", mapped.join(","), ")");
		} else if (StringFunction.endsWith(name, "?")) { //$NON-NLS-1$
			// Optional types map their base and add "?" back only if the mapped name lacks it, so
			// "T?" with T -> "User?" gives "User?", not "User??".
			String prefix = StringFunction.substring(name, 0, name.length() - 1);
			String mapped = mapTypeName(aliasMap, prefix);
			if (StringFunction.endsWith(mapped, "?")) {
				return mapped;
			} else {
				return CharBuffer.join2(mapped, "?");
			}
		} else if (StringFunction.endsWith(name, ".cast")
				|| StringFunction.endsWith(name, ".null")) {
			// ".cast" and ".null" are both five characters, so the suffix is cut off and the
			// prefix mapped: "T.cast" with T -> "User" gives "User.cast".
			String prefix = StringFunction.substring(name, 0, name.length() - 5);
			String suffix = StringFunction.substring(name, name.length() - 5);
			return CharBuffer.join2(mapTypeName(aliasMap, prefix), suffix);
		} else if (StringFunction.endsWith(name, ".cast")) {
			String prefix = StringFunction.substring(name, 0, name.length() - 11);
			String suffix = StringFunction.substring(name, name.length() - 11);
			return CharBuffer.join2(mapTypeName(aliasMap, prefix), suffix);
		} else {
			// A bare name found in aliasMap maps straight to its target.
			String aliased = aliasMap.get(name);
			if (aliased != null) {
				return aliased;
			} else {
				// Otherwise each dot, right to left, is tried as the split between a qualifier and
				// a member name; lastDot ends up holding the leftmost dot tried.
				int start = name.length();
				int lastDot = -1;
				for (;;) {
					int dot = StringFunction.lastIndexOf(name, ".", start); //$NON-NLS-1$
					if (dot > 0) {
						String qualifier = StringFunction.substring(name, 0, dot);
						String member = StringFunction.substring(name, dot + 1);
						// The qualifier is mapped first, then looked up in the compiler's class
						// map, and an alias of that class with the member's name resolves the
						// whole name. With T -> "UserList" and class UserList holding alias Item =
						// User, "T.Item" becomes "User".
						boolean hasPrefix = aliasMap.has(qualifier);
						if (hasPrefix) {
							qualifier = NullableString.getValue(aliasMap.get(qualifier));
						}
						ClassDef cls = getCompiler().getClassMap().get(qualifier);
						if (cls != null) {
							AliasDefList aliasList = cls.getAliasList();
							int aliasCount = aliasList.length();
							for (int aliasIndex = 0; aliasIndex < aliasCount; aliasIndex++) {
								AliasDef alias = aliasList.get(aliasIndex);
								if (StringOperator.equal(alias.getName(), member)) {
									return alias.getAliasFor();
								}
							}
						}
						// A mapped qualifier with no such alias still rewrites the prefix:
						// "T.Item" becomes "UserList.Item".
						if (hasPrefix) {
							return CharBuffer.join3(qualifier, ".", member); //$NON-NLS-1$
						}
						// The next search starts just before this dot, so "a.b.C" tries qualifier
						// "a.b" and then "a". dot > 0 keeps a leading dot from being used.
						start = dot - 1;
						lastDot = dot;
					} else {
						break;
					}
				}
				// Fallback when some dot was tried: each dot-separated part is mapped on its own,
				// skipping mappings whose target contains the part itself. With T -> "User",
				// "x.T.y" becomes "x.User.y"; with T -> "MyT", "T" is kept.
				if (lastDot != -1) {
					StringList nameParts = StringList.split(name, "."); //$NON-NLS-1$
					int n = nameParts.length();
					boolean someChanges = false;
					for (int i = 0; i < n; i++) {
						String part = nameParts.get(i);
						String partMapped = aliasMap.get(part);
						if (partMapped != null && !StringFunction.includes(partMapped, part)) {
							nameParts.set(i, partMapped);
							someChanges = true;
						}
					}
					if (someChanges) {
						return nameParts.join("."); //$NON-NLS-1$
					}
				}
				// A name with no alias, no qualifier match and no changed part comes back as
				// given.
				return name;
			}
		}
	}

	/**
	 * Next inner item to compile, if any.
	 */
	public String nextInnerDef(TokenList tokens, TokenRange range) {
		// Looks ahead from range.from without moving it, so the member parser can reread doc
		// comments and attributes itself. Brace and parenthesis depth are counted, and only a
		// keyword or verbatim token at depth 0 counts; null means no member is left before
		// range.to.
		int n = range.getTo();
		int level = 0;
		for (int i = range.getFrom(); i < n; i++) {
			Token token = tokens.get(i);
			if (token.isSymbol("{") || token.isSymbol("(")) { //$NON-NLS-1$ //$NON-NLS-2$
				level++;
			} else if (token.isSymbol("}") || token.isSymbol(")")) { //$NON-NLS-1$ //$NON-NLS-2$
				level--;
			} else if (token.isSymbol("@") && i + 2 < n //$NON-NLS-1$
					&& (tokens.get(i + 1).hasName("swiftName") //$NON-NLS-1$
							|| tokens.get(i + 1).hasName("swift")) //$NON-NLS-1$
					&& tokens.get(i + 2).isName()) {
				// "@swiftName x" and "@swift x" skip the name after them, so a name such as "set"
				// or "get" written there is not taken for a member keyword.
				i += 2;
			} else if (level == 0 && token.getType() == 4) {
				// Only tokens with type code 4 are compared with the member keywords.
				String text = token.getText();
				if (StringOperator.equal(text, "alias") || StringOperator.equal(text, "class") //$NON-NLS-1$ //$NON-NLS-2$
						|| StringOperator.equal(text, "enum") || StringOperator.equal(text, "constant") //$NON-NLS-1$ //$NON-NLS-2$
						|| StringOperator.equal(text, "property") || StringOperator.equal(text, "function") //$NON-NLS-1$ //$NON-NLS-2$
						|| StringOperator.equal(text, "new") || StringOperator.equal(text, "get") //$NON-NLS-1$ //$NON-NLS-2$
						|| StringOperator.equal(text, "set") || StringOperator.equal(text, "mixin")) { //$NON-NLS-1$ //$NON-NLS-2$
					return text;
				}
			} else if (level == 0 && token.isVerbatim()) {
				// A verbatim token at depth 0 is reported as "verbatim"; parseClass then reads it
				// as a verbatim member.
				return "verbatim"; //$NON-NLS-1$
			}
		}
		return null;
	}

	/**
	 * Next outer item to compile, if any.
	 */
	public String nextOuterDef(TokenList tokens, TokenRange range) {
		// Same scan as nextInnerDef but for top-level definitions; parsePackage handles "import"
		// itself and hands every other keyword returned here to parseClass as the class keyword.
		int n = range.getTo();
		int level = 0;
		for (int i = range.getFrom(); i < n; i++) {
			Token token = tokens.get(i);
			if (token.isSymbol("{") || token.isSymbol("(")) { //$NON-NLS-1$ //$NON-NLS-2$
				level++;
			} else if (token.isSymbol("}") || token.isSymbol(")")) { //$NON-NLS-1$ //$NON-NLS-2$
				level--;
			} else if (token.isSymbol("@") && i + 2 < n //$NON-NLS-1$
					&& (tokens.get(i + 1).hasName("swiftName") //$NON-NLS-1$
							|| tokens.get(i + 1).hasName("swift")) //$NON-NLS-1$
					&& tokens.get(i + 2).isName()) {
				i += 2;
			} else if (level == 0 && token.getType() == 4) {
				String text = token.getText();
				if (StringOperator.equal(
						text, "import") //$NON-NLS-1$
						|| StringOperator.equal(text, "class") //$NON-NLS-1$
						|| StringOperator.equal(text, "enum") //$NON-NLS-1$
						|| StringOperator.equal(text, "exception") //$NON-NLS-1$
						|| StringOperator.equal(text, "interface")) { //$NON-NLS-1$
					return text;
				}
			} else if (level == 0 && token.isVerbatim()) {
				return "verbatim"; //$NON-NLS-1$
			}
		}
		return null;
	}

	/**
	 * Parse access mode indicator.
	 *
	 * @param tokens tokens
	 * @param range range
	 * @param index index
	 * @return true if successful; false otherwise
	 */
	public boolean parseAccessMode(TokenList tokens, TokenRange range, int index) {
		// Looks only at position index, for "@" followed by a name. On success range.from moves
		// past both tokens; on false nothing is consumed.
		int n = range.getTo();
		int i = index;
		if (i + 1 < n && tokens.get(i).isSymbol("@") //$NON-NLS-1$
				&& tokens.get(i + 1).isName()) {
			String name = tokens.get(i + 1).getText();
			// "@internal", "@private", "@public" and "@hidden" replace the qualifier for what
			// follows, until the next marker or the end of the enclosing class, where parseClass
			// restores the qualifier it saved.
			if (StringOperator.equal(name, "internal") || StringOperator.equal(name, "private") //$NON-NLS-1$ //$NON-NLS-2$
					|| StringOperator.equal(name, "public") || StringOperator.equal(name, "hidden")) { //$NON-NLS-1$ //$NON-NLS-2$
				setAccessQualifier(name);
				range.setFrom(i + 2);
				return true;
			}
			// begin-include pushes the current qualifier without changing it; end-include brings
			// back the last pushed one, so "@begin-include @private ... @end-include" returns to
			// the qualifier in force before the include.
			if (StringOperator.equal(name, "begin-include")) { //$NON-NLS-1$
				getQualifierStack().add(getAccessQualifier());
				range.setFrom(i + 2);
				return true;
			}
			if (StringOperator.equal(name, "end-include")) { //$NON-NLS-1$
				setAccessQualifier(getQualifierStack().last());
				getQualifierStack().removeLast();
				range.setFrom(i + 2);
				return true;
			}
		}
		// Any other "@name" is left for parseAttributes to read.
		return false;
	}

	/**
	 * Parse alias definition.
	 *
	 * @param tokens tokens
	 * @param range range
	 * @return alias definition
	 */
	public AliasDef parseAlias(TokenList tokens, TokenRange range) {
		// Syntax "alias Name = Type;". Unlike constants, properties and functions, the current
		// access mode is not applied to the alias's attributes here.
		Compiler compiler = getCompiler();

		String docText = parseDocText(tokens, range);
		Attributes attributes = parseAttributes(tokens, range);
		// A hidden alias gets "@hidden" as its whole doc text, replacing any doc comments read
		// above.
		if (attributes.isHidden()) {
			docText = "@hidden"; //$NON-NLS-1$
		}
		tokens.expectInnerKeyword(range, "alias"); //$NON-NLS-1$

		// The token just consumed is the "alias" keyword, whose location becomes the alias's
		// location.
		Token start = tokens.get(range.getFrom() - 1);
		String name = tokens.expectName(range, "alias"); //$NON-NLS-1$
		if (compiler.TRACE()) {
			compiler.trace(CharBuffer.join2("Parsing alias: ", name)); //$NON-NLS-1$
		}
		tokens.expectEqual(range);
		String typeName = tokens.expectType(range);
		tokens.expectSemicolon(range);
		// The target type is stored exactly as written; no alias rewriting happens at this point.
		AliasDef alias = createAliasDefWithDoc(typeName, docText, name,
				start.getLocation(), attributes, compiler);
		return alias;
	}

	/**
	 * Parse item attributes.
	 *
	 * @param tokens tokens
	 * @param range range
	 * @return attributes
	 */
	public Attributes parseAttributes(TokenList tokens, TokenRange range) {
		// Reads attributes in any order until a token that is none of them: access markers,
		// comments, the bare words abstract, readonly and static, and "@"-style attributes through
		// tokens.nextAttribute. range.from ends on the first token that is not an attribute.
		Compiler compiler = getCompiler();

		Attributes atts = new Attributes();
		// Starts as the shared empty set and is swapped for a new set before the first add, so the
		// shared instance is never modified.
		StringSet seenAttributes = StringSet.empty;

		//In most contexts, we accept only certain attributes, like @public, and we
		//get to stop once we see anything else. If we see something we don't
		//recognize, we fail below with a syntax error.

		for (;;) {
			// Access markers are accepted anywhere among the attributes; they update the parser's
			// qualifier, not the Attributes object.
			if (parseAccessMode(tokens, range, range.getFrom())) {
				continue;
			}

			// Ordinary comments between attributes are skipped and do not become doc text.
			if (range.getFrom() < range.getTo() && tokens.get(range.getFrom()).isComment()) {
				//Comments in the midst of attributes are skipped.
				range.moveNext();
				continue;
			}

			// A name token other than abstract, readonly or static ends the loop; nextAttribute is
			// tried only for tokens that are not names.
			if (range.getFrom() < range.getTo() && tokens.get(range.getFrom()).isName()) {

				//abstract keyword
				String name = tokens.get(range.getFrom()).getText();
				// Each bare word may appear once; a repeat is reported and the flag is simply set
				// again.
				if (StringOperator.equal(name, "abstract")) { //$NON-NLS-1$
					if (atts.isAbstract()) {
						compiler.syntaxError(compiler.getErrorMessages().duplicateAttribute(name),
								tokens.get(range.getFrom()).getLocation());
					}
					atts.setAbstract(true);
					range.moveNext();
					continue;
				}

				//readonly keyword
				if (StringOperator.equal(name, "readonly")) { //$NON-NLS-1$
					if (atts.isReadonly()) {
						compiler.syntaxError(compiler.getErrorMessages().duplicateAttribute(name),
								tokens.get(range.getFrom()).getLocation());
					}
					atts.setReadonly(true);
					range.moveNext();
					continue;
				}

				//static keyword
				if (StringOperator.equal(name, "static")) { //$NON-NLS-1$
					if (atts.isStatic()) {
						compiler.syntaxError(compiler.getErrorMessages().duplicateAttribute(name),
								tokens.get(range.getFrom()).getLocation());
					}
					atts.setStatic(true);
					range.moveNext();
					continue;
				}

			} else {
				//Now attributes are the magic things appearing before "function",
				//"accessor" and so on.
				String attName = tokens.nextAttribute(range);
				// A null attribute name means the token starts no attribute, which ends the loop.
				if (attName != null) {
					String attributeName = NullableString.getValue(attName);
					Location location = tokens.get(range.getFrom()).getLocation();
					if (seenAttributes.has(attributeName)) {
						compiler.syntaxError(compiler.getErrorMessages().duplicateAttribute(attributeName),
								location);
					}
					if (seenAttributes == StringSet.empty) {
						seenAttributes = new StringSet();
					}
					seenAttributes.add(attributeName);
					// "@if(cond)": the parenthesized tokens are kept and evaluated at once by
					// checkIfTrue; a false result disables the item, and parseClass and
					// parsePackage then leave it out. With no options set, "@if(debug)" before a
					// function still parses the function but never adds it.
					if (StringOperator.equal(attributeName, "if")) { //$NON-NLS-1$
						int leftPos = range.getFrom();
						tokens.expectLeftParen(range);
						int rightPos = tokens.findMatching(leftPos, tokens.length());
						TokenList ifTokens = tokens.getRange(
								leftPos + 1, rightPos);
						if (ifTokens.length() == 0) {
							compiler.syntaxError(compiler.getErrorMessages().missingExpression(),
									tokens.get(rightPos).getLocation());
						}
						atts.setIfTokens(ifTokens);
						atts.setEnabled(checkIfTrue(ifTokens));
						range.setFrom(rightPos + 1);
						continue;
					}
					// "@noCompile(cond)" turns noCompile on once its condition holds and never
					// back off. ifTokens are overwritten, so when @if and @noCompile are both
					// given only the condition read last is kept.
					if (StringOperator.equal(attributeName, "noCompile")) { //$NON-NLS-1$
						int leftPos = range.getFrom();
						tokens.expectLeftParen(range);
						int rightPos = tokens.findMatching(leftPos, tokens.length());
						TokenList ifTokens = tokens.getRange(
								leftPos + 1, rightPos);
						if (ifTokens.length() == 0) {
							compiler.syntaxError(compiler.getErrorMessages().missingExpression(),
									tokens.get(rightPos).getLocation());
						}
						atts.setIfTokens(ifTokens);
						atts.setNoCompile(atts.getNoCompile() || checkIfTrue(ifTokens));
						range.setFrom(rightPos + 1);
						continue;
					}
					// Flag-only attributes read no further tokens here.
					if (StringOperator.equal(attributeName, "example")) { //$NON-NLS-1$
						atts.setExample(true);
						continue;
					}
					if (StringOperator.equal(attributeName, "fatal")) { //$NON-NLS-1$
						atts.setFatal(true);
						continue;
					}
					if (StringOperator.equal(attributeName, "javaField")) { //$NON-NLS-1$
						atts.setJavaField(true);
						continue;
					}
					if (StringOperator.equal(attributeName, "csAsync")) { //$NON-NLS-1$
						atts.setCsAsync(true);
						continue;
					}
					if (StringOperator.equal(attributeName, "jsAsync")) { //$NON-NLS-1$
						atts.setJsAsync(true);
						continue;
					}
					// The enqueue method defaults to "async"; "@javaAsync(post)" stores "post".
					// @swiftAsync below follows the same rule.
					if (StringOperator.equal(attributeName, "javaAsync")) { //$NON-NLS-1$
						atts.setJavaAsync(true);
						atts.setJavaAsyncEnqueue("async"); //$NON-NLS-1$
						if (tokens.optionalSymbol(range, "(")) { //$NON-NLS-1$
							atts.setJavaAsyncEnqueue(tokens.expectName(range, "async enqueue method")); //$NON-NLS-1$
							tokens.expectSymbol(range, ")"); //$NON-NLS-1$
						}
						continue;
					}
					if (StringOperator.equal(attributeName, "javaLegacyAsync")) { //$NON-NLS-1$
						atts.setJavaLegacyAsync(true);
						continue;
					}
					if (StringOperator.equal(attributeName, "javaResultAsync")) { //$NON-NLS-1$
						atts.setJavaResultAsync(true);
						continue;
					}
					// The mutex name defaults to "optionalMutex" and may be given in parentheses;
					// parseClass later keeps a property with this set out of the plain-field rule.
					if (StringOperator.equal(attributeName, "optionalMutex")) { //$NON-NLS-1$
						atts.optionalMutex = "optionalMutex"; //$NON-NLS-1$
						if (tokens.optionalSymbol(range, "(")) { //$NON-NLS-1$
							atts.optionalMutex = tokens.expectName(range, "optional mutex name"); //$NON-NLS-1$
							tokens.expectSymbol(range, ")"); //$NON-NLS-1$
						}
						continue;
					}
					if (StringOperator.equal(attributeName, "swiftAsync")) { //$NON-NLS-1$
						atts.setSwiftAsync(true);
						atts.setSwiftAsyncEnqueue("async"); //$NON-NLS-1$
						if (tokens.optionalSymbol(range, "(")) { //$NON-NLS-1$
							atts.setSwiftAsyncEnqueue(tokens.expectName(range, "async enqueue method")); //$NON-NLS-1$
							tokens.expectSymbol(range, ")"); //$NON-NLS-1$
						}
						continue;
					}
					if (StringOperator.equal(attributeName, "swiftAsyncAwait")) { //$NON-NLS-1$
						atts.setSwiftAsyncAwait(true);
						continue;
					}
					if (StringOperator.equal(attributeName, "swiftLegacyAsync")) { //$NON-NLS-1$
						atts.setSwiftLegacyAsync(true);
						continue;
					}
					if (StringOperator.equal(attributeName, "swiftResultAsync")) { //$NON-NLS-1$
						atts.setSwiftResultAsync(true);
						continue;
					}
					if (StringOperator.equal(attributeName, "syncInternal")) { //$NON-NLS-1$
						atts.setSyncInternal(true);
						continue;
					}
					if (StringOperator.equal(attributeName, "metaProperty")) { //$NON-NLS-1$
						atts.setMetaProperty(true);
						continue;
					}
					if (StringOperator.equal(attributeName, "main")) { //$NON-NLS-1$
						atts.setMain(true);
						continue;
					}
					if (StringOperator.equal(attributeName, "merge")) { //$NON-NLS-1$
						atts.setMerge(true);
						continue;
					}
					// "@test(ClassName)" also records the class the test covers. Every test item
					// becomes jsAsync after the loop, and parseFunction also gives test functions
					// autoRelease.
					if (StringOperator.equal(attributeName, "test")) { //$NON-NLS-1$
						atts.setTest(true);
						if (tokens.optionalSymbol(range, "(")) {
							atts.setTestCoverage(tokens.expectName(range, "class")); //$NON-NLS-1$
							tokens.expectSymbol(range, ")"); //$NON-NLS-1$
						}
						continue;
					}
					if (StringOperator.equal(attributeName, "obsolete")) { //$NON-NLS-1$
						atts.setObsolete(true);
						continue;
					}
					// "@returns" accepts only the exact form "(this)".
					if (StringOperator.equal(attributeName, "returns")) { //$NON-NLS-1$
						tokens.expectLeftParen(range);
						tokens.expectKeyword(range, "this"); //$NON-NLS-1$
						tokens.expectRightParen(range);
						atts.setReturnsThis(true);
						continue;
					}
					if (StringOperator.equal(attributeName, "list")) { //$NON-NLS-1$
						atts.setList(true);
						continue;
					}
					if (StringOperator.equal(attributeName, "map")) { //$NON-NLS-1$
						atts.setMap(true);
						continue;
					}
					if (StringOperator.equal(attributeName, "set")) { //$NON-NLS-1$
						atts.setSet(true);
						continue;
					}
					if (StringOperator.equal(attributeName, "javaBean")) { //$NON-NLS-1$
						atts.setJavaBean(true);
						continue;
					}
					// "@swiftName name(label, label)": the name is required, the label list
					// optional. Label tokens are walked by absolute position, resetting range.from
					// to each so expectName and expectComma check that names and commas alternate;
					// "(from, to)" gives labels ["from", "to"].
					if (StringOperator.equal(attributeName, "swiftName")) { //$NON-NLS-1$
						atts.setSwiftName(tokens.expectName(range, "swift")); //$NON-NLS-1$
						int swiftLeftPos = range.getFrom();
						if (tokens.optionalSymbol(range, "(")) { //$NON-NLS-1$
							int swiftRightPos = tokens.findMatching(swiftLeftPos, tokens.length());
							TokenList labelTokens = tokens.getRange(swiftLeftPos + 1, swiftRightPos);
							atts.setSwiftLabels(new StringList());
							boolean commaNext = false;
							int tokenPos = swiftLeftPos + 1;
							int token_count = labelTokens.length();
							for (int token_index = 0; token_index < token_count; token_index++) {
								Token token = labelTokens.get(token_index);
								range.setFrom(tokenPos);
								if (commaNext) {
									tokens.expectComma(range);
								} else {
									Ignore.valueOf_string(tokens.expectName(range, "label")); //$NON-NLS-1$
								}
								if (token.isName()) {
									atts.getSwiftLabels().add(token.getText());
									commaNext = true;
								} else if (token.isSymbol(",")) { //$NON-NLS-1$
									commaNext = false;
								}
								tokenPos++;
							}
							// After the labels range.from jumps past the closing parenthesis;
							// parseFunction later checks the label count against the parameter
							// count.
							range.setFrom(swiftRightPos + 1);
						}
						continue;
					}
					// "@throws(A, B)" is walked the same way. "none" and "fatal" set noThrows, any
					// other name is added to the throws list and clears noThrows, so the last name
					// decides: "(none, IoError)" ends with noThrows false and list [IoError].
					// Empty parentheses are reported.
					if (StringOperator.equal(attributeName, "throws")) { //$NON-NLS-1$
						int throwsLeftPos = range.getFrom();
						tokens.expectLeftParen(range);
						int throwsRightPos = tokens.findMatching(throwsLeftPos, tokens.length());
						TokenList throwsTokens = tokens.getRange(throwsLeftPos + 1, throwsRightPos);
						if (throwsTokens.length() == 0) {
							compiler.syntaxError(compiler.getErrorMessages().missingExpression(),
									tokens.get(throwsRightPos).getLocation());
						}
						atts.setThrowsList(new TokenList().withCompiler(compiler));
						boolean throwsCommaNext = false;
						int throwsTokenPos = throwsLeftPos + 1;
						int throwsTokenCount = throwsTokens.length();
						for (int throwsTokenIndex = 0; throwsTokenIndex < throwsTokenCount; throwsTokenIndex++) {
							Token throwsToken = throwsTokens.get(throwsTokenIndex);
							range.setFrom(throwsTokenPos);
							if (throwsCommaNext) {
								tokens.expectComma(range);
							} else {
								Ignore.valueOf_string(tokens.expectName(range, "exception")); //$NON-NLS-1$
							}
							if (throwsToken.isName()) {
								if (throwsToken.hasName("none") || throwsToken.hasName("fatal")) { //$NON-NLS-1$ //$NON-NLS-2$
									atts.setNoThrows(true);
								} else {
									atts.getThrowsList().add(throwsToken);
									atts.setNoThrows(false);
								}
								throwsCommaNext = true;
							} else if (throwsToken.isSymbol(",")) { //$NON-NLS-1$
								throwsCommaNext = false;
							}
							throwsTokenPos++;
						}
						range.setFrom(throwsRightPos + 1);
						continue;
					}
					if (StringOperator.equal(attributeName, "generic")) { //$NON-NLS-1$
						atts.setGeneric(true);
						continue;
					}
					if (StringOperator.equal(attributeName, "trace")) { //$NON-NLS-1$
						atts.setTrace(true);
						continue;
					}
					if (StringOperator.equal(attributeName, "autoRelease")) { //$NON-NLS-1$
						atts.setAutoRelease(true);
						continue;
					}
					if (StringOperator.equal(attributeName, "instanceLock")) { //$NON-NLS-1$
						atts.setInstanceLock(true);
						continue;
					}
					if (StringOperator.equal(attributeName, "staticLock")) { //$NON-NLS-1$
						atts.setStaticLock(true);
						continue;
					}
					if (StringOperator.equal(attributeName, "thread")) { //$NON-NLS-1$
						atts.setThread(true);
						continue;
					}
					if (StringOperator.equal(attributeName, "threadLocal")) { //$NON-NLS-1$
						atts.setThreadLocal(true);
						continue;
					}
					if (StringOperator.equal(attributeName, "weakReference")) { //$NON-NLS-1$
						atts.setWeakReference(true);
						continue;
					}
					if (StringOperator.equal(attributeName, "catchAll")) { //$NON-NLS-1$
						atts.setCatchAll(true);
						continue;
					}
					// "@const" is accepted only when the compiler allows it; otherwise it falls
					// through to the unknown-attribute error below.
					if (StringOperator.equal(attributeName, "const") && compiler.getAllowConstAttribute()) { //$NON-NLS-1$
						atts.setConst(true);
						continue;
					}
					if (StringOperator.equal(attributeName, "fast")) { //$NON-NLS-1$
						atts.setFast(true);
						continue;
					}
					if (StringOperator.equal(attributeName, "final")) { //$NON-NLS-1$
						atts.setFinal(true);
						continue;
					}
					if (StringOperator.equal(attributeName, "inline")) { //$NON-NLS-1$
						atts.setInline(true);
						continue;
					}
					if (StringOperator.equal(attributeName, "atomic")) { //$NON-NLS-1$
						atts.setAtomic(true);
						continue;
					}
					// "@overloadBasic" takes an optional parenthesized set of type names; without
					// parentheses the set is the shared empty set.
					if (StringOperator.equal(attributeName, "overloadBasic")) { //$NON-NLS-1$
						atts.setOverloadBasic(true);
						atts.setOverloadBasicTypes(parseNameSetInParens(
								tokens, range, "type", true)); //$NON-NLS-1$
						continue;
					}
					// Unknown attributes are reported and reading goes on with the next token.
					compiler.syntaxError(compiler.getErrorMessages().unknownAttribute(attributeName),
							location);
					continue;
				}
			}

			break;
		}
		// Test items are always jsAsync, whatever else was given.
		if (atts.getTest() && !atts.getJsAsync()) {
			atts.setJsAsync(true);
		}
		return atts;
	}

	/**
	 * Parse class definition.
	 *
	 * @param tokens tokens
	 * @param range range
	 * @param classKeyword class keyword
	 * @param isTemplate self-explanatory
	 * @param isMixin self-explanatory
	 * @return class definition
	 */
	public ClassDef parseClass(TokenList tokens, TokenRange range, String classKeyword,
			boolean isTemplate, boolean isMixin) {
		// Parses a class, enum, exception, interface or template header, applies any templated
		// base, then the body: "#declare as" lines, enum members and member definitions.
		// Afterwards it settles how properties are stored, checks throws consistency, resolves
		// has/is naming conflicts for Java, and restores the range and access qualifier. On return
		// range.from is just past the body's closing brace.
		Compiler compiler = getCompiler();

		String docText = parseDocText(tokens, range);
		Attributes attributes = parseAttributes(tokens, range);
		StringList xsImplements = new StringList();

		//Fiddle with access qualifiers.
		boolean isInternal = StringOperator.equal(getAccessQualifier(), "internal"); //$NON-NLS-1$
		// The class's visibility flags come only from the current qualifier; "private" is rejected
		// for classes a few steps below.
		boolean isPrivate = StringOperator.equal(getAccessQualifier(), "private"); //$NON-NLS-1$
		boolean isHidden = StringOperator.equal(getAccessQualifier(), "hidden"); //$NON-NLS-1$
		boolean isPublic = isHidden || StringOperator.equal(getAccessQualifier(), "public"); //$NON-NLS-1$

		attributes.setInternal(isInternal);
		attributes.setPublic(isPublic);
		attributes.setHidden(isHidden);
		if (isHidden) {
			docText = "@hidden"; //$NON-NLS-1$
		}

		//Process "class", "enum", "exception" or "interface" keyword.
		boolean isEnum = StringOperator.equal(classKeyword, "enum"); //$NON-NLS-1$
		boolean isException = StringOperator.equal(classKeyword, "exception"); //$NON-NLS-1$
		boolean isInterface = StringOperator.equal(classKeyword, "interface"); //$NON-NLS-1$
		// The class keyword is expected in every case except a mixin template, which parseTemplate
		// hands over right after "template".
		if (!isTemplate || !isMixin) {
			tokens.expectOuterKeyword(range,
					isEnum ? "enum" : isException ? "exception" : isInterface ? "interface" : "class"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		// Saved because the body resets the qualifier to "public"; it is put back at the end so
		// the class does not change the qualifier for what follows it.
		String saveAccess = getAccessQualifier();

		//Process class or template name.
		Token start = tokens.get(range.getFrom() - 1);
		// start is the token just before the name (the "template" keyword for a mixin template)
		// and gives the class its location.
		if (isPrivate) {
			compiler.syntaxError(compiler.getErrorMessages().badAccessQualifier(getAccessQualifier(),
					start.getText()), start.getLocation());
		}
		// Exceptions never throw; interfaces are abstract.
		if (isException) {
			attributes.setNoThrows(true);
		}
		if (isInterface) {
			attributes.setAbstract(true);
		}
		String name = tokens.expectName(range, classKeyword);
		String packageName = null; //always null
		// Only templates may have a dotted name. renameAnyNested then rewrites nested class names
		// in the header and body before they are parsed.
		if (StringFunction.includes(name, ".") && !isTemplate) { //$NON-NLS-1$
			compiler.syntaxError(compiler.getErrorMessages().expectedPackageUnqualified(), start.getLocation());
		}
		if (compiler.TRACE()) {
			compiler.trace(CharBuffer.join5("Parsing ", classKeyword, ": ", //$NON-NLS-1$ //$NON-NLS-2$
					name, isTemplate ? " (template)" : "")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		//Rename nested classes in the body with the parent class prefix.
		renameAnyNested(name, tokens, range);

		//Parse template arguments.
		StringList templateArgs = StringList.empty;
		// Template parameters: "(K, V)" is required unless this is a mixin, where it may be left
		// out. findRight gives the matching ")" position, and names are read until it is reached,
		// with commas between them.
		if (isTemplate) {
			templateArgs = new StringList();
			int parenPos = range.getFrom();
			boolean hasParen = tokens.optionalSymbol(range, "(");
			if (!hasParen && !isMixin) {
				tokens.expectSymbol(range, "("); //$NON-NLS-1$
			}
			if (hasParen) {
				range.setFrom(parenPos);
				int endParen = tokens.findRight(range);
				range.setFrom(parenPos + 1);
				while (range.getFrom() < endParen) {
					String tp = tokens.expectName(range, "parameter"); //$NON-NLS-1$
					templateArgs.add(tp);
					if (range.getFrom() == endParen) {
						break;
					}
					tokens.expectComma(range);
				}
				tokens.expectSymbol(range, ")"); //$NON-NLS-1$
			}

			// Collection flags are set from the template's own name, so only these built-in
			// template names count as lists, maps or sets.
			attributes.setList(StringOperator.equal(name, "List") || StringOperator.equal(name, "ListWithBase")); //$NON-NLS-1$ //$NON-NLS-2$
			attributes.setMap(StringOperator.equal(name, "Map") || StringOperator.equal(name, "MapFromObject") //$NON-NLS-1$ //$NON-NLS-2$
					|| StringOperator.equal(name, "MapFromString") || StringOperator.equal(name, "MapWithBase") //$NON-NLS-1$ //$NON-NLS-2$
					|| StringOperator.equal(name, "MapFromObjectWithBase") //$NON-NLS-1$
					|| StringOperator.equal(name, "MapFromStringWithBase")); //$NON-NLS-1$
			attributes.setSet(StringOperator.equal(name, "Set") || StringOperator.equal(name, "SetWithBase")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		//Process base class.
		String baseClass;
		// Base-class state. For templated bases, baseTemplate, argTokens and templateArgs are
		// filled below and applied once the ClassDef exists.
		Token baseToken = null;
		String javaSuperclass = null;
		String csSuperclass = null;
		String cppSuperclass = null;
		String jsSuperclass = null;
		String ocSuperclass = null;
		String swiftSuperclass = null;
		ClassDef baseTemplate = null;
		StringMap classTemplateAliasMap = StringMap.empty;
		TokenList argTokens = TokenList.empty;
		Type enumBase = null;
		// Enums must declare a base with ":"; other classes must continue with "extends",
		// "implements" or "{". At the end of the range the error points at the class keyword.
		if (isEnum) {
			if (range.getFrom() == range.getTo() || !tokens.get(range.getFrom()).isSymbol(":")) { //$NON-NLS-1$
				compiler.syntaxError(compiler.getErrorMessages().expectedSymbol(":"), //$NON-NLS-1$
						range.getFrom() == range.getTo() ? start.getLocation() : tokens
								.get(range.getFrom()).getLocation());
			}
		} else {
			if (range.getFrom() == range.getTo() || !tokens.get(range.getFrom()).isKeyword("extends") //$NON-NLS-1$
					&& !tokens.get(range.getFrom()).isKeyword("implements") //$NON-NLS-1$
					&& !tokens.get(range.getFrom()).isSymbol("{")) { //$NON-NLS-1$
				compiler.syntaxError(
						compiler.getErrorMessages().expectedOneOfTwo("extends", "{"), //$NON-NLS-1$ //$NON-NLS-2$
						range.getFrom() == range.getTo() ? start.getLocation() : tokens
								.get(range.getFrom()).getLocation());
			}
		}
		boolean hasExtends = isEnum ? tokens.optionalSymbol(range, ":") : tokens
				.optionalKeyword(range, "extends"); //$NON-NLS-1$
		// An interface may write "extends"; its names are read below as implemented interfaces
		// instead.
		if (hasExtends && isInterface) {
			//For an interface, "extends" is rewritten in place to "implements".
			range.setFrom(range.getFrom() - 1);
			// Stepping range.from back onto the consumed keyword and renaming it lets the
			// implements parsing below pick it up.
			tokens.get(range.getFrom()).setText("implements"); //$NON-NLS-1$
			hasExtends = false;
		}
		if (hasExtends) {
			String baseName;
			// baseClass starts as the written name; the branches below replace it for
			// language-specific and templated bases.
			baseClass = baseName = tokens.expectName(range, "base class"); //$NON-NLS-1$
			Token bt = tokens.get(range.getFrom() - 1);
			baseToken = bt;
			argTokens = new TokenList().withCompiler(compiler);
			if (isEnum) {
				// Enum bases map to byte, short, int, long or string types; any other base is
				// reported and enumBase stays null.
				switch (baseName) {
				case "byte": enumBase = Type.BYTE; break;  //$NON-NLS-1$
				case "short": enumBase = Type.SHORT; break;  //$NON-NLS-1$
				case "int": enumBase = Type.INT; break;  //$NON-NLS-1$
				case "long": enumBase = Type.LONG; break;  //$NON-NLS-1$
				case "string": enumBase = Type.STRING; break;  //$NON-NLS-1$
				default:
					compiler.typeError(compiler.getErrorMessages().expectedEnumType(), bt.getLocation());
					break;
				}
			} else if (StringOperator.equal(baseName, "java") //$NON-NLS-1$
					|| StringOperator.equal(baseName, "cpp") //$NON-NLS-1$
					|| StringOperator.equal(baseName, "cs") //$NON-NLS-1$
					|| StringOperator.equal(baseName, "js") //$NON-NLS-1$
					|| StringOperator.equal(baseName, "oc") //$NON-NLS-1$
					|| StringOperator.equal(baseName, "swift")) { //$NON-NLS-1$
				// "extends java(Name)" and its siblings set only that language's superclass and
				// leave baseClass null, so other targets see no base.
				tokens.expectSymbol(range, "("); //$NON-NLS-1$
				String baseLang = baseName;
				String langBaseName = tokens.expectName(range, "class"); //$NON-NLS-1$
				baseClass = null;
				tokens.expectSymbol(range, ")"); //$NON-NLS-1$
				if (NullableString.hasValue(baseLang, "java")) { //$NON-NLS-1$
					javaSuperclass = langBaseName;
				} else if (NullableString.hasValue(baseLang, "cpp")) { //$NON-NLS-1$
					cppSuperclass = langBaseName;
				} else if (NullableString.hasValue(baseLang, "cs")) { //$NON-NLS-1$
					csSuperclass = langBaseName;
				} else if (NullableString.hasValue(baseLang, "js")) { //$NON-NLS-1$
					jsSuperclass = langBaseName;
				} else if (NullableString.hasValue(baseLang, "oc")) { //$NON-NLS-1$
					ocSuperclass = langBaseName;
				} else if (NullableString.hasValue(baseLang, "swift")) { //$NON-NLS-1$
					swiftSuperclass = langBaseName;
				}
			} else if (range.getFrom() < range.getTo()
					&& tokens.get(range.getFrom()).isSymbol("(")) { //$NON-NLS-1$
				// A base followed by "(" is a template instantiation; templates themselves may not
				// extend one.
				if (isTemplate) {
					compiler.syntaxError(compiler.getErrorMessages().templateInheritance(), bt.getLocation());
				}
				// "Map" is resolved by its key type: range.from is on "(", so +1 is the key type
				// and +2 the token after it. "Map(string, User)" becomes MapFromString;
				// "Map(string?, User)" or "Map(Id, User)" becomes MapFromObject.
				if (StringOperator.equal(baseName, "Map")) { //$NON-NLS-1$
					if (range.getFrom() + 2 < range.getTo() && tokens
							.get(range.getFrom() + 1).hasName("string") //$NON-NLS-1$
							&& !tokens.get(range.getFrom() + 2).isSymbol("?")) { //$NON-NLS-1$
						baseName = "MapFromString"; //$NON-NLS-1$
					} else {
						baseName = "MapFromObject"; //$NON-NLS-1$
					}
				}
				// MapWithBase takes the base class first, so the key is at +3 and the token after
				// it at +4: "MapWithBase(Base, string, User)" becomes MapFromStringWithBase.
				if (StringOperator.equal(baseName, "MapWithBase")) { //$NON-NLS-1$
					if (range.getFrom() + 4 < range.getTo() && tokens
							.get(range.getFrom() + 3).hasName("string") //$NON-NLS-1$
							&& !tokens.get(range.getFrom() + 4).isSymbol("?")) { //$NON-NLS-1$
						baseName = "MapFromStringWithBase"; //$NON-NLS-1$
					} else {
						baseName = "MapFromObjectWithBase"; //$NON-NLS-1$
					}
				}
				ClassDef base = compiler.findTemplate(baseName, bt.getLocation());
				if (base != null) {
					// A mixin template found here is reported, since mixins are applied through a
					// "mixin" member.
					if (base.isMixinTemplate()) {
						compiler.typeError(compiler.getErrorMessages().expectedTemplateClassFoundMixin(baseName),
								bt.getLocation());
					}
					baseTemplate = base;
					templateArgs = new StringList();
					int baseParenPos = range.getFrom();
					tokens.expectSymbol(range, "("); //$NON-NLS-1$
					range.setFrom(baseParenPos);
					int baseEndParen = tokens.findRight(range);
					range.setFrom(baseParenPos + 1);
					// Each argument is read as a full type while argTokens keeps only its first
					// token, whose location later marks the matching alias.
					while (range.getFrom() < baseEndParen) {
						int argPos = range.getFrom();
						String baseArg = tokens.expectType(range);
						argTokens.add(tokens.get(argPos));
						templateArgs.add(baseArg);
						if (range.getFrom() == baseEndParen) {
							break;
						}
						tokens.expectComma(range);
					}
					tokens.expectSymbol(range, ")"); //$NON-NLS-1$
					// For the WithBase templates the first argument is the superclass; otherwise
					// the superclass is whatever the template itself extends.
					if (StringFunction.endsWith(baseName, "WithBase") && //$NON-NLS-1$
							templateArgs.length() != 0) {
						baseClass = templateArgs.get(0);
					} else {
						baseClass = base.getSuperName();
					}
				} else {
					compiler.typeError(compiler.getErrorMessages().undefinedTemplate(baseName),
							bt.getLocation());
				}
			}
		} else {
			// A class with no base gets none, except that exceptions default to extending the core
			// ExceptionBase class, unless the class is ExceptionBase itself.
			baseClass = null;
			if (isException && StringOperator.notEqual(name, "ExceptionBase")) { //$NON-NLS-1$
				baseClass = "xscript.core.ExceptionBase"; //$NON-NLS-1$
			}
		}

		//Process interfaces.
		StringList javaInterfaces = new StringList();
		StringList csInterfaces = new StringList();
		StringList ocInterfaces = new StringList();
		StringList swiftInterfaces = new StringList();
		// "implements A, java(...), B": plain names go to the script's own interface list, while a
		// name followed by "(" collects raw tokens up to the first ")" joined by single spaces
		// into that language's list. Language names other than java, cs, oc and swift are dropped.
		boolean hasImplements = tokens.optionalKeyword(range, "implements");
		if (hasImplements) {
			do {
				String iname = tokens.expectName(range, "interface");

				// Targeted interfaces with arbitrary tokens until )
				StringList itokens = new StringList();
				if (tokens.optionalSymbol(range, "(")) {
					while (!tokens.optionalSymbol(range, ")")) {
						Token token = tokens.get(range.getFrom());
						range.setFrom(range.getFrom() + 1);
						itokens.add(token.toString());
					}

					String jtokens = itokens.join(" ");
					switch (iname) {
					case "java":
						javaInterfaces.add(jtokens);
						break;
					case "cs":
						csInterfaces.add(jtokens);
						break;
					case "oc":
						ocInterfaces.add(jtokens);
						break;
					case "swift":
						swiftInterfaces.add(jtokens);
						break;
					}
				} else {
					xsImplements.add(iname);
				}
			} while (tokens.optionalSymbol(range, ","));
		}

		//Initialize the class and parse the body.
		ConstantDefList constantList = new ConstantDefList();
		VerbatimTokenList verbatimList = new VerbatimTokenList();
		MemberDefList memberList = MemberDefList.empty;
		AliasDefList aliasList = new AliasDefList();
		PropertyDefList propertyList = new PropertyDefList();
		FunctionDefList functionList = new FunctionDefList();

		// The ClassDef is created before the body so template application and member parsing can
		// add to its lists.
		ClassDef cls = createClass(compiler.isImporting(),
				ocSuperclass, isException, constantList, verbatimList, xsImplements,
				ocInterfaces, javaInterfaces, memberList, csInterfaces, aliasList,
				swiftInterfaces, packageName, compiler, isInterface, getNestingLevel(), csSuperclass,
				propertyList, isEnum, jsSuperclass, cppSuperclass, functionList, docText,
				isTemplate, name, start.getLocation(), attributes, templateArgs,
				javaSuperclass, swiftSuperclass);

		//If this is based on a template, instantiate that template editing in the
		//template as we go.
		if (baseTemplate != null) {
			// The templated base is applied before the body, so duplicate checks in the body
			// already see members supplied by the template, and mixins get a copy of this alias
			// map.
			classTemplateAliasMap = new StringMap();
			applyTemplate(cls, NullableObject.getValue(baseToken), baseTemplate,
					argTokens, templateArgs, classTemplateAliasMap);
		}

		// The range is narrowed to the inside of the braces for the body and restored at the end;
		// bodyEnd is the position endBlock returns for the closing brace.
		int bodyPos = range.getFrom();
		int bodyEnd = tokens.endBlock(range);
		int restoreTo = range.getTo();
		range.setFrom(bodyPos + 1);
		range.setTo(bodyEnd);

		//Deal with "#declare as" declaration attachments.
		while (range.getFrom() + 3 < range.getTo()
				&& tokens.get(
						range.getFrom()).isSymbol("#") //$NON-NLS-1$
				&& tokens.get(range.getFrom() + 1).isKeyword("declare") //$NON-NLS-1$
				&& tokens.get(range.getFrom() + 2).isKeyword("as") //$NON-NLS-1$
				&& (tokens.get(range.getFrom() + 3).isString() || tokens.get(
						range.getFrom() + 3).isQuoted())) {
			// Each leading '#declare as "text"' line sets the class declaration; with a following
			// "if (cond)" it is set only when the condition holds. Several such lines may appear
			// and the last one applied wins; an unconditional line takes four tokens.
			String declaration = tokens.get(range.getFrom() + 3).stringValue();
			if (range.getFrom() + 5 < range.getTo()
					&& tokens.get(range.getFrom() + 4).isKeyword("if") //$NON-NLS-1$
					&& tokens.get(range.getFrom() + 5).isSymbol("(")) { //$NON-NLS-1$
				int leftPos = range.getFrom() + 5;
				range.setFrom(leftPos);
				tokens.expectLeftParen(range);
				int rightPos = tokens.findMatching(leftPos, tokens.length());
				TokenList ifTokens = tokens.getRange(leftPos + 1, rightPos);
				if (ifTokens.length() == 0) {
					compiler.syntaxError(compiler.getErrorMessages().missingExpression(),
							tokens.get(rightPos).getLocation());
				}
				boolean useDeclararation = checkIfTrue(ifTokens);
				if (useDeclararation) {
					cls.setDeclaration(declaration);
				}
				range.setFrom(rightPos + 1);
				continue;
			}
			range.setFrom(range.getFrom() + 4);
			cls.setDeclaration(declaration);
		}

		//Compile enumeration members.
		setAccessQualifier("public"); //$NON-NLS-1$
		// Members of the body start out public, whatever qualifier was in force before the class.
		if (isEnum) {
			cls.setMemberList(new MemberDefList());
			boolean someWithValue = false;
			boolean someWithoutValue = false;
			while (range.getFrom() < range.getTo()) {
				boolean isOtherMember = false;
				// "@other" marks the enumeration open and adds no member.
				if (tokens.optionalSymbol(range, "@")) { //$NON-NLS-1$
					tokens.expectKeyword(range, "other"); //$NON-NLS-1$
					isOtherMember = true;
					cls.getAttributes().setOpenEnumeration(true);
				}
				if (!isOtherMember) {
					String memberName = tokens.expectName(range, "member");
					Token memberToken = tokens.get(range.getFrom() - 1);
					Type memberType = NullableObject.getValue(enumBase);
					MemberDef member = createMember(memberName, memberToken.getLocation(),
							compiler, memberType);
					String memberText = ""; //$NON-NLS-1$
					// The literal class is picked from the enum base's type code; a code with no
					// case throws UndefinedException.
					switch (memberType.getCode()) {
					case 5:
						member.setValue(new ByteLiteral());
						break;
					case 6:
						member.setValue(new ShortLiteral());
						break;
					case 7:
						member.setValue(new IntLiteral());
						break;
					case 8:
						member.setValue(new LongLiteral());
						break;
					case 1:
						member.setValue(new StringLiteral());
						break;
					default:
						throw new UndefinedException();
					}

					// Members must either all give an explicit "(value)" or none. A value may have
					// a leading "-", is read as a string or a number by base type, and numbers are
					// checked with NumberParser.isByte, isShort, isInt or isLong; string values
					// are always accepted.
					if (tokens.optionalSymbol(range, "(")) { //$NON-NLS-1$
						if (someWithoutValue) {
							compiler.syntaxError(compiler.getErrorMessages().enumValueAllOrNone(),
									memberToken.getLocation());
						}
						someWithValue = true;
						boolean negative = tokens.optionalSymbol(range, "-"); //$NON-NLS-1$
						memberText = memberType == Type.STRING ?
								tokens.expectString(range) : tokens.expectNumber(range, "member");
						if (negative) {
							memberText = CharBuffer.join2("-", memberText);
						}
						Token valueToken = tokens.get(range.getFrom() - 1);
						member.getValue().setLocation(valueToken.getLocation());
						boolean ok = false;
						switch (memberType.getCode()) {
						case 5:
							ok = NumberParser.isByte(memberText);
							break;
						case 6:
							ok = NumberParser.isShort(memberText);
							break;
						case 7:
							ok = NumberParser.isInt(memberText);
							break;
						case 8:
							ok = NumberParser.isLong(memberText);
							break;
						case 1:
							ok = true;
							break;
						default:
							throw new UndefinedException();
						}
						if (!ok) {
							compiler.typeError(compiler.getErrorMessages().expectedNumber(memberType.getName()),
									valueToken.getLocation());
						}
						tokens.expectRightParen(range);
					} else {
						// Without explicit values, string members take their own name and numeric
						// ones count from 1 by position: "red, green" gives 1 and 2. "@other"
						// entries add no member and so do not advance the count.
						if (someWithValue) {
							compiler.syntaxError(compiler.getErrorMessages().enumValueAllOrNone(),
									memberToken.getLocation());
						}
						someWithoutValue = true;
						member.getValue().setLocation(memberToken.getLocation());
						if (memberType == Type.STRING) {
							memberText = memberName;
						} else {
							memberText = IntFunction.toString(1 + cls.getMemberList().length());
						}
					}
					member.getValue().setCompiler(compiler);
					member.getValue().setType(memberType);
					member.getValue().setText(memberText);
					cls.getMemberList().add(member);
				}
				// ";" ends the member list, after which ordinary members may follow; otherwise
				// members are separated by commas.
				if (tokens.optionalSymbol(range, ";")) { //$NON-NLS-1$
					break;
				}
				if (range.getFrom() < range.getTo()) {
					tokens.expectSymbol(range, ","); //$NON-NLS-1$
				}
			}
		}

		//Aliases, nested classes, constants, properties, functions and accessors.
		FunctionDefList propAccessorList = new FunctionDefList();
		while (range.getFrom() < range.getTo()) {
			// Each round peeks at the next member keyword and lets the member parser consume its
			// doc text, attributes and body.
			String keyword = nextInnerDef(tokens, range);
			if (keyword != null) {
				// Alias names must be unique in the class, including aliases copied in from a
				// template.
				if (StringOperator.equal(keyword, "alias")) { //$NON-NLS-1$
					AliasDef a = parseAlias(tokens, range);
					AliasDef d = cls.findAlias(a.getName());
					if (d != null) {
						compiler.syntaxError(compiler.getErrorMessages().duplicateMember("alias", //$NON-NLS-1$
								StringFunction.toString(a.getName()), d.getLocation().toString()),
								a.getLocation());
					}
					cls.getAliasList().add(a);
					continue;
				}
				if (StringOperator.equal(keyword, "class")) { //$NON-NLS-1$
					// The nesting level grows only when the compiler targets nested classes and is
					// restored once the nested class is parsed.
					if (compiler.getTargetNestedClasses()) {
						setNestingLevel(getNestingLevel() + 1);
					}
					ClassDef nested = parseClass(tokens, range, "class", false, false); //$NON-NLS-1$
					if (compiler.getTargetNestedClasses()) {
						setNestingLevel(getNestingLevel() - 1);
					}
					// Disabled nested classes are parsed but not kept; the inherited flags below
					// are still applied to them.
					if (nested.getAttributes().isEnabled()) {
						cls.getNestedClasses().add(nested);
					}
					//A class nested into an "@internal class" type is @internal.
					if (cls.getAttributes().isInternal() && !nested.getAttributes().isInternal()) {
						nested.getAttributes().setInternal(true);
					}
					//A class nested into a "@hidden class" type is @hidden.
					if (cls.getAttributes().isHidden() && !nested.getAttributes().isHidden()) {
						nested.getAttributes().setHidden(true);
					}
					if (compiler.TRACE()) {
						compiler.trace(CharBuffer.join2("Continue class: ", cls.getName())); //$NON-NLS-1$
					}
					continue;
				}
				// Disabled constants are dropped without any duplicate check.
				if (StringOperator.equal(keyword, "constant")) { //$NON-NLS-1$
					ConstantDef c = parseConstant(tokens, range);
					if (c.getAttributes().isEnabled()) {
						ConstantDef existing = cls.findConstant(c.getName());
						if (existing != null) {
							compiler.syntaxError(
									compiler.getErrorMessages().duplicateMember("constant", //$NON-NLS-1$
											StringFunction.toString(c.getName()), existing
											.getLocation().toString()), c.getLocation());
						}
						cls.getConstantList().add(c);
					}

					continue;
				}
				if (StringOperator.equal(keyword, "property")) { //$NON-NLS-1$
					PropertyDef p = parseProperty(tokens, range, cls);
					if (p.getAttributes().isEnabled()) {
						PropertyDef existingProperty = cls.findProperty(p.getName());
						// A duplicate property is reported only when static-ness matches and the
						// existing one belongs to this class; a static and an instance property
						// may share a name, which is handled after the body loop.
						if (existingProperty != null &&
								existingProperty.getAttributes().isStatic() ==
								p.getAttributes().isStatic() &&
								NullableObject.hasValue(existingProperty.getParentClass(), cls)) {
							compiler.syntaxError(
									compiler.getErrorMessages().duplicateMember("property", //$NON-NLS-1$
											StringFunction.toString(p.getName()),
											existingProperty.getLocation().toString()),
									p.getLocation());
						}
						p.setParentClass(cls);
						cls.getPropertyList().add(p);
					}
					continue;
				}
				// Functions follow the same duplicate rule, keyed on name and static-ness.
				if (StringOperator.equal(keyword, "function")) { //$NON-NLS-1$
					FunctionDef f = parseFunction(tokens, range, false, false, false, cls);
					if (f.getAttributes().isEnabled()) {
						FunctionDef existingFunction = cls.findFunction(f.getName());
						if (existingFunction != null &&
								existingFunction.getAttributes().isStatic() ==
								f.getAttributes().isStatic() &&
								NullableObject.hasValue(existingFunction.getParentClass(), cls)) {
							compiler.syntaxError(
									compiler.getErrorMessages().duplicateMember("function", //$NON-NLS-1$
											StringFunction.toString(f.getName()),
											existingFunction.getLocation().toString()),
									f.getLocation());
						}
						f.setParentClass(cls);
						cls.getFunctionList().add(f);
					}
					// In a test class generating JavaScript every function is jsAsync, enabled or
					// not.
					if (attributes.getTest() && compiler.getGenerateJS()) {
						f.getAttributes().setJsAsync(true);
					}
					continue;
				}
				// Constructors never throw and only one is allowed; the enabled one becomes cls's
				// constructor and is also listed as a function.
				if (StringOperator.equal(keyword, "new")) { //$NON-NLS-1$
					FunctionDef constructor = parseFunction(tokens, range, true, false, false, cls);
					constructor.getAttributes().setNoThrows(true);
					if (constructor.getAttributes().isEnabled()) {
						FunctionDef existingConstructor = cls.getConstructor();
						if (existingConstructor != null) {
							compiler.syntaxError(compiler.getErrorMessages().duplicateMember(
									"'new' function (constructor)", //$NON-NLS-1$
									StringFunction.toString(constructor.getName()),
									existingConstructor.getLocation().toString()),
									constructor.getLocation());
						}
						cls.setConstructor(constructor);
						constructor.setConstructor(true);
						cls.getFunctionList().add(constructor);
					}
					continue;
				}
				// "get name()" must follow its property. The getter adopts the property's
				// attributes object, then noThrows and the property's type name. It goes into
				// propAccessorList even when disabled, for the has/is renaming below.
				if (StringOperator.equal(keyword, "get")) { //$NON-NLS-1$
					FunctionDef getterFn = parseFunction(tokens, range, false, true, false, cls);
					getterFn.getAttributes().setNoThrows(true);
					PropertyDef getterProperty = NullableObject.getValue(
							getterFn.getForProperty());
					if (getterProperty.getAttributes().isEnabled()) {
						FunctionDef existingGetter = getterProperty.getGetter();
						if (existingGetter != null) {
							compiler.syntaxError(
									compiler.getErrorMessages().duplicateMember("'get' accessor", //$NON-NLS-1$
											StringFunction.toString(existingGetter.getName()),
											existingGetter.getLocation().toString()),
									getterFn.getLocation());
						}
						getterProperty.setGetter(getterFn);
						getterFn.setAttributes(getterProperty.getAttributes());
						getterFn.getAttributes().setNoThrows(true);
						getterFn.setGetter(true);
						getterFn.setTypeName(getterProperty.getTypeName());
						cls.getFunctionList().add(getterFn);
					}
					propAccessorList.add(getterFn);
					continue;
				}
				// "set name(value)" is handled the same way; a setter on a readonly property is
				// reported, and the single parameter gets the property's type.
				if (StringOperator.equal(keyword, "set")) { //$NON-NLS-1$
					FunctionDef setterFn = parseFunction(tokens, range, false, false, true, cls);
					setterFn.getAttributes().setNoThrows(true);
					PropertyDef setterProperty = NullableObject.getValue(
							setterFn.getForProperty());
					if (setterProperty.getAttributes().isEnabled()) {
						FunctionDef existingSetter = setterProperty.getSetter();
						if (existingSetter != null) {
							compiler.syntaxError(
									compiler.getErrorMessages().duplicateMember("'set' accessor", //$NON-NLS-1$
											StringFunction.toString(existingSetter.getName()),
											existingSetter.getLocation().toString()),
									setterFn.getLocation());
						}
						if (setterProperty.getAttributes().isReadonly()) {
							compiler.syntaxError(
									compiler.getErrorMessages().readonlySetAccessor(setterFn.getName()),
									setterFn.getLocation());
						}
						setterProperty.setSetter(setterFn);
						setterFn.setAttributes(setterProperty.getAttributes());
						setterFn.getAttributes().setNoThrows(true);
						setterFn.setSetter(true);
						CodeParameter param = setterFn.getParameters().get(0);
						param.setTypeName(setterProperty.getTypeName());
						cls.getFunctionList().add(setterFn);
					}
					propAccessorList.add(setterFn);
					continue;
				}
				// Verbatim members: text starting "classAttributes:" becomes a class annotation,
				// but only for a language currently being generated, and is never kept as verbatim
				// code. Other verbatim tokens join the class's verbatim list.
				if (StringOperator.equal(keyword, "verbatim")) { //$NON-NLS-1$
					Ignore.valueOf_string(parseDocText(tokens, range));
					Token verbatimToken = tokens.get(range.getFrom());
					if (!verbatimToken.isVerbatim()) {
						compiler.syntaxError(compiler.getErrorMessages().expectedInner(),
								verbatimToken.getLocation());
					}
					VerbatimToken verbatim = Any_as_compiler_VerbatimToken.cast(verbatimToken);
					String tt = StringFunction.trim(verbatim.getText());
					String lang = verbatim.getLanguage();
					boolean isAnnotation = false;
					if (StringFunction.startsWith(tt, "classAttributes:")) { //$NON-NLS-1$
						tt = StringFunction.trim(StringFunction.slice(
								tt, "classAttributes:".length())); //$NON-NLS-1$
						if (((compiler.getGenerateJava() && StringOperator.equal(lang, "java")) //$NON-NLS-1$
							|| (compiler.getGenerateCS() && StringOperator.equal(lang, "cs")) //$NON-NLS-1$
							|| (compiler.getGenerateOC() && StringOperator.equal(lang, "oc"))
								|| (compiler.getGenerateSwift() && StringOperator.equal(lang, "swift")))) {
							cls.getAnnotations().add(tt);
						}
						isAnnotation = true;
					}
					if (!isAnnotation) {
						cls.getVerbatimList().add(verbatim);
					}
					range.setFrom(range.getFrom() + 1);
					continue;
				}
				// "mixin Name(args);": the template must exist and be a mixin, and its arguments
				// are read like a templated base's.
				if (StringOperator.equal(keyword, "mixin")) { //$NON-NLS-1$
					Ignore.valueOf_boolean(parseAccessMode(tokens, range, range.getFrom()));
					tokens.expectKeyword(range, "mixin"); //$NON-NLS-1$
					String mixinTemplateName = tokens.expectName(range, "mixin template"); //$NON-NLS-1$
					Token mixinNameToken = tokens.get(range.getFrom() - 1);
					ClassDef mixinTemplate = compiler.findTemplate(mixinTemplateName,
							mixinNameToken.getLocation());
					if (mixinTemplate == null) {
						compiler.typeError(compiler.getErrorMessages().undefinedTemplate(mixinTemplateName),
								mixinNameToken.getLocation());
					}
					ClassDef mixinClass = NullableObject.getValue(mixinTemplate);
					if (!mixinClass.isMixinTemplate()) {
						compiler.typeError(compiler.getErrorMessages().expectedMixinTemplateFoundClass(
								mixinTemplateName), mixinNameToken.getLocation());
					}
					StringList mixinTemplateArgs = new StringList();
					TokenList mixinArgTokens = new TokenList().withCompiler(compiler);
					if (tokens.optionalSymbol(range, "(")) { //$NON-NLS-1$
						int mixinParenPos = range.getFrom() - 1;
						range.setFrom(mixinParenPos);
						int mixinEndParen = tokens.findRight(range);
						range.setFrom(mixinParenPos + 1);
						while (range.getFrom() < mixinEndParen) {
							int mixinArgPos = range.getFrom();
							String mixinArg = tokens.expectType(range);
							mixinArgTokens.add(tokens.get(mixinArgPos));
							mixinTemplateArgs.add(mixinArg);
							if (range.getFrom() == mixinEndParen) {
								break;
							}
							tokens.expectComma(range);
						}
						tokens.expectSymbol(range, ")"); //$NON-NLS-1$
					}
					tokens.expectSemicolon(range);
					// The mixin works on a copy of the alias map built for a templated base, if
					// any, so it sees those bindings while its own additions stay out of that map.
					StringMap mixinTemplateAliasMap = classTemplateAliasMap.copy();
					applyTemplate(cls, mixinNameToken, mixinClass,
							mixinArgTokens, mixinTemplateArgs, mixinTemplateAliasMap);
					continue;
				}
				// Reached when the keyword found has no branch here; the error points at the token
				// at the current position.
				Token unexpectedToken = tokens.get(range.getFrom());
				compiler.syntaxError(compiler.getErrorMessages().unexpectedToken(unexpectedToken.getText()),
						unexpectedToken.getLocation());
			} else {
				// With no member keyword left, trailing doc comments are consumed; reaching the
				// end of the body ends the loop, and any other leftover token is reported.
				docText = parseDocText(tokens, range);
				if (range.getFrom() == range.getTo()) {
					break;
				}
				Token expectedToken = tokens.get(range.getFrom());
				compiler.syntaxError(compiler.getErrorMessages().expectedInner(), expectedToken.getLocation());
				continue;
			}
		}

		//If a static property has the same name as an instance property, the static
		//property gets a mangled static_<name> field.
		PropertyDefList propertyList2 = cls.getPropertyList();
		// After the body each property is checked for how it is stored; a later rule can make a
		// property a field that an earlier rule left alone.
		int propertyCount2 = propertyList2.length();
		for (int propertyIndex2 = 0; propertyIndex2 < propertyCount2; propertyIndex2++) {
			PropertyDef prop = propertyList2.get(propertyIndex2);
			// A static property sharing its name with an instance property is flagged and, unless
			// it is a meta property, its field name gets the "static_" prefix so the two fields do
			// not collide.
			if (prop.getAttributes().isStatic()) {
				PropertyDef sameNameProp = cls
						.findPropertyMustBe(prop.getName(), true, false);
				if (sameNameProp != null && !sameNameProp.getAttributes().isStatic()) {
					prop.setStaticWithSameNameAsInstance(true);
					if (!prop.getAttributes().getMetaProperty()) {
						prop.setField(CharBuffer.join2("static_", prop.getField())); //$NON-NLS-1$
					}
				}
			}
			// @javaField and, below, @metaProperty force a field named by compiler.targetField
			// when generating Java; readonly meta properties also become final.
			if (prop.getAttributes().getJavaField() && compiler.getGenerateJava()) {
				prop.setField(true);
				prop.setField(compiler.targetField(prop
						.getName()));
			}
			if (prop.getAttributes().getMetaProperty() && compiler.getGenerateJava()) {
				prop.setField(true);
				prop.setField(compiler.targetField(prop
						.getName()));
				if (prop.getAttributes().isReadonly()) {
					prop.getAttributes().setFinal(true);
				}
			}
			//For Java and Swift: static readonly properties without getter become final fields.
			if (!prop.isField() && !(compiler.getGenerateJava() && prop.isImported()) &&
					prop.getGetter() == null && prop.getAttributes().isStatic() && prop
					.getAttributes().isReadonly() && (compiler.getGenerateJava() || compiler
							.getGenerateSwift())) {
				// For Java and Swift a static readonly property without getter becomes a final
				// field, except imported properties under Java.
				prop.setField(true);
				prop.setField(compiler.targetField(prop
						.getName()));
				prop.getAttributes().setFinal(true);
			}
			//optionalMutex
			if (!prop.isField() && StringFunction.startsWith(prop.getName(), "optionalMutex")) {
				prop.setField(true);
				prop.setField(compiler.targetField(prop
						.getName()));
			}
			// A plain property (no accessors, no special storage or locking attribute, not
			// abstract or readonly) becomes a field when it is private or Swift is generated, and
			// it is nullable, of a builtin type other than object and exception, or has an initial
			// value. A private "count: int" thus becomes a field.
			if (!prop.isField() && prop.getGetter() == null && prop.getSetter() == null
					&& prop.getAttributes().optionalMutex == null
					&& !prop.getAttributes().isAbstract() && !prop
					.getAttributes().isReadonly() && !prop.getAttributes().isAtomic() && !prop
					.getAttributes().getThreadLocal() && !prop.getAttributes().getStaticLock() &&
					!prop.getAttributes().getInstanceLock() && !prop.getAttributes()
					.getWeakReference()) {
				boolean accessOK = prop.getAttributes().isPrivate() || compiler
						.getGenerateSwift();
				if (accessOK && (StringFunction.endsWith(prop.getTypeName(), "?") || //$NON-NLS-1$
						(BuiltinTypes.get(prop.getTypeName()) != null &&
								StringOperator.notEqual(prop.getTypeName(), "object") &&  //$NON-NLS-1$
								StringOperator.notEqual(prop.getTypeName(), "exception")) //$NON-NLS-1$
						|| prop.getValueTokens() != null || prop.getValue() != null)) {
					prop.setField(true);
					prop.setField(compiler.targetField(prop
							.getName()));
				}
			}
			//Static readonly properties without getter are tagged as Java fields.
			if (prop.getGetter() == null && !prop.isImported() && prop.getAttributes().isStatic() &&
					prop.getAttributes().isReadonly()) {
				// Every non-imported static readonly property without getter is tagged as a Java
				// field, whatever language is generated.
				prop.getAttributes().setJavaField(true);
			}
		}

		//Ensure that all functions have an explicit throws attribute or none do.
		boolean anyFunctionHasThrowsAttribute = false;
		// Throws rules: if any function lists exceptions, the class may not itself declare throws
		// or noThrows, and each non-accessor function must state its own throws attribute.
		FunctionDefList throwsFunctions = cls.getFunctionList();
		int throwsFunctionCount = throwsFunctions.length();
		for (int throwsFunctionIndex = 0; throwsFunctionIndex < throwsFunctionCount; throwsFunctionIndex++) {
			FunctionDef throwsFunction = throwsFunctions.get(throwsFunctionIndex);
			if (throwsFunction.getAttributes().getThrowsList().length() != 0) {
				anyFunctionHasThrowsAttribute = true;
			}
		}
		if (anyFunctionHasThrowsAttribute && (cls.getAttributes().getNoThrows()
				|| cls.getAttributes().getThrowsList().length() != 0)) {
			compiler.syntaxErrorCanContinue(compiler.getErrorMessages().mustNotHaveThrows(),
					cls.getLocation());
		}

		//Flag static functions named like instance functions; check and default throws attributes.
		FunctionDefList accessFunctions = cls.getFunctionList();
		int accessFunctionCount = accessFunctions.length();
		// Static functions sharing a name with an instance function are flagged, as for
		// properties.
		for (int accessFunctionIndex = 0; accessFunctionIndex < accessFunctionCount; accessFunctionIndex++) {
			FunctionDef accessFunction = accessFunctions.get(accessFunctionIndex);
			if (accessFunction.getAttributes().isStatic()) {
				FunctionDef g = cls.findFunctionMustBe(accessFunction.getName(), true, false);
				if (g != null && !g.getAttributes().isStatic()) {
					accessFunction.setStaticWithSameNameAsInstance(true);
				}
			}
			// Only functions with neither noThrows nor a throws list are checked, and getters and
			// setters are exempt. In a noThrows class, which includes every exception class, they
			// default to noThrows.
			if (!accessFunction.getAttributes().getNoThrows() && accessFunction.getAttributes()
					.getThrowsList().length() == 0 && !accessFunction.isGetter() && !accessFunction
					.isSetter()) {
				if (anyFunctionHasThrowsAttribute) {
					compiler.syntaxErrorCanContinue(compiler.getErrorMessages().mandatoryThrows(),
							accessFunction.getLocation());
				}
				if (cls.getAttributes().getNoThrows()) {
					accessFunction.getAttributes().setNoThrows(true);
				}
			}
		}

		// Java only: properties named "has..." and "is..." with the same suffix are flagged so
		// their accessors avoid bean-style names. The first pass collects suffixes by prefix, the
		// second flags any property whose suffix was collected under the other prefix: "hasValue"
		// and "isValue" both get flagged, provided compiler.hasPrefixThenUnderUpper accepts both
		// names.
		if (compiler.getGenerateJava()) {
			//Suffixes registry for has/is accessor naming for has/is conflict.
			StringSet hasSuffixes = new StringSet();
			StringSet isSuffixes = new StringSet();

			//Collect suffixes on the first pass and flag has/is conflicts on the
			//second pass.

			for (int pass = 1; pass <= 2; pass++) {
				PropertyDefList javaPropertyList = cls.getPropertyList();
				int javaPropertyCount = javaPropertyList.length();
				for (int javaPropertyIndex = 0; javaPropertyIndex < javaPropertyCount; javaPropertyIndex++) {
					PropertyDef javaProp = javaPropertyList.get(javaPropertyIndex);
					String propName = javaProp.getName();
					String mySuffix = null;
					StringSet mySuffixes = StringSet.empty;
					String otherPrefix = null;
					StringSet otherSuffixes = StringSet.empty;
					if (compiler.hasPrefixThenUnderUpper(propName, "has")) { //$NON-NLS-1$
						mySuffix = StringFunction.slice(propName, 3);
						mySuffixes = hasSuffixes;
						otherPrefix = "is"; //$NON-NLS-1$
						otherSuffixes = isSuffixes;
					} else if (compiler.hasPrefixThenUnderUpper(propName, "is")) { //$NON-NLS-1$
						mySuffix = StringFunction.slice(propName, 2);
						mySuffixes = isSuffixes;
						otherPrefix = "has"; //$NON-NLS-1$
						otherSuffixes = hasSuffixes;
					}

					if (mySuffix != null && otherPrefix != null) {
						if (pass == 1) {
							mySuffixes.add(mySuffix);
						} else {
							if (otherSuffixes.has(mySuffix)) {
								javaProp.setNoJavaBeanStyleNaming_has_is(true);
							}
						}
					}
				}
			}
		}

		//Rename accessors of properties with has/is conflicts.
		int accessor_count = propAccessorList.length();
		// Accessors of flagged properties are renamed: one returning void takes
		// compiler.targetSetter's name, any other takes targetGetter's.
		for (int accessor_index = 0; accessor_index < accessor_count; accessor_index++) {
			FunctionDef accessor = propAccessorList.get(accessor_index);
			PropertyDef fp = accessor.getForProperty();
			if (fp != null && fp.getNoJavaBeanStyleNaming_has_is()) {
				accessor.setName(
						StringOperator.equal(accessor.getTypeName(), Type.VOID.getName()) ?
								compiler.targetSetter(fp) : compiler.targetGetter(fp));
			}
		}

		//Restore token range to where we were before diving into the body.
		range.setFrom(bodyEnd + 1);
		// The outer range resumes just past the body's closing brace.
		range.setTo(restoreTo);

		//Set the enum base or the superclass.
		if (isEnum) {
			// Enums record their base type; other classes record the superclass name, which may be
			// null.
			cls.setEnumBase(NullableObject.getValue(enumBase));
		} else {
			cls.setSuperName(baseClass);
		}
		// Templates are stored by name in the compiler's template classes.
		if (isTemplate) {
			compiler.getTemplateClasses().set(cls.getName(), cls);
		}
		// The qualifier in force before the class comes back for the definitions that follow it.
		setAccessQualifier(saveAccess);
		return cls;
	}

	/**
	 * Parse constant definition.
	 *
	 * @param tokens tokens
	 * @param range range
	 * @return constant definition
	 */
	public ConstantDef parseConstant(TokenList tokens, TokenRange range) {
		// Syntax "constant Name : Type = value;", with an optional "@file" and then "@xmlc" before
		// the value. The doc comments read first belong to the constant.
		Compiler compiler = getCompiler();

		//The doc comment goes with the constant, not with the class.
		String docText = parseDocText(tokens, range);
		Attributes attributes = parseAttributes(tokens, range);
		// Constants take the current access mode, and a hidden one gets "@hidden" as its whole doc
		// text.
		applyAccessMode(attributes);
		if (attributes.isHidden()) {
			docText = "@hidden"; //$NON-NLS-1$
		}
		tokens.expectInnerKeyword(range, "constant"); //$NON-NLS-1$
		Token start = tokens.get(range.getFrom() - 1);
		Location location = start.getLocation();
		String name = tokens.expectName(range, "constant"); //$NON-NLS-1$
		if (compiler.TRACE()) {
			compiler.trace(CharBuffer.join2("Parsing constant: ", name)); //$NON-NLS-1$
		}
		tokens.expectColon(range);
		int typePos = range.getFrom();
		String typeName = tokens.expectType(range);
		// Constants need a basic, non-optional type; "int?" or a class type is reported.
		if (!BuiltinTypes.isBasic(typeName) || StringFunction.endsWith(typeName, "?")) { //$NON-NLS-1$
			Token typeToken = tokens.get(typePos);
			compiler.typeError(compiler.getErrorMessages().typeIsNotBasic(typeName), typeToken
					.getLocation());
		}
		// endMember returns the position of the closing ";"; the value is everything between the
		// current position and it.
		int semiPos = tokens.endMember(range, "constant", start); //$NON-NLS-1$

		//Check imported constant for missing value.
		if (!compiler.isImporting() || range.getFrom() < semiPos) {
			// While importing a constant may omit "= value"; otherwise "=" is required.
			tokens.expectEqual(range);
		}
		TokenList valueTokens;
		boolean valueFromFile = false;

		//Optional @file value.
		if (tokens.optionalSymbol(range, "@")) { //$NON-NLS-1$
			// "@file" takes the value from a file and is allowed only for string and binary
			// constants.
			tokens.expectKeyword(range, "file"); //$NON-NLS-1$
			if (StringOperator.notEqual(typeName, "string") && //$NON-NLS-1$
					StringOperator.notEqual(typeName, "binary")) { //$NON-NLS-1$
				Token errorToken = tokens.get(range.getFrom() - 1);
				compiler.syntaxError(compiler.getErrorMessages().unexpectedFileValue(typeName), errorToken
						.getLocation());
			}
			valueFromFile = true;
		}

		//Optional xmlc command.
		boolean xmlCompress = false;
		// A second "@" must be "@xmlc", which compacts XML file content; any other name is
		// reported.
		if (tokens.optionalSymbol(range, "@")) { //$NON-NLS-1$
			if (tokens.optionalKeyword(range, "xmlc")) { //$NON-NLS-1$
				xmlCompress = true;
			} else {
				String keyword = tokens.expectName(range, "file processing command"); //$NON-NLS-1$
				Token errorToken = tokens.get(range.getFrom() - 1);
				compiler.syntaxError(compiler.getErrorMessages().unknownAttribute(keyword),
						errorToken.getLocation());
			}
		}
		valueTokens = tokens.getRange(range.getFrom(), semiPos);
		// An empty value is an error except while importing.
		if (valueTokens.length() == 0 && !compiler.isImporting()) {
			Token errorToken = tokens.get(range.getFrom());
			compiler.syntaxError(compiler.getErrorMessages().expectedValue("constant"), errorToken //$NON-NLS-1$
					.getLocation());
		}

		//Read constant value in from an external file.
		if (valueFromFile) {
			// The value tokens are folded to a string literal holding the file name; anything else
			// is reported.
			Token fileToken = valueTokens.get(0);

			//Evaluate the file name expression.
			Value fileValue = createValueParser(compiler).parseAll(valueTokens);
			if (!(fileValue instanceof StringLiteral)) {
				getCompiler().syntaxError(
						getCompiler().getErrorMessages().expectedFileName(), fileToken.getLocation());
			}
			String file = Any_as_compiler_StringLiteral.cast(fileValue).getText();

			//Resolve relative and absolute paths.
			file = StringFunction.replaceAll(file, "\\", "/");
			// Backslashes become "/", and a path not starting with "/" and holding no ":/" is
			// resolved against the directory of the source file: source "src/a/b.xs" with value
			// "data.xml" gives "src/a/data.xml".
			if (!StringFunction.startsWith(file, "/") && StringFunction.indexOf(file, ":/") == -1) {
				String parentFile = fileToken.getLocation().getFile();
				parentFile = StringFunction.replaceAll(parentFile, "\\", "/");
				int slash = StringFunction.lastIndexOf(parentFile, "/");
				if (slash != -1) {
					file = CharBuffer.join2(
							StringFunction.substring(parentFile, 0, slash + 1),
							file);
				}
			}
			file = FileManager.resolveName(file);

			//Resolve base name.
			if (!FileManager.fileExists(file)) {
				// If that file does not exist, each source directory is tried with the unqualified
				// name and the first existing one wins; when none exists the last candidate is
				// kept and handed to checkExists.
				StringList dirs = compiler.getSourceDirs();
				int dirCount = dirs.length();
				for (int dirIndex = 0; dirIndex < dirCount; dirIndex++) {
					String dir = dirs.get(dirIndex);
					file = FileManager.resolveName(CharBuffer.join3(dir, "/",
							FileManager.unqualifiedName(file)));
					if (FileManager.fileExists(file)) {
						break;
					}
				}
			}

			if (compiler.VERBOSE()) {
				compiler.reading(file);
			}
			compiler.checkExists(file, fileToken
					.getLocation());

			//Read file contents to string or byte array.
			if (StringOperator.equal(typeName, "binary")) { //$NON-NLS-1$
				// Binary files are replaced by the four tokens base16Binary, "(", the hex text
				// from Base16Binary.format of the file bytes, and ")".
				byte[] fileData = DataFileReader.readFile(file);

				//Replace the value with base16Binary(<hex>).
				String hexValue = Base16Binary.format(fileData);
				valueTokens.clear();
				valueTokens.add(createToken(fileToken.getLocation(), "base16Binary", 4)); //$NON-NLS-1$
				valueTokens.add(createToken(fileToken.getLocation(), "(", 9)); //$NON-NLS-1$
				valueTokens.add(createToken(fileToken.getLocation(), hexValue, 8));
				valueTokens.add(createToken(fileToken.getLocation(), ")", 9)); //$NON-NLS-1$
			} else {

				//Replace the value with the file text as a string.
				String fileText = TextFileReader.readFile(file);
				// With @xmlc the text is parsed as XML and compacted, dropping comments and mixed
				// content, before it is stored.
				if (xmlCompress) {
					XmlDocument xml = XmlDocument.parse(fileText);
					XmlCompression.compress(xml, createCompressionOptions(true, true));
					fileText = xml.toString();
				}
				// Text files become one string token whose text is the JavaScript code for the
				// string, from StringLiteral.jsCode, and whose value is the raw file text.
				Value textValue = StringLiteral.withText(fileText).withContext(fileValue);
				valueTokens.clear();
				valueTokens.add(createStringToken(fileToken.getLocation(),
						textValue.jsCode(), 8, fileText));
			}
		}
		// The constant counts as imported when the compiler is importing.
		ConstantDef c = createConstant(compiler.isImporting(), docText, name, typeName,
				location, attributes, valueTokens, compiler);
		// Parsing continues after the ";".
		range.setFrom(semiPos + 1);
		return c;
	}

	/**
	 * Parse and process documentation text.
	 *
	 * @param tokens tokens
	 * @param range range
	 * @return documentation text
	 */
	public String parseDocText(TokenList tokens, TokenRange range) {
		// Collects doc text from consecutive comment tokens at range.from. Only lines starting
		// with "!" after trimming count, minus the "!" and one following space, each ending in
		// "\n": "! Returns the size." gives "Returns the size.\n". Other lines are dropped, and
		// the result is "" when none qualifies.
		CharBuffer text = new CharBuffer();
		int n = range.getTo();
		while (range.getFrom() < n) {
			int i = range.getFrom();
			Token t = tokens.get(i);
			// Access markers between doc comments are applied and skipped.
			if (parseAccessMode(tokens, range, i)) {
				continue;
			}
			if (t.isComment()) {
				StringList commentLines = StringList.split(t.getText(), "\n");
				int commentCount = commentLines.length();
				for (int commentIndex = 0; commentIndex < commentCount; commentIndex++) {
					String comment = commentLines.get(commentIndex);
					comment = StringFunction.trim(comment);
					if (StringFunction.startsWith(comment, "!")) { //$NON-NLS-1$
						comment = StringFunction.substring(comment, StringFunction.startsWith(
								comment, "! ") ? 2 : 1); //$NON-NLS-1$
						text.append(comment);
						text.append("\n");
					}
				}
				range.setFrom(i+1);
			} else {
				// The first token that is neither a comment nor an access marker ends the doc text
				// and stays unconsumed.
				break;
			}
		}
		return text.toString();
	}

	/**
	 * Parse function definition.
	 *
	 * @param tokens tokens
	 * @param range range
	 * @param isNew self-explanatory
	 * @param isGetter self-explanatory
	 * @param isSetter self-explanatory
	 * @param inClass enclosing class
	 * @return function definition
	 */
	public FunctionDef parseFunction(TokenList tokens, TokenRange range, boolean isNew,
			boolean isGetter, boolean isSetter, ClassDef inClass) {
		// Parses "function name(params): Type {body}", "new(params) {body}", "get name() {body}"
		// or "set name(value) {body}", with ";" in place of the body for imported or abstract
		// functions. For accessors the property must already be in inClass; the name becomes the
		// compiler's target getter or setter name and the property's static flag is copied.
		Compiler compiler = getCompiler();
		String docText = parseDocText(tokens, range);
		Attributes attributes = parseAttributes(tokens, range);
		applyAccessMode(attributes);
		if (attributes.isHidden()) {
			docText = "@hidden"; //$NON-NLS-1$
		}
		// The keyword expected follows the flags in the order new, get, set; at most one of them
		// is expected to be true.
		tokens.expectInnerKeyword(range, isNew ? "new" : isGetter ? "get" : isSetter ? "set"
				: "function"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		Token start = tokens.get(range.getFrom() - 1);
		// Constructors are always named "new" and have no name token.
		String name = isNew ? "new" : tokens.expectName(range, "function"); //$NON-NLS-1$ //$NON-NLS-2$
		if (compiler.TRACE()) {
			compiler.trace(CharBuffer.join6("Parsing ", !isGetter && !isSetter ? "function" //$NON-NLS-1$ //$NON-NLS-2$
					: "accessor", ": ", isGetter ? "get " : "", isSetter ? "set " : "", name)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		PropertyDef forProperty = null;
		if (isGetter) {
			PropertyDef fp = inClass.findProperty(name);
			if (fp == null) {
				compiler.syntaxError(compiler.getErrorMessages().accessorBeforeProperty(name, "get"), //$NON-NLS-1$
						start.getLocation());
			} else {
				forProperty = fp;
				name = compiler.targetGetter(fp);
				attributes.setStatic(fp.getAttributes().isStatic());
			}

		}
		if (isSetter) {
			PropertyDef fp = inClass.findProperty(name);
			if (fp == null) {
				compiler.syntaxError(compiler.getErrorMessages().accessorBeforeProperty(name, "set"), //$NON-NLS-1$
						start.getLocation());
			} else {
				forProperty = fp;
				name = compiler.targetSetter(fp);
				attributes.setStatic(fp.getAttributes().isStatic());
			}

		}

		//equals, hashCode and instance toString never throw.
		if (StringOperator.equal(name, "equals") //$NON-NLS-1$
				|| StringOperator.equal(name, "hashCode") //$NON-NLS-1$
				|| (StringOperator.equal(name, "toString") && //$NON-NLS-1$
				!attributes.isStatic())) {
			// equals, hashCode and instance toString never throw; for accessors the test sees the
			// already translated name.
			attributes.setNoThrows(true);
		}
		// Parameters run up to the matching ")": getters take none, setters exactly one without a
		// type, others "name: Type" with an optional "= default".
		int parenPos = range.getFrom();
		tokens.expectSymbol(range, "("); //$NON-NLS-1$
		range.setFrom(parenPos);
		int endParen = tokens.findRight(range);
		range.setFrom(parenPos + 1);
		CodeParameterList parameters = new CodeParameterList().withCompiler(getCompiler())
				.withLocation(start.getLocation());
		while (range.getFrom() < endParen) {
			if (isGetter) {
				compiler.syntaxError(compiler.getErrorMessages().unexpectedParameterGet(), tokens.get(
						range.getFrom()).getLocation());
			}
			if (isSetter && parameters.length() != 0) {
				compiler.syntaxError(compiler.getErrorMessages().unexpectedParameterSet(), tokens.get(
						range.getFrom()).getLocation());
			}
			String paramName = tokens.expectName(range, "parameter"); //$NON-NLS-1$
			boolean restParam = false;
			// A "..." prefix on the name marks a rest parameter and is stripped: "...items"
			// becomes rest parameter "items".
			if (StringFunction.startsWith(paramName, "...")) { //$NON-NLS-1$
				paramName = StringFunction.slice(paramName, "...".length()); //$NON-NLS-1$
				restParam = true;
			}
			Token nameToken = tokens.get(range.getFrom() - 1);
			if (isSetter) {
				if (range.getFrom() < endParen && tokens.get(range.getFrom()).isSymbol(":")) { //$NON-NLS-1$
					compiler.syntaxError(
							compiler.getErrorMessages().unexpectedParameterTypeSet(),
							tokens.get(range.getFrom()).getLocation());
				}
				CodeParameter param = createSetterParameter(paramName, nameToken
						.getLocation(), compiler);
				parameters.add(param);
			} else {
				tokens.expectColon(range);
				String paramType = tokens.expectType(range);
				CodeParameter param = createTypedParameter(restParam,
						paramName, paramType, nameToken.getLocation(), compiler);
				parameters.add(param);
				if (tokens.optionalSymbol(range, "=")) { //$NON-NLS-1$
					// The default value runs up to the next comma before endParen, as found by
					// findComma, and that comma or ")" is left for the check below.
					int commaPos = tokens.findComma(range.getFrom(), endParen);
					param.setValueTokens(tokens.getRange(range.getFrom(), commaPos));
					// Expect end of parameter value, but don't consume it.  It can be comma or close paren.
					range.setFrom(commaPos);
				}
			}
			if (range.getFrom() == endParen) {
				break;
			}
			tokens.expectComma(range);
		}
		tokens.expectSymbol(range, ")"); //$NON-NLS-1$
		// Checked again after the list so "set x()" with no parameter is reported too.
		if (isSetter && parameters.length() != 1) {
			compiler.syntaxError(compiler.getErrorMessages().unexpectedParameterSet(), tokens.get(
					range.getFrom()).getLocation());
		}
		// Constructors and accessors are void here; parseClass later gives getters the property's
		// type.
		String typeName = "void"; //$NON-NLS-1$
		if (!isNew && !isGetter && !isSetter) {
			tokens.expectColon(range);
			typeName = tokens.expectType(range);
		}
		// Test functions are always autoRelease.
		if (attributes.getTest()) {
			attributes.setAutoRelease(true);
		}
		// noMinify is the inverse of compiler.MINIFY_TS().
		FunctionDef f = createFunctionDef(compiler.isImporting(), docText, forProperty, name,
				typeName, start.getLocation(), attributes, compiler, parameters, !compiler
				.MINIFY_TS());
		// parameters.forFunction(f) ties the list to f; its return value is not used.
		f.setClassAttributes(inClass.getAttributes());
		Ignore.valueOf_any(parameters.forFunction(f));
		if (inClass.isInterface()) {
			f.getAttributes().setAbstract(true);
		}
		// Imported and abstract functions, which includes every interface function, end with ";"
		// and skip reference checking; others have a brace-delimited body.
		if (f.isImported() || f.getAttributes().isAbstract()) {
			tokens.expectSemicolon(range);
			f.setCheckReferences(false);
		} else {
			int bodyPos = range.getFrom();
			tokens.expectSymbol(range, "{"); //$NON-NLS-1$
			int bodyEnd = tokens.findMatching(bodyPos, range.getTo());
			TokenList bodyTokens = tokens.getRange(bodyPos + 1, bodyEnd);
			TokenList modifiedTokens = new TokenList().withCompiler(compiler);

			//Verbatim code turns off reference checking; "methodAttributes:" verbatim
			//tags become annotations and are dropped from the body.

			int tokenCount = bodyTokens.length();
			for (int tokenIndex = 0; tokenIndex < tokenCount; tokenIndex++) {
				Token token = bodyTokens.get(tokenIndex);
				boolean isAnnotation = false;
				// In the body, verbatim tokens starting "methodAttributes:" become method
				// annotations when Java, C# or Swift is generated for their language, and are
				// removed; any other verbatim token stays and turns reference checking off for the
				// function.
				if (token.isVerbatim()) {
					VerbatimToken verbatim = Any_as_compiler_VerbatimToken.cast(token);
					String tt = StringFunction.trim(token.getText());
					String lang = verbatim.getLanguage();
					if (StringFunction.startsWith(tt, "methodAttributes:")) { //$NON-NLS-1$
						tt = StringFunction.trim(StringFunction.slice(
								tt, "methodAttributes:".length())); //$NON-NLS-1$
						if (((compiler.getGenerateJava() && StringOperator.equal(lang, "java")) //$NON-NLS-1$
								|| (compiler.getGenerateCS() && StringOperator.equal(lang, "cs")) || //$NON-NLS-1$
								(compiler.getGenerateSwift() && StringOperator.equal(lang, "swift")))) {
							f.getAnnotations().add(tt);
						}
						isAnnotation = true;
					}
					if (!isAnnotation) {
						f.setCheckReferences(false);
					}
				}
				if (!isAnnotation) {
					modifiedTokens.add(token);
				}
			}
			f.setBodyTokens(modifiedTokens);
			range.setFrom(bodyEnd + 1);
		}
		// When Swift labels were given their count must equal the parameter count: "@swiftName
		// f(a, b)" on a one-parameter function is reported.
		if (f.getAttributes().getSwiftLabels().length() != 0 &&
				f.getAttributes().getSwiftLabels().length() != f.getParameters().length()) {
			compiler.typeError(compiler.getErrorMessages().wrongSwiftArgumentCount(f
					.getName(), f.getParameters().length(), f.getAttributes().getSwiftLabels()
							.length()), start.getLocation());
		}
		return f;
	}

	/**
	 * Parse top-level import definition.
	 *
	 * @param tokens tokens
	 * @param range range
	 * @return import definition
	 */
	public ImportDef parseImport(TokenList tokens, TokenRange range) {
		// Syntax "import name;". Doc comments before it are read and discarded.
		Compiler compiler = getCompiler();
		String docText = parseDocText(tokens, range);
		Ignore.valueOf_string(docText);
		tokens.expectOuterKeyword(range, "import"); //$NON-NLS-1$
		Token start = tokens.get(range.getFrom() - 1);
		Location location = start.getLocation();
		String name = tokens.expectName(range, "import"); //$NON-NLS-1$
		tokens.expectSemicolon(range);
		return createImport(name, location, compiler);
	}

	/**
	 * Parse arbitrarily many names separated by commas in parentheses.
	 *
	 * @param tokens tokens
	 * @param range range
	 * @param kind kind of name
	 * @param optional whether the parentheses may be absent
	 * @return names
	 */
	public StringSet parseNameSetInParens(TokenList tokens, TokenRange range, String kind,
			boolean optional) {
		// Names separated by commas in parentheses, kept as a set so duplicates collapse. When
		// optional and no "(" follows, the shared empty set is returned and nothing is consumed.
		int leftPos = range.getFrom();
		if (optional) {
			if (!tokens.optionalSymbol(range, "(")) { //$NON-NLS-1$
				return StringSet.empty;
			}
		} else {
			tokens.expectLeftParen(range);
		}
		StringSet names = new StringSet();
		// Tokens are walked by absolute position as for the @swiftName labels, checking that names
		// and commas alternate; "(int, long)" gives {int, long}.
		int rightPos = tokens.findMatching(leftPos, tokens.length());
		TokenList nameTokens = tokens.getRange(leftPos + 1, rightPos);
		boolean commaNext = false;
		int tokenPos = leftPos + 1;
		int tokenCount = nameTokens.length();
		for (int tokenIndex = 0; tokenIndex < tokenCount; tokenIndex++) {
			Token token = nameTokens.get(tokenIndex);
			range.setFrom(tokenPos);
			if (commaNext) {
				tokens.expectComma(range);
			} else {
				Ignore.valueOf_string(tokens.expectName(range, kind));
			}
			if (token.isName()) {
				names.add(token.getText());
				commaNext = true;
			} else if (token.isSymbol(",")) { //$NON-NLS-1$
				commaNext = false;
			}
			tokenPos++;
		}
		// Consumes everything through the closing parenthesis.
		range.setFrom(rightPos + 1);
		return names;
	}

	/**
	 * Parse package script.
	 *
	 * @param tokens tokens
	 * @return package definition
	 */
	public PackageDef parsePackage(TokenList tokens) {
		// Parses a whole package script from its first token: doc text, attributes, "package name"
		// with either ";" or a brace list of target namespaces, then imports and class-like
		// definitions up to the end of the tokens.
		Compiler compiler = getCompiler();
		TokenRange range = createTokenRange(0, tokens.length());
		String docText = parseDocText(tokens, range);
		Attributes attributes = parseAttributes(tokens, range);
		tokens.expectKeyword(range, "package"); //$NON-NLS-1$
		Token start = tokens.get(range.getFrom() - 1);
		String name = tokens.expectName(range, "package"); //$NON-NLS-1$

		//With Javadoc, an empty fileset defaults to the export name, or else to the
		//package name.

		if (compiler.getGenerateJavaDoc()) {
			// With Javadoc on and no fileset given, the fileset defaults to the export name, or to
			// the package name when the export name is null.
			String fileset = compiler.getJavadocFileset();
			if (fileset.length() == 0) {
				compiler.setJavadocFileset(StringDefault.ifNull(
						compiler.getExportName(), name));
			}
		}
		PackageDef pkg = createPackage(compiler.isImporting(), docText, name,
				start.getLocation(), attributes, compiler);
		// For JavaScript output, packages whose name starts with the prefix tested here take the
		// module prefix constant from Type as namespace when it is non-empty; this happens before
		// the brace list, so an explicit js entry there wins.
		if (compiler.getGenerateJS() && StringOperator.notEqual(Type
				.XSCRIPT_TS_MODULE_PREFIX, "") && StringFunction.startsWith(pkg.getName(),
						"xscript.")) { //$NON-NLS-1$
			pkg.setJsNamespace(Type.XSCRIPT_TS_MODULE_PREFIX);
		}
		if (range.getFrom() < range.getTo() && tokens.get(range.getFrom()).isSymbol("{")) { //$NON-NLS-1$
			int bodyPos = range.getFrom();
			tokens.expectSymbol(range, "{"); //$NON-NLS-1$
			int bodyEnd = tokens.findMatching(bodyPos, range.getTo());
			// Brace list "{ java: "ns", cs: "ns" }" with entries separated by commas; language
			// names other than java, cpp, cs, js, oc and swift are read and ignored.
			while (range.getFrom() < bodyEnd) {
				String lang = tokens.expectName(range, "target language"); //$NON-NLS-1$
				tokens.expectColon(range);
				String ns = tokens.expectString(range);
				switch (lang) {
				case "java": pkg.setJavaPackage(ns); break; //$NON-NLS-1$
				case "cpp": pkg.setCppNamespace(ns); break; //$NON-NLS-1$
				case "cs": pkg.setCsNamespace(ns); break; //$NON-NLS-1$
				case "js": pkg.setJsNamespace(ns); break; //$NON-NLS-1$
				case "oc": pkg.setOcNamespace(ns); break; //$NON-NLS-1$
				case "swift": pkg.setSwiftNamespace(ns); break; //$NON-NLS-1$
				default: break;
				}
				if (range.getFrom() < bodyEnd) {
					tokens.expectComma(range);
				}
			}
			range.setFrom(bodyEnd + 1);
		} else {
			tokens.expectSemicolon(range);
		}
		while (range.getFrom() < range.getTo()) {
			// Top-level access markers apply to the classes that follow them.
			if (parseAccessMode(tokens, range, range.getFrom())) {
				/* continue */
			} else {
				String keyword = nextOuterDef(tokens, range);
				if (keyword != null) {
					if (StringOperator.equal(keyword, "import")) { //$NON-NLS-1$
						ImportDef imp = parseImport(tokens, range);
						// An import already listed in the package is skipped.
						if (!pkg.hasImport(imp.getName())) {
							pkg.getImportList().add(imp);
						}
						continue;
					}
					ClassDef cls = parseClass(tokens, range, keyword, false, false);
					// Imported classes belong to the imported package the compiler holds under
					// this package's name; all others to pkg.
					if (cls.isImported()) {
						cls.setMyPackage(compiler.getImported(pkg.getName()));
					} else {
						cls.setMyPackage(pkg);
					}
					// Only enabled classes, with their enabled nested classes, are registered in
					// the package.
					if (cls.getAttributes().isEnabled()) {
						pkg.getClassList().add(cls);
						addNested(cls, pkg);
					}
				} else {
					// Trailing doc comments may end the file; any other token that starts no
					// definition is reported.
					docText = parseDocText(tokens, range);
					if (range.getFrom() == range.getTo()) {
						break;
					}
					Token token = tokens.get(range.getFrom());
					compiler.syntaxError(compiler.getErrorMessages().expectedOuter(), token.getLocation());
				}
			}
		}
		return pkg;
	}

	/**
	 * Parse property definition.
	 *
	 * @param tokens tokens
	 * @param range range
	 * @param inClass containing class
	 * @return property definition
	 */
	public PropertyDef parseProperty(TokenList tokens, TokenRange range, ClassDef inClass) {
		// Syntax "property name: Type [= value];". The backing field name is compiler.targetField
		// of the name plus "_".
		Compiler compiler = getCompiler();
		String docText = parseDocText(tokens, range);
		Attributes attributes = parseAttributes(tokens, range);
		// Properties take the current access mode, and a hidden one gets "@hidden" as its whole
		// doc text.
		applyAccessMode(attributes);
		if (attributes.isHidden()) {
			docText = "@hidden"; //$NON-NLS-1$
		}
		tokens.expectInnerKeyword(range, "property"); //$NON-NLS-1$
		Token start = tokens.get(range.getFrom() - 1);
		String name = tokens.expectName(range, "property"); //$NON-NLS-1$
		if (compiler.TRACE()) {
			compiler.trace(CharBuffer.join2("Parsing property: ", name)); //$NON-NLS-1$
		}
		tokens.expectColon(range);
		String typeName = tokens.expectType(range);
		// endMember finds the closing ";"; when "=" follows the type, the value is the tokens up
		// to it.
		int semiPos = tokens.endMember(range, "property", start); //$NON-NLS-1$
		TokenList valueTokens = null;
		if (tokens.optionalSymbol(range, "=")) { //$NON-NLS-1$
			valueTokens = tokens.getRange(range.getFrom(), semiPos);
		}
		// "=" with nothing after it is reported; without "=" valueTokens stays null.
		if (valueTokens != null && valueTokens.length() == 0) {
			Token errorToken = tokens.get(range.getFrom());
			compiler.syntaxError(compiler.getErrorMessages().expectedValue("property"), errorToken //$NON-NLS-1$
					.getLocation());
		}
		PropertyDef p = createProperty(compiler.targetField(CharBuffer.join2(name, "_")), //$NON-NLS-1$
				compiler.isImporting(), docText, name,
				typeName, start.getLocation(), attributes, valueTokens, compiler);
		// Interface properties are abstract.
		if (inClass.isInterface()) {
			p.getAttributes().setAbstract(true);
		}
		range.setFrom(semiPos + 1);
		return p;
	}

	/**
	 * Parse class template definition.
	 *
	 * @param tokens tokens
	 * @return class template
	 */
	public ClassDef parseTemplate(TokenList tokens) {
		// Parses a template file: doc text, an optional "mixin", "template", then the class
		// through parseClass in template mode. The doc text read here is set on the class last,
		// replacing whatever parseClass stored.
		TokenRange range = createTokenRange(0, tokens.length());
		String docText = parseDocText(tokens, range);
		boolean isMixin = tokens.optionalKeyword(range, "mixin"); //$NON-NLS-1$
		tokens.expectOuterKeyword(range, "template"); //$NON-NLS-1$
		ClassDef cls = parseClass(tokens, range, "class", true, isMixin); //$NON-NLS-1$
		cls.setMixinTemplate(isMixin);
		cls.setDocText(docText);
		return cls;
	}

	/**
	 * Rename classes nested in the class body with the parent class prefix.
	 *
	 * @param parent parent class
	 * @param tokens tokens
	 * @param range range
	 */
	public void renameAnyNested(String parent, TokenList tokens, TokenRange range) {
		// Finds classes declared directly in the parent's body and rewrites, in place, every name
		// token from range.from to the body's closing brace that refers to them. The scan stops at
		// the "}" closing the first "{", so it must start on the class header.
		Compiler compiler = getCompiler();
		int level = 0;
		int from = range.getFrom();
		int to = range.getTo();
		StringMap aliasMap = new StringMap();
		for (int i = from; i < to; i++) {
			Token token = tokens.get(i);
			if (token.isSymbol("{")) { //$NON-NLS-1$
				level++;
			} else if (token.isSymbol("}")) { //$NON-NLS-1$
				if (--level == 0) {
					to = i+1;
					break;
				}
			} else if (token.hasName("class") && level == 1 //$NON-NLS-1$
					&& i + 1 < to && tokens.get(i+1).isName()) {
				// A nested name at brace depth 1 maps to the parent name with dots turned to "_",
				// then "$", then the nested name: nested "Item" in "Box" becomes "Box$Item".
				String unqualified = tokens.get(i+1).getText();
				String qualified = CharBuffer.join3(StringFunction
						.replaceAll(parent, ".", "_"), "$", unqualified); //$NON-NLS-1$ //$NON-NLS-2$
				aliasMap.set(unqualified, qualified);
			}
		}

		if (aliasMap.size() != 0) {
			for (int i = from; i < to; i++) {
				Token token = tokens.get(i);
				if (token.isName()) {
					// Each name goes through applyToType, so "Item?" becomes "Box$Item?" and
					// "Item.cast" becomes "Box$Item.cast". Because tokens change before the body
					// is parsed, the nested parseClass reads the new name and renames its own
					// nested classes under it.
					token.setText(applyToType(aliasMap, token.getText()));
				}
			}

			if (compiler.TRACE()) {
				// The trace shows two tokens before the renamed range and one after it.
				TokenList renamedTokens = tokens.slice(from - 2, to + 1);
				compiler.trace(CharBuffer.join2("Renamed tokens: ", renamedTokens.spacedOut())); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Set access qualifier (public, private etc.) to
	 *
	 * @param value access qualifier
	 */
	public final void setAccessQualifier(String value) {
		// Takes any of the qualifier names applyAccessMode accepts; parseClass and end-include use
		// it to put back a saved qualifier.
		accessQualifier_ = value;
	}

	/**
	 * Set compiler to
	 *
	 * @param value compiler
	 */
	public final void setCompiler(Compiler value) {
		// Must be set before any parsing method runs; getCompiler reads this field.
		compiler_ = value;
	}

	/**
	 * Set nesting level to
	 *
	 * @param value nesting level
	 */
	public final void setNestingLevel(int value) {
		// parseClass raises and lowers this around nested classes when the compiler targets them.
		nestingLevel_ = value;
	}

	/**
	 * Set qualifier stack to
	 *
	 * @param value qualifier stack
	 */
	public final void setQualifierStack(StringList value) {
		// Replaces the stack used by begin-include and end-include.
		qualifierStack_ = value;
	}

	/**
	 * Create a value parser to do constant folding.
	 */
	public ValueParser valueParser() {
		// A fresh parser per call, bound to this parser's compiler.
		return createValueParser(getCompiler());
	}
	/** Create a Token. */
	private static Token createToken(Location location, String text, int type) {
		// A token with the given location, text and type code; no other properties are set.
		Token x = new Token();
		x.setLocation(location);
		x.setText(text);
		x.setType(type);
		return x;
	}

	/** Create an AliasDef. */
	private static AliasDef createAliasDef(String aliasFor, String name, Location location, Attributes attributes, Compiler compiler) {
		// Used for template parameter aliases; no doc text is set, unlike createAliasDefWithDoc.
		AliasDef x = new AliasDef();
		x.setAliasFor(aliasFor);
		x.setName(name);
		x.setLocation(location);
		x.setAttributes(attributes);
		x.setCompiler(compiler);
		return x;
	}

	/** Create a ClassDef. */
	private static ClassDef createNestedClass(int nestingLevel, String csSuperclass, String ocSuperclass, boolean imported, PropertyDefList propertyList, ConstantDefList constantList, VerbatimTokenList verbatimList, String jsSuperclass, String cppSuperclass, FunctionDefList functionList, AliasDefList aliasList, PackageDef myPackage, String docText, String name, Location location, Attributes attributes, String packageName, Compiler compiler, String javaSuperclass, String swiftSuperclass) {
		// Shell for a nested template copy; applyTemplate passes empty member lists and fills them
		// afterwards.
		ClassDef x = new ClassDef();
		x.setNestingLevel(nestingLevel);
		x.setCsSuperclass(csSuperclass);
		x.setOcSuperclass(ocSuperclass);
		x.setImported(imported);
		x.setPropertyList(propertyList);
		x.setConstantList(constantList);
		x.setVerbatimList(verbatimList);
		x.setJsSuperclass(jsSuperclass);
		x.setCppSuperclass(cppSuperclass);
		x.setFunctionList(functionList);
		x.setAliasList(aliasList);
		x.setMyPackage(myPackage);
		x.setDocText(docText);
		x.setName(name);
		x.setLocation(location);
		x.setAttributes(attributes);
		x.setPackageName(packageName);
		x.setCompiler(compiler);
		x.setJavaSuperclass(javaSuperclass);
		x.setSwiftSuperclass(swiftSuperclass);
		return x;
	}

	/** Create an AliasDef. */
	private static AliasDef createAliasDefWithDoc(String aliasFor, String docText, String name, Location location, Attributes attributes, Compiler compiler) {
		// Used for parsed aliases and for copies of template aliases.
		AliasDef x = new AliasDef();
		x.setAliasFor(aliasFor);
		x.setDocText(docText);
		x.setName(name);
		x.setLocation(location);
		x.setAttributes(attributes);
		x.setCompiler(compiler);
		return x;
	}

	/** Create a ConstantDef. */
	private static ConstantDef createConstant(boolean imported, String docText, String name, String typeName, Location location, Attributes attributes, TokenList valueTokens, Compiler compiler) {
		// Shared by parsed constants and copies of template constants.
		ConstantDef x = new ConstantDef();
		x.setImported(imported);
		x.setDocText(docText);
		x.setName(name);
		x.setTypeName(typeName);
		x.setLocation(location);
		x.setAttributes(attributes);
		x.setValueTokens(valueTokens);
		x.setCompiler(compiler);
		return x;
	}

	/** Create a FunctionDef. */
	private static FunctionDef createCopiedFunction(boolean imported, PropertyDef forProperty, String typeName, TokenList bodyTokens, String docText, Attributes classAttributes, boolean constructor, String name, Location location, Attributes attributes, Compiler compiler, CodeParameterList parameters, boolean checkReferences) {
		// Every property of the copy is passed in; nothing is taken from the source function here.
		FunctionDef x = new FunctionDef();
		x.setImported(imported);
		x.setForProperty(forProperty);
		x.setTypeName(typeName);
		x.setBodyTokens(bodyTokens);
		x.setDocText(docText);
		x.setClassAttributes(classAttributes);
		x.setConstructor(constructor);
		x.setName(name);
		x.setLocation(location);
		x.setAttributes(attributes);
		x.setCompiler(compiler);
		x.setParameters(parameters);
		x.setCheckReferences(checkReferences);
		return x;
	}

	/** Create a CodeParameter. */
	private static CodeParameter createCodeParameter(boolean rest, String name, String typeName, Location location, TokenList valueTokens, Compiler compiler) {
		// Used for cloned parameters, which carry rewritten default value tokens.
		CodeParameter x = new CodeParameter();
		x.setRest(rest);
		x.setName(name);
		x.setTypeName(typeName);
		x.setLocation(location);
		x.setValueTokens(valueTokens);
		x.setCompiler(compiler);
		return x;
	}

	/** Create a PropertyDef. */
	private static PropertyDef createCopiedProperty(FunctionDef getter, String field, boolean imported, String docText, boolean isField, String name, String typeName, Location location, Attributes attributes, TokenList valueTokens, Compiler compiler, FunctionDef setter) {
		// Both setField overloads are used: first the field name, then the isField flag.
		PropertyDef x = new PropertyDef();
		x.setGetter(getter);
		x.setField(field);
		x.setImported(imported);
		x.setDocText(docText);
		x.setField(isField);
		x.setName(name);
		x.setTypeName(typeName);
		x.setLocation(location);
		x.setAttributes(attributes);
		x.setValueTokens(valueTokens);
		x.setCompiler(compiler);
		x.setSetter(setter);
		return x;
	}

	/** Create a StringToken. */
	private static StringToken createStringToken(Location location, String text, int type, String value) {
		// text is the token's source form and value its decoded string.
		StringToken x = new StringToken();
		x.setLocation(location);
		x.setText(text);
		x.setType(type);
		x.setValue(value);
		return x;
	}

	/** Create a VerbatimToken. */
	private static VerbatimToken createVerbatimToken(Location location, String language, String text, int type) {
		// Keeps the target language of the verbatim code alongside its text.
		VerbatimToken x = new VerbatimToken();
		x.setLocation(location);
		x.setLanguage(language);
		x.setText(text);
		x.setType(type);
		return x;
	}

	/** Create a ClassDef. */
	private static ClassDef createClass(boolean imported, String ocSuperclass, boolean isException, ConstantDefList constantList, VerbatimTokenList verbatimList, StringList xsImplements, StringList ocInterfaces, StringList javaInterfaces, MemberDefList memberList, StringList csInterfaces, AliasDefList aliasList, StringList swiftInterfaces, String packageName, Compiler compiler, boolean isInterface, int nestingLevel, String csSuperclass, PropertyDefList propertyList, boolean isEnum, String jsSuperclass, String cppSuperclass, FunctionDefList functionList, String docText, boolean isTemplate, String name, Location location, Attributes attributes, StringList templateArgs, String javaSuperclass, String swiftSuperclass) {
		// Creates the class before its body is parsed; memberList may be the shared empty list,
		// which the enum branch replaces with a new one.
		ClassDef x = new ClassDef();
		x.setImported(imported);
		x.setOcSuperclass(ocSuperclass);
		x.setException(isException);
		x.setConstantList(constantList);
		x.setVerbatimList(verbatimList);
		x.setXsImplements(xsImplements);
		x.setOcInterfaces(ocInterfaces);
		x.setJavaInterfaces(javaInterfaces);
		x.setMemberList(memberList);
		x.setCsInterfaces(csInterfaces);
		x.setAliasList(aliasList);
		x.setSwiftInterfaces(swiftInterfaces);
		x.setPackageName(packageName);
		x.setCompiler(compiler);
		x.setInterface(isInterface);
		x.setNestingLevel(nestingLevel);
		x.setCsSuperclass(csSuperclass);
		x.setPropertyList(propertyList);
		x.setEnum(isEnum);
		x.setJsSuperclass(jsSuperclass);
		x.setCppSuperclass(cppSuperclass);
		x.setFunctionList(functionList);
		x.setDocText(docText);
		x.setTemplate(isTemplate);
		x.setName(name);
		x.setLocation(location);
		x.setAttributes(attributes);
		x.setTemplateArgs(templateArgs);
		x.setJavaSuperclass(javaSuperclass);
		x.setSwiftSuperclass(swiftSuperclass);
		return x;
	}

	/** Create a MemberDef. */
	private static MemberDef createMember(String name, Location location, Compiler compiler, Type type) {
		// The member's value literal is attached afterwards by parseClass.
		MemberDef x = new MemberDef();
		x.setName(name);
		x.setLocation(location);
		x.setCompiler(compiler);
		x.setType(type);
		return x;
	}

	/** Create a ValueParser. */
	private static ValueParser createValueParser(Compiler compiler) {
		// Used for constant folding of @if conditions and @file names.
		ValueParser x = new ValueParser();
		x.setCompiler(compiler);
		return x;
	}

	/** Create compression options. */
	private static XmlCompression.Options createCompressionOptions(boolean dropComments, boolean dropMixed) {
		// dropComments and dropMixed are both true for @xmlc constants.
		XmlCompression.Options x = new XmlCompression.Options();
		x.setDropComments(dropComments);
		x.setDropMixed(dropMixed);
		return x;
	}

	/** Create a CodeParameter. */
	private static CodeParameter createSetterParameter(String name, Location location, Compiler compiler) {
		// A setter parameter has no type yet; parseClass sets it to the property's type.
		CodeParameter x = new CodeParameter();
		x.setName(name);
		x.setLocation(location);
		x.setCompiler(compiler);
		return x;
	}

	/** Create a CodeParameter. */
	private static CodeParameter createTypedParameter(boolean rest, String name, String typeName, Location location, Compiler compiler) {
		// A typed parameter without a default; parseFunction adds value tokens when "=" follows.
		CodeParameter x = new CodeParameter();
		x.setRest(rest);
		x.setName(name);
		x.setTypeName(typeName);
		x.setLocation(location);
		x.setCompiler(compiler);
		return x;
	}

	/** Create a FunctionDef. */
	private static FunctionDef createFunctionDef(boolean imported, String docText, PropertyDef forProperty, String name, String typeName, Location location, Attributes attributes, Compiler compiler, CodeParameterList parameters, boolean noMinify) {
		// Used only by parseFunction; the body tokens are set later, when a body exists.
		FunctionDef x = new FunctionDef();
		x.setImported(imported);
		x.setDocText(docText);
		x.setForProperty(forProperty);
		x.setName(name);
		x.setTypeName(typeName);
		x.setLocation(location);
		x.setAttributes(attributes);
		x.setCompiler(compiler);
		x.setParameters(parameters);
		x.setNoMinify(noMinify);
		return x;
	}

	/** Create an ImportDef. */
	private static ImportDef createImport(String name, Location location, Compiler compiler) {
		// An import records only its name, location and compiler.
		ImportDef x = new ImportDef();
		x.setName(name);
		x.setLocation(location);
		x.setCompiler(compiler);
		return x;
	}

	/** Create a TokenRange. */
	private static TokenRange createTokenRange(int from, int to) {
		// from is inclusive and to exclusive, as the parse loops compare from < to.
		TokenRange x = new TokenRange();
		x.setFrom(from);
		x.setTo(to);
		return x;
	}

	/** Create a PackageDef. */
	private static PackageDef createPackage(boolean imported, String docText, String name, Location location, Attributes attributes, Compiler compiler) {
		// Used by parsePackage before the namespace list is read.
		PackageDef x = new PackageDef();
		x.setImported(imported);
		x.setDocText(docText);
		x.setName(name);
		x.setLocation(location);
		x.setAttributes(attributes);
		x.setCompiler(compiler);
		return x;
	}

	/** Create a PropertyDef. */
	private static PropertyDef createProperty(String field, boolean imported, String docText, String name, String typeName, Location location, Attributes attributes, TokenList valueTokens, Compiler compiler) {
		// field is the backing field name built from compiler.targetField.
		PropertyDef x = new PropertyDef();
		x.setField(field);
		x.setImported(imported);
		x.setDocText(docText);
		x.setName(name);
		x.setTypeName(typeName);
		x.setLocation(location);
		x.setAttributes(attributes);
		x.setValueTokens(valueTokens);
		x.setCompiler(compiler);
		return x;
	}


}
