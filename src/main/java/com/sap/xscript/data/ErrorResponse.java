/*
 * Holds the fields of one error response, keeps nested errors in an ErrorResponseList, and renders
 * everything through AnyMap in toString. Code and message start as empty strings and are always
 * written out. The other string fields start as null and appear in the output only once they are
 * set.
 */
package com.sap.xscript.data;

@SuppressWarnings({"PMD.UnusedPrivateMethod", "PMD.AbstractMethodOverridenInAllSubclasses", "PMD.AbstractClassWithoutAbstractMethod", "PMD.ExtractInterface"})
public class ErrorResponse
{
    
    private String code_ = "";
    public final String getCode()
    { return code_; }
    public final void setCode(String value)
    { code_ = value; }
    
    private String contentID_;
    public final String getContentID()
    { return contentID_; }
    public final void setContentID(String value)
    { contentID_ = value; }
    
    // Each instance starts with its own empty list, so callers can add nested errors to
    // getDetails() without calling setDetails first.
    private ErrorResponseList details_ = new ErrorResponseList();
    public final ErrorResponseList getDetails()
    { return details_; }
    public final void setDetails(ErrorResponseList value)
    { details_ = value; }
    
    private String innerDetails_;
    public final String getInnerDetails()
    { return innerDetails_; }
    public final void setInnerDetails(String value)
    { innerDetails_ = value; }
    
    private String language_;
    public final String getLanguage()
    { return language_; }
    public final void setLanguage(String value)
    { language_ = value; }
    
    private String message_ = "";
    public final String getMessage()
    { return message_; }
    public final void setMessage(String value)
    { message_ = value; }
    
    private Object rawResponse_;
    public final Object getRawResponse()
    { return rawResponse_; }
    public final void setRawResponse(Object value)
    { rawResponse_ = value; }
    
    private String target_;
    public final String getTarget()
    { return target_; }
    public final void setTarget(String value)
    { target_ = value; }
    
    @Override
    public String toString() {
        // code and message are always written. language, target and innerDetails are written only
        // when non-null, and details only when the list has entries. contentID and rawResponse
        // never appear in the output. E.g. code "E1", message "failed" and nothing else yields an
        // outer map whose single key error maps to a map with just code and message.
        AnyMap error = new AnyMap();
        error.set("code", StringValue.of(getCode()));
        error.set("message", StringValue.of(getMessage()));
        if (getLanguage() != null) {
        	error.set("language", StringValue.ofNullable(getLanguage()));
        }
        if (getTarget() != null) {
            error.set("target", StringValue.ofNullable(getTarget()));
        }
        if (getDetails().length() != 0) {
            error.set("details", getDetails());
        }
        if (getInnerDetails() != null) {
        	error.set("innerDetails", StringValue.ofNullable(getInnerDetails()));
        }
        AnyMap map = new AnyMap();
        // The inner map is nested under the key error, and the string form of this outer map is
        // what toString returns.
        map.set("error", error);
        return map.toString();
        
    }
    
}
