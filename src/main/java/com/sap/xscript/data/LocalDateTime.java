package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.PearsonHashing;

import java.util.GregorianCalendar;

public class LocalDateTime extends DataValue {
	
	/**
	 * GregorianCalendar is mutable, so each thread gets its own instance, reused by ofMillis and
	 * toMillis. It uses the JVM default time zone.
	 */
	private static final ThreadLocal<GregorianCalendar> _gc = new ThreadLocal<GregorianCalendar>();
   
	static GregorianCalendar gc() {
		GregorianCalendar gc = _gc.get();
		if (gc == null) {
			gc = new GregorianCalendar();
			_gc.set(gc);
		}
		return gc;
	}

	/**
	 * Every java.time.LocalDateTime converts, since its year and nano ranges are the same as the
	 * ones of() checks.
	 */
	public static LocalDateTime from(java.time.LocalDateTime jdt) {
		return of(jdt.getYear(), jdt.getMonthValue(), jdt.getDayOfMonth(), jdt.getHour(), jdt.getMinute(),
				jdt.getSecond(), jdt.getNano());
	}

	public java.time.LocalDateTime toJavaTime() {
		return java.time.LocalDateTime.of(this._year, _month, _day, _hour, _minute, _second, _nano);
	}
	
	static final LocalDateTime DEFAULT_LOCAL_DATE_TIME = LocalDateTime.of(2000, 1, 1, 0, 0, 0, 0);
	private int _nano = 0; // [0...999999999].
	private int _year = 0; // [-999999999...999999999]
	private byte _month = 0; // [1...12]
	private byte _day = 0; // [1...31]
	private byte _hour = 0; // [0...23]
	private byte _minute = 0; // [0...59]
	private byte _second = 0; // [0...59]

	/**
	 * Instances are created through the factory methods.
	 */
	private LocalDateTime() {
	}

	public static LocalDateTime castOptional(DataValue value) {
		return Any_asNullable_data_LocalDateTime.cast(value);
	}

	public static LocalDateTime castRequired(DataValue value) {
		return Any_as_data_LocalDateTime.cast(value);
	}

	public static int compare(LocalDateTime left, LocalDateTime right) {
		return left.compareTo(right);
	}

	/*
	 * Compares two LocalDateTime values. Returned value is -1, 0 or +1.
	 */
	public int compareTo(LocalDateTime value) {
		// The sign of the day difference gives the order. Nanos are part of minus(), so values
		// less than a second apart still compare unequal.
		double c = minus(value);
		return c < 0 ? -1 : c == 0 ? 0 : 1;
	}

	/*
	 * Returns true if given local date times are equal as values.
	 */
	public static boolean equal(LocalDateTime left, LocalDateTime right) {
		if (left != null && right != null) // null values only equal if both
											// null
			return left.compareTo(right) == 0;
		else
			return (left == null) == (right == null);
	}

	/**
	 * Defines the identity for this class
	 */
	@Override
	public boolean equals(Object value) {
		if (value instanceof LocalDateTime) {
			LocalDateTime other = (LocalDateTime) value;
			return compareTo(other) == 0;
		} else {
			return false;
		}
	}

	@Override
	public DataType getDataType() {
		return BasicType.LOCAL_DATE_TIME;
	}

	public LocalDate getDate() {
		return LocalDate.of(_year, _month, _day);
	}

	public int getDay() {
		return _day;
	}

	/*
	 * Get day of the week as number (1 to 7).
	 */
	public int getDayOfWeek() {
		// The offset of 2 fixes which weekday maps to 1. Changing it shifts every weekday.
		return 1 + (int) ((DateNumber.fromFields(_year, _month, _day) + 2) % 7);
	}

	/*
	 * The day of the year within the year (1 for January 1).
	 */
	public int getDayOfYear() {
		// Plus 1 so that January 1 gives 1. February 1 gives 1 + 31 = 32.
		return 1 + (int) (DateNumber.fromFields(_year, _month, _day) - DateNumber.fromFields(_year, 1, 1));
	}

