/*
 * Holds a calendar date, a time of day and an offset in minutes, and converts them to and from the
 * text forms used in HTTP date headers. of validates every field and is the construction path used
 * by both parse and ofGlobal. parse reads the weekday name first, and its length and the next
 * character pick one of three layouts. It then checks the stated weekday against the one computed
 * from the date. toString writes the comma layout ending in GMT, and toGlobal hands the fields and
 * the offset to GlobalDateTime.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.StringFunction;

/**
 * HTTP date/time class to represent DateTime values for HTTP headers.
 */
public class HttpDateTime
{
    /**
     * The day of month represented by this instance (range: 1..31).
     */
    public int getDay()
    {
        return _day;
    }

    /**
     * The day of week represented by this instance (range: 1..7,
     * Monday..Sunday).
     */
    public int getDayOfWeek()
    {
        // Shift the day number so that the result runs from Monday (1) to Sunday (7)
        return 1 + (int)((DateNumber.fromFields(this._year, this._month, this._day) + 2) % 7);
    }

    /**
     * The day in current year represented by this instance (range: 1..366).
     */
    public int getDayOfYear()
    {
        // Counts days since the first of January of the same year, using two DateNumber values.
        // For example, the first of February gives 31 + 1 = 32, and the last day of a leap year
        // gives 366.
        return 1 + (int)(DateNumber.fromFields(this._year, this._month, this._day) - DateNumber.fromFields(this._year, 1, 1));
    }

    /**
     * The hour represented by this instance (range: 0..23).
     */
    public int getHour()
    {
        return _hour;
    }

    /**
     * The minute represented by this instance (range: 0..59).
     */
    public int getMinute()
    {
        return _minute;
    }

    /**
     * The month of year represented by this instance (range: 1..12).
     */
    public int getMonth()
    {
        return _month;
    }

    /**
     * The second represented by this instance (range: 0..59).
     */
    public int getSecond()
    {
        return _second;
    }

    /**
     * The year represented by this instance.
     */
    public int getYear()
    {
        return _year;
    }

    /**
     * Create HttpDateTime instance from individual components.
     */
    public static HttpDateTime of(int year,int month,int day,int hour,int minute,int second)
    {
        // Preconditions checked with Assert.isTrue: year 0..9999, month 1..12, and day within
        // DateNumber.daysInMonth for that year and month, so day 29 of month 2 passes only in leap
        // years. Hour must be 0..23, and minute and second 0..59; a second of 60 is not accepted
        // here.
        Assert.isTrue((year >= 0) && (year <= 9999),"/Users/home/builder/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/HttpDateTime.xs:96:9");
        Assert.isTrue((month >= 1) && (month <= 12),"/Users/home/builder/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/HttpDateTime.xs:97:9");
        Assert.isTrue((day >= 1) && (day <= DateNumber.daysInMonth(year,month)),"/Users/home/builder/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/HttpDateTime.xs:98:9");
        Assert.isTrue((hour >= 0) && (hour <= 23),"/Users/home/builder/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/HttpDateTime.xs:99:9");
        Assert.isTrue((minute >= 0) && (minute <= 59),"/Users/home/builder/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/HttpDateTime.xs:100:9");
        Assert.isTrue((second >= 0) && (second <= 59),"/Users/home/builder/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/calendar/HttpDateTime.xs:101:9");
        // The small fields are narrowed to bytes only after validation, so every value fits. The
        // offset field is left at 0 for values built here.
        return new HttpDateTime((byte)month,(byte)day,(byte)hour,(byte)minute,(byte)second,year);
    }

    /**
     * Create HttpDateTime instance from global one.
     */
    public static HttpDateTime ofGlobal(GlobalDateTime value)
    {
        // Copies the fields of the global value as they are and carries no offset over, so the
        // result has offset 0.
        return HttpDateTime.of(value.getYear(),value.getMonth(),value.getDay(),value.getHour(),value.getMinute(),value.getSecond());
    }

    /**
     * Parse value from an HTTP date string.
     */
    public static HttpDateTime parse(String text)
    {
        return parse(text,false);
    }

