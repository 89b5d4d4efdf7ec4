package com.sap.xscript.data;

/**
 * Registry of the path-related data types. They take the consecutive codes 56 through 63, declared
 * here out of numeric order. Each code must stay distinct, because other code switches on numeric
 * DataType codes.
 */
abstract class PathDataType {
    /**
     * The 'AnnotationPath' data type.
     */
    public static final DataType ANNOTATION_PATH = DataType.newType(58,
        "AnnotationPath");
    
    /**
     * The 'DynamicPath' data type.
     */
    public static final DataType DYNAMIC_PATH = DataType.newType(62,
        "DynamicPath");
    
    /**
     * The 'NavigationPath' data type.
     */
    public static final DataType NAVIGATION_PATH = DataType.newType(60,
        "NavigationPath");
    
    /**
     * The 'DataPath' data type.
     */
    public static final DataType PATH = DataType.newType(56, "DataPath");
    
    /**
     * The 'PathExpression' data type.
     */
    public static final DataType PATH_EXPRESSION = DataType.newType(57,
        "PathExpression");
    
    /**
     * The 'PropertyPath' data type.
     */
    public static final DataType PROPERTY_PATH = DataType.newType(61,
        "PropertyPath");
    
    /**
     * The 'StructuralPath' data type.
     */
    public static final DataType STRUCTURAL_PATH = DataType.newType(59,
        "StructuralPath");
    
    /**
     * The 'TargetPath' data type.
     */
    public static final DataType TARGET_PATH = DataType.newType(63,
        "TargetPath");
}
