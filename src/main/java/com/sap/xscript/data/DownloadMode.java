/*
 * Lists the download modes, each with a fixed integer code from 0 to 3 that value returns and of
 * maps back to the constant.
 */
package com.sap.xscript.data;

public enum DownloadMode
{
  ANY(0),
  BATCH(1),
  PARALLEL(2),
  SEQUENCE(3);


  DownloadMode(int value)
  {
    this.value = value;
  }


  public int value()
  {
    return this.value;
  }


  public static com.sap.xscript.data.DownloadMode of(int value)
  {
    switch (value)
    {
      case 0:
        return ANY;

      case 1:
        return BATCH;

      case 2:
        return PARALLEL;

      case 3:
        return SEQUENCE;

      default:
        // Codes outside 0 to 3 throw, for example of(4) fails with the message
        // "DownloadMode.of(4)".
        throw new java.lang.IllegalArgumentException("DownloadMode.of(" + value + ")");
    }
  }


  private int value;
}
