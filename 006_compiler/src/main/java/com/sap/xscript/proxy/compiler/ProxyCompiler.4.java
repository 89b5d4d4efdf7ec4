package com.sap.xscript.proxy.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.csdl.CsdlFetcher;
import com.sap.xscript.csdl.CsdlIdentifier;
import com.sap.xscript.data.Annotation;
import com.sap.xscript.data.AnnotationMap;
import com.sap.xscript.data.ComplexType;
import com.sap.xscript.data.DataMethod;
import com.sap.xscript.data.DataService;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EnumValue;
import com.sap.xscript.data.Parameter;
import com.sap.xscript.data.ParameterList;
import com.sap.xscript.data.Property;
import com.sap.xscript.data.PropertyList;
import com.sap.xscript.data.StringList;
import com.sap.xscript.data.StringSet;
import com.sap.xscript.data.StringValue;
import com.sap.xscript.data.StructureType;

public class ProxyCompiler extends CsdlFetcher {
    static private StringSet unreservedParameterNames = new StringSet(7)
            .addThis("entityid").addThis("entitykey").addThis("entityset").addThis("entitytag")
            .addThis("entitytype").addThis("key").addThis("list");

    private StringList arguments_ = new StringList();
    private DataService dataService_;
    private boolean embedded_ = false;
    private String metadataClass_ = "";
    private String outputFile_ = "";
    private boolean prettyNames_ = false;
    private String serviceClass_ = "";
    private StringList usageLines_ = StringList.empty;
    private int csdlOptions_ = 0;
    private boolean legacyService_ = false;
    private EnumConversionMap mapOfEnumConversions_ = new EnumConversionMap();
    private StringSet basicTypes = new StringSet(12)
            .addThis("string").addThis("binary").addThis("boolean").addThis("char")
            .addThis("byte").addThis("short").addThis("int").addThis("long").addThis("integer")
            .addThis("decimal").addThis("float").addThis("double");
    private String classPrefix = "";
    private boolean genericLists = false;
    private boolean internalAccess = false;
    private String listPrefix = "ListOf";
    private String listSuffix = "List";
    private CharBuffer outputCode_;
    private boolean swiftIdentifiable = false;

    public final StringList getArguments() {
        return arguments_;
    }

    final int getCsdlOptions() {
        return csdlOptions_;
    }

    public final DataService getDataService() {
        return (DataService) CheckProperty.isDefined(this, "dataService", dataService_);
    }

    public final boolean getEmbedded() {
        return embedded_;
    }

    final boolean getLegacyService() {
        return legacyService_;
    }

    final EnumConversionMap getMapOfEnumConversions() {
        return mapOfEnumConversions_;
    }

    public final String getMetadataClass() {
        return metadataClass_;
    }

    /**
     * Collects every property in this type and all its supertypes whose simplified name equals the
     * given one. Supertypes are searched first. The property itself is excluded by identity, not
     * by name.
     */
    private PropertyList getNameConflicts(Property property, StructureType inType) {
        String name = simplifyNameForConflictDetection(property.getName());
        PropertyList conflicts = new PropertyList();

        if (inType instanceof ComplexType) {
            ComplexType complexType = (ComplexType) inType;
            ComplexType supertype = complexType.getSupertype();

            if (supertype != null) {
                conflicts.addAll(getNameConflicts(property, supertype));
            }
        } else if (inType instanceof EntityType) {
            EntityType entityType = (EntityType) inType;
            EntityType entitySupertype = entityType.getSupertype();

            if (entitySupertype != null) {
                conflicts.addAll(getNameConflicts(property, entitySupertype));
            }
        }

        PropertyList otherList = inType.getPropertyList();
        int otherCount = otherList.length();

        for (int otherIndex = 0; otherIndex < otherCount; otherIndex++) {
            Property other = otherList.get(otherIndex);

            if (other != property) {
                String otherName = simplifyNameForConflictDetection(other.getName());

                if (StringOperator.equal(otherName, name)) {
                    conflicts.add(other);
                }
            }
        }

        return conflicts;
    }

