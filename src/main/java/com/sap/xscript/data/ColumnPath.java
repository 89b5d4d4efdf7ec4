/*
 * Maps a column, described by its name, column type and path string, to a property path inside a
 * structure, and reads or writes the value found at that path. A path is either a single Property,
 * which is read or written directly on the given structure, or a DataPath whose chain of parent
 * paths is walked by getPathValue from the root level down to the leaf. When setDataValue writes
 * through a DataPath and a parent complex value is missing, it builds one of the parent property's
 * complex type and stores it through a temporary ColumnPath on the parent path, so each missing
 * level is created in turn. Both getPropertyPath and getType pass their field through
 * CheckProperty.isDefined, so propertyPath and type must be set before either is read.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.NullableObject;

class ColumnPath {
  private String column_ = "";
  private String columnType_ = "";
  private boolean complexNull_ = false;
  private String name_ = "";
  private PropertyPath propertyPath_;
  private String pathString_ = "";
  private boolean leafNullable_ = false;
  private DataType type_;

  public final String getColumn() {
    return column_;
  }

  public final String getColumnType() {
    return columnType_;
  }

  public final boolean getComplexNull() {
    return complexNull_;
  }

  /**
   * A plain Property is read straight from the source; any other path is cast to DataPath and
   * resolved by getPathValue, which yields null when any level above the leaf has no value.
   */
  public DataValue getDataValue(StructureBase source) {
    {
      PropertyPath pp;
      pp = getPropertyPath();
      if ((pp instanceof Property)) {
        {
          Property p;
          p = (Property)pp;
          return source.getOptionalValue(p);
        }
      }
      {
        DataPath dp;
        dp = Any_as_data_DataPath.cast(pp);
        return ColumnPath.getPathValue(dp, source);
      }
    }
  }

  public final boolean getLeafNullable() {
    return leafNullable_;
  }

  /**
   * For a DataPath the leaf is its own defined property; for a path a/b/c this returns c, not a.
   */
  public Property getLeafProperty() {
    {
      PropertyPath pp;
      pp = getPropertyPath();
      if ((pp instanceof Property)) {
        {
          Property p;
          p = (Property)pp;
          return p;
        }
      }
      return NullableObject.getValue(Any_as_data_DataPath.cast(pp).getDefinedProperty());
    }
  }

  public final String getName() {
    return name_;
  }

  public final String getPathString() {
    return pathString_;
  }

  /**
   * Resolves the parent path first and then reads this level's property from it; for a/b/c it
   * reads a from source, b from a, and c from b.
   */
  private static DataValue getPathValue(DataPath path, StructureBase source) {
    {
      DataPath pp;
      pp = path.getParentPath();
      {
        Property p;
        p = NullableObject.getValue(path.getDefinedProperty());
        // A path with no parent is rooted directly at the source structure.
        if (pp == null) {
          return source.getOptionalValue(p);
        } else {
          {
            DataValue pv;
            pv = ColumnPath.getPathValue(pp, source);
            // A missing value at any higher level stops the walk and returns null rather than
            // reading through it.
            if (pv != null) {
              {
                ComplexValue cv;
                // Every level above the leaf must hold a complex value, because the next property
                // is read from it.
                cv = Any_as_data_ComplexValue.cast(pv);
                return cv.getOptionalValue(p);
              }
            } else {
              return null;
            }
          }
        }
      }
    }
  }

  public final PropertyPath getPropertyPath() {
    return CheckProperty.isDefined(this, "propertyPath", propertyPath_);
  }

  public final DataType getType() {
    return CheckProperty.isDefined(this, "type", type_);
  }

  public final void setColumn(String column) {
    column_ = column;
  }

  public final void setColumnType(String columnType) {
    columnType_ = columnType;
  }

  public final void setComplexNull(boolean complexNull) {
    complexNull_ = complexNull;
  }

  /**
   * A null val is written only when the leaf property is nullable; otherwise the write is skipped
   * and the existing value stays.
   */
  public void setDataValue(StructureBase target, DataValue val) {
    {
      PropertyPath pp;
      pp = getPropertyPath();
      if ((pp instanceof Property)) {
        {
          Property p;
          p = (Property)pp;
          if (val != null || p.isNullable()) {
            target.setDataValue(p, val);
          }
        }
      } else {
        {
          DataPath dp;
          dp = Any_as_data_DataPath.cast(pp);
          {
            DataPath parentPath;
            parentPath = NullableObject.getValue(dp.getParentPath());
            {
              Property p;
              p = NullableObject.getValue(dp.getDefinedProperty());
              {
                DataValue pv;
                // If the parent complex value already exists, the leaf is set on it in place and
                // nothing else changes.
                pv = ColumnPath.getPathValue(parentPath, target);
                if (pv != null) {
                  {
                    ComplexValue cv;
                    cv = Any_as_data_ComplexValue.cast(pv);
                    if (val != null || p.isNullable()) {
                      cv.setDataValue(p, val);
                    }
                  }
                } else {
                  {
                    // The parent is absent, so a new complex value of the parent property's type
                    // is built, the leaf is set on it, and it is then attached. For a/b/c with b
                    // missing, this creates b and sets c on it; a/b is then written by the
                    // recursive call, which creates a in the same way if a is missing too.
                    Property np;
                    np = NullableObject.getValue(parentPath.getDefinedProperty());
                    {
                      ComplexType ct;
                      ct = np.getComplexType();
                      {
                        ComplexValue cv;
                        cv = ComplexValue.ofType(ct);
                        // When val is null and the leaf is not nullable, the new parent is still
                        // created and attached, but it is left without the leaf value.
                        if (val != null || p.isNullable()) {
                          cv.setDataValue(p, val);
                        }
                        if (parentPath.getParentPath() != null) {
                          {
                            ColumnPath npp;
                            npp = ColumnPath.ofPropertyPath(parentPath);
                            npp.setDataValue(target, cv);
                          }
                        } else {
                          // The parent sits at the root, so it goes straight onto the target.
                          target.setDataValue(np, cv);
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  public final void setLeafNullable(boolean leafNullable) {
    leafNullable_ = leafNullable;
  }

  public final void setName(String name) {
    name_ = name;
  }

  public final void setPathString(String pathString) {
    pathString_ = pathString;
  }

  public final void setPropertyPath(PropertyPath propertyPath) {
    propertyPath_ = propertyPath;
  }

  public final void setType(DataType type) {
    type_ = type;
  }

  /**
   * Only propertyPath is set, which is all that setDataValue reads during the recursion.
   */
  private static ColumnPath ofPropertyPath(PropertyPath pp) {
    {
      ColumnPath ret;
      ret = new ColumnPath();
      ret.setPropertyPath(pp);
      return ret;
    }
  }

  public ColumnPath() {
  }
}
