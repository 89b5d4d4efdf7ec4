package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CastException;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UsageException;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
   The common base type for complex types and entity types.
*/

public abstract class StructureBase extends DataValue
{
   /**
    * Returns the property's id after confirming that it indexes this structure's property list and
    * that the entry there matches pi under NullableObject.hasValue. An id below zero or past the
    * end yields no entry and always fails. Any failure is a UsageException.
    */
   private int checkID(PropertyInfo pi)
   {
      int id = pi.getId();
      PropertyInfoList props = getStructureType().getPropertyList();
      PropertyInfo check = id >= 0 && id < props.length() ? props.get(id) : null;

      if (!NullableObject.hasValue(check, pi))
      {
         String complexOrEntity = getDataType().isComplex() ? "complex" : "entity";
         String message;

         // The owning type name is the same but there is no match, so pi and this type come from
         // different parsed metadata documents, as the message states.
         if (StringOperator.equal(pi.getOwningType(), getStructureType().getQualifiedName()))
         {
            message = new StringBuffer().append("Invalid property reference: " +
                                                "the application attempted to access property '").
                                         append(pi.getOwningType()).append(".").append(pi.getName()).
                                         append("' in a value of ").append(complexOrEntity).
                                         append(" type '").append(getStructureType().getQualifiedName()).append("', " +
                                                "but the property reference and ").
                                         append(complexOrEntity).
                                                append(" type were obtained from different " +
                                                       "parsed metadata documents.").toString();
         }
         else
         {
            message = new StringBuffer("Invalid property reference: " +
                                       "the application attempted to access property '").
                                       append(pi.getOwningType()).append(".").append(pi.getName()).
                                       append("' in a value of ").append(complexOrEntity).append(" type '").
                                       append(getStructureType().getQualifiedName()).
                                       append("'.").toString();
         }

         throw UsageException.withMessage(message);
      }
      else
      {
         return id;
      }
   }

   /**
    * Rejects null for the non-nullable setters and names the matching nullable setter in the
    * message. caller must start with "set" or "Set", and "Nullable" is inserted after those three
    * characters, so "setString" becomes "setNullableString".
    */
   private void checkNotNullable(Object value, String caller)
   {
      if (value == null)
      {
         String prefix = StringFunction.slice(caller, 0, 3);
         String suffix = StringFunction.slice(caller, 3);

         Assert.isTrue(StringOperator.equal(prefix, "set") || StringOperator.equal(prefix, "Set"), "StructureBase.xs:1640:13");

         String setNullable = CharBuffer.append3(prefix, "Nullable", suffix);

         throw UsageException.withMessage(CharBuffer.append5("The ''", caller, "' method does not accept null values; use ''", setNullable, "' to set values which might be null."));
      }
   }

   /**
    * Validates a value read for pi. A null from an unset property raises UndefinedException. A
    * stored null in a non-nullable property raises CastException, and so does a non-null value of
    * an unfitting type. A null in a nullable, set property passes.
    */
   private void checkPropertyGet(PropertyInfo pi, DataValue dv)
   {
      if (dv == null)
      {
         if (!hasValue(pi))
         {
            String message = new StringBuffer().append("Cannot get property '").
                                                append(pi.getName()).append("' of type '").
                                                append(pi.getType().getName()).
                                                append(pi.isNullable() ? "?" : "").append("' in").
                                                append(getDataType().isComplex() ? " complex" : "").
                                                append(getDataType().isEntity() ? " entity" : "").
                                                append(" type '").
                                                append(getStructureType().getQualifiedName()).
                                                append("', because the value is not set.").toString();

            throw UndefinedException.withMessage(message);
         }
         else
         {
            if (!pi.isNullable())
            {
               String message = new StringBuffer().append("Cannot get non-nullable property '").
                                                   append(pi.getName()).append("' of type '").
                                                   append(pi.getType().getName()).
                                                   append("' in").
                                                   append(getDataType().isComplex() ? " complex" : "").
                                                   append(getDataType().isEntity() ? " entity" : "").
                                                   append(" type '").
                                                   append(getStructureType().getQualifiedName()).
                                                   append("', because the value is unexpectedly null.").toString();

               throw CastException.withMessage(message);
            }
         }
      }
      else
      {
         if (!checkPropertyType(pi, dv))
         {
            String castMessage = new StringBuffer().append("Cannot get property '").
                                                    append(pi.getName()).append("' of type '").
                                                    append(pi.getType().getName()).
                                                    append(pi.isNullable() ? "?" : "").
                                                    append("' in").
                                                    append(getDataType().isComplex() ? " complex" : "").
                                                    append(getDataType().isEntity() ? " entity" : "").
                                                    append(" type '").
                                                    append(getStructureType().getQualifiedName()).
                                                    append("' as value of type '").
                                                    append(dv.getDataType().getName()).
                                                    append("'.").toString();

            throw CastException.withMessage(castMessage);
         }
      }
   }

   /**
    * Null passes only for nullable properties, and a non-null value must pass checkPropertyType.
    * Both failures raise CastException.
    */
   private void checkPropertySet(PropertyInfo pi, DataValue dv)
   {
      if (dv == null)
      {
         if (!pi.isNullable())
         {
            String message = new StringBuffer().append("Cannot set non-nullable property '").
                                                append(pi.getName()).append("' of type '").
                                                append(pi.getType().getName()).
                                                append("' in").
                                                append(getDataType().isComplex() ? " complex" : "").
                                                append(getDataType().isEntity() ? " entity" : "").
                                                append(" type '").
                                                append(getStructureType().getQualifiedName()).
                                                append("', because the value is unexpectedly null.").toString();

            throw CastException.withMessage(message);
         }
      }
      else
      {
         if (!checkPropertyType(pi, dv))
         {
            String castMessage = new StringBuffer().append("Cannot set property '").
                                                    append(pi.getName()).append("' of type '").
                                                    append(pi.getType().getName()).
                                                    append(pi.isNullable() ? "?" : "").
                                                    append("' in").
                                                    append(getDataType().isComplex() ? " complex" : "").
                                                    append(getDataType().isEntity() ? " entity" : "").
                                                    append(" type '").
                                                    append(getStructureType().getQualifiedName()).
                                                    append("' to value of type '").
                                                    append(dv.getDataType().getName()).
                                                    append("'.").toString();

            throw CastException.withMessage(castMessage);
         }
      }
   }

