/*
 * Wraps one JDBC Connection for an SQLDatabaseProvider and keeps its transaction, batching and
 * statement-cache state. beginTransaction turns auto-commit off and marks the wrapper as in a
 * transaction; commit and rollback end it, turn auto-commit back on, and mark the wrapper
 * unpoolable if the JDBC call fails. The prepare methods build SQLStatementWrapper objects bound
 * to this wrapper, the provider and its schema; prepareStatement also reuses or flushes a pending
 * batch. A rollback-only flag turns the next commit into a rollback followed by an exception. Most
 * methods reach the provider through getDb, so setDb must be called first.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.MutableLong;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/** Wrapper for database connection.
 */
class SQLConnectionWrapper {

    /**
     * The raw JDBC connection; isConnected tests it against null. close sets it to null after
     * closing, and resetConnection sets it to null without closing.
     */
    public Connection dbConn;

    /** Whether the current transaction may only be rolled back; commit() rolls back and fails when this is set.
     */
    private boolean _rollbackOnly = false;

    /**
     * Built with the no-argument constructor, so it has no provider and no connection.
     */
    final static SQLConnectionWrapper DUMMY = new SQLConnectionWrapper();

    private SQLDatabaseProvider db_;

    private boolean allowBatching_=false;

    private int acquireLevel_=0;

    private boolean cameFromPool_=false;

    /**
     * Cleared when commit or rollback fails, because the connection's transaction state is then
     * unknown.
     */
    private boolean canBePooled_=true;

    private boolean checkingIfExists_=false;

    private boolean inTransaction_=false;

    private int transactionLevel_=0;

    /**
     * The pending batch statement; while it is set, prepareStatement returns it for identical SQL
     * instead of preparing a new one.
     */
    private SQLStatementWrapper statementBatch_;

    private IntList batchedUpdateCounts_;

    /**
     * Counts how often the batch SQL has been prepared: 1 when the batch starts, plus 1 for each
     * reuse.
     */
    private int statementBatchCount_=0;

    private MutableLong statementBatchTimer_=new MutableLong();

    /**
     * Starts as the shared SQLStatementCache.empty instance, which getMutableStatementCache
     * recognises by identity and replaces with a private cache.
     */
    private SQLStatementCache statementCache_=SQLStatementCache.empty;

    private boolean temporarilyAvoidLoggingErrors_=false;

    /** Sets inTransaction=true, calls dbConn.setAutoCommit(false).
     */
    public void beginTransaction() {
        SQLDatabaseProvider db=getDb();
        // Nested transactions are rejected rather than counted.
        if(getInTransaction()) {
            throw db.getException(null, "beginTransaction: transaction is already active");
        }
        if(db.getTraceRequests())
            db.trace("begin transaction");
        try {
            // Turning auto-commit off is what opens the JDBC transaction; if it throws,
            // inTransaction stays false.
            dbConn.setAutoCommit(false);
            db.debugConnection(this,  "setAutoCommit(false)");
        }
        catch(SQLException ex) {
            throw this.db_.getException(new RuntimeSQLException(ex), "beginTransaction");
        }
        // The flag is set only after setAutoCommit(false) succeeds.
        setInTransaction(true);
        // Clears a rollback-only flag left over from an earlier failure, so that it cannot force
        // the new transaction to roll back.
        if(getRollbackOnly()) {
            db.rollbackTrace("Resetting the rollback-only flag at start of transaction (the flag was unexpectedly true, presumably due to prior failure).");
            setRollbackOnly(false);
        }
    }

    public void close() {
        try {
            if (dbConn!=null) {
                // Nulling after a successful close makes a second close do nothing; if close
                // throws, dbConn keeps its value.
                dbConn.close(); dbConn=null;
            }
        }
        catch(SQLException ex) {
            throw this.db_.getException(new RuntimeSQLException(ex), "SQLConnectionWrapper.close");
        }
    }

