/*
 * Describes an enumeration data type. Its named members are kept both as an ordered list and as a
 * name-keyed map, and a flags setting lets values be combined bitwise. Lookups by name use the
 * map, then fall back to comma-separated flag names or to numeric text. Lookups by number scan the
 * list for a member with the same long value. Every numeric overload, whatever its width or
 * nullable form, widens to long and ends in withNumber, and a null nullable input returns null.
 * The base type is stored in the inherited my_base slot through setDerivedFrom.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.NullableByte;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NullableLong;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableShort;
import com.sap.xscript.core.NumberParser;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UndefinedException;

public class EnumType extends DataType
{
    /**
     * Shared instance with an empty member list and map, an unknown base type and no flags. Its
     * local and qualified names are both "undefined".
     */
    public static final EnumType undefined = newEnumType(EnumValueMap.empty, "undefined", EnumValueList.empty, DataType.unknown, false, "undefined");

    private String localName_ = "";
    private String qualifiedName_ = "";
    private AnnotationList annotationList_ = new AnnotationList();
    private AnnotationMap annotationMap_ = new AnnotationMap();
    /**
     * Unlike the name fields, the facets, member list and member map have no initializer and stay
     * null until they are set. newEnumType sets the member list and map but not the facets.
     */
    private TypeFacets typeFacets_;
    private boolean isInferred_ = false;
    private boolean isFlags_ = false;
    private EnumValueList memberList_;
    private EnumValueMap memberMap_;

    private static EnumType newEnumType(EnumValueMap memberMap, String localName, EnumValueList memberList, DataType derivedFrom, boolean flags, String qualifiedName) {
        EnumType enumType = new EnumType();
        enumType.setMemberMap(memberMap);
        enumType.setLocalName(localName);
        enumType.setMemberList(memberList);
        enumType.setDerivedFrom(derivedFrom);
        enumType.setFlags(flags);
        enumType.setQualifiedName(qualifiedName);
        return enumType;
    }

    public AnnotationList getAnnotationList() {
        return annotationList_;
    }

    public AnnotationMap getAnnotationMap() {
        return annotationMap_;
    }

    public int getCode() {
        return 17;
    }

    public DataType getDerivedFrom() {
        // The base type lives in the inherited my_base slot, the same slot that setDerivedFrom
        // writes.
        return (DataType)NullableObject.getValue(getMy_base());
    }

    public String getLocalName() {
        return localName_;
    }

    public EnumValue getMember(String name) {
        // Resolution order is: exact member name, then a comma-separated list for flags types,
        // then decimal text, and otherwise an UndefinedException naming the qualified type.
        EnumValue member = getMemberMap().get(name);
        if (member == null) {
            if (isFlags()) {
                int comma = StringFunction.indexOf(name, ",");
                if (comma != -1) {
                    // Each part is resolved recursively and OR-ed in. With members A=1 and C=4,
                    // the name "A,C" gives 5. withLong then returns the member with value 5 if one
                    // exists, or otherwise a new flags value.
                    long flags = 0L;
                    StringList parts = StringList.split(name, ",");
                    int part_count = parts.length();
                    for (int part_index = 0; part_index < part_count; part_index += 1) {
                        String part = parts.get(part_index);
                        EnumValue partMember = getMember(part);
                        flags |= partMember.longValue();
                    }
                    return withLong(flags);
                }
            }
            // Numeric text is accepted for both flags and plain types. For a plain type, withLong
            // still throws if no member has that value.
            if (NumberParser.isLong(name)) {
                long value = SchemaFormat.toLong(name);
                return withLong(value);
            }
            throw UndefinedException.withMessage(CharBuffer.append5("No member with name '", name, "' was found in enum type '", getQualifiedName(), "'."));
        }
        return (EnumValue)NullableObject.getValue(member);
    }

    public EnumValueList getMemberList() {
        return (EnumValueList)CheckProperty.isDefined(this, "EnumType.memberList", memberList_);
    }

    public EnumValueMap getMemberMap() {
        return (EnumValueMap)CheckProperty.isDefined(this, "EnumType.memberMap", memberMap_);
    }

    public String getName() {
        // Callers get the qualified name here, and the local name is not used.
        return getQualifiedName();
    }

    public String getQualifiedName() {
        return qualifiedName_;
    }

    public TypeFacets getTypeFacets() {
        return (TypeFacets)CheckProperty.isDefined(this, "EnumType.typeFacets", typeFacets_);
    }

    public boolean isDerived() {
        return true;
    }

    public boolean isFlags() {
        return isFlags_;
    }

    public boolean isInferred() {
        return isInferred_;
    }

    public void setDerivedFrom(DataType value) {
        setMy_base(value);
    }

    public void setFlags(boolean value) {
        isFlags_ = value;
    }

    public void setInferred(boolean value) {
        isInferred_ = value;
    }

    public void setLocalName(String value) {
        localName_ = value;
    }

    public void setMemberList(EnumValueList value) {
        memberList_ = value;
    }

    public void setMemberMap(EnumValueMap value) {
        memberMap_ = value;
    }

    public void setQualifiedName(String value) {
        qualifiedName_ = value;
    }

    public void setTypeFacets(TypeFacets value) {
        typeFacets_ = value;
    }

    public String toString() {
        // Describes the type by kind and qualified name only, rendered through AnyMap's string
        // form.
        AnyMap map = new AnyMap();
        map.set("@type", StringValue.of("EnumType"));
        map.set("name", StringValue.of(getQualifiedName()));
        return map.toString();
    }

    public EnumValue withByte(byte value) {
        return withNumber(value);
    }

    public EnumValue withInt(int value) {
        return withNumber(value);
    }

    public EnumValue withLong(long value) {
        return withNumber(value);
    }

    public EnumValue withNullableByte(Byte value) {
        if (value == null) {
            return null;
        }
        byte byteValue = NullableByte.getValue(value);
        return withNumber(byteValue);
    }

    public EnumValue withNullableInt(Integer value) {
        if (value == null) {
            return null;
        }
        int intValue = NullableInt.getValue(value);
        return withNumber(intValue);
    }

    public EnumValue withNullableLong(Long value) {
        if (value == null) {
            return null;
        }
        long longValue = NullableLong.getValue(value);
        return withNumber(longValue);
    }

    public EnumValue withNullableShort(Short value) {
        if (value == null) {
            return null;
        }
        short shortValue = NullableShort.getValue(value);
        return withNumber(shortValue);
    }

    // Flags types accept any combined value that has no member of its own.
    private EnumValue withNumber(long value) {
        // Linear scan: the first member whose long value equals the input wins. If two members
        // share a value, the earlier one in the list is returned.
        EnumValueList member_list = getMemberList();
        int member_count = member_list.length();
        for (int member_index = 0; member_index < member_count; member_index += 1) {
            EnumValue member = member_list.get(member_index);
            if (member.longValue() == value) {
                return member;
            }
        }
        // Plain enums reject unknown numbers, and the message includes both the number and the
        // qualified name.
        if (! isFlags()) {
            throw UndefinedException.withMessage(CharBuffer.append4(CharBuffer.append2("No member with value '", LongFunction.toString(value)), "' was found in enum type '", getQualifiedName(), "'."));
        }
        // The new value uses the decimal number as its name, so 6 becomes a value named "6". It is
        // not added to the member list or the member map.
        return new EnumValue(value, LongFunction.toString(value), this);
    }

    public EnumValue withShort(short value) {
        return withNumber(value);
    }

    public EnumValue withUnsignedByte(UnsignedByte value) {
        if (value == null) {
            return null;
        }
        return withNumber(UnsignedByte.getInt(value));
    }
}
