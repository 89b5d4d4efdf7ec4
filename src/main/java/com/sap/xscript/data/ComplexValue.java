package com.sap.xscript.data;

import com.sap.xscript.core.BooleanArray;
import com.sap.xscript.core.CastException;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.ClassName;
import com.sap.xscript.core.IntArray;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.ObjectFactory;
import com.sap.xscript.core.SparseIndexMap;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.json.JsonValue;

/**
 * Represents a complex type instance.
 */
public class ComplexValue extends StructureBase implements ComplexValueOrList {
    /**
     * The type that a ComplexValue instance refers to.
     * Defaults to the "undefined" type when no type is given.
     */
    private ComplexType _type = ComplexType.undefined;

    /**
     * Represents a complex type instance.
     */
    public ComplexValue() {
        this(false, null, null);
    }

    /**
     * Represents a complex type instance.
     *
     * @param withDefaults If true, initialize all properties with type-specific default values.
     */
    public ComplexValue(boolean withDefaults) {
        this(withDefaults, null, null);
    }


    /**
     * Represents a complex type instance.
     *
     * @param withDefaults If true, initialize all properties with type-specific default values.
     * @param type The complex type, or null.
     */
    public ComplexValue(boolean withDefaults, ComplexType type) {
        this(withDefaults, type, null);
    }


    /**
     * Represents a complex type instance.
     *
     * @param withDefaults If true, initialize all properties with type-specific default values.
     * @param type The complex type, or null.
     * @param withIndexMap Optional sparse index map; if given together with a type, the value uses sparse storage.
     */
    public ComplexValue(boolean withDefaults, ComplexType type, SparseIndexMap withIndexMap) {
        // Without a type, dataInit is not called, any index map is ignored, and the value keeps
        // the undefined type.
        if (type != null) {
            this._type = type;

            // Sparse storage is used only when both a type and an index map are given.
            if (withIndexMap != null) {
                this.set_isSparse(true);
                this.set_indexMap(withIndexMap);
            }

            this.dataInit();
        }

        // Defaults are applied after the type is set up. With no type, they are applied against
        // the undefined type, which has no properties.
        if (withDefaults) {
            this.setDefaultValues(true, true);
        }
        this.optionalMutexEnabled = true;
    }


    /**
     * Casts a DataValue instance to an optional complex value.
     *
     * @param  value DataValue instance to cast. May be null.
     *
     * @return The value as a complex value, or null.
     *
     * @see ComplexValue#castRequired
     */
    public static ComplexValue castOptional(DataValue value) {
        return Any_asNullable_data_ComplexValue.cast(value);
    }

    /**
     * Casts a DataValue instance to a required complex value.
     *
     * @param  value DataValue instance to cast.
     *
     * @return The DataValue instance (if it is a complex value).
     *
     * @see ComplexValue#castOptional
     */
    public static ComplexValue castRequired(DataValue value) {
        return Any_as_data_ComplexValue.cast(value);
    }


    /**
     * Creates a copy of a complex value.
     *
     * <p>Structural and dynamic properties are copied.
     *
     * <p>Returns a copy of the complex value.
     */
    public ComplexValue copyComplex() {
        ComplexType complexType = this.getComplexType();
        // The copy is made through ofType, so a registered factory builds it and the copy keeps
        // the same concrete class.
        ComplexValue result = ComplexValue.ofType(complexType);

        // Sparse values are copied property by property through the accessors. Dense values are
        // copied by property ID straight from the backing arrays.
        if (this.get_isSparse()) {
            PropertyList property_list = complexType.getStructuralProperties();
            int property_count = property_list.length();
            for (int property_index = 0; property_index < property_count; property_index++) {
                Property property = property_list.get(property_index);
                if (this.hasDataValue(property)) {
                    result.setUnsafeValue(property, this.getDataValue(property));
                }
            }
        } else {
            BooleanArray thisHas = this.structureHas();
            StructureData thisData = this.structureData();
            BooleanArray copyHas = result.structureHas();
            StructureData copyData = result.structureData();
            IntArray structuralPropertyIDs = complexType.getStructuralPropertyIDs();
            int n = structuralPropertyIDs.length();
            for (int i = 0; i < n; i++) {
                int id = structuralPropertyIDs.get(i);

                if (thisHas.get(id)) {
                    // cloneMutable keeps the copy's property values separate from the source's
                    // mutable values. The has flag is set only for properties present in the
                    // source.
                    copyData.set(id, DataValue.cloneMutable(thisData.get(id)));
                    copyHas.set(id, true);
                }
            }
        }

        // Dynamic properties are copied last, after all structural properties.
        result.copyDynamicProperties(this);
        return result;
    }


