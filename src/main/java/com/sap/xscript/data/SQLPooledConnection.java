/*
 * Holds a database connection and its statement cache after taking them over from an
 * SQLConnectionWrapper.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

class SQLPooledConnection {
  public SQLPooledConnection(SQLConnectionWrapper cw) {
    setStatementCache(cw.getStatementCache());
    // The wrapper is left with SQLStatementCache.empty and a null dbConn, so after construction
    // only this object holds the cache and the connection.
    cw.setStatementCache(SQLStatementCache.empty);
    setDbmsConnection(cw.dbConn);
    cw.dbConn = null;
  }

  private Object dbmsConnection_;
  private SQLStatementCache statementCache_;
  public final Object getDbmsConnection() { return CheckProperty.isDefined(this, "dbmsConnection", dbmsConnection_); }
  public final SQLStatementCache getStatementCache() { return CheckProperty.isDefined(this, "statementCache", statementCache_); }
  public final void setDbmsConnection(Object value) { dbmsConnection_ = value; }
  public final void setStatementCache(SQLStatementCache value) { statementCache_ = value; }
}
