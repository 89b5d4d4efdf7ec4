/*
 * Stores 36 independent DataMetric references for one entity set. Each property is read through a
 * getter that hands its field to CheckProperty.isDefined under the property's name, and written
 * through a setter that assigns the field directly. Properties share no state, so setting one
 * never touches another. The only order needed is that a property's setter runs before its getter
 * is expected to yield a metric. Accessors are sorted alphabetically by property name, while the
 * fields are grouped by prefix, so getters, setters and fields cannot be matched by position.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

/**
 * Holds one DataMetric per measured quantity of an entity set, grouped by the prefixes sql,
 * offline, online, initialDownload and deltaDownload. Every field starts out null and is filled
 * only through its setter. Nothing in this class creates or combines metrics.
 */
public class EntitySetMetrics {

  /**
   * Each getter passes its field to CheckProperty.isDefined together with the property name as a
   * string literal. That literal must stay equal to the getter name without "get", so renaming a
   * field or accessor means editing the literal too. The cast back to DataMetric relies on
   * isDefined returning the value it was given.
   */
  final public DataMetric getDeltaDownloadBytes() {
    // The literal is the property name without the trailing underscore that marks the backing
    // field, so "deltaDownloadBytes" pairs with deltaDownloadBytes_.
    return CheckProperty.isDefined(this, "deltaDownloadBytes", deltaDownloadBytes_);
  }

  /**
   * The _gzip variants are separate fields from the plain byte metrics, and setting one never
   * fills the other. Code that records both sizes must call both setters.
   */
  final public DataMetric getDeltaDownloadBytes_gzip() {
    // The literal keeps the inner underscore of the property name and drops only the trailing one,
    // so "deltaDownloadBytes_gzip" pairs with deltaDownloadBytes_gzip_.
    return CheckProperty.isDefined(this, "deltaDownloadBytes_gzip", deltaDownloadBytes_gzip_);
  }

  /**
   * Delta row counts are also held separately in sqlDeltaDownloadRows_. Neither setter fills the
   * other, so the two can disagree, or one can stay unset while the other is set.
   */
  final public DataMetric getDeltaDownloadRows() {
    return CheckProperty.isDefined(this, "deltaDownloadRows", deltaDownloadRows_);
  }

  /**
   * Like the row pair, this property has a separate sql counterpart in sqlDeltaDownloadTime_,
   * which is read and written independently.
   */
  final public DataMetric getDeltaDownloadTime() {
    return CheckProperty.isDefined(this, "deltaDownloadTime", deltaDownloadTime_);
  }

  /**
   * The initialDownload group mirrors the deltaDownload group one for one, with four properties
   * each: bytes, gzip bytes, rows and time.
   */
  final public DataMetric getInitialDownloadBytes() {
    return CheckProperty.isDefined(this, "initialDownloadBytes", initialDownloadBytes_);
  }

  final public DataMetric getInitialDownloadBytes_gzip() {
    return CheckProperty.isDefined(this, "initialDownloadBytes_gzip", initialDownloadBytes_gzip_);
  }

  /**
   * Like the delta rows, this has an independent sql counterpart, sqlInitialDownloadRows_, and
   * nothing here copies one into the other.
   */
  final public DataMetric getInitialDownloadRows() {
    return CheckProperty.isDefined(this, "initialDownloadRows", initialDownloadRows_);
  }

  final public DataMetric getInitialDownloadTime() {
    return CheckProperty.isDefined(this, "initialDownloadTime", initialDownloadTime_);
  }

  /**
   * The offline group covers five quantities: create, update and delete entity times, query
   * execution time and query result rows. It has no read-entity time, no link timings and no byte
   * sizes.
   */
  final public DataMetric getOfflineCreateEntityTime() {
    return CheckProperty.isDefined(this, "offlineCreateEntityTime", offlineCreateEntityTime_);
  }

  final public DataMetric getOfflineDeleteEntityTime() {
    return CheckProperty.isDefined(this, "offlineDeleteEntityTime", offlineDeleteEntityTime_);
  }

  final public DataMetric getOfflineExecuteQueryTime() {
    return CheckProperty.isDefined(this, "offlineExecuteQueryTime", offlineExecuteQueryTime_);
  }

  final public DataMetric getOfflineQueryResultRows() {
    return CheckProperty.isDefined(this, "offlineQueryResultRows", offlineQueryResultRows_);
  }

