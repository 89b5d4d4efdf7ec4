/*
 * Declares eight path data types as shared constants, each created once through DataType.newType
 * from a distinct numeric code in the range 56 to 63 and a display name; the abstract class only
 * holds these constants.
 */
package com.sap.xscript.compiler;

abstract class PathDataType {
    public static final DataType ANNOTATION_PATH = DataType.newType(58, "AnnotationPath");

    public static final DataType DYNAMIC_PATH = DataType.newType(62, "DynamicPath");

    public static final DataType NAVIGATION_PATH = DataType.newType(60, "NavigationPath");

    public static final DataType PATH = DataType.newType(56, "DataPath");

    public static final DataType PATH_EXPRESSION = DataType.newType(57, "PathExpression");

    public static final DataType PROPERTY_PATH = DataType.newType(61, "PropertyPath");

    public static final DataType STRUCTURAL_PATH = DataType.newType(59, "StructuralPath");

    public static final DataType TARGET_PATH = DataType.newType(63, "TargetPath");
}