   /**
    * Decides whether value dv may be held by property pi. The rules apply in order. A derived
    * basic non-enum property type is compared through its base type. Identical types match. A
    * derived value type matches if any type in its base chain is the property type, and otherwise
    * fails without trying the later rules. Any path value matches. Lists match when both item
    * types are the same object. A stream property accepts a value whose type code is 21.
    */
   private boolean checkPropertyType(PropertyInfo pi, DataValue dv)
   {
      DataType t1 = pi.getType();
      DataType t2 = dv.getDataType();

      // use the base type of derived basic types other than enums
      if (t1.isDerived() && t1.isBasic() && !t1.isEnum())
      {
         t1 = t1.getBaseType();
      }

      if (t1 == t2)
      {
         return true;
      }

      // Example: a value of type C, derived from B, derived from A, fits a property of type A
      // after two steps up the chain.
      if (t2.isDerived())
      {
         do
         {
            t2 = t2.getBaseType();
            if (t1 == t2)
            {
               return true;
            }
         }
         while (t2.isDerived());

         return false;
      }

      if (t2.isPath())
      {
         return true;
      }

      boolean ok1 = t1.isList() && t2.isList() && t1.getItemType() == t2.getItemType();
      boolean ok2 = t1.isStream() && t2.getCode() == 21;

      return ok1 || ok2;
   }

   /**
      Copies dynamic properties from a given structure.
   */

   void copyDynamicProperties(StructureBase from)
   {
      // Each value is copied with DataValue.cloneMutable, so later changes to one structure's
      // dynamic values do not show in the other. A source with no map leaves this one with no map,
      // replacing whatever was here.
      DataValueMap dynamic = from.my_dynamic;

      if (dynamic != null)
      {
         DataValueMap copy = new DataValueMap(dynamic.size());
         DataValueMap_EntryList key_value_list = dynamic.entries();
         int key_value_count = key_value_list.length();

         for (int key_value_index = 0; key_value_index < key_value_count; key_value_index++)
         {
            DataValueMap_Entry key_value = key_value_list.get(key_value_index);
            String key = key_value.getKey();
            DataValue value = key_value.getValue();

            copy.set(key, DataValue.cloneMutable(value));
         }

         my_dynamic = copy;
      }
      else
      {
         my_dynamic = null;
      }
   }

   /**
    * Builds the per-property storage: one data slot and one has flag for each entry of the
    * property list, indexed by property id. All flags start false, except for stream properties,
    * which get a StreamLink and are marked set.
    */
   void dataInit()
   {
      StructureType type = getStructureType();
      int n = type.getPropertyList().length();

      DataValueList data = new DataValueList(n);

      // Writing the last slot makes the list reach every property id, so the stream links below
      // can be stored by id. With no properties the list stays empty.
      if (n > 0)
      {
         data.setNullable(n - 1, null);
      }

      BooleanList has = new BooleanList(n);

      for (int i = n - 1; i >= 0; i--)
      {
         has.set(i, false);
      }

      // The flags must be installed before the stream loop, which updates them through getMy_has.
      // The data list is installed only afterwards, because the loop writes to the local list.
      setMy_has(has);

      n = type.getStreamProperties().length();

      // Stream properties start out set, and both setValue(null) and unset skip them, so this
      // class never removes their link.
      for (int index = 0; index < n; index++)
      {
         PropertyInfo pi = type.getStreamProperties().get(index);
         data.set(pi.getId(), createStreamLink(type, pi));
         getMy_has().set(pi.getId(), true);
      }

      setMy_data(data);
   }

   /**
      Gets the value of a basic list property.
   */

   public DataValueList getBasicList(PropertyInfo pi)
   {
      // An unset list property is created empty with the property's type and then stored, so the
      // returned list is the one held here and later edits to it show through getValue. Storing it
      // goes through setValue and prepareToSet.
      if (!hasValue(pi))
      {
         DataValueList result = new DataValueList().withType(pi.getType());
         setValue(pi, result);
         return result;
      }
      else
      {
         DataValue dv = getRequiredValue(pi);

         return Any_as_xscript_data_DataValueList.cast(dv);
      }
   }

   /**
      Gets the value of a non-nullable Binary property.
   */

   public byte[] getBinary(PropertyInfo pi)
   {
      // An unset or null property fails in getRequiredValue with a CastException; the same holds
      // for every non-nullable getter here.
      DataValue dv = getRequiredValue(pi);
      return BinaryValue.getBinary(dv);
   }

   /**
      Gets the value of a non-nullable Boolean property.
   */

   public boolean getBoolean(PropertyInfo pi)
   {
      DataValue dv = getRequiredValue(pi);
      return BooleanValue.getBoolean(dv);
   }

   /**
      Gets the value of a non-nullable Byte property.
   */

   public byte getByte(PropertyInfo pi)
   {
      DataValue dv = getRequiredValue(pi);
      return ByteValue.getByte(dv);
   }

   /**
      Gets the value of a non-nullable Char property.
   */

   public char getChar(PropertyInfo pi)
   {
      DataValue dv = getRequiredValue(pi);
      return CharValue.getChar(dv);
   }

   /**
      Gets the value of a complex property.
   */

   public ComplexValue getComplex(PropertyInfo pi)
   {
      DataValue dv = getRequiredValue(pi);
      return Any_as_xscript_data_ComplexValue.cast(dv);
   }

