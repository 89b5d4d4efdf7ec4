/*
 * A typed list of Parameter objects over the untyped storage of ListBase; each typed accessor
 * casts what the untyped list returns. Besides the usual list operations, it offers lookup and
 * removal by name. It also has builders: addFormal keeps one parameter per name, while with
 * appends a name and value without checking for duplicates. share and from wrap existing lists,
 * and slice is the base for copy.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class ParameterList extends ListBase implements Iterable<Parameter>
{
  public ParameterList()
  {
    this(4);
  }

  public ParameterList(int capacity)
  {
    super(capacity);
  }

  public final void add(Parameter item)
  {
    getUntypedList().add(item);
  }

  public final void addAll(ParameterList list)
  {
    getUntypedList().addAll(list.getUntypedList());
  }

  /**
   * Removes every parameter with that name first and then appends the new one, so the name ends up
   * unique and at the end of the list.
   */
  public void addFormal(String name, DataType type)
  {
    Ignore.valueOf_boolean(this.remove(name));
    this.add(ParameterList._new1(name, type));
  }

  public final ParameterList addThis(Parameter item)
  {
    this.add(item);

    return this;
  }

  public final ParameterList copy()
  {
    return this.slice(0);
  }

  /**
   * Caps the starting capacity at 4, since the number of matching items is not known before the
   * loop runs.
   */
  public final ParameterList filter(Function1<Parameter, Boolean> predicate)
  {
    int n = this.length();
    if (n > 4) n = 4;
    ParameterList result = new ParameterList(n);
    for (Parameter item : this)
    {
      if (predicate.call(item)) result.add(item);
    }

    return result;
  }

  public final Parameter first()
  {
    return Any_as_data_Parameter.cast(getUntypedList().first());
  }

  public static ParameterList from(List<Parameter> list)
  {
    return share(new GenericList<Parameter>(list).toAnyList());
  }

  public final Parameter get(int index)
  {
    return Any_as_data_Parameter.cast(getUntypedList().get(index));
  }

  /**
   * Returns the value of the first parameter with a matching name, and that value may itself be
   * null. When no name matches, it throws a DataServiceException with status 400.
   */
  public DataValue getRequired(String name)
  {
    for (Parameter parameter : this)
    {
      if (StringOperator.equal(parameter.getName(), name))
      {
        return parameter.getValue();
      }
    }

    throw DataServiceException.withStatus(400, CharBuffer.join2("Missing required parameter: ", name)).safe();
  }

  public ListBase getRequiredList(String name)
  {
    return Any_as_data_ListBase.cast(this.getRequired(name));
  }

  public final boolean includes(Parameter item)
  {
    return indexOf(item) != -1;
  }

  public final int indexOf(Parameter item)
  {
    return indexOf(item, 0);
  }

  public final int indexOf(Parameter item, int start)
  {
    return getUntypedList().indexOf(item, start);
  }

  public final void insertAll(int index, ParameterList list)
  {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  public final void insertAt(int index, Parameter item)
  {
    getUntypedList().insertAt(index, item);
  }

  public Iterator<Parameter> iterator()
  {
    return this.toGeneric().iterator();
  }

  public final Parameter last()
  {
    return Any_as_data_Parameter.cast(getUntypedList().last());
  }

  public final int lastIndexOf(Parameter item)
  {
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  public final int lastIndexOf(Parameter item, int start)
  {
    return getUntypedList().lastIndexOf(item, start);
  }

  public static ParameterList of(Parameter... items)
  {
    ParameterList rest_items = new ParameterList(items.length);
    for (Parameter items_item : items)
    {
      rest_items.add(items_item);
    }

    return rest_items;
  }

  /**
   * Each removal shifts the later items left, so n shrinks and i steps back to recheck the same
   * slot. For names a, a, b and name a, both a entries are removed and b stays.
   */
  public boolean remove(String name)
  {
    boolean removed = false;
    int n = this.length();
    for (int i = 0; i < n; i++)
    {
      if (StringOperator.equal(this.get(i).getName(), name))
      {
        this.removeAt(i);
        removed = true;
        n--;
        // Re-check the element that shifted into position i
        i--;
      }
    }

    return removed;
  }

  public final void set(int index, Parameter item)
  {
    getUntypedList().set(index, item);
  }

  /**
   * Copies every Parameter item into a new list of matching capacity and skips any other item. Any
   * skip sets replace, which is handed to shareWith together with the source list.
   */
  public static ParameterList share(ListBase list)
  {
    UntypedList items = list.getUntypedList();
    int n = items.length();
    ParameterList result = new ParameterList(n);
    boolean replace = false;
    for (int i = 0; i < n; i++)
    {
      Object item = items.get(i);
      if (item instanceof Parameter)
      {
        Parameter param = (Parameter)item;
        result.add(param);
      }
      else
      {
        replace = true;
      }
    }

    result.shareWith(list, replace);
    return result;
  }

  public final Parameter single()
  {
    return Any_as_data_Parameter.cast(getUntypedList().single());
  }

  public final ParameterList slice(int start)
  {
    return slice(start, Integer.MAX_VALUE);
  }

  /**
   * Converts the bounds through startRange and endRange, then copies the items between them. copy
   * and slice(start) pass Integer.MAX_VALUE as the end.
   */
  public final ParameterList slice(int start, int end)
  {
    UntypedList list = getUntypedList();
    int n, i = list.startRange(start), e = list.endRange(end);
    n = e - i;
    ParameterList result = new ParameterList(n);
    result.getUntypedList().addRange(list, i, e);
    return result;
  }

  public List<Parameter> toGeneric()
  {
    return new GenericList<Parameter>(this);
  }

  /**
   * Unlike addFormal, this keeps any existing parameter with the same name. It returns this so
   * calls can be chained.
   */
  public ParameterList with(String name, DataValue value)
  {
    Parameter dp = ParameterList._new2(name, value);
    this.add(dp);

    return this;
  }

  public static final ParameterList empty = new ParameterList(Integer.MIN_VALUE);

  private static Parameter _new1(String name, DataType type)
  {
    Parameter x = new Parameter();
    x.setName(name);
    x.setType(type);
    return x;
  }

  private static Parameter _new2(String name, DataValue value)
  {
    Parameter x = new Parameter();
    x.setName(name);
    x.setValue(value);
    return x;
  }
}
