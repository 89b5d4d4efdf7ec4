/*
 * Records, for each enum type, which converter functions the generated proxy code needs, then
 * writes those converters as script source into a CharBuffer. addConverter is called as uses of an
 * enum are found: it looks up or creates one EnumConversion in the compiler's shared map, keyed by
 * the enum's local name, and ORs in the list, nullable and list-of-nullable flags. generateAll
 * must run after every addConverter call, since it reads those flags: it visits the map in sorted
 * key order and has generate append one static converter class per entry.
 */
package com.sap.xscript.proxy.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.EnumType;
import com.sap.xscript.data.StringList;

class EnumConversion
{
    public static void addConverter(final ProxyCompiler compiler, final EnumType enumType, final boolean isList, final boolean isNullable)
    {
        // Entries are keyed by local name, so an enum type sharing a local name with one already
        // seen reuses that entry and the EnumType stored in it.
        EnumConversion ec = compiler.getEnumConversion().get(enumType.getLocalName());
        if (ec == null)
        {
            EnumConversion newEC = create(enumType);
            compiler.getEnumConversion().set(enumType.getLocalName(), newEC);
            ec = newEC;
        }
        EnumConversion converter = (EnumConversion)NullableObject.getValue(ec);
        // Flags only ever turn on here: calls with (isList true, isNullable false) then (false,
        // true) leave needsConvertList and needsConvertNullable set but needsConvertListOfNullable
        // false, since no single call had both.
        converter.setNeedsConvertList((converter.getNeedsConvertList() || isList));
        converter.setNeedsConvertNullable((converter.getNeedsConvertNullable() || isNullable));
        // List-of-nullable is set only when isNullable is also true, and that same call sets
        // needsConvertNullable, so the generated fromListOfOptional and toListOfOptional always
        // find the optional converters they call.
        converter.setNeedsConvertListOfNullable((converter.getNeedsConvertListOfNullable() || (isList && isNullable)));
    }
    
