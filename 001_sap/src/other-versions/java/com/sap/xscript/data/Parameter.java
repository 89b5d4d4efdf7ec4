/*
 * Describes one named parameter: a mode, a name, a DataType, an optional TypeFacets object and a
 * DataValue. Most facet getters read through getTypeFacets and fall back to a fixed default when
 * there is no facets object or no facet value, so callers get a plain int or boolean. setNullable
 * and setUnicode create a TypeFacets object only when a non-default value must be recorded.
 * Annotations live in a list and a map that are each created on first request.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.NullableBoolean;
import com.sap.xscript.core.NullableInt;

public class Parameter
{
    /**
     * MODE_IN_OUT (3) equals MODE_IN | MODE_OUT (1 | 2); the constructor starts the mode at 0,
     * which matches none of these constants until setMode is called.
     */
    public static final int MODE_IN = 1;
    public static final int MODE_OUT = 2;
    public static final int MODE_IN_OUT = 3;

    public AnnotationList getAnnotationList() {

        // Created on first request and cached, so later calls return the same list and changes
        // made through one caller are seen by all.
        AnnotationList list = my_annotationList;
        if (list == null) {
            my_annotationList = list = new AnnotationList();
        }

        return list;
    }

    public AnnotationMap getAnnotationMap() {

        // Same lazy pattern as getAnnotationList; this map is a separate object and nothing here
        // keeps it in step with the list.
        AnnotationMap map = my_annotationMap;
        if (map == null) {
            my_annotationMap = map = new AnnotationMap();
        }

        return map;
    }
    private AnnotationList my_annotationList;
    
    private AnnotationMap my_annotationMap;

    public Parameter(){
        this.mode_ = 0;
        
        this.name_ = "";
        
    }

    
    public DataValue getDefaultValue(){
        
        TypeFacets self = getTypeFacets();
        if( self == null ){
            return null;
        }
        
        return self.getDefaultValue();
    }
    
    public boolean getFixedLength(){
        
        TypeFacets self = getTypeFacets();
        if( self == null ){
            return false;
        }
        
        return NullableBoolean.hasValue(self.getFixedLength(), true);
    }
    
    public int getMaxLength(){
        
        TypeFacets self = getTypeFacets();
        if( self == null ){
            return 0;
        }
        
        // With no facets or no maxLength facet the result is 0, so an explicit 0 and an unset
        // length look the same to callers; getPrecision and getScale behave the same way.
        Integer value = self.getMaxLength();
        if( value == null ){
            return 0;
        }
        
        return NullableInt.getValue(value);
    }
    
    public int getMode(){
        return this.mode_;
    }
    
    public String getName(){
        return this.name_;
    }
    
    public int getPrecision(){
        
        TypeFacets self = getTypeFacets();
        if( self == null ){
            return 0;
        }
        
        Integer value = self.getPrecision();
        if( value == null ){
            return 0;
        }
        
        return NullableInt.getValue(value);
    }
    
    public int getScale(){
        
        TypeFacets self = getTypeFacets();
        if( self == null ){
            return 0;
        }
        
        Integer value = self.getScale();
        if( value == null ){
            return 0;
        }
        
        return NullableInt.getValue(value);
    }
    
    public int getSrid(){
        
        //NOTE: by default, geographies have SRID 4326 set
        
        int result = getType().isGeography()? 4326 : 0;

        // getType runs before the facets are read, so its definition check applies even when a
        // facet SRID overrides the default; e.g. a non-geography type with no facets returns 0.
        TypeFacets self = getTypeFacets();
        if( self == null ){
            return result;
        }
        
        Integer value = self.getSrid();
        if( value == null ){
            return result;
        }
        
        return NullableInt.getValue(value);
    }
    
    public DataType getType() {
        
        // Goes through CheckProperty.isDefined under the name "Parameter.type", and the cast
        // expects the stored DataType back.
        return (DataType) CheckProperty.isDefined(this, "Parameter.type", this.type_);
    }
    
    public TypeFacets getTypeFacets() {
        
        return this.typeFacets_;
    }
    
    public DataValue getValue() {
        
        return this.value_;
    }
    
    public boolean isNullable(){
        
        TypeFacets self = getTypeFacets();
        if( self == null ){
            return true;
        }
        
        // With facets present, the answer is the negation of hasValue(facet, false), so it is true
        // whenever that check fails.
        return ! NullableBoolean.hasValue(self.isNullable(), false);
    }
    
    public boolean isUnicode(){
        
        TypeFacets self = getTypeFacets();
        if( self == null ){
            return true;
        }
        
        return ! NullableBoolean.hasValue(self.isUnicode(), false);
    }

    public void setMode(int value){
        this.mode_ = value;
    }
    
    public void setName(String value){
        this.name_ = value;
    }
    
    public void setNullable(boolean value){
        
        TypeFacets facets = getTypeFacets();
        // Existing facets are changed in place, which any other holder of the same TypeFacets
        // reference also sees; passing true with no facets does nothing, matching isNullable's
        // answer of true in that case.
        if( facets != null ){
            facets.setNullable(value);
        }else if( ! value ){
            
            //NOTE: by default, the facet is nullable
            //No need to create a TypeFacets instance unless there are
            //other facets to set.
            
            facets = new TypeFacets();
            facets.setNullable(value);
            
            setTypeFacets(facets);
        }
    }
    
    public void setType(DataType value){
        
        this.type_ = value;
    }
    
    public void setTypeFacets(TypeFacets value){
        
        // Stores the reference as given; the facet getters and setNullable/setUnicode then read
        // and write this same object.
        this.typeFacets_ = value;
    }
    
    public void setUnicode(boolean value){
        
        TypeFacets facets = getTypeFacets();
        if( facets != null ){
            facets.setUnicode(value);
        }else if( ! value ){
            
            //NOTE: by default, the facet is Unicode.
            //No need to create a TypeFacets instance unless there are
            //other facets to set.
            
            facets = new TypeFacets();
            facets.setUnicode(value);
            
            setTypeFacets(facets);
        }
    }
    
    public void setValue(DataValue value) {
        
        this.value_ = value;
    }

    private int mode_;

    private String name_;

    private DataType type_;

    private TypeFacets typeFacets_;

    private DataValue value_;
}