   /**
      Gets the value of a complex list property.
   */

   public ComplexValueList getComplexList(PropertyInfo pi)
   {
      // Same lazy creation as getBasicList, for complex lists.
      if (!hasValue(pi))
      {
         ComplexValueList result = new ComplexValueList().withType(pi.getType());
         setValue(pi, result);
         return result;
      }
      else
      {
         DataValue dv = getRequiredValue(pi);
         return Any_as_xscript_data_ComplexValueList.cast(dv);
      }
   }

   /**
      Gets the value of a non-nullable DayTimeDuration property.
   */

   public DayTimeDuration getDayTimeDuration(PropertyInfo pi)
   {
      DataValue dv = getRequiredValue(pi);
      return Any_as_xscript_data_DayTimeDuration.cast(dv);
   }

   /**
      Gets the value of a non-nullable Decimal property.
   */

   public BigDecimal getDecimal(PropertyInfo pi)
   {
      DataValue dv = getRequiredValue(pi);
      return DecimalValue.getDecimal(dv);
   }

   /**
      Gets the value of a non-nullable Double property.
   */

   public double getDouble(PropertyInfo pi)
   {
      DataValue dv = getRequiredValue(pi);
      return DoubleValue.getDouble(dv);
   }

   /**
      Gets the value of a specific dynamic attribute and property.
   */

   public DataValue getDynamic(String name)
   {
      return getDynamicProperties().get(name);
   }

   /**
      Gets the dynamic properties map.
   */

   public DataValueMap getDynamicProperties()
   {
      // The map is created on first access, so getDynamic and setDynamic never see a null map;
      // setDynamicProperties(null) returns to this state.
      DataValueMap dynamic = my_dynamic;

      if (dynamic == null)
      {
         DataValueMap newDynamic = new DataValueMap();
         my_dynamic = newDynamic;

         return newDynamic;
      }
      else
      {
         return dynamic;
      }
   }

   /**
      Gets the value of an entity property.
   */

   public EntityValue getEntity(PropertyInfo pi)
   {
      DataValue dv = getRequiredValue(pi);
      return Any_as_xscript_data_EntityValue.cast(dv);
   }

   /**
      Gets the value of an entity list property.
   */

   public EntityValueList getEntityList(PropertyInfo pi)
   {
      // Same lazy creation as getBasicList, for entity lists.
      if (!hasValue(pi))
      {
         EntityValueList result = new EntityValueList().withType(pi.getType());
         setValue(pi, result);
         return result;
      }
      else
      {
         DataValue dv = getRequiredValue(pi);
         return Any_as_xscript_data_EntityValueList.cast(dv);
      }
   }

   /**
      Gets the value of a non-nullable enumeration property.
   */

   public EnumValue getEnum(PropertyInfo pi)
   {
      DataValue dv = getRequiredValue(pi);
      return Any_as_xscript_data_EnumValue.cast(dv);
   }

   /**
      Gets the value of a non-nullable Float property.
   */

   public float getFloat(PropertyInfo pi)
   {
      DataValue dv = getRequiredValue(pi);
      return FloatValue.getFloat(dv);
   }

   /**
      Gets the value of a global date and time property.
   */

   public GlobalDateTime getGlobalDateTime(PropertyInfo pi)
   {
      DataValue dv = getRequiredValue(pi);
      return Any_as_xscript_data_GlobalDateTime.cast(dv);
   }

   /**
      Gets the value of a non-nullable GUID property.
   */

   public GuidValue getGuid(PropertyInfo pi)
   {
      DataValue dv = getRequiredValue(pi);
      return Any_as_xscript_data_GuidValue.cast(dv);
   }

   /**
      Gets the value of a non-nullable Integer property.
   */

   public int getInt(PropertyInfo pi)
   {
      DataValue dv = getRequiredValue(pi);
      return IntValue.getInt(dv);
   }

   /**
      Gets the value of a non-nullable Integer property.
   */

   public BigInteger getInteger(PropertyInfo pi)
   {
      DataValue dv = getRequiredValue(pi);
      return IntegerValue.getInteger(dv);
   }

   /**
      Gets the value of a local date property.
   */

   public LocalDate getLocalDate(PropertyInfo pi)
   {
      DataValue dv = getRequiredValue(pi);
      return Any_as_xscript_data_LocalDate.cast(dv);
   }

   /**
      Gets the value of a local date&time property.
   */

   public LocalDateTime getLocalDateTime(PropertyInfo pi)
   {
      DataValue dv = getRequiredValue(pi);
      return Any_as_xscript_data_LocalDateTime.cast(dv);
   }

   /**
      Gets the value of a local time property.
   */

   public LocalTime getLocalTime(PropertyInfo pi)
   {
      DataValue dv = getRequiredValue(pi);
      return Any_as_xscript_data_LocalTime.cast(dv);
   }

   /**
      Gets the value of a non-nullable Long property.
   */

   public long getLong(PropertyInfo pi)
   {
      DataValue dv = getRequiredValue(pi);
      return LongValue.getLong(dv);
   }

   DataValueList getMy_data()
   {
      // dataInit assigns this field; every read goes through CheckProperty.isDefined with the
      // field name.
      return (DataValueList) CheckProperty.isDefined(this, "StructureBase.my_data", my_data_);
   }

   BooleanList getMy_has()
   {
      return (BooleanList) CheckProperty.isDefined(this, "StructureBase.my_has", my_has_);
   }

   /**
      Gets the value of a nullable Binary property.
   */

   public byte[] getNullableBinary(PropertyInfo pi)
   {
      // Both an unset property and a stored null reach the conversion as null.
      DataValue dv = getValue(pi);
      return BinaryValue.toNullable(dv);
   }

   /**
      Gets the value of a nullable Boolean property.
   */

   public Boolean getNullableBoolean(PropertyInfo pi)
   {
      DataValue dv = getValue(pi);
      return BooleanValue.toNullable(dv);
   }