    /**
     * Appends one static class named by enumConverter: the required from/to conversions always,
     * plus the optional, list and list-of-optional pairs only for the flags that are set; those
     * extra functions delegate to the required ones in the same class.
     */
    public static void generate(final ProxyCompiler compiler, final CharBuffer xs, final EnumConversion ec)
    {
        final EnumType enumType = ec.getEnumType();
        final String enumBase = compiler.enumBase(enumType);
        final String enumTarget = compiler.enumTarget(enumType);
        final String prettyProp = compiler.targetMetadataForEnumType(enumType);
        final String enumConverter = compiler.enumConverter(enumType);
        xs.append("\n");
        xs.append(CharBuffer.join4(compiler.internalOrPublic(), "@throws (none) static class ", enumConverter, "\n"));
        xs.append("{\n");
        xs.append(CharBuffer.join3("    static function fromRequiredEnumValue(value : EnumValue) : ", enumTarget, "\n"));
        xs.append("    {\n");
        // Flags enums return the base-typed value directly; other enums wrap it with the target
        // type's of(...).
        if (enumType.isFlags())
        {
            xs.append(CharBuffer.join3("        return value.", enumBase, "Value();\n"));
        }
        else
        {
            xs.append(CharBuffer.join5("        return ", enumTarget, ".of(value.", enumBase, "Value());\n"));
        }
        xs.append("    }\n");
        if (ec.getNeedsConvertNullable())
        {
            xs.append("\n");
            xs.append(CharBuffer.join3("    static function fromOptionalEnumValue(value : EnumValue?) : ", enumTarget, "?\n"));
            xs.append("    {\n");
            xs.append("        if (value == null)\n");
            xs.append("        {\n");
            xs.append("            return null;\n");
            xs.append("        }\n");
            xs.append("        else\n");
            xs.append("        {\n");
            xs.append(CharBuffer.join3("            return ", enumConverter, ".fromRequiredEnumValue(value);\n"));
            xs.append("        }\n");
            xs.append("    }\n");
        }
        if (ec.getNeedsConvertList())
        {
            final String enumList = compiler.targetName(DataType.listOf(enumType), false);
            xs.append("\n");
            xs.append(CharBuffer.join3("    static function fromListOfRequired(value : DataValueList) : ", enumList, "\n"));
            xs.append("    {\n");
            // The generated list is presized to the source length and filled in order, each item
            // cast to EnumValue before conversion.
            xs.append(CharBuffer.join3("        let result = new ", enumList, "(value.length);\n"));
            xs.append("        for (let item of value)\n");
            xs.append("        {\n");
            xs.append(CharBuffer.join3("            result.add(", enumConverter, ".fromRequiredEnumValue(EnumValue.cast(item)));\n"));
            xs.append("        }\n");
            xs.append("        return result;\n");
            xs.append("    }\n");
        }
        if (ec.getNeedsConvertListOfNullable())
        {
            final String enumListOfNullable = compiler.targetName(DataType.listOf(enumType), true);
            xs.append("\n");
            xs.append(CharBuffer.join3("    static function fromListOfOptional(value : DataValueList) : ", enumListOfNullable, "\n"));
            xs.append("    {\n");
            xs.append(CharBuffer.join3("        let result = new ", enumListOfNullable, "(value.length);\n"));
            // withNulls() and the nullable(EnumValue) cast let null items reach
            // fromOptionalEnumValue, which maps them to null.
            xs.append("        for (let item of value.withNulls())\n");
            xs.append("        {\n");
            xs.append(CharBuffer.join3("            result.add(", enumConverter, ".fromOptionalEnumValue(nullable(EnumValue).cast(item)));\n"));
            xs.append("        }\n");
            xs.append("        return result;\n");
            xs.append("    }\n");
        }
        xs.append("\n");
        xs.append(CharBuffer.join3("    static function toRequiredEnumValue(value : ", enumTarget, ") : EnumValue\n"));
        xs.append("    {\n");
        // Calls the metadata class's enum-type entry named prettyProp, with enumBase as the method
        // suffix: with enumBase 'long', a plain enum yields .withLong(value.value) and a flags
        // enum yields .withLong(value), matching the two forms read back in fromRequiredEnumValue.
        xs.append(CharBuffer.join9("        return ", compiler.getMetadataClass(), ".EnumTypes.", prettyProp, ".with", StringFunction.upperFirst(enumBase), "(value", (enumType.isFlags() ? "" : ".value"), ");\n"));
        xs.append("    }\n");
        if (ec.getNeedsConvertNullable())
        {
            xs.append("\n");
            xs.append(CharBuffer.join3("    static function toOptionalEnumValue(value : ", enumTarget, "?) : EnumValue?\n"));
            xs.append("    {\n");
            xs.append("        if (value == null)\n");
            xs.append("        {\n");
            xs.append("            return null;\n");
            xs.append("        }\n");
            xs.append("        else\n");
            xs.append("        {\n");
            xs.append(CharBuffer.join3("            return ", enumConverter, ".toRequiredEnumValue(value);\n"));
            xs.append("        }\n");
            xs.append("    }\n");
        }
        if (ec.getNeedsConvertList())
        {
            final String enumList = compiler.targetName(DataType.listOf(enumType), false);
            xs.append("\n");
            xs.append(CharBuffer.join3("    static function toListOfRequired(value : ", enumList, ") : DataValueList\n"));
            xs.append("    {\n");
            // Builds a DataValueList of the same length, converting each item in order with
            // toRequiredEnumValue.
            xs.append("        let result = new DataValueList(value.length);\n");
            xs.append("        for (let item of value)\n");
            xs.append("        {\n");
            xs.append(CharBuffer.join3("            result.add(", enumConverter, ".toRequiredEnumValue(item));\n"));
            xs.append("        }\n");
            xs.append("        return result;\n");
            xs.append("    }\n");
        }
        if (ec.getNeedsConvertListOfNullable())
        {
            final String enumListOfNullable = compiler.targetName(DataType.listOf(enumType), true);
            xs.append("\n");
            xs.append(CharBuffer.join3("    static function toListOfOptional(value : ", enumListOfNullable, ") : DataValueList\n"));
            xs.append("    {\n");
            xs.append("        let result = new DataValueList(value.length);\n");
            xs.append("        for (let item of value)\n");
            xs.append("        {\n");
            // Null items become null EnumValues via toOptionalEnumValue and are added with
            // addNullable rather than add.
            xs.append(CharBuffer.join3("            result.addNullable(", enumConverter, ".toOptionalEnumValue(item));\n"));
            xs.append("        }\n");
            xs.append("        return result;\n");
            xs.append("    }\n");
        }
        xs.append("}\n");
    }
    
