/*
 * Merges one JsonObject into another by setting each source entry on the target, so a key present
 * in both ends up with the source's value.
 */
package com.sap.xscript.data;

import com.sap.xscript.json.JsonObject;

abstract class Map_addAll_JsonObject {

    public static void call(JsonObject target, JsonObject source) {
        JsonObject.EntryList entry_list = source.entries();
        int entry_count = entry_list.length();
        for (int entry_index = 0; entry_index < entry_count; entry_index++) {
            JsonObject.Entry entry = entry_list.get(entry_index);
            target.set(entry.getKey(), entry.getValue());
        }
    }
}
