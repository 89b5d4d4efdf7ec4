/*
 * Builds, validates and evaluates slash-separated property paths over structure values. Each node
 * holds either a defined PropertyInfo or a dynamic name, plus an optional link to its parent node:
 * of and ofDynamic create roots, and get and getDynamic add children. A third kind, from
 * withSegments, holds only pre-split segments and a type code. evaluate, toString, urlString and
 * getRootProperty all recurse up the parent chain, so a path's text and value are rebuilt from the
 * root down. getPathSegments caches the split text in my_segments, and from then on toString and
 * urlString read the cached segments instead of the chain.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringFunction;

/**
 * A data request path.
 */
public class DataPath extends DataValue
{
  /**
   * Fallback type returned by getDataType when the path type code is not one of the codes it
   * lists.
   */
  private static final DataType TYPE = DataType.forCode(80);

  private DataPath()
  {
  }

  /**
   * Checks that child is declared by the structure type of this node's defined property. If this
   * node is dynamic, it checks against the parent's defined property instead. A non-structure
   * type, or a lookup that fails the NullableObject.hasValue test, raises DataQueryException.
   */
  private void check(PropertyInfo child)
  {
    if (getDefinedProperty() != null) {
      DataType t = getDefinedProperty().getType();
      PropertyInfo c = null;
      if (t instanceof StructureType) {
        StructureType structureType = (StructureType) t;
        c = structureType.getProperty(child.getName());
        if (!NullableObject.hasValue(c, child)) {
          throw DataQueryException.withMessage(CharBuffer.append5("Start property '", getDefinedProperty().getName(), "' does not have a child property '", child.getName(), "."));
        }
      } else {
        throw DataQueryException.withMessage(CharBuffer.append5("Start property '", getDefinedProperty().getName(), "' does not have a complex or entity type, so cannot be used as a parent of child property '", child.getName(), "."));
      }
    } else {
      DataType parentType = getParentPath().getDefinedProperty().getType();
      PropertyInfo parentChild = null;
      if (parentType instanceof StructureType) {
        StructureType parentStructure = (StructureType) parentType;
        parentChild = parentStructure.getProperty(child.getName());
        if (!NullableObject.hasValue(parentChild, child)) {
          throw DataQueryException.withMessage(CharBuffer.append5("Parent property '", getParentPath().getDefinedProperty().getName(), "' does not have a child property '", child.getName(), "."));
        }
      } else {
        throw DataQueryException.withMessage(CharBuffer.append5("Parent property '", getParentPath().getDefinedProperty().getName(), "' does not have a complex or entity type, so cannot be used as a parent of child property '", child.getName(), "."));
      }
    }
  }

  /**
   * Evaluates the parent path first, recursively, against the same context. If that result is not
   * a StructureBase (for example null), parent becomes null and the whole path yields null.
   */
  public DataValue evaluate(StructureBase context)
  {
    StructureBase parent = context;
    if (getParentPath() != null) {
      DataValue evaluatedParent = getParentPath().evaluate(parent);
      if (evaluatedParent instanceof StructureBase) {
        StructureBase evaluatedStructure = (StructureBase) evaluatedParent;
        parent = evaluatedStructure;
      } else {
        parent = null;
      }
    }
    DataValue result = null;
    if (parent != null) {
      StructureType parentType = parent.getStructureType();
      // A defined property is matched by name against the runtime structure's type, not by
      // identity, so a path built for one type resolves on any structure declaring the same name.
      String childName = getDefinedProperty() != null ? ((PropertyInfo) NullableObject.getValue(getDefinedProperty())).getName() : NullableString.getValue(getDynamicProperty());
      PropertyInfo childProperty = parentType.getPropertyMap().get(childName);
      if (childProperty != null) {
        result = parent.getValue(childProperty);
      } else if (parentType.isOpenType()) {
        result = parent.getDynamic(childName);
      }
    }
    return result;
  }

  public DataPath get(PropertyInfo child)
  {
    check(child);
    return createChild(child, this);
  }

  @Override
  public DataType getDataType()
  {
    // Codes 81 to 84 and 86 go through DataType.forCode. For example, withSegments(0, s) leaves
    // my_type at 0 and no property, so getPathType gives 86; withSegments(85, s) falls to the
    // default and returns TYPE.
    int type = getPathType();
    switch (type) {
      case 81:
      case 82:
      case 83:
      case 84:
      case 86:
        return DataType.forCode(type);
      default:
        return TYPE;
    }
  }

  public PropertyInfo getDefinedProperty()
  {
    return definedProperty_;
  }

