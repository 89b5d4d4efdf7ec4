package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NullableObject;

/**
 * Represents a logical path from an entity value to a property value forming an identifier walkable in the entity value hierarchy.
 * Create instances via DataPath.of(...) where possible.
 * @brief Represents a path constant.
 * 
 */
public class DataPath extends PropertyPath {
	/**
	 * Sets the index on this instance and returns it, so every holder of this path sees the
	 * change.
	 */
	public DataPath atIndex(int itemIndex) {
		this._itemIndex = Integer.valueOf(itemIndex);
		return this;
	}

	public static DataPath castOptional(DataValue value) {
		return Any_asNullable_data_DataPath.cast(value);
	}

	public static DataPath castRequired(DataValue value) {
		return Any_as_data_DataPath.cast(value);
	}

	public DataPath dynamicPath(String child) {
		// Looks up the child name in the structure type of this path's own property. When that
		// type declares it, the result is a defined child of this path; otherwise the name is kept
		// as a dynamic child.
		PropertyInfo parentProp = this.getDefinedProperty();
		if (parentProp != null) {
			DataType parentType = parentProp.getType();
			if (parentType instanceof StructureType) {
				StructureType actualParent = (StructureType)parentType;
				PropertyInfo targetProp = actualParent.getPropertyMap().get(child);
				if (targetProp != null) {
					return this.path(targetProp);
				}
			}
		}
		return DataPath.newDynamicChild(child, this);
	}

	/**
	 * Gets the data type representation.
	 * @brief Gets the data type representation.
	 * @return Data type representation.
	 */
	@Override
	public DataType getDataType() {
		// Only the listed codes are passed to DataType.forCode. Any other explicit type given to
		// withSegments reports BasicType.PATH.
		int type = this.getPathType();
		switch (type) {
			case 81:
			case 82:
			case 83:
			case 84:
			case 85:
			case 87:
				return DataType.forCode(type);
		}
		return BasicType.PATH;
	}

	/**
	 * Gets the property represented by the path end.
	 * @brief Gets the property represented by the path end.
	 * @return Property info.
	 */
	public PropertyInfo getDefinedProperty() {
		return this.definedProperty_;
	}
	private PropertyInfo definedProperty_;

	/**
	 * Gets the name of a dynamic property.
	 * @brief Gets the name of a dynamic property.
	 * @return Name of the property.
	 */
	public String getDynamicProperty() {
		return this.dynamicProperty_;
	}
	private String dynamicProperty_;

	/**
	 * Gets the entity key.
	 * @brief Gets the entity key.
	 * @return EntityKey.
	 */
	public EntityKey getEntityKey() {
		return this._entityKey;
	}
	private EntityKey _entityKey;

	/**
	 * Gets the item index.
	 * @brief  Gets the item index.
	 * @return  Item index or null if not specified.
	 */
	public Integer getItemIndex() {
		return this._itemIndex;
	}
	private Integer _itemIndex;

	/**
	 * Gets the variable used in a lambda expression.
	 * @brief Gets the variable used in a lambda expression.
	 * @return Lambda variable name.
	 */
	public String getLambdaVariable() {
		return this.lambdaVariable_;
	}
	private String lambdaVariable_;

	/**
	 * Gets the optional parent path expression.
	 * @brief Gets the optional parent path expression.
	 * @return Parent Path.
	 */
	public DataPath getParentPath() {
		return this.parentPath_;
	}
	private DataPath parentPath_;

	/**
	 * Gets the path segments as a list.
	 * @brief Gets the path segments as a list.
	 * @return Path segments.
	 */
	public StringList getPathSegments() {
		// The segments are built once from toString and cached. After that, toString joins the
		// cache instead of walking the parents.
		if (this._segments == null) {
			this._segments = StringList.split(this.toString(), "/");
		}
		return (StringList) NullableObject.getValue(this._segments);
	}
	private StringList _segments;

	/**
	 * Gets the path type.
	 * @brief Gets the path type.
	 * @return Internal enumeration of one of a overridden data type.
	 */
	private int getPathType() {
		// A nonzero type passed to withSegments takes precedence over inference from the property.
		int type = this._type;
		if (type != 0) {
			return type;
		}
		PropertyInfo prop = this.getDefinedProperty();
		if (prop != null) {
			// An entity or entity-list property gives 84, which isNavigation tests for. Any other
			// property gives 83, which isStructural tests for.
			DataType dt = prop.getType();
			return !dt.isEntity() && !dt.isEntityList()
					? 83
					: 84;
		}
		// Lambda, dynamic and segment-only paths with type 0 have no property and end up here.
		return 87;
	}
	private int _type;

	/**
	 * Return the root property of the path, either the defined property of the actual path, or the root property of the parent path.
	 * @brief Return the root property of the path, either the defined property of the actual path, or the root property of the parent path.
	 * @return Property defining the root of the path.
	 */
	public PropertyInfo getRootProperty() {
		// Recurses to the topmost path. A lambda or dynamic root yields null even when later
		// segments are defined properties.
		DataPath parentPath = this.getParentPath();
		if (parentPath != null) {
			return parentPath.getRootProperty();
		}
		PropertyInfo prop = this.getDefinedProperty();
		return prop != null ? prop : null;
	}

