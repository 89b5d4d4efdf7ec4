/*
 * Holds twenty-seven DataMetric slots, split by name into ten download, five offline and twelve
 * online metrics, each with one getter and one setter. No field has an initializer, so every slot
 * is null until its setter runs. Each getter passes this object, a property name and the field to
 * CheckProperty.isDefined before returning the field, so reading a metric that was never set goes
 * through that check. Setters store whatever they receive, null included, with no check. The byte
 * metrics come in pairs, a plain one and one with a _gzip suffix.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

/**
 * No constructor is declared, so instances come from the default one with all metrics unset.
 */
public class EntitySetMetrics {
	/**
	 * Download getters start here. In each getter, the string passed to isDefined is the class
	 * name plus the field name without its trailing underscore, so renaming a field needs its
	 * string changed too.
	 */
	public DataMetric getDownloadCreateEntityTime() {
		{
			CheckProperty.isDefined(this, "EntitySetMetrics.downloadCreateEntityTime", downloadCreateEntityTime_);
			return downloadCreateEntityTime_;
		}
	}
	public DataMetric getDownloadDeleteEntityTime() {
		{
			CheckProperty.isDefined(this, "EntitySetMetrics.downloadDeleteEntityTime", downloadDeleteEntityTime_);
			return downloadDeleteEntityTime_;
		}
	}
	/**
	 * Guarded like the others; its online partner is getOnlineFollowedNextCount, and the offline
	 * group has no such metric.
	 */
	public DataMetric getDownloadFollowedNextCount() {
		{
			CheckProperty.isDefined(this, "EntitySetMetrics.downloadFollowedNextCount", downloadFollowedNextCount_);
			return downloadFollowedNextCount_;
		}
	}
	public DataMetric getDownloadOfflineQueryTime() {
		{
			CheckProperty.isDefined(this, "EntitySetMetrics.downloadOfflineQueryTime", downloadOfflineQueryTime_);
			return downloadOfflineQueryTime_;
		}
	}
	public DataMetric getDownloadOfflineResultRows() {
		{
			CheckProperty.isDefined(this, "EntitySetMetrics.downloadOfflineResultRows", downloadOfflineResultRows_);
			return downloadOfflineResultRows_;
		}
	}
	public DataMetric getDownloadOnlineQueryTime() {
		{
			CheckProperty.isDefined(this, "EntitySetMetrics.downloadOnlineQueryTime", downloadOnlineQueryTime_);
			return downloadOnlineQueryTime_;
		}
	}
	public DataMetric getDownloadOnlineResultBytes() {
		{
			CheckProperty.isDefined(this, "EntitySetMetrics.downloadOnlineResultBytes", downloadOnlineResultBytes_);
			return downloadOnlineResultBytes_;
		}
	}
	/**
	 * Reads the _gzip twin of downloadOnlineResultBytes_; the two are set and checked
	 * independently, so either may be defined without the other.
	 */
	public DataMetric getDownloadOnlineResultBytes_gzip() {
		{
			CheckProperty.isDefined(this, "EntitySetMetrics.downloadOnlineResultBytes_gzip",
				downloadOnlineResultBytes_gzip_);
			return downloadOnlineResultBytes_gzip_;
		}
	}
	/**
	 * Accessors are ordered by name while fields are not: downloadPhaseTime_ is the first download
	 * field but its getter comes late here, so look fields up by name.
	 */
	public DataMetric getDownloadPhaseTime() {
		{
			CheckProperty.isDefined(this, "EntitySetMetrics.downloadPhaseTime", downloadPhaseTime_);
			return downloadPhaseTime_;
		}
	}
	public DataMetric getDownloadUpdateEntityTime() {
		{
			CheckProperty.isDefined(this, "EntitySetMetrics.downloadUpdateEntityTime", downloadUpdateEntityTime_);
			return downloadUpdateEntityTime_;
		}
	}
	/**
	 * Offline getters: five metrics covering query time, result rows and create, update and delete
	 * times, with no link, byte or follow-count metrics in this group.
	 */
	public DataMetric getOfflineCreateEntityTime() {
		{
			CheckProperty.isDefined(this, "EntitySetMetrics.offlineCreateEntityTime", offlineCreateEntityTime_);
			return offlineCreateEntityTime_;
		}
	}
	public DataMetric getOfflineDeleteEntityTime() {
		{
			CheckProperty.isDefined(this, "EntitySetMetrics.offlineDeleteEntityTime", offlineDeleteEntityTime_);
			return offlineDeleteEntityTime_;
		}
	}
	public DataMetric getOfflineExecuteQueryTime() {
		{
			CheckProperty.isDefined(this, "EntitySetMetrics.offlineExecuteQueryTime", offlineExecuteQueryTime_);
			return offlineExecuteQueryTime_;
		}
	}
	public DataMetric getOfflineQueryResultRows() {
		{
			CheckProperty.isDefined(this, "EntitySetMetrics.offlineQueryResultRows", offlineQueryResultRows_);
			return offlineQueryResultRows_;
		}
	}
	public DataMetric getOfflineUpdateEntityTime() {
		{
			CheckProperty.isDefined(this, "EntitySetMetrics.offlineUpdateEntityTime", offlineUpdateEntityTime_);
			return offlineUpdateEntityTime_;
		}
	}
	/**
	 * Online getters: these twelve add create, update and delete link times and HTTP response
	 * time, which the download and offline groups lack.
	 */
	public DataMetric getOnlineCreateEntityTime() {
		{
			CheckProperty.isDefined(this, "EntitySetMetrics.onlineCreateEntityTime", onlineCreateEntityTime_);
			return onlineCreateEntityTime_;
		}
	}
	public DataMetric getOnlineCreateLinkTime() {
		{
			CheckProperty.isDefined(this, "EntitySetMetrics.onlineCreateLinkTime", onlineCreateLinkTime_);
			return onlineCreateLinkTime_;
		}
	}
	public DataMetric getOnlineDeleteEntityTime() {
		{
			CheckProperty.isDefined(this, "EntitySetMetrics.onlineDeleteEntityTime", onlineDeleteEntityTime_);
			return onlineDeleteEntityTime_;
		}
	}
	public DataMetric getOnlineDeleteLinkTime() {
		{
			CheckProperty.isDefined(this, "EntitySetMetrics.onlineDeleteLinkTime", onlineDeleteLinkTime_);
			return onlineDeleteLinkTime_;
		}
	}
	public DataMetric getOnlineExecuteQueryTime() {
		{
			CheckProperty.isDefined(this, "EntitySetMetrics.onlineExecuteQueryTime", onlineExecuteQueryTime_);
			return onlineExecuteQueryTime_;
		}
	}
	public DataMetric getOnlineFollowedNextCount() {
		{
			CheckProperty.isDefined(this, "EntitySetMetrics.onlineFollowedNextCount", onlineFollowedNextCount_);
			return onlineFollowedNextCount_;
		}
	}
	public DataMetric getOnlineHttpResponseTime() {
		{
			CheckProperty.isDefined(this, "EntitySetMetrics.onlineHttpResponseTime", onlineHttpResponseTime_);
			return onlineHttpResponseTime_;
		}
	}
	public DataMetric getOnlineQueryResultBytes() {
		{
			CheckProperty.isDefined(this, "EntitySetMetrics.onlineQueryResultBytes", onlineQueryResultBytes_);
			return onlineQueryResultBytes_;
		}
	}
	public DataMetric getOnlineQueryResultBytes_gzip() {
		{
			CheckProperty.isDefined(this, "EntitySetMetrics.onlineQueryResultBytes_gzip", onlineQueryResultBytes_gzip_);
			return onlineQueryResultBytes_gzip_;
		}
	}
	public DataMetric getOnlineQueryResultRows() {
		{
			CheckProperty.isDefined(this, "EntitySetMetrics.onlineQueryResultRows", onlineQueryResultRows_);
			return onlineQueryResultRows_;
		}
	}
	public DataMetric getOnlineUpdateEntityTime() {
		{
			CheckProperty.isDefined(this, "EntitySetMetrics.onlineUpdateEntityTime", onlineUpdateEntityTime_);
			return onlineUpdateEntityTime_;
		}
	}
	public DataMetric getOnlineUpdateLinkTime() {
		{
			CheckProperty.isDefined(this, "EntitySetMetrics.onlineUpdateLinkTime", onlineUpdateLinkTime_);
			return onlineUpdateLinkTime_;
		}
	}
	/**
	 * Setters start here, download group first. Each is a bare reference assignment, so the caller
	 * and this object share the same DataMetric, and passing null makes the matching getter apply
	 * its check to null.
	 */
	public void setDownloadCreateEntityTime(DataMetric value) {
		downloadCreateEntityTime_ = value;
	}
	public void setDownloadDeleteEntityTime(DataMetric value) {
		downloadDeleteEntityTime_ = value;
	}
	public void setDownloadFollowedNextCount(DataMetric value) {
		downloadFollowedNextCount_ = value;
	}
	public void setDownloadOfflineQueryTime(DataMetric value) {
		downloadOfflineQueryTime_ = value;
	}
	public void setDownloadOfflineResultRows(DataMetric value) {
		downloadOfflineResultRows_ = value;
	}
	public void setDownloadOnlineQueryTime(DataMetric value) {
		downloadOnlineQueryTime_ = value;
	}
	public void setDownloadOnlineResultBytes(DataMetric value) {
		downloadOnlineResultBytes_ = value;
	}
	public void setDownloadOnlineResultBytes_gzip(DataMetric value) {
		downloadOnlineResultBytes_gzip_ = value;
	}
	public void setDownloadPhaseTime(DataMetric value) {
		downloadPhaseTime_ = value;
	}
	public void setDownloadUpdateEntityTime(DataMetric value) {
		downloadUpdateEntityTime_ = value;
	}
	/**
	 * Offline setters start here.
	 */
	public void setOfflineCreateEntityTime(DataMetric value) {
		offlineCreateEntityTime_ = value;
	}
	public void setOfflineDeleteEntityTime(DataMetric value) {
		offlineDeleteEntityTime_ = value;
	}
	public void setOfflineExecuteQueryTime(DataMetric value) {
		offlineExecuteQueryTime_ = value;
	}
	public void setOfflineQueryResultRows(DataMetric value) {
		offlineQueryResultRows_ = value;
	}
	public void setOfflineUpdateEntityTime(DataMetric value) {
		offlineUpdateEntityTime_ = value;
	}
	/**
	 * Online setters start here; setOnlineHttpResponseTime and the three link-time setters have no
	 * download or offline equivalent.
	 */
	public void setOnlineCreateEntityTime(DataMetric value) {
		onlineCreateEntityTime_ = value;
	}
	public void setOnlineCreateLinkTime(DataMetric value) {
		onlineCreateLinkTime_ = value;
	}
	public void setOnlineDeleteEntityTime(DataMetric value) {
		onlineDeleteEntityTime_ = value;
	}
	public void setOnlineDeleteLinkTime(DataMetric value) {
		onlineDeleteLinkTime_ = value;
	}
	public void setOnlineExecuteQueryTime(DataMetric value) {
		onlineExecuteQueryTime_ = value;
	}
	public void setOnlineFollowedNextCount(DataMetric value) {
		onlineFollowedNextCount_ = value;
	}
	public void setOnlineHttpResponseTime(DataMetric value) {
		onlineHttpResponseTime_ = value;
	}
	public void setOnlineQueryResultBytes(DataMetric value) {
		onlineQueryResultBytes_ = value;
	}
	public void setOnlineQueryResultBytes_gzip(DataMetric value) {
		onlineQueryResultBytes_gzip_ = value;
	}
	public void setOnlineQueryResultRows(DataMetric value) {
		onlineQueryResultRows_ = value;
	}
	public void setOnlineUpdateEntityTime(DataMetric value) {
		onlineUpdateEntityTime_ = value;
	}
	public void setOnlineUpdateLinkTime(DataMetric value) {
		onlineUpdateLinkTime_ = value;
	}
	/**
	 * Ten download fields.
	 */
	private DataMetric downloadPhaseTime_;
	private DataMetric downloadCreateEntityTime_;
	private DataMetric downloadUpdateEntityTime_;
	private DataMetric downloadDeleteEntityTime_;
	private DataMetric downloadOfflineQueryTime_;
	private DataMetric downloadOfflineResultRows_;
	private DataMetric downloadOnlineQueryTime_;
	private DataMetric downloadOnlineResultBytes_;
	private DataMetric downloadOnlineResultBytes_gzip_;
	private DataMetric downloadFollowedNextCount_;
	/**
	 * Five offline fields.
	 */
	private DataMetric offlineExecuteQueryTime_;
	private DataMetric offlineQueryResultRows_;
	private DataMetric offlineCreateEntityTime_;
	private DataMetric offlineUpdateEntityTime_;
	private DataMetric offlineDeleteEntityTime_;
	/**
	 * Twelve online fields; each _gzip field sits right after its plain byte counterpart, as in
	 * the download group.
	 */
	private DataMetric onlineQueryResultRows_;
	private DataMetric onlineExecuteQueryTime_;
	private DataMetric onlineCreateEntityTime_;
	private DataMetric onlineUpdateEntityTime_;
	private DataMetric onlineDeleteEntityTime_;
	private DataMetric onlineCreateLinkTime_;
	private DataMetric onlineUpdateLinkTime_;
	private DataMetric onlineDeleteLinkTime_;
	private DataMetric onlineQueryResultBytes_;
	private DataMetric onlineQueryResultBytes_gzip_;
	private DataMetric onlineHttpResponseTime_;
	private DataMetric onlineFollowedNextCount_;
}
