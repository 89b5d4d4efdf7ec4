package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.LongDefault;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.LongMath;
import com.sap.xscript.core.NullableByte;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NullableLong;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableShort;
import com.sap.xscript.core.NumberParser;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UntypedList;

//  EnumType represents an enum type in Entity Data Model.
//
@SuppressWarnings("checkstyle:TypeName")
public class EnumType extends DataType {

  static final String ALLOWED_VALUES = "Org.OData.Validation.V1.AllowedValues";
  static final String SYMBOLIC_NAME = "Org.OData.Core.V1.SymbolicName";

  private boolean canBeRemoved_ = false;
  private boolean isRemoved_ = false;

  // Placeholder enum type for undefined values.
  @SuppressWarnings("checkstyle:VisibilityModifier")
  public static final EnumType undefined =
    createBasic("undefined",
      EnumValueMap.empty,
      EnumValueList.empty,
      false,
      "undefined",
      unknown);

  // The unqualified name of the enum type.
  private String localName_ = "";

  // The fully qualified name of the enum type.
  private String qualifiedName_ = "";

  // A collection of annotations.
  private AnnotationMap _annotations_;

  // location in source code
  private int sourceLine_ = 0;

  // If true then the enum type is an extension.
  private boolean isExtension_ = false;

  // If true then the enum type is inferred.
  private boolean isInferred_ = false;

  // isFlags is true if and only if the data type is a flags enumeration.
  private boolean isFlags_ = false;

  // isClientOnly is true if and only if the data type is client-only.
  private boolean isClientOnly_ = false;

  // True for open enum types (see openSimple).
  private boolean isOpenType_ = false;

  // The list of enum values
  private EnumValueList memberList_;

  // Map from member name to enum value
  private EnumValueMap memberMap_;

  // True once the member cache has been set up.
  private boolean hasCache = false;

  // minimum/maximum integer value
  private int minCached = 0;
  private int maxCached = 0;

  // Member cache (dense list of DataValues indexed by int value - minCached)
  // Only set up if all member values fit in an int and are densely packed.
  private DataValueList memberCache = DataValueList.empty;

  // Indicates that enum is a simple type by reusing AllowedValues constraint
  private boolean addToSimple_ = false;

  // The list of global terms (for converting to SimpleType)
  private AnnotationTermMap globalTerms_;

  @SuppressWarnings("checkstyle:Indentation")
  private static EnumType createBasic(
    String name,
    EnumValueMap memberMap,
    EnumValueList memberList,
    boolean flags,
    String qualifiedName,
    DataType derivedFrom
  ) {
    final EnumType enumType = new EnumType();
    enumType.setLocalName(name);
    enumType.setMemberMap(memberMap);
    enumType.setMemberList(memberList);
    enumType.setFlags(flags);
    enumType.setQualifiedName(qualifiedName);
    enumType.setDerivedFrom(derivedFrom);
    return enumType;
  }

  //  Create a new member of specified name without value.
  //  Returns the new member.
  //
  //  @example
  //    let et = new EnumType()
  //    et.createMember('one')
  //    /* enum { one = 1 } */
  //    et.createMember('two')
  //    /* enum { one = 1, two = 2 } */
  //
  public EnumValue createMember(
    String name
    ) {
    return createMember(name, null, null);
  }

  //  Create a new member of specified name and value.
  //  Returns the new member.
  //
  //  @example
  //    let et = new EnumType()
  //    et.createMember('one', 1)
  //    /* enum { one = 1 } */
  //    et.createMember('two', 2)
  //    /* enum { one = 1, two = 2 } */
  //
  public EnumValue createMember(
    String name, Long numberValue
    ) {
    return createMember(name, numberValue, null);
  }

