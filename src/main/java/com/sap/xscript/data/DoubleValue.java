/*
 * Wraps one double as a DataValue of basic type DOUBLE; instances come only from of, ofNullable
 * and zero, since the constructor is private. unwrap turns a stored object back into a double and
 * is what the typed lists and maps call on every read, throwing a cast exception for other
 * objects. Comparison, equality, hashing and text output all work on the held value.
 */
package com.sap.xscript.data;

public class DoubleValue extends DataValue
{
  final public static com.sap.xscript.data.DoubleValue zero = com.sap.xscript.data.DoubleValue.of(0.0);
  private double value_ = 0.0;


  private DoubleValue()
  {
  }


  public static int compare(com.sap.xscript.data.DoubleValue left, com.sap.xscript.data.DoubleValue right)
  {
    double leftValue = left.getValue();
    double rightValue = right.getValue();

    // Plain numeric ordering: 1.0 against 2.0 gives -1, -0.0 against 0.0 gives 0, and any pair
    // with NaN fails both tests and gives 1.
    return (leftValue == rightValue) ? 0 : (leftValue < rightValue) ? -1 : 1;
  }


  public static boolean equal(com.sap.xscript.data.DoubleValue left, com.sap.xscript.data.DoubleValue right)
  {
    // Two nulls count as equal, a single null does not.
    if ((left == null) || (right == null))
    {
      return (left == null) == (right == null);
    }
    else
    {
      double lv = left.getValue();
      double rv = right.getValue();

      if (com.sap.xscript.core.DoubleFunction.isNaN(lv) || com.sap.xscript.core.DoubleFunction.isNaN(rv))
      {
        // Two NaNs count as equal here, and a NaN never equals a number.
        return com.sap.xscript.core.DoubleFunction.isNaN(lv) == com.sap.xscript.core.DoubleFunction.isNaN(rv);
      }
      else
      {
        return lv == rv;
      }
    }
  }


  public boolean equals(Object value)
  {
    return (value instanceof com.sap.xscript.data.DoubleValue) && com.sap.xscript.data.DoubleValue.unwrap(value) == this.getValue();
  }


  public com.sap.xscript.data.DataType getDataType()
  {
    final com.sap.xscript.data.DataType type = com.sap.xscript.data.BasicType.DOUBLE;

    return type;
  }


  public int getTypeCode()
  {
    return 12;
  }


  final public double getValue()
  {
    return value_;
  }


  public int hashCode()
  {
    // Hashes the formatted text from toString rather than the raw bits.
    return com.sap.xscript.core.PearsonHashing.hashString(this.toString());
  }


  public static com.sap.xscript.data.DoubleValue of(double value)
  {
    return com.sap.xscript.data.DoubleValue._new1 (value);
  }


  public static com.sap.xscript.data.DoubleValue ofNullable(Double value)
  {
    // A null input stays null instead of being boxed.
    return (value == null) ? null : com.sap.xscript.data.DoubleValue._new1 (com.sap.xscript.core.NullableDouble.getValue(value));
  }


  public static Double toNullable(Object value)
  {
    return (value == null) ? null : com.sap.xscript.core.NullableDouble.withValue(com.sap.xscript.data.DoubleValue.unwrap(value));
  }


  public String toString()
  {
    return com.sap.xscript.core.SchemaFormat.formatDouble(this.getValue());
  }


  public String toString3()
  {
    double value = this.getValue();

    // NaN and the infinities get fixed spellings: "NaN", "-INF" for negative infinity and "INF"
    // for positive; other values go through formatDouble.
    if (com.sap.xscript.core.DoubleFunction.isNaN(value))
      return "NaN";

    if (com.sap.xscript.core.DoubleFunction.isInfinite(value))
      return (value < 0) ? "-INF" : "INF";

    return com.sap.xscript.core.SchemaFormat.formatDouble(this.getValue());
  }


  public static double unwrap(Object value)
  {
    if ((value instanceof com.sap.xscript.data.DoubleValue))
    {
      com.sap.xscript.data.DoubleValue var_value = (com.sap.xscript.data.DoubleValue) value;
      return var_value.getValue();
    }

    // Reached for anything that is not a DoubleValue, null included, since instanceof is false for
    // null.
    throw com.sap.xscript.core.CastException.cannotCast(value, "double");
  }


  private static com.sap.xscript.data.DoubleValue _new1 (double value)
  {
    com.sap.xscript.data.DoubleValue x = new com.sap.xscript.data.DoubleValue();
    x.value_ = value;
    return x;
  }
}
