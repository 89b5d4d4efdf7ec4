/*
 * Stores a calendar date, a time of day down to nanoseconds and a timezone offset in minutes, and
 * builds every instance through the private create, which the factories, parse, normalize and zone
 * all end in. Comparison, equality and hashing work on the instant: minus first normalizes both
 * operands to offset zero, so the same moment written with different offsets compares equal.
 * Arithmetic splits an amount into whole days, applied by plusDays on DateNumber day numbers, plus
 * a remainder applied by plusNanos, and then reattaches the original offset with zone. Conversions
 * to and from epoch milliseconds share one GMT GregorianCalendar per thread, obtained from gc().
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.DoubleMath;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.PearsonHashing;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

// GlobalDateTime represents a date and time, as defined by ISO 8601, with timezone offset.
public class GlobalDateTime extends DataValue
{
/**
 * Private so that instances come only from create, the one place the fields are assigned.
 */
private GlobalDateTime() {}

public static GlobalDateTime castOptional(DataValue dv)
{
    return Any_asNullable_data_GlobalDateTime.cast(dv);
}

public static  GlobalDateTime castRequired(DataValue dv)
{
    return Any_as_data_GlobalDateTime.cast(dv);
}

public static int compare(GlobalDateTime a, GlobalDateTime b)
{
    return (a.compareTo(b));
}

/**
 * Reduces the fractional-day difference from minus to -1, 0 or 1. Even a one-nanosecond gap gives
 * about 1.16e-14 days, which is still positive and maps to 1.
 */
public int compareTo(GlobalDateTime dt2)
{
    double c = minus(dt2);
    return c < 0.0 ? -1 : c == 0.0 ? 0 : 1;
}

/**
 * Null-tolerant: two nulls are equal and a single null is not. Otherwise the instants are
 * compared, so 10:00+01:00 equals 09:00Z.
 */
public static boolean equal(GlobalDateTime a, GlobalDateTime b)
{
    if ((a == null) || (b == null))
    {
        return (a== null) == (b == null);
    }
    return (a.compareTo(b) == 0);
}

/**
 * Compares instants rather than fields, which is why hashCode hashes the normalized text.
 */
@Override public boolean equals(Object obj)
{
    if (obj instanceof GlobalDateTime)
    {
        GlobalDateTime gdt = (GlobalDateTime)obj;
        return (compareTo(gdt) == 0);
    }
    return false;
}

@Override public DataType getDataType()
{
    return BasicType.GLOBAL_DATE_TIME;
}

public LocalDate getDate()
{
    return LocalDate.of(_year, _month, _day);
}

public int getDay()
{
    return (int)_day;
}

/**
 * Derived from the day number instead of a calendar lookup. The +2 shifts DateNumber's day count
 * before the mod, so for non-negative day numbers the result lies in 1..7.
 */
public int getDayOfWeek()
{
    return (int)((DateNumber.fromFields(_year, _month, _day) + 2) % 7) + 1;
}

/**
 * Counts days since January 1 of the same year, plus one. For example, February 1 gives 31 + 1 =
 * 32.
 */
public int getDayOfYear()
{
    return 1 + (int)(DateNumber.fromFields(_year, _month, _day) -
        DateNumber.fromFields(_year, 1, 1));
}

public int getHour()
{
    return (int)_hour;
}

public int getMinute()
{
    return (int)_minute;
}

public int getMonth()
{
    return (int)_month;
}

public int getNano()
{
    return _nano;
}

public int getOffset()
{
    return (int)_offset;
}

public int getSecond()
{
    return (int)_second;
}

public LocalTime getTime()
{
    return LocalTime.of(_hour, _minute, _second, _nano);
}

public int getYear()
{
    return _year;
}

public boolean greaterEqual(GlobalDateTime dt2)
{
    return (compareTo(dt2) >= 0);
}

public boolean greaterThan(GlobalDateTime dt2)
{
    return (compareTo(dt2) > 0);
}

/**
 * Hashes the UTC form, so values that equals treats as the same instant also share a hash.
 */
@Override public int hashCode()
{
    return PearsonHashing.hashString(normalize().toString());
}

public boolean lessEqual(GlobalDateTime dt2)
{
    return (compareTo(dt2) <= 0);
}

public boolean lessThan(GlobalDateTime dt2)
{
    return (compareTo(dt2) < 0);
}

