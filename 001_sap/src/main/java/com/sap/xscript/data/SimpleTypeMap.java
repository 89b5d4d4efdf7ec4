package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

public class SimpleTypeMap extends MapBase
{
public static final SimpleTypeMap empty;

static
{
  empty = new SimpleTypeMap(Integer.MIN_VALUE);
}

public SimpleTypeMap()
{
  this(16);
}

public SimpleTypeMap(int capacity)
{
  super(capacity);
}

public boolean delete(String key)
{
  // String keys are boxed as StringValue for every map operation.
  return getUntypedMap().delete(StringValue.of(key));
}

public SimpleTypeMap_EntryList entries()
{
  // entries returns a flat list that alternates key and value. For example, 3 entries give 6
  // elements, so the list holds n / 2 = 3 entries and the loop steps by 2.
  UntypedList pairs = getUntypedMap().entries();
  int n = pairs.length();
  SimpleTypeMap_EntryList list = new SimpleTypeMap_EntryList(n / 2);
  for (int i = 0; i < n; i += 2)
  {
    Object key = pairs.get(i);
    Object value = pairs.get(i + 1);
    SimpleTypeMap_Entry entry = create(Any_as_xscript_data_SimpleType.cast(value), StringValue.getString(key));
    list.add(entry);
  }
  return list;
}

public SimpleType get(String key)
{
  Object value = getUntypedMap().get(StringValue.of(key));
  // A missing key gives null here; use getRequired when absence must fail instead.
  if (value != null)
  {
    return Any_as_xscript_data_SimpleType.cast(value);
  }
  return null;
}

public SimpleType getRequired(String key)
{
  return Any_as_xscript_data_SimpleType.cast(getUntypedMap().getRequired(StringValue.of(key)));
}

public boolean has(String key)
{
  return getUntypedMap().has(StringValue.of(key));
}

public StringList keys()
{
  StringList result = new StringList(size());
  getUntypedMap().copyKeysTo(result.getUntypedList());
  return result;
}

public SimpleTypeMap set(String key, SimpleType value)
{
  getUntypedMap().set(StringValue.of(key), value);
  return this;
}

public SimpleTypeList values()
{
  SimpleTypeList result = new SimpleTypeList(size());
  getUntypedMap().copyValuesTo(result.getUntypedList());
  return result;
}

private static SimpleTypeMap_Entry create(SimpleType value, String key)
{
  SimpleTypeMap_Entry x = new SimpleTypeMap_Entry();
  x.setValue(value);
  x.setKey(key);
  return x;
}

}
