/*
 * A query value that holds an alias name, reports the QUERY_ALIAS data type, and renders itself as
 * a small JSON object.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.StringFunction;

public class QueryAlias extends DataValue {

  public final String getAlias() {
    return this.alias_;
  }

  public DataType getDataType() {
    return QueryDataType.QUERY_ALIAS;
  }

  public final void setAlias(final String value) {
    this.alias_ = value;
  }

  public String toString() {
    // The alias text is encoded by StringFunction.toJSON before it is placed in the object.
    return CharBuffer.join3("{\"@type\":\"QueryAlias\",\"alias\":", StringFunction.toJSON(this.getAlias()), "}");
  }

  // Implementation --------------------------------------------------------------------------------

  private String alias_ = "";

}
