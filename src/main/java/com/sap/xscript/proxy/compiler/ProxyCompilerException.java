/*
 * Exception raised for proxy compiler failures; withMessage builds one through the protected
 * constructor with no cause and then also stores the text through ExceptionBase's setMessage.
 */
package com.sap.xscript.proxy.compiler;

import com.sap.xscript.core.ExceptionBase;

public class ProxyCompilerException extends ExceptionBase {
    protected ProxyCompilerException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProxyCompilerException() {
    }

    public static ProxyCompilerException withMessage(String message) {
        return createWithMessage(message);
    }

    private static ProxyCompilerException createWithMessage(String message) {
        ProxyCompilerException exception = new ProxyCompilerException(message, null);

        exception.setMessage(message);
        return exception;
    }
}
