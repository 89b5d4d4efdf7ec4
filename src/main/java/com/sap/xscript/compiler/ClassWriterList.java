/*
 * A typed list of ClassWriter elements built on the untyped list that ListBase keeps. Every
 * accessor reaches that storage through getUntypedList and casts results back with
 * Any_as_compiler_ClassWriter.cast. copy, filter and slice build new lists, while share and from
 * wrap foreign lists by copying their ClassWriter elements and passing the source to shareWith.
 * Iteration goes through a GenericList view that toGeneric creates.
 */
package com.sap.xscript.compiler;

import java.util.Iterator;
import java.util.List;

public class ClassWriterList extends com.sap.xscript.data.ListBase implements Iterable<ClassWriter> 
{
  public static final ClassWriterList empty = new ClassWriterList(Integer.MIN_VALUE);

  public ClassWriterList()
  {
    this(4);
  }

  public ClassWriterList(int capacity)
  {
    super(capacity);
  }

  public final void add(ClassWriter item)
  {
    this.getUntypedList().add(item);
  }

  public final void addAll(ClassWriterList list)
  {
    this.getUntypedList().addAll(list.getUntypedList());
  }

  public final ClassWriterList addThis(ClassWriter item)
  {
    this.add(item);
    return this;
  }

  /**
   * Delegates to slice(0), which copies from the first index with Integer.MAX_VALUE as the end and
   * leaves endRange to turn that end into an index.
   */
  public final ClassWriterList copy()
  {
    return this.slice(0);
  }

  public final ClassWriterList filter(com.sap.xscript.core.Function1<ClassWriter,Boolean> predicate)
  {
    // The initial capacity is capped at 4 whatever the source length: a 10-element source starts
    // the result at 4 and a 2-element source at 2. Elements that pass the predicate keep their
    // source order.
    int n = this.length();
    if (n > 4)
    {
      n = 4;
    }
    ClassWriterList result = new ClassWriterList(n);
    ClassWriterList source = this;
    int f_count = source.length();
    for (int f_index = 0; f_index < f_count; (f_index)++)
    {
      ClassWriter item = source.get(f_index);
      if ((predicate.call(item)))
      {
        result.add(item);
      }
    }
    return result;
  }

  /** @return the first element */
  public final ClassWriter first()
  {
    return com.sap.xscript.compiler.Any_as_compiler_ClassWriter.cast(this.getUntypedList().first());
  }

  /**
   * Wraps the java.util list in a GenericList, converts it to an untyped list and runs it through
   * share, so only ClassWriter elements reach the result.
   */
  public static ClassWriterList from(List<ClassWriter> list)
  {
    return ClassWriterList.share(new com.sap.xscript.core.GenericList<ClassWriter>(list).toAnyList());
  }

  /** @return the element at <code>index</code> */
  public final ClassWriter get(int index)
  {
    return com.sap.xscript.compiler.Any_as_compiler_ClassWriter.cast(this.getUntypedList().get(index));
  }

  /** @return <code>true</code> if the element is contained within this list; 
             <code>false</code> otherwise */
  public final boolean includes(ClassWriter item)
  {
    // indexOf returns -1 when the item is absent, so any other index means the item is present.
    return this.indexOf(item) != -1;
  }

  public final int indexOf(ClassWriter item)
  {
    return this.indexOf(item, 0);
  }

  public final int indexOf(ClassWriter item, int start)
  {
    return this.getUntypedList().indexOf(item, start);
  }

  public final void insertAll(int index, ClassWriterList list)
  {
    this.getUntypedList().insertAll(index, list.getUntypedList());
  }

  public final void insertAt(int index, ClassWriter item)
  {
    this.getUntypedList().insertAt(index, item);
  }

  public Iterator<ClassWriter> iterator()
  {
    // The iterator runs over the GenericList that toGeneric builds on this list.
    return this.toGeneric().iterator();
  }

  /** @return the last element */
  public final ClassWriter last()
  {
    return com.sap.xscript.compiler.Any_as_compiler_ClassWriter.cast(this.getUntypedList().last());
  }

  public final int lastIndexOf(ClassWriter item)
  {
    // Passing Integer.MAX_VALUE as the start lets the backward search begin at the end of the
    // list.
    return this.lastIndexOf(item, Integer.MAX_VALUE);
  }

  public final int lastIndexOf(ClassWriter item, int start)
  {
    return this.getUntypedList().lastIndexOf(item, start);
  }

  public static ClassWriterList of(ClassWriter... items)
  {
    // The capacity equals the argument count, and with no arguments the list starts empty.
    ClassWriterList result = new ClassWriterList(items.length);
    for (ClassWriter item : items)
    {
      result.add(item);
    }
    return result;
  }

  /** replaces the element at <code>index</code> with <code>item</code> */
  public final void set(int index, ClassWriter item)
  {
    this.getUntypedList().set(index, item);
  }

  public static ClassWriterList share(com.sap.xscript.data.ListBase list)
  {
    // Copies, in order, only the elements that are ClassWriter instances. replace becomes true as
    // soon as one element has another type, and that flag goes to shareWith along with the source
    // list.
    com.sap.xscript.core.UntypedList items = list.getUntypedList();
    int n = items.length();
    ClassWriterList result = new ClassWriterList(n);
    boolean replace = false;
    for (int f_i = 0; f_i < n; (f_i)++)
    {
      Object item = items.get(f_i);
      if (item instanceof ClassWriter)
      {
        ClassWriter value = (ClassWriter)item;
        result.add(value);
      }
      else
      {
        replace = true;
      }
    }
    result.shareWith(list, replace);
    return result;
  }

  /** @return the single element */
  public final ClassWriter single()
  {
    return com.sap.xscript.compiler.Any_as_compiler_ClassWriter.cast(this.getUntypedList().single());
  }

  public final ClassWriterList slice(int start)
  {
    return this.slice(start, Integer.MAX_VALUE);
  }

  public final ClassWriterList slice(int start, int end)
  {
    com.sap.xscript.core.UntypedList list = this.getUntypedList();
    // startRange and endRange turn the requested bounds into indexes of this list, and the result
    // is sized to exactly endIndex minus startIndex.
    int startIndex = list.startRange(start);
    int endIndex = list.endRange(end);
    ClassWriterList result = new ClassWriterList(endIndex-startIndex);
    result.getUntypedList().addRange(list,startIndex,endIndex);
    return result;
  }

  public List<ClassWriter> toGeneric()
  {
    return new com.sap.xscript.core.GenericList<ClassWriter>(this);
  }
}