  final public DataMetric getOfflineUpdateEntityTime() {
    return CheckProperty.isDefined(this, "offlineUpdateEntityTime", offlineUpdateEntityTime_);
  }

  /**
   * The online group is the only one with link timings (create, update and delete link). It is
   * also the only non-download group whose query results are measured in bytes as well as rows.
   */
  final public DataMetric getOnlineCreateEntityTime() {
    return CheckProperty.isDefined(this, "onlineCreateEntityTime", onlineCreateEntityTime_);
  }

  final public DataMetric getOnlineCreateLinkTime() {
    return CheckProperty.isDefined(this, "onlineCreateLinkTime", onlineCreateLinkTime_);
  }

  final public DataMetric getOnlineDeleteEntityTime() {
    return CheckProperty.isDefined(this, "onlineDeleteEntityTime", onlineDeleteEntityTime_);
  }

  final public DataMetric getOnlineDeleteLinkTime() {
    return CheckProperty.isDefined(this, "onlineDeleteLinkTime", onlineDeleteLinkTime_);
  }

  final public DataMetric getOnlineExecuteQueryTime() {
    return CheckProperty.isDefined(this, "onlineExecuteQueryTime", onlineExecuteQueryTime_);
  }

  /**
   * This property's name ends in Count rather than Time, Bytes or Rows, yet its getter and setter
   * behave exactly like the others.
   */
  final public DataMetric getOnlineFollowedNextCount() {
    return CheckProperty.isDefined(this, "onlineFollowedNextCount", onlineFollowedNextCount_);
  }

  /**
   * The class never derives onlineHttpResponseTime from onlineExecuteQueryTime or the reverse.
   * Each must be set on its own.
   */
  final public DataMetric getOnlineHttpResponseTime() {
    return CheckProperty.isDefined(this, "onlineHttpResponseTime", onlineHttpResponseTime_);
  }

  final public DataMetric getOnlineQueryResultBytes() {
    return CheckProperty.isDefined(this, "onlineQueryResultBytes", onlineQueryResultBytes_);
  }

  final public DataMetric getOnlineQueryResultBytes_gzip() {
    return CheckProperty.isDefined(this, "onlineQueryResultBytes_gzip", onlineQueryResultBytes_gzip_);
  }

  final public DataMetric getOnlineQueryResultRows() {
    return CheckProperty.isDefined(this, "onlineQueryResultRows", onlineQueryResultRows_);
  }

  final public DataMetric getOnlineReadEntityTime() {
    return CheckProperty.isDefined(this, "onlineReadEntityTime", onlineReadEntityTime_);
  }

  final public DataMetric getOnlineUpdateEntityTime() {
    return CheckProperty.isDefined(this, "onlineUpdateEntityTime", onlineUpdateEntityTime_);
  }

  final public DataMetric getOnlineUpdateLinkTime() {
    return CheckProperty.isDefined(this, "onlineUpdateLinkTime", onlineUpdateLinkTime_);
  }

  /**
   * Only the sql, offline and online groups carry create, update and delete entity times. The two
   * download groups have none.
   */
  final public DataMetric getSqlCreateEntityTime() {
    return CheckProperty.isDefined(this, "sqlCreateEntityTime", sqlCreateEntityTime_);
  }

  final public DataMetric getSqlDeleteEntityTime() {
    return CheckProperty.isDefined(this, "sqlDeleteEntityTime", sqlDeleteEntityTime_);
  }

  final public DataMetric getSqlDeltaDownloadRows() {
    return CheckProperty.isDefined(this, "sqlDeltaDownloadRows", sqlDeltaDownloadRows_);
  }

  final public DataMetric getSqlDeltaDownloadTime() {
    return CheckProperty.isDefined(this, "sqlDeltaDownloadTime", sqlDeltaDownloadTime_);
  }

  /**
   * sqlExecuteQueryTime, offlineExecuteQueryTime and onlineExecuteQueryTime are three unrelated
   * fields. A caller wanting one figure across modes must choose or combine them itself.
   */
  final public DataMetric getSqlExecuteQueryTime() {
    return CheckProperty.isDefined(this, "sqlExecuteQueryTime", sqlExecuteQueryTime_);
  }

  final public DataMetric getSqlInitialDownloadRows() {
    return CheckProperty.isDefined(this, "sqlInitialDownloadRows", sqlInitialDownloadRows_);
  }

