/*
 * Typed list of MemberDef over ListBase's untyped storage. Writes pass items straight to the
 * untyped list, and reads cast them back with Any_as_compiler_MemberDef.cast. New lists come from
 * the constructors, of, slice, filter and share. from wraps a Java List through GenericList before
 * calling share, and iteration goes through the toGeneric view.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

public class MemberDefList extends ListBase implements Iterable<MemberDef>
{

  public final void add(MemberDef item)
  {
    this.getUntypedList().add(item);
  }

  public final void addAll(MemberDefList list)
  {
    this.getUntypedList().addAll(list.getUntypedList());
  }

  public final MemberDefList addThis(MemberDef item)
  {
    this.add(item);
    return this;
  }

  /**
   * A copy is slice(0), which takes every item from index 0 to the end.
   */
  public final MemberDefList copy()
  {
    return this.slice(0);
  }

  public final MemberDefList filter(Function1<MemberDef, Boolean> predicate)
  {
    int n = this.length();
    // The result's initial capacity is capped at 4 whatever the source length, so 10 items give 4.
    if (n > 4)
    {
      n = 4;
    }
    MemberDefList result = new MemberDefList(n);
    MemberDefList itemList = this;
    for (int itemIndex = 0, itemCount = itemList.length(); itemIndex < itemCount; itemIndex++)
    {
      MemberDef item = itemList.get(itemIndex);
      if (predicate.call(item))
      {
        result.add(item);
      }
    }
    return result;
  }

  public final MemberDef first()
  {
    return Any_as_compiler_MemberDef.cast(this.getUntypedList().first());
  }

  /**
   * Wraps the Java list, converts it to an untyped list and hands it to share.
   */
  static public MemberDefList from(java.util.List<MemberDef> list)
  {
    return MemberDefList.share(new GenericList(list).toAnyList());
  }

  public MemberDefList(int capacity)
  {
    super(capacity);
  }

  public MemberDefList()
  {
    this(4);
  }

  public final MemberDef get(int index)
  {
    return Any_as_compiler_MemberDef.cast(this.getUntypedList().get(index));
  }

  /**
   * includes is indexOf from index 0 compared against -1.
   */
  public final boolean includes(MemberDef item)
  {
    return this.indexOf(item) != -1;
  }

  public final int indexOf(MemberDef item)
  {
    return this.indexOf(item, 0);
  }

  public final int indexOf(MemberDef item, int start)
  {
    return this.getUntypedList().indexOf(item, start);
  }

  public final void insertAll(int index, MemberDefList list)
  {
    this.getUntypedList().insertAll(index, list.getUntypedList());
  }

  public final void insertAt(int index, MemberDef item)
  {
    this.getUntypedList().insertAt(index, item);
  }

  @Override
  public Iterator<MemberDef> iterator()
  {
    // Iteration goes through the GenericList view from toGeneric.
    return this.toGeneric().iterator();
  }

  public final MemberDef last()
  {
    return Any_as_compiler_MemberDef.cast(this.getUntypedList().last());
  }

  public final int lastIndexOf(MemberDef item)
  {
    // Starting at Integer.MAX_VALUE makes lastIndexOf search from the end of the list.
    return this.lastIndexOf(item, Integer.MAX_VALUE);
  }

  public final int lastIndexOf(MemberDef item, int start)
  {
    return this.getUntypedList().lastIndexOf(item, start);
  }

  static public MemberDefList of(MemberDef... items)
  {
    MemberDefList result = new MemberDefList(items.length);
    for (MemberDef item : items)
    {
      result.add(item);
    }
    return result;
  }

  public final void set(int index, MemberDef item)
  {
    this.getUntypedList().set(index, item);
  }

  static public MemberDefList share(ListBase list)
  {
    // Copies the MemberDef items into a new list and skips all others. replace is set when any
    // item was not a MemberDef, and it is passed with the source to shareWith.
    UntypedList items = list.getUntypedList();
    int n = items.length();
    MemberDefList result = new MemberDefList(n);
    boolean replace = false;
    for (int i = 0; i < n; i++)
    {
      Object item = items.get(i);
      if (item instanceof MemberDef)
      {
        MemberDef item1 = (MemberDef)item;
        result.add(item1);
      }
      else
      {
        replace = true;
      }
    }
    result.shareWith(list, replace);
    return result;
  }

  public final MemberDef single()
  {
    return Any_as_compiler_MemberDef.cast(this.getUntypedList().single());
  }

  public final MemberDefList slice(int start)
  {
    return this.slice(start, Integer.MAX_VALUE);
  }

  public final MemberDefList slice(int start, int end)
  {
    UntypedList list = this.getUntypedList();
    int startIndex, endIndex;
    // startRange and endRange turn the requested bounds into valid indexes of this list before
    // copying. The result is sized to exactly endIndex - startIndex.
    startIndex = list.startRange(start);
    endIndex = list.endRange(end);
    MemberDefList result = new MemberDefList(endIndex - startIndex);
    result.getUntypedList().addRange(list, startIndex, endIndex);
    return result;
  }

  static public final MemberDefList empty = new MemberDefList(Integer.MIN_VALUE);

  public List<MemberDef> toGeneric()
  {
    return new GenericList(this);
  }

}
