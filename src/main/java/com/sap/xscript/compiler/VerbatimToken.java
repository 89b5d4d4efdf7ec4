/*
 * Token carrying the target-language tag of a verbatim block, empty by default.
 */
package com.sap.xscript.compiler;

public class VerbatimToken extends Token {

    
    
    private String language_ = "";
    public final String getLanguage() { return language_; }
    public final void setLanguage(String value) { language_ = value; }

}
