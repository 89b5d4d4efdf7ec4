package com.sap.xscript.csdl;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

/// List of CsdlOwner objects.
class CsdlOwnerList extends ListBase implements Iterable<CsdlOwner>
{
  /// The empty list.
  public static final CsdlOwnerList empty = new CsdlOwnerList(
    Integer.MIN_VALUE);

  /// Creates an empty list.
  public CsdlOwnerList()
  {
    this(4);
  }

  /// Creates a list with specified capacity.
  public CsdlOwnerList(int aCapacity)
  {
    super(aCapacity);
  }

  /// Add object.
  public final void add(CsdlOwner aObject)
  {
    getUntypedList().add(aObject);
  }

  /// Add all objects in the specified list.
  public final void addAll(CsdlOwnerList aList)
  {
    getUntypedList().addAll(aList.getUntypedList());
  }

  /// Add object.
  public final CsdlOwnerList addThis(CsdlOwner aObject)
  {
    add(aObject);
    return this;
  }

  /// Create a copy of this list.
  public final CsdlOwnerList copy()
  {
    // The new list holds the same element references. The elements themselves are not copied.
    return slice(0);
  }

  /// Filter elements using the specified function.
  public final CsdlOwnerList filter(Function1<CsdlOwner, Boolean> aFunction)
  {
    int n;
    n = length();
    // The result size is unknown before filtering, so initial capacity is capped at 4.
    if (n > 4)
      n = 4;

    CsdlOwnerList outList = new CsdlOwnerList(n);

    CsdlOwnerList it_ = this;

    for (int i_ = 0, n_ = it_.length(); i_ < n_; ++i_)
    {
      CsdlOwner element = it_.get(i_);
      if (aFunction.call(element))
        outList.add(element);
    }

    return outList;
  }

  /// Get the first object in the list.
  public final CsdlOwner first()
  {
    return Any_as_csdl_CsdlOwner.cast(getUntypedList().first());
  }

  /// Create list from generic list.
  public static CsdlOwnerList from(List<CsdlOwner> aList)
  {
    // Goes through share, so elements that are not CsdlOwner are left out.
    return share(new GenericList<CsdlOwner>(aList).toAnyList());
  }

  public final CsdlOwner get(int aIndex)
  {
    return Any_as_csdl_CsdlOwner.cast(getUntypedList().get(aIndex));
  }

  /// Determine whether the list includes an object.
  public final boolean includes(CsdlOwner aObject)
  {
    return indexOf(aObject) != -1;
  }

  /// Determine index of object.
  public final int indexOf(CsdlOwner aObject)
  {
    return indexOf(aObject, 0);
  }

  /// Determine index of object at specified position.
  public final int indexOf(CsdlOwner aObject, int aStartIndex)
  {
    return getUntypedList().indexOf(aObject, aStartIndex);
  }

  /// Insert all objects in the specified list in the list.
  public final void insertAll(int aIndex, CsdlOwnerList aList)
  {
    getUntypedList().insertAll(aIndex, aList.getUntypedList());
  }

  /// Insert object in the list.
  public final void insertAt(int aIndex, CsdlOwner aObject)
  {
    getUntypedList().insertAt(aIndex, aObject);
  }

  @Override
  public Iterator<CsdlOwner> iterator()
  {
    return toGeneric().iterator();
  }

  /// Get the last object in the list.
  public final CsdlOwner last()
  {
    return Any_as_csdl_CsdlOwner.cast(getUntypedList().last());
  }

  /// Determine index of object in list by scanning from the end.
  public final int lastIndexOf(CsdlOwner aObject)
  {
    // Integer.MAX_VALUE as the start index means the scan begins at the last element.
    return lastIndexOf(aObject, Integer.MAX_VALUE);
  }

  /// Determine index of object in list by scanning
  /// from the specified position.
  public final int lastIndexOf(CsdlOwner aObject, int aStartIndex)
  {
    return getUntypedList().lastIndexOf(aObject, aStartIndex);
  }

  public static CsdlOwnerList of(CsdlOwner... aObjects)
  {
    CsdlOwnerList aList = new CsdlOwnerList(aObjects.length);
    
    for(CsdlOwner aObject : aObjects)
      aList.add(aObject);
    
    return aList;
  }
  
  /// Set object.
  public final void set(int aIndex, CsdlOwner aObject)
  {
    getUntypedList().set(aIndex, aObject);
  }

  /// Takes a generic list of objects of compatible type
  /// and shares the underlying values without copying.
  public static CsdlOwnerList share(ListBase aList)
  {
    // Only CsdlOwner elements are copied into the typed list. If any element was skipped, the
    // mismatch flag is passed to shareWith.
    UntypedList it_ = aList.getUntypedList();
    int n = it_.length();
    CsdlOwnerList outList = new CsdlOwnerList(n);
    boolean mismatch_ = false;
    for (int i_ = 0; i_ < n; ++i_)
    {
      Object element = it_.get(i_);
      if (element instanceof CsdlOwner)
      {
        CsdlOwner x = (CsdlOwner)element;
        outList.add(x);
      }
      else
        mismatch_ = true;
    }
    outList.shareWith(aList, mismatch_);
    return outList;
  }

  /// Get the single object in the list.
  public final CsdlOwner single()
  {
    return Any_as_csdl_CsdlOwner.cast(getUntypedList().single());
  }

  /// Create a slice of the current list.
  public final CsdlOwnerList slice(int aBegin)
  {
    // Integer.MAX_VALUE as the end takes everything from aBegin to the end of the list.
    return slice(
      aBegin,
      Integer.MAX_VALUE);
  }

  /// Create a slice of the current list.
  public final CsdlOwnerList slice(int aBegin, int aEnd)
  {
    UntypedList sourceList = getUntypedList();

    // startRange and endRange bring the requested bounds into the source list's range before
    // copying.
    int begin = sourceList.startRange(aBegin);
    int end = sourceList.endRange(aEnd);

    // Capacity is exactly the number of elements copied from begin up to end.
    CsdlOwnerList resultList = new CsdlOwnerList(end - begin);
    resultList.getUntypedList().addRange(sourceList, begin, end);

    return resultList;
  }

  public List<CsdlOwner> toGeneric()
  {
    return new GenericList<CsdlOwner>(this);
  }
}
