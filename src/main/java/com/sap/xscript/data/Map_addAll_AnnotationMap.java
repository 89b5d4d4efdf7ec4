/*
 * Copies every entry of source into target through set, in the order source.entries() lists them,
 * so keys already in target take the source's value.
 */
package com.sap.xscript.data;

abstract class Map_addAll_AnnotationMap {

    public static void call(AnnotationMap target, AnnotationMap source) {
        AnnotationMap.EntryList entry_list = source.entries();
        int entry_count = entry_list.length();
        for (int entry_index = 0; entry_index < entry_count; entry_index++) {
            AnnotationMap.Entry entry = entry_list.get(entry_index);
            target.set(entry.getKey(), entry.getValue());
        }
    }
}
