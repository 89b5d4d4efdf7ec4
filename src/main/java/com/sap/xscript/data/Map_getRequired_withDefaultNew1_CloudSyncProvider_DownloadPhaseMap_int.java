/*
 * A missing key gets a new DownloadPhase(param) that is stored and returned, while an existing
 * phase is returned and param ignored.
 */
package com.sap.xscript.data;

class Map_getRequired_withDefaultNew1_CloudSyncProvider_DownloadPhaseMap_int {

    public static DownloadPhase call(CloudSyncProvider.DownloadPhaseMap map, int key, int param) {
        DownloadPhase value = map.get(key);
        if (value == null) {
            DownloadPhase var_value = new DownloadPhase(param);
            map.set(key, var_value);
            return var_value;
        }
        return value;
    }
}
