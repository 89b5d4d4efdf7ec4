/*
 * Orders ClassWriter objects by name using StringFunction.compareTo, casting each argument with
 * Any_as_compiler_ClassWriter.cast. The static sort uses whatever comparer the replaceable
 * singleton holds, which starts as an instance of this class.
 */
package com.sap.xscript.compiler;

public class ClassWriterComparer extends com.sap.xscript.core.Comparer {

    @Override
    public int compare(Object left, Object right) {
        final ClassWriter x = Any_as_compiler_ClassWriter.cast(left);
        final ClassWriter y = Any_as_compiler_ClassWriter.cast(right);
        return com.sap.xscript.core.StringFunction.compareTo(x.getName(), y.getName());
    }

    public static com.sap.xscript.core.Comparer getSingleton() {
        return singleton_;
    }

    public static void setSingleton(com.sap.xscript.core.Comparer value) {
        singleton_ = value;
    }

    public static void sort(ClassWriterList list) {
        list.sortWith(getSingleton());
    }

    private static com.sap.xscript.core.Comparer singleton_ = new ClassWriterComparer();
}
