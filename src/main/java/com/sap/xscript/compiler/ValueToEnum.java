/*
 * Turns a wrapped value into a value of an enum type, writing source text for each target
 * language. Java, JavaScript, Objective-C and string-enum C++ call the enum type's static "of"
 * factory, C# and other C++ enums use a simple cast, and Swift calls the rawValue initializer.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CheckProperty;

public class ValueToEnum extends Value {
    public String cppCode() {
        if (getType().isStringEnum())
            return getType().cppNameNoPtr() + "::of(" + getValue().cppCode() + ")";
        return getValue().simpleCast(getType()).cppCode();
    }

    public String csCode() {
        return getValue().simpleCast(getType()).csCode();
    }

    private Value value_;
    public final Value getValue() { return CheckProperty.isDefined(this, "value", value_); }
    public final void setValue(Value value) { this.value_ = value; }

    
    public String javaCode() {
            return getType().javaName() + ".of(" + getValue().javaCode() + ")";
    }
    
    public String jsCode() {
            return getType().jsName() + ".of(" + getValue().jsCode() + ")";
    }

    public String ocCode() {
        return "[" + getType().ocNameNoPtr() + " of:" + getValue().ocCode() + "]";
    }

    public String swiftCode() {
        String ts = getType().swiftName();
        String vc = getValue().swiftCode();
        
        // For open enumerations the rawValue initializer call is emitted as is; otherwise its
        // result is force-unwrapped with "!" and the whole expression is parenthesized.
        if (getType().classType().getRequiredClassDefinition().getAttributes().getOpenEnumeration()) {
           return ts + "(rawValue: " + vc + ")";
        }
        else {
           return "(" + ts + "(rawValue: " + vc + ")!)";
        }
    }
}
