package com.sap.xscript.core;

//#################### CurrentProcess ####################
public abstract class CurrentProcess {

    /**
    The process ID at the host.
    **/
    public static final String idAtHost = initIdAtHost();

    /**
    The process ID.
    **/
    public static final long id = SchemaFormat.toLong(StringFunction.beforeFirst(CurrentProcess.idAtHost, "@"));

    /**
    The host.
    **/
    public static final String host = StringFunction.afterFirst(CurrentProcess.idAtHost, "@");

    /**
     * Static fields initialize in textual order, so idAtHost must stay declared before id and
     * host, which parse it. The fixed value gives id 0 and host "host".
     */
    private static String initIdAtHost() {
        final String result = "0@host";
        return result;
    }

}
