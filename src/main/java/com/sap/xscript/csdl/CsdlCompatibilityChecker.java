/*
 * Compares an older parsed CSDL document with a newer one and collects every incompatibility
 * before throwing a single exception. check walks the older document's entity and complex types
 * (through checkStructure), enum types, entity sets and singletons, and methods, looking each up
 * by name in the newer document. removed and changed decide, from an element's own flag and the
 * older document's global permissions, whether a difference becomes a problem message. Along the
 * way, older elements that have vanished get their removed flag set, and each matched newer
 * property is linked to its older counterpart.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.data.ComplexType;
import com.sap.xscript.data.ComplexTypeList;
import com.sap.xscript.data.DataInternal;
import com.sap.xscript.data.DataMethod;
import com.sap.xscript.data.DataMethodList;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntitySetList;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityTypeList;
import com.sap.xscript.data.EnumType;
import com.sap.xscript.data.EnumTypeList;
import com.sap.xscript.data.EnumValue;
import com.sap.xscript.data.EnumValueList;
import com.sap.xscript.data.Property;
import com.sap.xscript.data.PropertyList;
import com.sap.xscript.data.StringList;
import com.sap.xscript.data.StructureType;

/// Checks that a newer CSDL document of a service can replace an older one, for example when
/// metadata is refreshed while proxy classes or property references of the older one are in use.
public class CsdlCompatibilityChecker
{
    private CsdlDocument oldDocument_;
    private CsdlDocument newDocument_;
    /**
     * Problem sentences appended by removed and changed. check throws once at the end if the list
     * is not empty.
     */
    private StringList problems_ = new StringList();

    public CsdlCompatibilityChecker(CsdlDocument oldDocument, CsdlDocument newDocument)
    {
        this.oldDocument_ = oldDocument;
        this.newDocument_ = newDocument;
    }

    /**
     * Compares types, properties, enum members, entity sets and methods. An element that is gone
     * from the newer document is marked removed in the older one, which is allowed only if the
     * element can be removed or the older document allows any removal. A changed property type or
     * enum value is allowed only if the older document allows any change. Properties of the newer
     * document are linked to their older counterparts. Throws CsdlException listing every
     * incompatibility.
     */
    public void check()
    {
        CsdlDocument oldDoc = this.oldDocument_;
        CsdlDocument newDoc = this.newDocument_;
        // Only elements of the older document are visited, so anything added in the newer document
        // is never examined and never counts as a problem.
        EntityTypeList entityTypes = oldDoc.getEntityTypes().values();
        for (int index = 0, count = entityTypes.length(); index < count; index += 1)
        {
            EntityType oldType = entityTypes.get(index);
            // A null lookup means the type is gone; checkStructure reports that case and marks the
            // older type removed.
            EntityType newType = newDoc.getEntityTypes().get(oldType.getQualifiedName());
            this.checkStructure(oldType, newType);
        }
        ComplexTypeList complexTypes = oldDoc.getComplexTypes().values();
        for (int index = 0, count = complexTypes.length(); index < count; index += 1)
        {
            ComplexType oldType = complexTypes.get(index);
            ComplexType newType = newDoc.getComplexTypes().get(oldType.getQualifiedName());
            this.checkStructure(oldType, newType);
        }
        EnumTypeList enumTypes = oldDoc.getEnumTypes().values();
        for (int index = 0, count = enumTypes.length(); index < count; index += 1)
        {
            EnumType oldType = enumTypes.get(index);
            EnumType newType = newDoc.getEnumTypes().get(oldType.getQualifiedName());
            if (newType == null)
            {
                this.removed("enum type", oldType.getQualifiedName(), oldType.getCanBeRemoved());
                oldType.setRemoved(true);
                // There is no newer type to compare members against, so the member checks are
                // skipped.
                continue;
            }
            EnumValueList members = oldType.getMemberList();
            for (int memberIndex = 0, memberCount = members.length(); memberIndex < memberCount; memberIndex += 1)
            {
                EnumValue oldMember = members.get(memberIndex);
                // Members are matched by name, so a renamed member counts as a removal of the old
                // name.
                EnumValue newMember = newType.getMemberMap().get(oldMember.getName());
                if (newMember == null)
                {
                    this.removed("enum member", CharBuffer.join3(oldType.getQualifiedName(), ".", oldMember.getName()), oldMember.getCanBeRemoved());
                    oldMember.setRemoved(true);
                }
                else if (newMember.longValue() != oldMember.longValue())
                {
                    this.changed("enum member", CharBuffer.join3(oldType.getQualifiedName(), ".", oldMember.getName()), "value");
                }
            }
        }
        EntitySetList sets = oldDoc.getEntitySets().values();
        // Singletons are appended to the entity set list so that both go through one loop.
        // isSingleton then picks which map of the newer document to search and which kind name to
        // report.
        sets.addAll(oldDoc.getSingletons().values());
        for (int index = 0, count = sets.length(); index < count; index += 1)
        {
            EntitySet oldSet = sets.get(index);
            EntitySet newSet = oldSet.isSingleton() ? newDoc.getSingletons().get(oldSet.getQualifiedName()) : newDoc.getEntitySets().get(oldSet.getQualifiedName());
            if (newSet == null)
            {
                this.removed(oldSet.isSingleton() ? "singleton" : "entity set", oldSet.getQualifiedName(), oldSet.getCanBeRemoved());
                oldSet.setRemoved(true);
            }
            else if (!oldSet.getEntityType().getQualifiedName().equals(newSet.getEntityType().getQualifiedName()))
            {
                this.changed("entity set", oldSet.getQualifiedName(), "entity type");
            }
        }
        DataMethodList methods = oldDoc.getDataMethods().values();
        for (int index = 0, count = methods.length(); index < count; index += 1)
        {
            DataMethod oldMethod = methods.get(index);
            // Imported methods are looked up by resource path and other methods by qualified name.
            // These are the keys under which the parser's addOverload stores them in the lookup
            // map.
            DataMethod newMethod = newDoc.getLookupMethods().get(oldMethod.isImported() ? oldMethod.getResourcePath() : oldMethod.getQualifiedName());
            if (newMethod == null)
            {
                this.removed("method", oldMethod.getQualifiedName(), oldMethod.getCanBeRemoved());
                oldMethod.setRemoved(true);
            }
            else if (!oldMethod.getTypeSignature().equals(newMethod.getTypeSignature()))
            {
                this.changed("method", oldMethod.getQualifiedName(), "signature");
            }
        }
        // All problems are joined with spaces after one prefix. Two problems therefore give the
        // prefix followed by both sentences in the order they were found.
        if (this.problems_.length() != 0)
        {
            throw CsdlException.withMessage(CharBuffer.join2("Service metadata is not compatible with the metadata in use: ", this.problems_.join(" ")));
        }
    }

    private void checkStructure(StructureType oldType, StructureType newType)
    {
        if (newType == null)
        {
            // The kind named in the message follows isEntity, so one helper serves both entity and
            // complex types.
            this.removed(oldType.isEntity() ? "entity type" : "complex type", oldType.getQualifiedName(), oldType.getCanBeRemoved());
            oldType.setRemoved(true);
            return;
        }
        PropertyList properties = oldType.getPropertyList();
        for (int index = 0, count = properties.length(); index < count; index += 1)
        {
            Property oldProperty = properties.get(index);
            // Properties are matched by name in the newer type's property map. After parsing, that
            // map also holds inherited properties.
            Property newProperty = newType.getPropertyMap().get(oldProperty.getName());
            if (newProperty == null)
            {
                this.removed("property", oldProperty.getQualifiedName(), oldProperty.getCanBeRemoved());
                oldProperty.setRemoved(true);
                continue;
            }
            // Types are compared by name, not by object, because each document has its own type
            // objects. A collection type compares as its item type's name with a trailing star.
            if (!CsdlCompatibilityChecker.typeName(oldProperty.getType()).equals(CsdlCompatibilityChecker.typeName(newProperty.getType())))
            {
                this.changed("property", oldProperty.getQualifiedName(), "type");
            }
            else if (oldProperty.isNullable() && !newProperty.isNullable() && oldProperty.isStructural())
            {
                this.changed("property", oldProperty.getQualifiedName(), "nullability");
            }
            // The link is made even when a change was reported, so every matched newer property
            // knows its predecessor.
            DataInternal.setOldProperty(newProperty, oldProperty);
        }
    }

    private static String typeName(DataType type)
    {
        // The function recurses through list types, so a type named N gives N, a list of it gives
        // N*, and a list of such lists gives N**.
        if (type.isList())
        {
            return CharBuffer.join2(CsdlCompatibilityChecker.typeName(type.getItemType()), "*");
        }
        return type.getName();
    }

    private void removed(String kind, String name, boolean canBeRemoved)
    {
        // Nothing is recorded when either the element itself or the whole older document permits
        // removal. The caller still marks the element removed in both cases.
        if (!canBeRemoved && !this.oldDocument_.getCanRemoveAnything())
        {
            this.problems_.add(CharBuffer.join5("The ", kind, " ", name, " was removed."));
        }
    }

    private void changed(String kind, String name, String what)
    {
        // Only the document-wide permission matters here; changes have no per-element flag. A
        // typical message reads: The type of property NS.Customer/Name was changed.
        if (!this.oldDocument_.getCanChangeAnything())
        {
            this.problems_.add(CharBuffer.join7("The ", what, " of ", kind, " ", name, " was changed."));
        }
    }
}