	public int getHour() {
		return _hour;
	}

	public int getMinute() {
		return _minute;
	}

	public int getMonth() {
		return _month;
	}

	public int getNano() {
		return _nano;
	}

	public int getSecond() {
		return _second;
	}

	public LocalTime getTime() {
		return LocalTime.of(_hour, _minute, _second, _nano);
	}

	public int getYear() {
		return _year;
	}

	/*
	 * returns true if this local date time is greater than or equal to given
	 * local date time
	 */
	public boolean greaterEqual(LocalDateTime value) {
		return compareTo(value) >= 0;
	}

	/*
	 * returns true if this local date time is strictly greater than given local
	 * date time
	 */
	public boolean greaterThan(LocalDateTime value) {
		return compareTo(value) > 0;
	}

	@Override
	public int hashCode() {
		// Values with equal compareTo have identical fields and so identical text, which keeps
		// hashCode consistent with equals.
		return PearsonHashing.hashString(toString());
	}

	/*
	 * returns true if this local date time is less than or equal to given local
	 * date time
	 */
	public boolean lessEqual(LocalDateTime value) {
		return compareTo(value) <= 0;
	}

	/*
	 * returns true if this local date time is strictly less than given local
	 * date time
	 */
	public boolean lessThan(LocalDateTime value) {
		return compareTo(value) < 0;
	}
	
	public static long millisBetween(LocalDateTime a, LocalDateTime b) {
		// Positive when b is later than a. From 00:00 on one day to 00:00 on the next the result
		// is 86,400,000.
		final long s1 = DateNumber.fromFields(a._year, a._month, a._day) * 86_400_000L+ TimeNumber.getMillis(a._hour, a._minute, a._second, a._nano, 0);
		final long s2 = DateNumber.fromFields(b._year, b._month, b._day) * 86_400_000L+ TimeNumber.getMillis(b._hour, b._minute, b._second, b._nano, 0);
		return s2-s1;
	}
	
	/*
	 * Difference between this date-time and given date-time in days.
	 */
	public double minus(LocalDateTime value) {
		// Whole seconds and nanos are taken separately, so the sub-second part is divided by
		// 86,400,000,000,000 ns per day on its own. Twelve hours later gives 0.5; the result is
		// positive when this is later.
		long s1 = DateNumber.fromFields(this._year, _month, _day) * 86400L
		+ TimeNumber.getSeconds(_hour, _minute, _second, 0);
		long s2 = DateNumber.fromFields(value._year, value._month, value._day) * 86400L
		+ TimeNumber.getSeconds(value._hour, value._minute, value._second, 0);
		return (s1 - s2) / 86400.0 + (this._nano - value._nano) / 86_400_000_000_000.0;
	}

	/*
	 * returns true if given local date times are not equal as values
	 */
	public boolean notEqual(LocalDateTime value) {
		return compareTo(value) != 0;
	}

	/** gets the current date-time */
	public static LocalDateTime now() {
		return ofMillis(System.currentTimeMillis());
	}

	/**
	 * creates a new local date time with same precision as given arguments.
	 */
	public static LocalDateTime of(int year, int month, int day, int hour, int minute, int second) {
		return of(year, month, day, hour, minute, second, 0);
	}

