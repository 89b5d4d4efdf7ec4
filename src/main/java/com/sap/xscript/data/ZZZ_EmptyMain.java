/*
 * Calls an empty run and then flushes DebugConsole; a RuntimeException from either goes to
 * DebugConsole.mainException instead.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.DebugConsole;

public class ZZZ_EmptyMain
{

  public static void main(String[] args)
  {
    ZZZ_EmptyMain app = new ZZZ_EmptyMain();
    try
    {
      app.run();
      DebugConsole.flush();
    }
    catch (RuntimeException _mex_)
    {
      DebugConsole.mainException(_mex_);
    }
  }

  public void run()
  {
  }

}