/**
 * Turns each value into milliseconds as its day number × 86,400,000 plus TimeNumber.getMillis,
 * which also receives the offset. The result is dt2 minus dt1, so it is positive when dt2 is
 * later.
 */
public static long millisBetween(GlobalDateTime dt1, GlobalDateTime dt2)
{
    long s1 =
        DateNumber.fromFields(dt1._year, dt1._month, dt1._day) * 86400000L +
        TimeNumber.getMillis(dt1._hour, dt1._minute, dt1._second, dt1._nano, dt1._offset);
    long s2 =
        DateNumber.fromFields(dt2._year, dt2._month, dt2._day) * 86400000L +
        TimeNumber.getMillis(dt2._hour, dt2._minute, dt2._second, dt2._nano, dt2._offset);
    return (s2 - s1);
}

/**
 * Returns this minus dt2 in days as a double, so a gap of 36 hours gives 1.5. The two branches
 * recurse until both operands have offset zero, which means the arithmetic below always sees zero
 * offsets.
 */
public double minus(GlobalDateTime dt2)
{
    if (_offset != 0)
    {
        return normalize().minus((dt2._offset != 0) ?
            dt2.normalize() :
            dt2);
    }
    if (dt2._offset != 0)
    {
        return minus(dt2.normalize());
    }
    // Whole seconds for each operand are the day number × 86,400 plus seconds of the day. The
    // nanosecond gap is added separately, divided by 8.64E13 nanoseconds per day.
    long s1 =
        DateNumber.fromFields(_year, _month, _day) * 86400L +
        TimeNumber.getSeconds(_hour, _minute, _second, _offset);
    long s2 =
        DateNumber.fromFields(dt2._year, dt2._month, dt2._day) * 86400L +
        TimeNumber.getSeconds(dt2._hour, dt2._minute, dt2._second, dt2._offset);

    return (
        ((double)(s1 - s2) / 86400.0) +
        ((double)(_nano - dt2._nano) / 8.64E13));
}

/**
 * Moves the wall-clock fields back by the offset. For example, 10:30 at offset 120 becomes 08:30.
 * plusMinutes reattaches the old offset through zone, so the value is rebuilt with offset 0.
 */
public GlobalDateTime normalize()
{
    if (_offset == 0)
    {
        return this;
    }

    // Remove the timezone offset
    GlobalDateTime dt = plusMinutes(-_offset);

    return GlobalDateTime.create(dt._month, dt._day, (short)0, dt._hour, dt._minute, dt._second, dt._nano, dt._year);
}

public boolean notEqual(GlobalDateTime dt2)
{
    return (compareTo(dt2) != 0);
}

/**
 * Truncated to milliseconds and always at offset zero, since it goes through ofMillis.
 */
public static GlobalDateTime now()
{
    return ofMillis(System.currentTimeMillis());
}

public static GlobalDateTime of(int year, int month, int day, int hour, int minute, int second)
{
    return of(year, month, day, hour, minute, second, 0);
}

/**
 * Checks every field with Assert. day is bounded by the month length, so February 29 passes only
 * in leap years, and second stops at 59. The result has offset 0; call zone to attach an offset.
 */
public static GlobalDateTime of(int year, int month, int day, int hour, int minute, int second, int nano)
{
    Assert.isTrue(year >= -999999999 && year <= 999999999,
        "/Users/home/devbuild/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/GlobalDateTime.xs:249:9");
    Assert.isTrue(month >= 1 && month <= 12,
        "/Users/home/devbuild/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/GlobalDateTime.xs:251:9");
    Assert.isTrue(day >= 1 && day <= DateNumber.daysInMonth(year, month),
        "/Users/home/devbuild/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/GlobalDateTime.xs:252:9");
    Assert.isTrue(hour >= 0 && hour <= 23,
        "/Users/home/devbuild/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/GlobalDateTime.xs:253:9");
    Assert.isTrue(minute >= 0 && minute <= 59,
        "/Users/home/devbuild/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/GlobalDateTime.xs:254:9");
    Assert.isTrue(second >= 0 && second <= 59,
        "/Users/home/devbuild/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/GlobalDateTime.xs:255:9");
    Assert.isTrue(nano >= 0 && nano <= 999999999,
        "/Users/home/devbuild/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/GlobalDateTime.xs:256:9");

    return create((byte)month, (byte)day, (short)0, (byte)hour, (byte)minute, (byte)second, nano, year);
}

/**
 * Performs no checks, so callers such as parse, normalize and zone must supply in-range fields.
 */