	/**
	 * creates a new local date time
	 */
	public static LocalDateTime of(int year, int month, int day, int hour, int minute, int second, int nano) {
		// Every field is checked here before being narrowed to byte. All byte fields are at most
		// 59, so the casts below keep their values, and every instance holds these ranges.
		Assert.isTrue(year >= -999999999 && year <= 999999999,
				"/Users/home/buildagent/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/LocalDateTime.xs:226:9");
		Assert.isTrue(month >= 1 && month <= 12,
				"/Users/home/buildagent/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/LocalDateTime.xs:228:9");
		// The day is checked against the actual month length, so February 29 passes only in leap
		// years.
		Assert.isTrue(day >= 1 && day <= DateNumber.daysInMonth(year, month),
				"/Users/home/buildagent/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/LocalDateTime.xs:229:9");
		Assert.isTrue(hour >= 0 && hour <= 23,
				"/Users/home/buildagent/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/LocalDateTime.xs:230:9");
		Assert.isTrue(minute >= 0 && minute <= 59,
				"/Users/home/buildagent/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/LocalDateTime.xs:231:9");
		Assert.isTrue(second >= 0 && second <= 59,
				"/Users/home/buildagent/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/LocalDateTime.xs:232:9");
		Assert.isTrue(nano >= 0 && nano <= 999999999,
				"/Users/home/buildagent/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/LocalDateTime.xs:233:9");
		// _new1 takes month first and year last, unlike of().
		return _new1((byte) month, (byte) day, (byte) hour, (byte) minute, (byte) second, nano, year);
	}

	/** creates a local date-time corresponding to a julian day */
	public static LocalDateTime ofJulian(double day) {
		return GlobalDateTime.ofJulian(day).toLocal();
	}

	/** creates a date-time from milliseconds since January 1, 1970 */
	public static LocalDateTime ofMillis(long ms) {
		// setTimeInMillis overwrites the fields left from the last use on this thread. Fields are
		// read in the default zone, and sub-millisecond precision is lost because only MILLISECOND
		// is scaled to nanos.
		GregorianCalendar gc = gc();
		gc.setTimeInMillis(ms);
		return LocalDateTime.of(gc.get(GregorianCalendar.YEAR), gc.get(GregorianCalendar.MONTH) + 1,
				gc.get(GregorianCalendar.DAY_OF_MONTH), gc.get(GregorianCalendar.HOUR_OF_DAY),
				gc.get(GregorianCalendar.MINUTE), gc.get(GregorianCalendar.SECOND),
				gc.get(GregorianCalendar.MILLISECOND) * 1000000);
	}

	public static LocalDateTime parse(String text) {
		try {
			DateTimeParser dtp = DateTimeParser.getInstance("LocalDateTime", text);
			// An optional leading '-' negates the year; the year has 4 to 9 digits.
			int minus_year = dtp.lookingAt('-') ? -1 : 1;
			int parse_year = dtp.nextNumber(4, 9, 0, 999999999) * minus_year;
			dtp.assertNext('-');
			int parse_month = dtp.nextNumber(2, 2, 1, 12);
			dtp.assertNext('-');
			// The day bound depends on the year and month already parsed, so the parse order
			// matters.
			int parse_day = dtp.nextNumber(2, 2, 1, DateNumber.daysInMonth(parse_year, parse_month));
			dtp.assertNext('T');
			int parse_hour = dtp.nextNumber(2, 2, 0, 23);
			dtp.assertNext(':');
			int parse_minute = dtp.nextNumber(2, 2, 0, 59);
			int parse_second = 0;
			int parse_nano = 0;
			// Seconds are optional, and a fraction is accepted only after seconds, e.g.
			// "2004-02-29T10:15".
			if (dtp.lookingAt(':')) {
				parse_second = dtp.nextNumber(2, 2, 0, 59);
				if (dtp.lookingAt('.')) {
					parse_nano = dtp.nextNumberN();
				}
			}
			dtp.assertDone();
			return of(parse_year, parse_month, parse_day, parse_hour, parse_minute, parse_second, parse_nano);
		} catch (RuntimeException error) {
			// Any malformed or out-of-range text makes parse return null instead of throwing.
			Ignore.valueOf_error(error);
			return null;
		}
	}

