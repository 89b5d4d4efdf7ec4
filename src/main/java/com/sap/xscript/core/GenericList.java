/*
 * Presents an untyped ListBase as a typed java.util.List by converting each element with wrap on
 * the way in and unwrap on the way out. Every read and write goes through getUntypedList() of the
 * one held list, so when built from a ListBase, changes show up in both directions. The base class
 * passes items through unchanged, while each nested subclass overrides the pair to convert between
 * a Java type and its value class. AbstractList builds iteration, add(T), contains and the rest on
 * top of get, set, add(int, T), remove and size.
 */
package com.sap.xscript.core;

import com.sap.xscript.data.AnyList;
import com.sap.xscript.data.BinaryValue;
import com.sap.xscript.data.BooleanValue;
import com.sap.xscript.data.ByteValue;
import com.sap.xscript.data.CharValue;
import com.sap.xscript.data.DecimalValue;
import com.sap.xscript.data.DoubleValue;
import com.sap.xscript.data.FloatValue;
import com.sap.xscript.data.IntValue;
import com.sap.xscript.data.IntegerValue;
import com.sap.xscript.data.ListBase;
import com.sap.xscript.data.LongValue;
import com.sap.xscript.data.ShortValue;
import com.sap.xscript.data.StringValue;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.AbstractList;

@SuppressWarnings("all")
public class GenericList<T> extends AbstractList<T> {
  /**
   * Keeps the given list itself rather than a copy, so this view and the caller share storage; its
   * items must already be in stored form because get unwraps them.
   */
  public GenericList(ListBase list) {
    this.myList = list;
  }
  
  /**
   * Copies the items of a Java list, each through wrap, into a new AnyList that this view reads.
   */
  public GenericList(java.util.List<T> list) {
    AnyList items = new AnyList(list.size());
    // wrap runs here, inside the superclass constructor and before any subclass fields are set, so
    // an override of wrap must not rely on subclass instance state; the nested subclasses use only
    // static calls.
    for (T item : list) {
      items.add(wrap(item));
    }
    this.myList = items;
  }
  
  /**
   * The backing list; all element access goes through its getUntypedList().
   */
  private ListBase myList;
  
  @Override
  public void add(int index, T item) {
    // insertAt shifts later items up; AbstractList.add(T) calls this with index size() to append.
    this.myList.getUntypedList().insertAt(index, wrap(item));
  }
  
  @Override
  public T get(int index) {
    return unwrap(this.myList.getUntypedList().get(index));
  }
  
  @Override
  public T remove(int index) {
    // The old item is read before removal so its unwrapped value can be returned, as List.remove
    // requires.
    T old = get(index);
    this.myList.getUntypedList().removeAt(index);
    return old;
  }
  
  @Override
  public T set(int index, T item) {
    // Captures the previous value first, since afterwards the slot holds the new wrapped item.
    T old = get(index);
    this.myList.getUntypedList().set(index, wrap(item));
    return old;
  }
  
  @Override
  public int size() {
    // Read from the backing list on each call, so the size follows changes made through the shared
    // ListBase.
    return this.myList.getUntypedList().length();
  }
  
  /**
   * A new AnyList holding the stored (wrapped) form of each item.
   */
  public AnyList toAnyList() {
    // Copies the stored elements as they are, calling neither wrap nor unwrap, into a new AnyList
    // separate from the backing one.
    AnyList result = new AnyList(size());
    result.getUntypedList().addAll(this.myList.getUntypedList());
    return result;
  }
  
  /**
   * Identity by default; subclasses override this together with unwrap so that get returns what
   * set stored.
   */
  protected Object wrap(T item) {
    return item;
  }
  
  protected T unwrap(Object item) {
    // Unchecked cast: because T is erased, a stored element of the wrong type fails only as a
    // ClassCastException where the caller uses the result.
    return (T) item;
  }
  
  /**
   * Stores each String through StringValue.ofNullable and reads it back through
   * StringValue.toNullable; every other nested class follows this pattern with its own value
   * class.
   */
  public static class OfString extends GenericList<String> {
    public OfString(ListBase list) {
      super(list);
    }
    
    public OfString(java.util.List<String> list) {
      super(list);
    }
    
    @Override
    public Object wrap(String item) {
      return StringValue.ofNullable(item);
    }
    
    @Override
    public String unwrap(Object item) {
      return StringValue.toNullable(item);
    }
  }
  
  public static class OfBinary extends GenericList<byte[]> {
    public OfBinary(ListBase list) {
      super(list);
    }
    
    public OfBinary(java.util.List<byte[]> list) {
      super(list);
    }
    
