/*
 * Names the JSON members of a batch request, such as "requests", "id", "method", "url",
 * "atomicityGroup", "dependsOn", "headers" and "body", along with the Content-ID header, and fixes
 * the HTTP methods a request may use.
 */
package com.sap.xscript.json;

import com.sap.xscript.data.StringSet;

public class JsonBatchParser {
    private static final String REQUESTS = "requests";
    private static final String ID = "id";
    private static final String METHOD = "method";
    private static final String URL = "url";
    private static final String ATOMICITY_GROUP = "atomicityGroup";
    private static final String DEPENDS_ON = "dependsOn";
    private static final String HEADERS = "headers";
    private static final String BODY = "body";
    private static final String CONTENT_ID = "Content-ID";
    /**
     * The set is built by chaining addThis with a size hint of 5, one per method.
     */
    private static StringSet VALID_JSON_BATCH_METHODS = new StringSet(5).
    addThis("DELETE").
    addThis("GET").
    addThis("PATCH").
    addThis("POST").
    addThis("PUT");
    
}//JsonBatchParser