  final public DataMetric getSqlInitialDownloadTime() {
    return CheckProperty.isDefined(this, "sqlInitialDownloadTime", sqlInitialDownloadTime_);
  }

  final public DataMetric getSqlQueryResultRows() {
    return CheckProperty.isDefined(this, "sqlQueryResultRows", sqlQueryResultRows_);
  }

  final public DataMetric getSqlReadEntityTime() {
    return CheckProperty.isDefined(this, "sqlReadEntityTime", sqlReadEntityTime_);
  }

  final public DataMetric getSqlUpdateEntityTime() {
    return CheckProperty.isDefined(this, "sqlUpdateEntityTime", sqlUpdateEntityTime_);
  }

  /**
   * Setters store the reference as given, with no null check. Passing null returns the property to
   * its initial unset state, and the getter then passes that null to isDefined just as for a field
   * that was never set.
   */
  final public void setDeltaDownloadBytes(DataMetric value) {
    // Only the reference is kept. Handing the same DataMetric to two setters therefore makes both
    // properties return that one object.
    deltaDownloadBytes_ = value;
  }

  final public void setDeltaDownloadBytes_gzip(DataMetric value) {
    // Setting the gzip size leaves deltaDownloadBytes_ unchanged. The order of this setter and
    // setDeltaDownloadBytes does not matter, because each writes only its own field.
    deltaDownloadBytes_gzip_ = value;
  }

  final public void setDeltaDownloadRows(DataMetric value) {
    // Calling a setter again simply replaces the earlier reference. Metrics are never merged or
    // accumulated.
    deltaDownloadRows_ = value;
  }

  final public void setDeltaDownloadTime(DataMetric value) {
    deltaDownloadTime_ = value;
  }

  final public void setInitialDownloadBytes(DataMetric value) {
    initialDownloadBytes_ = value;
  }

  final public void setInitialDownloadBytes_gzip(DataMetric value) {
    initialDownloadBytes_gzip_ = value;
  }

  final public void setInitialDownloadRows(DataMetric value) {
    initialDownloadRows_ = value;
  }

  final public void setInitialDownloadTime(DataMetric value) {
    initialDownloadTime_ = value;
  }

  /**
   * Setter names are the getter names with "get" replaced by "set". The literal in the matching
   * getter is therefore also the setter name without "set".
   */
  final public void setOfflineCreateEntityTime(DataMetric value) {
    offlineCreateEntityTime_ = value;
  }

  final public void setOfflineDeleteEntityTime(DataMetric value) {
    offlineDeleteEntityTime_ = value;
  }

  final public void setOfflineExecuteQueryTime(DataMetric value) {
    offlineExecuteQueryTime_ = value;
  }

  final public void setOfflineQueryResultRows(DataMetric value) {
    offlineQueryResultRows_ = value;
  }

  final public void setOfflineUpdateEntityTime(DataMetric value) {
    offlineUpdateEntityTime_ = value;
  }

  final public void setOnlineCreateEntityTime(DataMetric value) {
    onlineCreateEntityTime_ = value;
  }

  final public void setOnlineCreateLinkTime(DataMetric value) {
    onlineCreateLinkTime_ = value;
  }

  final public void setOnlineDeleteEntityTime(DataMetric value) {
    onlineDeleteEntityTime_ = value;
  }

  final public void setOnlineDeleteLinkTime(DataMetric value) {
    onlineDeleteLinkTime_ = value;
  }

  final public void setOnlineExecuteQueryTime(DataMetric value) {
    onlineExecuteQueryTime_ = value;
  }

  final public void setOnlineFollowedNextCount(DataMetric value) {
    onlineFollowedNextCount_ = value;
  }

  final public void setOnlineHttpResponseTime(DataMetric value) {
    onlineHttpResponseTime_ = value;
  }

  final public void setOnlineQueryResultBytes(DataMetric value) {
    onlineQueryResultBytes_ = value;
  }

  final public void setOnlineQueryResultBytes_gzip(DataMetric value) {
    onlineQueryResultBytes_gzip_ = value;
  }

  final public void setOnlineQueryResultRows(DataMetric value) {
    onlineQueryResultRows_ = value;
  }

  final public void setOnlineReadEntityTime(DataMetric value) {
    onlineReadEntityTime_ = value;
  }

  final public void setOnlineUpdateEntityTime(DataMetric value) {
    onlineUpdateEntityTime_ = value;
  }