private static GlobalDateTime create(
    byte    month,
    byte    day,
    short   offset,
    byte    hour,
    byte    minute,
    byte    second,
    int     nano,
    int     year)
{
    GlobalDateTime x = new GlobalDateTime();

    x._month    = month;
    x._day      = day;
    x._offset   = offset;
    x._hour     = hour;
    x._minute   = minute;
    x._second   = second;
    x._nano     = nano;
    x._year     = year;

    return x;
}

/**
 * Subtracts the same constant that toJulian adds, which leaves a DateNumber day count. The
 * fraction × 8.64E13 is rounded to nanoseconds, and a fraction close enough to 1 rounds to a full
 * day.
 */
public static GlobalDateTime ofJulian(double julianDate)
{
    double jd = julianDate - 1721119.5;
    double floorJd = DoubleMath.floor(jd);
    long days = (long)floorJd;
    long nanos = (long)DoubleMath.round((jd - floorJd) * 8.64E13);
    LocalDate date = DateNumber.toLocalDate(days);
    LocalTime time = TimeNumber.toLocalTime(nanos, 1000000);

    // Carries the rounded full day (hour 24) into the next date at midnight.
    if (time.getHour() == 24)
    {
        date = date.plusDays(1);
        time = LocalTime.of(0, 0, 0);
    }
    return of(
        date.getYear(),
        date.getMonth(),
        date.getDay(),
        time.getHour(),
        time.getMinute(),
        time.getSecond(),
        time.getNano());
}

/**
 * Reads the epoch milliseconds through the shared GMT calendar, so the result is at offset zero.
 * The calendar's MONTH is zero-based, hence the +1. For example, 0 gives 1970-01-01T00:00:00Z.
 */
public static GlobalDateTime ofMillis(long ms)
{
    GregorianCalendar gc = gc();

    gc.setTimeInMillis(ms);

    return of(gc.get(GregorianCalendar.YEAR),
              1 + gc.get(GregorianCalendar.MONTH),
              gc.get(GregorianCalendar.DAY_OF_MONTH),
              gc.get(GregorianCalendar.HOUR_OF_DAY),
              gc.get(GregorianCalendar.MINUTE),
              gc.get(GregorianCalendar.SECOND),
              1000000 * gc.get(GregorianCalendar.MILLISECOND));
}

/**
 * Accepts an optional minus sign, year-MM-DD, 'T', then hh:mm, with optional :ss, and a fraction
 * only after seconds. It must end in 'Z' or a signed hh:mm offset. On any RuntimeException it
 * returns null instead of throwing.
 */
public static GlobalDateTime parse(String str)
{
    try
    {

        DateTimeParser dtp = DateTimeParser.getInstance("GlobalDateTime", str);
        int parse_sign = 1;

        if (dtp.lookingAt('-'))
        {
            parse_sign = -1;
        }

        int parse_year = parse_sign * dtp.nextNumber(4, 9, 0, 999999999);

        dtp.assertNext('-');

        int parse_month = dtp.nextNumber(2, 2, 1, 12);

        dtp.assertNext('-');

        // The upper bound depends on the year and month just parsed, so a day 29 in February fails
        // unless the year is a leap year.
        int parse_day = dtp.nextNumber(2, 2, 1, DateNumber.daysInMonth(parse_year, parse_month));

        dtp.assertNext('T');

        int parse_hour = dtp.nextNumber(2, 2, 0, 23);

        dtp.assertNext(':');

        int parse_minute = dtp.nextNumber(2, 2, 0, 59);

        int parse_second = 0;
        int parse_nano = 0;

        if (dtp.lookingAt(':'))
        {
            parse_second = dtp.nextNumber(2, 2, 0, 59);
            if (dtp.lookingAt('.'))
            {
                parse_nano = dtp.nextNumberN();
            }
        }
        int parse_offset = 0;
        // Without 'Z' an explicit offset is required. Input with no suffix fails at
        // assertNext('+') and returns null.
        if (!dtp.lookingAt('Z'))
        {
            // No Z, we are looking at a timezone offset (+ or - followed by an offset)
            int offsetSign = 0;
            if (dtp.lookingAt('-'))
            {
                offsetSign = -1;
            }
            else
            {
                dtp.assertNext('+');
                offsetSign = 1;
            }

            int offsetHours = dtp.nextNumber(2, 2, 0, 14);
            dtp.assertNext(':');
            // Hours run up to 14, and at 14 only minute 00 is accepted, which keeps the offset
            // within zone's ±840. For example, +05:30 gives 5*60+30 = 330.
            int offsetMin = dtp.nextNumber(2, 2, 0, (offsetHours == 14) ? 0 : 59);
            parse_offset = offsetSign * (offsetHours * 60 + offsetMin);
        }

        // Rejects trailing characters.
        dtp.assertDone();

        // Calls create directly because of would drop the parsed offset, and nextNumber has
        // already bounded each field.
        return GlobalDateTime.create((byte)parse_month, (byte)parse_day, (short)parse_offset, (byte)parse_hour, (byte)parse_minute, (byte)parse_second, parse_nano, parse_year);
    }
    catch (RuntimeException valueOf_error)
    {
        Ignore.valueOf_error(valueOf_error);
    }
    return null;
}