    /**
     * Parse value from HTTP string (RFC 5322/1123/850/ANSI C).
     */
    public static HttpDateTime parse(String text,boolean fix)
    {
        try
        {
            boolean rfc850;
            boolean rfc5322;
            boolean is1Digit;
            final DateTimeParser dtp = DateTimeParser.getInstance("HttpDateTime",text);
            int dayOfWeek = 0;
            int year = 0;
            int month = 0;
            int day = 0;
            int hour = 0;
            int minute = 0;
            int second = 0;
            int offset = 0;
            final String dayOfWeekText = dtp.nextWord();
            // Unknown weekday text yields 0 and an immediate null, before any layout is chosen.
            dayOfWeek = HttpDateTime.parseWeekday(dayOfWeekText);
            if (dayOfWeek == 0)
                return null;
            // A full weekday name, longer than three letters, selects the dash-separated layout
            // with a two-digit year. A three-letter name is followed either by a comma, for the
            // layout with a four-digit year and a zone, or by a space, for the layout with the
            // year at the end. With fix set, only the comma layout is read, and the other two
            // return null.
            rfc850 = dayOfWeekText.length() > 3;
            if (!rfc850)
            {
                rfc5322 = dtp.lookingAt(',');
                if (rfc5322)
                {
                    dtp.assertNext(' ');
                    // With fix set, the day must have two digits and both the seconds and the
                    // literal GMT are required. Without fix, a one-digit day, missing seconds or a
                    // numeric offset are also accepted.
                    day = dtp.nextNumber(fix ? 2 : 1,2,1,31);
                    dtp.assertNext(' ');
                    final String monthText = dtp.nextWord();
                    month = HttpDateTime.parseMonth(monthText);
                    dtp.assertNext(' ');
                    year = dtp.nextNumber(4,4,0,9999);
                    dtp.assertNext(' ');
                    hour = dtp.nextNumber(2,2,0,23);
                    dtp.assertNext(':');
                    minute = dtp.nextNumber(2,2,0,59);
                    if (fix)
                    {
                        dtp.assertNext(':');
                        second = dtp.nextNumber(2,2,0,60);
                    }
                    else if (dtp.lookingAt(':'))
                        second = dtp.nextNumber(2,2,0,60);
                    dtp.assertNext(' ');
                    int sign = 0;
                    if (!fix)
                        sign = dtp.lookingAt('+') ? 1 : dtp.lookingAt('-') ? -1 : 0;
                    if (sign != 0)
                    {
                        // The offset text is four digits read as hhmm. For example, +0530 gives
                        // zhh 5 and zmm 30, so offset is 5 * 60 + 30 = 330 minutes, while -1400
                        // gives -840. Minutes above 59, such as +0075, or totals outside -840..840
                        // make the whole parse return null.
                        final int zhhmm = dtp.nextNumber(4,4,0,1400);
                        final int zhh = zhhmm / 100;
                        final int zmm = zhhmm % 100;
                        if (zmm > 59)
                            return null;
                        offset = sign * (zhh * 60 + zmm);
                        if ((offset < -840) || (offset > 840))
                            return null;
                    }
                    else
                        dtp.assertWord("GMT");
                }
                else if (!fix)
                {
                    dtp.assertNext(' ');
                    final String monthText = dtp.nextWord();
                    month = HttpDateTime.parseMonth(monthText);
                    dtp.assertNext(' ');
                    // A second space after the month marks a space-padded day, which is then read
                    // as exactly one digit in 1..9; otherwise two digits are required.
                    is1Digit = dtp.lookingAt(' ');
                    if (is1Digit)
                        day = dtp.nextNumber(1,1,1,9);
                    else
                        day = dtp.nextNumber(2,2,1,31);
                    dtp.assertNext(' ');
                    hour = dtp.nextNumber(2,2,0,23);
                    dtp.assertNext(':');
                    minute = dtp.nextNumber(2,2,0,59);
                    dtp.assertNext(':');
                    second = dtp.nextNumber(2,2,0,60);
                    dtp.assertNext(' ');
                    year = dtp.nextNumber(4,4,0,9999);
                }
                else
                    return null;
            }
            else if (!fix)
            {
                dtp.assertNext(',');
                dtp.optionalSpace();
                day = dtp.nextNumber(2,2,1,31);
                dtp.assertNext('-');
                final String monthText = dtp.nextWord();
                month = HttpDateTime.parseMonth(monthText);
                dtp.assertNext('-');
                final int twoDigitYear = dtp.nextNumber(2,2,0,99);
                // The two-digit year is placed in the 2000s, so 07 becomes 2007 and 99 becomes
                // 2099.
                year = 2000 + twoDigitYear;
                dtp.assertNext(' ');
                hour = dtp.nextNumber(2,2,0,23);
                dtp.assertNext(':');
                minute = dtp.nextNumber(2,2,0,59);
                dtp.assertNext(':');
                second = dtp.nextNumber(2,2,0,60);
                dtp.assertNext(' ');
                dtp.assertWord("GMT");
            }
            else
                return null;
            // Once the layout is matched, no trailing text may remain.
            dtp.assertDone();
            // parseMonth returns 0 for an unknown month name, and this check rejects it before of
            // is reached.
            if (month == 0)
                return null;
            // All three readers accept a second of 60, but it is clamped to 59 here because of
            // accepts only 0..59.
            if (second == 60)
                second = 59;
            final HttpDateTime result = HttpDateTime.of(year,(byte)month,(byte)day,(byte)hour,(byte)minute,(byte)second);
            // The parsed offset in minutes is stored after construction, because of has no
            // parameter for it; toGlobal uses it later.
            result._offset = (short)offset;
            // The weekday in the text must match the one computed from the date. For example, the
            // name Mon on a date that falls on a Tuesday gives null.
            if (result.getDayOfWeek() == dayOfWeek)
                return result;
            else
                return null;
        }
        catch (final RuntimeException error)
        {
            // Any RuntimeException thrown while reading or building the value goes to
            // Ignore.valueOf_error, and the caller receives null instead.
            Ignore.valueOf_error(error);
            return null;
        }
    }

