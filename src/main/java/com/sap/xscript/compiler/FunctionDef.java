/*
 * Holds the compiler's description of one function, method, constructor or accessor: name, owning
 * and parent class, attributes, parameters, return type, source location, raw body tokens and
 * flags set during analysis. compile turns the body tokens into a Block through a fresh
 * StatementParser and hands it to a MethodWriter while a function frame is pushed on the compiler
 * stack. It then reports a missing return for a non-void body that neither returns, throws nor
 * holds verbatim tokens. export writes one declaration line with attribute markers, skipping
 * property accessors. Compiler, attributes, location, type and parameters are read through
 * CheckProperty.isDefined by property name, so their setters are expected to run before compile or
 * export.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.data.StringList;

/**
 * Description of functions or methods
 */
public class FunctionDef
{
    /**
     * Defaults to the empty string; it is compared against compiler.newInitMethod() in export and
     * used for parameter-free lookups such as inheritDocText.
     */
    private String name_ = "";
    private String typeName_ = "";
    private ClassDef myClass_;
    private ClassDef parentClass_;
    private ShortNameGenerator variableNameGenerator_;
    private Attributes classAttributes_;
    private Attributes attributes_;
    /**
     * Cache for targetName(); null means not computed yet, so setting it back to null makes the
     * next targetName() call ask the compiler again.
     */
    private String myTargetName_;
    private String originalName_;
    private Type type_;
    /**
     * Parameters used for findParameter, maxActuals, minActuals and export; allParameters_ below
     * is only stored and returned here.
     */
    private CodeParameterList parameters_;
    private CodeParameterList allParameters_;
    // Location of the complete definition
    private Location location_;
    /**
     * Null means there is no body: compile then skips parsing and the missing-return check.
     */
    private TokenList bodyTokens_;
    private String docText_ = "";
    private boolean isImported_ = false;
    // Set if the method is inherited from a super class
    private boolean isInherited_ = false;
    // Set if the method is overridden in a derived class
    private boolean isOverridden_ = false;
    private boolean hasCoverage_ = false;
    private boolean hasGlobalCoverage_ = false;
    private boolean hasNoDocumentation_ = false;
    /**
     * hasReturn_ and hasThrow_ are set from outside and read by compile; either one suppresses the
     * missing-return error for a non-void function.
     */
    private boolean hasReturn_ = false;
    private boolean hasThrow_ = false;
    private boolean skipCompile_ = false;
    private boolean staticWithSameNameAsInstance_ = false;
    /**
     * Passed to the MethodWriter as setMayThrow at the start of compile.
     */
    private boolean someStatementThrows_ = false;
    // Contains all annotations
    private StringList annotations_ = new StringList();
    private boolean noMinify_ = false;
    private boolean useJavaWrappers_ = false;
    private boolean isArrow_ = false;
    private Compiler compiler_;

    /**
     * Non-null marks a getter or setter belonging to a property; export writes nothing for such
     * functions.
     */
    private PropertyDef forProperty_;
    private boolean isConstructor_ = false;
    private boolean isGetter_ = false;
    private boolean isSetter_ = false;

    /**
     * Starts true, unlike the other flags, which start false.
     */
    private boolean checkReferences_ = true;
    private boolean avoidPrefixingRedefinedParameters_ = false;

    // Set if the body contains verbatim tokens
    private boolean hasVerbatimNonXS_ = false;

    public FunctionDef()
    {
    }

    /**
     * Scans every body token and sets the verbatim flag when any is a VerbatimToken. It only ever
     * sets the flag to true, so an earlier true is kept, and with null tokens the flag is left
     * unchanged.
     */
    public void checkNonVerbatimXS()
    {
        TokenList tokens = getBodyTokens();
        if(tokens!=null)
        {
            int count = tokens.length();
            for(int i=0; i<count; i++)
            {
                Token item = tokens.get(i);
                if(item instanceof VerbatimToken)
                    setVerbatimNonXS(true);
            }
        }
    }

