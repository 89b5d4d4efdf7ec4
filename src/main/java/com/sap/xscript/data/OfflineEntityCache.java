/*
 * A string-keyed cache of EntityValue objects wrapping an EntityValueMap. Each operation,
 * including toString, holds the cache's own monitor, so calls from several threads are serialized.
 */
package com.sap.xscript.data;

class OfflineEntityCache {

	private EntityValueMap map = new EntityValueMap();

	public void clear() {
		synchronized(this) {
			map.clear();
		}
	}

	public EntityValue get(String key) {
		synchronized(this) {
			return map.get(key);
		}
	}
	
	public void set(String key, EntityValue value) {
		synchronized(this) {
			map.set(key, value);
		}
	}
	
	@Override
	public String toString() {
		synchronized(this) {
			return map.toString();
		}
	}
}
