/*
 * Holds a running long total, which add raises by reading and rewriting it through the accessors.
 */
package com.sap.xscript.core;

public class LongCounter
{
  private long count_ = 0;
  
  public void add(long value)
  {
    setCount(getCount() + value);
  }
  
  public long getCount()
  {
    return count_;
  }
  
  public void setCount(long value)
  {
    count_ = value;
  }
}
