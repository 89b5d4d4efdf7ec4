/*
 * A typed list of EntitySet values that stores its items in the untyped list kept by ListBase and
 * casts each item back on read. It also has a topological sort that reorders the sets by following
 * foreign-key navigation bindings. topSortWithForeignKeys drives a depth-first walk in
 * topVisitWithForeignKeys; the two share mark sets, a result list and a cycle flag. Sorting by
 * name goes through the SortBy comparer returned from getComparer.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.MutableBoolean;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class EntitySetList extends ListBase implements Iterable<EntitySet>
{
  public EntitySetList()
  {
    // Starts with room for four items; the list still grows past that as items are added.
    this(4);
  } // EntitySetList
  
  
  public EntitySetList(int capacity)
  {
    super(capacity);
  } // EntitySetList
  
  
  public final void add(EntitySet item)
  {
    getUntypedList().add(item);
  } // add
  
  
  public final void addAll(EntitySetList list)
  {
    getUntypedList().addAll(list.getUntypedList());
  } // addAll
  
  
  public final EntitySetList addThis(EntitySet item)
  {
    add(item);
    return this;
  } // addThis
  
  
  public final EntitySetList copy()
  {
    return slice(0);
  } // copy
  
  
  /**
   * Keeps matching items in their original order, calling the predicate once per item. The
   * result's starting capacity is the length capped at 4, so a long list with few matches does not
   * reserve a large buffer: for 10 items the result starts with capacity 4.
   */
  public final EntitySetList filter(Function1<EntitySet,Boolean> predicate)
  {
    int n = length();
  
    if (n > 4)
    {
      n = 4;
    } // if
  
    EntitySetList result = new EntitySetList(n);
    EntitySetList item_list = this;
    int item_count = item_list.length();
  
    for (int item_index = 0; item_index < item_count; item_index++)
    {
      EntitySet item = item_list.get(item_index);
  
      if (predicate.call(item))
      {
        result.add(item);
      } // if
    } // for
  
    return result;
  } // filter
  
  
  public final EntitySet first()
  {
    return Any_as_data_EntitySet.cast(getUntypedList().first());
  } // first
  
  
  /**
   * Wraps the Java list so share can copy its EntitySet items into a new typed list.
   */
  public static EntitySetList from(List<EntitySet> list)
  {
    return share(new GenericList<>(list).toAnyList());
  } // from
  
  
  public final EntitySet get(int index)
  {
    return Any_as_data_EntitySet.cast(getUntypedList().get(index));
  } // get
  
  
  /**
   * Orders sets by getName, not by local name, so sorted and any sort that uses this comparer
   * follow the names.
   */
  public Comparer getComparer()
  {
    return SortBy.singleton;
  } // getComparer
  
  
  public final boolean includes(EntitySet item)
  {
    return indexOf(item) != -1;
  } // includes
  
  
  public final int indexOf(EntitySet item)
  {
    return indexOf(item, 0);
  } // indexOf
  
  
  public final int indexOf(EntitySet item, int start)
  {
    return getUntypedList().indexOf(item, start);
  } // indexOf
  
  
  public final void insertAll(int index, EntitySetList list)
  {
    getUntypedList().insertAll(index, list.getUntypedList());
  } // insertAll
  
  
  public final void insertAt(int index, EntitySet item)
  {
    getUntypedList().insertAt(index, item);
  } // insertAt
  
  
  public Iterator<EntitySet> iterator()
  {
    return toGeneric().iterator();
  } // iterator
  
  
  public final EntitySet last()
  {
    return Any_as_data_EntitySet.cast(getUntypedList().last());
  } // last
  
  
  public final int lastIndexOf(EntitySet item)
  {
    // Integer.MAX_VALUE is the widest start, so the search covers the whole list from its end.
    return lastIndexOf(item, Integer.MAX_VALUE);
  } // lastIndexOf
  
  
  public final int lastIndexOf(EntitySet item, int start)
  {
    return getUntypedList().lastIndexOf(item, start);
  } // lastIndexOf
  
  
  /**
   * Builds a new list of local names, so sorting it in place leaves this list unchanged.
   */
  public StringList localNames()
  {
    StringList names = List_map_EntitySetList_StringList.call(this, es -> es.getLocalName());
    names.sort();
    return names;
  } // localNames
  
  
  public static EntitySetList of(EntitySet ... items)
  {
    EntitySetList rest_items = new EntitySetList(items.length);
  
    for (EntitySet items_item : items)
    {
      rest_items.add(items_item);
    } // for
  
    return rest_items;
  } // of
  
  
  public final void set(int index, EntitySet item)
  {
    getUntypedList().set(index, item);
  } // set
  
  
  /**
   * Copies only the items that are EntitySet instances, in order. If any item had another type it
   * is dropped, and replace is set before shareWith is called with it.
   */
  public static EntitySetList share(ListBase list)
  {
    UntypedList items = list.getUntypedList();
    int n = items.length();
    EntitySetList result = new EntitySetList(n);
    boolean replace = false;
  
    for (int i = 0; i < n; i++)
    {
      Object item = items.get(i);
  
      if (item instanceof EntitySet)
      {
        EntitySet typedItem = (EntitySet)item;
        result.add(typedItem);
      }
      else
      {
        replace = true;
      } // if
    } // for
  
    result.shareWith(list, replace);
    return result;
  } // share
  
  
  public final EntitySet single()
  {
    return Any_as_data_EntitySet.cast(getUntypedList().single());
  } // single
  
  
  public final EntitySetList slice(int start)
  {
    return slice(start, Integer.MAX_VALUE);
  } // slice
  
  
  public final EntitySetList slice(int start, int end)
  {
    UntypedList list = getUntypedList();
    int startIndex = list.startRange(start);
    int endIndex = list.endRange(end);
    // The result is sized to exactly the number of items copied, from startIndex up to but not
    // including endIndex.
    EntitySetList result = new EntitySetList(endIndex - startIndex);
    result.getUntypedList().addRange(list, startIndex, endIndex);
    return result;
  } // slice
  
  
  public EntitySetList sorted()
  {
    // Sorting the copy leaves this list's order untouched.
    EntitySetList result = copy();
    result.sort();
    return result;
  } // sorted
  
  
  public List<EntitySet> toGeneric()
  {
    return new GenericList<>(this);
  } // toGeneric
  
  
  /**
   * Reorders this list in place so that each set comes before the sets its foreign-key navigations
   * point to, and returns false if a cycle was found. Sets are identified by target path, not by
   * object identity.
   */
  boolean topSortWithForeignKeys()
  {
    StringSet permanentMarks = new StringSet();
    StringSet temporaryMarks = new StringSet();
    EntitySetList result = new EntitySetList();
    MutableBoolean notDAG = new MutableBoolean();
  
    // Repeats the pass over the list while fewer paths are permanently marked than the list has
    // entries. Sets already marked in an earlier visit are skipped.
    while (permanentMarks.size() < length())
    {
      EntitySetList entitySet_list = this;
      int entitySet_count = entitySet_list.length();
  
      for (int entitySet_index = 0; entitySet_index < entitySet_count; entitySet_index++)
      {
        EntitySet entitySet = entitySet_list.get(entitySet_index);
        String path = entitySet.getTargetPath();
  
        if (!permanentMarks.has(path))
        {
          if (!temporaryMarks.has(path))
          {
            topVisitWithForeignKeys(entitySet, permanentMarks, temporaryMarks, result, notDAG);
          } // if
        } // if
      } // for
    } // while
  
    // The visit appends a set only after its targets, so reversing puts each referencing set
    // first. For example, if A has a foreign key to B, result is [B, A], and after reversal it is
    // [A, B].
    result.reverse();
    // The sorted order replaces the contents of this same list, so callers see the change through
    // their existing reference.
    clear();
    addAll(result);
    return !notDAG.getValue();
  } // topSortWithForeignKeys
  
  
  /**
   * A depth-first visit: a temporary mark means the path is on the current call chain, and a
   * permanent mark means its targets have already been handled.
   */
  private void topVisitWithForeignKeys(EntitySet entitySet, StringSet permanentMarks, StringSet temporaryMarks, EntitySetList result, MutableBoolean notDAG)
  {
    String path = entitySet.getTargetPath();
  
    if (permanentMarks.has(path))
    {
      return;
    } // if
  
    // Reaching a path that is still temporarily marked means the bindings loop back on themselves.
    // The flag is recorded and the walk carries on without recursing again.
    if (temporaryMarks.has(path))
    {
      notDAG.setValue(true);
      return;
    } // if
  
    temporaryMarks.add(path);
    EntityType entityType = entitySet.getEntityType();
    PropertyList property_list = entityType.getNavigationProperties();
    int property_count = property_list.length();
  
    for (int property_index = 0; property_index < property_count; property_index++)
    {
      Property property = property_list.get(property_index);
  
      // Only navigation properties whose hasForeignKeys result is 1 are followed, and only when a
      // path binding with that property's name exists.
      if (property.hasForeignKeys() == 1)
      {
        EntitySet targetSet = entitySet.getPathBindings().get(property.getName());
  
        if (targetSet != null)
        {
          topVisitWithForeignKeys(targetSet, permanentMarks, temporaryMarks, result, notDAG);
        } // if
      } // if
    } // for
  
    // The set is marked permanent and added only after every target has been visited, which gives
    // post-order.
    permanentMarks.add(path);
    Ignore.valueOf_boolean(temporaryMarks.remove(path));
    result.add(entitySet);
  } // topVisitWithForeignKeys
  
  /**
   * A shared instance built with the Integer.MIN_VALUE capacity that the constructor hands to
   * ListBase.
   */
  public static final EntitySetList empty = new EntitySetList(Integer.MIN_VALUE);
  
  /**
   * Orders two sets by the string order of their getName values.
   */
  static class SortBy extends Comparer
  {
    public int compare(Object left, Object right)
    {
      EntitySet x = Any_as_data_EntitySet.cast(left);
      EntitySet y = Any_as_data_EntitySet.cast(right);
      return StringFunction.compareTo(x.getName(), y.getName());
    } // compare
    
    public static final SortBy singleton = new SortBy();
  } // SortBy
} // EntitySetList