    public void compile(MethodWriter gen)
    {
        Compiler compiler = getCompiler();
        Location location = getLocation();
        Type type = getType();
        // The writer gets the definition and the throw settings before the body is parsed and set,
        // so they are in place when setBody runs.
        gen.setDefinition(this);
        gen.setMayThrow(getSomeStatementThrows());
        gen.setNoThrows(getAttributes().getNoThrows());

        if(compiler.TRACE())
        {
            compiler.trace("Compile function: " + getName() + " (" + ObjectFunction.toString(getLocation()) + ")");
            compiler.trace("Return type: " + ObjectFunction.toString(type));
        }
        // Must run before the missing-return check below, which reads the verbatim flag it sets.
        checkNonVerbatimXS();
        // The frame checks are called with 1 both here and after the pop, bracketing the single
        // push and pop of this function around body parsing.
        compiler.getStack().checkFramesBefore(1, getLocation());
        compiler.getStack().pushFunction(this);
        TokenList tokens = getBodyTokens();
        if(tokens != null)
        {
            // Example generation allows final variables when any body token is the => symbol,
            // wherever it appears in the body.
            if ( compiler.getGenerateExamples() && hasArrow(tokens)) {
                gen.setFinalVarInExamplesOK(true);
            }
            /*
             * Parse the internal representation into parsed statements
             */
            StatementParser parser = createStatementParser(compiler);
            // The parsed statements are wrapped in a Block carrying this function's location and
            // the same compiler.
            gen.setBody(createBlock(getLocation(), parser.parseAll(tokens), compiler));

            // Example: a function returning a non-void type whose body has no return or throw
            // reports missingReturnStatement, unless a verbatim token was found; VOID functions
            // never report it.
            if(type != Type.VOID && !hasReturn() && !hasThrow() && !hasVerbatimNonXS())
                getCompiler().typeError(getCompiler().getErrorMessages().missingReturnStatement(), location);
        }
        compiler.getStack().popFunction();
        compiler.getStack().checkFramesAfter(1, getLocation());
    }

    public void export(CharBuffer buffer)
    {
        Compiler compiler = getCompiler();
        Attributes attributes = getAttributes();
        // Property accessors are not exported on their own, so nothing at all, not even doc text,
        // is written for them.
        if(getForProperty() != null)
        {
            // No need to export getter/setter functions
            return;
        }
        // In HTML mode the location is written first, with 4 passed as the indent.
        if(compiler.getGenerateHTML())
            getLocation().export(buffer, 4);
        DocText.export(compiler, buffer, getDocText(), true);
        buffer.append("    ");
        if(attributes.getObsolete())
            buffer.append("@obsolete ");
        // Exactly one visibility marker is written, checked in the order internal, private,
        // hidden, falling back to @public.
        if(attributes.isInternal())
        {
            buffer.append("@internal ");
        }
        else if(attributes.isPrivate())
        {
            buffer.append("@private ");
        }
        else if(attributes.isHidden())
        {
            buffer.append("@hidden ");
        }
        else
        {
            buffer.append("@public ");
        }
        if(attributes.getInstanceLock())
            buffer.append("@instanceLock ");
        if(attributes.getStaticLock())
            buffer.append("@staticLock ");
        if(attributes.getOverloadBasic())
            buffer.append("@overloadBasic ");
        if(attributes.getReturnsThis())
            buffer.append("@returns (this) ");
        if(attributes.getNoThrows())
            buffer.append("@throws (none) ");
        if(attributes.getJsAsync())
            buffer.append("@jsAsync ");
        String swiftName = getAttributes().getSwiftName();
        // Example: swift name foo with labels a and b writes "@swiftName foo(a, b) "; with no
        // labels it writes "@swiftName foo ".
        if(swiftName != null)
        {
            buffer.append("@swiftName " + swiftName);
            StringList labels = getAttributes().getSwiftLabels();
            if(labels.length() != 0)
            {
                buffer.append(CharBuffer.join3("(", labels.join(", "), ")"));
            }
            buffer.append(" ");
        }
        if(attributes.isAbstract())
            buffer.append("abstract ");
        // A constructor, or a function named like the compiler's new-init method, is written as
        // "new" plus its parameters with no static, function keyword or return type.
        if(isConstructor() || StringOperator.equal(getName(), compiler.newInitMethod()))
        {
            buffer.append("new");
            if(compiler.getGenerateHTML())
                buffer.append(getParameters().toStringWithValuesForDocs());
            else
                buffer.append(getParameters().toStringWithValues());
        }
        else
        {
            if(attributes.isStatic())
                buffer.append("static ");
            buffer.append("function ");
            buffer.append(getName());
            if(compiler.getGenerateHTML())
                buffer.append(getParameters().toStringWithValuesForDocs());
            else
                buffer.append(getParameters().toStringWithValues());
            buffer.append(" : ");
            // Spaces are added around => and after each comma of the type name, so "a,b=>c"
            // becomes "a, b => c".
            buffer.append(StringFunction.replaceAll(StringFunction.replaceAll(getType().getName(), "=>", " => "), ",", ", "));
        }
        // Every exported declaration, constructor or not, ends with a semicolon and a newline.
        buffer.append(";\n");
    }

    /**
     * Linear search over getParameters() by exact name; the first match wins and null is returned
     * when none matches.
     */
    public CodeParameter findParameter(String name)
    {
        CodeParameterList list = getParameters();
        int count = list.length();
        for(int i=0; i<count; i++)
        {
            CodeParameter item = list.get(i);
            if(StringOperator.equal(item.getName(), name))
                return item;
        }
        return null;
    }