  final public void setOnlineUpdateLinkTime(DataMetric value) {
    onlineUpdateLinkTime_ = value;
  }

  final public void setSqlCreateEntityTime(DataMetric value) {
    sqlCreateEntityTime_ = value;
  }

  final public void setSqlDeleteEntityTime(DataMetric value) {
    sqlDeleteEntityTime_ = value;
  }

  /**
   * This writes only the sql-prefixed field. deltaDownloadRows_ is set solely through
   * setDeltaDownloadRows.
   */
  final public void setSqlDeltaDownloadRows(DataMetric value) {
    sqlDeltaDownloadRows_ = value;
  }

  final public void setSqlDeltaDownloadTime(DataMetric value) {
    sqlDeltaDownloadTime_ = value;
  }

  final public void setSqlExecuteQueryTime(DataMetric value) {
    sqlExecuteQueryTime_ = value;
  }

  final public void setSqlInitialDownloadRows(DataMetric value) {
    sqlInitialDownloadRows_ = value;
  }

  final public void setSqlInitialDownloadTime(DataMetric value) {
    sqlInitialDownloadTime_ = value;
  }

  final public void setSqlQueryResultRows(DataMetric value) {
    sqlQueryResultRows_ = value;
  }

  final public void setSqlReadEntityTime(DataMetric value) {
    sqlReadEntityTime_ = value;
  }

  final public void setSqlUpdateEntityTime(DataMetric value) {
    sqlUpdateEntityTime_ = value;
  }

  /**
   * The declaration order differs from the accessor order, and only the names tie a field to its
   * getter and setter. Keep all three in step when adding a metric.
   */
  private DataMetric sqlCreateEntityTime_;
  /**
   * The sql group takes the first ten fields, running from sqlCreateEntityTime_ through
   * sqlDeltaDownloadRows_.
   */
  private DataMetric sqlUpdateEntityTime_;
  private DataMetric sqlDeleteEntityTime_;
  private DataMetric sqlExecuteQueryTime_;
  private DataMetric sqlReadEntityTime_;
  private DataMetric sqlQueryResultRows_;
  private DataMetric sqlInitialDownloadTime_;
  private DataMetric sqlInitialDownloadRows_;
  private DataMetric sqlDeltaDownloadTime_;
  private DataMetric sqlDeltaDownloadRows_;
  /**
   * The offline group's five fields are declared with the query fields first. The sql group, by
   * contrast, starts with entity times.
   */
  private DataMetric offlineExecuteQueryTime_;
  private DataMetric offlineQueryResultRows_;
  private DataMetric offlineCreateEntityTime_;
  private DataMetric offlineUpdateEntityTime_;
  private DataMetric offlineDeleteEntityTime_;
  /**
   * The online group spans thirteen fields, from onlineExecuteQueryTime_ through
   * onlineFollowedNextCount_.
   */
  private DataMetric onlineExecuteQueryTime_;
  private DataMetric onlineReadEntityTime_;
  private DataMetric onlineQueryResultBytes_;
  private DataMetric onlineQueryResultRows_;
  /**
   * Here the gzip byte field comes after the rows field, while in the download groups it sits
   * directly after its plain byte field.
   */
  private DataMetric onlineQueryResultBytes_gzip_;
  private DataMetric onlineCreateEntityTime_;
  private DataMetric onlineUpdateEntityTime_;
  private DataMetric onlineDeleteEntityTime_;
  private DataMetric onlineCreateLinkTime_;
  private DataMetric onlineUpdateLinkTime_;
  private DataMetric onlineDeleteLinkTime_;
  private DataMetric onlineHttpResponseTime_;
  private DataMetric onlineFollowedNextCount_;
  /**
   * Each download group has four fields, declared in the order bytes, gzip bytes, rows, time.
   */
  private DataMetric initialDownloadBytes_;
  private DataMetric initialDownloadBytes_gzip_;
  private DataMetric initialDownloadRows_;
  private DataMetric initialDownloadTime_;
  private DataMetric deltaDownloadBytes_;
  private DataMetric deltaDownloadBytes_gzip_;
  private DataMetric deltaDownloadRows_;
  /**
   * This field closes the set of 36. Adding a metric means adding a field, a getter whose literal
   * matches the property name, and a setter.
   */
  private DataMetric deltaDownloadTime_;
}
