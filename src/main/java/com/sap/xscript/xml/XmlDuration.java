/*
 * Represents an XML Schema duration as a year-month part, a day-time part and a separate sign byte
 * of -1, 0 or 1. The parts are built without a sign of their own: of passes 1 for them, and parse
 * strips a leading "-" before parsing them, so the sign byte alone marks a negative value. parse
 * splits the lexical form at the year-month boundary and hands each piece to the part types.
 * toString joins the parts back together, and toTime turns a non-negative duration of at most one
 * day into a time of day.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.data.DayTimeDuration;
import com.sap.xscript.data.LocalTime;
import com.sap.xscript.data.YearMonthDuration;

public class XmlDuration {
    
    private static YearMonthDuration yearMonthZero = YearMonthDuration.of(0, 0, 0);
    private static DayTimeDuration dayTimeZero = DayTimeDuration.of(0, 0, 0, 0, 0, 0);
    
    private byte _sign = 0;
    private YearMonthDuration _yearMonth_;
    private DayTimeDuration _dayTime_;

    /**
     * Two nulls are equal and a single null is unequal. Otherwise sign and all seven components
     * must match field by field.
     */
    public static boolean equal(XmlDuration left, XmlDuration right) {
        if (left == null || right == null) {
            return (left == null?true:false) == (right == null?true:false);
        }
        return left.getSign() == right.getSign() && left.getYears() == right.getYears() && left.getMonths() == right.getMonths() && left.getDays() == right.getDays() && left.getHours() == right.getHours() && left.getMinutes() == right.getMinutes() && left.getSeconds() == right.getSeconds() && left.getNanos() == right.getNanos();
    }

    public DayTimeDuration getDayTime() {
        return this.get_dayTime();
    }

    public int getDays() {
        return this.get_dayTime().getDays();
    }

    public int getHours() {
        return this.get_dayTime().getHours();
    }

    public int getMinutes() {
        return this.get_dayTime().getMinutes();
    }

    public int getMonths() {
        return this.get_yearMonth().getMonths();
    }

    public int getNanos() {
        return this.get_dayTime().getNanos();
    }

    public int getSeconds() {
        return this.get_dayTime().getSeconds();
    }

    public int getSign() {
        return _sign;
    }

    public YearMonthDuration getYearMonth() {
        return this.get_yearMonth();
    }

    public int getYears() {
        return this.get_yearMonth().getYears();
    }

    private final DayTimeDuration get_dayTime() {
        return CheckProperty.isDefined(this, "_dayTime", _dayTime_);
    }

    private final YearMonthDuration get_yearMonth() {
        return CheckProperty.isDefined(this, "_yearMonth", _yearMonth_);
    }

    public static boolean notEqual(XmlDuration left, XmlDuration right) {
        return !XmlDuration.equal(left, right);
    }

    /**
     * The sign must be -1, 0 or 1 and every field except days must be non-negative, with nanos at
     * most 999999999. Both parts get a positive sign regardless of the requested one.
     */
    public static XmlDuration of(int sign, int years, int months, int days, int hours, int minutes, int seconds, int nanos) {
        Assert.isTrue(sign >= -1 && sign <= 1, "/Users/home/buildagent/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/xml/XmlDuration.xs:107:9");
        Assert.isTrue(years >= 0, "/Users/home/buildagent/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/xml/XmlDuration.xs:108:9");
        Assert.isTrue(months >= 0, "/Users/home/buildagent/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/xml/XmlDuration.xs:109:9");
        Assert.isTrue(hours >= 0, "/Users/home/buildagent/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/xml/XmlDuration.xs:110:9");
        Assert.isTrue(minutes >= 0, "/Users/home/buildagent/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/xml/XmlDuration.xs:111:9");
        Assert.isTrue(seconds >= 0, "/Users/home/buildagent/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/xml/XmlDuration.xs:112:9");
        Assert.isTrue(nanos >= 0 && nanos <= 999999999, "/Users/home/buildagent/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/xml/XmlDuration.xs:113:9");
        YearMonthDuration yearMonth = YearMonthDuration.of(1, years, months);
        DayTimeDuration dayTime = DayTimeDuration.of(1, days, hours, minutes, seconds, nanos);
        boolean zero = years == 0 && months == 0 && days == 0 && hours == 0 && minutes == 0 && seconds == 0 && nanos == 0;
        // An all-zero duration always gets sign 0, so of(-1, 0, 0, 0, 0, 0, 0, 0) prints without a
        // minus and equals the positive zero.
        int signValue = zero ? 0 : (sign == -1 ? -1 : 1);
        return XmlDuration.create(yearMonth, (byte )signValue, dayTime);
    }

    /**
     * Returns null when the text, after an optional "-", does not begin with "P", or when a part
     * type rejects its piece.
     */
    public static XmlDuration parse(String text) {
        int sign = 1;
        int indexAfterSign = 0;
        if (StringFunction.startsWith(text, "-")) {
            sign = -1;
            indexAfterSign = 1;
        }
        if (!StringFunction.startsWith(text, "P", indexAfterSign)) {
            return null;
        }
        YearMonthDuration yearMonth = XmlDuration.yearMonthZero;
        DayTimeDuration dayTime = XmlDuration.dayTimeZero;
        int indexOfY = StringFunction.indexOf(text, "Y");
        int indexOfM = StringFunction.indexOf(text, "M");
        int indexOfT = StringFunction.indexOf(text, "T");
        // Taken when there is no "Y" and any "M" lies after "T", meaning minutes. "PT5M" (M at 3,
        // T at 1) and "P3D" go whole to DayTimeDuration.
        if (indexOfY == -1 && (indexOfM == -1 || (indexOfT != -1 && indexOfM > indexOfT))) {
            String dtString = indexAfterSign == 0 ? text : StringFunction.slice(text, indexAfterSign);
            DayTimeDuration dt = DayTimeDuration.parse(dtString);
            if (dt == null) {
                return null;
            }
            dayTime = dt;
        } else {
            // The year-month section ends at "M" only when that "M" means months, before any "T";
            // otherwise it ends at "Y". In "P1YT2M" the "M" follows "T", so the section ends at
            // index 2.
            int endOfYM = indexOfY;
            if (indexOfM != -1 && (indexOfT == -1 || indexOfM < indexOfT)) {
                endOfYM = indexOfM;
            }
            int indexOfD = StringFunction.indexOf(text, "D");
            // With no "D" and no "T" there is no day-time section, so "P2M" or "P1Y2M" goes whole
            // to YearMonthDuration.
            if (indexOfD == -1 && indexOfT == -1) {
                String ymOnlyString = StringFunction.slice(text, indexAfterSign);
                YearMonthDuration parsedYm = YearMonthDuration.parse(ymOnlyString);
                if (parsedYm == null) {
                    return null;
                }
                yearMonth = parsedYm;
            } else {
                // For "-P1Y2M3DT4H" the end index is 5, giving "P1Y2M" and "P" + "3DT4H" =
                // "P3DT4H".
                String ymString = StringFunction.slice(text, indexAfterSign, endOfYM + 1);
                String dtStringWithP = CharBuffer.join2("P", StringFunction.slice(text, endOfYM + 1));
                YearMonthDuration ym = YearMonthDuration.parse(ymString);
                DayTimeDuration parsedDt = DayTimeDuration.parse(dtStringWithP);
                if (ym == null || parsedDt == null) {
                    return null;
                }
                yearMonth = ym;
                dayTime = parsedDt;
            }
        }
        // A parsed zero such as "-P0D" also gets sign 0, so it matches of with all zeros.
        boolean zero = yearMonth.getYears() == 0 && yearMonth.getMonths() == 0 && dayTime.getDays() == 0 && dayTime.getHours() == 0 && dayTime.getMinutes() == 0 && dayTime.getSeconds() == 0 && dayTime.getNanos() == 0;
        int signValue = zero ? 0 : (sign == -1 ? -1 : 1);
        return XmlDuration.create(yearMonth, (byte )signValue, dayTime);
    }

    private final void set_dayTime(DayTimeDuration value) {
        _dayTime_ = value;
    }

    private final void set_yearMonth(YearMonthDuration value) {
        _yearMonth_ = value;
    }

    @Override
    public String toString() {
        String signPrefix = _sign == -1 ? "-" : "";
        YearMonthDuration ym = this.get_yearMonth();
        DayTimeDuration dt = this.get_dayTime();
        // A part with sign 0 is left out. When both parts are present, the day-time text loses its
        // first character so the joined result has a single "P", for example "P1Y2M3DT4H".
        if (ym.getSign() != 0) {
            if (dt.getSign() != 0) {
                return CharBuffer.join3(signPrefix, ym.toString(), StringFunction.slice(dt.toString(), 1));
            }
            return CharBuffer.join2(signPrefix, ym.toString());
        }
        return CharBuffer.join2(signPrefix, dt.toString());
    }

    /**
     * Returns null for a negative duration, any year-month content, or a normalized day count
     * outside 0..1. Otherwise the normalized hours, minutes, seconds and nanos become the time, so
     * PT1H30M gives 01:30.
     */
    public LocalTime toTime() {
        YearMonthDuration ym = this.get_yearMonth();
        DayTimeDuration dt = this.get_dayTime().normalize();
        // A whole day maps to 24:00 only when nothing remains beyond it.
        if (this.getSign() == -1 || ym.getSign() != 0 || dt.getDays() > 1 || dt.getDays() < 0 || (dt.getDays() == 1 && (dt.getHours() != 0 || dt.getMinutes() != 0 || dt.getSeconds() != 0 || dt.getNanos() != 0))) {
            return null;
        }
        return LocalTime.of(dt.getDays() == 1?24:dt.getHours(), dt.getMinutes(), dt.getSeconds(), dt.getNanos());
    }

    /**
     * Private factory shared by of and parse; the sign is stored as a byte after both callers have
     * already reduced it to -1, 0 or 1.
     */
    private static XmlDuration create(YearMonthDuration yearMonth, byte sign, DayTimeDuration dayTime) {
        XmlDuration x = new XmlDuration();
        x.set_yearMonth(yearMonth);
        x._sign = sign;
        x.set_dayTime(dayTime);
        return x;
    }
}