    /**
     * Unlike getNameConflicts, this looks only at the type's own list, not at supertypes, and is
     * used to number same-named properties in declaration order.
     */
    private PropertyList getNameConflictsBefore(Property property, StructureType inType) {
        String name = simplifyNameForConflictDetection(property.getName());
        PropertyList conflicts = new PropertyList();

        PropertyList otherList = inType.getPropertyList();
        int otherCount = otherList.length();

        for (int otherIndex = 0; otherIndex < otherCount; otherIndex++) {
            Property other = otherList.get(otherIndex);

            // Stops at the property itself, so only earlier siblings count. With three properties
            // whose simplified names are equal, the first gets n = 0 and keeps its name, the
            // second gets "2", the third "3".
            if (other == property) break;

            String otherName = simplifyNameForConflictDetection(other.getName());

            if (StringOperator.equal(otherName, name)) {
                conflicts.add(other);
            }
        }

        return conflicts;
    }

    private final CharBuffer getOutputCode() {
        return (CharBuffer) CheckProperty.isDefined(this, "outputCode", outputCode_);
    }

    public final String getOutputFile() {
        return outputFile_;
    }

    public final boolean getPrettyNames() {
        return prettyNames_;
    }

    public final String getServiceClass() {
        return serviceClass_;
    }

    public final StringList getUsageLines() {
        return usageLines_;
    }

    /**
     * Defined only for complex and entity types; any other type throws UndefinedException.
     */
    private boolean hasSubtypes(DataType type) {
        if (type.isComplex()) {
            return Any_as_data_ComplexType.cast(type).hasSubtypes();
        } else if (type.isEntity()) {
            return Any_as_data_EntityType.cast(type).hasSubtypes();
        } else {
            throw new UndefinedException();
        }
    }

    private boolean hasSupertype(DataType type) {
        if (type.isComplex()) {
            return Any_as_data_ComplexType.cast(type).hasSupertype();
        } else if (type.isEntity()) {
            return Any_as_data_EntityType.cast(type).hasSupertype();
        } else {
            throw new UndefinedException();
        }
    }

    private String internalOrOpenSwift() {
        return internalAccess ? "internal " : "open ";
    }

    private String internalOrPublic() {
        return internalAccess ? "@internal " : "@public ";
    }

    private String internalOrPublicJava() {
        return internalAccess ? "" : "public ";
    }

    private String internalOrPublicSwift() {
        return internalAccess ? "internal " : "public ";
    }

    private boolean isFioriDraft(DataMethod method) {
        String name = method.getLocalName();
        return StringOperator.equal(name, "draftActivate") || StringOperator.equal(name, "draftEdit")
                || StringOperator.equal(name, "draftPrepare");
    }

    /**
     * Relies on inherited properties taking the lowest ids: an id below the base type's property
     * count means the property came from the base.
     */
    private boolean isInherited(Property property, StructureType inType) {
        if (inType.isDerived()) {
            StructureType bt = Any_as_data_StructureType.cast(inType.getBaseType());

            return property.getId() < bt.getPropertyList().length();
        } else {
            return false;
        }
    }

    private boolean isReservedProperty(String name) {
        return reservedPropertyNames.has(StringFunction.toLowerCase(StringFunction.replaceAll(name, "_", "")));
    }

    /**
     * A list is unknown when its item type is unknown, at any depth of nesting. Type code 0 marks
     * an unknown type.
     */
    private boolean isUnknown(DataType type) {
        if (type.isList()) {
            return isUnknown(type.getItemType());
        } else {
            return type.getCode() == 0;
        }
    }

    private boolean isUnreservedParameter(String name) {
        return unreservedParameterNames.has(StringFunction.toLowerCase(name));
    }

    public String listName(String name) {
        return listName(name, false);
    }