    public void closeCachedStatements() {
        SQLStatementCache cache = getStatementCache();
        // The shared empty cache is left untouched.
        if (cache.isEmpty()) { return; }
        try {
            SQLStatementList ps_list=cache.values();
            int ps_count=ps_list.length();
            for(int ps_index=0;ps_index<ps_count;ps_index++) {
                SQLStatementWrapper ps=ps_list.get(ps_index);
                ps.close();
            }
        } finally {
            // The cache is cleared even when a close throws, which also ends the loop before the
            // remaining statements.
            cache.clear();
        }
    }

    /** Calls dbConn.commit(), sets inTransaction=false.
     <p>
     If the rollbackOnly flag is set, the transaction is rolled back instead and an exception is thrown.
     */
    public void commit() {
        SQLDatabaseProvider db=getDb();
        // Committing requires an open transaction, just as rollback does.
        if(!getInTransaction()) {
            throw db.getException(null, "commit: no transaction is currently active");
        }
        // The rollback ends the transaction before the exception, so the caller sees a failure and
        // the wrapper is no longer in a transaction.
        if(getRollbackOnly()) {
            if(db.getTraceRollbacks())
                db.rollbackTrace("SQLConnectionWrapper.commit() will call SQLConnectionWrapper.rollback() because rollbackOnly flag is true.", SQLDatabaseException.stackTrace(),true);
            rollback();
            throw db.getException(null, "Transaction was marked as rollback-only, so it was rolled back instead of being committed.");
        }
        // Stays false if either commit or setAutoCommit(true) throws.
        boolean ok=false;
        try {
            if(db.getTraceRequests())
                db.trace("commit");
            try {
                dbConn.commit();
                dbConn.setAutoCommit(true);
                db.debugConnection(this, "post-commit: setAutoCommit(true)");
                ok=true;
            }
            catch(SQLException ex) {
                throw this.db_.getException(new RuntimeSQLException(ex), "commit");
            }
        }
        finally {
            // The transaction counts as ended even on failure, so a later beginTransaction is not
            // rejected.
            setInTransaction(false);

            // A connection whose commit failed is flagged so it is not put back into a pool.
            if(!ok) {
                setCanBePooled(false);
            }
        }
    }

    /** Prepares the statement and calls execute() on it.
     */
    public void executeStatement(String sql) {
        // Starts as null so the finally block closes only a statement that was actually prepared.
        SQLStatementWrapper ps=null;
        try {
            ps=prepareStatement(sql);
            // The result of execute() is discarded.
            Ignore.valueOf_int(NullableObject.getValue(ps).execute());
        }
        finally {
            if(ps!=null)
                ps.close();
        }
    }

    public final int getAcquireLevel() { return acquireLevel_; }

    public final boolean getAllowBatching() { return allowBatching_; }

    public final IntList getBatchedUpdateCounts() { return batchedUpdateCounts_; }

    public final boolean getCameFromPool() { return cameFromPool_; }

    public final boolean getCanBePooled() { return canBePooled_; }

    public final boolean getCheckingIfExists() { return checkingIfExists_; }

    public final SQLDatabaseProvider getDb() {
        // Passes db_ through CheckProperty.isDefined under the name "db".
        return CheckProperty.isDefined(this, "db", db_);
    }

    public final boolean getInTransaction() { return inTransaction_; }

    SQLStatementCache getMutableStatementCache() {
        SQLStatementCache cache=getStatementCache();
        // The shared empty instance is compared by identity and swapped for a new cache on first
        // use, so later calls return that same cache.
        if(cache==SQLStatementCache.empty) {
            cache=new SQLStatementCache();
            this.setStatementCache(cache);
        }
        return cache;
    }

    public boolean getRollbackOnly() {
        return _rollbackOnly;
    }

    public final SQLStatementWrapper getStatementBatch() { return statementBatch_; }

    public final int getStatementBatchCount() { return statementBatchCount_; }