  //  Create a new member of specified name, number value and string value.
  //  The string-value can be used to override or specify the string enum value.
  //  Returns the new member.
  //
  //  @example
  //    let et = new EnumType()
  //    et.createMember('one', 1, 'one')
  //    /* enum { one = 1 } */
  //    et.createMember('two', 2, 'two')
  //    /* enum { one = 1, two = 2 } */
  //
  @SuppressWarnings("checkstyle:MethodLength")
  public EnumValue createMember(
    String name, Long numberValue, String stringValue
    ) {
    final DataType derivedFrom = this.getDerivedFrom();
    // Code 1 is the string type, matching the switches below.
    final boolean isString = derivedFrom.getCode() == 1;
    // Only string-based enums keep a separate string value, which defaults to the member name. For
    // numeric underlying types stringValue is ignored and the name is used.
    final String stringText = isString ? StringDefault.ifNull(stringValue, name) : name;

    if (numberValue != null) {
      final long numberLong = NullableLong.getValue(numberValue);

      long min = 0L;
      long max = 0L;

      // An explicit value must fit the underlying type. A string-based enum accepts any
      // non-negative long, and any other type code throws.
      switch (derivedFrom.getCode()) {
      case DataType.BYTE: // byte
        min = -128L; max = 127L; break;
      case DataType.SHORT: // short
        min = -32768L; max = 32767L; break;
      case DataType.INT: // int
        min = -2147483648L; max = 2147483647L; break;
      case DataType.LONG: // long
        min = Long.MIN_VALUE; max = Long.MAX_VALUE; break;
      case DataType.UNSIGNED_BYTE: // unsigned byte
        min = 0L; max = 255L; break;
      case DataType.UNSIGNED_SHORT: // unsigned short
        min = 0L; max = 65535L; break;
      case DataType.STRING: // string
        min = 0L; max = Long.MAX_VALUE; break;
      default:
        throw new UndefinedException();
      }

      // An out-of-range value is reported through Assert.error. For example, 200 on a byte enum
      // reports "outside valid range (-128..127)".
      if ((numberLong < min) || (numberLong > max)) {
        Assert.error(CharBuffer.join3(CharBuffer.join3(CharBuffer.join3(CharBuffer.join2("Member value (", LongFunction.toString(numberLong)),
          ") is outside valid range (", LongFunction.toString(min)), "..", LongFunction.toString(max)), ") for underlying type: ",
          derivedFrom.getName()));
      }

      // The member goes into both the name map and the ordered list. Every add and delete keeps
      // the two collections in step.
      final EnumValue member = new EnumValue(numberLong, stringText, this, name);
      this.getMemberMap().add(member);
      this.getMemberList().add(member);
      return member;
    }
    else {
      // Find unused value
      int value = 1;
      // Each pass scans every member for the current candidate. The loop ends only when it finds a
      // candidate that no member uses.
      for (; ; ) {
        boolean isUsed = false;
        final EnumValueList memberList = this.getMemberList();
        final int n = memberList.length();
        for (int i = 0; i < n; i++) {
          final EnumValue member = memberList.get(i);
          if (member.longValue() == value) {
            isUsed = true;
            break;
          }
        }

        if (!isUsed) {
          final EnumValue member = new EnumValue(value, stringText, this, name);
          this.getMemberMap().add(member);
          this.getMemberList().add(member);
          return member;
        }

        // Flags candidates run 1, 2, 4, ... up to the largest power of two the underlying type
        // holds, then 0. For example, a flags byte enum with members 1 and 2 gets 4 next, and
        // after 64 the candidate becomes 0.
        if (this.isFlags()) {
          // In flags mode the candidate values are powers of two.
          long max = 0;

          switch (derivedFrom.getCode()) {
          case DataType.BYTE: // byte
            max = 64L; break;
          case DataType.SHORT: // short
            max = 16384L; break;
          case DataType.INT: // int
            max = 1073741824L; break;
          case DataType.LONG: // long
            max = 4611686018427387904L; break;
          case DataType.UNSIGNED_BYTE: // unsigned byte
            max = 128L; break;
          case DataType.UNSIGNED_SHORT: // unsigned short
            max = 32768L; break;
          case DataType.STRING: // string
            max = 4611686018427387904L; break;
          default:
            throw new UndefinedException();
          }

          // The "max" is the largest actual value to be used, if we reach the limit we use 0 to avoid overflow and wraparound
          value = value > 0 && value >= max ? 0 : value * 2;
        }
        else {
          // Plain candidates run 1, 2, 3, ... up to the type's maximum, then 0. For example,
          // members 1, 2 and 4 make 3 the next value.
          long max = 0;

          switch (derivedFrom.getCode()) {
          case DataType.BYTE: // byte
            max = 127L; break;
          case DataType.SHORT: // short
            max = 32767L; break;
          case DataType.INT: // int
            max = 2147483647L; break;
          case DataType.LONG: // long
            max = Long.MAX_VALUE; break;
          case DataType.UNSIGNED_BYTE: // unsigned byte
            max = 255L; break;
          case DataType.UNSIGNED_SHORT: // unsigned short
            max = 65535L; break;
          case DataType.STRING: // string
            max = Long.MAX_VALUE; break;
          default:
            throw new UndefinedException();
          }

          // The "max" is the largest actual value to be used, if we reach the limit we use 0 to avoid overflow and wraparound
          value = value > 0 && value >= max ? 0 : value + 1;
        }
      }
    }
  }

