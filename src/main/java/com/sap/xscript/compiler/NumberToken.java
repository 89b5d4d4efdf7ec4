/*
 * A token carrying a double, 0 until set, which numberValue reports through getValue.
 */
package com.sap.xscript.compiler;

public class NumberToken extends Token
{
  private double value_ = 0;
  
  public final double getValue()
  {
    return value_;
  }
  
  @Override
  public double numberValue()
  {
    return getValue();
  }
  
  public final void setValue(double value)
  {
    value_ = value;
  }
  
}
