/*
 * Reports invalid Atom input as a DataFormatException, built through static factories that set
 * either a message or a cause. cannotParse composes the message for a value that fails to convert
 * to a named type.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.data.DataFormatException;

/**
 * This exception is thrown when an Atom/Entry document is invalid.
 */
public class AtomException
    extends DataFormatException
{

    /**
     * Used by the factories, which pass a message or a cause here and set it again through the
     * base setters.
     */
    protected AtomException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public AtomException() {
    }

    public static AtomException cannotParse(String value, String type) {
        String explain = "";
        // The long hint is appended only when the type starts with "integer" and the value has a
        // decimal point, for example cannotParse("1.5", "integer"). Otherwise explain stays empty
        // and the message ends after the type.
        if (StringFunction.startsWith(type, "integer") && StringFunction.includes(value, ".")) {
            explain = CharBuffer.join3(
                " Please check the OData service metadata for definitions (e.g. Property, Parameter or ReturnType) with Type=\"Edm.Decimal\" and Scale=\"0\"",
                " (or unspecified scale, which defaults to zero). For decimal-typed definitions with zero scale, data values with a decimal point are not valid.",
                " Most likely, this exception is due to incorrect service metadata. Please report this issue to the service developer.");
        }
        return AtomException.withMessage(
            CharBuffer.join6(
                "Cannot parse value '",
                value,
                "' as type '",
                type,
                "'.",
                explain));
    }

    public static AtomException withCause(final RuntimeException cause) { return newWithCause(cause); }
    public static AtomException withMessage(final String message) { return newWithMessage(message); }

    private static AtomException newWithCause(final RuntimeException cause) {
        // The message is left null; only the cause is set.
        final AtomException result = new AtomException(null, cause);
        result.setCause(cause);
        return result;
    }

    private static AtomException newWithMessage(final String message) {
        final AtomException result = new AtomException(message, null);
        result.setMessage(message);
        return result;
    }

}
