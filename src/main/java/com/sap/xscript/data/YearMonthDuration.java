/*
 * Holds a signed duration made of years and months, as written in text such as -P1Y2M. parse reads
 * that text through DateTimeParser and hands the parts to of, which checks them and gives zero a
 * positive sign; toString writes the same form back. Every comparison and equality method goes
 * through compareTo, which compares normalized forms, so P14M equals P1Y2M, and hashCode hashes
 * the normalized text to stay consistent with that. The reported type code is 27, the code
 * parseDataValue reads through parse.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.ConversionException;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;

public class YearMonthDuration extends DataValue {
  
  /**
   * After of, the sign is -1 or 1 and both counts are non-negative; the months count may exceed 11
   * until normalize folds it into years.
   */
  private byte my_sign;
  private int my_years; 
  private int my_months; 
  
  
  /**
   * Private, so instances are created only through newInstance.
   */
  private YearMonthDuration() {
    super();
    
    my_sign = 0;
    my_years = 0;
    my_months = 0;
  }
  
  public static int compare(YearMonthDuration left_obj, YearMonthDuration right_obj) {
    return left_obj.compareTo(right_obj);
  }
  
  /**
   * The sign difference is checked first, so -1 against 1 gives -2 and any negative duration sorts
   * below any positive one. P14M against P1Y3M normalizes to 1Y2M against 1Y3M and gives -1. For
   * negative durations the magnitude result is flipped, so -P2M is less than -P1M.
   */
  public int compareTo(YearMonthDuration other) {
    int result = my_sign - other.my_sign;
    if (result == 0) {
      YearMonthDuration this_nzd = normalize();
      YearMonthDuration other_nzd = other.normalize();
      result = this_nzd.my_years - other_nzd.my_years;
      if (result == 0) {
        result = this_nzd.my_months - other_nzd.my_months;
      }
      // A larger magnitude is smaller for negative durations
      if (my_sign == -1) {
        result = -result;
      }
    }
    return result;
  }
  
  /**
   * Two nulls are equal, and one null is never equal to a value.
   */
  public static boolean equal(YearMonthDuration left_obj, YearMonthDuration right_obj) {
    if (left_obj != null && right_obj != null) {
      return left_obj.compareTo(right_obj) == 0;
    }
    else {
      return (left_obj == null) == (right_obj == null);
    }
  }
  
  @Override
  public boolean equals(Object obj) {
    boolean result = false;
    if (obj instanceof YearMonthDuration) {
      YearMonthDuration other = (YearMonthDuration)obj;
      result = this.compareTo(other) == 0;
    }
    return result;
  }
  
  /**
   * Any RuntimeException from parse is rethrown wrapped in a ConversionException.
   */
  public static YearMonthDuration from(String value) {
    YearMonthDuration result = null;
    try {
      result = parse(value);
    }
    catch (RuntimeException e) {
      throw ConversionException.withCause(e);
    }
    return result;
  }
  
  public DataType getDataType() {
    return DataType.forCode(27);
  }
  
  public int getMonths() {
    return my_months;
  }
  
  public int getSign() {
    return my_sign;
  }
  
  public int getYears() {
    return my_years;
  }
  
  public boolean greaterEqual(YearMonthDuration other) {
    return this.compareTo(other) >= 0;
  }
  
  public boolean greaterThan(YearMonthDuration other) {
    return this.compareTo(other) > 0;
  }
  
  @Override
  public int hashCode() {
    // Hash the normalized form so that equal durations hash alike
    return PearsonHashing.hashString(normalize().toString());
  }
  
  public boolean lessEqual(YearMonthDuration other) {
    return this.compareTo(other) <= 0;
  }
  
  public boolean lessThan(YearMonthDuration other) {
    return this.compareTo(other) < 0;
  }
  
  /**
   * Moves whole years out of the months count and keeps the sign, so 0 years and 14 months become
   * 1 year and 2 months.
   */
  public YearMonthDuration normalize () {
    int new_months = my_months % 12;
    int new_years  = my_years + (my_months / 12);
    return of(my_sign, new_years, new_months);
  }
  
  public boolean notEqual(YearMonthDuration other) {
    return this.compareTo(other) != 0;
  }

  /**
   * The zero duration, P0M.
   */
  final static YearMonthDuration DEFAULT_YEAR_MONTH_DURATION = YearMonthDuration.of(1, 0, 0);

  /**
   * -P0M is folded into the positive zero so that zero has only one form; a negative count or any
   * other sign fails the assertions.
   */
  public static YearMonthDuration of(int sign, int param_years, int param_months) {
    int var_sign = sign;
    if (var_sign == -1 && param_years==0 && param_months==0) var_sign = 1; // A zero duration is always represented with sign=1 
    Assert.isTrue(var_sign==-1 || var_sign==1, "CalendarTypes.xs:2939:9");
    Assert.isTrue(param_years >= 0,            "CalendarTypes.xs:2940:9");
    Assert.isTrue(param_months >= 0,           "CalendarTypes.xs:2941:9");
    return newInstance( param_years, param_months, (byte)var_sign );
  }
  
  /**
   * P5M gives 0 years and 5 months, P2Y gives 2 and 0, and -P1Y2M gives sign -1 with 1 and 2.
   */
  public static YearMonthDuration parse(String value) {
    DateTimeParser dtp = DateTimeParser.getInstance("YearMonthDuration", value);
    int parse_sign = dtp.lookingAt('-') ? -1 : 1;   // '-' => sign=-1
    dtp.assertNext('P');
    int n;
    int parse_years=0;
    int parse_months=0;
    n = dtp.nextNumberP(); 
    if (dtp.lookingAt('Y')) {
      parse_years = n;
      // Input ending in Y has no month part, so no further number is read.
      if (!value.endsWith("Y")) {
        parse_months = dtp.nextNumberP();
        dtp.assertNext('M');
      }
    }
    else {
      parse_months = n;
      dtp.assertNext('M');
    }
    // Trailing text after the final unit makes parsing fail.
    dtp.assertDone();
    return of(parse_sign, parse_years, parse_months);
  }
  
  /**
   * Unlike equal and static_notEqual, these static comparisons do no null check.
   */
  public static boolean static_greaterEqual(YearMonthDuration left_obj, YearMonthDuration right_obj) {
    return left_obj.compareTo(right_obj) >= 0;
  }
  
  public static boolean static_greaterThan(YearMonthDuration left_obj, YearMonthDuration right_obj) {
    return left_obj.compareTo(right_obj) > 0;
  }
  
  public static boolean static_lessEqual(YearMonthDuration left_obj, YearMonthDuration right_obj) {
    return left_obj.compareTo(right_obj) <= 0;
  }
  
  public static boolean static_lessThan(YearMonthDuration left_obj, YearMonthDuration right_obj) {
    return left_obj.compareTo(right_obj) < 0;
  }
  
  public static boolean static_notEqual(YearMonthDuration left_obj, YearMonthDuration right_obj) {
    if (left_obj != null && right_obj != null) {
      return left_obj.compareTo(right_obj) != 0;
    }
    else {
      return (left_obj == null) != (right_obj == null);
    }
  }
  
  public String toJSON() {
    return StringFunction.toJSON(this.toString());
  }
  
  /**
   * Zero-valued parts are left out and the form is not normalized, so 14 months prints as P14M. An
   * all-zero duration prints as P0M.
   */
  public String toString() {
    CharBuffer cb = new CharBuffer();
    if (my_sign == -1) {
      cb.add('-');
    }
    cb.add('P');
    if (my_years != 0) {
      cb.append(IntFunction.toString(my_years));
      cb.add('Y');
    }
    if (my_months != 0) {
      cb.append(IntFunction.toString(my_months)); 
      cb.add('M');
    }

    String s = cb.toString();
    if (StringOperator.equal(s, "P") || StringOperator.equal(s, "-P")) s = "P0M";  // Zero duration
    return s;
  }

  /**
   * Sets the fields without any checks; of performs the validation.
   */
  private static YearMonthDuration newInstance(int years, int months, byte sign) {
    YearMonthDuration my = new YearMonthDuration();
    my.my_years = years;
    my.my_months = months;
    my.my_sign = sign;
    return my;
  }
}