   /**
      Gets the value of a nullable Byte property.
   */

   public Byte getNullableByte(PropertyInfo pi)
   {
      DataValue dv = getValue(pi);
      return ByteValue.toNullable(dv);
   }

   /**
      Gets the value of a nullable Char property.
   */

   public Character getNullableChar(PropertyInfo pi)
   {
      DataValue dv = getValue(pi);
      return CharValue.toNullable(dv);
   }

   /**
      Gets the value of a nullable complex property.
   */

   public ComplexValue getNullableComplex(PropertyInfo pi)
   {
      DataValue dv = getValue(pi);
      // The null check comes before the cast, so an unset or null property returns null.
      return dv == null ? null : Any_as_xscript_data_ComplexValue.cast(dv);
   }

   /**
      Gets the value of a nullable DayTimeDuration property.
   */

   public DayTimeDuration getNullableDayTimeDuration(PropertyInfo pi)
   {
      DataValue dv = getValue(pi);
      return Any_asNullable_xscript_data_DayTimeDuration.cast(dv);
   }

   /**
      Gets the value of a nullable Decimal property.
   */

   public BigDecimal getNullableDecimal(PropertyInfo pi)
   {
      DataValue dv = getValue(pi);
      return DecimalValue.toNullable(dv);
   }

   /**
      Gets the value of a nullable Double property.
   */

   public Double getNullableDouble(PropertyInfo pi)
   {
      DataValue dv = getValue(pi);
      return DoubleValue.toNullable(dv);
   }

   /**
      Gets the value of a nullable entity property.
   */

   public EntityValue getNullableEntity(PropertyInfo pi)
   {
      DataValue dv = getValue(pi);
      return dv == null ? null : Any_as_xscript_data_EntityValue.cast(dv);
   }

   /**
      Gets the value of a nullable enumeration property.
   */

   public EnumValue getNullableEnum(PropertyInfo pi)
   {
      DataValue dv = getValue(pi);
      return Any_asNullable_xscript_data_EnumValue.cast(dv);
   }

   /**
      Gets the value of a nullable Float property.
   */

   public Float getNullableFloat(PropertyInfo pi)
   {
      DataValue dv = getValue(pi);
      return FloatValue.toNullable(dv);
   }

   /**
      Gets the value of a nullable global date and time property.
   */

   public GlobalDateTime getNullableGlobalDateTime(PropertyInfo pi)
   {
      DataValue dv = getValue(pi);
      return Any_asNullable_xscript_data_GlobalDateTime.cast(dv);
   }

   /**
      Gets the value of a nullable GUID property.
   */

   public GuidValue getNullableGuid(PropertyInfo pi)
   {
      DataValue dv = getValue(pi);
      return Any_asNullable_xscript_data_GuidValue.cast(dv);
   }

   /**
      Gets the value of a nullable Integer property.
   */

   public Integer getNullableInt(PropertyInfo pi)
   {
      DataValue dv = getValue(pi);
      return IntValue.toNullable(dv);
   }

   /**
      Gets the value of a nullable Integer property.
   */

   public BigInteger getNullableInteger(PropertyInfo pi)
   {
      DataValue dv = getValue(pi);
      return IntegerValue.toNullable(dv);
   }

   /**
      Gets the value of a nullable local date property.
   */

   public LocalDate getNullableLocalDate(PropertyInfo pi)
   {
      DataValue dv = getValue(pi);
      return Any_asNullable_xscript_data_LocalDate.cast(dv);
   }

   /**
      Gets the value of a nullable local date&time property.
   */

   public LocalDateTime getNullableLocalDateTime(PropertyInfo pi)
   {
      DataValue dv = getValue(pi);
      return Any_asNullable_xscript_data_LocalDateTime.cast(dv);
   }

   /**
      Gets the value of a nullable local time property.
   */

   public LocalTime getNullableLocalTime(PropertyInfo pi)
   {
      DataValue dv = getValue(pi);
      return Any_asNullable_xscript_data_LocalTime.cast(dv);
   }

   /**
      Gets the value of a nullable Long property.
   */

   public Long getNullableLong(PropertyInfo pi)
   {
      DataValue dv = getValue(pi);
      return LongValue.toNullable(dv);
   }

   /**
      Gets the value of a nullable Short property.
   */

   public Short getNullableShort(PropertyInfo pi)
   {
      DataValue dv = getValue(pi);
      return ShortValue.toNullable(dv);
   }

   /**
      Gets the value of a nullable string property.
   */

   public String getNullableString(PropertyInfo pi)
   {
      DataValue dv = getValue(pi);
      return StringValue.toNullable(dv);
   }

   /**
      Gets the value of a nullable unsigned byte property.
   */

   public Integer getNullableUnsignedByte(PropertyInfo pi)
   {
      DataValue dv = getValue(pi);
      return UnsignedByte.toNullable(dv);
   }

   /**
      Gets the value of a nullable unsigned short property.
   */

   public Integer getNullableUnsignedShort(PropertyInfo pi)
   {
      DataValue dv = getValue(pi);
      return UnsignedShort.toNullable(dv);
   }

   /**
      Gets the value of a nullable YearMonthDuration property.
   */

   public YearMonthDuration getNullableYearMonthDuration(PropertyInfo pi)
   {
      DataValue dv = getValue(pi);
      return Any_asNullable_xscript_data_YearMonthDuration.cast(dv);
   }

   /**
      Gets the value of a property, provided that the value is not null.
   */

   public DataValue getRequiredValue(PropertyInfo pi)
   {
      // An unset list property does not fail here, because getValue creates an empty list for it.
      DataValue dv = getValue(pi);

      if (dv == null)
      {
         String message = new StringBuffer().append("Cannot get required value for property '").
                                             append(pi.getName()).append("' of type '").
                                             append(pi.getType().getName()).
                                             append(pi.isNullable() ? "?" : "").
                                             append("' in").
                                             append(getDataType().isComplex() ? " complex" : "").
                                             append(getDataType().isEntity() ? " entity" : "").
                                             append(" type '").
                                             append(getStructureType().getQualifiedName()).
                                             append("', because the value is null.").toString();

         throw CastException.withMessage(message);
      }

      return dv;
   }

