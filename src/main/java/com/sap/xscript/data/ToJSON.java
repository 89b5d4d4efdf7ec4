/*
 * Static helpers that render complex values, entities, their lists and entity keys as JSON strings
 * through JsonValue. Each has an overload that passes options 0. Every conversion gets its context
 * from dataContext, which turns options into bind options. The java.util.List overloads first copy
 * the items into a typed list whose item type comes from the first element.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Base64Binary;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.UTF8;
import com.sap.xscript.json.JsonValue;

import java.util.List;

public abstract class ToJSON {

  public static <C extends ComplexValue> String complexList(java.util.List<C> value) {
    return complexList(value, 0);
  }

  public static <C extends ComplexValue> String complexList(java.util.List<C> value, int options) {
    ComplexValueList list = ComplexValueList.empty;
    // An empty input keeps the shared ComplexValueList.empty and adds nothing, and a null input
    // throws NullPointerException on size(). Otherwise the item type is taken from element 0
    // alone.
    if (value.size() != 0) {
      list = new ComplexValueList().withItemType(value.get(0).getDataType());
      java.util.Iterator iterator = value.iterator();
      while (iterator.hasNext()) {
        ComplexValue item = (ComplexValue)iterator.next();
        list.add(item);
      }
    }
    return complexList(list, options);
  }

  public static <E extends EntityValue> String entityList(java.util.List<E> value) {
    return entityList(value, 0);
  }

  public static <E extends EntityValue> String entityList(java.util.List<E> value, int options) {
    EntityValueList list = EntityValueList.empty;
    // As for complex lists: an empty input uses EntityValueList.empty, otherwise the first
    // element's data type becomes the item type.
    if (value.size() != 0) {
      list = new EntityValueList().withItemType(value.get(0).getDataType());
      java.util.Iterator iterator = value.iterator();
      while (iterator.hasNext()) {
        E item = (E)iterator.next();
        list.add(item);
      }
    }
    return entityList(list, options);
  }

  public static String complex(ComplexValue value) {
    return complex(value, 0);
  }

  public static String complex(ComplexValue value, int options) {
    return NullableObject.toString(JsonValue.fromComplexValue(value, dataContext(options)));
  }

  public static String complexList(ComplexValueList value) {
    return complexList(value, 0);
  }

  public static String complexList(ComplexValueList value, int options) {
    return ObjectFunction.toString(JsonValue.fromComplexList(value, dataContext(options)));
  }

  private static DataContext dataContext(int options) {
    DataContext context_;
    context_ = DataContext.forConversionToString();
    int options_ = options;
    // Unless bit 1 is set, add the 8, 0x800 and 0x1000 bind options.
    if ((options & 1) == 0) {
      options_ |= 8 | 0x800 | 0x1000;
    }
    context_.setBindOptions(options_);
    return context_;
  }

  public static String dataURI(Object value) {
    String json = ConvertDataValue.toJSON(value);
    // The JSON text is encoded as UTF-8 bytes, then as Base64, and prefixed to form a data URI.
    return CharBuffer.join2("data:application/json;base64,", Base64Binary.format(UTF8.toBinary(json)));
  }

  public static String entity(EntityValue value) {
    return entity(value, 0);
  }

  public static String entity(EntityValue value, int options) {
    return NullableObject.toString(JsonValue.fromEntityValue(value, dataContext(options)));
  }

  public static String entityKey(EntityValue value) {
    return entityKey(value, 0);
  }

  public static String entityKey(EntityValue value, int options) {
    // Setting bit 1 makes dataContext keep the caller's options unchanged.
    int flags_ = options | 1;
    return NullableObject.toString(JsonValue.fromEntityValue(value, dataContext(flags_)));
  }

  public static String entityList(EntityValueList value) {
    return entityList(value, 0);
  }

  public static String entityList(EntityValueList value, int options) {
    return ObjectFunction.toString(JsonValue.fromEntityList(value, dataContext(options)));
  }

}