/**
 * Shifts the day number and keeps the wall-clock time and the offset.
 */
public GlobalDateTime plusDays(int days)
{
    if (days == 0)
    {
        return this;
    }
    long g = DateNumber.fromFields(_year, _month, _day);
    LocalDate d = DateNumber.toLocalDate(g + days);
    return of(d.getYear(), d.getMonth(), d.getDay(),
              _hour, _minute, _second, _nano).zone(_offset);
}

/**
 * Integer division truncates toward zero, so the remainder has the sign of hours. For example, 50
 * hours gives plusDays(2) plus 2 hours, and -30 gives plusDays(-1) with -6 hours borrowed inside
 * plusNanos.
 */
public GlobalDateTime plusHours(long hours)
{
    // Determine how many days the given hours correspond to
    // and add the remaining hours as nanos
    int days = (int)(hours / 24L);
    long remainingHours = hours - (days * 24);
    return plusDays(days).plusNanos(remainingHours * 3600000000000L);
}

public GlobalDateTime plusMicros(long micros)
{
    // Determine how many days the given micros correspond to
    // and add the remaining micros as nanos
    int days = (int)(micros / 86400000000L);
    long remainingMicros = micros - (days * 86400000000L);
    return plusDays(days).plusNanos(remainingMicros * 1000L);
}

public GlobalDateTime plusMillis(long millis)
{
    // Determine how many days the given millis correspond to
    // and add the remaining millis as nanos
    int days = (int)(millis / 86400000L);
    long remainingMillis = millis - (days * 86400000L);
    return plusDays(days).plusNanos(remainingMillis * 1000000L);
}

/**
 * Used by normalize. For example, -120 minutes gives 0 days and -7.2e12 nanoseconds.
 */
public GlobalDateTime plusMinutes(long minutes)
{
    // Determine how many days the given minutes correspond to
    // and add the remaining minutes as nanos
    int days = (int)(minutes / 1440L);
    long remainingMinutes = minutes - (days * 1440L);
    return plusDays(days).plusNanos(remainingMinutes * 60000000000L);
}

/**
 * Splits months into years and leftover months, then carries or borrows one year when the month
 * leaves 1..12. For example, month 1 minus 2 gives month -1, which becomes month 11 of the
 * previous year. The day is clamped, so January 31 plus one month lands on the last day of
 * February.
 */
public GlobalDateTime plusMonths(int months)
{
    if (months == 0)
    {
        return this;
    }

    int newYear = 0;
    int newMonth = 0;
    int m = months;

    if (m < 0)
    {
        m = -m;
        newYear = _year - (m / 12);
        newMonth = _month - (m % 12);
        if (newMonth <= 0)
        {
            newYear = newYear - 1;
            newMonth = newMonth + 12;
        }
    }
    else
    {
        newYear = _year + (m / 12);
        newMonth = _month + (m % 12);
        if (newMonth > 12)
        {
            newYear = newYear + 1;
            newMonth = newMonth - 12;
        }
    }

    int newDay = IntMath.min(_day, DateNumber.daysInMonth(newYear, newMonth));

    return of(newYear, newMonth, newDay, _hour, _minute, _second, _nano).zone(_offset);
}

/**
 * Folds the time of day and the added nanos into one nanosecond count, then splits off whole days.
 * Java's % keeps the sign, so midnight minus 1 ns gives n = -1, which borrows a day and becomes
 * 23:59:59.999999999 of the previous date.
 */