	/**
	 * Returns a value indicating whether the path has precalculated segments.
	 * @brief Returns a value indicating whether the path has precalculated segments.
	 * @return Segment information.
	 */
	public boolean hasSegments() {
		return this._segments != null;
	}

	/**
	 * Gets a value a indicating whether the path describes an navigational property.
	 * @brief Gets a value a indicating whether the path describes an navigational property.
	 * @return Value indicating whether the path describes an navigational property.
	 */
	public boolean isNavigation() {
		DataType dataType = this.getDataType();
		return dataType.getCode() == 84;
	}

	/**
	 * Gets a value indicating whether the path describes a structural property.
	 * @brief Gets a value indicating whether the path describes a structural property.
	 * @return Value indicating whether the path describes a structural property.
	 */
	public boolean isStructural() {
		DataType dataType = this.getDataType();
		return dataType.getCode() == 83;
	}

	/**
	 * Factory for a lambda variable as a start for a path.
	 * @brief  Factory for a lambda variable as a start for a path.
	 * @param name  Name of the lambda variable.
	 * @return  A path starting with a lambda variable.
	 */
	public static DataPath lambda(String name) {
		return DataPath.newLambda(name);
	}

	/**
	 * Factory for a property as a start for a path.
	 * @brief Factory for a property as a start for a path.
	 * @param start Property at the root of the path.
	 * @return A path starting with the given property as the root.
	 */
	public static DataPath of(PropertyInfo start) {
		return DataPath.newRoot(start);
	}

	/**
	 * Factory for a dynamic path.
	 * @brief Factory for a dynamic path.
	 * @param start Name of the dynamic property to start with.
	 * @return A path pointing to a dynamic property.
	 */
	public static DataPath ofDynamic(String start) {
		return DataPath.newDynamicRoot(start);
	}

	/**
	 * Factory to extend this path by a child called by property.
	 * @brief Factory to extend this path by a child called by property.
	 * @param child Property representing the child.
	 * @return A new path object representing the extended path.
	 */
	public DataPath path(PropertyInfo child) {
		return DataPath.newChild(child, this);
	}

	@Override
	public DataPath toPath() {
		return this;
	}

	@Override
	public String toString() {
		// Segments take precedence, so a path from withSegments prints without any parent, lambda
		// or property.
		if (this._segments != null) {
			return this._segments.join("/");
		}
		String prefix = "";
		{
			// The parent text is built recursively. For example, of(a).path(b).path(c) prints
			// "a/b/c".
			DataPath parent = this.getParentPath();
			if (parent != null) {
				prefix = CharBuffer.join2(parent.toString(), "/");
			}
		}
		{
			// A path holds one of lambda variable, defined property or dynamic name, tested in
			// that order.
			String lambdaVar = this.getLambdaVariable();
			if (lambdaVar != null) {
				return CharBuffer.join2(prefix, lambdaVar);
			}
		}
		{
			PropertyInfo prop = this.getDefinedProperty();
			if (prop != null) {
				return CharBuffer.join2(prefix, prop.getName());
			}
		}
		return CharBuffer.join2(prefix, this.getDynamicProperty());
	}

	@Override
	public DataValue unwrap() {
		return this;
	}

	/**
	 * Sets the key on this instance and returns it rather than returning a copy.
	 */
	public DataPath withKey(EntityKey entityKey) {
		this._entityKey = entityKey;
		return this;
	}

	/**
	 * Factory for a path based on existing segments.
	 * @brief Factory for a path based on existing segments.
	 * @param type - Path type.
	 * @param segments - Segments of the path.
	 * @return Path object.
	 */
	public static DataPath withSegments(int type, StringList segments) {
		return DataPath.newWithSegments(type, segments);
	}

	private DataPath() {
		// Zero means no explicit type, so getPathType infers the type from the defined property.
		this._type = 0;
	}

	private static DataPath newDynamicChild(String child, DataPath parent) {
		DataPath x = new DataPath();
		x.dynamicProperty_ = child;
		x.parentPath_ = parent;
		return x;
	}

	private static DataPath newLambda(String name) {
		DataPath x = new DataPath();
		x.lambdaVariable_ = name;
		return x;
	}

	private static DataPath newRoot(PropertyInfo property) {
		DataPath x = new DataPath();
		x.definedProperty_ = property;
		return x;
	}

	private static DataPath newDynamicRoot(String start) {
		DataPath x = new DataPath();
		x.dynamicProperty_ = start;
		return x;
	}

	private static DataPath newChild(PropertyInfo property, DataPath parent) {
		DataPath x = new DataPath();
		x.definedProperty_ = property;
		x.parentPath_ = parent;
		return x;
	}

	/**
	 * Such a path has no parent or property. Its text and its type come only from these arguments.
	 */
	private static DataPath newWithSegments(int type, StringList segments) {
		DataPath x = new DataPath();
		x._type = type;
		x._segments = segments;
		return x;
	}
}
