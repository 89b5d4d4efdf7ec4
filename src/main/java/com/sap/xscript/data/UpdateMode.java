/*
 * Maps each update mode to a fixed integer code and back, so a mode can be stored or passed as a
 * number and restored through of.
 */
package com.sap.xscript.data;

/**
 * How updateEntity sends changes: MERGE sends only the changed properties (PATCH, or MERGE for
 * OData 2.0/3.0), REPLACE sends the whole entity (PUT). Each mode carries a fixed numeric code,
 * and of(int) maps the code back to the mode.
 */
public enum UpdateMode
{
  MERGE(0),
  REPLACE(1);


  UpdateMode(int value)
  {
    this.value = value;
  }


  public int value()
  {
    return this.value;
  }


  public static com.sap.xscript.data.UpdateMode of(int value)
  {
    switch (value)
    {
      case 0:
        return MERGE;

      case 1:
        return REPLACE;

      default:
        // Any code outside 0 to 1 is rejected.
        throw new java.lang.IllegalArgumentException("UpdateMode.of(" + value + ")");
    }
  }


  /**
   * Set once by the constructor; MERGE holds 0 and REPLACE holds 1, the same codes that of()
   * matches.
   */
  private int value;
}