    public final CodeParameterList getAllParameters()
    {
        return allParameters_;
    }

    public final StringList getAnnotations()
    {
        return annotations_;
    }

    public final Attributes getAttributes()
    {
        return CheckProperty.isDefined(this, "attributes", attributes_);
    }

    public final boolean getAvoidPrefixingRedefinedParameters()
    {
        return avoidPrefixingRedefinedParameters_;
    }

    public final TokenList getBodyTokens()
    {
        return bodyTokens_;
    }

    public final boolean getCheckReferences()
    {
        return checkReferences_;
    }

    public final Attributes getClassAttributes()
    {
        return CheckProperty.isDefined(this, "classAttributes", classAttributes_);
    }

    public final Compiler getCompiler()
    {
        return CheckProperty.isDefined(this, "compiler", compiler_);
    }

    public final String getDocText()
    {
        return docText_;
    }

    public final PropertyDef getForProperty()
    {
        return forProperty_;
    }

    public final Location getLocation()
    {
        return CheckProperty.isDefined(this, "location", location_);
    }

    public final ClassDef getMyClass()
    {
        return CheckProperty.isDefined(this, "myClass", myClass_);
    }

    public final String getMyTargetName()
    {
        return myTargetName_;
    }

    public final String getName()
    {
        return name_;
    }

    public final boolean getNoMinify()
    {
        return noMinify_;
    }

    public final String getOriginalName()
    {
        return originalName_;
    }

    public final CodeParameterList getParameters()
    {
        return CheckProperty.isDefined(this, "parameters", parameters_);
    }

    public final ClassDef getParentClass()
    {
        return parentClass_;
    }

    public final boolean getSkipCompile()
    {
        return skipCompile_;
    }

    public final boolean getSomeStatementThrows()
    {
        return someStatementThrows_;
    }

    public final boolean getStaticWithSameNameAsInstance()
    {
        return staticWithSameNameAsInstance_;
    }

    public final Type getType()
    {
        return CheckProperty.isDefined(this, "type", type_);
    }

    public final String getTypeName()
    {
        return typeName_;
    }

    public final boolean getUseJavaWrappers()
    {
        return useJavaWrappers_;
    }

    public final ShortNameGenerator getVariableNameGenerator()
    {
        return variableNameGenerator_;
    }

    /**
     * Returns true as soon as any token is the => symbol; tokens must not be null, as compile only
     * calls it inside its null check.
     */
    public boolean hasArrow(TokenList tokens)
    {
        int count = tokens.length();
        for(int i=0; i<count; i++)
        {
            Token item = tokens.get(i);
            if(item.isSymbol("=>"))
                return true;
        }
        return false;
    }

    public final boolean hasCoverage()
    {
        return hasCoverage_;
    }

    public final boolean hasGlobalCoverage()
    {
        return hasGlobalCoverage_;
    }

    public final boolean hasNoDocumentation()
    {
        return hasNoDocumentation_;
    }

    public final boolean hasReturn()
    {
        return hasReturn_;
    }

    public final boolean hasThrow()
    {
        return hasThrow_;
    }

    public final boolean hasVerbatimNonXS()
    {
        return hasVerbatimNonXS_;
    }

    /**
     * Only fills empty doc text: walks clazz.superAndInterfaces() in list order, looks up a
     * same-named function with flags derived from this function's static attribute, and copies the
     * first non-empty doc text found. Matches with empty doc text are skipped, and if none has
     * text the doc text stays empty.
     */
    public void inheritDocText(ClassDef clazz)
    {
        String docText = getDocText();
        if(docText.length() == 0)
        {
            ClassDefList superClasses = clazz.superAndInterfaces();
            int count = superClasses.length();
            for(int i=0; i<count; i++)
            {
                ClassDef superClass = superClasses.get(i);
                FunctionDef f = superClass.findFunctionMustBe(getName(), !getAttributes().isStatic(), getAttributes().isStatic());
                if(f != null)
                {
                    docText = f.getDocText();
                    if(docText.length() != 0) {
                        setDocText(docText);
                        break;
                    }
                }

            }
        }
    }

    public final boolean isArrow()
    {
        return isArrow_;
    }

    public final boolean isConstructor()
    {
        return isConstructor_;
    }

    public final boolean isGetter()
    {
        return isGetter_;
    }

    public final boolean isImported()
    {
        return isImported_;
    }

    public final boolean isInherited()
    {
        return isInherited_;
    }

    public final boolean isOverridden()
    {
        return isOverridden_;
    }

    public final boolean isSetter()
    {
        return isSetter_;
    }

    /**
     * Counts every declared parameter, including those with default values.
     */
    public int maxActuals()
    {
        return getParameters().length();
    }

