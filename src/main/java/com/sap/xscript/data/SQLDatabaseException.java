/*
 * Builds SQLDatabaseException instances through static factories that take a message, a cause or
 * both. Each factory passes these values to the constructor and sets them again through setMessage
 * and setCause.
 */
package com.sap.xscript.data;

public class SQLDatabaseException extends DataStorageException {

    /**
     * Only the factories below and subclasses use this constructor.
     */
    protected SQLDatabaseException(String message, Throwable cause) {
        super(message, cause);
    }

    public SQLDatabaseException() {
    }

    /**
     * Builds an exception with the message "stack trace"; the connection wrapper passes it to
     * rollbackTrace to record where a rollback was requested.
     */
    public static SQLDatabaseException stackTrace() {
        return create("stack trace");
    }

    public static SQLDatabaseException withCause(RuntimeException cause) {
        return createWithCause(cause);
    }

    public static SQLDatabaseException withCauseAndMessage(RuntimeException cause, String message) {
        return createWithCauseAndMessage(cause, message);
    }

    public static SQLDatabaseException withMessage(String message) {
        return create(message);
    }

    private static SQLDatabaseException create(String message) {
        SQLDatabaseException exception = new SQLDatabaseException(message, null);
        exception.setMessage(message);
        return exception;
    }

    private static SQLDatabaseException createWithCause(RuntimeException cause) {
        SQLDatabaseException exception = new SQLDatabaseException(null, cause);
        exception.setCause(cause);
        return exception;
    }

    private static SQLDatabaseException createWithCauseAndMessage(RuntimeException cause, String message) {
        SQLDatabaseException exception = new SQLDatabaseException(message, cause);
        exception.setCause(cause);
        exception.setMessage(message);
        return exception;
    }

}