  //  Delete the member of specified name, does nothing if such member does not exist.
  //
  //  @example
  //    let et = new EnumType()
  //    et.createMember('one', 1)
  //    et.createMember('two', 2)
  //    et.createMember('three', 3)
  //    et.findMember('two')
  //    /* (EnumValue) */
  //    et.deleteMember('two')
  //    et.findMember('two')
  //    /* null */
  //
  public void deleteMember(
    String name
    ) {
    // Unknown names are ignored. A found member is removed from both the map and the list.
    final EnumValue member = this.getMemberMap().get(name);
    if (member != null) {
      Ignore.valueOf_boolean(this.getMemberMap().remove(name));

      int index = this.getMemberList().indexOf(member);
      if (index != -1) {
        this.getMemberList().removeAt(index);
      }

      final boolean addToSimple = this.getAddToSimple();
      final DataType derivedFrom = this.getDerivedFrom();
      final AnnotationTermMap globalTerms = this.getGlobalTerms();

      // Only enums built by openSimple have addToSimple and global terms set. So only they mirror
      // the deletion into the SimpleType's AllowedValues annotation, matching entries by
      // SymbolicName.
      if (addToSimple && (derivedFrom instanceof SimpleType) && (globalTerms != null)) {
        // Remove the matching allowed value from the SimpleType
        final SimpleType simpleType = (SimpleType)derivedFrom;
        final AnnotationTerm allowedValuesTerm = globalTerms.getRequired(ALLOWED_VALUES);
        final Annotation allowedValues = simpleType.getAnnotations().getRequired(allowedValuesTerm.getQualifiedName());

        @SuppressWarnings("checkstyle:Indentation")
        final ComplexValueList allowedValueList = Any_as_data_ComplexValueList.cast(allowedValues.getValue());

        index = 0;
        final int n = allowedValueList.length();
        for (int i = 0; i < n; i++) {
          final ComplexValue allowedValue = allowedValueList.get(i);

          final AnnotationTerm symbolicNameTerm = globalTerms.getRequired(SYMBOLIC_NAME);
          final Annotation symbolicName = allowedValue.getAnnotations().get(symbolicNameTerm.getQualifiedName());
          if ((symbolicName != null) && (symbolicName.getValue() instanceof StringValue) && StringOperator.equal(StringValue.unwrap(symbolicName.getValue()), name)) {
            // index follows i, so this removes the first entry whose SymbolicName equals the
            // deleted name. Later entries with the same name stay.
            allowedValueList.removeAt(index);
            break;
          }

          index++;
        }
      }
    }
  }

  //  Returns a new DataValueList with all elements of the specified list converted to suitable enum values.
  //
  public DataValueList dynamicList(
    ListBase list
    ) {
    // The result has one item per input item, and null items stay null.
    final DataValueList result =
      new DataValueList(list.length())
      .withItemType(this);

    final UntypedList untyped = list.getUntypedList();

    final int n = untyped.length();
    for (int i = 0; i < n; i++) {
      final Object original = untyped.get(i);

      EnumValue transformed = null;

      if (original != null) {
        final DataValue value = Any_as_data_DataValue.cast(original);
        // Only integer-coded values convert. Unsigned byte and unsigned short are widened to int,
        // and any other type throws.
        switch (value.getDataType().getCode()) {
        case DataType.BYTE: // byte
          transformed = this.withByte(ByteValue.unwrap(value)); break;
        case DataType.SHORT: // short
          transformed = this.withShort(ShortValue.unwrap(value)); break;
        case DataType.INT: // int
          transformed = this.withInt(IntValue.unwrap(value)); break;
        case DataType.LONG: // long
          transformed = this.withLong(LongValue.unwrap(value)); break;
        case DataType.UNSIGNED_BYTE: // unsigned byte
          transformed = this.withInt(UnsignedByte.unwrap(value)); break;
        case DataType.UNSIGNED_SHORT: // unsigned short
          transformed = this.withInt(UnsignedShort.unwrap(value)); break;
        default:
          throw UndefinedException.withMessage(CharBuffer.join2(CharBuffer.join2("Expected integer value for conversion to EnumValue but found `",
            ObjectFunction.toString(value.getDataType())), "'."));
        }
      }

      result.addNullable(transformed);
    }

    return result;
  }