   /**
      Gets the value of a non-nullable Short property.
   */

   public short getShort(PropertyInfo pi)
   {
      DataValue dv = getRequiredValue(pi);
      return ShortValue.getShort(dv);
   }

   /**
      Gets the stream link of a stream property.
   */

   public StreamLink getStreamLink(PropertyInfo pi)
   {
      // Reads the slot through getValueIfAvailable, so no list is created and no has flag is
      // checked. A missing link raises UndefinedException.
      if (!pi.getType().isStream())
      {
         throw UsageException.withMessage("The getStreamLink function can only be applied to a stream property.");
      }

      DataValue dv = getValueIfAvailable(pi);

      if (dv == null)
      {
         throw UndefinedException.withMessage(CharBuffer.append5("Stream link not found for property ", pi.getName(), " in type ", getStructureType().getName(), "."));
      }

      return Any_as_xscript_data_StreamLink.cast(dv);
   }

   /**
      Gets the value of a non-nullable String property.
   */

   public String getString(PropertyInfo pi)
   {
      DataValue dv = getRequiredValue(pi);
      return StringValue.getString(dv);
   }

   /**
      Gets this value's structure type.
   */

   public StructureType getStructureType()
   {
      DataType type = getDataType();

      // A structure value must carry a StructureType. Any other data type raises
      // UndefinedException, which also surfaces from checkID and from the error messages that name
      // the type.
      if (type instanceof StructureType)
      {
         StructureType structureType = (StructureType) type;
         return structureType;
      }
      else
      {
         throw new UndefinedException();
      }
   }

   /**
      Gets the value of a non-nullable unsigned byte property.
   */

   public int getUnsignedByte(PropertyInfo pi)
   {
      DataValue dv = getRequiredValue(pi);
      return UnsignedByte.getInt(dv);
   }

   /**
      Gets the value of a non-nullable unsigned short property.
   */

   public int getUnsignedShort(PropertyInfo pi)
   {
      DataValue dv = getRequiredValue(pi);
      return UnsignedShort.getInt(dv);
   }

   /**
      Gets the value of a property. If the property has not yet been set,
      and its data type is a list, gets and sets the value of the list property.
   */

   public DataValue getValue(PropertyInfo pi)
   {
      int id = checkID(pi);

      // For an unset list property, this read creates an empty list of the property's type and
      // stores it through setValue. Afterwards hasValue is true and prepareToSet has run. Any
      // other unset property reads as null.
      if (!getMy_has().get(id))
      {
         DataType dt = pi.getType();

         if (dt.isList())
         {
            if (dt.isBasicList())
            {
               return getBasicList(pi);
            }
            else if (dt.isComplexList())
            {
               return getComplexList(pi);
            }
            else if (dt.isEntityList())
            {
               return getEntityList(pi);
            }
         }

         return null;
      }
      else
      {
         DataValue dv = getMy_data().getNullable(id);

         // A stored null in a non-nullable property is returned as is, skipping checkPropertyGet;
         // getRequiredValue turns it into a CastException.
         if (dv == null && !pi.isNullable())
         {
            return null;
         }

         checkPropertyGet(pi, dv);
         return dv;
      }
   }

   /**
      Gets the value of a property, unless the property has not yet been set.
   */

   public DataValue getValueIfAvailable(PropertyInfo pi)
   {
      // Reads the slot without consulting the has flag. It returns null both for an unset property
      // and for one set to null, and it never creates an empty list the way getValue does.
      int id = checkID(pi);
      DataValue dv = getMy_data().getNullable(id);

      if (dv != null)
      {
         checkPropertyGet(pi, dv);
      }

      return dv;
   }

   /**
      Gets the value path.
   */

   public String getValuePath()
   {
      return valuePath_;
   }

   /**
      Gets the value of a non-nullable YearMonthDuration property.
   */

   public YearMonthDuration getYearMonthDuration(PropertyInfo pi)
   {
      DataValue dv = getRequiredValue(pi);
      return Any_as_xscript_data_YearMonthDuration.cast(dv);
   }

   /**
      Checks a specific property to indicate whether the property has a value.
   */

   public boolean hasValue(PropertyInfo pi)
   {
      // True after any setValue, including one that stores null, and true for stream properties
      // from the start; false after unset.
      int id = checkID(pi);

      return getMy_has().get(id);
   }

   /**
      Determines if the property is new or changed.
   */

   public abstract boolean isNewOrChanged(PropertyInfo pi);

   /**
      Determines if a given property has a null value.
   */

   public boolean isNull(PropertyInfo pi)
   {
      // Goes through getValue, so for an unset list property this creates and stores an empty list
      // and returns false.
      return getValue(pi) == null;
   }

   /**
    * Called by setValue and setDynamic before they change stored values.
    */
   abstract void prepareToSet();

   /**
      Sets the value of a basic list property.
   */

   public void setBasicList(PropertyInfo pi, DataValueList value)
   {
      // value must not be null, since its type is read first. A list whose item type code is 0 is
      // given the property's type through withType before the type check; the list passed in is
      // the one stored.
      DataType dt = value.getDataType();

      if (dt.isList() && dt.getItemType().getCode() == 0 &&
          pi.getType().isBasicList())
      {
         value.withType(pi.getType());
      }

      setValue(pi, value);
   }

   /**
      Sets the value of a non-nullable Binary property.
   */

   public void setBinary(PropertyInfo pi, byte[] value)
   {
      checkNotNullable(value, "setBinary");
      BinaryValue dv = BinaryValue.of(value);
      setValue(pi, dv);
   }

