/*
 * Holds a JSON batch as a part list, a set of ids, atomicity group names and request/response
 * flags behind plain accessors, and renders it as JSON. toJsonObject always writes a "responses"
 * array, filling it from the parts only when the batch is flagged as a response. Atomicity-group
 * parts are flattened so that each member part becomes its own entry, and every entry comes from
 * JsonBatchPart.toJsonObject. toString serializes that object.
 */
package com.sap.xscript.json;

import com.sap.xscript.data.StringList;
import com.sap.xscript.data.StringSet;

public class JsonBatch {
    private StringSet ids_ = new StringSet();
    private StringList atomicityGroups_ = new StringList();
    /**
     * Until setBatchParts is called, this is the shared JsonBatchPartList.empty.
     */
    private JsonBatchPartList batchParts_ = JsonBatchPartList.empty;
    private boolean isRequest_ = false;
    private boolean isResponse_ = false;
    
    public final StringList getAtomicityGroups() {
        return atomicityGroups_;
    }
    
    public final JsonBatchPartList getBatchParts() {
        return batchParts_;
    }
    
    public final StringSet getIds() {
        return ids_;
    }
    
    public final boolean isRequest() {
        return isRequest_;
    }
    
    public final boolean isResponse() {
        return isResponse_;
    }
    
    public final void setAtomicityGroups(StringList AtomicityGroups) {
        atomicityGroups_ = AtomicityGroups;
    }
    
    public final void setBatchParts(JsonBatchPartList batchParts) {
        batchParts_ = batchParts;
    }
    
    public final void setIds(StringSet ids) {
        ids_ = ids;
    }
    
    public final void setRequest(boolean request) {
        isRequest_ = request;
    }
    
    public final void setResponse(boolean response) {
        isResponse_ = response;
    }
    
    //<JSON> converts JsonBatch to a JsonObject 
    JsonObject toJsonObject() {
        JsonObject json = new JsonObject();
        JsonArray jsonArray = new JsonArray();
        // in case of response
        if (isResponse() && !getBatchParts().isEmpty()) {
            JsonBatchPartList parts = getBatchParts();
            int count = parts.length();
            for (int i = 0; i < count; i++) {
                JsonBatchPart item =parts.get(i);
                // A group part contributes its member parts rather than itself, and a group whose
                // list is null contributes nothing. For example, parts [A, G(B,C)] give responses
                // [A,B,C].
                if(item.isAtomicityGroup()){
                    JsonBatchPartList list = item.getAtomicityGroup();
                    if (list != null) {
                        int groupCount = list.length();
                        for (int g=0;g < groupCount;g++) {
                            JsonBatchPart groupPart = list.get(g);
                            jsonArray.add(groupPart.toJsonObject());
                          }
                        }
                 }
                 else { jsonArray.add(item.toJsonObject());}
               
                }
              
            }
        json.set("responses",jsonArray);
        return json;
    }
    
    @Override
    public String toString() {
        return toJsonObject().toString();
    }
}
