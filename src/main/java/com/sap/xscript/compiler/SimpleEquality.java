/*
 * Treats two objects as equal when ObjectFunction.toString gives the same text for both; two nulls
 * are equal, one null is not. singleton is a shared instance.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.Equality;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringOperator;

class SimpleEquality extends Equality {
    @Override
    public boolean equal(Object x, Object y) {
        String a;
        String b;
        if (x == null || y == null) {
            return (x == null) == (y == null);
        } else {
            a = ObjectFunction.toString(x);
            b = ObjectFunction.toString(y);
            return StringOperator.equal(a, b);
        }
    }
    public static final Equality singleton = new SimpleEquality();
}
