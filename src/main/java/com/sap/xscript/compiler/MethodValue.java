/*
 * Models the callee side of a call: a call object, a method name, an optional FunctionDef and a
 * flag for constructor calls. Each of cppCode, csCode, javaCode, jsCode, ocCode and swiftCode
 * writes only that callee part (the call object, then the separator and the method name, or a
 * "new" form) for one target language; none of them appends arguments. jsCode also checks async
 * rules against the function being compiled and sets the awaited flag, so getAwaited only reflects
 * an await after jsCode has run. canAutoIgnore and canAutoIgnoreField decide whether the call's
 * result may be dropped.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.StringOperator;

public class MethodValue extends Value
{
    /**
     * The result may be dropped only when the definition is marked returns-this and the object it
     * would return is reachable without side effects: a local, this, super, a static read, a field
     * chain ending in one of these, or a value that can itself be auto-ignored.
     */
    @Override
    public boolean canAutoIgnore()
    {
        FunctionDef f = definition_;

        // An unresolved call has no definition, so it is never auto-ignored.
        if (f == null || !f.getAttributes().getReturnsThis()) return false;

        Value co = getCallObject();
        if (co.canAutoIgnore()) return true;

        if (co instanceof LocalVariable  ||
            co instanceof   SuperValue   ||
            co instanceof   ThisValue    ||
            co instanceof    GetStatic)
        {
            return true;
        }

        // A field read such as a.b.m() is accepted only if its chain of receivers is accepted;
        // canAutoIgnoreField walks that chain.
        if (co instanceof GetField)
        {
            GetField sub = (GetField)co;
            return canAutoIgnoreField(sub);
        }

        return false;
    }

    /**
     * Recurses through nested GetField receivers via getFromValue until it reaches a value it can
     * judge; at that depth, unlike in canAutoIgnore, a MethodCall receiver is also accepted when
     * it can be auto-ignored itself.
     */
    public boolean canAutoIgnoreField(GetField sub)
    {
        Value v = sub.getFromValue();

        if (v.canAutoIgnore()) return true;

        if (v instanceof LocalVariable  ||
            v instanceof   SuperValue   ||
            v instanceof   ThisValue    ||
            v instanceof    GetStatic)
        {
            return true;
        }

        if (v instanceof GetField)
        {
            GetField sub2 = (GetField)v;
            return canAutoIgnoreField(sub2);
        }

        if (v instanceof MethodCall)
        {
            MethodCall sub2 = (MethodCall)v;
            return sub2.canAutoIgnore();
        }

        return false;
    }

    @Override
    public String cppCode()
    {
        CharBuffer code = new CharBuffer();
        Value callObject = getCallObject();

        if (isNew())
        {
            // The C++ class name may carry a "_ptr" suffix for the pointer type; it is stripped so
            // that "Foo_ptr" is written as "new Foo".
            String cppClass = callObject.cppCode();
            if (com.sap.xscript.core.StringFunction.endsWith(cppClass, "_ptr")) cppClass = com.sap.xscript.core.StringFunction.substring(cppClass, 0, cppClass.length() - 4);
            code.append("new ");
            code.append(cppClass);
        }
        else
        {
            // A call on a class object is a static call and is written as "Foo::method", using the
            // class name without its pointer form.
            if (callObject instanceof ClassObject)
            {
                ClassObject classObject = (ClassObject)callObject;
                ClassType classType = classObject.getClassType();
                code.append(classType.cppNameNoPtr());
                code.append("::");
            }
            // A call on super names the superclass, as in "Base::method".
            else if (callObject instanceof SuperValue)
            {
                code.append(callObject.cppCode());
                code.append("::");
            }
            else
            {
                String co = getCallObject().cppCode();
                code.append(co);
                // With an empty method name (the call of a function value) only the call object
                // is written, with no "." or "->".
                if (getMethodName().length() == 0)
                    return code.toString();
                boolean dot = false;

                Type t = getCallObject().getType();
                // Basic and value types are held by value and take ".", as in "s.size"; everything
                // else, and "this" in any case, takes "->", as in "p->size".
                if ((t.isBasic() || t.isValueType()) &&
                    StringOperator.notEqual(co, "this"))
                {
                    dot = true;
                }

                code.append(dot ? "." : "->");
            }

            code.append(targetName(getMethodName()));
        }

        return code.toString();
    }

    @Override
    public String csCode()
    {
        CharBuffer code = new CharBuffer();

        if (isNew())
        {
            code.append("new ");
            Value co = getCallObject();
            String coCode = co.csCode();

            // The prefix "System.Collections.Generic.IList<" is 33 characters long, so slice(33)
            // keeps the type arguments and "new ...IList<int>" becomes "new ...List<int>", because
            // an interface cannot be instantiated.
            if (co instanceof ClassObject &&
                com.sap.xscript.core.StringFunction.startsWith(coCode, "System.Collections.Generic.IList<"))
            {
                coCode = CharBuffer.join2("System.Collections.Generic.List<", com.sap.xscript.core.StringFunction.slice(coCode, 33));
            }

            code.append(coCode);
        }
        else
        {
            code.append(getCallObject().csCode());
            String methodName = getMethodName();

            if (methodName.length() != 0)
            {
                char c = methodName.charAt(0);

                // Method names that start in lower case are capitalized for C#, as "getName" to
                // "GetName"; names starting with "static_" keep their spelling.
                if (CharFunction.isLowerCase(c) &&
                   !com.sap.xscript.core.StringFunction.startsWith(methodName, "static_"))
                {
                    methodName = com.sap.xscript.core.StringFunction.upperFirst(methodName);
                }

                code.append(".");
                code.append(targetName(methodName));
            }
        }

        return code.toString();
    }

    public final boolean getAwaited()
    {
        return awaited_;
    }

    public final ClassType getCallHelper()
    {
        return CheckProperty.isDefined(this, "callHelper", callHelper_);
    }

    public final Value getCallObject()
    {
        return CheckProperty.isDefined(this, "callObject", callObject_);
    }

    public final FunctionDef getDefinition()
    {
        return definition_;
    }

    public final boolean getHideStatic()
    {
        return hideStatic_;
    }

    public final String getMethodName()
    {
        return methodName_;
    }

    public final boolean isNew()
    {
        return isNew_;
    }

    @Override
    public String javaCode()
    {
        CharBuffer code = new CharBuffer();

        if (isNew())
        {
            code.append("new ");
            Value co = getCallObject();
            String coCode = co.javaCode();

            // An interface type cannot be instantiated, so "List<" (5 characters) becomes
            // "ArrayList<" and "java.util.List<" (15 characters) becomes "java.util.ArrayList<",
            // keeping the type arguments. At most one of the two checks can match.
            if (co instanceof ClassObject)
            {
                if (com.sap.xscript.core.StringFunction.startsWith(coCode, "List<"))
                {
                    coCode = CharBuffer.join2("ArrayList<", com.sap.xscript.core.StringFunction.slice(coCode, 5));
                }

                if (com.sap.xscript.core.StringFunction.startsWith(coCode, "java.util.List<"))
                {
                    coCode = CharBuffer.join2("java.util.ArrayList<", com.sap.xscript.core.StringFunction.slice(coCode, 15));
                }
            }

            code.append(coCode);
        }
        else
        {
            code.append(getCallObject().javaCode());
            String methodName = getMethodName();

            if (methodName.length() != 0)
            {
                code.append(".");
                code.append(targetName(methodName));
            }
        }

        return code.toString();
    }

    @Override
    public String jsCode()
    {
        CharBuffer code = new CharBuffer();

        if (isNew())
        {
            code.append("new ");
            code.append(getCallObject().jsCode());
        }
        else
        {
            FunctionDef f = getDefinition();

            // Only a resolved call can be checked for the JS async rule, and only a definition
            // marked JsAsync triggers it.
            if (f != null)
            {
                Compiler compiler = getCompiler();
                Location location = getLocation();
                FunctionDef cf = compiler.getCompilingFunctionToJS();
                
                if (f.getAttributes().getJsAsync())
                {
                    // The enclosing function being compiled must be async too; getters and setters
                    // get their own messages, and each error is reported at the enclosing
                    // function's location.
                    if (cf != null)             
                    {
                        if (!cf.getAttributes().getJsAsync())
                        {
                            if (cf.isGetter())
                            {
                                compiler.typeErrorCanContinue(compiler.getErrorMessages().callingFunctionMustBeJsAsyncNotGetter(location), cf.getLocation());
                            }
                            else
                            if (cf.isSetter())
                            {
                                compiler.typeErrorCanContinue(compiler.getErrorMessages().callingFunctionMustBeJsAsyncNotSetter(location), cf.getLocation());
                            }
                            else
                            {
                                compiler.typeErrorCanContinue(compiler.getErrorMessages().callingFunctionMustBeJsAsync(location), cf.getLocation());
                            }
                        }
                    }
                    else
                    {
                        // With no enclosing function the error is reported at the call's own
                        // location.
                        compiler.typeErrorCanContinue("Found an async call outside of a function context - " + compiler.getErrorMessages().callingFunctionMustBeJsAsync(location), location);
                    }
                    // "await " is written and the awaited flag is set even after an error is
                    // reported, because typeErrorCanContinue lets compilation go on.
                    code.append("await ");
                    setAwaited(true);
                }
            }

            code.append(getCallObject().jsCode());
            String methodName = getMethodName();

            if (methodName.length() != 0)
            {
                code.append(".");
                code.append(targetName(methodName));
            }
        }

        return code.toString();
    }

    @Override
    public String ocCode()
    {
        CharBuffer code = new CharBuffer();

        // The call is written in message form without brackets: "Foo new" for construction and
        // "obj method" otherwise.
        if (isNew())
        {
            code.append(getCallObject().ocCode());
            code.append(" new");
        }
        else
        {
            code.append(getCallObject().ocCode());
            code.append(" ");
            code.append(targetName(getMethodName()));
        }

        return code.toString();
    }

    public final void setAwaited(boolean value)
    {
        awaited_ = value;
    }

    public final void setCallHelper(ClassType value)
    {
        callHelper_ = value;
    }

    public final void setCallObject(Value value)
    {
        callObject_ = value;
    }

    public final void setDefinition(FunctionDef value)
    {
        definition_ = value;
    }

    public final void setHideStatic(boolean value)
    {
        hideStatic_ = value;
    }

    public final void setMethodName(String value)
    {
        methodName_ = value;
    }

    public final void setNew(boolean value)
    {
        isNew_ = value;
    }

    @Override
    public String swiftCode()
    {
        CharBuffer code = new CharBuffer();
        Value value = getCallObject();

        if (isNew())
        {
            // A Swift construction is written as the bare type name, with no "new".
            code.append(value.swiftCode());
        }
        else
        {
            code.append(value.swiftCode());
            String methodName = getMethodName();
            if (methodName.length() != 0)
            {
                code.append(".");
                code.append(targetName(methodName));
            }
            else
            if (!(value.getType() instanceof FunctionType))
            {
                code.append(".init");
            }
        }

        return code.toString();
    }

    /**
     * Set by jsCode when it writes "await " for this call.
     */
    private boolean         awaited_ = false;
    private boolean         hideStatic_ = false;
    private FunctionDef     definition_;
    private Value           callObject_;
    private boolean         isNew_ = false;
    private String          methodName_ = "";

    /**
     * Read through getCallHelper, which passes the field through CheckProperty.isDefined.
     */
    private ClassType callHelper_;
}