  //  Returns an enum value having the specified name or numeric value;
  //  for flag enum types 'name' can also be a comma-separated list of member names: 'one,three';
  //  returns null if no such value exists.
  //
  //  @example
  //    let et = new EnumType()
  //    et.createMember('one', 1)
  //    et.findMember('one')
  //    et.findMember('1')
  //    /* 1 */
  //    et.findMember('xxx')
  //    /* null */
  //
  public EnumValue findMember(
    String name
    ) {
    // Exact name lookup comes first, so a member literally named "1" wins over a member whose
    // value is 1.
    EnumValue member = this.getMemberMap().get(name);
    if (member == null) {
      // Combine comma-separated member names for flags: "name_a,name_b,name_c..."
      if (this.isFlags()) {
        // Each comma-separated part is resolved recursively, so parts may be names or numbers. One
        // unknown part makes the whole lookup return null. For example, with one=1 and three=4,
        // "one,three" gives 5.
        int index = StringFunction.indexOf(name, ",");
        if (index != -1) {
          long result = 0L;
          final StringList memberList = StringList.split(name, ",");
          final int n = memberList.length();
          for (int i = 0; i < n; i++) {
            final String nameAtIndex = memberList.get(i);
            final EnumValue atIndex = this.findMember(nameAtIndex);
            if (atIndex == null) {
              return null;
            }

            result |= atIndex.longValue();
          }

          // An existing member with the combined value is returned if there is one. Otherwise the
          // result is a new value that is not in the member list.
          return this.withNumberOrNull(result);
        }
      }
      // Numeric names are looked up by value
      if (NumberParser.isInt(name)) {
        final int value = NullableInt.getValue(NumberParser.parseInt(name));
        final int originalValue = value;
        final int min = this.minCached;
        final int max = this.maxCached;

        if ((originalValue >= min) && (originalValue <= max)) {
          final int index = originalValue - min;
          final DataValue cached = this.memberCache.getNullable(index);

          if (cached != null) {
            return Any_as_data_EnumValue.cast(cached);
          }
        }

        return this.withNumberOrNull(originalValue);
      }
      else if (NumberParser.isLong(name)) {
        final long value = NullableLong.getValue(NumberParser.parseLong(name));
        return this.withNumberOrNull(value);
      }
      return null;
    }
    else {
      return member;
    }
  }

  final boolean getAddToSimple() {
    return this.addToSimple_;
  }

  public Annotation getAnnotation(
    String term
    ) {
    return this.getAnnotations().getRequiredForCaller(term, this);
  }

  public AnnotationList getAnnotationList() {
    return this.getAnnotations().values();
  }

  public AnnotationMap getAnnotationMap() {
    return this.getAnnotations();
  }

  /**
   * The annotation map is created on first access, so this never returns null.
   */
  public AnnotationMap getAnnotations() {
    AnnotationMap map = this.get_annotations();
    if (map == null) {
      map = new AnnotationMap();
      this.set_annotations(map);
    }
    return map;
  }

  public final boolean getCanBeRemoved() {
    return this.canBeRemoved_;
  }

  @Override
  public int getCode() {
    return 45;
  }
  public DataType getDerivedFrom() {
    return this.getBaseType();
  }

  final AnnotationTermMap getGlobalTerms() {
    return this.globalTerms_;
  }

  public final String getLocalName() {
    return this.localName_;
  }

  //  Returns an enum value having the specified name or value;
  //  throws an exception if no such value exists.
  //
  //  @example
  //    let et = new EnumType()
  //    et.createMember('one', 1)
  //    et.getMember('one')
  //    et.getMember('1')
  //    /* 1 */
  //    et.getMember('xxx')
  //    /* throws UndefinedException */
  //
  public EnumValue getMember(
    String name
    ) {
    final EnumValue member = this.findMember(name);
    if (member != null) {
      return member;
    }
    else {
      throw UndefinedException.withMessage(CharBuffer.join5("No member with name '", name, "' was found in enum type '", this.getQualifiedName(), "'."));
    }
  }

  public final EnumValueList getMemberList() {
    return CheckProperty.isDefined(this, "memberList", this.memberList_);
  }
  public final EnumValueMap getMemberMap() {
    return CheckProperty.isDefined(this, "memberMap", this.memberMap_);
  }