    /**
     * Maps the exact, case-sensitive three-letter English month abbreviation to 1..12; any other
     * text, lower-case forms included, gives 0.
     */
    private static int parseMonth(String text)
    {
        switch (text)
        {
            case "Jan":
                return 1;
            case "Feb":
                return 2;
            case "Mar":
                return 3;
            case "Apr":
                return 4;
            case "May":
                return 5;
            case "Jun":
                return 6;
            case "Jul":
                return 7;
            case "Aug":
                return 8;
            case "Sep":
                return 9;
            case "Oct":
                return 10;
            case "Nov":
                return 11;
            case "Dec":
                return 12;
            default:
                return 0;
        }
    }

    /**
     * Accepts both the three-letter and the full English weekday names, case-sensitively. They map
     * to 1 (Monday) through 7 (Sunday), the same numbering getDayOfWeek returns; any other text
     * gives 0.
     */
    private static int parseWeekday(String text)
    {
        switch (text)
        {
            case "Mon":
            case "Monday":
                return 1;
            case "Tue":
            case "Tuesday":
                return 2;
            case "Wed":
            case "Wednesday":
                return 3;
            case "Thu":
            case "Thursday":
                return 4;
            case "Fri":
            case "Friday":
                return 5;
            case "Sat":
            case "Saturday":
                return 6;
            case "Sun":
            case "Sunday":
                return 7;
            default:
                return 0;
        }
    }

    /**
     * Convert into global date/time instance.
     */
    public GlobalDateTime toGlobal()
    {
        // Builds a GlobalDateTime from the stored fields, attaches the offset in minutes through
        // zone, and then normalizes it.
        return GlobalDateTime.of(this.getYear(),this.getMonth(),this.getDay(),this.getHour(),this.getMinute(),this.getSecond()).zone(_offset).normalize();
    }

    /**
     * Convert into string (RFC 1123).
     */
    @Override
    public String toString()
    {
        // Day, hour, minute and second are zero-padded to two digits and the year to four. For
        // example, day 5 becomes 05 and year 987 becomes 0987. The suffix is the literal GMT
        // whatever the stored offset.
        return CharBuffer.join2(CharBuffer.join7(DayOfWeek.getName3(this.getDayOfWeek()),", ",this.toString02(this.getDay())," ",MonthOfYear.getName3(this.getMonth())," ",this.toString04(this.getYear())),CharBuffer.join7(" ",this.toString02(this.getHour()),":",this.toString02(this.getMinute()),":",this.toString02(this.getSecond())," GMT"));
    }

    private String toString02(int value)
    {
        return StringFunction.padLeft(IntFunction.toString(value),2,"0");
    }

    private String toString04(int value)
    {
        return StringFunction.padLeft(IntFunction.toString(value),4,"0");
    }

    private HttpDateTime(byte month,byte day,byte hour,byte minute,byte second,int year)
    {
        this._month = month;
        this._day = day;
        this._hour = hour;
        this._minute = minute;
        this._second = second;
        this._year = year;
    }

    private HttpDateTime()
    {
    }

    /**
     * Month, day, hour, minute and second fit in bytes after the range checks in of; the year
     * needs an int for values up to 9999.
     */
    private byte _month;
    private byte _day;
    private byte _hour;
    private byte _minute;
    private byte _second;
    private int _year;
    /**
     * A signed offset in minutes, set only by parse and at most 840 in either direction; it is
     * zero otherwise.
     */
    private short _offset;
}
