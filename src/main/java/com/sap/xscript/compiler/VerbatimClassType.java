/*
 * Class type whose name is emitted unchanged in C#, Java, JavaScript, Objective-C and Swift
 * output.
 */
package com.sap.xscript.compiler;

public class VerbatimClassType extends ClassType {
    public String csName() {
        return getName();
    }

    public String javaName() {
        return getName();
    }

    public String jsName() {
        return getName();
    }

    public String ocName() {
        return getName();
    }

    public String swiftName() {
        return getName();
    }

}