   /**
      Sets the value of a non-nullable Boolean property.
   */

   public void setBoolean(PropertyInfo pi, boolean value)
   {
      BooleanValue dv = BooleanValue.of(value);
      setValue(pi, dv);
   }

   /**
      Sets the value of a non-nullable Byte property.
   */

   public void setByte(PropertyInfo pi, byte value)
   {
      ByteValue dv = ByteValue.of(value);
      setValue(pi, dv);
   }

   /**
      Sets the value of a non-nullable Char property.
   */

   public void setChar(PropertyInfo pi, char value)
   {
      CharValue dv = CharValue.of(value);
      setValue(pi, dv);
   }

   /**
      Sets the value of a complex property.
   */

   public void setComplex(PropertyInfo pi, ComplexValue value)
   {
      checkNotNullable(value, "setComplex");
      setValue(pi, value);
   }

   /**
      Sets the value of a complex list property.
   */

   public void setComplexList(PropertyInfo pi, ComplexValueList value)
   {
      DataType dt = value.getDataType();

      // Same retyping as in setBasicList, for a list whose item type is ComplexType.undefined.
      if (dt.isList() && dt.getItemType() == ComplexType.undefined &&
          pi.getType().isComplexList())
      {
         value.withType(pi.getType());
      }

      setValue(pi, value);
   }

   /**
      Sets the value of a non-nullable DayTimeDuration property.
   */

   public void setDayTimeDuration(PropertyInfo pi, DayTimeDuration value)
   {
      checkNotNullable(value, "setDayTimeDuration");
      setValue(pi, value);
   }

   /**
      Sets the value of a non-nullable Decimal property.
   */

   public void setDecimal(PropertyInfo pi, BigDecimal value)
   {
      checkNotNullable(value, "setDecimal");
      DecimalValue dv = DecimalValue.of(value);
      setValue(pi, dv);
   }

   /**
      Sets the default values of all properties that do not already have values assigned.
   */

   public void setDefaults()
   {
      // Structural properties
      {
         PropertyInfoList pi_list = getStructureType().getStructuralProperties();
         int pi_count = pi_list.length();
         for (int pi_index = 0; pi_index < pi_count; pi_index++)
         {
            PropertyInfo pi = pi_list.get(pi_index);
            DataType type = pi.getType();

            if (!hasValue(pi))
            {
               DataValue defaultValue = pi.getDefaultValue();
               if (defaultValue != null)
               {
                  setRequiredValue(pi, defaultValue);
               }
               else if (pi.isNullable())
               {
                  // An explicit null marks the property as set, so hasValue becomes true.
                  setValue(pi, null);
               }
               else if (type.isList())
               {
                  if (type.isBasicList())
                  {
                     setBasicList(pi, new DataValueList().withType(type));
                  }
                  else if (type.isComplexList())
                  {
                     setComplexList(pi, new ComplexValueList().withType(type));
                  }
                  else if (type.isEntityList())
                  {
                     setEntityList(pi, new EntityValueList().withType(type));
                  }
               }
               else if (type.isComplex())
               {
                  ComplexValue complex = ComplexValue.ofType(pi.getComplexType());
                  setComplex(pi, complex);
               }
            }

            // This is checked after the assignment above so that newly created complex values are
            // filled too. hasValue alone is not enough, since a nullable complex property may hold
            // null.
            if (hasValue(pi) && type.isComplex())
            {
               ComplexValue nullableComplex = getNullableComplex(pi);

               if (nullableComplex != null)
               {
                  nullableComplex.setDefaults();
               }
            }
         }
      }

      // Navigation properties
      {
         PropertyInfoList navigationList = getStructureType().getNavigationProperties();
         int navigationCount = navigationList.length();

         for (int navigationIndex = 0; navigationIndex < navigationCount; navigationIndex++)
         {
            PropertyInfo navigationPi = navigationList.get(navigationIndex);
            DataType navigationType = navigationPi.getType();

            // Only navigation values that are already present are visited; unset navigation
            // properties stay unset.
            if (hasValue(navigationPi))
            {
               if (navigationType.isEntity())
               {
                  EntityValue entity = getNullableEntity(navigationPi);

                  if (entity != null)
                  {
                     entity.setDefaults();
                  }
               }
               else if (navigationType.isEntityList())
               {
                  // hasValue is true here, so getEntityList returns the stored list and does not
                  // create one.
                  EntityValueList entityList = getEntityList(navigationPi);
                  int entityCount = entityList.length();
                  for (int entityIndex = 0; entityIndex < entityCount; entityIndex++)
                  {
                     EntityValue listEntity = entityList.get(entityIndex);
                     listEntity.setDefaults();
                  }
               }
            }
         }
      }
   }

   /**
      Sets the value of a non-nullable Double property.
   */

   public void setDouble(PropertyInfo pi, double value)
   {
      DoubleValue dv = DoubleValue.of(value);
      setValue(pi, dv);
   }

   /**
      Sets the value of a specific dynamic attribute and property.
   */

   public void setDynamic(String name, DataValue value)
   {
      // prepareToSet runs before the map changes, as in setValue.
      prepareToSet();
      getDynamicProperties().set(name, value);
   }

   /**
      Sets the dynamic properties map.
   */

   public void setDynamicProperties(DataValueMap value)
   {
      // Stores the given map object itself, without calling prepareToSet. Null is allowed, and a
      // fresh empty map is then created on the next access.
      my_dynamic = value;
   }

   /**
      Sets the value of an entity property.
   */

   public void setEntity(PropertyInfo pi, EntityValue value)
   {
      checkNotNullable(value, "setEntity");
      setValue(pi, value);
   }

   /**
      Sets the value of an entity list property.
   */

