package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
  Sequence ("list") of objects of type SQLTableAccess.
 */
class SQLTableAccessList extends ListBase implements Iterable<SQLTableAccess>
  {
    /** Constructs an empty list with a default capacity (4). */
    public SQLTableAccessList()
      {
        // Default capacity is 4.
        this(4);
      }
    
    public SQLTableAccessList(int capacity)
      {
        super(capacity);
      }
    
    /** Appends an item to the end of the list. */
    public final void add(SQLTableAccess item)
      {
        getUntypedList().add(item);
      }
    
    /** Appends a list of items to the end of the list. */
    public final void addAll(SQLTableAccessList list)
      {
        getUntypedList().addAll(list.getUntypedList());
      }

    /**
      Appends an item to the end of the list and returns <code>this</code>.
      
      This method can be useful for initializing Lists inline:
      <pre>
        SQLTableAccessList result = new SQLTableAccessList()
            .addThis(a).addThis(b).addThis(c);
      </pre>
     */
    public final SQLTableAccessList addThis(SQLTableAccess item)
      {
        add(item);
        return this;
      }

    /**
      Creates a copy of the list.
     */
    public final SQLTableAccessList copy()
      {
        return slice(0);
      }
  
    /**
      Creates a list of all items matching a given predicate.
     */
    public final SQLTableAccessList filter(Function1<SQLTableAccess,Boolean> predicate)
      {
        // Capacity is capped at 4: ten items start at 4 and grow as needed, while two items start
        // at 2.
        final int initialCapacity = (length() > 4 ? 4 : length());
        SQLTableAccessList result = new SQLTableAccessList(initialCapacity);
        final SQLTableAccessList items = this;
        final int itemCount = items.length();
        for(int itemIndex = 0; itemIndex < itemCount; itemIndex++)
          {
            SQLTableAccess item = items.get(itemIndex);
            if (predicate.call(item))
              {
                result.add(item);
              }
          }
        return result;
      }
    
    /** Returns the first item of the list. */
    public final SQLTableAccess first()
      {
        // Items are read through Any_as_data_SQLTableAccess.cast. first, last and single use the
        // underlying list's behaviour for an empty list.
        return Any_as_data_SQLTableAccess.cast(getUntypedList().first());
      }
    
    /**
     * Creates an instance from a list of generic objects.
     */
    public static SQLTableAccessList from(java.util.List<SQLTableAccess> list)
      {
        // Goes through share, so items that are not SQLTableAccess are dropped.
        return share(new GenericList<SQLTableAccess>(list).toAnyList());
      }
    
    /**
      Returns the item at a given <code>index</code>.
     */
    public final SQLTableAccess get(int index)
      {
        return Any_as_data_SQLTableAccess.cast(getUntypedList().get(index));
      }
    
    /** Returns <code>true</code> if <code>item</code> was found in the list. */
    public final boolean includes(SQLTableAccess item)
      {
        return indexOf(item) != -1;
      }
    
    /** Returns the index of the first occurrence of <code>item</code>, or <code>-1</code> if not found. */
    public final int indexOf(SQLTableAccess item)
      {
        return indexOf(item, 0);
      }
    
    /** Returns the index of the first occurrence of <code>item</code>, or <code>-1</code> if not found, starting the search at <code>start</code>. */
    public final int indexOf(SQLTableAccess item, int start)
      {
        return getUntypedList().indexOf(item, start);
      }
    
    /** Inserts a list of items at the <code>index</code>. */
    public final void insertAll(int index, SQLTableAccessList list)
      {
        getUntypedList().insertAll(index, list.getUntypedList());
      }
    
    /** Inserts an item at the <code>index</code>. */
    public final void insertAt(int index, SQLTableAccess item)
      {
        getUntypedList().insertAt(index, item);
      }

    /** Gets an iterator over the items in this list. */
    @Override
    public Iterator<SQLTableAccess> iterator()
      {
        // Iterates through toGeneric, a GenericList built over this list.
        return toGeneric().iterator();
      }    
    
    /** Returns the last item of the list. */
    public final SQLTableAccess last()
      {
        return Any_as_data_SQLTableAccess.cast(getUntypedList().last());
      }
    
    /** Returns the index of the last occurrence of <code>item</code>, or <code>-1</code> if not found. */
    public final int lastIndexOf(SQLTableAccess item)
      {
        // Starting at Integer.MAX_VALUE searches backwards from the last item.
        return lastIndexOf(item, Integer.MAX_VALUE);
      }
    
    /** Returns the index of the last occurrence of <code>item</code>, or <code>-1</code> if not found, searching backwards from <code>start</code>. */
    public final int lastIndexOf(SQLTableAccess item, int start)
      {
        return getUntypedList().lastIndexOf(item, start);
      }
    
    public static SQLTableAccessList of(SQLTableAccess... items)
    {
      // Capacity is exactly the number of arguments. Zero arguments give an empty list.
      SQLTableAccessList result = new SQLTableAccessList(items.length);
      for (SQLTableAccess item : items)
        {
          result.add(item);
        }
      return result;
    }
    
    /** Replaces the item at <code>index</code>. */
    public final void set(int index, SQLTableAccess item)
      {
        getUntypedList().set(index, item);
      }
    
    /**
      Creates a SQLTableAccessList holding the SQLTableAccess items of <code>list</code>
      and sharing with it.
     */
    public static SQLTableAccessList share(ListBase list)
      {
        // Copies only SQLTableAccess items. For [a, x, b] with x of another type, the result is
        // [a, b] and replace is true. That flag goes to shareWith.
        final UntypedList items = list.getUntypedList();
        final int count = items.length();
        SQLTableAccessList result = new SQLTableAccessList(count);
        boolean replace = false;
        for (int i = 0; i < count; i++)
          {
            final Object item = items.get(i);
    
            // An item of another type marks the shared list for replacement
            if (item instanceof SQLTableAccess)
              {
                final SQLTableAccess typedItem = (SQLTableAccess)item;
                result.add(typedItem);
              }
            else
              {
                replace = true;
              }
          }
        result.shareWith(list, replace);
        return result;
      }
    
    /** Returns the single item of the list. */
    public final SQLTableAccess single()
      {
        return Any_as_data_SQLTableAccess.cast(getUntypedList().single());
      }
    
    /**
    Creates a new list with the items from <code>start</code> to the end.
     */
    public final SQLTableAccessList slice(int start)
      {
        // Slices to the end of the list. copy is slice(0).
        return slice(start, Integer.MAX_VALUE);
      }
    
    /**
    Creates a new list with the items from <code>start</code> up to <code>end</code>.
    The range is limited to the size of this list.
     */
    public final SQLTableAccessList slice(int start, int end)
      {
        final UntypedList list = getUntypedList();
        // startRange and endRange limit the indexes to this list's size, so an end of
        // Integer.MAX_VALUE means the last item.
        final int startIndex = list.startRange(start);
        final int endIndex = list.endRange(end);
        
        SQLTableAccessList result = new SQLTableAccessList(endIndex - startIndex);
        result.getUntypedList().addRange(list, startIndex, endIndex);
        return result;
      }
      
    public List<SQLTableAccess> toGeneric()
      {
        return new GenericList<SQLTableAccess>(this);
      }
  
    public static final SQLTableAccessList empty = new SQLTableAccessList(Integer.MIN_VALUE);
  }
