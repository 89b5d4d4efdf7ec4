/*
 * Factories for three top transforms, each passing a fixed name (topcount, toppercent or topsum)
 * to AmountTransform. The amount is wrapped as IntValue for count and as DoubleValue for percent
 * and sum. The private constructor leaves these factories as the only way to build one.
 */
package com.sap.xscript.data;

public class TopTransform extends AmountTransform {

  private TopTransform(String name, DataValue amount, DataValue value) {
    super(name, amount, value);
  }

  public static TopTransform count(int amount, DataValue value) {
    return new TopTransform("topcount", IntValue.of(amount), value);
  }

  public static TopTransform percent(double amount, DataValue value) {
    return new TopTransform("toppercent", DoubleValue.of(amount), value);
  }

  public static TopTransform sum(double amount, DataValue value) {
    return new TopTransform("topsum", DoubleValue.of(amount), value);
  }

}
