/*
 * A download group whose name is built from a phase number, so 3 becomes "phase:3", and which also
 * carries a DownloadMode.
 */
package com.sap.xscript.data;

public class DownloadPhase extends com.sap.xscript.data.DownloadGroup
{
  private int _number = 0;
  /**
   * Stays ANY until setMode is called.
   */
  private com.sap.xscript.data.DownloadMode mode_ = com.sap.xscript.data.DownloadMode.ANY;


  public DownloadPhase(int number)
  {
    super(com.sap.xscript.core.CharBuffer.join2("phase:", com.sap.xscript.core.IntFunction.toString(number)));
    _number = number;
  }


  final public com.sap.xscript.data.DownloadMode getMode()
  {
    return mode_;
  }


  public int getNumber()
  {
    return _number;
  }


  final public void setMode(com.sap.xscript.data.DownloadMode value)
  {
    mode_ = value;
  }
}
