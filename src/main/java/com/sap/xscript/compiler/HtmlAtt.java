/*
 * String constants for HTML: a set of attribute names (class, style, title, border, cellspacing,
 * width, align, data, href, name) and the attribute values left and right. The class holds only
 * these constants and no behaviour.
 */
package com.sap.xscript.compiler;

/*
 * HTML attribute names and values.
 */
public class HtmlAtt {
    
    public static final String CLASS = "class";
    public static final String STYLE = "style";
    public static final String TITLE = "title";
    
    public static final String BORDER = "border";
    public static final String CELLSPACING = "cellspacing";
    public static final String WIDTH = "width";
    public static final String ALIGN = "align";
    
    public static final String DATA = "data";
    public static final String HREF = "href";
    public static final String NAME = "name";
    
    /**
     * These two are attribute values, not attribute names.
     */
    public static final String LEFT = "left";
    public static final String RIGHT = "right";
}
