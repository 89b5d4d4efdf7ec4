/*
 * Returns the group stored under key; on a miss it creates one from param, stores it and returns
 * it, so later calls share that instance.
 */
package com.sap.xscript.data;

class Map_getRequired_withDefaultNew1_CloudSyncProvider_DownloadGroupMap_string {

    public static DownloadGroup call(CloudSyncProvider.DownloadGroupMap map, String key, String param) {
        DownloadGroup value = map.get(key);
        if (value == null) {
            DownloadGroup var_value = new DownloadGroup(param);
            map.set(key, var_value);
            return var_value;
        }
        return value;
    }
}