    @Override
    public Object wrap(byte[] item) {
      return BinaryValue.ofNullable(item);
    }
    
    @Override
    public byte[] unwrap(Object item) {
      return BinaryValue.toNullable(item);
    }
  }
  
  public static class OfBoolean extends GenericList<Boolean> {
    public OfBoolean(ListBase list) {
      super(list);
    }
    
    public OfBoolean(java.util.List<Boolean> list) {
      super(list);
    }
    
    @Override
    public Object wrap(Boolean item) {
      return BooleanValue.ofNullable(item);
    }
    
    @Override
    public Boolean unwrap(Object item) {
      return BooleanValue.toNullable(item);
    }
  }
  
  public static class OfChar extends GenericList<Character> {
    public OfChar(ListBase list) {
      super(list);
    }
    
    public OfChar(java.util.List<Character> list) {
      super(list);
    }
    
    @Override
    public Object wrap(Character item) {
      return CharValue.ofNullable(item);
    }
    
    @Override
    public Character unwrap(Object item) {
      return CharValue.toNullable(item);
    }
  }
  
  public static class OfByte extends GenericList<Byte> {
    public OfByte(ListBase list) {
      super(list);
    }
    
    public OfByte(java.util.List<Byte> list) {
      super(list);
    }
    
    @Override
    public Object wrap(Byte item) {
      return ByteValue.ofNullable(item);
    }
    
    @Override
    public Byte unwrap(Object item) {
      return ByteValue.toNullable(item);
    }
  }
  
  public static class OfShort extends GenericList<Short> {
    public OfShort(ListBase list) {
      super(list);
    }
    
    public OfShort(java.util.List<Short> list) {
      super(list);
    }
    
    @Override
    public Object wrap(Short item) {
      return ShortValue.ofNullable(item);
    }
    
    @Override
    public Short unwrap(Object item) {
      return ShortValue.toNullable(item);
    }
  }
  
  public static class OfInt extends GenericList<Integer> {
    public OfInt(ListBase list) {
      super(list);
    }
    
    public OfInt(java.util.List<Integer> list) {
      super(list);
    }
    
    @Override
    public Object wrap(Integer item) {
      return IntValue.ofNullable(item);
    }
    
    @Override
    public Integer unwrap(Object item) {
      return IntValue.toNullable(item);
    }
  }
  
  public static class OfLong extends GenericList<Long> {
    public OfLong(ListBase list) {
      super(list);
    }
    
    public OfLong(java.util.List<Long> list) {
      super(list);
    }
    
    @Override
    public Object wrap(Long item) {
      return LongValue.ofNullable(item);
    }
    
    @Override
    public Long unwrap(Object item) {
      return LongValue.toNullable(item);
    }
  }
  
  /**
   * Maps BigInteger to IntegerValue; plain Integer items use OfInt with IntValue instead.
   */
  public static class OfInteger extends GenericList<BigInteger> {
    public OfInteger(ListBase list) {
      super(list);
    }
    
    public OfInteger(java.util.List<BigInteger> list) {
      super(list);
    }
    
    @Override
    public Object wrap(BigInteger item) {
      return IntegerValue.ofNullable(item);
    }
    
    @Override
    public BigInteger unwrap(Object item) {
      return IntegerValue.toNullable(item);
    }
  }
  
  public static class OfDecimal extends GenericList<BigDecimal> {
    public OfDecimal(ListBase list) {
      super(list);
    }
    
    public OfDecimal(java.util.List<BigDecimal> list) {
      super(list);
    }
    
    @Override
    public Object wrap(BigDecimal item) {
      return DecimalValue.ofNullable(item);
    }
    
    @Override
    public BigDecimal unwrap(Object item) {
      return DecimalValue.toNullable(item);
    }
  }
  
  public static class OfFloat extends GenericList<Float> {
    public OfFloat(ListBase list) {
      super(list);
    }
    
    public OfFloat(java.util.List<Float> list) {
      super(list);
    }
    
    @Override
    public Object wrap(Float item) {
      return FloatValue.ofNullable(item);
    }
    
    @Override
    public Float unwrap(Object item) {
      return FloatValue.toNullable(item);
    }
  }
  
  public static class OfDouble extends GenericList<Double> {
    public OfDouble(ListBase list) {
      super(list);
    }
    
    public OfDouble(java.util.List<Double> list) {
      super(list);
    }
    
    @Override
    public Object wrap(Double item) {
      return DoubleValue.ofNullable(item);
    }
    
    @Override
    public Double unwrap(Object item) {
      return DoubleValue.toNullable(item);
    }
  }
}
