/*
 * Defines the two process exit statuses: 0 for success and 1 for failure.
 */
package com.sap.xscript.compiler;

abstract class ProcessExitCode {
    public static final int SUCCESS = 0;

    public static final int FAILURE = 1;
}