  public DataPath getDynamic(String child)
  {
    // When the parent's defined property has a complex or entity type that declares child, the
    // name is resolved through get, so the new node is validated and holds a defined property.
    // Otherwise a dynamic child is created with no check.
    if (getParentPath() != null && getParentPath().getDefinedProperty() != null) {
      DataType t = getParentPath().getDefinedProperty().getType();
      if (t.isComplex()) {
        ComplexType ct = Any_as_xscript_data_ComplexType.cast(t);
        PropertyInfo pi = ct.getPropertyMap().get(child);
        if (pi != null) {
          return get(pi);
        }
      } else if (t.isEntity()) {
        EntityType et = Any_as_xscript_data_EntityType.cast(t);
        PropertyInfo pi = et.getPropertyMap().get(child);
        if (pi != null) {
          return get(pi);
        }
      }
    }
    return createDynamicChild(this, child);
  }

  public String getDynamicProperty()
  {
    return dynamicProperty_;
  }

  public DataPath getParentPath()
  {
    return parentPath_;
  }

  public StringList getPathSegments()
  {
    // Splits the current text once and caches it; later toString and urlString calls use these
    // segments instead of walking the chain. For example, root a with child b gives [a, b].
    if (my_segments == null) {
      my_segments = StringList.split(toString(), "/");
    }
    return (StringList) NullableObject.getValue(my_segments);
  }

  private int getPathType()
  {
    // A non-zero my_type, set only by withSegments, overrides the derived code.
    int type = my_type;
    if (type != 0) {
      return type;
    }
    // Entity and entity-list properties give 84, other defined properties give 83, and dynamic
    // nodes give 86.
    if (getDefinedProperty() != null) {
      DataType dt = getDefinedProperty().getType();
      return (!dt.isEntity() && !dt.isEntityList() ? 83 : 84);
    } else {
      return 86;
    }
  }

  /**
   * Returns the root node's defined property, or null when the root is dynamic or segment-only.
   */
  public PropertyInfo getRootProperty()
  {
    DataPath parentPath = getParentPath();
    if (parentPath != null) {
      return parentPath.getRootProperty();
    }
    PropertyInfo definedProperty = getDefinedProperty();
    if (definedProperty != null) {
      return definedProperty;
    }
    return null;
  }

  public static DataPath of(PropertyInfo start)
  {
    return createRoot(start);
  }

  public static DataPath ofDynamic(String start)
  {
    return createDynamicRoot(start);
  }

  @Override
  public String toString()
  {
    StringList segments = my_segments;
    if (segments != null) {
      return segments.join("/");
    } else {
      String prefix = "";
      if (getParentPath() != null) {
        prefix = CharBuffer.append2(getParentPath().toString(), "/");
      }
      if (getDefinedProperty() != null) {
        return CharBuffer.append2(prefix, getDefinedProperty().getName());
      } else {
        return CharBuffer.append2(prefix, getDynamicProperty());
      }
    }
  }

  /**
   * Percent-encodes each segment on its own, so the slashes that separate segments stay literal
   * while characters inside a name are encoded.
   */
  public String urlString()
  {
    StringList segments = my_segments;
    if (segments != null) {
      CharBuffer buffer = new CharBuffer();
      int segment_count = segments.length();
      for (int segment_index = 0; segment_index < segment_count; segment_index++) {
        String segment = segments.get(segment_index);
        // A separator is written only once the buffer already holds text.
        if (buffer.getLength() != 0) {
          buffer.add('/');
        }
        buffer.append(StringFunction.percentEncode(segment));
      }
      return buffer.toString();
    } else {
      String prefix = "";
      if (getParentPath() != null) {
        prefix = CharBuffer.append2(getParentPath().urlString(), "/");
      }
      if (getDefinedProperty() != null) {
        return CharBuffer.append2(prefix, StringFunction.percentEncode(getDefinedProperty().getName()));
      } else {
        return CharBuffer.append2(prefix, StringFunction.percentEncode(NullableString.getValue(getDynamicProperty())));
      }
    }
  }

  public static DataPath withSegments(int type, StringList segments)
  {
    return createWithSegments(segments, type);
  }

  private static DataPath createChild(PropertyInfo property, DataPath parent)
  {
    DataPath path = new DataPath();
    path.definedProperty_ = property;
    path.parentPath_ = parent;
    return path;
  }

  private static DataPath createDynamicChild(DataPath parent, String name)
  {
    DataPath path = new DataPath();
    path.parentPath_ = parent;
    path.dynamicProperty_ = name;
    return path;
  }

  private static DataPath createRoot(PropertyInfo property)
  {
    DataPath path = new DataPath();
    path.definedProperty_ = property;
    return path;
  }

  private static DataPath createDynamicRoot(String name)
  {
    DataPath path = new DataPath();
    path.dynamicProperty_ = name;
    return path;
  }

  private static DataPath createWithSegments(StringList segments, int type)
  {
    DataPath path = new DataPath();
    path.my_segments = segments;
    path.my_type = type;
    return path;
  }

  private PropertyInfo definedProperty_;
  private DataPath parentPath_;
  private String dynamicProperty_;
  private StringList my_segments;
  /**
   * Zero means the type code is derived from the property in getPathType.
   */
  private int my_type = 0;
}