  // Returns the name of the data type.
  //
  @Override
  public String getName() {
    return this.getQualifiedName();
  }

  // Returns the fully qualified name of the data type.
  //
  public final String getQualifiedName() {
    return this.qualifiedName_;
  }

  //  Returns the line number where this type was defined in the source code.
  //
  //  @example
  //    let et = new EnumType()
  //    et.setSourceLine(1)
  //    et.getSourceLine()
  //    /* 1 */
  //
  public final int getSourceLine() {
    return this.sourceLine_;
  }

  private final AnnotationMap get_annotations() {
    synchronized(this) {
      return this._annotations_;
    }
  }

  public final boolean isClientOnly() {
    return this.isClientOnly_;
  }

  @Override
  public boolean isDerived() {
    return true;
  }

  public final boolean isExtension() {
    return this.isExtension_;
  }

  // Returns true if this is a flags enumeration.
  //
  public final boolean isFlags() {
    return this.isFlags_;
  }

  public final boolean isInferred() {
    return this.isInferred_;
  }
  public final boolean isOpenType() {
    return this.isOpenType_;
  }

  public final boolean isRemoved() {
    return this.isRemoved_;
  }

  public static EnumType openSimple(
    SimpleType simpleType, AnnotationTermMap globalTerms
    ) {
    // The open enum starts with no members and takes its names and base type from the SimpleType.
    final EnumType enumType = createOpen(simpleType.getLocalName(), new EnumValueMap(), globalTerms, new EnumValueList(), simpleType.getQualifiedName(), simpleType, true);

    final AnnotationTerm allowedValuesTerm = globalTerms.getRequired(ALLOWED_VALUES);
    final AnnotationTerm symbolicNameTerm = globalTerms.getRequired(SYMBOLIC_NAME);

    Annotation allowedValuesOrNull = simpleType.getAnnotations().get(allowedValuesTerm.getQualifiedName());

    // A missing AllowedValues annotation is created on the SimpleType itself. This is what lets
    // deleteMember later find it through getRequired.
    if ((allowedValuesOrNull == null) ) {
      final Annotation tmpAnn = createAnnotation(allowedValuesTerm);
      simpleType.getAnnotations().set(allowedValuesTerm.getQualifiedName(), tmpAnn);
      allowedValuesOrNull = tmpAnn;
    }

    final Annotation allowedValues = NullableObject.getValue(allowedValuesOrNull);

    // A non-list explicit value is replaced by an empty list typed by the term.
    if (!(allowedValues.getExplicitValue() instanceof ComplexValueList)) {
      @SuppressWarnings("checkstyle:Indentation")
      final ComplexValueList tmpList = new ComplexValueList()
        .withType(allowedValuesTerm.getType());
      allowedValues.setExplicitValue(tmpList);
    }

    final ComplexValueList allowedValueList = Any_as_data_ComplexValueList.cast(allowedValues.getValue());

    final ComplexType allowedValueType = Any_as_data_ComplexType.cast(allowedValuesTerm.getType().getItemType());
    final Property allowedValueProp = allowedValueType.getProperty("Value");

    final int n = allowedValueList.length();
    for (int i = 0; i < n; i++) {
      final ComplexValue allowedValue = allowedValueList.get(i);

      final DataValue maybeValue = allowedValue.getOptionalValue(allowedValueProp);
      final Annotation maybeSymbolicNameAnn = allowedValue.getAnnotations().get(symbolicNameTerm.getQualifiedName());
      // Only entries with both a Value and a string SymbolicName become members. Other entries are
      // skipped but stay in the annotation.
      if ((maybeValue != null) && (maybeSymbolicNameAnn != null) && ((maybeSymbolicNameAnn.getValue() instanceof StringValue))) {
        final String symbolicName = StringValue.unwrap(maybeSymbolicNameAnn.getValue());

        final String value = maybeValue.toString();
        // A StringValue entry gets no parsed number and falls back to the member count plus one.
        // For example, if the first two entries were kept, the third gets 3.
        final Long numericValue = (maybeValue instanceof StringValue) ? null : NumberParser.parseLong(value);
        final long longValue = LongDefault.ifNull(numericValue , enumType.getMemberMap().size() + 1);
        final EnumValue enumValue = new EnumValue(longValue, value, enumType, symbolicName);
        enumType.getMemberMap().add(enumValue);
        enumType.getMemberList().add(enumValue);
      }
    }
    // This flag makes deleteMember keep the SimpleType's AllowedValues in sync with the members.
    enumType.setAddToSimple(true);
    return enumType;
  }