public GlobalDateTime plusNanos(long nanos)
{
    if (nanos == 0)
    {
        return this;
    }
    long n = TimeNumber.fromFields(_hour, _minute, _second, _nano + nanos, 0);
    int days = (int)(n / 86400000000000L);
    n = n % 86400000000000L;
    if (n < 0)
    {
        days = days - 1;
        n = n + 86400000000000L;
    }
    long g = DateNumber.fromFields(_year, _month, _day) + days;
    LocalDate d = DateNumber.toLocalDate(g);
    LocalTime t = TimeNumber.toLocalTime(n);

    return of(
        d.getYear(),
        d.getMonth(),
        d.getDay(),
        t.getHour(),
        t.getMinute(),
        t.getSecond(),
        t.getNano()).zone(_offset);
}

public GlobalDateTime plusSeconds(long seconds)
{
    // Determine how many days the given seconds correspond to
    // and add the remaining seconds as nanos
    int days = (int)(seconds / 86400L);
    long remainingSeconds = seconds - (days * 86400L);
    return plusDays(days).plusNanos(remainingSeconds * 1000000000L);
}

/**
 * Adds 7 × weeks days, with the wall-clock time unchanged.
 */
public GlobalDateTime plusWeeks(int weeks)
{
    return plusDays(weeks * 7);
}

/**
 * Clamps the day, so February 29 moved to a non-leap year becomes February 28.
 */
public GlobalDateTime plusYears(int years)
{
    if (years == 0)
    {
        return this;
    }
    int newYear = _year + years;
    byte newMonth = _month;
    int newDay = IntMath.min(_day, DateNumber.daysInMonth(newYear, newMonth));

    return of(newYear, newMonth, newDay, _hour, _minute, _second, _nano).zone(_offset);
}

/**
 * These static comparisons dereference a, so a must be non-null. Only static_notEqual tolerates
 * nulls.
 */
public static boolean static_greaterEqual(GlobalDateTime a, GlobalDateTime b)
{
    return (a.compareTo(b) >= 0);
}

public static boolean static_greaterThan(GlobalDateTime a, GlobalDateTime b)
{
    return (a.compareTo(b) > 0);
}

public static boolean static_lessEqual(GlobalDateTime a, GlobalDateTime b)
{
    return (a.compareTo(b) <= 0);
}

public static boolean static_lessThan(GlobalDateTime a, GlobalDateTime b)
{
    return (a.compareTo(b) < 0);
}

public static boolean static_notEqual(GlobalDateTime a, GlobalDateTime b)
{
    if ((a == null) || (b == null))
    {
        return (a== null) != (b == null);
    }
    return (a.compareTo(b) != 0);
}
/**
 * Adds the day number, the seconds from getSeconds (which also receives the offset) divided by
 * 86,400, and the nanoseconds divided by 8.64e13 to the constant that ofJulian subtracts.
 */
public static double toJulian(GlobalDateTime d)
{
    long dn = DateNumber.fromFields(d._year, d._month, d._day);
    int secs = TimeNumber.getSeconds(d._hour, d._minute, d._second, d._offset);
    return 1721119.5 + dn + (secs / 86400.0) + (d.getNano() / 8.64e13);
}

/**
 * Drops the offset and keeps the wall-clock fields, without converting them to UTC.
 */
public LocalDateTime toLocal()
{
    return LocalDateTime.of(
        _year,
        _month,
        _day,
        _hour,
        _minute,
        _second,
        _nano);
}

/**
 * Normalizes first, so the calendar fields set below are UTC. Every field from year to millisecond
 * is set on the shared calendar, and nanoseconds are truncated, so 1,999,999 ns becomes 1 ms.
 */
public static long toMillis(GlobalDateTime x)
{
    if (x.getOffset() != 0)
    {
        // Calculate Milliseconds from the normalized ( UTC ) value
        return toMillis(x.normalize());
    }

   GregorianCalendar gc = gc();

   gc.set(GregorianCalendar.YEAR, x.getYear());
   gc.set(GregorianCalendar.MONTH, x.getMonth() - 1);
   gc.set(GregorianCalendar.DAY_OF_MONTH, x.getDay());
   gc.set(GregorianCalendar.HOUR_OF_DAY, x.getHour());
   gc.set(GregorianCalendar.MINUTE, x.getMinute());
   gc.set(GregorianCalendar.SECOND, x.getSecond());
   gc.set(GregorianCalendar.MILLISECOND, x.getNano() / 1000000);

   return gc.getTimeInMillis();
}

