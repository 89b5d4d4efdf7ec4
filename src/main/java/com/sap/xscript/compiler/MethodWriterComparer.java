/*
 * Orders MethodWriter objects for output: all constructors first, then names without a leading
 * underscore, then underscored names. sort applies whichever comparer the replaceable singleton
 * holds.
 */
package com.sap.xscript.compiler;

public class MethodWriterComparer extends com.sap.xscript.core.Comparer
{
    // Constructors first (by parameter count), then names without a leading underscore, then underscored names.
    public int compare(Object left, Object right)
    {
        MethodWriter x = Any_as_compiler_MethodWriter.cast(left);
        MethodWriter y = Any_as_compiler_MethodWriter.cast(right);

        boolean xc = x.isConstructor();
        boolean yc = y.isConstructor();

        if (xc || yc)
        {
            // Two constructors are ordered by parameter count, so a 0-parameter constructor comes
            // before a 2-parameter one.
            if (xc && yc) return x.getParameters().length() - y.getParameters().length();
            // A constructor maps to 0 and any other method to 1, so the constructor sorts first.
            return  (xc ? 0 : 1) - (yc ? 0 : 1);
        }

        boolean xu = com.sap.xscript.core.StringFunction.startsWith(x.getName(), "_");
        boolean yu = com.sap.xscript.core.StringFunction.startsWith(y.getName(), "_");

        if (xu || yu)
        {
            // Both names are underscored, so they are compared without the underscore: "_alpha"
            // comes before "_beta".
            if (xu && yu) return com.sap.xscript.core.StringFunction.compareTo(com.sap.xscript.core.StringFunction.substring(x.getName(), 1), com.sap.xscript.core.StringFunction.substring(y.getName(), 1));
            // The underscored name maps to 1 and sorts after the plain one.
            return (xu ? 1 : 0) - (yu ? 1 : 0);
        }

        return com.sap.xscript.core.StringFunction.compareTo(x.getName(), y.getName());
    }

    public static com.sap.xscript.core.Comparer getSingleton()
    {
        return singleton_;
    }

    public static void setSingleton(com.sap.xscript.core.Comparer value)
    {
        singleton_ = value;
    }

    public static void sort(MethodWriterList list)
    {
        list.sortWith(getSingleton());
    }

    private static com.sap.xscript.core.Comparer singleton_ = new MethodWriterComparer();
}
