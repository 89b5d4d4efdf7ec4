/*
 * The abstract base for data values, each of which reports a DataType; the type code comes from
 * getDataType().getCode(). cloneMutable chooses its copy strategy by type code. Codes in the long
 * list return the same object. Stream links, complex values and entity values call their own copy
 * methods. The three value-list codes rebuild the list and clone each item recursively. Any other
 * code makes a round trip through JSON. hashCode hashes toString() with Pearson hashing, and
 * equals hands the comparison to DataEquality.singleton.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.json.JsonElement;
import com.sap.xscript.json.JsonValue;

public abstract class DataValue
{
  public abstract DataType getDataType();

  public static DataValue cloneMutable(DataValue value)
  {
    // result

    DataValue result = null;

    // switch

    DataValue otherwise = value;
    int typeCode = 0;

    // A null input gives a null result.
    if (otherwise == null)
    {
      result = null;
    }
    else
    {
      // Every branch below is chosen by this integer code.
      typeCode = otherwise.getTypeCode();
      if (typeCode == 3 ||
          typeCode == 5 ||
          typeCode == 4 ||
          typeCode == 20 ||
          typeCode == 18 ||
          typeCode == 21 ||
          typeCode == 22 ||
          typeCode == 23 ||
          typeCode == 1 ||
          typeCode == 2 ||
          typeCode == 7 ||
          typeCode == 9 ||
          typeCode == 12 ||
          typeCode == 13 ||
          typeCode == 10 ||
          typeCode == 11 ||
          typeCode == 8 ||
          typeCode == 14 ||
          typeCode == 15 ||
          typeCode == 16 ||
          typeCode == 17 ||
          typeCode == 19 ||
          typeCode == 6 ||
          typeCode == 45)
      {
        // Values with these codes are returned as the same object, without copying.
        result = value;
      }
      else if (typeCode == 55)
      {
        // Codes 55, 43 and 44 use the copy method of the class that cast names: copyLink,
        // copyComplex or copyEntity.
        result = Any_as_data_StreamLink.cast(value).copyLink();
      }
      else if (typeCode == 43)
      {
        result = Any_as_data_ComplexValue.cast(value).copyComplex();
      }
      else if (typeCode == 44)
      {
        result = Any_as_data_EntityValue.cast(value).copyEntity();
      }
      else if (typeCode == 50)
      {
        // read parameter:

        ComplexValueList list = Any_as_data_ComplexValueList.cast(value);

        // local variables:

        int n = list.length();
        // The copy keeps the source list's data type and starts with capacity n.
        ComplexValueList copy = new ComplexValueList(
          n).withType(list.getDataType());
        ComplexValue item = null;
        UntypedList copyItems = copy.getUntypedList();
        int i = 0;

        for (i = 0;
          i < n;
          i++)
        {
          item = list.getNullable(i);
          // Each item is cloned through cloneMutable; a null item stays null, because
          // cloneMutable(null) returns null.
          copyItems.add(cloneMutable(item));
        }

        // returns:

        result = copy;
      }
      else if (typeCode == 51)
      {
        // read parameter:

        EntityValueList list = Any_as_data_EntityValueList.cast(value);

        // local variables:

        int n = list.length();
        EntityValueList copy = new EntityValueList(
          n).withType(list.getDataType());
        EntityValue item = null;
        UntypedList copyItems = copy.getUntypedList();
        int i = 0;

        for (i = 0;
          i < n;
          i++)
        {
          item = list.getNullable(i);
          // Each entity is copied through cloneMutable, which calls copyEntity for code 44.
          copyItems.add(cloneMutable(item));
        }

        // returns:

        result = copy;
      }
      else if (typeCode == 49)
      {
        // read parameter:

        DataValueList list = Any_as_data_DataValueList.cast(value);

        // local variables:

        int n = list.length();
        DataValueList copy = new DataValueList(
          n).withType(list.getDataType());
        DataValue item = null;
        UntypedList copyItems = copy.getUntypedList();
        int i = 0;

        for (i = 0;
          i < n;
          i++)
        {
          item = list.getNullable(i);
          // Items of any type are cloned by the branch that matches their own code.
          copyItems.add(cloneMutable(item));
        }

        // returns:

        result = copy;
      }
      else
      {
        DataType type = value.getDataType();
        DataContext context = DataContext.forConversionToString();
        // The value's own type is kept so that the parsed JSON can be read back as that same type.
        String json = JsonValue.fromDataValue(value, context).toString();
        DataValue dataValue = null;

        // The copy is made through the value's JSON text, read back as the same type.
        dataValue = JsonValue.toDataValue(
          JsonElement.parse(json), type, context);
        result = dataValue;
      }
    }

    // returns:

    return result;
  }

  // undefined
  public static final DataValue undefined = new UndefinedValue();

  // code
  public int getTypeCode()
  {
    // local variables:

    DataType type = getDataType();

    // returns:

    return type.getCode();
  }

  // hashCode
  @Override
  public int hashCode()
  {
    // Two values get the same hash whenever their toString() text is the same; equals is
    // consistent with this only if values that DataEquality treats as equal also print the same
    // string.
    return PearsonHashing.hashString(toString());
  }

  // toString
  @Override
  public abstract String toString();

  // equal
  @Override
  public boolean equals(Object value)
  {
    // read parameters:

    Object other = value;

    // if

    if (other instanceof DataValue)
    {
      // null and objects that are not DataValue fail the instanceof test and give false.
      DataValue otherValue = (DataValue) other;

      return DataEquality.singleton.equal(this, otherValue);
    }

    // returns:

    return false;
  }
}
