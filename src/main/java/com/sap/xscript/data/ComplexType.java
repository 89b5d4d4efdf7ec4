package com.sap.xscript.data;

import com.sap.xscript.core.ObjectFactory;
import com.sap.xscript.core.UnexpectedException;

/**
 * A complex (structured) data type.
 */
public class ComplexType extends StructureType {
    /**
     * Registers an object factory that creates instances of the given class.
     */
    public void setObjectFactoryWithClass(final Class<? extends ComplexValue> cls) {
        // Each create() call builds a new instance through the class's no-argument constructor, so
        // cls must have one that is accessible.
        this.setObjectFactory(new ObjectFactory() {
            @Override
            public Object create() {
                try {
                    return cls.newInstance();
                } catch (RuntimeException ex) {
                    // Unchecked exceptions pass through unchanged. Only checked reflection
                    // failures are wrapped, so callers never need to declare them.
                    throw ex;
                } catch (Exception ex) {
                    throw UnexpectedException.withCause(new RuntimeException(ex));
                }
            }
        });
    }

    /**
     * This is the fallback type a ComplexValue holds when it is built without a type. It has no
     * properties of any kind, and its local and qualified names are both "undefined".
     */
    public static final ComplexType undefined = ComplexType.createType(
            "undefined",
            PropertyList.empty,
            "undefined",
            PropertyList.empty,
            PropertyList.empty,
            PropertyList.empty,
            PropertyList.empty,
            PropertyMap.empty
    );

    /**
     * This is the shared abstract root. It also has no properties, and it is the only instance
     * here built with the abstract flag set.
     */
    public static final ComplexType abstractBase = ComplexType.createAbstractType(
            "ComplexType",
            PropertyList.empty,
            "Edm.ComplexType",
            PropertyList.empty,
            PropertyList.empty,
            PropertyList.empty,
            PropertyList.empty,
            PropertyMap.empty,
            true
    );


    /**
     * Specifies subtypes of a complex type.
     *
     * @see #getSubtypes()
     */
    private ComplexTypeList subtypes_;


    /**
     * Creates a complex type.
     *
     * @return A ComplexType instance.
     */
    private static ComplexType createType(
        String localName,
        PropertyList streamProperties,
        String qualifiedName,
        PropertyList propertyList,
        PropertyList structuralProperties,
        PropertyList complexProperties,
        PropertyList navigationProperties,
        PropertyMap propertyMap
    ) {
        ComplexType x = new ComplexType();
        x.setLocalName(localName);
        x.setStreamProperties(streamProperties);
        x.setQualifiedName(qualifiedName);
        x.setPropertyList(propertyList);
        x.setStructuralProperties(structuralProperties);
        x.setComplexProperties(complexProperties);
        x.setNavigationProperties(navigationProperties);
        x.setPropertyMap(propertyMap);
        return x;
    }


    /**
     * Creates a complex type with the given abstract flag.
     *
     * @return A ComplexType instance.
     */
    private static ComplexType createAbstractType(
        String localName,
        PropertyList streamProperties,
        String qualifiedName,
        PropertyList propertyList,
        PropertyList structuralProperties,
        PropertyList complexProperties,
        PropertyList navigationProperties,
        PropertyMap propertyMap,
        boolean isAbstract
    ) {
        ComplexType x = new ComplexType();
        x.setLocalName(localName);
        x.setStreamProperties(streamProperties);
        x.setQualifiedName(qualifiedName);
        x.setPropertyList(propertyList);
        x.setStructuralProperties(structuralProperties);
        x.setComplexProperties(complexProperties);
        x.setNavigationProperties(navigationProperties);
        x.setPropertyMap(propertyMap);
        x.setAbstract(isAbstract);
        return x;
    }

    /**
     * This returns the same code as ComplexValue.getTypeCode, and the two must stay in step.
     */
    public int getCode() {
        return 43;
    }