    public String listName(String name, boolean nullableItems) {
        String result = name;
        boolean nullable = nullableItems;
        String classPrefix = this.classPrefix;

        if (classPrefix.length() != 0) {
            result = StringFunction.removePrefix(result, classPrefix);
        }

        // A trailing "?" marks nullable items; everything from the first "?" on is dropped.
        if (StringFunction.endsWith(result, "?")) {
            result = StringFunction.beforeFirst(result, "?");
            nullable = true;
        }

        if (nullable) {
            result = StringFunction.upperFirst(result);

            // For example, "int?" with the default prefix gives "ListOfNullableInt", and
            // "my_type?" gives "ListOfNullable_My_type".
            String prefix = CharBuffer.join2(listPrefix, "Nullable");
            String resultWithPrefix = CharBuffer.join2(prefix, result);

            if (StringFunction.includes(result, "_")) {
                result = CharBuffer.join3(prefix, "_", result);
            } else {
                result = resultWithPrefix;
            }
        } else {
            result = StringFunction.upperFirst(result);

            // Checked against the original name, before the prefix is stripped and the first
            // letter raised. Such types map to a list in xscript.data with a fixed "List" suffix
            // and no class prefix, e.g. "string" gives "xscript.data.StringList".
            if (basicTypes.has(name) || otherLists.has(name)) {
                return CharBuffer.join3("xscript.data.", result, "List");
            }

            String suffix = listSuffix;
            String resultWithSuffix = CharBuffer.join2(result, suffix);

            // For example, "Customer" gives "CustomerList", while "My_Type" gives "My_Type_List"
            // so the suffix stays a separate segment.
            if (StringFunction.includes(result, "_")) {
                result = CharBuffer.join3(result, "_", suffix);
            } else {
                result = resultWithSuffix;
            }
        }

        // The class prefix stripped above is put back, e.g. prefix "X" and "XOrder" give
        // "XOrderList".
        return CharBuffer.join2(classPrefix, result);
    }

    private String mangleOverloadedMethod(
        DataMethod dataMethod,
        boolean excludeBindingName,
        boolean excludeBindingType,
        boolean includeOtherParameters)
    {
        StringList suffixes = new StringList();
        boolean firstParameter = true;

        ParameterList parameters = dataMethod.getParameters();
        int parameterCount = parameters.length();

        for (int parameterIndex = 0; parameterIndex < parameterCount; parameterIndex++) {
            Parameter parameter = parameters.get(parameterIndex);

            // For a bound method the first parameter is the binding parameter, so the two exclude
            // flags only ever apply to it.
            if (firstParameter && dataMethod.isBound()) {
                if (! excludeBindingName) {
                    suffixes.add(parameter.getName());
                }

                if (! excludeBindingType) {
                    suffixes.add(mangleTypeName(parameter.getType()));
                }
            } else if (includeOtherParameters) {
                suffixes.add(parameter.getName());
                suffixes.add(mangleTypeName(parameter.getType()));
            }

            firstParameter = false;
        }

        // Compared by identity with DataType.unknown, so "returning" is added only for methods
        // that declare a return type.
        if (dataMethod.getReturnType() != DataType.unknown && includeOtherParameters) {
            suffixes.add("returning");
            suffixes.add(mangleTypeName(dataMethod.getReturnType()));
        }

        // For example, local name "approve" with suffixes "Order", "note" and "String" gives
        // "approve_Order_note_String". With no suffixes it is just "approve".
        return CharBuffer.join3(
            dataMethod.getLocalName(),
            suffixes.isEmpty() ? "" : "_",
            suffixes.join("_")
        );
    }

    /**
     * Drops any namespace qualifier, e.g. "Edm.String" becomes "String".
     */
    private String mangleTypeName(DataType type) {
        String typeName = type.getName();

        if (StringFunction.includes(typeName, ".")) {
            typeName = StringFunction.afterLast(typeName, ".");
        }

        return StringFunction.upperFirst(typeName);
    }

    private String maybeGenericList() {
        return genericLists ? "@generic " : "";
    }

    /**
     * Returns null when the property has no ParameterName annotation.
     */
    public String parameterNameByAnnotation(AnnotationMap annotations) {
        Annotation parameterNameAnnotation = annotations.get(
            "com.sap.cloud.client.odata.proxy.v1.ParameterName");

        return parameterNameAnnotation != null
            ? StringValue.unwrap(((Annotation) NullableObject.getValue(parameterNameAnnotation)).getValue())
            : null;
    }

    public String prettyClass(String name) {
        return prettyClass(name, true);
    }

    public String prettyClass(String name, boolean withPrefix) {
        String newName = CsdlIdentifier.fix(name);

        if (getPrettyNames()) {
            newName = StringFunction.prettyName(newName, true);
        }

        if (withPrefix) {
            newName = CharBuffer.join2(classPrefix, newName);
        }

        // Checked after the prefix is added, so a prefix can keep a name from being reserved.
        if (isReservedProperty(newName)) {
            newName = CharBuffer.join2(newName, "_");
        }

        return newName;
    }