    /**
     * Checks whether two complex values have equal types, structural properties and open type properties.
     *
     * <p>Two complex value instances are equal if they have the same complex type and all of their properties are equal.
     *
     * @param  left Value. May be null.
     * @param  right Value to compare. May be null.
     * @return true if the values are equal, or if both are null.
     */
    static public boolean equal(ComplexValue left, ComplexValue right) {
        if ((left == null) || (right == null)) {
            // Two nulls are equal. Exactly one null is not equal.
            return (left != null) == (right != null);
        }

        ComplexType leftType = left.getComplexType();
        ComplexType rightType = right.getComplexType();
        // Types are compared by identity. Two values with structurally identical but separate type
        // objects are not equal.
        if (leftType != rightType) {
            return false;
        }

        PropertyList property_list = leftType.getStructuralProperties();
        int property_count = property_list.length();
        for (int property_index = 0; property_index < property_count; property_index++) {
            Property property = property_list.get(property_index);
            DataValue leftValue = left.getOptionalValue(property);
            DataValue rightValue = right.getOptionalValue(property);
            if (!DataEquality.singleton.equal(leftValue, rightValue)) {
                return false;
            }
        }

        // Dynamic properties count only for open types. For other types they are ignored.
        if (leftType.isOpenType()) {
            StringList oldKeys = left.getDynamicProperties().keys();
            StringList newKeys = right.getDynamicProperties().keys();

            // Different key counts mean not equal, checked before any sorting.
            if (oldKeys.length() != newKeys.length()) {
                return false;
            }

            // Sorting removes the effect of insertion order. For example, [b, a] and [a, b] both
            // become [a, b] before the string comparison.
            oldKeys.sort();
            newKeys.sort();

            if (StringOperator.notEqual(oldKeys.toString(), newKeys.toString())) {
                return false;
            }

            int key_count = oldKeys.length();
            for (int key_index = 0; key_index < key_count; key_index++) {
                String key = oldKeys.get(key_index);
                // getRequired can be used here because both key sets have just been shown to be
                // equal.
                DataValue oldValue = left.getDynamicProperties().getRequired(key);
                DataValue newValue = right.getDynamicProperties().getRequired(key);
                if (!DataEquality.singleton.equal(oldValue, newValue)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns the complex type that a complex value instance refers to.
     * This is the "undefined" type if no type was given.
     */
    public final ComplexType getComplexType() {
        return this._type;
    }

    /**
     * Returns the complex type of this value.
     */
    public DataType getDataType() {
        return this._type;
    }

    /**
     * The old complex value associated with this value, if set.
     */
    private ComplexValue oldComplex_;

    public final ComplexValue getOldComplex() {
        return this.oldComplex_;
    }

    /**
     * Returns the complex type of this value.
     */
    public StructureType getStructureType() {
        return this._type;
    }

    /**
     * Returns the type code of a ComplexValue.
     */
    public int getTypeCode() {
        // This returns the same code as ComplexType.getCode, and the two must stay in step.
        return 43;
    }

    /**
     * Creates an instance of the given complex type.
     * Uses the object factory of the complex type if one is registered.
     */
    public static ComplexValue ofType(ComplexType type) {
        return ComplexValue.ofType(type, null);
    }

    public static ComplexValue ofType(ComplexType type, SparseIndexMap sparse) {
        ObjectFactory factory = type.getObjectFactory();
        if (factory != null) {
            // With a sparse map the factory's createWithSparseArray is used. Otherwise its plain
            // create() is used.
            Object value = (sparse != null) ? factory.createWithSparseArray(NullableObject.getValue(sparse)) : factory.create();
            if (value instanceof ComplexValue) {
                return (ComplexValue) value;
            }

            // A factory must return a ComplexValue. Anything else raises CastException naming the
            // type and the returned class.
            throw CastException.withMessage(CharBuffer.join5(
                    "Object factory for complex type '",
                    type.getName(),
                    "' returned non-complex value of type: ",
                    ClassName.of(value),
                    "."
            ));
        }

        // With no factory, the value is built with the constructor and without default values.
        return new ComplexValue(false, type, sparse);
    }

    public final void setOldComplex(ComplexValue value) {
        this.oldComplex_ = value;
    }

    /**
     * Returns a JSON representation of this complex value.
     */
    public String toString() {
        // The text is JSON built with the to-string conversion context, not the map style of
        // ComplexType.toString.
        return JsonValue.fromComplexValue(this, DataContext.forConversionToString()).toString();
    }

}
