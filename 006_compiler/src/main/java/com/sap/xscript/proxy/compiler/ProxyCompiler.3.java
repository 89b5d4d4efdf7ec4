package com.sap.xscript.proxy.compiler;
import com.sap.xscript.core.BooleanFunction;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.csdl.CsdlFetcher;
import com.sap.xscript.data.BasicType;
import com.sap.xscript.data.ComplexType;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.DataTypeMap;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EnumType;
import com.sap.xscript.data.Property;
import com.sap.xscript.data.PropertyList;
import com.sap.xscript.data.SimpleType;
import com.sap.xscript.data.StringList;
import com.sap.xscript.data.StructureType;

/**
 * Compiler options are plain flags. complexLists and entityLists gather the types whose list
 * classes are needed, keyed by name. propertyChanges gathers statements that re-bind static
 * metadata properties.
 */
public class ProxyCompiler extends CsdlFetcher {
    private boolean androidParcelable = false;
    private DataTypeMap complexLists = new DataTypeMap();
    private DataTypeMap entityLists = new DataTypeMap();
    private boolean genericLists = false;
    private boolean javaBeanProperties = false;
    private boolean noDefaultValues = false;
    private boolean noRefreshMetadata = false;
    private boolean noThrowUndefined = false;
    private StringList propertyChanges = new StringList();
    private boolean swiftIdentifiable = false;