@Override public String toString()
{
    // The buffer is sized as a fixed part plus the variable lengths of the fraction and zone text.
    CharBuffer b = new CharBuffer(18 + DateTimeFormat.nanoLength(_nano) + DateTimeFormat.zoneLength(_offset));
    DateTimeFormat.dateAppend(b, _year, _month, _day);
    b.add('T');
    DateTimeFormat.timeAppend(b, _hour, _minute, _second, _nano);
    DateTimeFormat.zoneAppend(b, _offset);

    return b.toString();
}

/**
 * Replaces the offset but leaves the wall-clock fields, so the instant changes: 10:00Z.zone(60)
 * becomes 10:00+01:00, one hour earlier. The range is ±840 minutes.
 */
public GlobalDateTime zone(int offset)
{
    Assert.isTrue(offset >= -840 && offset <= 840,
        "/Users/home/devbuild/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/GlobalDateTime.xs:274:9");

    if (_offset == offset)
    {
        return this;
    }

    return GlobalDateTime.create(_month, _day, (short)offset, _hour, _minute, _second, _nano, _year);
}

/**
 * Goes through epoch milliseconds, so the result is at offset zero.
 */
public static GlobalDateTime from(Date jdt)
{
    return ofMillis(jdt.getTime());
}

/**
 * Sub-millisecond precision is lost because the value goes through toMillis.
 */
public Date toJavaDate()
{
    return new Date(toMillis(this));
}

public static GlobalDateTime from(OffsetDateTime d)
{
    // java.time timezone offsets are signed seconds, whereas data type GlobalDateTime's is
    // signed minutes. Offsets that are not whole minutes or lie outside +/-840 minutes
    // are converted to UTC.
    ZoneOffset zoneOffset = d.getOffset();
    int zoneOffsetInSeconds = zoneOffset.getTotalSeconds();
    if (zoneOffsetInSeconds % 60 == 0)
    {
        int zoneOffsetMinutes = zoneOffsetInSeconds / 60;
        if (zoneOffsetMinutes >= -840 && zoneOffsetMinutes <= 840)
        {
            // For example, +05:30 is 19,800 seconds, which keeps 330 minutes with the same
            // wall-clock fields.
            return GlobalDateTime.of(
                d.getYear(),
                d.getMonthValue(),
                d.getDayOfMonth(),
                d.getHour(),
                d.getMinute(),
                d.getSecond(),
                d.getNano())
                .zone(zoneOffsetMinutes);
        }
    }
    d = d.withOffsetSameInstant(ZoneOffset.UTC);
    return GlobalDateTime.of(
        d.getYear(),
        d.getMonthValue(),
        d.getDayOfMonth(),
        d.getHour(),
        d.getMinute(),
        d.getSecond(),
        d.getNano());
}

public OffsetDateTime toJavaTime()
{
    // java.time timezone offsets are signed seconds, whereas data type GlobalDateTime's is
    // signed minutes
    ZoneOffset zoneOffset = ZoneOffset.ofTotalSeconds(_offset * 60);
    return OffsetDateTime.of(
        _year,
        _month,
        _day,
        _hour,
        _minute,
        _second,
        _nano,
        zoneOffset);
}

/**
 * One calendar per thread, because ofMillis and toMillis mutate it and then read it back.
 */
private static final  ThreadLocal<GregorianCalendar> _gc = new ThreadLocal<GregorianCalendar>();

/**
 * Creates the GMT calendar lazily, once per thread. Every caller must set all the fields it later
 * reads.
 */
static GregorianCalendar gc()
{
   GregorianCalendar gc = _gc.get();

   if (gc == null)
   {
      gc = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
      _gc.set(gc);
   }

   return gc;
}


/**
 * Built through of, so its offset is zero.
 */
static final GlobalDateTime DEFAULT_GLOBAL_DATE_TIME = of(2000, 1, 1, 0, 0, 0, 0);

// internal fields
private int       _nano = 0;
private int       _year = 0;
/**
 * The small-range fields are stored as bytes. _year needs int because of accepts values up to
 * ±999,999,999.
 */
private byte      _month = 0;
private byte      _day = 0;
private byte      _hour = 0;
private byte      _minute = 0;
private byte      _second = 0;
/**
 * Minutes, positive for '+' offsets. normalize subtracts it to reach UTC, and zone limits it to
 * ±840.
 */
private short     _offset = 0;
}
