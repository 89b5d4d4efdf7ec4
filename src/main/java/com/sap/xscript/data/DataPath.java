/*
 * Represents a data path as a chain of nodes, each holding a link to its parent and one step: a
 * defined Property, a dynamic property name, a lambda variable, an entity set, or, for paths built
 * from text, an explicit type code with a segment list. Private factories create each kind of
 * node, and path/dynamicPath append a child whose parent is the receiver. toString walks the
 * parent chain recursively to build slash-separated text. getPathType and getDataType classify a
 * path by its explicit type or by its defined property's type. atIndex, withKey and setLambdaValue
 * change a node in place.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UsageException;

public class DataPath extends PropertyPath implements BindingPath {

	/**
	 * A value of 0 means no explicit type was given, and getPathType then infers one.
	 */
	private int _type = 0;
	private DataPath _parent;
	/**
	 * Set by withSegments or filled lazily by getPathSegments; once set, toString joins these
	 * segments instead of walking the parents.
	 */
	private StringList _segments;
	private Integer _itemIndex;
	private EntityKey _entityKey;
	private EntitySet _entitySet;
	private String lambdaVariable_;
	private Property definedProperty_;
	private String dynamicProperty_;
	private DataValue lambdaValue_;

	private DataPath() {}

	/**
	 * Mutates this node and returns it, so every holder of the instance sees the new index.
	 */
	public DataPath atIndex(int itemIndex) {
		_itemIndex = itemIndex;
		return this;
	}

	public static DataPath castOptional(DataValue value) {
		DataPath result;
		result = Any_asNullable_data_DataPath.cast(value);
		return result;
	}

	public static DataPath castRequired(DataValue value) {
		DataPath result;
		result = Any_as_data_DataPath.cast(value);
		return result;
	}

	/**
	 * Climbs from this node while a node has both a parent and a defined property, pushing each
	 * property. The first node that lacks either stops the climb and is dropped. The stack is then
	 * replayed from its last push, the step nearest the old root, onto newRoot. Example: for a/b/c
	 * with a parentless `a`, the stack holds c then b, and the result is newRoot/b/c.
	 */
	public DataPath changeRoot(DataPath newRoot) {
		DataPath result;
		PropertyList stack;
		stack = new PropertyList();
		result = this;
		// A dynamic or lambda node also stops the climb, because it has no defined property.
		while(!(result.getParentPath() == null || result.getDefinedProperty() == null))  {
			Property property;
			property = NullableObject.getValue(result.getDefinedProperty());
			stack.add(property);
			result = NullableObject.getValue(result.getParentPath());
		}
		result = newRoot;
		while(!stack.isEmpty()) {
			Property property;
			property = stack.last();
			result = result.path(property);
			stack.removeLast();
		}
		return result;
	}

	void clearParentPath() {
		_parent = null;
	}

	/**
	 * Example: "a/b/c" becomes "a.b.c".
	 */
	public String dotString() {
		String result;
		result = StringFunction.replaceAll(toString(), "/", ".");
		return result;
	}

	/**
	 * Returns a typed child only when this node's defined property has a StructureType whose
	 * property map contains `child`. A missing defined property, a non-structure type or an
	 * unknown name all fall back to a dynamic child node.
	 */
	public DataPath dynamicPath(String child) {
		DataPath result;
		Property definedProperty;
		definedProperty = getDefinedProperty();
		if(definedProperty != null)  {
			DataType t;
			t = definedProperty.getType();
			if(t instanceof StructureType)  {
				StructureType structType;
				structType = (StructureType)t;
				{
					Property property;
					property = structType.getPropertyMap().get(child);
					if(property != null)  {
						result = path(property);
						return result;
					}
				}
			}
		}
		result = createDynamic(this, child);
		return result;
	}

	public static DataPath from(EntitySet resource) {
		DataPath result;
		result = createFromEntitySet(resource);
		return result;
	}

	/**
	 * Only the six listed codes are turned into a type by DataType.forCode; any other code falls
	 * back to PathDataType.PATH.
	 */
	@Override
	public DataType getDataType() {
		int type;
		type = getPathType();
		switch(type)  {
			case DataType.PATH_EXPRESSION:
			case DataType.ANNOTATION_PATH:
			case DataType.STRUCTURAL_PATH:
			case DataType.NAVIGATION_PATH:
			case DataType.PROPERTY_PATH:
			case DataType.DYNAMIC_PATH:
				return DataType.forCode(type);
		}
		return PathDataType.PATH;
	}

	public final Property getDefinedProperty() {
		return this.definedProperty_;
	}

	public final String getDynamicProperty() {
		return this.dynamicProperty_;
	}

	public EntityKey getEntityKey() {
		return _entityKey;
	}

	public EntitySet getEntitySet() {
		return _entitySet;
	}

	public Integer getItemIndex() {
		return _itemIndex;
	}

	final DataValue getLambdaValue() {
		return this.lambdaValue_;
	}

	public final String getLambdaVariable() {
		return this.lambdaVariable_;
	}

	public DataPath getParentPath() {
		return _parent;
	}

	/**
	 * On the first call, splits toString() on "/" and caches the result; from then on, toString
	 * also returns the joined cached segments.
	 */
	public StringList getPathSegments() {
		StringList result;
		if(_segments == null)  {
			_segments = StringList.split(toString(), "/");
		}
		result = NullableObject.getValue(_segments);
		return result;
	}

	/**
	 * An explicit _type wins. Otherwise the method returns 59 for a defined property whose type is
	 * neither an entity nor an entity list, 60 for an entity or entity list, and 62 when there is
	 * no defined property. isStructural and isNavigation compare getDataType().getCode() against
	 * 59 and 60.
	 */
	public int getPathType() {
		int result;
		result = _type;
		if(result != 0)
			return result;
		Property definedProperty;
		definedProperty = getDefinedProperty();
		if(definedProperty != null) {
			DataType dt;
			dt = definedProperty.getType();
			result = !dt.isEntity() && !dt.isEntityList() ? 59 : 60;
			return result;
		}
		return 62;
	}

	/**
	 * Recurses to the parentless node and returns its defined property, which is null when the
	 * root is dynamic, a lambda or an entity set.
	 */
	public Property getRootProperty() {
		Property result;
		DataPath parentPath = getParentPath();
		if(parentPath != null)  {
			result = parentPath.getRootProperty();
			return result;
		}
		return getDefinedProperty();
	}

	/**
	 * Counts the nodes in the parent chain, so a node with two ancestors gives 3. A withSegments
	 * path has no parent and gives 1 whatever its segment count.
	 */
	public int getSegmentCount() {
		int result;
		result = 1;
		DataPath parentPath = getParentPath();
		if(parentPath != null)
			result += parentPath.getSegmentCount();
		return result;
	}

	/**
	 * True only for withSegments paths, or after getPathSegments has cached its split.
	 */
	public boolean hasSegments() {
		boolean result;
		result = _segments != null;
		return result;
	}

	public boolean isNavigation() {
		boolean result;
		result = getDataType().getCode() == 60;
		return result;
	}

	public boolean isNavigationProperty() {
		boolean result;
		result = isNavigationProperty(null);
		return result;
	}

	/**
	 * Holds only for a single-node path whose defined property is a navigation property. With an
	 * argument, the defined property must also match it through NullableObject.hasValue.
	 */
	public boolean isNavigationProperty(Property property) {
		boolean result;
		if(property == null)
			result = getParentPath() == null && (getDefinedProperty() != null && NullableObject.getValue(getDefinedProperty()).isNavigation());
		else
			result = getParentPath() == null && NullableObject.hasValue(getDefinedProperty(), property) && NullableObject.getValue(getDefinedProperty()).isNavigation();
		return result;
	}

	public boolean isProperty() {
		boolean result;
		result = isProperty(null);
		return result;
	}

	/**
	 * Same parentless rule as isNavigationProperty, without the navigation check.
	 */
	public boolean isProperty(Property property) {
		boolean result;
		if(property == null)
			result = getParentPath() == null && getDefinedProperty() != null;
		else
			result = getParentPath() == null && NullableObject.hasValue(getDefinedProperty(), property);
		return result;
	}

	public boolean isStructural() {
		boolean result;
		result = getDataType().getCode() == 59;
		return result;
	}

	public boolean isStructuralProperty() {
		boolean result;
		result = isStructuralProperty(null);
		return result;
	}

	/**
	 * The structural counterpart of isNavigationProperty, with the same parentless and matching
	 * rules.
	 */
	public boolean isStructuralProperty(Property property) {
		boolean result;
		if(property == null)
			result = getParentPath() == null && (getDefinedProperty() != null && NullableObject.getValue(getDefinedProperty()).isStructural());
		else
			result = getParentPath() == null && NullableObject.hasValue(getDefinedProperty(), property) && NullableObject.getValue(getDefinedProperty()).isStructural();
		return result;
	}

	public static DataPath lambda(String name) {
		DataPath result;
		result = createLambda(name);
		return result;
	}

	public static DataPath of(Property property) {
		DataPath result;
		result = createDefined(property);
		return result;
	}

	public static DataPath ofDynamic(String start) {
		DataPath result;
		result = createDynamicStart(start);
		return result;
	}

	public DataPath path(Property child) {
		DataPath result;
		result = createChild(this, child);
		return result;
	}

	final void setLambdaValue(DataValue value) {
		lambdaValue_ = value;
	}

	/**
	 * An empty list throws UsageException. The first segment becomes a dynamic root, and each
	 * later one goes through dynamicPath; since that root has no defined property, every node is
	 * dynamic. Example: ["a","b"] gives a dynamic `b` under a dynamic `a`, printed as "a/b".
	 */
	public static DataPath toDynamic(StringList segments) {
		DataPath result;
		if(segments.isEmpty())
			throw UsageException.withMessage("No segments in data path");
		int n;
		n = segments.length();
		result = ofDynamic(segments.first());
		for(int i = 1; i < n; ++i)
			result = result.dynamicPath(segments.get(i));
		return result;
	}

	@Override
	public DataPath toPath() {
		return this;
	}

	/**
	 * Cached segments win. Otherwise the result is the parent's text plus "/", followed by the
	 * first non-null of the lambda variable, the defined property's name and the dynamic property.
	 * Example: a child "b" under "a" gives "a/b".
	 */
	@Override
	public String toString() {
		String result;
		StringList segments = _segments;
		if(segments != null)  {
			result = segments.join("/");
			return result;
		}
		String result_max_prefix;
		result_max_prefix = "";
		DataPath parent = getParentPath();
		if(parent != null)
			result_max_prefix = CharBuffer.join2(parent.toString(), "/");
		String lambda = getLambdaVariable();
		if(lambda != null) {
			result = CharBuffer.join2(result_max_prefix, lambda);
			return result;
		}
		Property defined = getDefinedProperty();
		if(defined != null) {
			result = CharBuffer.join2(result_max_prefix, defined.getName());
			return result;
		}
		result = CharBuffer.join2(result_max_prefix, getDynamicProperty());
		return result;
	}

	@Override
	public DataValue unwrap() {
		return this;
	}

	/**
	 * Mutates this node and returns it, like atIndex.
	 */
	public DataPath withKey(EntityKey entityKey) {
		_entityKey = entityKey;
		return this;
	}

	public static DataPath withSegments(int type, StringList segments) {
		DataPath result;
		result = createWithSegments(type, segments);
		return result;
	}

	/**
	 * Each private factory sets only the fields for its own kind of node and leaves the others
	 * null or 0.
	 */
	private static DataPath createDynamic(DataPath parent, String dynamicProperty) {
		DataPath x;
		x = new DataPath();
		x._parent = parent;
		x.dynamicProperty_ = dynamicProperty;
		return x;
	}

	private static DataPath createFromEntitySet(EntitySet entitySet) {
		DataPath x;
		x = new DataPath();
		x._entitySet = entitySet;
		return x;
	}

	private static DataPath createLambda(String lambdaVariable) {
		DataPath x;
		x = new DataPath();
		x.lambdaVariable_ = lambdaVariable;
		return x;
	}

	private static DataPath createDefined(Property definedProperty) {
		DataPath x;
		x = new DataPath();
		x.definedProperty_ = definedProperty;
		return x;
	}

	private static DataPath createDynamicStart(String dynamicProperty) {
		DataPath x;
		x = new DataPath();
		x.dynamicProperty_ = dynamicProperty;
		return x;
	}

	private static DataPath createChild(DataPath parent, Property definedProperty) {
		DataPath x;
		x = new DataPath();
		x._parent = parent;
		x.definedProperty_ = definedProperty;
		return x;
	}

	private static DataPath createWithSegments(int type, StringList segments) {
		DataPath x;
		x = new DataPath();
		x._type = type;
		x._segments = segments;
		return x;
	}
}