    public final MutableLong getStatementBatchTimer() { return statementBatchTimer_; }

    public final SQLStatementCache getStatementCache() { return statementCache_; }

    public final boolean getTemporarilyAvoidLoggingErrors() { return temporarilyAvoidLoggingErrors_; }

    public final int getTransactionLevel() { return transactionLevel_; }

    public boolean isConnected() {
        return (dbConn!=null);
    }

    /** Calls dbConn.prepareCall().
     */
    public SQLStatementWrapper prepareCall(String sql) {
        SQLDatabaseProvider db=getDb();

        if(db.getDebugConnections())
            db.debugConnection(this,  "prepareCall(using)");
        if(db.getTraceRequests())
            db.trace(sql);

        // The wrapper is created before the JDBC call; if prepareCall throws, it is dropped. Calls
        // never take part in batching.
        SQLStatementWrapper psw=newStatement(db.schemaRequired(), this, db, sql);
        try {
            psw.ps=dbConn.prepareCall(sql);
            return psw;
        }
        catch (SQLException ex) {
            throw db_.getException(new RuntimeSQLException(ex), "prepareCall: "+sql);
        }
    }

    /** Calls dbConn.prepareStatement().
     <p>
     If the same SQL is already being batched, the batch statement is returned instead;
     a different pending batch is executed first. With batching allowed, non-select
     statements start a new batch.
     */
    public SQLStatementWrapper prepareStatement(String sql) {
        SQLDatabaseProvider db=getDb();
        SQLStatementWrapper batch=getStatementBatch();
        // A pending batch is handled before anything new is prepared.
        if(batch!=null) {
            if(StringOperator.equal(batch.getSql(), sql)) {
                if(db.getTraceRequests())
                    db.trace(CharBuffer.join2("adding to batch: ", sql));
                // For example, preparing the same insert three times in a row returns the one
                // batch wrapper, with a count of 3.
                setStatementBatchCount(getStatementBatchCount()+1);
                return batch;
            }
            else {
                // Different SQL makes the provider run the pending batch first.
                db.executeBatch();
            }
        }

        if(db.getDebugConnections())
            db.debugConnection(this,  "prepareStatement(using)");
        if(db.getTraceRequests())
            db.trace(sql);

        SQLDatabaseSchema schema=db.schemaRequired();
        SQLStatementWrapper psw=newStatement(schema, this, db, sql);
        try {
            psw.ps=dbConn.prepareStatement(sql);
        } catch (SQLException ex) {
            throw db_.getException(new RuntimeSQLException(ex), "prepareStatement: "+sql);
        }

        // Batching happens only when allowBatching is set; otherwise every call returns a fresh
        // statement.
        if(getAllowBatching()) {
            // Anything not starting with the literal prefix "select " counts as batchable; for
            // example, "insert into t values(?)" opens a batch with a count of 1.
            boolean batchable=!StringFunction.startsWith(sql, "select ");
            if(batchable) {
                setStatementBatch(psw);
                setStatementBatchCount(1);
            }
        }

        return psw;
    }

    /**
     * Prepares a statement that returns the generated key. Oracle needs the key column name;
     * other databases use Statement.RETURN_GENERATED_KEYS.
     */
    public SQLStatementWrapper prepareStatementReturningKey(String sql,Property property) {
        SQLDatabaseProvider db=getDb();
        SQLDatabaseSchema schema=db.schemaRequired();

        if(db.getDebugConnections())
            db.debugConnection(this, "prepareStatementReturningKey(using)");
        if(db.getTraceRequests())
            db.trace(sql);

        SQLStatementWrapper psw=newStatement(schema, this, db, sql);
        try {
            // On Oracle the key column is named explicitly; other schemas ask JDBC for the
            // generated keys.
            if(schema.is_Oracle())
                psw.ps=dbConn.prepareStatement(sql, new String [] { property.getColumn() });
            else
                psw.ps=dbConn.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
            return psw;
        }
        catch (SQLException ex) {
            throw this.db_.getException(new RuntimeSQLException(ex), "prepareStatementReturningKey: "+sql);
        }
    }

