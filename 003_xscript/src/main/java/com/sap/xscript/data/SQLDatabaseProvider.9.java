package com.sap.xscript.data;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.json.JsonArray;
import com.sap.xscript.json.JsonElement;

public class SQLDatabaseProvider implements DataServiceProvider {

    /**
     * Runs every new statement against the stored list for this schema and stores the new list
     * afterwards if its text differs. The lock on this provider keeps two schema updates from
     * interleaving on the same stored row.
     */
    private void updateSchema(StringList newStatements) {
        synchronized (this) {

            Ignore.valueOf_any(newStatements);
            SQLDatabaseSchema sqlSchema = this.schemaRequired();
            StorageOptions storageOptions = this.getStorageOptions();
            if (this.getTraceRequests()) {
                this.trace(CharBuffer.join2("checking schema: ", sqlSchema.getSchemaID()));
            }
            SQLConnectionWrapper cw = this.acquireConnection();
            // The flag is set only after a connection is acquired, and the finally block clears it
            // and releases the connection on every exit, including the throws below.
            this.setUpdatingSchema(true);
            try {
                sqlSchema.addSqlTextIfNeeded(cw);

                // Get the previously stored statements in JSON format and parse them into a StringList
                String oldStatementsSQL = CharBuffer.join7(
                    "select ", sqlSchema.sqlTextColumn(), " from ", sqlSchema.dataSchemasTable(), " where ", sqlSchema.schemaIdColumn(), "=?");
                SQLStatementWrapper ps = cw.prepareStatement(oldStatementsSQL);
                ps.setValue(1, "schema_id", BasicType.STRING, StringValue.of(sqlSchema.getSchemaID()));
                SQLResultSetWrapper rs = ps.executeQuery();
                String oldStatementsString = null;
                if (rs.next()) {
                    oldStatementsString = StringValue.toNullable(rs.getValue(1, "sql_text", BasicType.STRING));
                }
                else {
                    // A row for this schema ID must already exist. A missing row aborts the
                    // update, but the finally block still resets the flag and releases the
                    // connection.
                    throw this.getException(null, CharBuffer.join2("Unexpectedly missing row for schema: ", sqlSchema.getSchemaID()));
                }
                rs.close();
                ps.close();
                // A null sql_text counts as an empty list. Every new statement then has no old
                // equivalent, and the list is saved unless the new list's text is exactly "[]".
                String oldStatementsOrDefault = StringDefault.ifNull(oldStatementsString, "[]");
                StringList oldStatements = new StringList();
                JsonArray jsonArray = JsonElement.parseArray(oldStatementsOrDefault);
                int count = jsonArray.length();
                for (int index = 0; index < count; ++index) {
                    String statement = jsonArray.getString(index);
                    oldStatements.add(statement);
                }

                // If the new statements are not the same as the previous ones, we need to store the new ones later
                boolean mustSaveStatements = StringOperator.notEqual(newStatements.toString(), oldStatementsOrDefault);

                // Go through the new statements:
                boolean appliedSomeChanges = false;
                int newStatementCount = newStatements.length();
                for (int newStatementIndex = 0; newStatementIndex < newStatementCount; ++newStatementIndex) {
                    String newStatement = newStatements.get(newStatementIndex);
                    // Statements are sorted into kinds by their first line only. A statement with
                    // no newline is used whole.
                    String newFirstLine = StringFunction.beforeFirst(newStatement, "\n");
                    String oldStatement = this.findOldEquivalent(newStatement, oldStatements);
                    if (this.isCreateTable(newFirstLine)) {

                        // For tables: check whether the new statement is the same as a statement in the
                        // old list.  If not, create/update table:
                        String newTableName = StringFunction.afterFirst(newFirstLine, " table ");
                        // The "<NONE>" placeholder makes a missing old statement compare unequal,
                        // so a create is tried unless the new text is literally "<NONE>".
                        String tableOldStatement = StringDefault.ifNull(oldStatement, "<NONE>");
                        if (StringOperator.notEqual(tableOldStatement, newStatement)) {
                            // If the table already exists, it is never recreated. Missing columns
                            // are added instead.
                            if (!sqlSchema.tableExists(cw, newTableName)) {
                                try {
                                    appliedSomeChanges = this.maybeLogUpdating(sqlSchema, appliedSomeChanges);
                                    cw.executeStatement(newStatement);
                                }
                                catch (RuntimeException error) {

                                    // Tolerate error on applying the statement if the table in fact now exists:
                                    if (!sqlSchema.tableExists(cw, newTableName)) {
                                        throw this.getException(error, CharBuffer.join2("Failed creating table during schema update: ", newStatement));
                                    }
                                    else {
                                        Ignore.valueOf_error(error);
                                    }
                                }
                            }
                            else {

                                // Need to check for add or change of column and if needed add it:
                                EntitySet entitySet = this.entitySetForTable(newTableName);
                                EntityType entityType = entitySet.getEntityType();
                                ColumnPaths columnPaths = entityType.getColumnPaths();
                                int columnPathCount = columnPaths.length();
                                for (int columnPathIndex = 0; columnPathIndex < columnPathCount; ++columnPathIndex) {
                                    ColumnPath columnPath = columnPaths.get(columnPathIndex);
                                    Property property = columnPath.getLeafProperty();
                                    // Key columns are never added here. Stream columns are skipped
                                    // when streams are stored separately from the table.
                                    if (property.isKey() || (property.isStream() && entitySet.getStreamsAreSeparate())) {
                                        continue;
                                    }

                                    // Set any property column alias for the alter table statement:
                                    String columnName = columnPath.getColumn();
                                    // The property is briefly given the column path's column, type
                                    // and nullability so that addColumnIfNeeded builds the
                                    // flattened column. The saved values are put back straight
                                    // after the call.
                                    String saveColumn = property.getColumn();
                                    DataType saveType = property.getType();
                                    boolean saveNullable = property.isNullable();
                                    property.setColumn(columnName);
                                    property.setType(columnPath.getType());
                                    // The column is nullable only if the leaf is nullable and
                                    // getComplexNull is false.
                                    property.setNullable(columnPath.getLeafNullable() && !columnPath.getComplexNull());
                                    sqlSchema.addColumnIfNeeded(cw, newTableName, property);
                                    property.setColumn(saveColumn);
                                    property.setType(saveType);
                                    property.setNullable(saveNullable);
                                    if (property instanceof StreamProperty) {
                                        StreamProperty streamProperty = (StreamProperty) property;
                                        if (storageOptions.getStoreMediaEtag()) {
                                            sqlSchema.addColumnIfNeeded(cw, newTableName, streamProperty.getEntityTag());
                                        }
                                        if (storageOptions.getStoreMediaType()) {
                                            sqlSchema.addColumnIfNeeded(cw, newTableName, streamProperty.getMediaType());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else if (this.isCreateSequence(newFirstLine)) {
                        String sequenceOldStatement = StringDefault.ifNull(oldStatement, "<NONE>");
                        if (StringOperator.notEqual(sequenceOldStatement, newStatement)) {
                            appliedSomeChanges = this.maybeLogUpdating(sqlSchema, appliedSomeChanges);
                            this.executeForSchemaUpdate(sqlSchema, cw, "creating sequence", newStatement);
                        }
                    }
                    else if (this.isCreateIndex(newFirstLine)) {
                        String indexOldStatement = StringDefault.ifNull(oldStatement, "<NONE>");
                        if (StringOperator.notEqual(indexOldStatement, newStatement)) {
                            appliedSomeChanges = this.maybeLogUpdating(sqlSchema, appliedSomeChanges);
                            this.executeForSchemaUpdate(sqlSchema, cw, "creating index", newStatement);
                        }
                    }
                    else if (this.isAlterTable(newFirstLine)) {
                        // An alter statement runs only when no old equivalent is found. A matching
                        // stored statement means it was already applied.
                        if (oldStatement == null) {
                            appliedSomeChanges = this.maybeLogUpdating(sqlSchema, appliedSomeChanges);
                            this.executeForSchemaUpdate(sqlSchema, cw, "altering table", newStatement);
                        }
                    }
                    else if (this.isDrop(newFirstLine)) {
                        // Drop statements are never run during this check.
                        continue;
                    }
                    else {
                        // Any other kind of statement aborts the whole update before the new list
                        // is saved.
                        throw this.getException(null, CharBuffer.join2("Unexpected SQL statement encountered during SQL schema verification: ", newStatement));
                    }
                }
                // The list is saved only after every statement has been handled, so a failure
                // above leaves the previous list stored and the statements are retried next time.
                if (mustSaveStatements) {
                    this.saveStatements(cw, sqlSchema, newStatements);
                }
            }
            finally {
                this.setUpdatingSchema(false);
                this.releaseConnection(cw);
            }
        }
    }

    public void uploadMedia(EntityValue entity, StreamBase content) {
        this.uploadMedia(entity, content, HttpHeaders.empty, RequestOptions.none);
    }

    public void uploadMedia(EntityValue entity, StreamBase content, HttpHeaders headers) {
        this.uploadMedia(entity, content, headers, RequestOptions.none);
    }

    /**
     * The content is read fully into memory and closed. Headers and options are accepted but not
     * used.
     */
    @Override
    public void uploadMedia(EntityValue entity, StreamBase content, HttpHeaders headers, RequestOptions options) {
        Ignore.valueOf_any(headers);
        Ignore.valueOf_any(options);
        StorageOptions storageOptions = this.getStorageOptions();
        StreamLink link = entity.getMediaStream();
        try {
            // These flags and the inline bytes last only for the updateEntity call. The finally
            // block clears them even if the update throws, so the entity does not keep the data.
            entity.setInUploadMedia(true);
            link.setChanged(true);
            link.setInlineData(ByteStream.fromStream(content).readAndClose());
            // The tag is generated after the new bytes are on the link. It is null when media
            // ETags are not stored.
            link.setEntityTag(storageOptions.getStoreMediaEtag() ? this.generateMediaETag(entity, link) : null);
            link.setMediaType(storageOptions.getStoreMediaType() ? content.getMediaType() : null);
            this.updateEntity(entity);
        }
        finally {
            entity.setInUploadMedia(false);
            link.setChanged(false);
            link.setInlineData(null);
        }
    }

    public void uploadStream(EntityValue entity, StreamLink link, StreamBase content) {
        this.uploadStream(entity, link, content, HttpHeaders.empty, RequestOptions.none);
    }

    public void uploadStream(EntityValue entity, StreamLink link, StreamBase content, HttpHeaders headers) {
        this.uploadStream(entity, link, content, headers, RequestOptions.none);
    }

    /**
     * Same as uploadMedia but for a named stream link. The entity's upload-media flag is not set
     * here.
     */
    @Override
    public void uploadStream(EntityValue entity, StreamLink link, StreamBase content, HttpHeaders headers, RequestOptions options) {
        Ignore.valueOf_any(headers);
        Ignore.valueOf_any(options);
        StorageOptions storageOptions = this.getStorageOptions();
        try {
            link.setChanged(true);
            link.setInlineData(ByteStream.fromStream(content).readAndClose());
            link.setEntityTag(storageOptions.getStoreMediaEtag() ? this.generateMediaETag(entity, link) : null);
            link.setMediaType(storageOptions.getStoreMediaType() ? content.getMediaType() : null);
            this.updateEntity(entity);
        }
        finally {
            link.setChanged(false);
            link.setInlineData(null);
        }
    }

    /**
     * Rejects key properties of type codes 1 and 17 whose maxLength is too short to hold a
     * generated key. A maxLength of 0 is allowed, so 0 or 36 passes and 20 throws.
     */
    private void validateKeyFacets(Property property) {
        DataType dataType = property.getType();
        switch (dataType.getCode()) {
            case 1:
            case 17:
                int maxLength = property.getMaxLength();
                if (maxLength != 0 && maxLength < 36) {
                    throw this.getException(null, CharBuffer.join3("Cannot generate key for property ", property.getQualifiedName(), " as maxLength facet is less than 36."));
                }
                break;
        }
    }

    /**
     * Runs a top(1) query against each entity set in sorted order. The first query that fails
     * stops the check and rethrows its error with the entity set and table named.
     */
    private void verifySchema(SQLDatabaseSchema sqlSchema) {

        // Quickly make sure that I can query for each table in the CSDL with a
        // top because otherwise I have a mismatch in the schema between the SQL
        // and the CSDL resources:
        CsdlDocument metadata = this.getMetadata();
        EntitySetList entitySets = metadata.getDatabaseTables().sortedValues();
        int entitySetCount = entitySets.length();
        for (int entitySetIndex = 0; entitySetIndex < entitySetCount; ++entitySetIndex) {
            EntitySet entitySet = entitySets.get(entitySetIndex);
            if (NullableString.hasValue(entitySet.getTable(), "<NONE>")) {
                continue;
            }
            DataQuery query = new DataQuery()
                .top(1)
                .from(entitySet);
            try {
                QueryResult result = this.executeQuery(query);
                Ignore.valueOf_any(result);
            }
            catch (RuntimeException error) {
                String failedMessage = CharBuffer.join5("Validation query failed while checking CSDL/SQL schema consistency for entity set ",
                    entitySet.getLocalName(), " (table ", entitySet.getTable(), ").");
                throw this.getException(error, failedMessage);
            }
        }
        if (this.getTraceRequests()) {
            this.trace(CharBuffer.join2("schema verified: ", sqlSchema.getSchemaID()));
        }
    }

    void warn(String message) {
        this.getLogger().warn(message);
    }

    private static SQLConnectionWrapper _new1(SQLDatabaseProvider db) {
        SQLConnectionWrapper wrapper = new SQLConnectionWrapper();
        wrapper.setDb(db);
        return wrapper;
    }

    private static EntitySet.Index _new2(String name, SortItemList items) {
        EntitySet.Index index = new EntitySet.Index();
        index.setName(name);
        index.setItems(items);
        return index;
    }

    private static InjectedSQLException _new3(String method, DataException error) {
        InjectedSQLException exception = new InjectedSQLException();
        exception.setMethod(method);
        exception.setError(error);
        return exception;
    }

    private static DataMethod _new4(String localName) {
        DataMethod dataMethod = new DataMethod();
        dataMethod.setLocalName(localName);
        return dataMethod;
    }


}
