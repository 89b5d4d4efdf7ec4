/*
 * Prepares a class for thread behaviour during compilation: compile makes the Java output
 * implement Runnable, marks an existing run function asynchronous for JavaScript, and either
 * creates a parameterless void start function or reports an error for a user-written start that
 * takes parameters. The body of a created start comes from startBody, which emits one verbatim
 * statement per supported target language that launches run in the background. The private helpers
 * only build FunctionDef, Attributes and VerbatimToken objects field by field.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NullableObject;

public class ThreadClass {

    /**
     * Mutates cls in place: its Java interface list, the attributes of run and its function list
     * can all change.
     */
    public static void compile(ClassDef cls)
    {
        Compiler compiler = cls.getCompiler();
        Location location = cls.getLocation();

        // Java threads are runnable

        if (compiler.getGenerateJava())
        {
            cls.getJavaInterfaces().add("java.lang.Runnable");
        }

        // JavaScript "run" function is asynchronous

        FunctionDef oldRun = cls.findFunctionMustBe(
            "run",
            true,
            false);

        // When the class has no run function, nothing is marked here, yet start is still generated
        // below if missing.
        if (oldRun != null && compiler.getGenerateJS())
        {
            oldRun.getAttributes().setJsAsync(true);
        }

        // Create "start" function, if it does not exist

        FunctionDef oldStart = cls.findFunctionMustBe(
            "start",
            true,
            false);

        if (oldStart == null)
        {
            // The created start is flagged noThrows; its body only schedules run, and for language
            // codes outside the switch in startBody it is empty.
            Attributes newAttributes = createAttributes(true);

            FunctionDef newStart = createFunctionDef(
                cls.getAttributes(),
                "start",
                "void",
                location,
                newAttributes,
                compiler,
                Type.VOID,
                new CodeParameterList()
                .withCompiler(compiler)
                .withLocation(location));

            TokenList body = startBody(cls);

            newStart.setBodyTokens(body);

            cls.getFunctionList().add(newStart);
        }
        else
        {
            // A user-supplied start is kept as written and only its parameter count is checked; a
            // nonzero count is reported as a type error at the location of start itself, not the
            // class.
            if (oldStart.getParameters().length() != 0)
            {
                compiler.typeError(
                    compiler.getErrorMessages().expectedNoParameters(
                        "@thread",
                        cls.getName(),
                        oldStart.getName()),
                    oldStart.getLocation());
            }
        }
    }

    /**
     * Builds a token list holding at most one verbatim token; any language code not handled by the
     * switch yields an empty list.
     */
    public static TokenList startBody(ClassDef cls)
    {
        Compiler compiler = cls.getCompiler();
        Location location = cls.getLocation();

        int language = compiler.getLanguage();

        TokenList tokens = new TokenList().withCompiler(compiler);
        VerbatimToken token;

        FunctionDef oldRun = cls.findFunctionMustBe(
            "run",
            true,
            false);

        // Only the Swift case reads this flag; with no run function it stays false, which selects
        // the throwing launcher.
        boolean noThrows = oldRun != null
            ? NullableObject.getValue(oldRun).getAttributes().getNoThrows()
            : false;

        switch (language)
        {
            case 2: // C#
            {
                String threadStart =
                    compiler.coreClass("ThreadStart", location).qualifiedTarget();

                token = createVerbatimToken(
                    location , "cs", CharBuffer.join2(threadStart, ".InBackground(this);"), Token.VERBATIM);

                tokens.add(token);
                break;
            }
            case 4: // Java
            {
                String threadStart =
                    compiler.coreClass("ThreadStart", location).qualifiedTarget();

                token = createVerbatimToken(
                    location , "java", CharBuffer.join2(threadStart, ".inBackground(this);"), Token.VERBATIM);

                tokens.add(token);
                break;
            }
            case 7: // Swift
            {
                String threadStart =
                    compiler.coreClass("ThreadStart", location).qualifiedTarget();

                // With threadStart as the qualified core class name, a noThrows run gives
                // threadStart.inBackground({ self.run() }); otherwise the text is
                // threadStart.inBackgroundThrows({ try self.run() }), so the closure matches
                // whether run can throw.
                token = createVerbatimToken(
                    location ,
                    "swift",
                    CharBuffer.join6(
                        threadStart, ".inBackground",
                        noThrows ? "" : "Throws",
                        "({ ",
                        noThrows ? "" : "try ",
                        "self.run() });"),
                    Token.VERBATIM);

                tokens.add(token);
                break;
            }
            case 6: // Objective-C
            {
                // Objective-C needs no core class: NSThread detaches a new thread that sends run
                // to self.
                token = createVerbatimToken(
                    location, "oc",
                    "[NSThread detachNewThreadSelector:@selector(run) toTarget:self withObject:nil];",
                    Token.VERBATIM);

                tokens.add(token);
                break;
            }
        }

        return tokens;
    }

    private static Attributes createAttributes(boolean noThrows)
    {
        Attributes x = new Attributes();
        x.setNoThrows(noThrows);

        return x;
    }

    private static FunctionDef createFunctionDef(
        Attributes classAttributes,
        String name,
        String typeName,
        Location location,
        Attributes attributes,
        Compiler compiler,
        Type type,
        CodeParameterList parameters)
    {
        FunctionDef x = new FunctionDef();
        x.setClassAttributes(classAttributes);
        x.setName(name);
        x.setTypeName(typeName);
        x.setLocation(location);
        x.setAttributes(attributes);
        x.setCompiler(compiler);
        x.setType(type);
        x.setParameters(parameters);

        return x;
    }

    /**
     * Every call in startBody passes Token.VERBATIM as the type.
     */
    private static VerbatimToken createVerbatimToken(Location location, String language, String text, int type)
    {
        VerbatimToken x = new VerbatimToken();
        x.setLocation(location);
        x.setLanguage(language);
        x.setText(text);
        x.setType(type);

        return x;
    }
}