    public void resetConnection() {
        // Drops the reference without closing it, and leaves inTransaction unchanged.
        dbConn=null;
        setRollbackOnly(false);
    }

    public void rollback() {
        SQLDatabaseProvider db=getDb();
        if(!getInTransaction()) {
            throw db.getException(null, "rollback: no transaction is currently active");
        }
        // Fetches the same provider that db already holds.
        SQLDatabaseProvider database=getDb();
        if(database.getTraceRollbacks())
            database.rollbackTrace("SQLConnectionWrapper.rollback() was called.",SQLDatabaseException.stackTrace(), true);
        // Stays false if either rollback or setAutoCommit(true) throws.
        boolean ok=false;
        try {
            if(database.getTraceRequests())
                database.trace("rollback");
            try {
                dbConn.rollback();
                dbConn.setAutoCommit(true);
                db.debugConnection(this, "post-rollback: setAutoCommit(true)");
                ok=true;
            }
            catch(SQLException ex) {
                throw db_.getException(new RuntimeSQLException(ex), "rollback");
            }
        }
        finally {
            // The transaction counts as ended even when the rollback fails.
            setInTransaction(false);

            // A connection whose rollback failed is flagged so it is not put back into a pool.
            if(!ok) {
                setCanBePooled(false);
            }
        }
    }

    public final void setAcquireLevel(int value) {
        acquireLevel_ = value;
    }

    public final void setAllowBatching(boolean value) { allowBatching_ = value; }

    public final void setBatchedUpdateCounts(IntList value) { batchedUpdateCounts_ = value; }

    public final void setCameFromPool(boolean value) { cameFromPool_ = value; }

    public final void setCanBePooled(boolean value) { canBePooled_ = value; }

    public final void setCheckingIfExists(boolean value) { checkingIfExists_ = value; }

    public final void setDb(SQLDatabaseProvider value) {
        db_ = value;
    }

    public final void setInTransaction(boolean value) { inTransaction_ = value; }

    public void setRollbackOnly(boolean value) {
        // The provider is looked up only when the flag is being set, so clearing the flag never
        // goes through getDb.
        if(value) {
            SQLDatabaseProvider db=getDb();
            if(db.getTraceRollbacks())
                db.rollbackTrace("SQLConnectionWrapper.setRollbackOnly(true) was called.", SQLDatabaseException.stackTrace(), true);
        }
        this._rollbackOnly=value;
    }

    public final void setStatementBatch(SQLStatementWrapper value) { statementBatch_ = value; }

    public final void setStatementBatchCount(int value) { statementBatchCount_ = value; }

    public final void setStatementBatchTimer(MutableLong value) { statementBatchTimer_ = value; }

    public final void setStatementCache(SQLStatementCache value) { statementCache_ = value; }

    public final void setTemporarilyAvoidLoggingErrors(boolean value) { temporarilyAvoidLoggingErrors_ = value; }

    public final void setTransactionLevel(int value) { transactionLevel_ = value; }

    /** Always throws an exception.
     */
    public void unexpectedType(DataType type) {
        // Used as a dead end for data types the caller cannot handle; the message names the type.
        throw getDb().getException(null,CharBuffer.join2("unexpected data type: ", type.getName()));
    }

    /**
     * Every prepare path uses this to bind schema, wrapper, provider and SQL before assigning the
     * JDBC statement to ps.
     */
    private static SQLStatementWrapper newStatement(SQLDatabaseSchema schema, SQLConnectionWrapper cw, SQLDatabaseProvider db, String sql) {
        SQLStatementWrapper statement=new SQLStatementWrapper();
        statement.setSchema(schema);
        statement.setCw(cw);
        statement.setDb(db);
        statement.setSql(sql);
        return statement;
    }
}
