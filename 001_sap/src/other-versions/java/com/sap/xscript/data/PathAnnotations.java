/*
 * Associates one DataPath with its annotations, held in a list and a map that the constructor
 * creates eagerly; nothing here keeps the list and the map in step. Lookups by term go to the map,
 * and getRequiredAnnotation passes this object as the caller. toString serializes a type tag, the
 * path text and the annotation list through an AnyMap.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class PathAnnotations
{
    public PathAnnotations(){
        this.annotationList_ = new AnnotationList();
        this.annotationMap_  = new AnnotationMap();
    }

    public Annotation getAnnotation(java.lang.String term){
        
        return getAnnotationMap().get(term);
    }

    public AnnotationList getAnnotationList() {
        return this.annotationList_;
    }
    
    public AnnotationMap getAnnotationMap(){
        return this.annotationMap_;
    }

    public DataPath getPath() {
        
        return (DataPath) CheckProperty.isDefined(this, "PathAnnotations.path", this.path_);
    }

    public Annotation getRequiredAnnotation(java.lang.String term){
        
        return getAnnotationMap().getRequiredForCaller(term, this);
    }
    
    public void setPath(DataPath value){
        
        this.path_ = value;
    }
    
    public java.lang.String toString() {
        
        AnyMap result = new AnyMap();
        result.set("@type", StringValue.of("PathAnnotations"));
        
        // Reads the path through getPath, so its definition check applies here too.
        result.set("path", StringValue.of(getPath().toString()));
        result.set("annotations", getAnnotationList());
        
        return result.toString();
    }

    private AnnotationList annotationList_;
    private AnnotationMap annotationMap_;

    private DataPath path_;
}