  final void setAddToSimple(
    boolean value
    ) {
    this.addToSimple_ = value;
  }

  public final void setCanBeRemoved(
    boolean value
    ) {
    this.canBeRemoved_ = value;
  }

  public final void setClientOnly(
    boolean value
    ) {
    this.isClientOnly_ = value;
  }

  // Sets the underlying type of the enum type.
  //
  public void setDerivedFrom(
    DataType value
    ) {
    this.set_base(value);
  }

  public final void setExtension(
    boolean value
    ) {
    this.isExtension_ = value;
  }
  public final void setFlags(
    boolean value
    ) {
    this.isFlags_ = value;
  }

  final void setGlobalTerms(
    AnnotationTermMap value
    ) {
    this.globalTerms_ = value;
  }

  public final void setInferred(
    boolean value
    ) {
    this.isInferred_ = value;
  }

  public final void setLocalName(
    String value
    ) {
    this.localName_ = value;
  }

  public final void setMemberList(
    EnumValueList value
    ) {
    this.memberList_ = value;
  }

  public final void setMemberMap(
    EnumValueMap value
    ) {
    this.memberMap_ = value;
  }

  public final void setOpenType(
    boolean value
    ) {
    this.isOpenType_ = value;
  }

  public final void setQualifiedName(
    String value
    ) {
    this.qualifiedName_ = value;
  }

  public final void setRemoved(
    boolean value
    ) {
    this.isRemoved_ = value;
  }

  //  Sets the source line of the statement where the enum type was defined.
  //
  public final void setSourceLine(
    int value
    ) {
    this.sourceLine_ = value;
  }

  private final void set_annotations(
    AnnotationMap value
    ) {
    synchronized(this) {
      this._annotations_ = value;
    }
  }

  /**
   * Builds a dense lookup table indexed by value minus min, which withInt and findMember read.
   */
  void setupCache() {
    long min = Long.MAX_VALUE;
    long max = Long.MIN_VALUE;

    final EnumValueList memberList = this.getMemberList();
    final int memberListSize = memberList.length();

    // An empty enum leaves hasCache false and the cache empty.
    if (memberListSize == 0) {
      return;
    }

    // Try int cache
    int n = memberList.length();
    for (int i = 0; i < n; i++) {
      final EnumValue member = memberList.get(i);
      final long value = member.longValue();
      min = LongMath.min(value, min);
      max = LongMath.max(value, max);
    }

    // Out of int bounds
    if ((min < -2147483648L) || (max > 2147483647L)) {
      // Any value outside int range leaves the cache off, and every lookup uses the linear scan.
      return;
    }

    long diff = max - min;

    // Cache is sparsely populated
    if (diff > (4 * memberListSize)) {
      // The table is skipped when the range needs more than four slots per member. Values 1, 2, 4,
      // 8 span 7, which is within 16, and get an 8-slot table. Values 1 and 100 span 99, which
      // exceeds 8, and get none.
      return;
    }

    final int intMin = (int)min;
    final int intMax = (int)max;
    final int intRange = (intMax - intMin) + 1;

    final DataValueList tmpCache = DataValueList.repeat(null, intRange);

    // Members sharing a value overwrite the same slot, so the last one in list order is cached.
    for (int i = 0, ni = memberList.length(); i < ni; i++) {
      final EnumValue val = memberList.get(i);
      final int intValue = val.intValue();

      tmpCache.set(intValue - intMin, val);
    }

    // The fields are assigned only after the table is complete.
    this.hasCache = true;
    this.minCached = intMin;
    this.maxCached = intMax;
    this.memberCache = tmpCache;
  }

  public SimpleType toSimpleType(
    AnnotationTermMap globalTerms
    ) {
    return this.toSimpleType(globalTerms, null);
  }