    public static void generateAll(final ProxyCompiler compiler, final CharBuffer xs)
    {
        final EnumConversionMap converters = compiler.getEnumConversion();
        final StringList converterKeys = converters.keys();
        // Sorting the keys makes the order of generated classes depend only on the local names,
        // not on the map's insertion order.
        converterKeys.sort();
        final int count = converterKeys.length();
        for (int index = 0; (index < count); ++index)
        {
            final String ecName = converterKeys.get(index);
            // getRequired cannot miss here, since every key came from this map's own keys().
            final EnumConversion ec = converters.getRequired(ecName);
            generate(compiler, xs, ec);
        }
    }
    
    /** Property: 'enumType' of type 'EnumType' */
    public EnumType getEnumType()
    {
        // create sets enumType_ at construction, so instances made through addConverter have it
        // defined before generate reads it.
        return (EnumType)CheckProperty.isDefined(this, "enumType", this.enumType_);
    }
    
    private EnumType enumType_;
    
    /** Property: 'needsConvertList' of type 'Boolean' */
    public boolean getNeedsConvertList()
    {
        return this.needsConvertList_;
    }
    
    /**
     * Set only by ORing in addConverter; read by generate to decide whether the list converters
     * are emitted.
     */
    private boolean needsConvertList_ = false;
    
    /** Property: 'needsConvertListOfNullable' of type 'Boolean' */
    public boolean getNeedsConvertListOfNullable()
    {
        return this.needsConvertListOfNullable_;
    }
    
    /**
     * When set through addConverter this implies needsConvertNullable; it gates the
     * list-of-optional converters.
     */
    private boolean needsConvertListOfNullable_ = false;
    
    /** Property: 'needsConvertNullable' of type 'Boolean' */
    public boolean getNeedsConvertNullable()
    {
        return this.needsConvertNullable_;
    }
    
    /**
     * Gates fromOptionalEnumValue and toOptionalEnumValue.
     */
    private boolean needsConvertNullable_ = false;
    
    /** Property: 'enumType' of type 'EnumType' */
    public void setEnumType(final EnumType value)
    {
        this.enumType_ = value;
    }
    
    /** Property: 'needsConvertList' of type 'Boolean' */
    public void setNeedsConvertList(final boolean value)
    {
        this.needsConvertList_ = value;
    }
    
    /** Property: 'needsConvertListOfNullable' of type 'Boolean' */
    public void setNeedsConvertListOfNullable(final boolean value)
    {
        this.needsConvertListOfNullable_ = value;
    }
    
    /** Property: 'needsConvertNullable' of type 'Boolean' */
    public void setNeedsConvertNullable(final boolean value)
    {
        this.needsConvertNullable_ = value;
    }
    
    /**
     * The only factory used here; new conversions start with all three flags false and take their
     * flags from the caller's ORing.
     */
    private static EnumConversion create(final EnumType enumType)
    {
        EnumConversion conversion = new EnumConversion();
        conversion.setEnumType(enumType);
        return conversion;
    }
}
