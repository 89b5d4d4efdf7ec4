/*
 * Static helpers that give script code its list operations over any java.util.List, each acting
 * on, and often changing, the list passed as $this. Most index-taking methods check bounds
 * themselves and throw ListIndexException, and first, last, pop, shift, removeFirst, removeLast
 * and single throw EmptyListException on an empty list. copy and slice build new ArrayLists, while
 * add, addAll and reverse return the same list so calls can be chained. toString, toJSON and
 * hashCode all rest on one UntypedList rendering.
 */
package com.sap.xscript.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static helpers that give a Java list (the java.util.List that a generic list is) the list
 * operations of the script language. Every method works on the list passed as $this.
 */
public abstract class ListFunction
{
  public static <T> List<T> add(List<T> $this, T value)
  {
    $this.add(value);
    return $this;
  }

  public static <T> List<T> addAll(List<T> $this, List<T> list)
  {
    $this.addAll(list);
    return $this;
  }
  
  public static <T> void clear(List<T> $this)
  {
    $this.clear();
  }
  
  /**
   * Sized to the source up front; the result is a new list, so later changes to it do not touch
   * $this.
   */
  public static <T> ArrayList<T> copy(List<T> $this)
  {
    ArrayList<T> result = new ArrayList<T>($this.size());
    result.addAll($this);
    return result;
  }

  /**
   * Compares identity only: two distinct lists holding the same elements are not equal.
   */
  public static <T> boolean equals(List<T> $this, List<T> list)
  {
    return $this == list;
  }

  /**
   * Throws EmptyListException instead of the IndexOutOfBoundsException that the list would throw.
   */
  public static <T> T first(List<T> $this)
  {
    int n = $this.size();
    if (n == 0)
      throw new EmptyListException();
    return $this.get(0);
  }

  public static <T> T get(List<T> $this, int index)
  {
    int n = $this.size();
    if (index < 0 || index >= n)
      throw new ListIndexException();
    return $this.get(index);
  }

  public static <T> int hashCode(List<T> $this)
  {
    // Hashes the rendered text, so any two lists that print the same also hash the same.
    return PearsonHashing.hashString(ListFunction.toString($this));
  }

  public static <T> boolean includes(List<T> $this, T value)
  {
    return indexOf($this, value) != -1;
  }

  /**
   * Scans from the front using each element's equals and gives the first match; includes treats -1
   * as absent.
   */
  public static <T> int indexOf(List<T> $this, T value)
  {
    int n = $this.size();
    for (int i = 0; i < n; ++i)
      if ($this.get(i).equals(value))
        return i;
    return -1;
  }
  
  public static <T> void insert(List<T> $this, int index, T value)
  {
    int n = $this.size();
    // Unlike get and set, index may equal the size, which appends: on a 3-element list index 3 is
    // accepted.
    if (index < 0 || index > n)
      throw new ListIndexException();
    $this.add(index, value);
  }

  public static <T> void insertAll(List<T> $this, int index, List<T> list)
  {
    int n = $this.size();
    if (index < 0 || index > n)
      throw new ListIndexException();
    $this.addAll(index, list);
  }

  public static <T> T last(List<T> $this)
  {
    int n = $this.size();
    if (n == 0)
      throw new EmptyListException();
    return $this.get(n - 1);
  }
  
  public static <T> int lastIndexOf(List<T> $this, T value)
  {
    int n = $this.size();
    for (int i = n - 1; i >= 0; --i)
      if ($this.get(i).equals(value))
        return i;
    return -1;
  }

  public static <T> T pop(List<T> $this)
  {
    // JS: Array.pop() - Removes the last element of an array, and returns that element.
    
    int n = $this.size();
    if (n == 0)
      throw new EmptyListException();
    // Read before removing so the removed last element is what is returned.
    T result = $this.get(n - 1);
    $this.remove(n - 1);
    return result;
  }

  public static <T> int push(List<T> $this, T value)
  {
    // JS: array.push(variable...) - Adds one or more elements to the end of an array and returns the new length of the array. 
    
    $this.add(value);
    return $this.size();
  }
  
  public static <T> void removeAt(List<T> $this, int index)
  {
    // There is no bounds check of its own here, so a bad index surfaces as the list's
    // IndexOutOfBoundsException, not ListIndexException.
    $this.remove(index);
  }
  
  public static <T> void removeFirst(List<T> $this)
  {
    int n = $this.size();
    if (n == 0)
      throw new EmptyListException();
    $this.remove(0);
  }

  public static <T> void removeLast(List<T> $this)
  {
    int n = $this.size();
    if (n == 0)
      throw new EmptyListException();
    $this.remove(n - 1);
  }
  
  public static <T> void removeRange(List<T> $this, int start, int end)
  {
    int n = $this.size();
    // Both bounds must lie in 0..size and end is exclusive, so on 5 elements (1, 3) removes
    // indexes 1 and 2, while start >= end removes nothing.
    if (start < 0 || start > n || end < 0 || end > n)
      throw new ListIndexException();
    if (start < end)
      $this.subList(start, end).clear();  // this is exclusive...
  }
  
  public static <T> List<T> reverse(List<T> $this)
  {
    Collections.reverse($this);
    return $this;
  }

  public static <T> void set(List<T> $this, int index, T value)
  {
    int n = $this.size();
    if (index < 0 || index >= n)
      throw new ListIndexException();
    $this.set(index, value);
  }

  public static <T> T shift(List<T> $this)
  {
    // JS: Array.shift() - Removes the first element of an array, and returns that element.
    
    int n = $this.size();
    if (n == 0)
      throw new EmptyListException();
    T result = $this.get(0);
    $this.remove(0);
    return result;
  }

  public static <T> T single(List<T> $this)
  {
    int n = $this.size();
    if (n == 0)
      throw new EmptyListException();
    // Exactly one element is required: zero elements throw EmptyListException above, and two or
    // more throw NotUniqueException.
    if (n != 1)
      throw new NotUniqueException();
    return $this.get(0);
  }

  public static <T> ArrayList<T> slice(List<T> $this, int start)
  {
    return ListFunction.slice($this, start, $this.size());
  }

  public static <T> ArrayList<T> slice(List<T> $this, int start, int end)
  {
    int n = $this.size();
    if (start < 0 || start > n || end < 0 || end > n)
      throw new ListIndexException();
    // Clamped at zero because start may exceed end, which yields an empty list; a negative
    // capacity would make the ArrayList constructor throw.
    ArrayList<T> result = new ArrayList<T>(Math.max(0, end - start));
    if (start < end)
      result.addAll($this.subList(start, end));  // subList() is exclusive...
    return result;
  }

  public static <T> ArrayList<T> sort(List<T> $this)
  {
    throw new NotImplementedException();
  }
  
  public static <T> void sortWith(List<T> $this, Comparer comparator)
  {
    throw new NotImplementedException();
  }
  
  public static <T> String toJSON(List<T> $this)
  {
    // do the same thing as toString()
    return ListFunction.toString($this);
  }
  
  public static <T> String toString(List<T> $this)
  {
    // Copies into an UntypedList and uses its rendering, so toJSON and hashCode share this text.
    UntypedList temp = new UntypedList($this.size());
    for (T $value : $this)
      temp.add($value);
    return temp.toString();
  }

  public static <T> int unshift(List<T> $this, T value)
  {
    // Prepends and, like push, returns the new length: unshifting onto [a, b] returns 3.
    $this.add(0, value);
    return $this.size();
  }
}