   public void setEntityList(PropertyInfo pi, EntityValueList value)
   {
      DataType dt = value.getDataType();

      // Same retyping as in setBasicList, for a list whose item type is EntityType.undefined.
      if (dt.isList() && dt.getItemType() == EntityType.undefined &&
          pi.getType().isEntityList())
      {
         value.withType(pi.getType());
      }

      setValue(pi, value);
   }

   /**
      Sets the value of a non-nullable enumeration property.
   */

   public void setEnum(PropertyInfo pi, EnumValue value)
   {
      checkNotNullable(value, "setEnum");
      setValue(pi, value);
   }

   /**
      Sets the value of a non-nullable Float property.
   */

   public void setFloat(PropertyInfo pi, float value)
   {
      FloatValue dv = FloatValue.of(value);
      setValue(pi, dv);
   }

   /**
      Sets the value of a global date and time property.
   */

   public void setGlobalDateTime(PropertyInfo pi, GlobalDateTime value)
   {
      checkNotNullable(value, "setGlobalDateTime");
      setValue(pi, value);
   }

   /**
      Sets the value of a non-nullable GUID property.
   */

   public void setGuid(PropertyInfo pi, GuidValue value)
   {
      checkNotNullable(value, "setGuid");
      setValue(pi, value);
   }

   /**
      Sets the value of a non-nullable Integer property.
   */

   public void setInt(PropertyInfo pi, int value)
   {
      IntValue dv = IntValue.of(value);
      setValue(pi, dv);
   }

   /**
      Sets the value of a non-nullable Integer property.
   */

   public void setInteger(PropertyInfo pi, BigInteger value)
   {
      checkNotNullable(value, "setInteger");
      IntegerValue dv = IntegerValue.of(value);
      setValue(pi, dv);
   }

   /**
      Sets the value of a local date property.
   */

   public void setLocalDate(PropertyInfo pi, LocalDate value)
   {
      setValue(pi, value);
   }

   /**
      Sets the value of a local date&time property.
   */

   public void setLocalDateTime(PropertyInfo pi, LocalDateTime value)
   {
      checkNotNullable(value, "setLocalDateTime");
      setValue(pi, value);
   }

   /**
      Sets the value of a local time property.
   */

   public void setLocalTime(PropertyInfo pi, LocalTime value)
   {
      checkNotNullable(value, "setLocalTime");
      setValue(pi, value);
   }

   /**
      Sets the value of a non-nullable Long property.
   */

   public void setLong(PropertyInfo pi, long value)
   {
      LongValue dv = LongValue.of(value);
      setValue(pi, dv);
   }

   void setMy_data(DataValueList value)
   {
      my_data_ = value;
   }

   void setMy_has(BooleanList value)
   {
      my_has_ = value;
   }

   /**
      Sets a property to null.
   */

   public void setNull(PropertyInfo pi)
   {
      setValue(pi, null);
   }

   /**
      Sets the value of a nullable Binary property.
   */

   public void setNullableBinary(PropertyInfo pi, byte[] value)
   {
      BinaryValue dv = BinaryValue.ofNullable(value);
      setValue(pi, dv);
   }

   /**
      Sets the value of a nullable Boolean property.
   */

   public void setNullableBoolean(PropertyInfo pi, Boolean value)
   {
      BooleanValue dv = BooleanValue.ofNullable(value);
      setValue(pi, dv);
   }

   /**
      Sets the value of a nullable Byte property.
   */

   public void setNullableByte(PropertyInfo pi, Byte value)
   {
      ByteValue dv = ByteValue.ofNullable(value);
      setValue(pi, dv);
   }

   /**
      Sets the value of a nullable Char property.
   */

   public void setNullableChar(PropertyInfo pi, Character value)
   {
      CharValue dv = CharValue.ofNullable(value);
      setValue(pi, dv);
   }

   /**
      Sets the value of a nullable complex property.
   */

   public void setNullableComplex(PropertyInfo pi, ComplexValue value)
   {
      setValue(pi, value);
   }

   /**
      Sets the value of a nullable DayTimeDuration property.
   */

   public void setNullableDayTimeDuration(PropertyInfo pi, DayTimeDuration value)
   {
      setValue(pi, value);
   }

   /**
      Sets the value of a nullable Decimal property.
   */

   public void setNullableDecimal(PropertyInfo pi, BigDecimal value)
   {
      DecimalValue dv = DecimalValue.ofNullable(value);
      setValue(pi, dv);
   }

   /**
      Sets the value of a nullable Double property.
   */

   public void setNullableDouble(PropertyInfo pi, Double value)
   {
      DoubleValue dv = DoubleValue.ofNullable(value);
      setValue(pi, dv);
   }

   /**
      Sets the value of a nullable entity property.
   */

   public void setNullableEntity(PropertyInfo pi, EntityValue value)
   {
      setValue(pi, value);
   }

   /**
      Sets the value of a nullable enumeration property.
   */

   public void setNullableEnum(PropertyInfo pi, EnumValue value)
   {
      setValue(pi, value);
   }

   /**
      Sets the value of a nullable Float property.
   */

   public void setNullableFloat(PropertyInfo pi, Float value)
   {
      FloatValue dv = FloatValue.ofNullable(value);
      setValue(pi, dv);
   }

   /**
      Sets the value of a nullable global date and time property.
   */

   public void setNullableGlobalDateTime(PropertyInfo pi, GlobalDateTime value)
   {
      setValue(pi, value);
   }

   /**
      Sets the value of a nullable GUID property.
   */

   public void setNullableGuid(PropertyInfo pi, GuidValue value)
   {
      setValue(pi, value);
   }

   /**
      Sets the value of a nullable Integer property.
   */

   public void setNullableInt(PropertyInfo pi, Integer value)
   {
      IntValue dv = IntValue.ofNullable(value);
      setValue(pi, dv);
   }

   /**
      Sets the value of a nullable Integer property.
   */

   public void setNullableInteger(PropertyInfo pi, BigInteger value)
   {
      IntegerValue dv = IntegerValue.ofNullable(value);
      setValue(pi, dv);
   }

