/*
 * A type whose name is the same in every target language: each per-language name method returns
 * getName() unchanged.
 */
package com.sap.xscript.compiler;

public class VerbatimType extends Type {
    @Override
    public String csName() {
        return getName();
    }

    @Override
    public String javaName() {
        return getName();
    }

    @Override
    public String jsName() {
        return getName();
    }

    @Override
    public String ocName() {
        return getName();
    }

    @Override
    public String swiftName() {
        return getName();
    }
}
