/*
 * Ties a set of annotations to a DataPath and records the source line they came from. The
 * annotation map is created empty on first access and then kept.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class PathAnnotations
{
  public PathAnnotations()
  {
  }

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
   * Passes the field through CheckProperty.isDefined with the property name path, and toString
   * reads the path this way too.
   */
  public final DataPath getPath()
  {
    return CheckProperty.isDefined(this, "path", path_);
  }

  public final int getSourceLine()
  {
    return sourceLine_;
  }

  private final AnnotationMap get_annotations()
  {
    synchronized (this)
    {
      return _annotations_;
    }
  }

  public final void setPath(DataPath value)
  {
    path_ = value;
  }

  public final void setSourceLine(int value)
  {
    sourceLine_ = value;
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
    AnyMap map = new AnyMap();
    map.set("@type", StringValue.of("PathAnnotations"));
    map.set("path", StringValue.of(getPath().toString()));
    map.set("annotations", this.getAnnotations());
    return map.toString();
  }

  private DataPath path_;

  private AnnotationMap _annotations_;

  private int sourceLine_ = 0;
}