    /**
     * Drops trailing parameters that have value tokens and stops at the first one without them.
     * Example: (a, b=1, c=2) counts 3, drops c and b, stops at a, and returns 1; (a=1, b) returns
     * 2 because b has no value tokens.
     */
    public int minActuals()
    {
        int count = maxActuals();
        while(count > 0)
        {
            CodeParameter last = getParameters().get(count-1);
            if(last.getValueTokens() == null)
                break;
            count--;
        }
        return count;
    }

    public final void setAllParameters(CodeParameterList value)
    {
        allParameters_ = value;
    }

    public final void setAnnotations(StringList value)
    {
        annotations_ = value;
    }

    public final void setArrow(boolean value)
    {
        isArrow_ = value;
    }

    public final void setAttributes(Attributes value)
    {
        attributes_ = value;
    }

    public final void setAvoidPrefixingRedefinedParameters(boolean value)
    {
        avoidPrefixingRedefinedParameters_ = value;
    }

    public final void setBodyTokens(TokenList value)
    {
        bodyTokens_ = value;
    }

    public final void setCheckReferences(boolean value)
    {
        checkReferences_ = value;
    }

    public final void setClassAttributes(Attributes value)
    {
        classAttributes_ = value;
    }

    public final void setCompiler(Compiler value)
    {
        compiler_ = value;
    }

    public final void setConstructor(boolean value)
    {
        isConstructor_ = value;
    }

    public final void setCoverage(boolean value)
    {
        hasCoverage_ = value;
    }

    public final void setDocText(String value)
    {
        docText_ = value;
    }

    public final void setForProperty(PropertyDef value)
    {
        forProperty_ = value;
    }

    public final void setGetter(boolean value)
    {
        isGetter_ = value;
    }

    public final void setGlobalCoverage(boolean value)
    {
        hasGlobalCoverage_ = value;
    }

    public final void setImported(boolean value)
    {
        isImported_ = value;
    }

    public final void setInherited(boolean value)
    {
        isInherited_ = value;
    }

    public final void setLocation(Location value)
    {
        location_ = value;
    }

    public final void setMyClass(ClassDef value)
    {
        myClass_ = value;
    }

    public final void setMyTargetName(String value)
    {
        myTargetName_ = value;
    }

    public final void setName(String value)
    {
        name_ = value;
    }

    public final void setNoDocumentation(boolean value)
    {
        hasNoDocumentation_ = value;
    }

    public final void setNoMinify(boolean value)
    {
        noMinify_ = value;
    }

    public final void setOriginalName(String value)
    {
        originalName_ = value;
    }

    public final void setOverridden(boolean value)
    {
        isOverridden_ = value;
    }

    public final void setParameters(CodeParameterList value)
    {
        parameters_ = value;
    }

    public final void setParentClass(ClassDef value)
    {
        parentClass_ = value;
    }

    public final void setReturn(boolean value)
    {
        hasReturn_ = value;
    }

    public final void setSetter(boolean value)
    {
        isSetter_ = value;
    }

    public final void setSkipCompile(boolean value)
    {
        skipCompile_ = value;
    }

    public final void setSomeStatementThrows(boolean value)
    {
        someStatementThrows_ = value;
    }

    public final void setStaticWithSameNameAsInstance(boolean value)
    {
        staticWithSameNameAsInstance_ = value;
    }

    public final void setThrow(boolean value)
    {
        hasThrow_ = value;
    }

    public final void setType(Type value)
    {
        type_ = value;
    }

    public final void setTypeName(String value)
    {
        typeName_ = value;
    }

    public final void setUseJavaWrappers(boolean value)
    {
        useJavaWrappers_ = value;
    }

    public final void setVariableNameGenerator(ShortNameGenerator value)
    {
        variableNameGenerator_ = value;
    }

    public final void setVerbatimNonXS(boolean value)
    {
        hasVerbatimNonXS_ = value;
    }

    /**
     * Lazily computes the target name through compiler.targetMethod on first use and caches it in
     * myTargetName_.
     */
    public String targetName()
    {
        if(getMyTargetName() == null)
            setMyTargetName(getCompiler().targetMethod(this));
        return NullableString.getValue(getMyTargetName());
    }

	/*
     * Factory methods
	 */
    private static StatementParser createStatementParser(Compiler compiler)
    {
        StatementParser self = new StatementParser();
        self.setCompiler(compiler);
        return self;
    }

    /**
     * Creates a Block that carries the given location, statements and compiler; compile passes
     * this function's own location.
     */
    private static Block createBlock(Location position, StatementList statements, Compiler compiler)
    {
        Block self = new Block();
        self.setLocation(position);
        self.setStatements(statements);
        self.setCompiler(compiler);
        return self;
    }
}
