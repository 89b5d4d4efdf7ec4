package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

// A list of BigDecimals.
public class DecimalList extends ListBase implements Iterable<BigDecimal>
{
  // Constructs a new list with a default capacity and length 0
  public DecimalList()
  {
    // Default capacity 4.
    this(4);
  }
  
  // Constructs a new list with the given capacity and length 0
  public DecimalList(int capacity)
  {
    super(capacity);
  }
  
  /**
   * Each BigDecimal is stored wrapped in a DecimalValue. Every read unwraps it through getDecimal,
   * which throws CastException for any other item.
   */
  public DecimalList add(BigDecimal item)
  {
    getUntypedList().add(DecimalValue.of(item));
    return this;
  }
    
  // Appends all items in the given list to this list and returns this.
  public DecimalList addAll(DecimalList list)
  {
    getUntypedList().addAll(list.getUntypedList());
    return this;
  }
  
  /**
   * New storage that holds the same DecimalValue wrappers.
   */
  public DecimalList copy()
  {
    return slice(0);
  }
  
  // Returns the first element of the list.
  public BigDecimal first()
  {
    return DecimalValue.getDecimal(getUntypedList().first());
  }
  
  public BigDecimal get(int index)
  {
      return DecimalValue.getDecimal(getUntypedList().get(index));
  }
    
  public boolean includes(BigDecimal item)
  {
    return indexOf(item) != -1;
  }
  
  public int indexOf(BigDecimal item)
  {
    return indexOf(item, 0);
  }
  
  public int indexOf(BigDecimal item, int start)
  {
    // The item is wrapped so the search compares against the stored DecimalValue elements.
    return getUntypedList().indexOf(DecimalValue.of(item), start);
  }
  
  public void insertAt(int index, BigDecimal item)
  {
    getUntypedList().insertAt(index, DecimalValue.of(item));
  }
  
  // Inserts all items from list into the list at index.
  public void insertAll(int index, DecimalList list)
  {
    getUntypedList().insertAll(index, list.getUntypedList());
  }
  
  // Returns an instance of the Iterator interface.
  @Override
  public Iterator<BigDecimal> iterator()
  {
    return toGeneric().iterator();
  }
  
  public BigDecimal last()
  {
    return DecimalValue.getDecimal(getUntypedList().last());
  }
  
  public int lastIndexOf(BigDecimal item)
  {
    // Integer.MAX_VALUE starts the backward search at the end of the list.
    return lastIndexOf( item, Integer.MAX_VALUE);
  }
  
  public int lastIndexOf(BigDecimal item, int start)
  {
    return getUntypedList().lastIndexOf(DecimalValue.of(item), start);
  }
  
  public BigDecimal pop()
  {
    return DecimalValue.getDecimal(getUntypedList().pop());
  }
  
  // Appends the given item to the list.
  public int push(BigDecimal item)
  {
    return getUntypedList().push(DecimalValue.of(item));
  }
  
  
  public void set(int index, BigDecimal item)
  {
    getUntypedList().set(index, DecimalValue.of(item));
  }
  
  public static DecimalList share(List<BigDecimal> list)
  {
    // OfDecimal adapts the BigDecimal list so it can be shared.
    return share(new GenericList.OfDecimal(list).toAnyList());
  }  

  // Shares the storage of the given ListBase with a DecimalList and returns it.
  public static DecimalList share(ListBase list)
  {
    UntypedList items = list.getUntypedList();
    int n = items.length();

    DecimalList result = new DecimalList(n);
    boolean replace = false;
    
    for(int i = 0; i < n; ++i)
    {
      Object item = items.get(i);
      // Only DecimalValue items are kept. Each one is unwrapped and then rewrapped by add.
      if (item instanceof DecimalValue)
      {
        BigDecimal decimal = DecimalValue.getDecimal(item);
        result.add(decimal);
      }
      else
      {
        // Marks that some item was not a decimal. The flag is passed on to shareWith.
        replace = true;
      }
    }

    result.shareWith(list, replace);

    return result;
  }  

  // Removes the first element from the list and returns it.
  public BigDecimal shift()
  {
    return DecimalValue.getDecimal(getUntypedList().shift());
  }
  
  // Returns a list containing all items from start to the end of the list.
  public DecimalList slice(int start)
  {
    return slice(start, Integer.MAX_VALUE);
  }
  
  // Returns a list containing the items in the range [start ... end).
  public DecimalList slice(int param_start, int param_end)
  {
    UntypedList list = getUntypedList();
    int start = list.startRange(param_start);
    int end = list.endRange(param_end);
  
    // Capacity end - start holds the clamped range exactly.
    DecimalList result = new DecimalList(end - start);
    result.getUntypedList().addRange(list, start, end);
  
    return result;
  }  

  // Sorts the items of the list in place and returns it.
  
  public List<BigDecimal> toGeneric()
  {
    return new GenericList.OfDecimal(this);
  }
  
  public int unshift(BigDecimal item)
  {
    getUntypedList().insertAt(0, DecimalValue.of(item));
    return length();
  }

  /**
   * A single shared instance, so any change to it is seen by every user.
   */
  public static final DecimalList empty = new DecimalList(Integer.MIN_VALUE);
}
