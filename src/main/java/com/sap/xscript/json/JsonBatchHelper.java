/*
 * Provides static checks for JSON batches: whether a name is non-empty and made only of characters
 * CharFunction.isUnreservedInURI accepts, and whether a content type mentions application/json in
 * any letter case.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;

public abstract class JsonBatchHelper {
                                                            
    public static boolean checkIdOrAtomicityGroupName(String name) {
        // The empty name is rejected before the character loop, which would otherwise accept it.
        if (StringOperator.equal(name, "")) {
            return false;
        }
        int n = name.length();
        for (int i = 0; i < n; i++) {
            if (!CharFunction.isUnreservedInURI(name.charAt(i))) {
                return false;
            }
        }
        return true;
    }
    
    public static boolean isJsonBatch(String contentType) {
        if(contentType != null) {
            String lowerType = StringFunction.toLowerCase(contentType);
            // This is a substring match after lowercasing, so "Application/JSON; charset=utf-8"
            // also counts, while a null type gives false.
            return StringFunction.includes(lowerType,"application/json");
        } 
        return false;
    }

    
}//JsonBatchHelper
