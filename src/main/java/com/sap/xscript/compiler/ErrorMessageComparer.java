/*
 * Orders message strings so that plain messages come first and messages containing both ".xs:" and
 * "Error:" come after. Error messages are sorted by file name, then by numeric line, then by
 * numeric column. The comparer lives in a replaceable static singleton, and sort always uses
 * whichever singleton is current.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.IntDefault;
import com.sap.xscript.core.NumberParser;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.data.StringValue;

/**
 * Comparer with special error message sorting order.
 */
public class ErrorMessageComparer extends com.sap.xscript.core.Comparer
{
    public int compare(Object left, Object right)
    {
        String x = StringValue.unwrap(left);
        String y = StringValue.unwrap(right);
        // Both markers must appear; a message with only one of them is sorted as a plain message.
        boolean xError = StringFunction.includes(x, ".xs:") && StringFunction.includes(x, "Error:");
        boolean yError = StringFunction.includes(y, ".xs:") && StringFunction.includes(y, "Error:");
        if (xError && yError)
        {
            // Messages look like "file:line:column ...Error:", so order by file, line, then column
            int xSpace = StringFunction.lastIndexOf(x, " ", StringFunction.indexOf(x, "Error:"));
            int ySpace = StringFunction.lastIndexOf(y, " ", StringFunction.indexOf(y, "Error:"));
            // If either error message lacks a space before "Error:", the pair falls back to
            // whole-string comparison.
            if (xSpace != -1 && ySpace != -1)
            {
                // With x = "a.xs:10:5 Error: bad" the prefix is "a.xs:10:5", peeled from the right
                // into column "5", line "10" and file "a.xs".
                String xPrefix = StringFunction.slice(x, 0, xSpace);
                String xColumn = StringFunction.afterLast(xPrefix, ":");
                xPrefix = StringFunction.beforeLast(xPrefix, ":");
                String xLine = StringFunction.afterLast(xPrefix, ":");
                String xFile = StringFunction.beforeLast(xPrefix, ":");
                String yPrefix = StringFunction.slice(y, 0, ySpace);
                String yColumn = StringFunction.afterLast(yPrefix, ":");
                yPrefix = StringFunction.beforeLast(yPrefix, ":");
                String yLine = StringFunction.afterLast(yPrefix, ":");
                String yFile = StringFunction.beforeLast(yPrefix, ":");
                if (StringOperator.notEqual(xFile, yFile))
                    return StringFunction.compareTo(xFile, yFile);
                if (StringOperator.notEqual(xLine, yLine))
                {
                    int xLineNumber = IntDefault.ifNull(NumberParser.parseInt(xLine), 0);
                    int yLineNumber = IntDefault.ifNull(NumberParser.parseInt(yLine), 0);
                    return xLineNumber - yLineNumber;
                }
                int xColumnNumber = IntDefault.ifNull(NumberParser.parseInt(xColumn), 0);
                int yColumnNumber = IntDefault.ifNull(NumberParser.parseInt(yColumn), 0);
                return xColumnNumber - yColumnNumber;
            }
            else
                return StringFunction.compareTo(x, y);
        }
        else if (xError)
            return 1;
        else if (yError)
            return -1;
        else
            return StringFunction.compareTo(x, y);
    }

    public static com.sap.xscript.core.Comparer getSingleton()
    {
        return singleton_;
    }

    /**
     * Replacing the singleton changes the order used by every later sort call.
     */
    public static void setSingleton(com.sap.xscript.core.Comparer value)
    {
        singleton_ = value;
    }

    public static void sort(com.sap.xscript.data.StringList list)
    {
        list.sortWith(getSingleton());
    }

    private static com.sap.xscript.core.Comparer singleton_ = new ErrorMessageComparer();
}
