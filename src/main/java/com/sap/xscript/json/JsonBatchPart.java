/*
 * Carries one part of a JSON batch: id, HTTP method, URL, dependencies, headers, a body in one of
 * three forms, a status code and, for an atomicity group, a nested list of parts. The setters
 * store references as given. toJsonObject renders only response parts and returns an empty object
 * for any other part. JsonBatch.toJsonObject calls it for each part after flattening groups, and
 * toString serializes the same object.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.Base64Binary;
import com.sap.xscript.core.NullableBinary;
import com.sap.xscript.core.NullableString;

public class JsonBatchPart {
    
    /**
     * id, method and URL start as empty strings rather than null, so a response part always writes
     * an "id", which is "" if it was never set.
     */
    private String id_ = "";
    private String httpMethod_ = "";
    private String url_ = "";
    /**
     * These fields default to null, and toJsonObject treats null as "not set" and leaves the
     * matching key out.
     */
    private JsonArray dependsOn_;
    private JsonObject headers_;
    private JsonObject bodyObject_;
    private String bodyString_;
    private byte[] bodyBinary_;
    private JsonBatchPartList atomicityGroup_;
    private String atomicityGroupName_;
    
    private boolean isAtomicityGroup_ = false;
    private boolean isRequest_ = false;
    private boolean isResponse_ = false;
    
    /**
     * The status defaults to 0 and is written as is when it was never set.
     */
    private int statusCode_ = 0;
    
    public final JsonBatchPartList getAtomicityGroup() {
        return atomicityGroup_;
    }
    
    public final String getAtomicityGroupName() {
        return atomicityGroupName_;
    }
    
    public final byte[] getBodyBinary() {
        return bodyBinary_;
    }
    
    public final JsonObject getBodyObject() {
        return bodyObject_;
    }
    
    public final String getBodyString() {
        return bodyString_;
    }
    
    public final JsonArray getDependsOn() {
        return dependsOn_;
    }
    
    public final JsonObject getHeaders() {
        return headers_;
    }
    
    public final String getHttpMethod() {
        return httpMethod_;
    }
    
    public final String getId() {
        return id_;
    }
    
    public final int getStatusCode() {
        return statusCode_;
    }
    
    public final String getUrl() {
        return url_;
    }
    
    public final boolean isAtomicityGroup() {
        return isAtomicityGroup_;
    }
    
    public final boolean isRequest() {
        return isRequest_;
    }
    
    public final boolean isResponse() {
        return isResponse_;
    }
    
    public final void setAtomicityGroup(JsonBatchPartList atomicityGroup) {
        atomicityGroup_ = atomicityGroup;
    }
    
    /**
     * This overload sets only the flag that JsonBatch checks before flattening. The list overload
     * above stores the members. A part flagged as a group with no list contributes no entries.
     */
    public final void setAtomicityGroup(boolean atomicityGroup) {
        isAtomicityGroup_ = atomicityGroup;
    }
    
    public final void setAtomicityGroupName(String atomicityGroupName) {
        atomicityGroupName_ = atomicityGroupName;
    }
    
    public final void setBodyBinary(byte[] bodyBinary) {
        bodyBinary_ = bodyBinary;
    }
    
    public final void setBodyObject(JsonObject bodyObject) {
        bodyObject_ = bodyObject;
    }
    
    public final void setBodyString(String bodyString) {
        bodyString_ = bodyString;
    }
    
    public final void setDependsOn(JsonArray dependsOn) {
        dependsOn_ = dependsOn;
    }
    
    public final void setHeaders(JsonObject headers) {
        headers_ = headers;
    }
    
    public final void setHttpMethod(String httpMethod) {
        httpMethod_ = httpMethod;
    }
    
    public final void setId(String id) {
        id_ = id;
    }
    
    public final void setRequest(boolean request) {
        isRequest_ = request;
    }
    
    public final void setResponse(boolean response) {
        isResponse_ = response;
    }
    
    public final void setStatusCode(int statusCode) {
        statusCode_ = statusCode;
    }
    
    public final void setUrl(String url) {
        url_ = url;
    }
    
    //<JSON> converts JsonBatchPart to a JsonObject 
    JsonObject toJsonObject() {
        JsonObject json = new JsonObject();
        
        // Only parts flagged as responses get members; any other part yields {}.
        if(isResponse()) { 
            json.set("id",JsonString.of(getId()));
            json.set("status", JsonNumber.ofInt(getStatusCode()));
            
            // "atomicityGroup" is written only when a group name has been set.
            if (getAtomicityGroupName() != null) {
                json.setString("atomicityGroup", NullableString.getValue(getAtomicityGroupName()));
            }
            if (getHeaders() != null) {
                json.set("headers", getHeaders());
            }
            // Each body form that is present writes the same "body" key, checked in the order
            // object, string, binary.
            if (getBodyObject() != null) {
                json.set("body", getBodyObject());
            }
            if (getBodyString() != null) {
                json.setString("body", NullableString.getValue(getBodyString()));
            }
            
            if (getBodyBinary() != null) {
                // JSON has no byte type, so a binary body is sent as base64 text produced by
                // Base64Binary.format.
                String bodyBase64Str = Base64Binary.format(NullableBinary.getValue(getBodyBinary()));
                json.setString("body", bodyBase64Str);
            }
        }
        return json;
    }   
    
    @Override
    public String toString() {
        return toJsonObject().toString();
    }
    
    
}//JsonBatchPart