	/*
	 * Add days to the date. The time part remains unchanged.
	 */
	public LocalDateTime plusDays(int days) {
		// Instances are never changed after _new1, so returning this is fine.
		if (days == 0) {
			return this;
		} else {
			long g = DateNumber.fromFields(_year, _month, _day);
			LocalDate d = DateNumber.toLocalDate(g + days);
			return of(d.getYear(), d.getMonth(), d.getDay(), _hour, _minute, _second, _nano);
		}
	}

	/*
	 * Add hours to the date-time.
	 */
	public LocalDateTime plusHours(long hours) {
		// Whole days go through plusDays, so plusNanos gets less than one day of nanos. The
		// remainder keeps the sign of hours: -25 gives days -1 and remainder -1 hour.
		int days = (int) (hours / 24);
		long remainderHours = hours - days * 24;
		return plusDays(days).plusNanos(remainderHours * 3_600_000_000_000l);
	}

	/*
	 * Add microseconds to the time.
	 */
	public LocalDateTime plusMicros(long micros) {
		// There are 86,400,000,000 microseconds per day. The remainder keeps the sign of micros.
		int days = (int) (micros / 86_400_000_000l);
		long remainderMicros = micros - days * 86_400_000_000l;
		return plusDays(days).plusNanos(remainderMicros * 1000l);

	}

	/*
	 * Add milliseconds to the time.
	 */
	public LocalDateTime plusMillis(long millis) {
		int days = (int) (millis / 86_400_000l);
		long remainderMillis = millis - days * 86_400_000l;
		return plusDays(days).plusNanos(remainderMillis * 1000000l);
	}

	/*
	 * Add minutes to the time.
	 */
	public LocalDateTime plusMinutes(long minutes) {
		int days = (int) (minutes / 1440l);
		long remainderMinutes = minutes - days * 1440l;
		return plusDays(days).plusNanos(remainderMinutes * 60_000_000_000l);
	}

	/*
	 * Add months to the date. The month and year are incremented by the given
	 * number of months. Days which would be beyond the last day of the
	 * resulting month are set to the last day of that month. The time
	 * part remains unchanged.
	 */
	public LocalDateTime plusMonths(int months) {
		if (months == 0) {
			return this;
		} else {
			int newYear = 0;
			int newMonth = 0;
			int m = months;
			// March minus 5 months: newMonth = 3 - 5 = -2, which wraps to October of the previous
			// year.
			if (m < 0) { // going backwards
				m = -m;
				newYear = _year - m / 12;
				newMonth = _month - (m % 12);
				if (newMonth <= 0) {
					newYear--;
					newMonth += 12;
				}
			} else {
				newYear = _year + m / 12;
				newMonth = _month + (m % 12);
				if (newMonth > 12) {
					newYear++;
					newMonth -= 12;
				}
			}
			// Clamps to the month length, so January 31 plus one month gives the last day of
			// February.
			int newDay = IntMath.min(_day, DateNumber.daysInMonth(newYear, newMonth));
			return of(newYear, newMonth, newDay, _hour, _minute, _second, _nano);
		}
	}

	/*
	 * Add nanoseconds to the time.
	 */
	public LocalDateTime plusNanos(long nanos) {
		if (nanos == 0L) {
			return this;
		} else {
			// Nanos since midnight plus the delta, which may be negative or exceed one day.
			long n = TimeNumber.fromFields(_hour, _minute, _second, (long)_nano + nanos, 0);
			// days may be negative for negative nanos
			int days = (int)(n / 86_400_000_000_000l);
			n %= 86_400_000_000_000l;
			// Floors the division for negative values. At 00:00:00 minus 1 ns, n becomes
			// 86,399,999,999,999 and days becomes -1, giving 23:59:59.999999999 of the day before.
			if (n < 0) {
				days--;
				n += 86_400_000_000_000l;
			} 

			long g = DateNumber.fromFields(_year, _month, _day) + days;
			LocalDate d = DateNumber.toLocalDate(g);
			LocalTime t = TimeNumber.toLocalTime(n);
			return of(d.getYear(), d.getMonth(), d.getDay(), t.getHour(), t.getMinute(), t.getSecond(), t.getNano());
		}
	}

