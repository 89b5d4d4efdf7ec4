/*
 * Holds four optional DataMetric references for method calls: online execution time, online result
 * bytes in plain and gzip form, and SQL execution time. Each setter only stores the reference, and
 * each getter passes the field with its property name to CheckProperty.isDefined and returns that
 * call's result.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class DataMethodMetrics {
	public final DataMetric getOnlineExecuteMethodTime() {
		// The string literal must match the property name, since it is the only label
		// CheckProperty receives for this field.
		return CheckProperty.isDefined(this, "onlineExecuteMethodTime", onlineExecuteMethodTime_);
	}

	public final void setOnlineExecuteMethodTime(DataMetric value) {
		onlineExecuteMethodTime_ = value;
	}

	private DataMetric onlineExecuteMethodTime_;

	public final DataMetric getOnlineMethodResultBytes() {
		return CheckProperty.isDefined(this, "onlineMethodResultBytes", onlineMethodResultBytes_);
	}

	public final void setOnlineMethodResultBytes(DataMetric value) {
		onlineMethodResultBytes_ = value;
	}

	private DataMetric onlineMethodResultBytes_;

	public final DataMetric getOnlineMethodResultBytes_gzip() {
		return CheckProperty.isDefined(this, "onlineMethodResultBytes_gzip", onlineMethodResultBytes_gzip_);
	}

	public final void setOnlineMethodResultBytes_gzip(DataMetric value) {
		onlineMethodResultBytes_gzip_ = value;
	}

	private DataMetric onlineMethodResultBytes_gzip_;

	public final DataMetric getSqlExecuteMethodTime() {
		return CheckProperty.isDefined(this, "sqlExecuteMethodTime", sqlExecuteMethodTime_);
	}

	public final void setSqlExecuteMethodTime(DataMetric value) {
		sqlExecuteMethodTime_ = value;
	}

	private DataMetric sqlExecuteMethodTime_;
}