    /**
     * Specifies subtypes of a complex type.
     * May be null if no subtypes were set.
     */
    public final ComplexTypeList getSubtypes() {
        return this.subtypes_;
    }


    /**
     * Returns the supertype of this complex type.
     *
     * @return The base type if it is a complex type, otherwise null.
     *
     * @see ComplexType#inheritsFrom
     * @see ComplexType#hasSupertype
     * @see ComplexType#hasSubtypes
     */
    public ComplexType getSupertype() {
        DataType base = this.get_base();
        // A base that exists but is not a ComplexType is hidden here. In that case getSupertype
        // returns null while hasSupertype returns true.
        if (base instanceof ComplexType) {
            return (ComplexType) base;
        }

        return null;
    }

    /**
     * Checks whether a complex type has subtypes.
     *
     * @return true if, and only if, the complex type has at least one subtype.
     */
    public boolean hasSubtypes() {
        // An unset (null) subtype list counts as empty, so this returns false until setSubtypes is
        // given a non-empty list.
        return !(Default_empty_ComplexTypeList.ifNull(this.getSubtypes()).length() == 0);
    }


    /**
     * Checks whether a complex type has a supertype.
     *
     * @return true if, and only if, the complex type has a base type.
     */
    public boolean hasSupertype() {
        // This tests the raw base of any DataType, not only a complex one, so it can be true when
        // getSupertype returns null.
        return (this.get_base() != null);
    }


    /**
     * <p>Checks whether a complex type is a subtype (or subtype of a subtype, and so on) of another complex type.
     * This does not return true if the other complex type is the current type itself.
     *
     * @param other A complex type other than the current type.
     * @return True if, and only if, the current complex type is a subtype of the other complex type.
     *
     * @see #getSupertype
     */
    public boolean inheritsFrom(ComplexType other) {
        // The walk goes up one base at a time and compares by identity. It ends at the first base
        // that is not complex, and it relies on the base chain having no cycle.
        ComplexType myBase = this.getSupertype();
        if (myBase != null) {
            if (myBase == other) {
                return true;
            }

            // The search recurses instead of looping, so its depth equals the length of the
            // inheritance chain.
            return myBase.inheritsFrom(other);
        } else {
            return false;
        }
    }


    /**
     * <p>Associates this complex type with a creator of instances of this complex type.
     * If no factory exists for this complex type, the
     * constructor of ComplexValue will be used to create complex values of this type,
     * directly, or indirectly.
     *
     * @param  factory  An implementation of the create() method that creates a ComplexValue
     *                  instance when called.
     */
    public void registerFactory(ObjectFactory factory) {
        setObjectFactory(factory);
    }

    /**
     * Specifies subtypes of a complex type.
     *
     * @see #getSubtypes()
     */
    public final void setSubtypes(ComplexTypeList value) {
        this.subtypes_ = value;
    }

    /**
     * Sets the supertype of this complex type.
     */
    public void setSupertype(ComplexType value) {
        // Any ComplexType is stored as the base. Passing null clears it, and after that both
        // hasSupertype and getSupertype report no supertype.
        this.set_base(value);
    }

    public String toString() {
        // Only the type tag and the qualified name are rendered. Properties and subtypes are left
        // out.
        AnyMap map = new AnyMap();
        map.set("@type", StringValue.of("ComplexType"));
        map.set("name", StringValue.of(this.getQualifiedName()));
        return map.toString();
    }

    /**
     * <p>Associates this complex type with a creator of instances of this complex type.
     * If no factory exists for this complex type, the
     * constructor of ComplexValue will be used to create complex values of this type,
     * directly, or indirectly.
     *
     * @param  factory  An implementation of the create() method that creates a ComplexValue
     *                  instance when called.
     *
     * @return This instance to chain method calls.
     */
    public ComplexType withFactory(ObjectFactory factory) {
        // This is the same as registerFactory, but it returns this so it can be used in chained
        // setup right after the type is built.
        this.setObjectFactory(factory);
        return this;
    }

}
