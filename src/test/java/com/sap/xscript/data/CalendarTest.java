/*
 * Checks the data package's date and time types against fixed values. Day numbers count from
 * 0000-03-01 as day 0, and the tests also cover ISO weekdays, leap years and strict parsing. They
 * go on to month-end clamping, time wrap-around, value equality and hashing across offsets and
 * units, Julian dates and HTTP dates. Most tests round-trip text through parse and toString, so
 * both must agree on the exact format.
 */
package com.sap.xscript.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The calendar rules that JSON, Atom, SQL and query values rest on: day numbers, parse and format
 * of dates and times, month arithmetic and HTTP dates.
 */
public class CalendarTest {

    @Test
    public void dayNumbersRoundTripAndGiveIsoWeekdays() {
        assertEquals(0L, DateNumber.fromFields(0, 3, 1));
        assertEquals(719468L, DateNumber.fromFields(1970, 1, 1));
        // Steps of 997 days across about 2190 years on each side of day 0 reach many months and
        // leap days, and check that toLocalDate and fromFields are inverses.
        for (long n = -800000; n <= 800000; n += 997) {
            LocalDate d = DateNumber.toLocalDate(n);
            assertEquals(n, DateNumber.fromFields(d.getYear(), d.getMonth(), d.getDay()));
        }
        assertEquals(4, LocalDate.of(1970, 1, 1).getDayOfWeek()); // Thursday
        assertEquals(7, LocalDate.of(2023, 12, 31).getDayOfWeek()); // Sunday
        assertEquals(29, DateNumber.daysInMonth(2000, 2));
        // 1900 is divisible by 100 but not by 400, so it is not a leap year, while 2000 is.
        assertEquals(28, DateNumber.daysInMonth(1900, 2));
        assertEquals(366, LocalDate.of(2024, 12, 31).getDayOfYear());
    }

    @Test
    public void localDateParsesAndFormatsItsOwnText() {
        assertEquals("2024-02-29", LocalDate.parse("2024-02-29").toString());
        assertEquals("-0044-03-15", LocalDate.parse("-0044-03-15").toString());
        // Parsing is strict: an invalid day, a one-digit month or trailing time text all give
        // null.
        assertNull(LocalDate.parse("2023-02-29"));
        assertNull(LocalDate.parse("2024-2-29"));
        assertNull(LocalDate.parse("2024-02-29T00:00"));
        assertEquals(java.time.LocalDate.of(2024, 2, 29), LocalDate.parse("2024-02-29").toJavaTime());
    }

    @Test
    public void localDateArithmeticClampsToMonthEnd() {
        LocalDate jan31 = LocalDate.of(2024, 1, 31);
        // Adding months keeps the day where it fits and otherwise clamps to the month's last day,
        // so January 31 plus one month is February 29 in 2024.
        assertEquals("2024-02-29", jan31.plusMonths(1).toString());
        assertEquals("2023-12-31", jan31.plusMonths(-1).toString());
        assertEquals("2025-02-28", LocalDate.of(2024, 2, 29).plusYears(1).toString());
        assertEquals("2024-03-01", LocalDate.of(2024, 2, 29).plusDays(1).toString());
        // minus gives whole days: 31 for January plus 29 for February 2024 is 60.
        assertEquals(60L, LocalDate.of(2024, 3, 1).minus(LocalDate.of(2024, 1, 1)));
    }

    @Test
    public void dateValuesCompareAndEqualAsValues() {
        LocalDate a = LocalDate.parse("2024-05-01");
        LocalDate b = LocalDate.of(2024, 5, 1);
        assertTrue(a.equals(b));
        assertEquals(a.hashCode(), b.hashCode());
        assertTrue(LocalDate.equal(null, null));
        assertEquals(-1, LocalDate.compare(a, b.plusDays(1)));
        assertEquals(0, DataComparer.singleton.compare(a, b));
        assertTrue(DataEquality.singleton.equal(a, b));
    }

    @Test
    public void timeArithmeticWrapsWholeDaysBackToTheSameTime() {
        // Hour arithmetic wraps around the day: minus 24 or 48 hours gives the same time, and
        // minus 25 hours from midnight gives 23:00.
        assertEquals("00:00:00", LocalTime.of(0, 0, 0).plusHours(-24).toString());
        assertEquals("10:30:00", LocalTime.of(10, 30, 0).plusHours(-48).toString());
        assertEquals("23:00:00", LocalTime.of(0, 0, 0).plusHours(-25).toString());
    }

    @Test
    public void equalInstantsAndDurationsHashAlike() {
        GlobalDateTime utc = GlobalDateTime.parse("2024-05-01T10:00:00Z");
        GlobalDateTime cest = GlobalDateTime.parse("2024-05-01T12:00:00+02:00");
        // The same instant written with different offsets is equal and hashes alike, and P1D
        // equals PT24H in the same way.
        assertTrue(utc.equals(cest));
        assertEquals(utc.hashCode(), cest.hashCode());
        DayTimeDuration day = DayTimeDuration.parse("P1D");
        DayTimeDuration hours = DayTimeDuration.parse("PT24H");
        assertTrue(day.equals(hours));
        assertEquals(day.hashCode(), hours.hashCode());
    }

    @Test
    public void dateTimesUseDayNumbersAcrossMonthsAndJulianDates() {
        LocalDateTime t = LocalDateTime.parse("2024-02-28T23:30:00");
        // One hour past 23:30 moves into the next day, here the leap day.
        assertEquals("2024-02-29T00:30:00", t.plusHours(1).toString());
        assertEquals(LocalDate.of(2024, 2, 28), t.getDate());
        GlobalDateTime g = GlobalDateTime.parse("2000-01-01T12:00:00Z");
        // Noon UTC on 2000-01-01 is Julian day 2451545.0, and ofJulian maps that number back to
        // the same instant text.
        assertEquals(2451545.0, GlobalDateTime.toJulian(g), 1e-9);
        assertEquals(g.toString(), GlobalDateTime.ofJulian(2451545.0).toString());
    }

    @Test
    public void yearMonthDurationsParseTheirOwnText() {
        for (String text : new String[] {"P1Y", "P14M", "-P1Y2M"}) {
            assertEquals(text, YearMonthDuration.parse(text).toString());
        }
        // A number without its unit letter throws DateTimeException, unlike LocalDate.parse, which
        // returns null.
        assertThrows(DateTimeException.class, () -> YearMonthDuration.parse("P14"));
    }

    @Test
    public void httpDatesWriteAndCheckWeekdayAndMonthNames() {
        HttpDateTime d = HttpDateTime.parse("Sun, 06 Nov 1994 08:49:37 GMT");
        assertEquals("Sun, 06 Nov 1994 08:49:37 GMT", d.toString());
        // 6 November 1994 was a Sunday, so the same date given as Mon is rejected with null.
        assertNull(HttpDateTime.parse("Mon, 06 Nov 1994 08:49:37 GMT"));
    }
}