	/*
	 * Add seconds to the time.
	 */
	public LocalDateTime plusSeconds(long seconds) {
		int days = (int) (seconds / 86400l);
		long remainderSeconds = seconds - days * 86400l;
		return plusDays(days).plusNanos(remainderSeconds * 1_000_000_000l);
	}

	/*
	 * Add weeks to the date. The time part remains unchanged.
	 */
	public LocalDateTime plusWeeks(int weeks) {
		return plusDays(7 * weeks);
	}

	/*
	 * Add years to the date. The day of month is adjusted to the last day of
	 * the month if it is too high in the destination year (e.g. if you add a
	 * year to 29.02.2004 the date 28.02.2005 will be returned). The time part
	 * remains unchanged.
	 */
	public LocalDateTime plusYears(int years) {
		if (years == 0) {
			return this;
		} else {
			int newYear = _year + years;
			byte newMonth = _month;
			// Only February 29 can exceed the target month, and it drops to the 28th in a non-leap
			// year.
			int newDay = IntMath.min(_day, DateNumber.daysInMonth(newYear, newMonth));
			return of(newYear, newMonth, newDay, _hour, _minute, _second, _nano);
		}
	}
	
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
	
	public static boolean static_notEqual(LocalDateTime left, LocalDateTime right) {
		if (left != null && right != null) // a null value only equals another
											// null
			return left.compareTo(right) != 0;
		else
			return (left == null) != (right == null);
	}

	/** gets the corresponding day and time at mean time (offset 0) */
	public GlobalDateTime toGlobal() {
		return toGlobal(0);
	}

	/**
	 * gets the corresponding day and time at given offset from mean time
	 * (offset 0)
	 */
	public GlobalDateTime toGlobal(int offset) {
		return GlobalDateTime.of(_year, _month, _day, _hour, _minute, _second, _nano).zone(offset);
	}

	public static double toJulian(LocalDateTime dt) {
		return GlobalDateTime.toJulian(dt.toGlobal(0));
	}

	public static long toMillis(LocalDateTime dt) {
		// Each field is set on the per-thread calendar, which reads it in the default zone. Nanos
		// below a millisecond are truncated.
		GregorianCalendar gc = gc();
		gc.set(GregorianCalendar.YEAR, dt.getYear());
		gc.set(GregorianCalendar.MONTH, dt.getMonth() - 1);
		gc.set(GregorianCalendar.DAY_OF_MONTH, dt.getDay());
		gc.set(GregorianCalendar.HOUR_OF_DAY, dt.getHour());
		gc.set(GregorianCalendar.MINUTE, dt.getMinute());
		gc.set(GregorianCalendar.SECOND, dt.getSecond());
		gc.set(GregorianCalendar.MILLISECOND, dt.getNano() / 1000000);
		return gc.getTimeInMillis();
	}
	
	/*
	 * Returns the text representation in the format yyyy-mm-ddThh:mm:ss.nnnnnnnnn
	 */
	@Override
	public String toString() {
		CharBuffer b = new CharBuffer(18 + DateTimeFormat.nanoLength(_nano));
		DateTimeFormat.dateAppend(b, _year, _month, _day);
		b.add('T');
		DateTimeFormat.timeAppend(b, _hour, _minute, _second, _nano);
		return b.toString();
	}

	/**
	 * Only called from of(), after every range check.
	 */
	private static LocalDateTime _new1(byte month, byte day, byte hour, byte minute, byte second, int nano, int year) {
		LocalDateTime x = new LocalDateTime();
		x._month = month;
		x._day = day;
		x._hour = hour;
		x._minute = minute;
		x._second = second;
		x._nano = nano;
		x._year = year;
		return x;
	}
}