    public String prettyMember(EnumValue member) {
        return prettyName(member.getName());
    }

    public String prettyMetadata(String name) {
        return prettyName(name);
    }

    public String prettyMethod(String name) {
        int dot = StringFunction.lastIndexOf(name, ".");

        // Keeps only the text after the last dot, so qualified names lose their namespace.
        return prettyName(dot == -1 ? name : StringFunction.slice(name, dot + 1));
    }

    public String prettyName(String name) {
        String newName = CsdlIdentifier.fix(name);

        if (getPrettyNames()) {
            newName = StringFunction.prettyName(newName, false);
        }

        if (isReservedProperty(name)) {
            newName = CharBuffer.join2(newName, "_");
        }

        // Keeps member names from matching the boolean literals "true" and "false".
        if (StringOperator.equal(newName, "true") || StringOperator.equal(newName, "false")) {
            newName = StringFunction.toUpperCase(newName);
        }

        return newName;
    }

    private String prettyNavigation(Property property, StructureType inType) {
        String name = prettyName(property.getName());

        PropertyList conflicts = getNameConflicts(property, inType);

        if (! conflicts.isEmpty()) {
            // The mirror of prettyStructural: when the only clash is a structural property, that
            // one is renamed, so the navigation keeps its name.
            if (conflicts.length() != 1 || ! conflicts.get(0).isStructural()) {
                PropertyList conflictsBefore = getNameConflictsBefore(property, inType);

                int n = conflictsBefore.length();

                // An extra underscore keeps the counter apart from a trailing digit, e.g. a second
                // "Item1" becomes "Item1_2" rather than "Item12".
                if (n != 0) {
                    name = CharBuffer.join3(
                        prettyName(property.getName()),
                        endsWithDigit(property.getName()) ? "_" : "",
                        IntFunction.toString(n + 1));
                }
            }
        }

        return name;
    }

    public String prettyParameter(Parameter parameter) {
        String newName = CsdlIdentifier.fix(parameter.getName());

        if (getPrettyNames()) {
            newName = StringFunction.prettyName(newName, false);
        }

        // Names in unreservedParameterNames keep their form as parameters even though they are
        // reserved as properties.
        if (isReservedProperty(newName) && ! isUnreservedParameter(newName)) {
            newName = CharBuffer.join2(newName, "_");
        }

        return newName;
    }

    public String prettyProperty(Property property, StructureType type) {
        String name = property.getName();

        // The computed name is cached on the property as an annotation.
        Annotation cached = property.getAnnotations().get("pretty.name");

        if (cached != null) {
            return StringValue.unwrap(cached.getValue());
        }

        // With swiftIdentifiable, a two-letter "id" in any case is renamed to "keyID" for keys and
        // "id_" otherwise. This result is not cached.
        if (swiftIdentifiable && name.length() == 2
            && StringOperator.equal(StringFunction.toLowerCase(name), "id"))
        {
            return property.isKey() ? "keyID" : "id_";
        }

        String prettyName = property.isNavigation()
            ? prettyNavigation(property, type)
            : prettyStructural(property, type);

        // The first computed name is stored on the property and returned on every later call,
        // whatever type is passed then.
        property.getAnnotations().set("pretty.name", _new1(StringValue.of(prettyName)));
        return prettyName;
    }

    private String prettyStructural(Property property, StructureType inType) {
        String name = prettyName(property.getName());

        PropertyList conflicts = getNameConflicts(property, inType);

        if (! conflicts.isEmpty()) {
            // A structural property that clashes only with a navigation property takes an "ID"
            // suffix, e.g. "Customer" becomes the pretty form of "CustomerID", while the
            // navigation keeps the plain name.
            if (conflicts.length() == 1 && conflicts.get(0).isNavigation()) {
                name = prettyName(CharBuffer.join2(property.getName(), "ID"));
            } else {
                PropertyList conflictsBefore = getNameConflictsBefore(property, inType);

                int n = conflictsBefore.length();

                if (n != 0) {
                    name = CharBuffer.join3(
                        prettyName(property.getName()),
                        endsWithDigit(property.getName()) ? "_" : "",
                        IntFunction.toString(n + 1));
                }
            }
        }

        return name;
    }
}
