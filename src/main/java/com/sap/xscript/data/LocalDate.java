/*
 * Represents a date as separate year, month and day fields and does day arithmetic by converting
 * them to a day count with DateNumber.fromFields, then back with DateNumber.toLocalDate.
 * Comparison, equality, the day difference and the day of year all rest on that count, while month
 * and year shifts work on the fields and clamp the day. Every instance is built through of, which
 * checks ranges before the private factory fills the fields; from, parse and now all end in of.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.PearsonHashing;

import java.util.GregorianCalendar;

/**
 * Calendar date without time or zone, held as year, month and day. Instances come only from of,
 * which checks the ranges; the text form is yyyy-mm-dd.
 */
public class LocalDate extends DataValue {

	/**
	 * Passes the java.time fields through of, so the year, month and day checks still apply.
	 */
	public static LocalDate from(java.time.LocalDate jd) {
		return of(jd.getYear(), jd.getMonthValue(), jd.getDayOfMonth());
	}

	public java.time.LocalDate toJavaTime() {
		return java.time.LocalDate.of(_year, _month, _day);
	}

	/**
	 * A shared value for the first of January 2000, built with of like every other instance.
	 */
	static final LocalDate DEFAULT_LOCAL_DATE = LocalDate.of(2000, 1, 1);
	private int _year = 0; // [-999999999...999999999]
	/**
	 * Stored as a byte; the checked range 1 to 12 fits, so the cast in of loses nothing.
	 */
	private byte _month = 0; // [1...12]
	/**
	 * Stored as a byte; the checked range 1 to 31 fits.
	 */
	private byte _day = 0; // [1...31]

	/**
	 * Private, so only _new1 creates instances, and only of calls _new1.
	 */
	private LocalDate() {
	}

	public static LocalDate castOptional(DataValue value) {
		return Any_asNullable_data_LocalDate.cast(value);
	}

	public static LocalDate castRequired(DataValue value) {
		return Any_as_data_LocalDate.cast(value);
	}

	/**
	 * Calls left.compareTo, so a null left throws NullPointerException.
	 */
	public static int compare(LocalDate left, LocalDate right) {
		return left.compareTo(right);
	}

	/*
	 * Compares two LocalDate values. Returned value is -1, 0 or +1.
	 */
	public int compareTo(LocalDate value) {
		// The day difference is a long that can exceed the int range for far-apart years, so only
		// its sign is returned instead of casting it.
		long c = minus(value);
		return c < 0 ? -1 : c == 0 ? 0 : 1;
	}

	/*
	 * Returns true if given local dates are equal as values.
	 */
	public static boolean equal(LocalDate left, LocalDate right) {
		// Two nulls count as equal, and exactly one null counts as unequal.
		if (left != null && right != null)
			return left.compareTo(right) == 0;
		else
			return (left == null) == (right == null);
	}

	@Override
	public boolean equals(Object value) {
		// instanceof is false for null, so equals(null) returns false.
		if (value instanceof LocalDate) {
			LocalDate other = (LocalDate) value;
			return compareTo(other) == 0;
		} else {
			return false;
		}
	}

	@Override
	public DataType getDataType() {
		return BasicType.LOCAL_DATE;
	}

	public int getDay() {
		return _day;
	}

	/*
	 * Get day of the week as number (1 to 7, Monday to Sunday).
	 */
	public int getDayOfWeek() {
		return 1 + (int) ((DateNumber.fromFields(_year, _month, _day) + 2) % 7);
	}

	/*
	 * The day of the year within the year (1 for January 1).
	 */
	public int getDayOfYear() {
		// Example: March 1 in a leap year lies 31 + 29 = 60 days after January 1, giving 61.
		return 1 + (int) (DateNumber.fromFields(_year, _month, _day) - DateNumber.fromFields(_year, 1, 1));
	}

	public int getMonth() {
		return _month;
	}

	public int getYear() {
		return _year;
	}

	public boolean greaterEqual(LocalDate value) {
		return compareTo(value) >= 0;
	}

	public boolean greaterThan(LocalDate value) {
		return compareTo(value) > 0;
	}

	@Override
	public int hashCode() {
		// Hashes the yyyy-mm-dd text, so dates that are equal by compareTo (same fields) give
		// equal hashes, consistent with equals.
		return PearsonHashing.hashString(toString());
	}

	public boolean lessEqual(LocalDate value) {
		return compareTo(value) <= 0;
	}

	public boolean lessThan(LocalDate value) {
		return compareTo(value) < 0;
	}

	/*
	 * Difference between this date and given date in days, positive when this is later.
	 */
	public long minus(LocalDate value) {
		// Example: in a leap year, 2024-03-01 minus 2024-02-28 gives 2, and the reverse gives -2.
		return DateNumber.fromFields(_year, _month, _day) - DateNumber.fromFields(value._year, value._month, value._day);
	}

	public boolean notEqual(LocalDate value) {
		return compareTo(value) != 0;
	}

	/** gets the current date, in the default time zone */
	public static LocalDate now() {
		// The calendar from LocalDateTime.gc is set to the current instant before its fields are
		// read, so its time zone decides which date counts as today.
		GregorianCalendar gc = LocalDateTime.gc();
		gc.setTimeInMillis(System.currentTimeMillis());
		// GregorianCalendar months count from 0, so one is added to get 1 to 12.
		return of(gc.get(GregorianCalendar.YEAR), gc.get(GregorianCalendar.MONTH) + 1, gc.get(GregorianCalendar.DAY_OF_MONTH));
	}

