package com.sap.xscript.data;

import com.sap.xscript.core.StringFunction;

import java.sql.Timestamp;

/** Internal facilities for the SQL backend implementation, converting
 timestamps between java.sql.Timestamp, strings, GlobalDateTime and LocalDateTime.
 */
public abstract class SQLInternal {

    public static Timestamp timestampFromGlobal(GlobalDateTime gdt) {
        long ms=GlobalDateTime.toMillis(gdt);
        Timestamp ts=new Timestamp(ms);
        // setNanos replaces the whole fractional second, so the sub-second part comes from the
        // nano field, not from ms.
        ts.setNanos(gdt.getNano());
        return ts;
    }

    public static Timestamp timestampFromLocal(LocalDateTime ldt) {
        long ms=LocalDateTime.toMillis(ldt);
        Timestamp ts=new Timestamp(ms);
        ts.setNanos(ldt.getNano());
        return ts;
    }

    public static GlobalDateTime timestampToGlobal(String str) {
        // Replace first space with T, e.g. convert "2013-01-07 12:44:03" into "2013-01-07T12:44:03"
        str=StringFunction.replaceFirst(str, " ", "T");
        LocalDateTime ldt=LocalDateTime.parse(str);
        GlobalDateTime gdt=(ldt==null) ? null : ldt.toGlobal(0);
        // Thrown for text that parse or toGlobal cannot handle; the message is the text after the
        // space was replaced.
        if(gdt==null) {
            throw new IllegalArgumentException(str);
        }
        return gdt;
    }

    /** Converts a Timestamp into GlobalDateTime: the millis are truncated to whole seconds
     (offset so that negative values also round down) and the nanos are added back.
     */
    public static GlobalDateTime timestampToGlobal(Timestamp ts) {
        long makePositive=100000000000000L;
        long ms=ts.getTime();
        int ns=ts.getNanos();
        // Shifting by makePositive keeps the division rounding down for times before 1970 (above
        // -100000000000000 ms): -1500 ms becomes -2000, then the Timestamp's 500000000 nanos bring
        // it back to -1500. Plain division would give -1000 and end 1000 ms late.
        GlobalDateTime gdt=GlobalDateTime.ofMillis((ms+makePositive)/1000L *1000L -makePositive);
        return (ns==0) ? gdt : gdt.plusNanos(ns);
    }

    public static LocalDateTime timestampToLocal(String str) {
        // Replace first space with T, e.g. convert "2013-01-07 12:44:03" into "2013-01-07T12:44:03"
        str=StringFunction.replaceFirst(str, " ", "T");
        LocalDateTime ldt=LocalDateTime.parse(str);
        if(ldt==null) {
            throw new IllegalArgumentException(str);
        }
        return ldt;
    }

    /** Converts a Timestamp into LocalDateTime: the millis are truncated to whole seconds
     (offset so that negative values also round down) and the nanos are added back.
     */
    public static LocalDateTime timestampToLocal(Timestamp ts) {
        long makePositive=100000000000000L;
        long ms=ts.getTime();
        int ns=ts.getNanos();
        // Same whole-second truncation as the Timestamp-to-GlobalDateTime conversion.
        LocalDateTime ldt=LocalDateTime.ofMillis((ms+makePositive)/1000L *1000L -makePositive);
        return (ns==0) ? ldt : ldt.plusNanos(ns);
    }

    public static void injectException(SQLDatabaseProvider provider, String method, DataException error) {
        provider.injectException(method, error);
    }

}
