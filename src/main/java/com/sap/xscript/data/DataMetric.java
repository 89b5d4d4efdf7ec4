/*
 * Accumulates count, sum, minimum and maximum of long samples for each component and metric name,
 * and keeps every instance created by getMetric in the static statsMap so they can be reported
 * together. The named factories such as timeInstance, byteInstance and rowInstance go through
 * getInstance to getMetric, which returns the existing entry for a component:metric key or creates
 * one. Per-instance counters are guarded by the instance lock. The whole-registry operations
 * writeAll, copyAndResetAll and resetAll take the DataMetric.class lock and then each instance's
 * lock, in that order. writeAll and logAll render the metrics with samples as CSV lines between
 * begin and end banners.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.ClassName;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.DoubleFunction;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringFunction;

public class DataMetric {
	/**
	 * Builds a metric with empty component, metric and unit that is not entered in statsMap; copy
	 * uses it for detached snapshots.
	 */
	public DataMetric() {
	}

	/**
	 * Called only from getMetric, so every instance built this way is registered in statsMap.
	 */
	private DataMetric(String unit, String metric, String component) {
		this.set_unit(unit);
		this.set_metric(metric);
		this.set_component(component);
	}

	/**
	 * Records one sample, whose value is the parameter: count rises by one and the value is added
	 * to sum with plain long arithmetic. The increment comes first, so count 1 marks the first
	 * sample since creation or reset, and that sample seeds minimum and maximum instead of
	 * comparing against zeros. For example, add(5), add(2), add(9) gives count 3, sum 16, minimum
	 * 2 and maximum 9.
	 */
	public void add(long count) {
		synchronized (this) {
			set_count(get_count() + 1);
			set_sum(get_sum() + count);
			if (get_count() == 1) {
				set_minimum(count);
				set_maximum(count);
			} else {
				if (count < get_minimum()) {
					set_minimum(count);
				}
				if (count > get_maximum()) {
					set_maximum(count);
				}
			}
		}
	}

	public static DataMetric byteInstance(String componentName, String metricName) {
		return DataMetric.getInstance(componentName, metricName, "BYTE");
	}

	/**
	 * Reads all seven fields under one instance lock so the snapshot is consistent, and later add
	 * or reset calls on the original do not change it.
	 */
	DataMetric copy() {
		DataMetric mc;
		synchronized (this) {
			mc = new DataMetric();
			mc.set_component(get_component());
			mc.set_metric(get_metric());
			mc.set_unit(get_unit());
			mc.set_count(get_count());
			mc.set_sum(get_sum());
			mc.set_minimum(get_minimum());
			mc.set_maximum(get_maximum());
		}
		return mc;
	}

	/**
	 * Returns snapshots of the metrics that have at least one sample and resets those originals,
	 * so samples counted before this call are not reported by a later one. Metrics with count 0
	 * are skipped and not reset. Holding the class lock keeps getMetric from registering new
	 * metrics while the loop runs.
	 */
	public static DataMetricList copyAndResetAll() {
		synchronized (DataMetric.class) {
			DataMetricList result = new DataMetricList();
			DataMetricMap m = statsMap;
			DataMetricList dm_list = m.values();
			int dm_count = dm_list.length();
			for (int dm_index = 0; dm_index < dm_count; dm_index++) {
				DataMetric dm = dm_list.get(dm_index);
				DataMetric cm = dm.copy();
				if (cm.get_count() != 0) {
					result.add(cm);
					dm.reset();
				}
			}
			return result;
		}
	}

	public long count() {
		synchronized (this) {
			return get_count();
		}
	}

	/**
	 * Each named factory fixes a metric name and a unit, so repeated calls with the same component
	 * return the same registered instance.
	 */
	public static DataMetric createDatabaseTime(String componentName) {
		return DataMetric.timeInstance(componentName, "createDatabaseTime");
	}

	public static DataMetric createEntityTime(String componentName) {
		return DataMetric.timeInstance(componentName, "createEntityTime");
	}

	public static DataMetric createIndexTime(String componentName) {
		return DataMetric.timeInstance(componentName, "createIndexTime");
	}

	public static DataMetric createLinkTime(String componentName) {
		return DataMetric.timeInstance(componentName, "createLinkTime");
	}

	public static DataMetric createMediaTime(String componentName) {
		return DataMetric.timeInstance(componentName, "createMediaTime");
	}

	public static DataMetric createTableTime(String componentName) {
		return DataMetric.timeInstance(componentName, "createTableTime");
	}

	public static DataMetric deleteDatabaseTime(String componentName) {
		return DataMetric.timeInstance(componentName, "deleteDatabaseTime");
	}

	public static DataMetric deleteEntityTime(String componentName) {
		return DataMetric.timeInstance(componentName, "deleteEntityTime");
	}

	public static DataMetric deleteLinkTime(String componentName) {
		return DataMetric.timeInstance(componentName, "deleteLinkTime");
	}

	public static DataMetric deleteStreamTime(String componentName) {
		return DataMetric.timeInstance(componentName, "deleteStreamTime");
	}

	public static DataMetric deltaDownloadBytes(String componentName) {
		return DataMetric.byteInstance(componentName, "deltaDownloadBytes");
	}

	public static DataMetric deltaDownloadBytes_gzip(String componentName) {
		return DataMetric.byteInstance(componentName, "deltaDownloadBytes_gzip");
	}

	public static DataMetric deltaDownloadRows(String componentName) {
		return DataMetric.rowInstance(componentName, "deltaDownloadRows");
	}

	public static DataMetric deltaDownloadTime(String componentName) {
		return DataMetric.timeInstance(componentName, "deltaDownloadTime");
	}

	public static DataMetric downloadMediaTime(String componentName) {
		return DataMetric.timeInstance(componentName, "downloadMediaTime");
	}

	public static DataMetric downloadPhaseTime(String componentName) {
		return DataMetric.timeInstance(componentName, "downloadPhaseTime");
	}

	public static DataMetric downloadStreamTime(String componentName) {
		return DataMetric.timeInstance(componentName, "downloadStreamTime");
	}

	public static DataMetric entityInstance(String componentName, String metricName) {
		return DataMetric.getInstance(componentName, metricName, "ENTITY");
	}

	public static DataMetric errorInstance(String componentName, String metricName) {
		return DataMetric.getInstance(componentName, metricName, "ERROR");
	}

	/**
	 * Builds an error metric name from a base name: a DataServiceException with a non-zero status
	 * gives name:HTTP:status, for example base upload with status 404 gives upload:HTTP:404. Any
	 * other error, or a status of 0, gives the name, a colon and ClassName.unqualified of the
	 * error.
	 */
	public static String errorMetricName(String name, RuntimeException err) {
		if (err instanceof DataServiceException) {
			DataServiceException dataError = (DataServiceException) err;
			int status = dataError.getStatus();
			if (status != 0) {
				return CharBuffer.join3(name, ":HTTP:", IntFunction.toString(status));
			}
		}
		return CharBuffer.join3(name, ":", ClassName.unqualified(err));
	}

	public static DataMetric executeMethodTime(String componentName) {
		return DataMetric.timeInstance(componentName, "executeMethodTime");
	}

	public static DataMetric executeQueryTime(String componentName) {
		return DataMetric.timeInstance(componentName, "executeQueryTime");
	}

	public static DataMetric fetchMetadataSize(String componentName) {
		return DataMetric.byteInstance(componentName, "fetchMetadataSize");
	}

	public static DataMetric fetchMetadataSize_gzip(String componentName) {
		return DataMetric.byteInstance(componentName, "fetchMetadataSize_gzip");
	}

	public static DataMetric fetchMetadataTime(String componentName) {
		return DataMetric.timeInstance(componentName, "fetchMetadataTime");
	}

	public static DataMetric followedNextLink(String componentName) {
		return DataMetric.linkInstance(componentName, "followedNextLink");
	}

	public String getComponent() {
		return get_component();
	}

	public final int getId() {
		return id_;
	}

	private int id_ = 0;

	/**
	 * The unit counts only when the key is new; an existing metric is returned with the unit it
	 * was first created with.
	 */
	public static DataMetric getInstance(String componentName, String metricName, String unit) {
		return DataMetric.getMetric(componentName, metricName, unit);
	}

	public long getMaximum() {
		synchronized (this) {
			return get_maximum();
		}
	}

	/**
	 * The key joins component and metric with a colon, so component sync with metric uploadTime
	 * gives sync:uploadTime. The lookup and the insert both run under the class lock, so
	 * concurrent callers with the same key all receive one shared instance.
	 */
	static DataMetric getMetric(String componentName, String metricName, String unit) {
		synchronized (DataMetric.class) {
			String dmKey = CharBuffer.join3(componentName, ":", metricName);
			DataMetricMap m = statsMap;
			DataMetric dm = m.get(dmKey);
			if (dm != null) {
				return dm;
			}
			DataMetric created = new DataMetric(unit, metricName, componentName);
			m.set(dmKey, created);
			return created;
		}
	}

	public String getMetric() {
		return get_metric();
	}

	public long getMinimum() {
		synchronized (this) {
			return get_minimum();
		}
	}

	public long getSum() {
		synchronized (this) {
			return get_sum();
		}
	}

	public String getUnit() {
		return get_unit();
	}

	/**
	 * In this class the string fields are assigned only by the constructor and copy, which is why
	 * getComponent, getMetric and getUnit read them without locking.
	 */
	final String get_component() {
		return _component_;
	}

	private String _component_ = "";

	/**
	 * This accessor is unsynchronized; in this class, reads of a registered instance's numeric
	 * fields happen inside a synchronized block on that instance.
	 */
	final long get_count() {
		return _count_;
	}

	private long _count_ = 0;

	final long get_maximum() {
		return _maximum_;
	}

	private long _maximum_ = 0;

	final String get_metric() {
		return _metric_;
	}

	private String _metric_ = "";

	final long get_minimum() {
		return _minimum_;
	}

	private long _minimum_ = 0;

	final long get_sum() {
		return _sum_;
	}

	private long _sum_ = 0;

	final String get_unit() {
		return _unit_;
	}

	private String _unit_ = "";

	public static DataMetric initialDownloadBytes(String componentName) {
		return DataMetric.byteInstance(componentName, "initialDownloadBytes");
	}

	public static DataMetric initialDownloadBytes_gzip(String componentName) {
		return DataMetric.byteInstance(componentName, "initialDownloadBytes_gzip");
	}

	public static DataMetric initialDownloadRows(String componentName) {
		return DataMetric.rowInstance(componentName, "initialDownloadRows");
	}

	public static DataMetric initialDownloadTime(String componentName) {
		return DataMetric.timeInstance(componentName, "initialDownloadTime");
	}

	public static DataMetric linkInstance(String componentName, String metricName) {
		return DataMetric.getInstance(componentName, metricName, "LINK");
	}

	public static DataMetric loadMetadataTime(String componentName) {
		return DataMetric.timeInstance(componentName, "loadMetadataTime");
	}

	/**
	 * Trims the writeAll text and splits it into lines, then logs all lines but the last as one
	 * message. The last line, the METRICS END banner, is logged as a second message.
	 */
	public static void logAll() {
		CharBuffer text = new CharBuffer();
		DataMetric.writeAll(text);
		String trimmed = StringFunction.trim(text.toString());
		StringList lines = StringList.split(trimmed, "\n");
		StringList allButLast = lines.slice(0, -1);
		String last = lines.last();
		DebugConsole.log(allButLast.join("\n"));
		DebugConsole.log(last);
	}

	public static DataMetric methodResultBytes(String componentName) {
		return DataMetric.byteInstance(componentName, "methodResultBytes");
	}

	public static DataMetric methodResultBytes_gzip(String componentName) {
		return DataMetric.byteInstance(componentName, "methodResultBytes_gzip");
	}

	public static DataMetric parseMetadataTime(String componentName) {
		return DataMetric.timeInstance(componentName, "parseMetadataTime");
	}

	public static DataMetric pingServerTime(String componentName) {
		return DataMetric.timeInstance(componentName, "pingServerTime");
	}

	public static DataMetric queryResultBytes(String componentName) {
		return DataMetric.byteInstance(componentName, "queryResultBytes");
	}

	public static DataMetric queryResultBytes_gzip(String componentName) {
		return DataMetric.byteInstance(componentName, "queryResultBytes_gzip");
	}

	public static DataMetric queryResultRows(String componentName) {
		return DataMetric.rowInstance(componentName, "queryResultRows");
	}

	public static DataMetric requestInstance(String componentName, String metricName) {
		return DataMetric.getInstance(componentName, metricName, "REQUEST");
	}

	/**
	 * Zeroes the four counters but keeps component, metric and unit, and the instance stays in
	 * statsMap. The next add sees count 1 and reseeds minimum and maximum.
	 */
	public void reset() {
		synchronized (this) {
			set_count(0);
			set_sum(0);
			set_minimum(0);
			set_maximum(0);
		}
	}

	/**
	 * Unlike copyAndResetAll, returns nothing, so every sample collected so far is discarded.
	 */
	public static void resetAll() {
		synchronized (DataMetric.class) {
			DataMetricMap m = statsMap;
			DataMetricList dm_list = m.values();
			int dm_count = dm_list.length();
			for (int dm_index = 0; dm_index < dm_count; dm_index++) {
				DataMetric dm = dm_list.get(dm_index);
				dm.reset();
			}
		}
	}

	public static DataMetric rowInstance(String componentName, String metricName) {
		return DataMetric.getInstance(componentName, metricName, "ROW");
	}

	public static DataMetric selectEntityTime(String componentName) {
		return DataMetric.timeInstance(componentName, "selectEntityTime");
	}

	final void set_component(String _param_) {
		_component_ = _param_;
	}

	final void set_count(long _param_) {
		_count_ = _param_;
	}

	final void set_maximum(long _param_) {
		_maximum_ = _param_;
	}

	final void set_metric(String _param_) {
		_metric_ = _param_;
	}

	final void set_minimum(long _param_) {
		_minimum_ = _param_;
	}

	final void set_sum(long _param_) {
		_sum_ = _param_;
	}

	final void set_unit(String _param_) {
		_unit_ = _param_;
	}

	/**
	 * MICROSECOND is only a label; add does no conversion, so callers must pass values already in
	 * that unit.
	 */
	public static DataMetric timeInstance(String componentName, String metricName) {
		return DataMetric.getInstance(componentName, metricName, "MICROSECOND");
	}

	public static DataMetric updateEntityTime(String componentName) {
		return DataMetric.timeInstance(componentName, "updateEntityTime");
	}

	public static DataMetric updateLinkTime(String componentName) {
		return DataMetric.timeInstance(componentName, "updateLinkTime");
	}

	public static DataMetric uploadMediaTime(String componentName) {
		return DataMetric.timeInstance(componentName, "uploadMediaTime");
	}

	public static DataMetric uploadStreamTime(String componentName) {
		return DataMetric.timeInstance(componentName, "uploadStreamTime");
	}

	public static DataMetric uploadTime(String componentName) {
		return DataMetric.timeInstance(componentName, "uploadTime");
	}

	public static DataMetric upsertEntityTime(String componentName) {
		return DataMetric.timeInstance(componentName, "upsertEntityTime");
	}

	public static DataMetric warningInstance(String componentName, String metricName) {
		return DataMetric.getInstance(componentName, metricName, "WARNING");
	}

	/**
	 * Appends one CSV line in the column order of the header written by writeAll, or nothing when
	 * count is 0. The average is sum divided by count, passed to DoubleFunction.toFixed with 2
	 * places; sum 16 over count 3 gives 5.33.
	 */
	public void write(CharBuffer result) {
		synchronized (this) {
			if (get_count() == 0) {
				return;
			}
			result.append(get_component());
			result.append(",");
			result.append(get_metric());
			result.append(",");
			result.append(get_unit());
			result.append(",");
			result.append(LongFunction.toString(get_count()));
			result.append(",");
			result.append(LongFunction.toString(get_sum()));
			result.append(",");
			result.append(get_count() == 0 ? "0" : DoubleFunction.toFixed(get_sum() / (double) get_count(), 2));
			result.append(",");
			result.append(LongFunction.toString(get_minimum()));
			result.append(",");
			result.append(LongFunction.toString(get_maximum()));
			result.append("\n");
		}
	}

	/**
	 * Appends a begin banner, the CSV header, one line for each metric with samples, and an end
	 * banner. Lines come from snapshots made with copy, so each line reflects one consistent state
	 * and the originals are not reset.
	 */
	public static void writeAll(CharBuffer result) {
		synchronized (DataMetric.class) {
			// Computed once, so the begin and end banners carry the same timestamp.
			String dtSuffix = CharBuffer.join2(" at ", ObjectFunction.toString(GlobalDateTime.now()));
			result.append(CharBuffer.join3("--------------- METRICS BEGIN", dtSuffix, " ---------------\n"));
			result.append("component,metric,unit,count,sum,average,minimum,maximum\n");
			DataMetricList flatList = new DataMetricList();
			DataMetricMap m = statsMap;
			DataMetricList dm_list = m.values();
			int dm_count = dm_list.length();
			for (int dm_index = 0; dm_index < dm_count; dm_index++) {
				DataMetric dm = dm_list.get(dm_index);
				DataMetric cm = dm.copy();
				if (cm.get_count() != 0l) {
					flatList.add(cm);
				}
			}
			// flatList is a DataMetricList, and its getComparer returns SortByMetric, which orders
			// by metric name and then component.
			flatList.sort();
			int sortedCount = flatList.length();
			for (int sortedIndex = 0; sortedIndex < sortedCount; sortedIndex++) {
				DataMetric sortedDm = flatList.get(sortedIndex);
				sortedDm.write(result);
			}
			result.append(CharBuffer.join3("--------------- METRICS END", dtSuffix, " ---------------\n"));
		}
	}

	/**
	 * Registry keyed by component:metric. Entries are added only by getMetric and never removed in
	 * this class, and every access here holds the DataMetric.class lock.
	 */
	static final DataMetricMap statsMap = new DataMetricMap();
}
