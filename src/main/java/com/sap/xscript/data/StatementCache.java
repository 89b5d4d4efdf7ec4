/*
 * Holds one insert and one delete statement object, untyped, each stored by its setter and
 * returned unchanged by its getter; the fields are protected so subclasses can reach them
 * directly.
 */
package com.sap.xscript.data;

@SuppressWarnings("all")
public class StatementCache {
  protected Object insertStatement_;
  
  public Object getInsertStatement() {
    return this.insertStatement_;
  }
  
  protected Object deleteStatement_;
  
  public Object getDeleteStatement() {
    return this.deleteStatement_;
  }
  
  public void setDeleteStatement(Object value) {
    this.deleteStatement_ = value;
  }
  
  public void setInsertStatement(Object value) {
    this.insertStatement_ = value;
  }
}