	/**
	 * creates a new local date
	 */
	public static LocalDate of(int year, int month, int day) {
		// These are the same bounds as the java.time year range, so a date that passes here also
		// converts with toJavaTime.
		Assert.isTrue(year >= -999999999 && year <= 999999999, "LocalDate.of: year");
		Assert.isTrue(month >= 1 && month <= 12, "LocalDate.of: month");
		// The day is checked against the actual month length, so February 29 passes only in leap
		// years.
		Assert.isTrue(day >= 1 && day <= DateNumber.daysInMonth(year, month), "LocalDate.of: day");
		// Note the argument order month, day, year expected by _new1.
		return _new1((byte) month, (byte) day, year);
	}

	/**
	 * Accepts [-]yyyy-mm-dd, the year having 4 to 9 digits. Malformed or out-of-range text gives
	 * null rather than an exception.
	 */
	public static LocalDate parse(String text) {
		try {
			DateTimeParser dtp = DateTimeParser.getInstance("LocalDate", text);
			int minus_year = dtp.lookingAt('-') ? -1 : 1;
			int parse_year = dtp.nextNumber(4, 9, 0, 999999999) * minus_year;
			dtp.assertNext('-');
			int parse_month = dtp.nextNumber(2, 2, 1, 12);
			dtp.assertNext('-');
			// The day's upper bound depends on the year and month already parsed, so they must be
			// read first. Example: "2024-02-29" allows up to 29 and parses, while "2023-02-29"
			// allows only 28 and fails.
			int parse_day = dtp.nextNumber(2, 2, 1, DateNumber.daysInMonth(parse_year, parse_month));
			dtp.assertDone();
			// of repeats the range checks on the parsed values before the instance is built.
			return of(parse_year, parse_month, parse_day);
		} catch (RuntimeException error) {
			Ignore.valueOf_error(error);
			return null;
		}
	}

	public LocalDate plusDays(int days) {
		// Zero returns this same instance and skips the round trip through the day count.
		if (days == 0) {
			return this;
		} else {
			// Going through the day count handles month and year boundaries without special cases;
			// for example, 2024-02-28 plus 2 gives 2024-03-01.
			return DateNumber.toLocalDate(DateNumber.fromFields(_year, _month, _day) + days);
		}
	}

	/*
	 * Days beyond the last day of the resulting month are set to the last day of that month.
	 */
	public LocalDate plusMonths(int months) {
		if (months == 0) {
			return this;
		} else {
			// The month is counted as one long from year 0, so floorDiv and floorMod give correct
			// results for negative totals. Example: 2024-01-31 plus 1 gives m = 24289, year 2024,
			// month 2, and day min(31, 29) = 29. Example: 0000-01-15 minus 1 gives m = -1, year
			// -1, month 12.
			long m = (long) _year * 12 + (_month - 1) + months;
			int newYear = (int) Math.floorDiv(m, 12L);
			int newMonth = (int) Math.floorMod(m, 12L) + 1;
			int newDay = IntMath.min(_day, DateNumber.daysInMonth(newYear, newMonth));
			// of still rejects a resulting year outside its range.
			return of(newYear, newMonth, newDay);
		}
	}

	public LocalDate plusWeeks(int weeks) {
		// Delegates to plusDays, so zero weeks also returns this.
		return plusDays(7 * weeks);
	}

	/*
	 * February 29 plus one year gives February 28.
	 */
	public LocalDate plusYears(int years) {
		if (years == 0) {
			return this;
		} else {
			int newYear = _year + years;
			// The day is clamped because the month length can change with the year only for
			// February in leap years.
			int newDay = IntMath.min(_day, DateNumber.daysInMonth(newYear, _month));
			return of(newYear, _month, newDay);
		}
	}

	/**
	 * These static comparisons call left.compareTo, so a null left throws, unlike equal and
	 * static_notEqual, which accept nulls.
	 */
	public static boolean static_greaterEqual(LocalDate left, LocalDate right) {
		return left.compareTo(right) >= 0;
	}

	public static boolean static_greaterThan(LocalDate left, LocalDate right) {
		return left.compareTo(right) > 0;
	}

	public static boolean static_lessEqual(LocalDate left, LocalDate right) {
		return left.compareTo(right) <= 0;
	}

	public static boolean static_lessThan(LocalDate left, LocalDate right) {
		return left.compareTo(right) < 0;
	}

	public static boolean static_notEqual(LocalDate left, LocalDate right) {
		// Null handling mirrors equal: exactly one null counts as not equal, and two nulls as
		// equal.
		if (left != null && right != null)
			return left.compareTo(right) != 0;
		else
			return (left == null) != (right == null);
	}

	/*
	 * Returns the text representation in the format yyyy-mm-dd
	 */
	@Override
	public String toString() {
		// Capacity 10 is the length of a plain yyyy-mm-dd text.
		CharBuffer b = new CharBuffer(10);
		DateTimeFormat.dateAppend(b, _year, _month, _day);
		return b.toString();
	}

	/**
	 * Only of calls this, after its checks have passed.
	 */
	private static LocalDate _new1(byte month, byte day, int year) {
		LocalDate x = new LocalDate();
		x._month = month;
		x._day = day;
		x._year = year;
		return x;
	}
}
