/*
 * Builds warning texts. usageOfCoreFunctionInExample joins nine parts, so a core function A.f used
 * in example B.g gives a message that quotes 'A.f' and 'B.g'.
 */
package com.sap.xscript.compiler;

public class WarningMessages {

    public String usageOfCoreFunctionInExample(final String coreClass, final String coreFunction, final String exampleClass, final String exampleFunction) {
        return com.sap.xscript.core.CharBuffer.join9("Using core function '", coreClass, ".", coreFunction, "' in non-private example function '", exampleClass, ".", exampleFunction,
                "' is not recommended due to -warning:core.in.examples compile option.");
    }
}
