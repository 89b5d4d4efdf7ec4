/*
 * Represents a time of day with nanosecond precision as an immutable value whose fields are set
 * only by the private create, reached here through the validating of factory. Parsing, conversion
 * from java.time and now all pass through of. Ordering and equality come from minus, which turns
 * the gap between two times into a fraction of a day; compareTo reduces that fraction to -1, 0 or
 * 1. Time arithmetic scales every unit to nanoseconds and goes through plusNanos, which wraps the
 * result back into a single day.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.PearsonHashing;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class LocalTime extends DataValue {

    /**
     * java.time hours stop at 23, so every converted value passes the range checks in of.
     */
    public static LocalTime from(java.time.LocalTime jt) {
        return of(jt.getHour(), jt.getMinute(), jt.getSecond(), jt.getNano());
    }

    /**
     * An instance holding 24:00 has no java.time counterpart, and java.time.LocalTime.of rejects
     * hour 24 with a DateTimeException.
     */
    public java.time.LocalTime toJavaTime() {
        return java.time.LocalTime.of(_hour, _minute, _second, _nano);
    }

    /**
     * Midnight, 00:00:00 with zero nanos.
     */
    static final LocalTime DEFAULT_LOCAL_TIME = of(0, 0, 0, 0);

    private byte _hour = 0;

    private byte _minute = 0;

    private byte _second = 0;

    /**
     * Fraction of a second in nanoseconds, 0 to 999,999,999; hour, minute and second fit in a byte
     * because of limits them to 24, 59 and 59.
     */
    private int _nano = 0;

    private LocalTime() {}

    public static LocalTime castOptional(DataValue value) {
        return Any_asNullable_data_LocalTime.cast(value);
    }

    public static LocalTime castRequired(DataValue value) {
        return Any_as_data_LocalTime.cast(value);
    }

    public static int compare(LocalTime left, LocalTime right) {
        return left.compareTo(right);
    }

    /**
     * When the whole seconds match, the seconds term is exactly 0 and the nano term alone sets the
     * sign; a 1 ns gap gives about 1.16e-14, still nonzero in a double.
     */
    public int compareTo(LocalTime value) {
        double c = minus(value);
        return c < 0 ? -1 : c == 0 ? 0 : 1;
    }

    /**
     * Null-aware: two nulls are equal, a single null is not, and otherwise the times are compared
     * by value.
     */
    public static boolean equal(LocalTime left, LocalTime right) {
        if (left == null || right == null) {
            return (left == null) == (right == null);
        } else {
            return left.compareTo(right) == 0;
        }
    }

    @Override
    public boolean equals(Object value) {
        // Null and objects of other types fail the instanceof test and give false.
        if (value instanceof LocalTime) {
            LocalTime var_value = (LocalTime) value;
            return this.compareTo(var_value) == 0;
        }
        return false;
    }

    @Override
    public DataType getDataType() {
        return BasicType.LOCAL_TIME;
    }

    public int getHour() {
        return _hour;
    }

    public int getMinute() {
        return _minute;
    }

    public int getNano() {
        return _nano;
    }

    public int getSecond() {
        return _second;
    }

    public boolean greaterEqual(LocalTime value) {
        return this.compareTo(value) >= 0;
    }

    public boolean greaterThan(LocalTime value) {
        return this.compareTo(value) > 0;
    }

    @Override
    public int hashCode() {
        // Hashes the formatted text, so equal times, which hold the same fields, always get the
        // same hash, in step with equals.
        return PearsonHashing.hashString(toString());
    }

    public boolean lessEqual(LocalTime value) {
        return this.compareTo(value) <= 0;
    }

    public boolean lessThan(LocalTime value) {
        return this.compareTo(value) < 0;
    }

    // Difference expressed as a fraction of a day.
    public double minus(LocalTime value) {
        // Whole seconds and nanos are handled separately: the seconds gap is divided by 86,400
        // seconds per day and the nano gap by 86.4e12 nanos per day. For 18:00 minus 06:00, a
        // seconds gap of 43,200 gives 0.5.
        int s1 = TimeNumber.getSeconds(_hour, _minute, _second, 0);
        int s2 = TimeNumber.getSeconds(value._hour, value._minute, value._second, 0);
        return (s1 - s2) / (24. * 60 * 60) + (_nano - value._nano) / (24. * 60 * 60 * 1e9);
    }

    public boolean notEqual(LocalTime value) {
        return this.compareTo(value) != 0;
    }

    public static LocalTime now() {
        // The clock is read through the calendar from LocalDateTime.gc, so the result is only
        // millisecond precise: 250 ms becomes nano 250,000,000.
        GregorianCalendar gc = LocalDateTime.gc();
        long ms = System.currentTimeMillis();
        gc.setTimeInMillis(ms);
        return of(gc.get(Calendar.HOUR_OF_DAY), gc.get(Calendar.MINUTE), gc.get(Calendar.SECOND), gc.get(Calendar.MILLISECOND) * 1000000);
    }

    public static LocalTime of(int hour, int minute, int second) {
        return of(hour, minute, second, 0);
    }

    public static LocalTime of(int hour, int minute, int second, int nano) {
        // Hour 24 is allowed only as the end-of-day value 24:00:00.000000000, and any other field
        // paired with hour 24 fails. The byte casts below lose nothing because each checked value
        // fits in a byte.
        Assert.isTrue((hour >= 0 && hour <= 23) || (hour == 24 && minute == 0 && second == 0 && nano == 0), "/Users/home/builder/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/LocalTime.xs:120:9");
        Assert.isTrue(minute >= 0 && minute <= 59, "/Users/home/builder/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/LocalTime.xs:121:9");
        Assert.isTrue(second >= 0 && second <= 59, "/Users/home/builder/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/LocalTime.xs:122:9");
        Assert.isTrue(nano >= 0 && nano <= 999999999, "/Users/home/builder/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/LocalTime.xs:123:9");
        return create((byte) hour, (byte) minute, (byte) second, nano);
    }

    public static LocalTime parse(String text) {
        try {
            // Accepts HH:MM, HH:MM:SS, or HH:MM:SS followed by '.' and a fraction; a fraction is
            // only tried after seconds.
            DateTimeParser dtp = DateTimeParser.getInstance("LocalTime", text);
            int parse_hour = dtp.nextNumber(2, 2, 0, 24);
            dtp.assertNext(':');
            int parse_minute = dtp.nextNumber(2, 2, 0, 59);
            int parse_second = 0;
            int parse_nano = 0;
            if (dtp.lookingAt(':')) {
                parse_second = dtp.nextNumber(2, 2, 0, 59);
                // With seconds present, hour 24 is only allowed with zero minutes and seconds; of
                // repeats the full check, which also covers HH:MM input such as "24:30" and a
                // nonzero fraction after 24:00:00.
                Assert.isTrue(parse_hour < 24 || (parse_hour == 24 && parse_minute == 0 && parse_second == 0), "/Users/home/builder/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/LocalTime.xs:443:17");
                if (dtp.lookingAt('.')) {
                    parse_nano = dtp.nextNumberN();
                }
            }
            // Characters left after the last accepted field make the text invalid.
            dtp.assertDone();
            return of(parse_hour, parse_minute, parse_second, parse_nano);
        } catch (RuntimeException error) {
            Ignore.valueOf_error(error);
            return null;
        }
    }

    public LocalTime plusHours(long hours) {
        // Each unit method scales to nanoseconds and delegates, so all wrapping happens in
        // plusNanos; 3,600,000,000,000 ns is one hour.
        return plusNanos(hours * 3600_000_000_000l);
    }

    public LocalTime plusMicros(long micros) {
        return plusNanos(micros * 1000l);
    }

    public LocalTime plusMillis(long millis) {
        return plusNanos(millis * 1000000l);
    }

    public LocalTime plusMinutes(long minutes) {
        return plusNanos(minutes * 60_000_000_000l);
    }

    public LocalTime plusNanos(long nanos) {
        // A zero shift returns the same instance, which works because instances never change after
        // creation.
        if (nanos == 0) {
            return this;
        }
        // n is the shifted time in nanoseconds since midnight and may fall outside one day;
        // 86,400,000,000,000 is the number of nanoseconds in a day.
        long n = TimeNumber.fromFields(_hour, _minute, _second, ((long) _nano + nanos), 0);
        // Wrap the result into a single day.
        if (n < 0) {
            // Example: 00:00 minus 1 ns gives n = -1, then 1, then 86,399,999,999,999, which is
            // 23:59:59.999999999. An exact negative multiple of a day ends at 0.
            n = -n;
            n = n % 86400000000000L;
            n = (86400000000000L - n) % 86400000000000L;
        } else {
            // Example: 23:00 plus 2 hours gives n = 90,000,000,000,000, which reduces to
            // 3,600,000,000,000, that is 01:00.
            n = n % 86400000000000L;
        }
        return TimeNumber.toLocalTime(n);
    }

    public LocalTime plusSeconds(long seconds) {
        return plusNanos(seconds * 1000000000l);
    }

    /**
     * These static comparisons have no null check, so a null operand throws a
     * NullPointerException.
     */
    public static boolean static_greaterEqual(LocalTime left, LocalTime right) {
        return left.compareTo(right) >= 0;
    }

    public static boolean static_greaterThan(LocalTime left, LocalTime right) {
        return left.compareTo(right) > 0;
    }

    public static boolean static_lessEqual(LocalTime left, LocalTime right) {
        return left.compareTo(right) <= 0;
    }

    public static boolean static_lessThan(LocalTime left, LocalTime right) {
        return left.compareTo(right) < 0;
    }

    /**
     * Null-aware opposite of equal: exactly one null counts as different.
     */
    public static boolean static_notEqual(LocalTime left, LocalTime right) {
        if (left == null || right == null) {
            return (left == null) != (right == null);
        } else {
            return left.compareTo(right) != 0;
        }
    }

    @Override
    public String toString() {
        // Sized for "HH:MM:SS" plus the fraction length that nanoLength reports.
        CharBuffer b = new CharBuffer(8 + DateTimeFormat.nanoLength(_nano));
        DateTimeFormat.timeAppend(b, _hour, _minute, _second, _nano);
        return b.toString();
    }

    /**
     * Skips validation, so callers must pass checked values, as of does.
     */
    private static LocalTime create(byte hour, byte minute, byte second, int nano) {
        LocalTime x = new LocalTime();
        x._hour = hour;
        x._minute = minute;
        x._second = second;
        x._nano = nano;
        return x;
    }
}
