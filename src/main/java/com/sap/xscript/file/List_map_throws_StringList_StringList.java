/*
 * Maps each string of a StringList through a function into a new list, keeping order;
 * FileManager.listFiles uses it to resolve every listed path.
 */
package com.sap.xscript.file;

import com.sap.xscript.core.Function1;
import com.sap.xscript.data.StringList;

abstract class List_map_throws_StringList_StringList
{

  public static StringList call(StringList value, Function1<String,String> fun)
  {
      // Capacity matches the input length, since exactly one result is added per item.
      StringList result = new StringList(value.length());
      StringList value_list = value;
      int item_count = value_list.length();
      for (int item_index = 0; item_index < item_count; item_index++)
      {
        String item = value_list.get(item_index);
        result.add(fun.call(item));
      }
      return result;
  }

}
