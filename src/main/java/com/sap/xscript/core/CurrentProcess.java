/*
 * Exposes the running JVM's process id and host name, split at the first '@' of the runtime MXBean
 * name.
 */
package com.sap.xscript.core;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

public abstract class CurrentProcess {

  /**
   * Declared before id and host because their initializers read it during static initialization;
   * moving it below them would make them see null.
   */
  public static final String idAtHost = CurrentProcess.initIdAtHost();

  public static final long id = SchemaFormat.toLong(StringFunction.beforeFirst(CurrentProcess.idAtHost, "@"));

  public static final String host = StringFunction.afterFirst(CurrentProcess.idAtHost, "@");

  /**
   * Ends the whole JVM with the given status through System.exit.
   */
  public static void exit(int exitValue) {
    System.exit(exitValue);
  }

  private static String initIdAtHost() {
    // This default is overwritten by getName right away, so the MXBean name is what id and host
    // are split from.
    String result = "0@host";
    RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
    result = runtimeMXBean.getName();
    return result;
  }

}
