/*
 * Mutable record of an error's code, message, language, target, nested details and raw data, whose
 * toString renders it as an AnyMap holding a single "error" entry. Code and message default to
 * empty strings and details to an empty list, so toString can always emit code and message and can
 * test details by length.
 */
package com.sap.xscript.compiler;

class ErrorResponse
{
    public final String getCode()
    {
        return code_;
    }

    public final String getContentID()
    {
        return contentID_;
    }

    public final ErrorResponseList getDetails()
    {
        return details_;
    }

    public final String getInnerDetails()
    {
        return innerDetails_;
    }

    public final String getLanguage()
    {
        return language_;
    }

    public final String getMessage()
    {
        return message_;
    }

    public final Object getRawResponse()
    {
        return rawResponse_;
    }

    public final String getTarget()
    {
        return target_;
    }

    public final void setCode(String value)
    {
        code_ = value;
    }

    public final void setContentID(String value)
    {
        contentID_ = value;
    }

    public final void setDetails(ErrorResponseList value)
    {
        details_ = value;
    }

    public final void setInnerDetails(String value)
    {
        innerDetails_ = value;
    }

    public final void setLanguage(String value)
    {
        language_ = value;
    }

    public final void setMessage(String value)
    {
        message_ = value;
    }

    public final void setRawResponse(Object value)
    {
        rawResponse_ = value;
    }

    public final void setTarget(String value)
    {
        target_ = value;
    }

    @Override
    public String toString()
    {
        // Adds language, target and innerDetails only when non-null and details only when the list
        // is non-empty; contentID and rawResponse are never written. For code "E1", message "Bad"
        // and nothing else set, the error map holds just code and message.
        AnyMap error = new AnyMap();
        error.set("code", StringValue.of(getCode()));
        error.set("message", StringValue.of(getMessage()));
        if (getLanguage() != null)
            error.set("language", StringValue.ofNullable(getLanguage()));
        if (getTarget() != null)
            error.set("target", StringValue.ofNullable(getTarget()));
        if (getDetails().length() != 0)
            error.set("details", getDetails());
        if (getInnerDetails() != null)
            error.set("innerDetails", StringValue.ofNullable(getInnerDetails()));
        AnyMap map = new AnyMap();
        map.set("error", error);
        return map.toString();
    }

    private String code_ = "";
    private String contentID_;
    private ErrorResponseList details_ = new ErrorResponseList();
    private String innerDetails_;
    private String language_;
    private String message_ = "";
    private Object rawResponse_;
    private String target_;
}
