/*
 * Resolves a bare identifier token to a Value while parsing. doParse tries the keywords "this",
 * "super" and "undefined" first, then a local variable from the compiler stack, then a constant,
 * property or function of the current class, and finally reports an error and throws. Class-member
 * matches rewrite the token text into a qualified name and hand it to DotExpression.parse. parse
 * wraps doParse with optional trace output, and newLocalVariable builds the fresh local returned
 * for a stack variable.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.MutableBoolean;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;

public class VariableValue {
    
    /**
     * Precondition, checked only when DEBUG is on: the token is a plain name containing no dot.
     * isFunction is passed only to DotExpression.parse.
     */
    public static Value doParse(Compiler compiler, Token token, boolean isFunction) {
        Location location = token.getLocation();
        if (compiler.DEBUG()) {
            if (!token.isName() || StringFunction.indexOf(token.getText(), ".") != -1) {
                    compiler.internalError(CharBuffer.join2("VariableValue.parse: ",
                        token.getText()),
                        location);
            }
        }
    
        String name = token.getText();
        // Each of these may be null, for example at top level, or inside a class but outside any
        // property or function.
        final ClassDef currentClass = compiler.getStack().currentClass();
        final PropertyDef currentProperty = compiler.getStack().currentProperty();
        final FunctionDef currentFunction = compiler.getStack().currentFunction();
    
        // Errors for "this" are checked in order: no enclosing member (unless the stack allows
        // "this"), then a static property. A static function is checked only when no property is
        // current.
        if (StringOperator.equal(name, "this")) {
            if (currentClass != null) {
                if (currentProperty == null && currentFunction == null && !compiler.getStack().allowThis()) {
                    compiler.typeError(compiler.getErrorMessages().thisNotAllowedHere(), location);
                }
                if (currentProperty != null) {
                    if (currentProperty.getAttributes().isStatic()) {
                        compiler.typeError(compiler.getErrorMessages().staticThis(currentProperty.getName(), "property"), location);
                    }
                } else if (currentFunction != null) {
                    if (currentFunction.getAttributes().isStatic()) {
                        compiler.typeError(compiler.getErrorMessages().staticThis(currentFunction.getName(), "function"), location);
                    }
                }
                return currentClass.getType().getThis().withCompiler(compiler).withLocation(location);
            }
            compiler.typeError(compiler.getErrorMessages().thisNotAllowedHere(), location);
        }
    
        // Unlike "this", "super" gets no allowThis exception, and the property and function checks
        // are independent, so both can report. The class must also have a supertype.
        if (StringOperator.equal(name, "super")) {
            if (currentClass != null) {
                if (currentProperty == null && currentFunction == null) {
                    compiler.typeError(compiler.getErrorMessages().superNotAllowedHere(), location);
                }
                if (currentProperty != null) {
                    if (currentProperty.getAttributes().isStatic()) {
                        compiler.typeError(compiler.getErrorMessages().staticSuper(currentProperty.getName(), "property"), location);
                    }
                }
                if (currentFunction != null) {
                    if (currentFunction.getAttributes().isStatic()) {
                        compiler.typeError(compiler.getErrorMessages().staticSuper(currentFunction.getName(), "function"), location);
                    }
                }
                if (currentClass.getType().getSuperType() == null) {
                    compiler.typeError(compiler.getErrorMessages().noSuperType(currentClass.getType().getName()), location);
                }
                return currentClass.getType().getSuper().withCompiler(compiler).withLocation(location);
            }
            compiler.typeError(compiler.getErrorMessages().thisNotAllowedHere(), location);
        }
        // "undefined" becomes a new instance of the core class UndefinedException.
        if (StringOperator.equal(name, "undefined")) {
            final ClassType undefinedType = compiler.coreClassType("UndefinedException", location);
            return undefinedType.newInstance0(compiler, location);
        }
    
        // Locals are looked up before class members, so a local shadows a constant, property or
        // function of the same name.
        final LocalVariable local = compiler.getStack().lookupVariable(name);
        if (local != null) {
            // The result is a new LocalVariable that copies the stack entry's fields, takes this
            // token's location, and keeps the stack entry as its original variable.
            return newLocalVariable(
                local.isValueOf(),
                local,
                local.isParameter(),
                local.isException(),
                
                local.getOriginalParam() != null
                     ? NullableObject.getValue(local.getOriginalParam()) : null,
                
                local.getType(),
                local.getOriginalName(),
                local.getMinifiedName(),
                local.isModified(),
                local.getName(),
                location,
                local.isVirtual(),
                compiler);
        }
    
        // Members are searched as constant, then property, then function, and the first match
        // wins. For example, constant "MAX" in class Foo becomes "Foo.MAX" and is re-parsed as a
        // dot expression. Unless unqualified access is enabled, a recoverable error suggests the
        // qualified form.
        if (currentClass != null) {
            final ConstantDef constant = currentClass.findConstant(name);
            if (constant != null) {
                final String qualified = CharBuffer.join3(currentClass.getName(), ".", name);
                if (!compiler.getXsUnqualified()) {
                    compiler.typeErrorCanContinue(compiler.getErrorMessages().unqualifiedMember("constant", name, qualified), location);
                }
                token.setText(qualified);
                return DotExpression.parse(compiler, token, isFunction);
            }
    
            final PropertyDef property = currentClass.findProperty(name);
            if (property != null) {
                if (property.getAttributes().isStatic()) {
                    final String staticPropertyName = CharBuffer.join3(currentClass.getName(), ".", name);
                    if (!compiler.getXsUnqualified()) {
                        compiler.typeErrorCanContinue(compiler.getErrorMessages().unqualifiedMember("property", name, staticPropertyName), location);
                    }
                    token.setText(staticPropertyName);
                    return DotExpression.parse(compiler, token, isFunction);
                }
                // An instance property cannot be reached from a static property or function. In
                // that case an error is reported instead of the "this." rewrite.
                if (currentProperty != null && NullableObject.getValue(currentProperty).getAttributes().isStatic()) {
                    compiler.typeError(compiler.getErrorMessages().instanceNotAvailable("property", name, "property", currentProperty.getName()), location);
                } else if (currentFunction != null && NullableObject.getValue(currentFunction).getAttributes().isStatic()) {
                    compiler.typeError(compiler.getErrorMessages().instanceNotAvailable("property", name, "function", currentFunction.getName()), location);
                } else {
                    final String thisPropertyName = CharBuffer.join2("this.", name);
                    if (!compiler.getXsUnqualified()) {
                        compiler.typeErrorCanContinue(compiler.getErrorMessages().unqualifiedMember("property", name, thisPropertyName), location);
                    }
                    token.setText(thisPropertyName);
                    return DotExpression.parse(compiler, token, isFunction);
                }
            }
    
            final FunctionDef function = currentClass.findFunction(name);
            if (function != null) {
                if (function.getAttributes().isStatic()) {
                    final String staticFunctionName = CharBuffer.join3(currentClass.getName(), ".", name);
                    if (!compiler.getXsUnqualified()) {
                        compiler.typeErrorCanContinue(compiler.getErrorMessages().unqualifiedMember("function", name, staticFunctionName), location);
                    }
                    token.setText(staticFunctionName);
                    return DotExpression.parse(compiler, token, isFunction);
                }
                // Same static-context rule as for properties: an instance function is rewritten to
                // "this.name" only outside static members.
                if (currentProperty != null && NullableObject.getValue(currentProperty).getAttributes().isStatic()) {
                    compiler.typeError(compiler.getErrorMessages().instanceNotAvailable("function", name, "property", currentProperty.getName()), location);
                } else if (currentFunction != null && NullableObject.getValue(currentFunction).getAttributes().isStatic()) {
                    compiler.typeError(compiler.getErrorMessages().instanceNotAvailable("function", name, "function", currentFunction.getName()), location);
                } else {
                    final String thisFunctionName = CharBuffer.join2("this.", name);
                    if (!compiler.getXsUnqualified()) {
                        compiler.typeErrorCanContinue(compiler.getErrorMessages().unqualifiedMember("function", name, thisFunctionName), location);
                    }
                    token.setText(thisFunctionName);
                    return DotExpression.parse(compiler, token, isFunction);
                }
            }
        }
    
        // The error message tells apart a class name, a built-in type name and an unknown name.
        // doParse must return a Value, so after reporting it throws UndefinedException.
        if ((compiler.findClass(name) != null)) {
            compiler.typeError(compiler.getErrorMessages().notUsableHereClassName(name), location);
        } else if (BuiltinTypes.get(name) != null) {
            compiler.typeError(compiler.getErrorMessages().notUsableHereTypeName(name), location);
        } else {
            compiler.typeError(compiler.getErrorMessages().undefinedVariable(name), location);
        }
        throw new com.sap.xscript.core.UndefinedException();
    
    }

    /**
     * Tracing wraps doParse. The second trace reads the resolved value's type only when TRACE is
     * on.
     */
    public static Value parse(Compiler compiler, Token token, boolean isFunction) {
        if (compiler.TRACE()) {
            compiler.trace(CharBuffer.join2(
                CharBuffer.join4("Resolve variable: ",
                    token.getText(), " (",
                    ObjectFunction.toString(token.getLocation())),
                ")"));
        }
        final Value value = doParse(compiler, token, isFunction);
        if (compiler.TRACE()) {
            compiler.trace(CharBuffer.join4("Resolved variable: ", token.getText(), " :: ",
                ObjectFunction.toString(value.getType())));
        }
        return value;
    }

    /**
     * Builds a LocalVariable by setting every field one by one, including the owning compiler.
     */
    private static LocalVariable newLocalVariable(
        final LocalVariable valueOf,
        final LocalVariable originalVar,
        final boolean parameter,
        final boolean exception,
        final CodeParameter originalParam,
        final Type type,
        final String originalName,
        final String minifiedName,
        final MutableBoolean modified,
        final String name,
        final Location location,
        final boolean virtual,
        final Compiler compiler)
    {
        final LocalVariable variable = new LocalVariable();
        variable.setValueOf(valueOf);
        variable.setOriginalVar(originalVar);
        variable.setParameter(parameter);
        variable.setException(exception);
        variable.setOriginalParam(originalParam);
        variable.setType(type);
        variable.setOriginalName(originalName);
        variable.setMinifiedName(minifiedName);
        variable.setModified(modified);
        variable.setName(name);
        variable.setLocation(location);
        variable.setVirtual(virtual);
        variable.setCompiler(compiler);
        return variable;
    }
}
