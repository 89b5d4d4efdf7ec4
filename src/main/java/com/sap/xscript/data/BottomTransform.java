/*
 * Factories that pair a fixed transform name with a boxed amount and pass both, together with the
 * value, up to AmountTransform.
 */
package com.sap.xscript.data;

/**
 * The name picks the transform kind. Count takes an int amount, while percent and sum take a
 * double. The constructor is private, so only these factories create instances.
 */
public class BottomTransform extends AmountTransform {

  private BottomTransform(String name, DataValue amount, DataValue value) {
    super(name, amount, value);
  }

  public static BottomTransform count(int amount, DataValue value) {
    // count(3, v) yields the name "bottomcount" with IntValue.of(3), while percent and sum box
    // their amount with DoubleValue instead.
    return new BottomTransform("bottomcount", IntValue.of(amount), value);
  }

  public static BottomTransform percent(double amount, DataValue value) {
    return new BottomTransform("bottompercent", DoubleValue.of(amount), value);
  }

  public static BottomTransform sum(double amount, DataValue value) {
    return new BottomTransform("bottomsum", DoubleValue.of(amount), value);
  }

}
