package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;

/** Internal access to SQLDatabaseSchema functions through an SQLDatabaseProvider.
 */
public abstract class SQLDatabaseInternal {

    /**
     * Every helper here resolves the schema through schemaRequired and delegates to it.
     */
    public static String columnType(SQLDatabaseProvider provider, Property property) {
        SQLDatabaseSchema schema=provider.schemaRequired();
        return schema.sqlType(property);
    }

    /** Returns the SQL statement to be used to change the schema within the
     specific RDBMS.
     */
    public static String getChangeSchemaSQL(SQLDatabaseProvider provider, String name) {
        SQLDatabaseSchema schema=provider.schemaRequired();
        String quoted=(quote(provider,name));
        // ASE switches with "use"; all other schemas use "set schema". The name is quoted first,
        // so a quoted name Q yields "use Q" or "set schema Q".
        if(schema.is_ASE())
            return CharBuffer.join2("use ", quoted);
        return CharBuffer.join2("set schema ", quoted);
    }

    /** Returns the statements required to create the tables of the provider's schema. */
    public static StringList getCreateTablesSQL(SQLDatabaseProvider provider) {
        SQLDatabaseSchema schema=provider.schemaRequired();
        return schema.createTables();
    }

    /** Returns the SQL literal value for boolean-false (suitable for writing
     into the database). */
    public static String literalFalse(SQLDatabaseProvider provider) {
        SQLDatabaseSchema schema=provider.schemaRequired();
        return schema.getLiteralFalse();
    }

    /** Returns the SQL literal value for boolean-true (suitable for writing
     into the database). */
    public static String literalTrue(SQLDatabaseProvider provider) {
        SQLDatabaseSchema schema=provider.schemaRequired();
        return schema.getLiteralTrue();
    }

    public static void noConnection(SQLDatabaseProvider provider) {
        StorageOptions options=provider.getStorageOptions();
        options.setNoConnection(true);
    }

    /** Quotes an identifier for use in a database query.
     */
    public static String quote(SQLDatabaseProvider provider, String name) {
        SQLDatabaseSchema schema=provider.schemaRequired();
        return schema.quote(name);
    }

    /** Removes quotes from a quoted identifier (the inverse of
     SQLDatabaseInternal.quote).
     */
    public static String unquote(SQLDatabaseProvider provider, String name) {
        // Expects a name in the schema's own quoting, as produced by quote.
        SQLDatabaseSchema schema=provider.schemaRequired();
        return schema.unquote(name);
    }

}
