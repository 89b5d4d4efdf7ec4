/*
 * Describes one named parameter: its type, in/out mode, an optional value, length, precision,
 * scale and SRID facets, nullable and Unicode flags, and annotations. All annotation accessors go
 * through getAnnotations, which creates and stores an empty map on first use, so they never return
 * null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.StringFunction;

public class Parameter
{
  public Parameter()
  {
  }

  /**
   * Looks the term up in the lazily created map and passes this parameter to getRequiredForCaller
   * as the caller.
   */
  public Annotation getAnnotation(String term)
  {
    return this.getAnnotations().getRequiredForCaller(term, this);
  }

  public AnnotationList getAnnotationList()
  {
    return this.getAnnotations().values();
  }

  public AnnotationMap getAnnotationMap()
  {
    return this.getAnnotations();
  }

  /**
   * On the first call this stores a new empty map and returns it. Later calls return that same
   * map, so annotations added to it stay with the parameter.
   */
  public AnnotationMap getAnnotations()
  {
    AnnotationMap map = this.get_annotations();
    if (map == null)
    {
      AnnotationMap newMap = new AnnotationMap();;
      this.set_annotations(newMap);
      return newMap;
    }
    else return map;
  }

  /**
   * The length is fixed only when both bounds are equal and non-zero. Min 10 and max 10 gives
   * true, while the default 0 and 0 gives false.
   */
  public boolean getFixedLength()
  {
    int minLen = this.getMinLength(), maxLen = this.getMaxLength();
    return (minLen == maxLen) && (minLen != 0);
  }

  final int getFlags()
  {
    return flags_;
  }

  public final int getMaxLength()
  {
    return maxLength_;
  }

  public final int getMinLength()
  {
    return minLength_;
  }

  public final int getMode()
  {
    return mode_;
  }

  public final String getName()
  {
    return name_;
  }

  public final int getPrecision()
  {
    return precision_;
  }

  public final int getScale()
  {
    return scale_;
  }

  public final int getSourceLine()
  {
    return sourceLine_;
  }

  public final int getSrid()
  {
    return srid_;
  }

  /**
   * Unlike the other getters, this passes the field through CheckProperty.isDefined with the
   * property name type instead of returning it directly.
   */
  public final DataType getType()
  {
    return CheckProperty.isDefined(this, "type", type_);
  }

  public final DataValue getValue()
  {
    return value_;
  }

  private final AnnotationMap get_annotations()
  {
    synchronized (this)
    {
      return _annotations_;
    }
  }

  public final boolean isNullable()
  {
    return isNullable_;
  }

  public final boolean isUnicode()
  {
    return isUnicode_;
  }

  final void setFlags(int value)
  {
    flags_ = value;
  }

  public final void setMaxLength(int value)
  {
    maxLength_ = value;
  }

  public final void setMinLength(int value)
  {
    minLength_ = value;
  }

  public final void setMode(int value)
  {
    mode_ = value;
  }

  public final void setName(String value)
  {
    name_ = value;
  }

  public final void setNullable(boolean value)
  {
    isNullable_ = value;
  }

  public final void setPrecision(int value)
  {
    precision_ = value;
  }

  public final void setScale(int value)
  {
    scale_ = value;
  }

  public final void setSourceLine(int value)
  {
    sourceLine_ = value;
  }

  public final void setSrid(int value)
  {
    srid_ = value;
  }

  public final void setType(DataType value)
  {
    type_ = value;
  }

  public final void setUnicode(boolean value)
  {
    isUnicode_ = value;
  }

  public final void setValue(DataValue value)
  {
    value_ = value;
  }

  private final void set_annotations(AnnotationMap value)
  {
    synchronized (this)
    {
      _annotations_ = value;
    }
  }

  public String toString()
  {
    return CharBuffer.join3("{\"@type\":\"Parameter\",\"name\":", StringFunction.toJSON(getName()), "}");
  }

  public static final int MODE_IN = 1;

  public static final int MODE_OUT = 2;

  /**
   * The union of both mode bits: 1 | 2 = 3.
   */
  public static final int MODE_IN_OUT = (MODE_IN | MODE_OUT);

  private int flags_ = 0;

  private String name_ = "";

  private DataType type_;

  private int mode_ = 0;

  private DataValue value_;

  private AnnotationMap _annotations_;

  private int sourceLine_ = 0;

  /**
   * Unicode defaults to true, while nullable defaults to false.
   */
  private boolean isUnicode_ = true;

  private int minLength_ = 0;

  private int maxLength_ = 0;

  private int precision_ = 0;

  private int scale_ = 0;

  private int srid_ = 0;

  private boolean isNullable_ = false;
}
