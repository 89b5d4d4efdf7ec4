/*
 * Holds one sync event record: a numeric ID, a type string, a time and optional details. Static
 * Property descriptors give each field's name, data type, nullability and key flag. create builds
 * instances through newSyncEvent, which writes the fields directly and stores time through
 * set_time. The getters read the fields back.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class SyncEvent {
	// _eventID starts at 0 and _type at an empty string. _details has no default and may stay
	// null, which matches its nullable descriptor.
	private long _eventID = 0;
	private String _type = "";
	private com.sap.xscript.data.GlobalDateTime _time_;
	private String _details;

	// The overload with a key flag is used only for eventID.
	private static Property newProperty(boolean nullable, String name, boolean key, DataType type) {
		Property property = new Property();
		property.setNullable(nullable);
		property.setName(name);
		property.setKey(key);
		property.setType(type);
		return property;
	}

	// Leaves the key flag at Property's own default.
	private static Property newProperty(boolean nullable, String name, DataType type) {
		Property property = new Property();
		property.setNullable(nullable);
		property.setName(name);
		property.setType(type);
		return property;
	}

	// Parameters are passed on reordered: details before time.
	static com.sap.xscript.data.SyncEvent create(long id, String type, com.sap.xscript.data.GlobalDateTime time,
			String details) {
		return com.sap.xscript.data.SyncEvent.newSyncEvent(id, type, details, time);
	}

	public String getDetails() {
		return this._details;
	}

	public long getEventID() {
		return this._eventID;
	}

	// The time field has no default, so reads go through CheckProperty.isDefined.
	public com.sap.xscript.data.GlobalDateTime getTime() {
		return this.get_time();
	}

	public String getType() {
		return this._type;
	}

	private final com.sap.xscript.data.GlobalDateTime get_time() {
		return CheckProperty.isDefined(this, "_time", this._time_);
	}

	private final void set_time(com.sap.xscript.data.GlobalDateTime value) {
		this._time_ = value;
	}

	// Property descriptors for the fields. eventID is the key. details is the only nullable one.
	public static final Property eventID = com.sap.xscript.data.SyncEvent.newProperty(false, "eventID", true,
			BasicType.LONG);

	// A null time is stored as is. It only surfaces when get_time reads it through
	// CheckProperty.isDefined.
	private static SyncEvent newSyncEvent(long eventID, String type, String details, GlobalDateTime time) {
		com.sap.xscript.data.SyncEvent sharedEvent = new com.sap.xscript.data.SyncEvent();
		sharedEvent._eventID = eventID;
		sharedEvent._type = type;
		sharedEvent._details = details;
		sharedEvent.set_time(time);
		return sharedEvent;
	}

	public static final Property type = com.sap.xscript.data.SyncEvent.newProperty(false, "type",
			BasicType.STRING);

	public static final Property time = com.sap.xscript.data.SyncEvent.newProperty(false, "time",
			BasicType.GLOBAL_DATE_TIME);

	public static final Property details = com.sap.xscript.data.SyncEvent.newProperty(true, "details",
			BasicType.STRING);
}
