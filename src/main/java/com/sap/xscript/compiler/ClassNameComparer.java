/*
 * Orders ClassDef objects by name using StringFunction.compareTo, casting each argument with
 * Any_as_compiler_ClassDef.cast. The static sort uses whatever comparer the replaceable singleton
 * holds, which starts as an instance of this class.
 */
package com.sap.xscript.compiler;

public class ClassNameComparer extends com.sap.xscript.core.Comparer {

    @Override
    public int compare(Object left, Object right) {
        final ClassDef x = Any_as_compiler_ClassDef.cast(left);
        final ClassDef y = Any_as_compiler_ClassDef.cast(right);
        return com.sap.xscript.core.StringFunction.compareTo(x.getName(), y.getName());
    }

    public static com.sap.xscript.core.Comparer getSingleton() {
        return singleton_;
    }

    public static void setSingleton(com.sap.xscript.core.Comparer value) {
        singleton_ = value;
    }

    public static void sort(ClassDefList list) {
        list.sortWith(getSingleton());
    }

    private static com.sap.xscript.core.Comparer singleton_ = new ClassNameComparer();
}
