/*
 * Keeps released JDBC connections on a stack and gives the most recently released one, with its
 * statement cache, to the next wrapper that asks. When acquireConnection returns false, the
 * wrapper's dbConn is null and it is marked as not from the pool. All access to the list is
 * synchronized on the pool.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;

import java.sql.Connection;

class SQLConnectionPool
{
  private SQLPooledConnectionList connections = new SQLPooledConnectionList();
  
  public boolean acquireConnection( SQLConnectionWrapper cw )
  {
    SQLPooledConnection last = getLastConnection();
    if ( last != null )
    {
      // Can reuse last connection in list
      cw.dbConn = (Connection)last.getDbmsConnection();
      cw.setStatementCache(last.getStatementCache());
      cw.setCameFromPool(true);
      return true;
    }
    else
    {
      cw.dbConn = null;
      // With nothing pooled, the wrapper's statement cache must already be empty, because no
      // pooled cache replaces it.
      Assert.isTrue(cw.getStatementCache().isEmpty(), "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/sql/SQLConnectionPool.xs:53:13");
      cw.setCameFromPool(false);
    }
    return false;
  }

  private void addLastConnection( SQLPooledConnection last )
  {
    synchronized (this)
    {
      connections.add(last);
    }
  }

  private SQLPooledConnection getLastConnection()
  {
    synchronized (this)
    {
      SQLPooledConnectionList connections = this.connections;
      if ( ! connections.isEmpty() )
      {
        // Reading and removing the last entry under one lock keeps two callers from taking the
        // same connection.
        SQLPooledConnection last = connections.last();
        connections.removeLast();
        return last;
      }
      else
      {
        return null;
      }
    }
  }

  public boolean isEmpty()
  {
    synchronized (this)
    {
      return connections.isEmpty();
    }
  }

  public void releaseConnection( SQLConnectionWrapper cw )
  {
    addLastConnection(new SQLPooledConnection( cw));
  }
}