   /**
      Sets the value of a nullable local date property.
   */

   public void setNullableLocalDate(PropertyInfo pi, LocalDate value)
   {
      setValue(pi, value);
   }

   /**
      Sets the value of a nullable local date&time property.
   */

   public void setNullableLocalDateTime(PropertyInfo pi, LocalDateTime value)
   {
      setValue(pi, value);
   }

   /**
      Sets the value of a nullable local time property.
   */

   public void setNullableLocalTime(PropertyInfo pi, LocalTime value)
   {
      setValue(pi, value);
   }

   /**
      Sets the value of a nullable Long property.
   */

   public void setNullableLong(PropertyInfo pi, Long value)
   {
      LongValue dv = LongValue.ofNullable(value);
      setValue(pi, dv);
   }

   /**
      Sets the value of a nullable Short property.
   */

   public void setNullableShort(PropertyInfo pi, Short value)
   {
      ShortValue dv = ShortValue.ofNullable(value);
      setValue(pi, dv);
   }

   /**
      Sets the value of a nullable string property.
   */

   public void setNullableString(PropertyInfo pi, String value)
   {
      StringValue dv = StringValue.ofNullable(value);
      setValue(pi, dv);
   }

   /**
      Sets the value of a nullable unsigned byte property.
   */

   public void setNullableUnsignedByte(PropertyInfo pi, Integer value)
   {
      UnsignedByte dv = UnsignedByte.ofNullable(value);
      setValue(pi, dv);
   }

   /**
      Sets the value of a nullable unsigned short property.
   */

   public void setNullableUnsignedShort(PropertyInfo pi, Integer value)
   {
      UnsignedShort dv = UnsignedShort.ofNullable(value);
      setValue(pi, dv);
   }

   /**
      Sets the value of a nullable YearMonthDuration property.
   */

   public void setNullableYearMonthDuration(PropertyInfo pi, YearMonthDuration value)
   {
      setValue(pi, value);
   }

   /**
      Sets the value of a non-nullable property.
   */

   public void setRequiredValue(PropertyInfo pi, DataValue value)
   {
      setValue(pi, value);
   }

   /**
      Sets the value of a non-nullable Short property.
   */

   public void setShort(PropertyInfo pi, short value)
   {
      ShortValue dv = ShortValue.of(value);
      setValue(pi, dv);
   }

   /**
      Sets the value of a non-nullable String property.
   */

   public void setString(PropertyInfo pi, String value)
   {
      checkNotNullable(value, "setString");
      StringValue dv = StringValue.of(value);
      setValue(pi, dv);
   }

   /**
      Sets the value of a non-nullable unsigned byte property.
   */

   public void setUnsignedByte(PropertyInfo pi, int value)
   {
      UnsignedByte dv = UnsignedByte.of(value);
      setValue(pi, dv);
   }

   /**
      Sets the value of an unsigned short property.
   */

   public void setUnsignedShort(PropertyInfo pi, int value)
   {
      UnsignedShort dv = UnsignedShort.of(value);
      setValue(pi, dv);
   }

   /**
      Sets the value of a property.
   */

   public void setValue(PropertyInfo pi, DataValue value)
   {
      // The id is validated before anything else. A PropertyInfo from another type or another
      // metadata document fails with a UsageException and leaves this value untouched.
      int id = checkID(pi);

      if (value == null)
      {
         // A null for a stream property is ignored, so the StreamLink placed by dataInit always
         // stays in its slot.
         if (pi.isStream())
         {
            return;
         }

         // A null for a non-nullable property is stored and flagged as set without
         // checkPropertySet. getValue then returns null for it, and getRequiredValue rejects it
         // with a CastException.
         if (!pi.isNullable())
         {
            prepareToSet();
            getMy_data().setNullable(id, value);
            getMy_has().set(id, true);
            return;
         }
      }

      // The checks run before prepareToSet, so a rejected value neither reaches prepareToSet nor
      // changes the slot.
      checkPropertySet(pi, value);

      prepareToSet();
      getMy_data().setNullable(id, value);
      // The data slot and the has flag are written together, so hasValue always agrees with what
      // was stored.
      getMy_has().set(id, true);
   }

   /**
      Sets the value path.
   */

   public void setValuePath(String value)
   {
      valuePath_ = value;
   }

   /**
      Sets the value of a non-nullable YearMonthDuration property.
   */

   public void setYearMonthDuration(PropertyInfo pi, YearMonthDuration value)
   {
      checkNotNullable(value, "setYearMonthDuration");
      setValue(pi, value);
   }

   /**
      Unsets a property so that it no longer has a value.
   */

   public void unset(PropertyInfo pi)
   {
      int id = checkID(pi);

      // Stream properties cannot be unset; their link from dataInit is kept and their has flag
      // stays true.
      if (pi.isStream())
      {
         return;
      }

      // Clearing the slot as well as the flag makes getValueIfAvailable, which reads the slot
      // directly, return null after an unset. No prepareToSet call is made here.
      getMy_data().setNullable(id, null);
      getMy_has().set(id, false);
   }

   /**
    * Builds the link that dataInit places in each stream property's slot, tied to the owning type
    * and the property.
    */
   private static StreamLink createStreamLink(StructureType owningType, PropertyInfo streamProperty)
   {
      StreamLink x = new StreamLink();
      x.setOwningType(owningType);
      x.setStreamProperty(streamProperty);

      return x;
   }

   /**
    * Created lazily by getDynamicProperties; null means no map has been accessed, copied or
    * assigned yet.
    */
   private DataValueMap my_dynamic;
   /**
    * One slot per property id. A null slot means either unset or set to null, and my_has_ tells
    * the two apart.
    */
   private DataValueList my_data_;
   /**
    * Parallel to my_data_: true once a property has been set, even if set to null.
    */
   private BooleanList my_has_;
   private String valuePath_;
}
