/*
 * Encodes protocol versions as integers scaled by 100, such as 401 for 4.01, and converts between
 * that form and text.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.DoubleFunction;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringFunction;

public abstract class DataVersion {
  public static final int ODATA_V1 = 100;
  public static final int ODATA_V2 = 200;
  public static final int ODATA_V3 = 300;
  public static final int ODATA_V4 = 400;
  public static final int ODATA_V4_01 = 401;

  /**
   * Divides by 100, formats with two decimals, then strips a trailing "0" with removeSuffix; 401
   * gives "4.01", which has none to strip.
   */
  public static String asText(int version) {
    return StringFunction.removeSuffix(DoubleFunction.toFixed(version / 100.0, 2), "0");
  }

  /**
   * The int cast truncates, so "4.0" gives 400.
   */
  public static int parse(String version) {
    return (int) (100.0 * SchemaFormat.toDouble(version));
  }
}