  @SuppressWarnings("checkstyle:Indentation")
  public SimpleType toSimpleType(
    AnnotationTermMap globalTerms, SimpleType update
    ) {
    if (update != null) {
      final SimpleType tmp = this.toSimpleType(globalTerms);
      Map_addAll_AnnotationMap.call(update.getAnnotations(), tmp.getAnnotations());
      return update;
    }
    else {
      final SimpleType simpleType =
        createSimple(this.getLocalName(), this.getQualifiedName(), this.getDerivedFrom());

      // This term is optional. Its marker annotation is added only when globalTerms defines it.
      final AnnotationTerm cdsEnumTerm = globalTerms.get("com.sap.cloud.server.odata.cds.v1.Enum");
      final AnnotationTerm allowedValuesTerm = globalTerms.getRequired(ALLOWED_VALUES);
      final AnnotationTerm symbolicNameTerm = globalTerms.getRequired(SYMBOLIC_NAME);

      final ComplexType allowedValueType = Any_as_data_ComplexType.cast(allowedValuesTerm.getType().getItemType());
      final ComplexValueList allowedValueList =
        new ComplexValueList()
        .withItemType(allowedValueType);

      final Property allowedValueProp = allowedValueType.getProperty("Value");

      final EnumValueList memberList = this.getMemberList();
      final int memberCount = memberList.length();
      for (int i = 0; i < memberCount; i++) {
        final EnumValue member = memberList.get(i);
        final String name = member.getName();

        final ComplexValue allowedValue = ComplexValue.ofType(allowedValueType);
        allowedValue.setAnnotations(new AnnotationMap());
        // The identity check against BasicType.STRING decides whether Value holds the member's
        // string or its long.
        if (this.getDerivedFrom() == BasicType.STRING) {
          allowedValueProp.setString(allowedValue, member.stringValue());
        }
        else {
          allowedValueProp.setLong(allowedValue, member.longValue());
        }

        // Each allowed value carries the member name as SymbolicName, which openSimple and
        // deleteMember read back.
        final Annotation symbolicName = createAnnotation(symbolicNameTerm, StringValue.of(name));
        allowedValue.getAnnotations().add(symbolicName);

        allowedValueList.add(allowedValue);
      }

      final Annotation allowedValues = createAnnotation(allowedValuesTerm, allowedValueList);
      simpleType.getAnnotations().add(allowedValues);

      if (cdsEnumTerm != null) {
        final Annotation cdsEnum = createAnnotation(cdsEnumTerm);
        simpleType.getAnnotations().add(cdsEnum);
      }

      return simpleType;
    }
  }

  @Override
  public String toString() {
    final AnyMap map = new AnyMap();
    map.set("@type", StringValue.of("EnumType"));
    map.set("name", StringValue.of(this.getQualifiedName()));
    return map.toString();
  }

  public EnumValue withByte(
    byte value
    ) {
    return withInt(value);
  }

  //  Returns the enum value of this enum type for the specific integer 'value'.
  //
  //  @example
  //    let et = new EnumType()
  //    et.createMember('one', 1)
  //    et.withInt(1)
  //    /* 1 */
  //    et.withInt(0)
  //    /* throws UndefinedException */
  //
  public EnumValue withInt(
    int value
    ) {
    // A cache hit skips the linear scan. Misses and empty slots fall back to withNumberOrThrow.
    if (this.hasCache) {
      final int intValue = value;
      final int min = this.minCached;
      final int max = this.maxCached;

      if ((intValue >= min) && (intValue <= max)) {
        final int index = intValue - min;
        final DataValue optional = this.memberCache.getNullable(index);

        if (optional != null) {
          return Any_as_data_EnumValue.cast(optional);
        }
      }
    }

    return this.withNumberOrThrow(value);
  }

  //  Returns the enum value of this enum type for the specific long 'value'.
  //
  //  @example
  //    let et = new EnumType()
  //    et.createMember('one', 1)
  //    et.withLong(1)
  //    /* 1 */
  //    et.withLong(0)
  //    /* throws UndefinedException */
  //
  public EnumValue withLong(
    long value
    ) {
    return this.withNumberOrThrow(value);
  }

  // Returns the enum value for the specific integer 'value'
  // or null if 'value' is null
  //
  public EnumValue withNullableByte(
    Byte value
    ) {
    if (value == null) {
      return null;
    }
    else {
      final byte unwrapped = NullableByte.getValue(value);
      return this.withByte(unwrapped);
    }
  }

  // Returns the enum value for the specific integer 'value'
  // or null if 'value' is null
  //
  public EnumValue withNullableInt(
    Integer value
    ) {
    if (value == null) {
      return null;
    }
    else {
      final int unwrapped = NullableInt.getValue(value);
      return this.withInt(unwrapped);
    }
  }

