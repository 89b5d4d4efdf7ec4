/*
 * Tracks scopes while the compiler walks a program. frames holds one Frame per open scope,
 * innermost last; each frame has a list of declared variables and a map from XS name to variable,
 * and inClass, inFunction and inProperty name the enclosing definitions. Push and pop calls must
 * pair kind with kind, because every pop removes the last frame whatever pushed it;
 * checkFramesBefore and checkFramesAfter compare the depth against an expected count. declare and
 * pushFunction register variables and reserve their names in usedVariables, lookupVariable
 * resolves names from the innermost frame outwards, and popFrame reports unreferenced variables
 * when checkReferences is on.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.data.StringList;
import com.sap.xscript.data.StringSet;

public class Stack {
    // allowCapturedThis
    // <property.getter>
    final public boolean getAllowCapturedThis() {
        // When true, lookupVariable creates a _caller variable for the enclosing class if no frame
        // declares that name and the current function or property is non-static.
        return allowCapturedThis_;
    }
    // <property.setter>
    final public void setAllowCapturedThis(boolean value) {
        allowCapturedThis_ = value;
    }
    // <property.init>
    private boolean allowCapturedThis_ = false;
    // </property>


    // checkReferences
    // <property.getter>
    final public boolean getCheckReferences() {
        // When true, popFrame reports every declared variable of the popped frame that was never
        // marked referenced; pushFunction copies this flag from the function and popFunction
        // resets it to false.
        return checkReferences_;
    }
    // <property.setter>
    final public void setCheckReferences(boolean value) {
        checkReferences_ = value;
    }
    // <property.init>
    private boolean checkReferences_ = false;
    // </property>


    // compiler
    // <property.getter>
    final public Compiler getCompiler() {
        return CheckProperty.isDefined(this, "compiler", compiler_);
    }
    // <property.setter>
    final public void setCompiler(Compiler value) {
        compiler_ = value;
    }
    // <property.init>
    private Compiler compiler_;
    // </property>


    // frames
    // <property.getter>
    final public FrameList getFrames() {
        // The innermost frame is last; top, pop and lookupVariable rely on that order.
        return frames_;
    }
    // <property.setter>
    final public void setFrames(FrameList value) {
        frames_ = value;
    }
    // <property.init>
    private FrameList frames_ = new FrameList();
    // </property>


    // inClass
    // <property.getter>
    final public ClassDef getInClass() {
        // Set by pushClass and set to null by popClass.
        return inClass_;
    }
    // <property.setter>
    final public void setInClass(ClassDef value) {
        inClass_ = value;
    }
    // <property.init>
    private ClassDef inClass_;
    // </property>


    // inFunction
    // <property.getter>
    final public FunctionDef getInFunction() {
        return inFunction_;
    }
    // <property.setter>
    final public void setInFunction(FunctionDef value) {
        inFunction_ = value;
    }
    // <property.init>
    private FunctionDef inFunction_;
    // </property>


    // inProperty
    // <property.getter>
    final public PropertyDef getInProperty() {
        return inProperty_;
    }
    // <property.setter>
    final public void setInProperty(PropertyDef value) {
        inProperty_ = value;
    }
    // <property.init>
    private PropertyDef inProperty_;
    // </property>


    // saveFunction
    // <property.getter>
    final public FunctionDef getSaveFunction() {
        // Holds the function that was current when pushLambda ran, so popLambda can restore it.
        return saveFunction_;
    }
    // <property.setter>
    final public void setSaveFunction(FunctionDef value) {
        saveFunction_ = value;
    }
    // <property.init>
    private FunctionDef saveFunction_;
    // </property>


    // saveUsed
    // <property.getter>
    final public StringSet getSaveUsed() {
        // A copy of usedVariables taken by pushLambda; popLambda makes it the live set again.
        return CheckProperty.isDefined(this, "saveUsed", saveUsed_);
    }
    // <property.setter>
    final public void setSaveUsed(StringSet value) {
        saveUsed_ = value;
    }
    // <property.init>
    private StringSet saveUsed_;
    // </property>


    // usedVariables
    // <property.getter>
    final public StringSet getUsedVariables() {
        // Names already given to variables of the current function or property. pushFunction and
        // pushProperty clear it, but popFrame does not, so a name stays reserved across sibling
        // blocks and a later declaration of it gets a prefix.
        return usedVariables_;
    }
    // <property.setter>
    final public void setUsedVariables(StringSet value) {
        usedVariables_ = value;
    }
    // <property.init>
    private StringSet usedVariables_ = new StringSet();
    // </property>


    // allowThis
    public boolean allowThis() {
        FrameList f_list;
        int f_count;
        int f_index;
        Frame f;
        f_list = this.getFrames();
        f_count = f_list.length();
        // True if any open frame allows this, as frames from pushThis do, so the permission
        // reaches every scope nested inside that frame.
        for (f_index = 0; f_index < f_count; f_index++) {
            f = f_list.get(f_index);
            if (f.getAllowThis()) {
                return true;
            }
        }
        return false;
    }

    // checkFramesAfter
    public void checkFramesAfter(int expected, Location location) {
        int n;
        n = this.getFrames().length();
        if (!(n != expected)) {
            return;
        } else {
            // A mismatch is reported as an internal error: expected 2 with 3 frames open gives
            // "Incorrect stack frame count (3) after processing".
            this.getCompiler().internalError(CharBuffer.join2(CharBuffer.join2("Incorrect stack frame count (", IntFunction.toString(n)), ") after processing"), location);
        }
    }

    // checkFramesBefore
    public void checkFramesBefore(int expected, Location location) {
        int n;
        n = this.getFrames().length();
        if (!(n != expected)) {
            return;
        } else {
            this.getCompiler().internalError(CharBuffer.join2(CharBuffer.join2("Incorrect stack frame count (", IntFunction.toString(n)), ") before processing"), location);
        }
    }

    // currentClass
    public ClassDef currentClass() {
        return this.getInClass();
    }

    // currentDepth
    public int currentDepth() {
        return this.getFrames().length();
    }

    // currentFunction
    public FunctionDef currentFunction() {
        return this.getInFunction();
    }

    // currentProperty
    public PropertyDef currentProperty() {
        return this.getInProperty();
    }

    // declare
    public void declare(LocalVariable v) {
        Compiler compiler;
        FunctionDef fun;
        ShortNameGenerator gen;
        String name;
        Frame frame;
        int i;
        String prefix;
        String tryVar;
        compiler = this.getCompiler();
        fun = this.getInFunction();
        // Minified names are given only when generating JavaScript with MINIFY_TS on, inside a
        // function that has no verbatim non-XS code and is not marked noMinify.
        if (fun != null && compiler.getGenerateJS() && compiler.MINIFY_TS() && (!fun.hasVerbatimNonXS() && !fun.getNoMinify())) {
            // The generator is created once per function, avoids the function's body tokens and is
            // stored on the function. Every variable declared in any block of that function
            // therefore draws the next name from one sequence.
            if (fun.getVariableNameGenerator() == null) {
                gen = ShortNameGenerator.forVariables(compiler, fun);
                gen.avoidUsingTokens(fun.getBodyTokens());
                fun.setVariableNameGenerator(gen);
            }

            gen = NullableObject.getValue(fun.getVariableNameGenerator());
            v.setMinifiedName(gen.generate());
        }
        name = v.getName();
        // On a clash with a reserved name, the loop tries var_, then var2_, var3_ and so on in
        // front of the name; with x and var_x taken, the prefix is var2_.
        if (this.getUsedVariables().has(name)) {
            for (i = 1; true; i++) {
                prefix = CharBuffer.join3("var", i == 1 ? "" : IntFunction.toString(i), "_");
                tryVar = CharBuffer.join2(prefix, name);
                if (!this.getUsedVariables().has(tryVar)) {
                    break;
                }
            }
            v.addPrefix(prefix);
        }
        // Reserving the name here makes a later declaration of the same name in this function pick
        // a prefix.
        this.getUsedVariables().add(v.getName());
        frame = this.top();
        // The declared list feeds the unused-variable check in popFrame, while the map keyed by
        // xsName is what lookupVariable searches.
        frame.getDeclared().add(v);
        frame.getVariables().set(v.xsName(), v);
    }

    // isRedefined
    public boolean isRedefined(CodeParameter param, FunctionDef fun) {
        TokenList tokens;
        int n;
        int i;
        Token token;
        tokens = fun.getBodyTokens();
        // Only a parameter without a prefix, in a function with body tokens, is examined;
        // pushFunction clears the prefix before calling, so the test can pass there.
        if (!(param.getPrefix() == null && tokens != null)) {
            return false;
        }
        n = tokens.length();
        for (i = 0; i < n; i++) {
            token = tokens.get(i);
            // A redefinition is a let token directly followed by a token with the parameter's
            // name, as in let x for parameter x.
            if (token.hasName("let") && (i + 1 < n && tokens.get(i + 1).hasName(param.getName()))) {
                return true;
            }
        }
        return false;
    }

    // lookupVariable
    public LocalVariable lookupVariable(String name) {
        int n;
        int i;
        Frame f;
        LocalVariable v;
        LocalVariable vo;
        ClassDef currentClass;
        n = this.getFrames().length();
        // Searching from the last frame down makes inner declarations shadow outer ones.
        for (i = n - 1; i >= 0; i--) {
            f = this.getFrames().get(i);
            v = f.getVariables().get(name);
            if (v != null) {
                // Marking the variable, and the one returned by isValueOf, as referenced keeps
                // popFrame from reporting them as unused.
                v.setReferenced(true);
                vo = v.isValueOf();
                if (vo != null) {
                    vo.setReferenced(true);
                }
                return v;
            }
        }
        if (this.getAllowCapturedThis() && StringOperator.equal(name, "_caller")) {
            currentClass = this.getInClass();
            if (currentClass != null) {
                // && binds tighter than ||, so either a non-static current property or a
                // non-static current function is enough.
                if (this.getInProperty() != null && !NullableObject.getValue(this.getInProperty()).getAttributes().isStatic() || this.getInFunction() != null && !NullableObject.getValue(this.getInFunction()).getAttributes().isStatic()) {
                    // The _caller variable is built fresh on each lookup, with the class's type
                    // and location, and is never added to a frame.
                    return newCallerVariable("_caller", currentClass.getLocation(), this.getCompiler(), currentClass.getType());
                }

            }

        }

        return null;
    }

    // pop
    public Frame pop() {
        Compiler compiler;
        int n;
        Frame frame;
        compiler = this.getCompiler();
        n = this.getFrames().length();
        if (n == 0) {
            compiler.internalError("Pop: empty stack", Compiler.INTERNAL_LOCATION);
        }

        frame = this.getFrames().last();
        this.getFrames().removeLast();
        if (compiler.TRACE()) {
            // Traces the depth before removal, so a frame carries the same number in its push and
            // pop traces; the first frame pushed shows as 1 in both.
            compiler.trace(CharBuffer.join2("Pop frame: ", IntFunction.toString(this.getFrames().length() + 1)));
        }

        return frame;
    }

    // popClass
    public void popClass() {
        this.setInClass(null);
        this.popFrame();
    }

    // popFrame
    public void popFrame() {
        Frame frame;
        LocalVariableList v_list;
        int v_count;
        int v_index;
        LocalVariable v;
        frame = this.pop();
        // Each unreferenced declared variable of the popped frame yields a continuable syntax
        // error, worded for a parameter or for another variable.
        if (this.getCheckReferences()) {
            v_list = frame.getDeclared();
            v_count = v_list.length();
            for (v_index = 0; v_index < v_count; v_index++) {
                v = v_list.get(v_index);
                if (!v.isReferenced()) {
                    Compiler compiler = v.getCompiler();
                    Location location = v.getLocation();
                    if (v.isParameter()) {
                        compiler.syntaxErrorCanContinue(compiler.getErrorMessages().unusedParameter(v.xsName()), location);
                    } else {
                        compiler.syntaxErrorCanContinue(compiler.getErrorMessages().unusedVariable(v.xsName()), location);
                    }
                }

            }

        }

    }

    // popFunction
    public void popFunction() {
        this.setInFunction(null);
        this.popFrame();
        // Reset after popFrame so the function's own frame is still checked under the function's
        // setting.
        this.setCheckReferences(false);
    }

    // popLambda
    public void popLambda() {
        // Restores the saved name set and function, which drops names declared inside the lambda;
        // frames are not touched.
        this.setUsedVariables(this.getSaveUsed());
        this.setInFunction(this.getSaveFunction());
        this.setSaveFunction(null);
    }

    // popProperty
    public void popProperty() {
        this.setInProperty(null);
        this.popFrame();
    }

    // popThis
    public void popThis() {
        // Uses pop rather than popFrame, so no unused-variable check runs on this frame.
        Ignore.valueOf_any(this.pop());
    }

    // push
    public void push(Frame f) {
        Compiler compiler;
        compiler = this.getCompiler();
        if (compiler.TRACE()) {
            // Traces the depth the stack will have after the push.
            compiler.trace(CharBuffer.join2("Push frame: ", IntFunction.toString(this.getFrames().length() + 1)));
        }

        this.getFrames().add(f);
    }

    // pushClass
    public void pushClass(ClassDef cls) {
        this.setInClass(cls);
        this.pushFrame();
    }

    // pushFrame
    public void pushFrame() {
        this.push(new Frame());
    }

    // pushFunction
    public void pushFunction(FunctionDef f) {
        Compiler compiler;
        ShortNameGenerator minifier;
        CodeParameterList param_list;
        int param_count;
        int param_index;
        CodeParameter param;
        Compiler var_compiler;
        LocalVariable v;
        String shortName;
        ClassDef inClass;
        Frame frame;
        compiler = this.getCompiler();
        // Each function starts with an empty name set and its own frame, which receives the
        // parameters.
        this.getUsedVariables().clear();
        this.setInFunction(f);
        this.pushFrame();
        minifier = null;
        // Unlike declare, parameter minifying checks only MINIFY_TS and verbatim non-XS code, and
        // it uses a fresh generator for each function.
        if (compiler.MINIFY_TS() && !f.hasVerbatimNonXS()) {
            minifier = ShortNameGenerator.forParameters(compiler);
        }

        param_list = f.getParameters();
        param_count = param_list.length();
        for (param_index = 0; param_index < param_count; param_index++) {
            param = param_list.get(param_index);
            var_compiler = param.getCompiler();
            v = newParameterVariable(true, param.getName(), param, param.getLocation(), var_compiler, param.getType());
            if (minifier != null) {
                shortName = minifier.generate();
                // The short name replaces the CodeParameter's name as well as the variable's.
                param.setName(shortName);
                v.setMinifiedName(shortName);
            }

            // Abstract functions have no body that uses their parameters, so the parameters are
            // marked referenced up front and never reported as unused.
            if (f.getAttributes().isAbstract()) {
                v.setReferenced(true);
            }

            inClass = this.getInClass();
            // Prefix rules apply only to functions inside a class that have no forProperty.
            if (inClass != null && f.getForProperty() == null) {
                if (param.getRest()) {
                    String prefix = "rest_";
                    v.addPrefix("rest_");
                    param.setPrefix("rest_");
                } else if (param.getPrefix() != null && f.getAvoidPrefixingRedefinedParameters()) {
                    String savedPrefix = param.getPrefix();
                    param.setPrefix(null);
                    if (!this.isRedefined(param, f)) {
                        param.setPrefix(savedPrefix);
                    }
                }

            }

            // Parameters are registered the way declare registers variables, but no clash prefix
            // is applied.
            this.getUsedVariables().add(v.getName());
            frame = this.top();
            frame.getDeclared().add(v);
            frame.getVariables().set(v.xsName(), v);
        }

        this.setCheckReferences(f.getCheckReferences());
    }

    // pushLambda
    public void pushLambda(FunctionDef f) {
        StringList used_list;
        int used_count;
        int used_index;
        String used;
        this.setSaveFunction(this.getInFunction());
        // Takes a copy rather than sharing the set: names declared inside the lambda keep going
        // into the live usedVariables set, and popLambda drops them by restoring this copy.
        this.setSaveUsed(new StringSet());
        used_list = this.getUsedVariables().values();
        used_count = used_list.length();
        for (used_index = 0; used_index < used_count; used_index++) {
            used = used_list.get(used_index);
            this.getSaveUsed().add(used);
        }

        // No frame is pushed and usedVariables is not cleared, so names of the enclosing function
        // stay reserved inside the lambda.
        this.setInFunction(f);
    }

    // pushProperty
    public void pushProperty(PropertyDef p) {
        // As with pushFunction, a property starts with an empty name set and a new frame.
        this.getUsedVariables().clear();
        this.setInProperty(p);
        this.pushFrame();
    }

    // pushThis
    public void pushThis() {
        Frame f;
        f = newThisFrame(true);
        this.push(f);
    }

    // top
    public Frame top() {
        Compiler compiler;
        int n;
        compiler = this.getCompiler();
        n = this.getFrames().length();
        if (n == 0) {
            compiler.internalError("Top: empty stack", Compiler.INTERNAL_LOCATION);
        }

        return this.getFrames().last();
    }
    // newCallerVariable
    private static LocalVariable newCallerVariable(String name, Location location, Compiler compiler, Type type) {
        LocalVariable result = new LocalVariable();
        result.setName(name);
        result.setLocation(location);
        result.setCompiler(compiler);
        result.setType(type);
        return result;
    }

    // newParameterVariable
    private static LocalVariable newParameterVariable(boolean parameter, String name, CodeParameter originalParam, Location location, Compiler compiler, Type type) {
        LocalVariable result = new LocalVariable();
        result.setParameter(parameter);
        result.setName(name);
        result.setOriginalParam(originalParam);
        result.setLocation(location);
        result.setCompiler(compiler);
        result.setType(type);
        return result;
    }

    // newThisFrame
    private static Frame newThisFrame(boolean allowThis) {
        Frame result = new Frame();
        result.setAllowThis(allowThis);
        return result;
    }

    // </class:Stack>

}
