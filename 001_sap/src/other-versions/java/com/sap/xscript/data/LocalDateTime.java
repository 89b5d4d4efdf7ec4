/*
 * Holds an immutable date and time of day with no zone, stored as separate year, month, day, hour,
 * minute, second and nanosecond fields. Only of() range-checks the fields before create, and
 * parse, ofMillis and the plus methods all build their results through it. Date arithmetic works
 * on DateNumber day numbers and time-of-day arithmetic on TimeNumber nanosecond counts. Ordering
 * and equality all rest on minus(), the signed difference in days.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.ConversionException;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.StringFunction;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class LocalDateTime extends DataValue {
	/**
	 * Splits the epoch milliseconds into fields with this thread's GregorianCalendar, so they
	 * follow that calendar's time zone, which is the JVM default. Calendar months count from 0,
	 * hence the +1, and milliseconds times 1,000,000 give nanoseconds.
	 */
	public static LocalDateTime ofMillis(long ms) {
		GregorianCalendar gc = gc();
		gc.setTimeInMillis(ms);
		return of(
				gc.get(Calendar.YEAR),
				gc.get(Calendar.MONTH) + 1,
				gc.get(Calendar.DATE),
				gc.get(Calendar.HOUR_OF_DAY),
				gc.get(Calendar.MINUTE),
				gc.get(Calendar.SECOND),
				1000000 * gc.get(Calendar.MILLISECOND));
	}
	
	/**
	 * One calendar per thread, because GregorianCalendar is mutable and ofMillis sets its time
	 * before reading fields back.
	 */
	private static final ThreadLocal<GregorianCalendar> _gc = new ThreadLocal<GregorianCalendar>(); 
	
	/**
	 * Lazily creates and caches this thread's calendar; it keeps whatever time the last caller
	 * set, so callers must set the time before reading fields.
	 */
	static GregorianCalendar gc() {
		GregorianCalendar gc = _gc.get();
		if (gc == null) {
			gc = new GregorianCalendar();
			_gc.set(gc);
		}
		return gc;
	}


	/**
	 * Written only by create; year is an int while the smaller fields fit in bytes, and nano stays
	 * within 0 to 999,999,999.
	 */
	private int my_nano = 0;
	private int my_year = 0;
	private byte my_month = 0;
	private byte my_day = 0;
	private byte my_hour = 0;
	private byte my_minute = 0;
	private byte my_second = 0;
	private LocalDateTime() {
	}
	public static int compare(LocalDateTime left, LocalDateTime right) {
		return left.compareTo(right);
	}
	/**
	 * Takes the sign of minus(), so two values compare equal only when their day difference is
	 * exactly 0.0.
	 */
	public int compareTo(LocalDateTime other) {
		double c = minus(other);
		return (c < 0.0 ? -1 : (c == 0.0 ? 0 : 1));
	}
	
	/**
	 * Two nulls count as equal and a single null as unequal; otherwise compareTo decides.
	 */
	public static boolean equal(LocalDateTime left, LocalDateTime right) {
		if (left == null || right == null) {
			return (left == null) == (right == null);
		} else {
			return left.compareTo(right) == 0;
		}
	}
	
	/**
	 * Any object that is not a LocalDateTime, null included, is unequal.
	 */
	public boolean equals(Object other) {
		if (other instanceof LocalDateTime) {
			LocalDateTime that = (LocalDateTime) other;
			return this.compareTo(that) == 0;
		} else {
			return false;
		}
	}
	
	/**
	 * Behaves like parse, except that any RuntimeException is rethrown as a ConversionException
	 * with the original as its cause.
	 */
	public static LocalDateTime from(String text) {
		try {
			return parse(text);
		} catch (RuntimeException error) {
			throw ConversionException.withCause(error);
		}
	}
	public DataType getDataType() {
		return DataType.forCode(24);
	}
	public LocalDate getDate() {
		return LocalDate.of(my_year, my_month, my_day);
	}
	public int getDay() {
		return my_day;
	}
	/**
	 * Adds 2 to the DateNumber day number and reduces it modulo 7, giving 1 to 7 while that sum is
	 * non-negative.
	 */
	public int getDayOfWeek() {
		return 1 + (int)((DateNumber.fromFields(my_year, my_month, my_day) + 2) % 7);
	}
	/**
	 * Days since January 1 of the same year, plus one; for example, February 1 is 31 days after
	 * January 1 and gives 32.
	 */
	public int getDayOfYear() {
		return 1 + (int)(DateNumber.fromFields(my_year, my_month, my_day) - DateNumber.fromFields(my_year, 1, 1));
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
	public int getSecond() {
		return my_second;
	}
	public LocalTime getTime() {
		return LocalTime.of(my_hour, my_minute, my_second, my_nano);
	}
	public int getYear() {
		return my_year;
	}
	public boolean greaterEqual(LocalDateTime other) {
		return compareTo(other) >= 0;
	}
	public boolean greaterThan(LocalDateTime other) {
		return compareTo(other) > 0;
	}
	
	/**
	 * Hashes the text from toString, so values with equal fields hash alike.
	 */
	public int hashCode() {
		return PearsonHashing.hashString(toString());
	}
	
	public boolean lessEqual(LocalDateTime other) {
		return compareTo(other) <= 0;
	}
	public boolean lessThan(LocalDateTime other) {
		return compareTo(other) < 0;
	}
	/**
	 * Milliseconds from a to b, positive when b is later. Each side becomes its day number times
	 * 86,400,000 plus its time of day in milliseconds.
	 */
	public static long millisBetween(LocalDateTime a, LocalDateTime b) {
		long s1 = DateNumber.fromFields(a.my_year, a.my_month, a.my_day) * 86400000L
				+ TimeNumber.getMillis(a.my_hour, a.my_minute, a.my_second, a.my_nano, 0);
		long s2 = DateNumber.fromFields(b.my_year, b.my_month, b.my_day) * 86400000L
				+ TimeNumber.getMillis(b.my_hour, b.my_minute, b.my_second, b.my_nano, 0);
		return s2 - s1;
	}
	/**
	 * Returns this minus other in days. Whole seconds (day number times 86,400 plus time-of-day
	 * seconds) are subtracted exactly as longs before dividing, then the nanosecond difference is
	 * added as a fraction of a day. For example, 12:00:00 minus 00:00:00 on the same date gives
	 * 43,200 / 86,400 = 0.5.
	 */
	public double minus(LocalDateTime other) {
		long s1 = DateNumber.fromFields(this.my_year, this.my_month, this.my_day) * 86400L
				+ TimeNumber.getSeconds(this.my_hour, this.my_minute, this.my_second, 0);
		long s2 = DateNumber.fromFields(other.my_year, other.my_month, other.my_day) * 86400L
				+ TimeNumber.getSeconds(other.my_hour, other.my_minute, other.my_second, 0);
		return (s1 - s2) / 86400. + (this.my_nano - other.my_nano) / 86400e9;
	}
	public boolean notEqual(LocalDateTime other) {
		return compareTo(other) != 0;
	}
	/**
	 * Gives the current time in the JVM default time zone, by way of ofMillis.
	 */
	public static LocalDateTime now() {
		return LocalDateTime.ofMillis(System.currentTimeMillis());
	}
	public static LocalDateTime of(int year, int month, int day, int hour, int minute, int second) {
		return LocalDateTime.of(year, month, day, hour, minute, second, 0);
	}
	/**
	 * Checks every field's range before create. The byte casts lose nothing because each byte
	 * field is capped at 60 or less. create takes second right after year, and the arguments here
	 * follow that order.
	 */
	public static LocalDateTime of(int year, int month, int day, int hour, int minute, int second, int nano) {
		Assert.isTrue(year >= -999999999 && year <= 999999999, "CalendarTypes.xs:1135:9");
		Assert.isTrue(month >= 1 && month <= 12, "CalendarTypes.xs:1136:9");
		Assert.isTrue(day >= 1 && day <= DateNumber.daysInMonth(year, month), "CalendarTypes.xs:1137:9");
		Assert.isTrue(hour >= 0 && hour <= 23, "CalendarTypes.xs:1138:9");
		Assert.isTrue(minute >= 0 && minute <= 60, "CalendarTypes.xs:1139:9");
		Assert.isTrue(second >= 0 && second <= 60, "CalendarTypes.xs:1140:9");
		Assert.isTrue(nano >= 0 && nano <= 999999999, "CalendarTypes.xs:1141:9");
		return create(year, (byte) second, (byte) month, (byte) day, (byte) hour, (byte) minute, nano);
	}
	/**
	 * Reads year, month, day, hour, minute and second separated by '-', '-', 'T', ':' and ':',
	 * then an optional '.' fraction, and nothing may follow. The day's upper bound comes from the
	 * year and month already read, so a day past that month's length is rejected. Minute and
	 * second are capped at 59 here, tighter than the checks in of.
	 */
	public static LocalDateTime parse(String text) {
		DateTimeParser dtp = DateTimeParser.getInstance("LocalDateTime", text);
		// A leading '-' only sets the sign: the year digits are read as non-negative and then
		// multiplied by it.
		int minus_year = dtp.lookingAt('-') ? -1 : 1;
		int parse_year = dtp.nextNumber(4, 9, 0, 999999999) * minus_year;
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
		int parse_nano = 0;
		if (dtp.lookingAt('.'))
			parse_nano = dtp.nextNumberN();
		dtp.assertDone();
		return of(parse_year, parse_month, parse_day, parse_hour, parse_minute, parse_second, parse_nano);
	}
	/**
	 * Shifts the day number and rebuilds the date while keeping the time fields; zero returns this
	 * unchanged.
	 */
	public LocalDateTime plusDays(int days) {
		if (days == 0) return this;
		long g = DateNumber.fromFields(this.my_year, this.my_month, this.my_day);
		LocalDate d = DateNumber.toLocalDate(g + days);
		return of(d.getYear(), d.getMonth(), d.getDay(), this.my_hour, this.my_minute, this.my_second, this.my_nano);
	}
	/**
	 * Splits the shift into whole days and a remainder that keeps the input's sign, since Java
	 * division truncates toward zero. For example, -30 hours gives days -1 and hours -6, and
	 * plusNanos borrows from the date when the remainder crosses midnight. plusMicros, plusMillis,
	 * plusMinutes and plusSeconds use the same split.
	 */
	public LocalDateTime plusHours(long hoursToAdd) {
		int days = (int)(hoursToAdd / 24);
		long hours = hoursToAdd - days * 24;
		return this
				.plusDays(days)
						.plusNanos(hours * 3600000000000L);
	}
	public LocalDateTime plusMicros(long microsToAdd) {
		int days = (int)(microsToAdd / 86400000000L);
		long micros = microsToAdd - days * 86400000000L;
		return this
				.plusDays(days)
						.plusNanos(micros * 1000);
	}
	public LocalDateTime plusMillis(long millisToAdd) {
		int days = (int)(millisToAdd / 86400000);
		long millis = millisToAdd - days * 86400000L;
		return this
				.plusDays(days)
						.plusNanos(millis * 1000000);
	}
	public LocalDateTime plusMinutes(long minutesToAdd) {
		int days = (int)(minutesToAdd / 1440);
		long minutes = minutesToAdd - days * 1440L;
		return this
				.plusDays(days)
						.plusNanos(minutes * 60000000000L);
	}
	/**
	 * Moves the month by the quotient and remainder of twelve, then carries into the year when the
	 * month leaves 1 to 12. For example, month 2 minus 3 months gives m = 3 and newMonth -1, so
	 * the year drops by one and the month becomes 11.
	 */
	public LocalDateTime plusMonths(int months) {
		if (months == 0) return this;
		int newYear = 0;
		int newMonth = 0;
		int m = months;
		if (m < 0) {
			m = -m;
			newYear = this.my_year - m / 12;
			newMonth = (int)(this.my_month - m % 12);
			if (newMonth < 1) { 
				newYear -= 1;
				newMonth += 12;
			}
		} else {
			newYear = this.my_year + m / 12;
			newMonth = (int)(this.my_month + m % 12);
			if (newMonth > 12) { 
				newYear += 1;
				newMonth -= 12;
			}
		}
		// Clamps the day to the new month's length, so January 31 plus one month lands on
		// February's last day.
		int newDay = IntMath.min(this.my_day, DateNumber.daysInMonth(newYear, newMonth));
		return LocalDateTime.of(newYear, newMonth, newDay, this.my_hour, this.my_minute, this.my_second, this.my_nano);
	}
	/**
	 * Adds nanos to the time of day counted in nanoseconds, moves whole days into a date shift and
	 * keeps the remainder within one day. For example, 00:00:00 minus 1 ns gives n = -1, so days
	 * becomes -1 and n becomes 86,399,999,999,999, which is 23:59:59.999999999 on the previous
	 * date.
	 */
	public LocalDateTime plusNanos(long nanos) {
		if (nanos == 0) return this;
		long n = TimeNumber.fromFields(this.my_hour, this.my_minute, this.my_second, this.my_nano + nanos, 0);
		int days = (int)(n / 86400000000000L);
		n %= 86400000000000L;
		// Java's % keeps the dividend's sign, so a negative remainder gains one day of nanoseconds
		// and the day count loses one.
		if (n < 0) {
			days -= 1;
			n += 86400000000000L;
		}
		long g = DateNumber.fromFields(this.my_year, this.my_month, this.my_day) + days;
		LocalDate d = DateNumber.toLocalDate(g);
		LocalTime t = TimeNumber.toLocalTime(n);
		return of(d.getYear(), d.getMonth(), d.getDay(), t.getHour(), t.getMinute(), t.getSecond(), t.getNano());
	}
	public LocalDateTime plusSeconds(long secondsToAdd) {
		int days = (int)(secondsToAdd / 86400);
		long seconds = secondsToAdd - days * 86400L;
		return this
				.plusDays(days)
						.plusNanos(seconds * 1000000000L);
	}
	public LocalDateTime plusWeeks(int weeks) {
		return this.plusDays(7 * weeks);
	}
	
	/**
	 * Keeps the month and clamps the day, so February 29 moves to February's last day when the
	 * target year's February is shorter.
	 */
	public LocalDateTime plusYears(int years) {
		if (years == 0) return this;
		int newYear = this.my_year + years;
		byte newMonth = this.my_month;
		int newDay = IntMath.min(this.my_day, DateNumber.daysInMonth(newYear, newMonth));
		return of(newYear, newMonth, newDay, this.my_hour, this.my_minute, this.my_second, this.my_nano);
	}
	
	/**
	 * Unlike equal and static_notEqual, the static ordering helpers dereference both arguments, so
	 * neither may be null.
	 */
	public static boolean static_greaterEqual(LocalDateTime left, LocalDateTime right) {
		return left.compareTo(right) >= 0;
	}
	
	public static boolean static_greaterThan(LocalDateTime left, LocalDateTime right) {
		return left.compareTo(right) > 0;
	}
	
	public static boolean static_lessEqual(LocalDateTime left, LocalDateTime right) {
		return left.compareTo(right) <= 0;
	}

	public static boolean static_lessThan(LocalDateTime left, LocalDateTime right) {
		return left.compareTo(right) < 0;
	}

	/**
	 * Handles null like equal: the result is true when exactly one side is null.
	 */
	public static boolean static_notEqual(LocalDateTime left, LocalDateTime right) {
		if (left == null || right == null) {
			return (left == null) != (right == null);
		} else {
			return left.compareTo(right) != 0;
		}
	}
	public GlobalDateTime toGlobal() {
		return toGlobal(0);
	}
	/**
	 * Builds a GlobalDateTime from the same fields and applies the offset through zone; the
	 * no-argument form passes 0.
	 */
	public GlobalDateTime toGlobal(int offset) {
		return GlobalDateTime.of(my_year, my_month, my_day, my_hour, my_minute, my_second, my_nano).zone(offset);
	}
	
	public String toJSON() {
		return StringFunction.toJSON(this.toString());
	}
	
	/**
	 * Writes the date, then 'T', then the time, into a buffer sized up front to fit the fractional
	 * digits that nanoLength reports.
	 */
	public String toString() {
		CharBuffer b = new CharBuffer(18 + DateTimeFormat.nanoLength(my_nano));
		DateTimeFormat.dateAppend(b, my_year, my_month, my_day);
		b.add('T');
		DateTimeFormat.timeAppend(b, my_hour, my_minute, my_second, my_nano);
		return b.toString();
	}

	/**
	 * Called only from of, after validation; second comes right after year in the parameter list.
	 */
	private static LocalDateTime create(int year, byte second, byte month, byte day, byte hour, byte minute, int nano) {
		LocalDateTime value = new LocalDateTime();
		value.my_year = year;
		value.my_second = second;
		value.my_month = month;
		value.my_day = day;
		value.my_hour = hour;
		value.my_minute = minute;
	
		value.my_nano = nano;
		return value;
	}
}
