package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.json.JsonElement;
import com.sap.xscript.json.JsonValue;

/**
 * Base class for data values.
 */
public abstract class DataValue {

  /**
   * Returns a mutable copy of a data value. Basic values other than
   * geography and geometry are returned as they are; lists are copied item by item.
   */
  public static DataValue cloneMutable(DataValue value) {
    // Null maps to null, so null slots in a list stay null in its copy.
    if (value == null) {
      return null;
    }
    DataType dt = value.getDataType();
    // These values come back as the same object, not a copy.
    if (dt.isBasic() && !dt.isGeography() && !dt.isGeometry()) {
      return value;
    }

    // Complex, entity and stream-link values are checked before the list branch and copy
    // themselves.
    if (value instanceof ComplexValue) {
      ComplexValue complexValue = (ComplexValue) value;
      return complexValue.copyComplex();
    }
    if (value instanceof EntityValue) {
      EntityValue entityValue = (EntityValue) value;
      return entityValue.copyEntity();
    }
    if (value instanceof StreamLink) {
      StreamLink streamLink = (StreamLink) value;
      return streamLink.copyLink();
    }

    if (dt.isList()) {
      if (value instanceof DataValueList) {
        DataValueList dataValueList = (DataValueList) value;
        int n = dataValueList.length();
        // The copy keeps the source list's data type and clones each item recursively.
        DataValueList copy = new DataValueList(n).withType(dataValueList.getDataType());
        UntypedList copyItems = copy.getUntypedList();
        for (int i = 0; i < n; i++) {
          DataValue item = dataValueList.getNullable(i);
          copyItems.add(cloneMutable(item));
        }
        return copy;
      }
      if (value instanceof ComplexValueList) {
        ComplexValueList complexValueList = (ComplexValueList) value;
        int n = complexValueList.length();
        ComplexValueList copy = new ComplexValueList(n).withType(complexValueList.getDataType());
        UntypedList copyItems = copy.getUntypedList();
        for (int i = 0; i < n; i++) {
          ComplexValue item = complexValueList.getNullable(i);
          copyItems.add(cloneMutable(item));
        }
        return copy;
      }
      if (value instanceof EntityValueList) {
        EntityValueList entityValueList = (EntityValueList) value;
        int n = entityValueList.length();
        EntityValueList copy = new EntityValueList(n).withType(entityValueList.getDataType());
        UntypedList copyItems = copy.getUntypedList();
        for (int i = 0; i < n; i++) {
          EntityValue item = entityValueList.getNullable(i);
          copyItems.add(cloneMutable(item));
        }
        return copy;
      }
      // A list-typed value of any other class cannot be copied here.
      throw new UndefinedException();
    }

    // Remaining values (e.g. geography, geometry) are copied by re-parsing their text form.
    String text = value.toString();
    DataValue clone = null;
    // Relies on toString producing text that JsonElement.parse accepts and that reads back as the
    // same data type.
    clone = JsonValue.getValue(JsonElement.parse(text), dt, DataContext.forConversionToString());
    return clone;
  }

  /**
   * Compares by object identity.
   */
  public boolean equals(Object value) {
    // Two distinct values with the same text are unequal, though hashCode gives them the same
    // hash.
    return this == value;
  }

  /**
   * Convert a java.lang.Object to a DataValue object.
   * Non-DataValue objects are converted to a StringValue of their text.
   */
  static DataValue fromAny(Object value) {
    if (value == null) {
      return null;
    }
    if (value instanceof DataValue) {
      DataValue dataValue = (DataValue) value;
      return dataValue;
    }
    return StringValue.of(NullableObject.toString(value));
  }

  /**
   * Get the type of a data value. A data type has a <code>code</code>
   * identifying the data type and a human readable <code>name</code>.
   */
  public abstract DataType getDataType();

  /**
   * Hash code computed from the string form of the value.
   */
  public int hashCode() {
    return PearsonHashing.hashString(toString());
  }

  /**
   * Convert the value to a JSON string. By default this is the result of toString().
   */
  public String toJSON() {
    return toString();
  }

  /**
   * Convert the value to a human readable string.
   */
  public abstract String toString();
}
