/*
 * Keeps a process-wide registry of named counters, one per component and metric pair, each summing
 * long samples into a call count, total, minimum and maximum under its own lock. The named static
 * factories attach a unit tag and call getMetric, which returns the registered instance or creates
 * and registers one on first request. Callers keep the returned object and feed it through add.
 * writeAll renders every non-empty counter as CSV rows between BEGIN and END banners. logAll sends
 * that text to DebugConsole, and resetAll zeroes every counter while leaving the registry entries
 * in place.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.DoubleFunction;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringFunction;

public class DataMetric {
  /**
   * Count of add calls since creation or the last reset. Zero marks the counter as empty, so write
   * skips it, and the value 1 tells add to seed minimum and maximum.
   */
  private int my_calls_ = 0;

  private long my_total_ = 0;

  /**
   * Minimum and maximum read 0 until the first sample arrives, because add only seeds them once
   * the call count reaches 1.
   */
  private long my_minimum_ = 0;

  private long my_maximum_ = 0;

  /**
   * Component, metric and unit are set once by createMetric and are never changed by reset.
   */
  private String my_component_ = "";

  private String my_metric_ = "";

  private String my_unit_ = "";

  /**
   * Registry keyed by "component:metric" and shared by every factory, writeAll and resetAll. Those
   * paths all hold the DataMetric.class lock while they use it.
   */
  private static DataMetricMap statsMap_ = new DataMetricMap();

  /**
   * Records one sample under the instance lock, so concurrent callers never lose an update. For
   * example, samples 5, 2 and 9 give calls 3, total 16, minimum 2 and maximum 9.
   */
  public void add(long value) {
    synchronized(this) {
      setMy_calls(getMy_calls() + 1);
      setMy_total(getMy_total() + value);
      // The first sample after creation or reset overwrites the zeroed minimum and maximum.
      // Without this step, a run of all-positive values would keep a minimum of 0.
      if(getMy_calls() == 1) {
        setMy_minimum(value);
        setMy_maximum(value);
      }
      else {
        if(value < getMy_minimum()) {
          setMy_minimum(value);
        }
        if(value > getMy_maximum()) {
          setMy_maximum(value);
        }
      }
    }
  }

  /**
   * The public factories below each go through one of four unit helpers: byteInstance (BYTE),
   * rowInstance (ROW), linkInstance (LINK) or timeInstance (MICROSECOND).
   */
  static DataMetric byteInstance(String component, String metric) {
    return getInstance(component, metric, "BYTE");
  }

  public static DataMetric createDatabaseTime(String component) {
    return timeInstance(component, "createDatabaseTime");
  }

  public static DataMetric createEntityTime(String component) {
    return timeInstance(component, "createEntityTime");
  }

  public static DataMetric createIndexTime(String component) {
    return timeInstance(component, "createIndexTime");
  }

  public static DataMetric createLinkTime(String component) {
    return timeInstance(component, "createLinkTime");
  }

  public static DataMetric createMediaTime(String component) {
    return timeInstance(component, "createMediaTime");
  }

  public static DataMetric createTableTime(String component) {
    return timeInstance(component, "createTableTime");
  }

  public static DataMetric deleteDatabaseTime(String component) {
    return timeInstance(component, "deleteDatabaseTime");
  }

  public static DataMetric deleteEntityTime(String component) {
    return timeInstance(component, "deleteEntityTime");
  }

  public static DataMetric deleteLinkTime(String component) {
    return timeInstance(component, "deleteLinkTime");
  }

  public static DataMetric downloadMediaTime(String component) {
    return timeInstance(component, "downloadMediaTime");
  }

  public static DataMetric downloadPhaseTime(String component) {
    return timeInstance(component, "downloadPhaseTime");
  }

  public static DataMetric downloadStreamTime(String component) {
    return timeInstance(component, "downloadStreamTime");
  }

  public static DataMetric executeQueryTime(String component) {
    return timeInstance(component, "executeQueryTime");
  }

  public static DataMetric fetchMetadataSize(String component) {
    return byteInstance(component, "fetchMetadataSize");
  }

  /**
   * The ":gzip" suffix makes a separate key, such as "c:fetchMetadataSize:gzip", so compressed
   * sizes are counted apart from plain ones.
   */
  public static DataMetric fetchMetadataSize_gzip(String component) {
    return byteInstance(component, "fetchMetadataSize:gzip");
  }

  public static DataMetric fetchMetadataTime(String component) {
    return timeInstance(component, "fetchMetadataTime");
  }

  public static DataMetric followedNextLink(String component) {
    return linkInstance(component, "followedNextLink");
  }

  public int getCalls() {
    return getMy_calls();
  }

  public String getComponent() {
    return getMy_component();
  }

  public static DataMetric getInstance(String component, String metric, String unit) {
    return DataMetric.getMetric(component, metric, unit);
  }

  public long getMaximum() {
    return getMy_maximum();
  }

  /**
   * Builds the key from component and metric only. A later request for "c" and "m" with a
   * different unit therefore returns the first instance, which keeps its original unit.
   */
  static DataMetric getMetric(String component, String metric, String unit) {
    // The class lock makes the lookup and the insert one atomic step, so two threads asking for a
    // new key cannot register two different instances.
    synchronized(DataMetric.class) {
      String dsKey = CharBuffer.join3(component, ":", metric);
      DataMetricMap map = DataMetric.getStatsMap();
      DataMetric ds = map.get(dsKey);
      if(((ds) != null)) {
        return ds;
      }
      DataMetric created = DataMetric.createMetric(component, metric, unit);
      map.set(dsKey, created);
      return created;
    }
  }

  public String getMetric() {
    return getMy_metric();
  }

  public long getMinimum() {
    return getMy_minimum();
  }

  int getMy_calls() {
    return this.my_calls_;
  }

  String getMy_component() {
    return this.my_component_;
  }

  long getMy_maximum() {
    return this.my_maximum_;
  }

  String getMy_metric() {
    return this.my_metric_;
  }

  long getMy_minimum() {
    return this.my_minimum_;
  }

  long getMy_total() {
    return this.my_total_;
  }

  String getMy_unit() {
    return this.my_unit_;
  }

  static DataMetricMap getStatsMap() {
    return statsMap_;
  }

  public long getTotal() {
    return getMy_total();
  }

  public String getUnit() {
    return getMy_unit();
  }

  static DataMetric linkInstance(String component, String metric) {
    return getInstance(component, metric, "LINK");
  }

  public static DataMetric loadMetadataTime(String component) {
    return timeInstance(component, "loadMetadataTime");
  }

  /**
   * Renders the full report, trims it and splits it on newlines. It then logs it in two
   * DebugConsole calls: the lines from slice(0, -1) joined back together, then the last line on
   * its own.
   */
  public static void logAll() {
    CharBuffer text = new CharBuffer();
    writeAll(text);
    String trimmed = StringFunction.trim(text.toString());
    StringList lines = StringList.split(trimmed, "\n");
    StringList allButLast = lines.slice(0, -1);
    String last = lines.last();
    DebugConsole.log(allButLast.join("\n"));
    DebugConsole.log(last);
  }

  public static DataMetric offlineQueryTime(String component) {
    return timeInstance(component, "offlineQueryTime");
  }

  public static DataMetric offlineResultBytes(String component) {
    return byteInstance(component, "offlineResultBytes");
  }

  public static DataMetric offlineResultBytes_gzip(String component) {
    return byteInstance(component, "offlineResultBytes:gzip");
  }

  public static DataMetric offlineResultRows(String component) {
    return rowInstance(component, "offlineResultRows");
  }

  public static DataMetric onlineQueryTime(String component) {
    return timeInstance(component, "onlineQueryTime");
  }

  public static DataMetric onlineResultBytes(String component) {
    return byteInstance(component, "onlineResultBytes");
  }

  public static DataMetric onlineResultBytes_gzip(String component) {
    return byteInstance(component, "onlineResultBytes:gzip");
  }

  public static DataMetric onlineResultRows(String component) {
    return rowInstance(component, "onlineResultRows");
  }

  public static DataMetric parseMetadataTime(String component) {
    return timeInstance(component, "parseMetadataTime");
  }

  public static DataMetric pingServerTime(String component) {
    return timeInstance(component, "pingServerTime");
  }

  public static DataMetric queryResultBytes(String component) {
    return byteInstance(component, "queryResultBytes");
  }

  public static DataMetric queryResultBytes_gzip(String component) {
    return byteInstance(component, "queryResultBytes:gzip");
  }

  public static DataMetric queryResultRows(String component) {
    return rowInstance(component, "queryResultRows");
  }

  /**
   * Zeroes only the accumulated values. The instance stays registered, so references held by
   * callers keep recording into the same object, and the next add re-seeds minimum and maximum.
   */
  public void reset() {
    synchronized(this) {
      setMy_calls(0);
      setMy_total(0);
      setMy_minimum(0);
      setMy_maximum(0);
    }
  }

  /**
   * Holds the class lock while walking a snapshot from values(), and resets each counter under its
   * own instance lock.
   */
  public static void resetAll() {
    synchronized(DataMetric.class) {
      DataMetricMap map = DataMetric.getStatsMap();
      DataMetricList ds_list = map.values();
      int ds_count = ds_list.length();
      for(int ds_index = 0; ds_index < ds_count; ds_index++) {
        DataMetric ds = ds_list.get(ds_index);
        ds.reset();
      }
    }
  }

  static DataMetric rowInstance(String component, String metric) {
    return getInstance(component, metric, "ROW");
  }

  void setMy_calls(int value) {
    this.my_calls_ = value;
  }

  void setMy_component(String value) {
    this.my_component_ = value;
  }

  void setMy_maximum(long value) {
    this.my_maximum_ = value;
  }

  void setMy_metric(String value) {
    this.my_metric_ = value;
  }

  void setMy_minimum(long value) {
    this.my_minimum_ = value;
  }

  void setMy_total(long value) {
    this.my_total_ = value;
  }

  void setMy_unit(String value) {
    this.my_unit_ = value;
  }

  static void setStatsMap(DataMetricMap value) {
    statsMap_ = value;
  }

  static DataMetric timeInstance(String component, String metric) {
    return getInstance(component, metric, "MICROSECOND");
  }

  public static DataMetric updateEntityTime(String component) {
    return timeInstance(component, "updateEntityTime");
  }

  public static DataMetric updateLinkTime(String component) {
    return timeInstance(component, "updateLinkTime");
  }

  public static DataMetric uploadMediaTime(String component) {
    return timeInstance(component, "uploadMediaTime");
  }

  public static DataMetric uploadStreamTime(String component) {
    return timeInstance(component, "uploadStreamTime");
  }

  public static DataMetric uploadTime(String component) {
    return timeInstance(component, "uploadTime");
  }

  /**
   * Appends one CSV row in the header order used by writeAll: component, metric, unit, calls,
   * total, minimum, maximum and average. For example, calls 3 and total 16 give an average of 16 /
   * 3.0 formatted by toFixed with 2 digits.
   */
  public void write(CharBuffer buffer) {
    synchronized(this) {
      // Empty counters write nothing, so writeAll can detect them from an empty child buffer.
      if(getMy_calls() == 0) {
        return;
      }
      buffer.append(getMy_component());
      buffer.append(",");
      buffer.append(getMy_metric());
      buffer.append(",");
      buffer.append(getMy_unit());
      buffer.append(",");
      buffer.append(IntFunction.toString(getMy_calls()));
      buffer.append(",");
      buffer.append(LongFunction.toString(getMy_total()));
      buffer.append(",");
      buffer.append(LongFunction.toString(getMy_minimum()));
      buffer.append(",");
      buffer.append(LongFunction.toString(getMy_maximum()));
      buffer.append(",");
      buffer.append(getMy_calls() == 0 ? "0" : DoubleFunction.toFixed(getMy_total() / (double)getMy_calls(), 2));
      buffer.append("\n");
    }
  }

  /**
   * Takes the class lock and then each counter's lock inside write, in that order, so rows and
   * registry contents come from one consistent pass.
   */
  public static void writeAll(CharBuffer buffer) {
    synchronized(DataMetric.class) {
      // The timestamp is taken once, so both banners carry the same time.
      String dtSuffix = CharBuffer.join2(" at ", ObjectFunction.toString(GlobalDateTime.now()));
      buffer.append(CharBuffer.join3("--------------- METRICS BEGIN", dtSuffix, " ---------------\n"));
      buffer.append("component,metric,unit,#calls,total,minimum,maximum,average\n");
      DataMetricMap map = DataMetric.getStatsMap();
      DataMetricList ds_list = map.values();
      int ds_count = ds_list.length();
      for(int ds_index = 0; ds_index < ds_count; ds_index++) {
        DataMetric ds = ds_list.get(ds_index);
        // Each row goes into its own buffer first, so that an empty counter adds nothing to the
        // output.
        CharBuffer child = new CharBuffer();
        ds.write(child);
        if(!((child.getLength() == 0))) {
          buffer.append(child.toString());
        }
      }
      buffer.append(CharBuffer.join3("--------------- METRICS END", dtSuffix, " ---------------\n"));
    }
  }

  /**
   * Private, and called only from getMetric, which registers the new instance; counters start at
   * zero.
   */
  private static DataMetric createMetric(String component, String metric, String unit) {
    DataMetric x = new DataMetric();
    x.setMy_component(component);
    x.setMy_metric(metric);
    x.setMy_unit(unit);
    return x;
  }
}