  // Returns the enum value for the specific integer 'value'
  // or null if 'value' is null
  //
  public EnumValue withNullableLong(
    Long value
    ) {
    if (value == null) {
      return null;
    }
    else {
      final long unwrapped = NullableLong.getValue(value);
      return this.withLong(unwrapped);
    }
  }

  // Returns the enum value for the specific integer 'value'
  // or null if 'value' is null
  //
  public EnumValue withNullableShort(
    Short value
    ) {
    if (value == null) {
      return null;
    }
    else {
      final short unwrapped = NullableShort.getValue(value);
      return this.withShort(unwrapped);
    }
  }

  // Returns value as enum value (a new instance for flags), or null if not found
  //
  private EnumValue withNumberOrNull(
    long value
    ) {
    final EnumValueList memberList = this.getMemberList();
    final int n = memberList.length();
    for (int i = 0; i < n; i++) {
      final EnumValue member = memberList.get(i);
      if (member.longValue() == value) {
        return member;
      }
    }
    // Only flags enums accept unlisted values. The new EnumValue is named by its number and is not
    // added to the members. For example, with members 1 and 4, value 5 yields a new value named
    // "5".
    if (!this.isFlags()) {
      return null;
    }
    else {
      return new EnumValue(value, LongFunction.toString(value), this);
    }
  }

  // Returns value as enum value (a new instance for flags), or throws if not found
  //
  private EnumValue withNumberOrThrow(
    long value
    ) {
    final EnumValueList memberList = this.getMemberList();
    final int n = memberList.length();
    for (int i = 0; i < n; i++) {
      final EnumValue member = memberList.get(i);
      if (member.longValue() == value) {
        return member;
      }
    }
    // Non-flags enums reject any value that no member has.
    if (!this.isFlags()) {
      throw UndefinedException.withMessage(CharBuffer.join4(CharBuffer.join2("No member with value '", LongFunction.toString(value)), "' was found in enum type '", this.getQualifiedName(), "'."));
    }
    else {
      return new EnumValue(value, LongFunction.toString(value), this);
    }
  }

  //  Returns the enum value of this enum type for the specific short 'value'.
  //
  //  @example
  //    let et = new EnumType()
  //    et.createMember('one', 1)
  //    et.withShort(1)
  //    /* 1 */
  //    et.withShort(0)
  //    /* throws UndefinedException */
  //
  public EnumValue withShort(
    short value
    ) {
    return this.withInt(value);
  }

  // Returns the enum value for specific 'value'
  // or null if 'value' is null
  //
  public EnumValue withUnsignedByte(
    UnsignedByte value
    ) {
    // Null passes through as null. Otherwise the unsigned value is looked up as an int, using the
    // cache when present.
    return value == null ? null : this.withInt(value.getValue());
  }

  // Returns the enum value for specific 'value'
  // or null if 'value' is null
  //
  public EnumValue withUnsignedShort(
    UnsignedShort value
    ) {
    return value == null ? null : this.withInt(value.getValue());
  }

  @SuppressWarnings("checkstyle:Indentation")
  private static EnumType createOpen(
    String name,
    EnumValueMap memberMap,
    AnnotationTermMap globalTerms,
    EnumValueList memberList,
    String qualifiedName,
    DataType derivedFrom,
    boolean openType
  ) {
    final EnumType enumType = new EnumType();
    enumType.setLocalName(name);
    enumType.setMemberMap(memberMap);
    enumType.setGlobalTerms(globalTerms);
    enumType.setMemberList(memberList);
    enumType.setQualifiedName(qualifiedName);
    enumType.setDerivedFrom(derivedFrom);
    enumType.setOpenType(openType);
    return enumType;
  }

  @SuppressWarnings("checkstyle:Indentation")
  private static Annotation createAnnotation(
    AnnotationTerm term
  ) {
    final Annotation annotation = new Annotation();
    annotation.setTerm(term);
    return annotation;
  }

  private static SimpleType createSimple(
    String localName, String qualifiedName, DataType derivedFrom
  ) {
    final SimpleType type = new SimpleType();
    type.setLocalName(localName);
    type.setQualifiedName(qualifiedName);
    type.setDerivedFrom(derivedFrom);
    return type;
  }

  @SuppressWarnings("checkstyle:Indentation")
  private static Annotation createAnnotation(
    AnnotationTerm term, DataValue explicitValue
  ) {
    final Annotation annotation = new Annotation();
    annotation.setTerm(term);
    annotation.setExplicitValue(explicitValue);
    return annotation;
  }
}
