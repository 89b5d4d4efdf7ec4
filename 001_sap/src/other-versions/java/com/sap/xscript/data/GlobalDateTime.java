/*
 * Holds a calendar date, a time of day down to the nanosecond and an offset from UTC in minutes,
 * as an immutable value. Instances come from ofMillis/now (UTC fields from a per-thread GMT
 * calendar), from of (range-checked fields, offset 0) or from parse (text with its own offset).
 * Ordering, equality and hashing all compare instants: minus first normalizes both sides to offset
 * 0. The plus* methods split a span into whole days for plusDays and a remainder for plusNanos,
 * then reattach the original offset with zone.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.ConversionException;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.StringFunction;

import java.util.GregorianCalendar;
import java.util.TimeZone;

public class GlobalDateTime extends DataValue {

	/**
	 * The calendar is in GMT, so the fields read back are UTC and the result has offset 0;
	 * milliseconds are scaled to nanoseconds, so 123 ms becomes 123000000.
	 */
	public static GlobalDateTime ofMillis(long millis) {
		GregorianCalendar gc = gc();
		gc.setTimeInMillis(millis);
		return of(
			gc.get(GregorianCalendar.YEAR),
			gc.get(GregorianCalendar.MONTH)+1,
			gc.get(GregorianCalendar.DAY_OF_MONTH),
			gc.get(GregorianCalendar.HOUR_OF_DAY),
			gc.get(GregorianCalendar.MINUTE),
			gc.get(GregorianCalendar.SECOND),
			1000000*gc.get(GregorianCalendar.MILLISECOND));
	}

	public static GlobalDateTime now() {
		return ofMillis(System.currentTimeMillis());
	}

	public static GlobalDateTime of(int year, int month, int day, int hour, int minute, int second) {
		return of(year, month, day, hour, minute, second, 0);
	}

	/**
	 * Every field is range-checked with Assert.isTrue before any byte cast, so the casts cannot
	 * wrap. The day limit follows the year and month, e.g. 29 passes for February only in a leap
	 * year. The result always has offset 0; callers attach an offset with zone.
	 */
	public static GlobalDateTime of(int year, int month, int day, int hour, int minute, int second, int nano) {
		Assert.isTrue(year >= -999999999 && year <= 999999999, "CalendarTypes.xs:1812:9");
		Assert.isTrue(month >= 1 && month <= 12, "CalendarTypes.xs:1813:9");
		Assert.isTrue(day >= 1 && day <= DateNumber.daysInMonth(year, month), "CalendarTypes.xs:1814:9");
		Assert.isTrue(hour >= 0 && hour <= 23, "CalendarTypes.xs:1815:9");
		Assert.isTrue(minute >= 0 && minute <= 60, "CalendarTypes.xs:1816:9");
		Assert.isTrue(second >= 0 && second <= 60, "CalendarTypes.xs:1817:9");
		Assert.isTrue(nano >= 0 && nano <= 999999999, "CalendarTypes.xs:1818:9");
		return _new1(year, (byte)second, (short)0, (byte)month, (byte)day, (byte)hour, (byte)minute, nano);
	}

	/**
	 * Reads year-month-dayThour:minute:second, an optional fraction after '.', then 'Z' or a
	 * signed hh:mm offset. Fields are read strictly in order, and the day bound depends on the
	 * year and month already parsed.
	 */
	public static GlobalDateTime parse(String text) {
		DateTimeParser dtp = DateTimeParser.getInstance("GlobalDateTime", text);
		int parse_year;
		{
			// A leading '-' makes the year negative; the digits themselves are read as a
			// non-negative number.
			int minus_year = dtp.lookingAt('-') ? -1 : 1;
			parse_year = dtp.nextNumber(4, 9, 0, 999999999)*minus_year;
		}

		dtp.assertNext('-');

		int parse_month = dtp.nextNumber(2, 2, 1, 12);
		dtp.assertNext('-');

		int parse_day = dtp.nextNumber(2, 2, 1, DateNumber.daysInMonth(parse_year, parse_month));
		dtp.assertNext('T');

		int parse_hour = dtp.nextNumber(2, 2, 0, 23);
		dtp.assertNext(':');

		int parse_minute = dtp.nextNumber(2, 2, 0, 59);
		dtp.assertNext(':');

		int parse_second = dtp.nextNumber(2, 2, 0, 59);

		int parse_nano;
		if (dtp.lookingAt('.')) {
			parse_nano = dtp.nextNumberN();
		} else {
			parse_nano = 0;
		}

		int parse_offset;
		// A 'Z' means UTC; otherwise a sign is required, '-' or '+'.
		if (dtp.lookingAt('Z')) {
			parse_offset = 0;
		} else {
			int offset_sign;
			if (dtp.lookingAt('-')) {
				offset_sign = -1;
			} else {
				dtp.assertNext('+');
				offset_sign = 1;
			}
			int offset_hour = dtp.nextNumber(2, 2, 0, 14);
			dtp.assertNext(':');
			// At 14 hours only 00 minutes is accepted, so offsets stay within -840..840 minutes,
			// the same range zone accepts. Example: "+05:30" gives 1*(5*60+30) = 330.
			int offset_minute = dtp.nextNumber(2, 2, 0, (offset_hour != 14 ? 59 : 0));
			parse_offset = offset_sign*(offset_hour*60 + offset_minute);
		}

		// Rejects the text if anything follows the offset.
		dtp.assertDone();
		return _new1(parse_year, (byte)parse_second, (short)parse_offset, (byte)parse_month, (byte)parse_day, (byte)parse_hour, (byte)parse_minute, parse_nano);
	}

	/**
	 * Each thread gets its own calendar because ofMillis changes its time before reading fields.
	 */
	private static final ThreadLocal<GregorianCalendar> _gc = new ThreadLocal<GregorianCalendar>();
	static GregorianCalendar gc() {
		GregorianCalendar gc = _gc.get();
		if (gc == null) {
			gc = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			_gc.set(gc);
		}
		return gc;
	}

	/**
	 * Fields are only set by _new1; the narrow byte and short types are wide enough for the
	 * checked ranges.
	 */
	private int my_nano = 0;

	private int my_year = 0;

	private byte my_month = (byte)0;

	private byte my_day = (byte)0;

	private byte my_hour = (byte)0;

	private byte my_minute = (byte)0;

	private byte my_second = (byte)0;

	// offset from UTC in minutes
	private short my_offset = (short)0;

	/**
	 * Private so that every instance is built by _new1.
	 */
	private GlobalDateTime() {
	}

	public static int compare(GlobalDateTime x, GlobalDateTime y) {
		return x.compareTo(y);
	}

	/**
	 * Uses only the sign of the day difference from minus, so 10:00+01:00 and 09:00Z compare as 0.
	 */
	public int compareTo(GlobalDateTime that) {
		double c = this.minus(that);
		return (c < 0 ? -1 : (c == 0 ? 0 : +1));
	}

	/**
	 * Two nulls are equal; exactly one null is not equal.
	 */
	public static boolean equal(GlobalDateTime x, GlobalDateTime y) {
		if (x == null || y == null) {
			return (x == null) == (y == null);
		}
		else return x.compareTo(y) == 0;
	}

	@Override
	public boolean equals(Object obj) {
		// Equal means the same instant, not the same fields; hashCode agrees because it hashes the
		// normalized form.
		if (obj instanceof GlobalDateTime) {
			GlobalDateTime typed = (GlobalDateTime)obj;
			return this.compareTo(typed) == 0;
		}
		return false;
	}

	/**
	 * Any RuntimeException from parse comes back wrapped in a ConversionException.
	 */
	public static GlobalDateTime from(String arg) {
		try {
			return parse(arg);
		} catch (RuntimeException e) {
			throw ConversionException.withCause(e);
		}
	}

	@Override
	public DataType getDataType() {
		return DataType.forCode(25);
	}

	public LocalDate getDate() {
		return LocalDate.of(my_year, my_month, my_day);
	}

	public int getDay() {
		return my_day;
	}

	public int getDayOfWeek() {
		// Adds 2 to the day number, takes it modulo 7 and adds 1, giving a weekday number from 1
		// to 7.
		return 1 + (int)((DateNumber.fromFields(my_year, my_month, my_day)+2)%7);
	}

	public int getDayOfYear() {
		// Days since January 1 of the same year, plus 1: January 1 gives 1, February 1 gives 32.
		return 1 + (int)(DateNumber.fromFields(my_year, my_month, my_day)-DateNumber.fromFields(my_year, 1, 1));
	}

	public int getHour() {
		return my_hour;
	}

	public int getMinute() {
		return my_minute;
	}

	public int getMonth() {
		return my_month;
	}

	public int getNano() {
		return my_nano;
	}

	/**
	 * Minutes east of UTC as stored; getDate, getTime and toLocal return the stored local fields
	 * without applying it.
	 */
	public int getOffset() {
		return my_offset;
	}

	public int getSecond() {
		return my_second;
	}

	public LocalTime getTime() {
		return LocalTime.of(my_hour, my_minute, my_second, my_nano);
	}

	public int getYear() {
		return my_year;
	}

	public boolean greaterEqual(GlobalDateTime that) {
		return this.compareTo(that) >= 0;
	}

	public boolean greaterThan(GlobalDateTime that) {
		return this.compareTo(that) > 0;
	}

	@Override
	public int hashCode() {
		// Normalizing first makes values that are the same instant at different offsets hash
		// alike, which is what equals needs.
		return PearsonHashing.hashString(this.normalize().toString());
	}

	public boolean lessEqual(GlobalDateTime that) {
		return this.compareTo(that) <= 0;
	}

	public boolean lessThan(GlobalDateTime that) {
		return this.compareTo(that) < 0;
	}

	/**
	 * Result is y minus x in milliseconds, so it is positive when y is later. Each side is its day
	 * number times 86400000 plus what TimeNumber.getMillis gives for the time fields and offset.
	 */
	public static long millisBetween(GlobalDateTime x, GlobalDateTime y) {
		long s_x = DateNumber.fromFields(x.my_year, x.my_month, x.my_day)*86400000L + TimeNumber.getMillis(x.my_hour, x.my_minute, x.my_second, x.my_nano, x.my_offset);
		long s_y = DateNumber.fromFields(y.my_year, y.my_month, y.my_day)*86400000L + TimeNumber.getMillis(y.my_hour, y.my_minute, y.my_second, y.my_nano, y.my_offset);
		return s_y - s_x;
	}

	/**
	 * Recurses until both sides have offset 0, then works in whole seconds. The recursion stops
	 * because normalize always returns offset 0. The result is in days, e.g. 12:00Z minus 00:00Z
	 * on the same date is 43200/86400 = 0.5, and the nanosecond difference is added as a fraction
	 * of a day.
	 */
	public double minus(GlobalDateTime that) {
		if (this.my_offset != 0) {
			return this.normalize().minus(that.my_offset != 0 ? that.normalize() : that);
		}
		else if (that.my_offset != 0) {
			return this.minus(that.normalize());
		}
		long s_x = DateNumber.fromFields(this.my_year, this.my_month, this.my_day)*86400L + TimeNumber.getSeconds(this.my_hour, this.my_minute, this.my_second, this.my_offset);
		long s_y = DateNumber.fromFields(that.my_year, that.my_month, that.my_day)*86400L + TimeNumber.getSeconds(that.my_hour, that.my_minute, that.my_second, that.my_offset);
		return (s_x - s_y) / 86400.0 + (this.my_nano - that.my_nano) / (double)(86400L * 1000000000L);
	}

	/**
	 * plusMinutes keeps the offset, so the shifted fields are rebuilt with offset 0. Example:
	 * 10:00 at offset 120 becomes 08:00 at offset 0.
	 */
	public GlobalDateTime normalize() {
		short offset = this.my_offset;
		if (offset == 0) {
			return this;
		}
		else {
			GlobalDateTime t1 = this.plusMinutes(-offset);
			GlobalDateTime t2 = _new1(t1.my_year, t1.my_second, (short)0, t1.my_month, t1.my_day, t1.my_hour, t1.my_minute, t1.my_nano);
			return t2;
		}
	}

	public boolean notEqual(GlobalDateTime that) {
		return this.compareTo(that) != 0;
	}

	public GlobalDateTime plusDays(int days) {
		if (days == 0) {
			return this;
		}
		// Adds the days to the day number and converts back, leaving the time fields alone; zone
		// restores the offset that of resets to 0.
		long g = DateNumber.fromFields(my_year, my_month, my_day);
		LocalDate d = DateNumber.toLocalDate(g+days);
		return GlobalDateTime.of(d.getYear(), d.getMonth(), d.getDay(), my_hour, my_minute, my_second, my_nano).zone(my_offset);
	}

	public GlobalDateTime plusHours(long timespan) {
		final long hours_per_day = 24;
		final long seconds_per_hour = 3600;
		final long nanos_per_second = 1000000000;
		final long hours_per_span = hours_per_day;
		final long nanos_per_hour = nanos_per_second * seconds_per_hour * 1;
		// Division truncates toward zero: 50 hours gives 2 days plus 2 hours, and -30 gives -1 day
		// plus -6 hours. plusNanos then borrows a day for the negative rest.
		int days = (int)(timespan / hours_per_span);
		long hours = timespan - days * hours_per_span;
		GlobalDateTime d = plusDays(days);
		return d.plusNanos(hours * nanos_per_hour);
	}

	public GlobalDateTime plusMicros(long timespan) {
		final long millis_per_day = 86400000;
		final long micros_per_millisecond = 1000;
		final long nanos_per_microsecond = 1000;
		// millis_per_span equals the number of microseconds in a day, 86400000000. So 90000000000
		// microseconds gives 1 day plus 3600000000 microseconds, which is 1 hour once scaled by
		// 1000.
		final long millis_per_span = millis_per_day * micros_per_millisecond * 1;
		final long nanos_per_micros = nanos_per_microsecond * 1;
		int days = (int)(timespan / millis_per_span);
		long millis = timespan - days * millis_per_span;
		GlobalDateTime d = plusDays(days);
		return d.plusNanos(millis * nanos_per_micros);
	}

	public GlobalDateTime plusMillis(long timespan) {
		final long nanos_per_millisecond = 1000000;
		final long millis_per_day = 86400000;
		final long millis_per_span = millis_per_day * 1;
		// Example: 90000000 ms gives 1 day and 3600000 ms, which is one hour in nanoseconds.
		int days = (int)(timespan / millis_per_span);
		long millis = timespan - days * millis_per_span;
		GlobalDateTime d = plusDays(days);
		return d.plusNanos(millis * nanos_per_millisecond);
	}

	public GlobalDateTime plusMinutes(long timespan) {
		final long minutes_per_day = 1440;
		final long seconds_per_minute = 60;
		final long nanos_per_second = 1000000000;
		final long minutes_per_span = minutes_per_day;
		final long nanos_per_minute = nanos_per_second * seconds_per_minute * 1;
		// Example: 1500 minutes gives 1 day and 60 minutes.
		int days = (int)(timespan / minutes_per_span);
		long minutes = timespan - days * minutes_per_span;
		GlobalDateTime d = plusDays(days);
		return d.plusNanos(minutes * nanos_per_minute);
	}

	public GlobalDateTime plusMonths(int months) {
		if (months == 0) {
			return this;
		}
		int m;
		int newYear = 0;
		int newMonth = 0;
		m = months;
		// Going back, the count is made positive and whole years and months are taken off
		// separately. Example: March minus 14 months gives month 3-2 = 1 of the previous year.
		if (m < 0) {
			m = -m;
			newYear = my_year - m/12;
			newMonth = my_month - m%12;
			if (newMonth < 1) {
				newYear--;
				newMonth += 12;
			}
		}
		else {
			newYear = my_year + m/12;
			newMonth = my_month + m%12;
			// Going forward, November plus 3 months gives 14, which wraps to February of the next
			// year.
			if (newMonth > 12) {
				newYear++;
				newMonth -= 12;
			}
		}
		// The day is clamped to the target month, so January 31 plus one month lands on the last
		// day of February.
		int newDay = IntMath.min(my_day, DateNumber.daysInMonth(newYear, newMonth));
		return GlobalDateTime.of(newYear, newMonth, newDay, my_hour, my_minute, my_second, my_nano).zone(my_offset);
	}

	public GlobalDateTime plusNanos(long nanos) {
		if (nanos == 0) {
			return this;
		}
		// The time fields plus the nanosecond delta become a nanosecond count from midnight; whole
		// days are then carried into the date.
		long n = TimeNumber.fromFields(my_hour, my_minute, my_second, my_nano + nanos, 0);
		int days = (int)(n / (86400L * 1000000000));
		n = n % (86400L * 1000000000);
		// Java's % keeps the sign of the dividend, so a negative rest borrows a day. Example:
		// 00:00 minus 1 ns gives n = -1, days = -1, n = 86399999999999, which is
		// 23:59:59.999999999 on the previous date.
		if (n < 0) {
			days--;
			n += 86400L * 1000000000;
		}
		long g = DateNumber.fromFields(my_year, my_month, my_day) + days;
		LocalDate d = DateNumber.toLocalDate(g);
		LocalTime t = TimeNumber.toLocalTime(n);
		return GlobalDateTime.of(d.getYear(), d.getMonth(), d.getDay(), t.getHour(), t.getMinute(), t.getSecond(), t.getNano()).zone(my_offset);
	}

	public GlobalDateTime plusSeconds(long timespan) {
		final long seconds_per_day = 86400;
		final long nanos_per_second = 1000000000;
		final long seconds_per_span = seconds_per_day * 1;
		final long nanos_per_second_ = nanos_per_second * 1;
		// Example: 90000 seconds gives 1 day and 3600 seconds.
		int days = (int)(timespan / seconds_per_span);
		long seconds = timespan - days * seconds_per_span;
		GlobalDateTime d = plusDays(days);
		return d.plusNanos(seconds * nanos_per_second_);
	}

	/**
	 * Here days counts weeks; it is multiplied by 7.
	 */
	public GlobalDateTime plusWeeks(int days) {
		return this.plusDays(7*days);
	}

	public GlobalDateTime plusYears(int years) {
		if (years == 0) {
			return this;
		}
		int newYear = my_year + years;
		byte newMonth = my_month;
		// Month stays; the day is clamped, so February 29 plus one year gives February 28.
		int newDay = IntMath.min(my_day, DateNumber.daysInMonth(newYear, newMonth));
		return GlobalDateTime.of(newYear, newMonth, newDay, my_hour, my_minute, my_second, my_nano).zone(my_offset);
	}

	public static boolean static_greaterEqual(GlobalDateTime x, GlobalDateTime y) {
		return x.compareTo(y) >= 0;
	}

	public static boolean static_greaterThan(GlobalDateTime x, GlobalDateTime y) {
		return x.compareTo(y) > 0;
	}

	public static boolean static_lessEqual(GlobalDateTime x, GlobalDateTime y) {
		return x.compareTo(y) <= 0;
	}

	public static boolean static_lessThan(GlobalDateTime x, GlobalDateTime y) {
		return x.compareTo(y) < 0;
	}

	/**
	 * Unlike the other static comparisons, nulls are handled: two nulls are not unequal, exactly
	 * one null is.
	 */
	public static boolean static_notEqual(GlobalDateTime x, GlobalDateTime y) {
		if (x == null || y == null) {
			return (x == null) != (y == null);
		}
		else return x.compareTo(y) != 0;
	}

	@Override
	public String toJSON() {
		// The JSON form is the toString text encoded by StringFunction.toJSON.
		return StringFunction.toJSON(this.toString());
	}

	public LocalDateTime toLocal() {
		return LocalDateTime.of(my_year, my_month, my_day, my_hour, my_minute, my_second, my_nano);
	}

	@Override
	public String toString() {
		// The buffer is sized up front from a fixed part plus the variable lengths of the fraction
		// and the zone.
		CharBuffer b = new CharBuffer(18+DateTimeFormat.nanoLength(my_nano)+DateTimeFormat.zoneLength(my_offset));
		DateTimeFormat.dateAppend(b, my_year, my_month, my_day);
		b.add('T');
		DateTimeFormat.timeAppend(b, my_hour, my_minute, my_second, my_nano);
		DateTimeFormat.zoneAppend(b, my_offset);
		return b.toString();
	}

	/**
	 * Replaces the offset without changing the local fields, so the instant moves: 10:00Z.zone(60)
	 * is 10:00+01:00, which is 09:00Z. The limit is ±840 minutes, or 14 hours.
	 */
	public GlobalDateTime zone(int offset) {
		Assert.isTrue(offset >= -840 && offset <= 840, "CalendarTypes.xs:1836:9");
		return _new1(my_year, my_second, (short)offset, my_month, my_day, my_hour, my_minute, my_nano);
	}

	/**
	 * No checks here; callers validate. The parameter order (year, second, offset, month, day,
	 * hour, minute, nano) differs from the field order, so byte arguments swapped by mistake would
	 * still compile.
	 */
	private static GlobalDateTime _new1(int year, byte second, short offset, byte month, byte day, byte hour, byte minute, int nano) {
		GlobalDateTime result = new GlobalDateTime();
		result.my_year = year;
		result.my_second = second;
		result.my_offset = offset;
		result.my_month = month;
		result.my_day = day;
		result.my_hour = hour;
		result.my_minute = minute;
		result.my_nano = nano;
		return result;
	}
}