    /**
     * Appends one proxy class for a complex or entity type to the output buffer. As side effects
     * it records list types, property-change statements and enum converters. It throws
     * ProxyCompilerException for property types it cannot map.
     */
    private void generateStruct(StructureType type) {
        CsdlDocument metadata = getDataService().getMetadata();
        String serviceClass = getServiceClass();
        String metadataClass = CharBuffer.join2(serviceClass, "Metadata");
        String targetClass = targetClassForStructureType(type);
        String prettyProp = targetMetadataForStructureType(type);
        CharBuffer xs = getOutputCode();
        String baseClass = "";
        String javaBaseClass = "";
        // A root type extends the library base class. The Java form of that base is fully
        // qualified because the parcelable #declare line is raw Java. A derived type extends its
        // parent's generated class by plain name.
        if (type.isComplex()) {
            ComplexType superType = Any_as_data_ComplexType.cast(type).getSupertype();
            baseClass = superType == null ? "ComplexValue"
                    : targetClassForStructureType((ComplexType) NullableObject.getValue(superType));
            javaBaseClass = superType == null ? CharBuffer.join2("com.sap.xscript.data.", baseClass) : baseClass;
        } else {
            EntityType entitySuperType = Any_as_data_EntityType.cast(type).getSupertype();
            baseClass = entitySuperType == null ? "EntityValue"
                    : targetClassForStructureType((EntityType) NullableObject.getValue(entitySuperType));
            javaBaseClass = entitySuperType == null ? CharBuffer.join2("com.sap.xscript.data.", baseClass) : baseClass;
        }
        // With noRefreshMetadata the static metadata properties are readonly. Otherwise they are
        // @atomic, so the statements gathered in propertyChanges can reassign them.
        String readonlyOrAtomic = noRefreshMetadata ? "readonly " : "@atomic ";
        String complexOrEntity = type.isComplex() ? "Complex" : "Entity";
        String complexOrEntityLower = type.isComplex() ? "complex" : "entity";
        String complexOrEntityType = CharBuffer.join2(complexOrEntity, "Type");
        // For example, service class "Foo" and an entity type with metadata name "Bar" give
        // "FooMetadata.EntityTypes.Bar".
        String myType = CharBuffer.join5(metadataClass, ".", complexOrEntityType, "s.", prettyProp);
        // Only types with isDerived() false are marked Identifiable.
        String maybeImplements = swiftIdentifiable && !type.isDerived() ? " implements swift(Identifiable)" : "";
        xs.append("\n");
        documentationComment(xs, 0, type.getAnnotations());
        xs.append("@throws (none)\n");
        xs.append(CharBuffer.join7(internalOrPublic(), "class ", targetClass, " extends ", baseClass, maybeImplements,
                "\n"));
        xs.append("{\n");
        if (androidParcelable && type.isEntity()) {
            // Android entities are passed through parcels as JSON.
            EntitySet fromEntitySet = getDataService().getMetadata().getLookupSets().get(type.getQualifiedName());
            // A type with no entry in the lookup sets falls back to EntitySet.undefined in the
            // generated query.
            String javaEntitySet = fromEntitySet == null ? "com.sap.xscript.data.EntitySet.undefined"
                    : CharBuffer.join3(metadataClass, ".EntitySets.",
                    prettyMetadata(((EntitySet) NullableObject.getValue(fromEntitySet)).getLocalName()));
            String javaEntityType = CharBuffer.join3(metadataClass, ".EntityTypes.",
                    targetMetadataForStructureType(type));
            String parcelable = CharBuffer.join2(CharBuffer.join2(CharBuffer.join7("\n#declare as \"public class ",
                    targetClass, " extends ", javaBaseClass,
                    " implements android.os.Parcelable\" if (java && android)\n\n#begin java if (android)\n\n    public static final android.os.Parcelable.Creator<",
                    targetClass, "> CREATOR = new android.os.Parcelable.Creator<"),
                    CharBuffer.join7(targetClass, ">()\n    {\n        public ", targetClass,
                    " createFromParcel(android.os.Parcel in)\n        {\n            com.sap.xscript.data.JsonEntityProvider provider = com.sap.xscript.data.JsonEntityProvider.withMetadata(",
                    metadataClass, ".document);\n            ", serviceClass)),
                    CharBuffer.join2(CharBuffer.join7(" service = new ", serviceClass,
                    "(provider);\n            com.sap.xscript.data.DataQuery query = com.sap.xscript.data.FromJSON.entity(in.readString());\n            query.setEntitySet(",
                    javaEntitySet, ");\n            query.setEntityType(", javaEntityType,
                    ");\n            com.sap.xscript.data.EntityValue entity = service.executeQuery(query).getRequiredEntity();\n            return ("),
                    CharBuffer.join8(targetClass, ")entity;\n        }\n\n        public ", targetClass,
                    "[] newArray(int size)\n        {\n            return new ", targetClass,
                    "[size];\n        }\n    };\n\n    public int describeContents()\n    {\n        return 0;\n    }\n\n    public void writeToParcel(android.os.Parcel out, int flags)\n    {\n        out.writeString(com.sap.xscript.data.ToJSON.",
                    complexOrEntityLower,
                    "(this, com.sap.xscript.data.DataContext.FULL_METADATA));\n    }\n\n#end\n        ")));
            // Trimming drops the leading newline, so only the first line needs the four-space
            // indent. The later lines already carry their own indentation. Carriage returns are
            // removed so the output uses plain newlines.
            xs.append(CharBuffer.join2("    ", StringFunction.replaceAll(StringFunction.trim(parcelable), "\r", "")));
            xs.append("\n\n");
        }
        // isProxy is declared only on a type without a supertype. Subclasses inherit it.
        if (!hasSupertype(type)) {
            xs.append("    readonly property isProxy : boolean;\n");
            xs.append("\n");
            xs.append("    get isProxy()\n");
            xs.append("    {\n");
            xs.append("        return true;\n");
            xs.append("    }\n");
            xs.append("\n");
        }
        // old and copy cast the base result to this class. They are emitted only when isDerived()
        // is false.
        if (!type.isDerived()) {
            xs.append(CharBuffer.join3("    readonly property old : ", targetClass, ";\n"));
            xs.append("\n");
            xs.append("    get old()\n");
            xs.append("    {\n");
            xs.append(CharBuffer.join5("        return ", targetClass, ".cast(this.old", complexOrEntity, ");\n"));
            xs.append("    }\n");
            xs.append("\n");
            xs.append(CharBuffer.join3("    function copy() : ", targetClass, "\n"));
            xs.append("    {\n");
            xs.append(CharBuffer.join5("        return ", targetClass, ".cast(this.copy", complexOrEntity, "());\n"));
            xs.append("    }\n");
            xs.append("\n");
        }
        // key() takes one parameter per key property, in key order. Each parameter feeds a
        // .with("<CSDL name>", converted value) on a new EntityKey.
        if (type instanceof EntityType) {
            EntityType entity = (EntityType) type;
            CharBuffer funParams = new CharBuffer();
            CharBuffer keyParams = new CharBuffer();
            PropertyList property_list = entity.getKeyProperties();
            int property_count = property_list.length();
            for (int property_index = 0; property_index < property_count; property_index++) {
                Property property = property_list.get(property_index);
                String xsPropName = targetProperty(property, entity);
                // With swiftIdentifiable, a key property named "id" in any case, e.g. "ID", gets
                // the parameter name "id". The .with call still uses the CSDL name.
                String xsParamName = swiftIdentifiable
                        && StringOperator.equal(StringFunction.toLowerCase(property.getName()), "id") ? "id"
                        : xsPropName;
                String xsParamType = targetName(property.getType(), property.isNullable());
                if (funParams.getLength() != 0) {
                    funParams.append(", ");
                }
                funParams.append(CharBuffer.join4(xsParamName, " : ", xsParamType,
                        property.isNullable() && !property.getType().isList() ? "?" : ""));
                keyParams.append(CharBuffer.join5(".with(\"", property.getName(), "\", ",
                        convertParameter(xsParamName, property.getType(), property.isNullable()), ")"));
            }
            xs.append(CharBuffer.join2(CharBuffer.join2("    static function key(", ObjectFunction.toString(funParams)),
                    ") : xscript.data.EntityKey\n"));
            xs.append("    {\n");
            xs.append(CharBuffer.join2(CharBuffer.join2("        return new EntityKey()",
                    ObjectFunction.toString(keyParams)), ";\n"));
            xs.append("    }\n");
            xs.append("\n");
            String listResult = targetName(DataType.listOf(entity));
            // Derived entity types get a numbered "list" function to avoid clashing with the inherited one.
            String overloadSuffix = entity.hasSupertype() ? IntFunction.toString(1 + superCount(entity)) : "";
            // For example, if superCount returns 2, the derived type's function is named list3.
            if (genericLists) {
                xs.append("    @swiftName array(from)\n");
            }
            xs.append(CharBuffer.join5("    static function list", overloadSuffix,
                    "(from : xscript.data.EntityValueList) : ", listResult, "\n"));
            xs.append("    {\n");
            xs.append(CharBuffer.join3("        return ", listResult, ".share(from);\n"));
            xs.append("    }\n");
            xs.append("\n");
        }
        // A type with subtypes takes an optional type argument so a subclass can pass its own.
        // When that argument is null, this type's own metadata is used.
        if (hasSubtypes(type)) {
            // The default for withDefaults is the reverse of noDefaultValues, written out as
            // boolean text.
            xs.append(CharBuffer.join5(CharBuffer.join2("    new(withDefaults : boolean = ",
                    BooleanFunction.toString(!noDefaultValues)), ", type : ", type.isComplex() ? "Complex" : "Entity",
                    "Type? = null", ", withIndexMap : SparseIndexMap? = null)\n"));
            xs.append("    {\n");
            xs.append(CharBuffer.join3("        super(withDefaults, type != null ? type.valueOf() : ", myType,
                    ", withIndexMap);\n"));
            xs.append("    }\n");
        } else {
            xs.append(CharBuffer.join2(CharBuffer.join2("    new(withDefaults : boolean = ",
                    BooleanFunction.toString(!noDefaultValues)), ", withIndexMap : SparseIndexMap? = null)\n"));
            xs.append("    {\n");
            xs.append(CharBuffer.join3("        super(withDefaults, ", myType, ", withIndexMap);\n"));
            xs.append("    }\n");
        }
        xs.append("\n");
        // The Swift decoding initializer is emitted for every class, whatever the options.
        xs.append("    #begin swift\n");
        xs.append("        public required init(from decoder: Decoder) throws {\n");
        xs.append("            try super.init(from: decoder)\n");
        xs.append("        }\n");
        xs.append("    #end\n");
        PropertyList properties = type.getPropertyList();
        if (type instanceof EntityType) {
            EntityType keyEntity = (EntityType) type;
            // Key properties that pass this filter are appended to the list, so all three loops
            // below also give them metadata, declarations and accessors.
            PropertyList keyPathProperties = List_filter_PropertyList.call(keyEntity.getKeyProperties(),
                    p -> _lambda$generateStruct$1((Property) p));
            properties.addAll(keyPathProperties);
        }
        // With an empty property list, nothing is declared, and the accessor loop below runs zero
        // times.
        if (properties.length() != 0) {
            xs.append("\n");
            // Static metadata property declarations.
            int metaCount = properties.length();
            for (int metaIndex = 0; metaIndex < metaCount; metaIndex++) {
                Property metaProperty = properties.get(metaIndex);
                // Inherited properties are skipped in all three loops because the parent class
                // already has them.
                if (!isInherited(metaProperty, type)) {
                    String pn = targetProperty(metaProperty, type);
                    DataType pt = metaProperty.getType();
                    String underPrefix = "";
                    // A boolean property named "isdraft" in any letter case gets nothing from this
                    // loop, and the loops below skip it too, so it has no static Property, no
                    // declaration and no accessors.
                    if (pt == BasicType.BOOLEAN && StringOperator.equal(StringFunction.toLowerCase(pn), "isdraft")) {
                        underPrefix = "_";
                    } else {
                        // When the property has a key path, its path string is the lookup name, so
                        // getProperty is asked for the same name the metadata uses.
                        String nameString = metaProperty.hasKeyPath() ? metaProperty.getKeyPath().toString()
                                : metaProperty.getName();
                        xs.append(CharBuffer.join2(CharBuffer.join5("    @metaProperty ", readonlyOrAtomic,
                                "static property ", underPrefix, pn),
                                CharBuffer.join5(" : Property = ", myType, ".getProperty(\"", nameString, "\");\n")));
                        // For class Foo, property bar and myType "FooMetadata.EntityTypes.Bar",
                        // this records: if (!Foo.bar.isRemoved) Foo.bar =
                        // FooMetadata.EntityTypes.Bar.getProperty("bar").
                        propertyChanges.add(CharBuffer.join2(CharBuffer.join6("if (!", targetClass, ".", pn,
                                ".isRemoved) ", targetClass),
                                CharBuffer.join7(".", pn, " = ", myType, ".getProperty(\"", nameString, "\")")));
                    }
                }
            }
            xs.append("\n");
            // Instance property declarations; also registers the list types and enum converters they need.
            int declCount = properties.length();
            for (int declIndex = 0; declIndex < declCount; declIndex++) {
                Property declProperty = properties.get(declIndex);
                // Unknown types are skipped here and in the accessor loop, but not in the metadata
                // loop, so they still get a static Property.
                if (!isInherited(declProperty, type) && !isUnknown(declProperty.getType())) {
                    String declName = targetProperty(declProperty, type);
                    DataType declType = declProperty.getType();
                    if (declType != BasicType.BOOLEAN
                            || !StringOperator.equal(StringFunction.toLowerCase(declName), "isdraft")) {
                        EnumType simpleEnum = null;
                        if ((Object) declType instanceof SimpleType) {
                            SimpleType simpleType = (SimpleType) (Object) declType;
                            if (simpleType.isOpenEnum()) {
                                simpleEnum = EnumType.openSimple(simpleType, metadata.getAnnotationTerms());
                            }
                        }
                        // An open-enum simple item goes to the enum path. Any other simple item is
                        // reduced to its base type, so the complex, entity and enum checks look at
                        // the base.
                        if (declType.isList()) {
                            DataType finalItemType = declType.getItemType();
                            DataType itemType = finalItemType;
                            if ((Object) finalItemType instanceof SimpleType) {
                                SimpleType simpleItemType = (SimpleType) (Object) finalItemType;
                                if (simpleItemType.isOpenEnum()) {
                                    simpleEnum = EnumType.openSimple(simpleItemType, metadata.getAnnotationTerms());
                                } else {
                                    itemType = simpleItemType.getBaseType();
                                }
                            }
                            if (itemType.isComplex()) {
                                ComplexType complexType = declProperty.getItemComplexType();
                                // A nullable list is also recorded under the name plus "?", e.g.
                                // "NS.Address" and "NS.Address?".
                                complexLists.set(complexType.getQualifiedName(), complexType);
                                if (declProperty.isNullable()) {
                                    complexLists.set(CharBuffer.join2(complexType.getQualifiedName(), "?"), complexType);
                                }
                            } else if (itemType.isEntity()) {
                                EntityType entityType = declProperty.getItemEntityType();
                                entityLists.set(entityType.getQualifiedName(), entityType);
                                if (declProperty.isNullable()) {
                                    entityLists.set(CharBuffer.join2(entityType.getQualifiedName(), "?"), entityType);
                                }
                            } else if (itemType.isEnum() || simpleEnum != null) {
                                EnumType enumType = simpleEnum != null ? (EnumType) NullableObject.getValue(simpleEnum)
                                        : Any_as_data_EnumType.cast(itemType);
                                // The third argument is true for list converters here and false
                                // for single values below.
                                EnumConversion.addConverter(this, enumType, true, declProperty.isNullable());
                            }
                        } else if (!declType.isEnum() && simpleEnum == null) {
                            // A derived basic type is declared as its base type.
                            if (declType.isBasic() && declType.isDerived()) {
                                declType = declType.getBaseType();
                            }
                        } else {
                            EnumType propertyEnumType = simpleEnum != null ? (EnumType) NullableObject.getValue(simpleEnum)
                                    : Any_as_data_EnumType.cast(declType);
                            EnumConversion.addConverter(this, propertyEnumType, false, declProperty.isNullable());
                            declType = propertyEnumType;
                        }
                        String xsType = targetName(declType, declProperty.isNullable());
                        // Streams are read-only and never get @javaBean. The "?" suffix is never
                        // applied to lists or streams.
                        String readonlyPrefix = declType.isStream() ? "readonly " : "";
                        String javaBeanPrefix = javaBeanProperties && !declType.isStream() ? "@javaBean " : "";
                        boolean isNullable = declProperty.isNullable();
                        String nullableSuffix = isNullable && !declType.isList() && !declType.isStream() ? "?" : "";
                        documentationComment(xs, 4, declProperty.getAnnotations());
                        xs.append(CharBuffer.join9("    ", readonlyPrefix, javaBeanPrefix, "property ", declName, " : ",
                                xsType, nullableSuffix, ";\n"));
                    }
                }
            }
        }
        // With noThrowUndefined the accessors call getOptionalValue and setOptionalValue.
        // Otherwise they call getDataValue and setDataValue. Lists use the same getter.
        boolean noThrowUndefined = this.noThrowUndefined;
        String getDataValue = noThrowUndefined ? "getOptionalValue" : "getDataValue";
        String getListValue = getDataValue;
        String setDataValue = this.noThrowUndefined ? "setOptionalValue" : "setDataValue";
        // Getters and setters.
        int accessorCount = properties.length();
        for (int accessorIndex = 0; accessorIndex < accessorCount; accessorIndex++) {
            Property accessorProperty = properties.get(accessorIndex);
            if (!isInherited(accessorProperty, type) && !isUnknown(accessorProperty.getType())) {
                String propName = targetProperty(accessorProperty, type);
                DataType propType = accessorProperty.getType();
                DataType finalType = propType;
                // This repeats the declaration loop's type handling. The two must stay in step, or
                // a declared type will not match its getter and setter.
                if (propType != BasicType.BOOLEAN
                        || !StringOperator.equal(StringFunction.toLowerCase(propName), "isdraft")) {
                    EnumType accessorEnum = null;
                    if ((Object) finalType instanceof SimpleType) {
                        SimpleType simpleFinalType = (SimpleType) (Object) finalType;
                        if (simpleFinalType.isOpenEnum()) {
                            accessorEnum = EnumType.openSimple(simpleFinalType, metadata.getAnnotationTerms());
                        } else {
                            // A simple type that is not an open enum is reduced to its base type
                            // before any checks. accessorXsType is computed after that, so it
                            // names the base type.
                            propType = simpleFinalType.getBaseType();
                        }
                    }
                    String accessorXsType = targetName(propType, accessorProperty.isNullable());
                    boolean propNullable = accessorProperty.isNullable();
                    String optRequired = propNullable ? "Optional" : "Required";
                    // Streams get a getter only.
                    boolean isReadonly = propType.isStream();
                    xs.append("\n");
                    xs.append(CharBuffer.join3("    get ", propName, "()\n"));
                    xs.append("    {\n");
                    if (propType.isList()) {
                        DataType getterFinalItemType = propType.getItemType();
                        DataType getterItemType = getterFinalItemType;
                        if ((Object) getterFinalItemType instanceof SimpleType) {
                            SimpleType getterSimpleItemType = (SimpleType) (Object) getterFinalItemType;
                            if (getterSimpleItemType.isOpenEnum()) {
                                accessorEnum = EnumType.openSimple(getterSimpleItemType, metadata.getAnnotationTerms());
                            } else {
                                getterItemType = getterSimpleItemType.getBaseType();
                            }
                        }
                        if (getterItemType.isComplex()) {
                            // With noThrowUndefined, lists are read through the static Property
                            // helpers. Otherwise the stored value is cast with castRequired.
                            if (noThrowUndefined) {
                                xs.append(CharBuffer.join7("        return ", accessorXsType, ".share(", targetClass, ".",
                                        propName, ".getComplexList(this));\n"));
                            } else {
                                xs.append(CharBuffer.join9("        return ", accessorXsType,
                                        ".share(xscript.data.ComplexValueList.castRequired(this.", getListValue, "(",
                                        targetClass, ".", propName, ")));\n"));
                            }
                        } else if (getterItemType.isEntity()) {
                            if (noThrowUndefined) {
                                xs.append(CharBuffer.join7("        return ", accessorXsType, ".share(", targetClass, ".",
                                        propName, ".getEntityList(this));\n"));
                            } else {
                                xs.append(CharBuffer.join9("        return ", accessorXsType,
                                        ".share(xscript.data.EntityValueList.castRequired(this.", getListValue, "(",
                                        targetClass, ".", propName, ")));\n"));
                            }
                        } else if (!getterItemType.isEnum() && accessorEnum == null) {
                            // Unsigned item lists are mapped through
                            // xscript.data.<Name>.toNullable or .unwrap. getListValue already
                            // follows noThrowUndefined, so there is no separate branch for it.
                            if (getterItemType.isUnsigned()) {
                                xs.append(CharBuffer.join2(CharBuffer.join6("        return List.map.from.untyped.static(xscript.data.DataValueList, ",
                                        accessorXsType, ", xscript.data.",
                                        StringFunction.upperFirst(getterItemType.getName()),
                                        propNullable ? ".toNullable" : ".unwrap",
                                        ").call(xscript.data.DataValueList.castRequired(this."),
                                        CharBuffer.join6(getListValue, "(", targetClass, ".", propName, ")));\n")));
                            } else if (noThrowUndefined) {
                                xs.append(CharBuffer.join7("        return ", accessorXsType, ".share(", targetClass, ".",
                                        propName, ".getBasicList(this));\n"));
                            } else {
                                xs.append(CharBuffer.join9("        return ", accessorXsType,
                                        ".share(xscript.data.DataValueList.castRequired(this.", getListValue, "(",
                                        targetClass, ".", propName, ")));\n"));
                            }
                        } else {
                            EnumType getterListEnumType = accessorEnum != null
                                    ? (EnumType) NullableObject.getValue(accessorEnum)
                                    : Any_as_data_EnumType.cast(getterItemType);
                            String enumConverter = enumConverter(getterListEnumType);
                            if (noThrowUndefined) {
                                xs.append(CharBuffer.join9("        return ", enumConverter, ".fromListOf", optRequired,
                                        "(", targetClass, ".", propName, ".getBasicList(this));\n"));
                            } else {
                                xs.append(CharBuffer.join2(CharBuffer.join5("        return ", enumConverter,
                                        ".fromListOf", optRequired, "(xscript.data.DataValueList.cast(this."),
                                        CharBuffer.join6(getListValue, "(", targetClass, ".", propName, ")));\n")));
                            }
                        }
                    } else if (!propType.isCalendar() && !propType.isGeography() && !propType.isGeometry()) {
                        if (propType.isGuid()) {
                            xs.append(CharBuffer.join9("        return xscript.data.GuidValue.cast", optRequired,
                                    "(this.", getDataValue, "(", targetClass, ".", propName, "));\n"));
                        } else if (propType.isPath()) {
                            xs.append(CharBuffer.join9("        return xscript.data.DataPath.cast", optRequired,
                                    "(this.", getDataValue, "(", targetClass, ".", propName, "));\n"));
                        } else if (!propType.isEnum() && accessorEnum == null) {
                            // Codes 40 and 41 are returned as the raw value, with no wrapper
                            // class. In the setter only code 40 is passed through raw.
                            if (propType.getCode() != 40 && propType.getCode() != 41) {
                                if (propType.isBasic()) {
                                    // Unsigned types use the class named after the type itself.
                                    // Other types add "Value", e.g. a type named "int" gives
                                    // xscript.data.IntValue.
                                    String dvClass = CharBuffer.join3("xscript.data.",
                                            StringFunction.upperFirst(propType.getName()),
                                            propType.isUnsigned() ? "" : "Value");
                                    xs.append(CharBuffer.join2(CharBuffer.join5("        return ", dvClass,
                                            propNullable ? ".toNullable" : ".unwrap", "(this.", getDataValue),
                                            CharBuffer.join5("(", targetClass, ".", propName, "));\n")));
                                } else if (propType == ComplexType.abstractBase) {
                                    // The abstract base types cast to the library ComplexValue and
                                    // EntityValue classes.
                                    xs.append(CharBuffer.join9("        return xscript.data.ComplexValue.cast",
                                            optRequired, "(this.", getDataValue, "(", targetClass, ".", propName,
                                            "));\n"));
                                } else if (propType == EntityType.abstractBase) {
                                    xs.append(CharBuffer.join9("        return xscript.data.EntityValue.cast",
                                            optRequired, "(this.", getDataValue, "(", targetClass, ".", propName,
                                            "));\n"));
                                } else if (!propType.isComplex() && !propType.isEntity()) {
                                    // Any other scalar that is neither complex nor entity must be
                                    // a stream. If not, generation stops and the message gives the
                                    // type code.
                                    if (!propType.isStream()) {
                                        throw ProxyCompilerException.withMessage(CharBuffer.join7(CharBuffer.join2("Unsupported property type (code = ",
                                                IntFunction.toString(propType.getCode())), ") for ", type.getName(), ".",
                                                accessorProperty.getName(), " getter: ", propType.getName()));
                                    }
                                    xs.append(CharBuffer.join5("        return this.getStreamLink(", targetClass, ".",
                                            propName, ");\n"));
                                } else {
                                    // A concrete complex or entity type casts through
                                    // nullable(...) only when the property is nullable.
                                    xs.append(CharBuffer.join2(CharBuffer.join5("        return ",
                                            propNullable ? "nullable(" : "", accessorXsType, propNullable ? ")" : "",
                                            ".cast(this."),
                                            CharBuffer.join6(getDataValue, "(", targetClass, ".", propName, "));\n")));
                                }
                            } else {
                                xs.append(CharBuffer.join7("        return (this.", getDataValue, "(", targetClass, ".",
                                        propName, "));\n"));
                            }
                        } else {
                            EnumType getterEnumType = accessorEnum != null
                                    ? (EnumType) NullableObject.getValue(accessorEnum)
                                    : Any_as_data_EnumType.cast(propType);
                            String getterEnumConverter = enumConverter(getterEnumType);
                            // A non-nullable enum is read through getRequiredValue whether or not
                            // noThrowUndefined is set. Only nullable enums use getDataValue.
                            xs.append(CharBuffer.join2(CharBuffer.join5("        return ", getterEnumConverter, ".from",
                                    optRequired, "EnumValue(this."),
                                    CharBuffer.join6(propNullable ? getDataValue : "getRequiredValue", "(",
                                    targetClass, ".", propName, "));\n")));
                        }
                    } else {
                        xs.append(CharBuffer.join2(CharBuffer.join5("        return ", propType.getName(), ".cast",
                                optRequired, "(this."),
                                CharBuffer.join6(getDataValue, "(", targetClass, ".", propName, "));\n")));
                    }
                    xs.append("    }\n");
                    // Setters are omitted only for streams.
                    if (!isReadonly) {
                        xs.append("\n");
                        xs.append(CharBuffer.join3("    set ", propName, "(value)\n"));
                        xs.append("    {\n");
                        if (propType.isList()) {
                            DataType setterFinalItemType = propType.getItemType();
                            DataType setterItemType = setterFinalItemType;
                            if ((Object) setterFinalItemType instanceof SimpleType) {
                                SimpleType setterSimpleItemType = (SimpleType) (Object) setterFinalItemType;
                                if (setterSimpleItemType.isOpenEnum()) {
                                    // This recomputes the item type for the setter. accessorEnum
                                    // may already be set by the getter from the same item type, so
                                    // it gets the same value.
                                    accessorEnum = EnumType.openSimple(setterSimpleItemType,
                                            metadata.getAnnotationTerms());
                                } else {
                                    setterItemType = setterSimpleItemType.getBaseType();
                                }
                            }
                            if (setterItemType.isComplex()) {
                                xs.append(CharBuffer.join7("        ", targetClass, ".", propName,
                                        ".setComplexList(this, xscript.data.ComplexValueList.",
                                        propNullable ? "shareNullable" : "share", "(value));\n"));
                            } else if (setterItemType.isEntity()) {
                                xs.append(CharBuffer.join7("        ", targetClass, ".", propName,
                                        ".setEntityList(this, xscript.data.EntityValueList.",
                                        propNullable ? "shareNullable" : "share", "(value));\n"));
                            } else if (!setterItemType.isEnum() && accessorEnum == null) {
                                if (setterItemType.isUnsigned()) {
                                    // Unsigned items are converted element by element through
                                    // List.map, not shared. This mirrors the getter.
                                    xs.append(CharBuffer.join2(CharBuffer.join5("        ", targetClass, ".", propName,
                                            ".setBasicList(this, List.map.to.untyped.static("),
                                            CharBuffer.join5(accessorXsType, ", xscript.data.DataValueList, xscript.data.",
                                            StringFunction.upperFirst(propType.getItemType().getName()),
                                            propNullable ? ".ofNullable" : ".of", ").call(value));\n")));
                                } else {
                                    xs.append(CharBuffer.join7("        ", targetClass, ".", propName,
                                            ".setBasicList(this, xscript.data.DataValueList.",
                                            propNullable ? "shareNullable" : "share", "(value));\n"));
                                }
                            } else {
                                EnumType setterListEnumType = accessorEnum != null
                                        ? (EnumType) NullableObject.getValue(accessorEnum)
                                        : Any_as_data_EnumType.cast(setterItemType);
                                String setterListEnumConverter = enumConverter(setterListEnumType);
                                xs.append(CharBuffer.join9("        ", targetClass, ".", propName,
                                        ".setBasicList(this, ", setterListEnumConverter, ".toListOf", optRequired,
                                        "(value));\n"));
                            }
                        } else if (!propType.isCalendar() && !propType.isGeography() && !propType.isGeometry()
                                && !propType.isGuid() && !propType.isPath() && !propType.isComplex() && !propType.isEntity()) {
                            if (!propType.isEnum() && accessorEnum == null) {
                                if (propType.getCode() == 40) {
                                    xs.append(CharBuffer.join7("        this.", setDataValue, "(", targetClass, ".",
                                            propName, ", value);\n"));
                                } else {
                                    if (!propType.isBasic()) {
                                        // Scalars reaching this point must be basic, or generation
                                        // stops. Streams never get here, because no setter is
                                        // written for them.
                                        throw ProxyCompilerException.withMessage(CharBuffer.join7(CharBuffer.join2("Unsupported property type (code = ",
                                                IntFunction.toString(propType.getCode())), ") for ", type.getName(), ".",
                                                accessorProperty.getName(), " setter: ", propType.getName()));
                                    }
                                    String setterDvClass = CharBuffer.join3("xscript.data.",
                                            StringFunction.upperFirst(propType.getName()),
                                            propType.isUnsigned() ? "" : "Value");
                                    xs.append(CharBuffer.join2(CharBuffer.join5("        this.", setDataValue, "(",
                                            targetClass, "."),
                                            CharBuffer.join5(propName, ", ", setterDvClass,
                                            propNullable ? ".ofNullable" : ".of", "(value));\n")));
                                }
                            } else {
                                EnumType setterEnumType = accessorEnum != null
                                        ? (EnumType) NullableObject.getValue(accessorEnum)
                                        : Any_as_data_EnumType.cast(propType);
                                String setterEnumConverter = enumConverter(setterEnumType);
                                xs.append(CharBuffer.join2(CharBuffer.join5("        this.", setDataValue, "(",
                                        targetClass, "."),
                                        CharBuffer.join6(propName, ", ", setterEnumConverter, ".to", optRequired,
                                        "EnumValue(value));\n")));
                            }
                        } else {
                            // Calendar, geography, geometry, guid, path, complex and entity values
                            // are stored as given, with no conversion.
                            xs.append(CharBuffer.join7("        this.", setDataValue, "(", targetClass, ".", propName,
                                    ", value);\n"));
                        }
                        // The C# change notification uses the upper-first name, e.g. "name"
                        // becomes "Name".
                        xs.append("        #begin cs\n");
                        xs.append(CharBuffer.join3("            this.NotifyPropertyChanged(\"",
                                StringFunction.upperFirst(propName), "\");\n"));
                        xs.append("        #end\n");
                        xs.append("    }\n");
                    }
                }
            }
        }
        xs.append("}\n");
        // The generated type itself is recorded under getName(), not the qualified name used for
        // property list types above.
        if (type.isComplex()) {
            complexLists.set(type.getName(), type);
        }
        if (type.isEntity()) {
            entityLists.set(type.getName(), type);
        }
    }
}
