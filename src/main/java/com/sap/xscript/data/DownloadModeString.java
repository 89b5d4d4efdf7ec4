/*
 * Gives the lowercase text name of a DownloadMode; ANY falls to the default branch and yields
 * "any".
 */
package com.sap.xscript.data;

abstract class DownloadModeString
{
  public static String forMode(com.sap.xscript.data.DownloadMode mode)
  {
    switch (mode)
    {
      case BATCH:
        return "batch";
      case PARALLEL:
        return "parallel";
      case SEQUENCE:
        return "sequence";
      default:
        return "any";
    }
  }
}
