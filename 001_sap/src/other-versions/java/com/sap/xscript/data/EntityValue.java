/*
 * Represents one entity instance of an EntityType. Besides the property values kept by
 * StructureBase, it tracks the owning EntitySet, links and tags, a lazily built media StreamLink,
 * a cached system key and a bit set of lifecycle flags. Instances come from ofType, which honours
 * the type's object factory, and withKey and inSet return this so they can be chained. Change
 * tracking uses copy-on-write: prepareToSet snapshots the entity into oldEntity through copyEntity
 * before the first change, and isNewOrChanged compares against that snapshot. equal compares all
 * structural properties, equalKeys only the key properties.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.ClassName;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.ObjectFactory;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UsageException;
import com.sap.xscript.json.JsonValue;

public class EntityValue extends StructureBase {

	private EntityType my_type_;
	private EntitySet my_set_;
	/**
	 * Zero means not yet computed; getSystemKey fills it on first use and setSystemKey overwrites
	 * it.
	 */
	private long my_key_ = 0L;
	private StreamLink my_media_;
	private String my_canon_;
	private GlobalDateTime deltaTime_;
	private String entityId_;
	private String entityTag_;
	private String readLink_;
	private String editLink_;
	/**
	 * When true, the next value change makes prepareToSet save a snapshot in oldEntity_.
	 */
	private boolean copyOnWrite_ = false;
	private EntityValue oldEntity_;
	/**
	 * Bit set read and written by the flag methods: 1 new, 2 created, 4 updated, 8 deleted, 0x10
	 * pending, 0x20 deferred, 0x100 create-if-non-existent, 0x400 in download, 0x800 in sync
	 * transaction. Starting at 1 makes every fresh instance report isNew() as true.
	 */
	private int systemFlags_ = 1;

	public EntityValue() {
		this(null);
	}

	/**
	 * With a null type, my_type_ stays unset and dataInit is skipped; getMy_type checks the field
	 * through CheckProperty.isDefined.
	 */
	public EntityValue(EntityType type) {
		if (null != type) {
			setMy_type(type);
			dataInit();
		}
	}

	public EntityValue copyEntity() {
		EntityType entityType = getEntityType();
		// Builds the copy through ofType so a registered object factory is honoured, and puts it
		// in the same entity set, or in none.
		EntityValue result = ofType(entityType).inOptionalSet(getEntitySet());
		PropertyInfoList pi_list = entityType.getStructuralProperties();
		final int pi_count = pi_list.length();
		for (int pi_index = 0; pi_index < pi_count; pi_index++) {
			PropertyInfo pi = pi_list.get(pi_index);
			// Only properties that have a value are copied, each through DataValue.cloneMutable;
			// links, tags, flags and the system key are not carried over by this method.
			if (hasValue(pi)) {
				result.setValue(pi, DataValue.cloneMutable(getValueIfAvailable(pi)));
			}
		}
		result.copyDynamicProperties(this);
		return result;
	}

	/**
	 * Walks the key properties of this entity's type, reads each from the other entity with
	 * getValue, and marks it as present in the has-list.
	 */
	public void copyKey(EntityValue from) {
		BooleanList hv = getMy_has();
		PropertyInfoList pi_list = getEntityType().getKeyProperties();
		final int pi_count = pi_list.length();
		for (int pi_index = 0; pi_index < pi_count; pi_index++) {
			PropertyInfo pi = pi_list.get(pi_index);
			setValue(pi, from.getValue(pi));
			hv.set(pi.getId(), true);
		}
	}

	public static boolean equal(EntityValue a, EntityValue b) {
		if ((null == a) || (null == b)) {
			// Two nulls are equal; a null against an entity is not.
			return (null == a) == (null == b);
		} else {
			EntityType t = a.getEntityType();
			EntityType u = b.getEntityType();
			// Types are compared by reference, so two distinct EntityType objects never match.
			if (t != u) {
				return false;
			} else {
				PropertyInfoList pi_list = t.getStructuralProperties();
				final int pi_count = pi_list.length();
				for (int pi_index = 0; pi_index < pi_count; pi_index++) {
					PropertyInfo pi = pi_list.get(pi_index);
					DataValue x = a.getValueIfAvailable(pi);
					DataValue y = b.getValueIfAvailable(pi);
					if (!DataEquality.singleton.equal(x, y)) {
						return false;
					}
				}
				return true;
			}
		}
	}

	public static boolean equalKeys(EntityValue a, EntityValue b) {
		if ((null == a) || (null == b)) {
			// Unlike equal, two null entities do not count as having equal keys.
			return false;
		} else {
			EntityType t = a.getEntityType();
			EntityType u = b.getEntityType();
			if (t != u) {
				return false;
			} else {
				PropertyInfoList p_list = t.getKeyProperties();
				final int p_count = p_list.length();
				for (int p_index = 0; p_index < p_count; p_index++) {
					PropertyInfo p = p_list.get(p_index);
					DataValue x = a.getValue(p);
					DataValue y = b.getValue(p);
					if (!DataEquality.singleton.equal(x, y)) {
						return false;
					}
				}
				return true;
			}
		}
	}

	public boolean getCopyOnWrite() {
		return copyOnWrite_;
	}

	public boolean getCreateIfNonExistent() {
		return (getSystemFlags() & 0x100) != 0;
	}

	@Override
	public DataType getDataType() {
		return getMy_type();
	}

	public GlobalDateTime getDeltaTime() {
		return deltaTime_;
	}

	public String getEditLink() {
		return editLink_;
	}

	public String getEntityId() {
		return entityId_;
	}

	public EntitySet getEntitySet() {
		return getMy_set();
	}

	public String getEntitySetAndKey() {
		return UrlConventions.formatCanonical(this, DataContext.forConversionToString());
	}

	public String getEntityTag() {
		return entityTag_;
	}

	public EntityType getEntityType() {
		return getMy_type();
	}

	boolean getInDownload() {
		return (getSystemFlags() & 0x400) != 0;
	}

	boolean getInSyncTran() {
		return (getSystemFlags() & 0x800) != 0;
	}

	/**
	 * Values come in the order of the type's key properties, the same order withKey expects for a
	 * key list.
	 */
	public DataValueList getKeyValues() {
		PropertyInfoList keyProperties = getEntityType().getKeyProperties();
		int n = keyProperties.length();
		DataValueList result = new DataValueList(n);
		PropertyInfoList pi_list = keyProperties;
		final int pi_count = pi_list.length();
		for (int pi_index = 0; pi_index < pi_count; pi_index++) {
			PropertyInfo pi = pi_list.get(pi_index);
			result.getUntypedList().add(getValue(pi));
		}
		return result;
	}

	public String getMediaEditLink() {
		return getMediaLink().getEditLink();
	}

	public String getMediaEntityTag() {
		return getMediaLink().getEntityTag();
	}

	public StreamLink getMediaLink() {
		StreamLink media = getMy_media();
		// Created on first access, owned by the structure type and given the current entity set if
		// there is one; later calls reuse it.
		if (null == media) {
			StreamLink link = newStreamLink(getStructureType());
			EntitySet mySet = getMy_set();
			if (null != mySet) {
				link.setEntitySet(mySet);
			}
			setMy_media(link);
			return link;
		} else {
			return media;
		}
	}

	public String getMediaReadLink() {
		return getMediaLink().getReadLink();
	}

	public String getMediaType() {
		return getMediaLink().getMediaType();
	}

	String getMy_canon() {
		return my_canon_;
	}

	long getMy_key() {
		return my_key_;
	}

	StreamLink getMy_media() {
		return my_media_;
	}

	EntitySet getMy_set() {
		return my_set_;
	}

	EntityType getMy_type() {
		return (EntityType)CheckProperty.isDefined(this, "EntityValue.my_type", my_type_);
	}

	public EntityValue getOldEntity() {
		return oldEntity_;
	}

	public String getReadLink() {
		return readLink_;
	}

	public EntitySet getRequiredEntitySet() {
		EntitySet es = getEntitySet();
		if (null != es) {
			return es;
		} else {
			throw DataServiceException.withMessage(CharBuffer.append3("Missing required entity set for entity of type '", getEntityType().getQualifiedName(), "'"));
		}
	}

	public int getSystemFlags() {
		return systemFlags_;
	}

	public long getSystemKey() {
		long sk = getMy_key();
		// A zero key is built from the key values and then cached; nothing in this class clears
		// my_key_ except setMy_key, so later key changes keep the old system key. Example: key
		// values "A" and 7 give the string "A7", whose hash decides the key.
		if (0 == sk) {
			EntityType et = getMy_type();
			CharBuffer sb = new CharBuffer();
			PropertyInfoList pi_list = et.getKeyProperties();
			final int pi_count = pi_list.length();
			for (int pi_index = 0; pi_index < pi_count; pi_index++) {
				PropertyInfo pi = pi_list.get(pi_index);
				DataValue dv = getValue(pi);
				// Key properties without a value add nothing to the string.
				if (null != dv) {
					sb.append(dv.toString());
				}
			}
			String hs = sb.toString();
			int hc = IntMath.abs(StringFunction.hashCode(hs));
			// Keeps the hash non-negative even if the absolute value comes back negative, before
			// SystemKey.build combines it with 1.
			if (hc < 0) {
				hc = 0;
			}
			sk = SystemKey.build(hc, (short)1);
			setMy_key(sk);
		}
		return sk;
	}

	public boolean hasKey() {
		PropertyInfoList keyProperties = getEntityType().getKeyProperties();
		// A type without key properties throws instead of answering false.
		if (0 == keyProperties.length()) {
			throw UndefinedException.withMessage(CharBuffer.append3("Entity type '", getEntityType().getQualifiedName(), "' has no key properties!"));
		} else {
			PropertyInfoList pi_list = keyProperties;
			final int pi_count = pi_list.length();
			for (int pi_index = 0; pi_index < pi_count; pi_index++) {
				PropertyInfo pi = pi_list.get(pi_index);
				if (!hasValue(pi)) {
					return false;
				}
			}
			return true;
		}
	}

	public EntityValue inOptionalSet(EntitySet set) {
		if (null != set) {
			return inSet(set);
		} else {
			// A null set only clears the field; the media and stream links keep their earlier set,
			// unlike in inSet.
			setMy_set(null);
			return this;
		}
	}

	public EntityValue inSet(EntitySet set) {
		setMy_set(set);
		// Pushes the set into the media link for media types and into each stream property's link;
		// setEntitySet only changes the field and does not reach them.
		if (getEntityType().isMedia()) {
			getMediaLink().setEntitySet(set);
		}
		PropertyInfoList pi_list = getEntityType().getStreamProperties();
		final int pi_count = pi_list.length();
		for (int pi_index = 0; pi_index < pi_count; pi_index++) {
			PropertyInfo pi = pi_list.get(pi_index);
			getStreamLink(pi).setEntitySet(set);
		}
		return this;
	}

	public boolean isCreated() {
		return (getSystemFlags() & 2) != 0;
	}

	public boolean isDeferred() {
		return (getSystemFlags() & 0x20) != 0;
	}

	public boolean isDeleted() {
		return (getSystemFlags() & 8) != 0;
	}

	public boolean isNew() {
		return (getSystemFlags() & 1) != 0;
	}

	@Override
	public boolean isNewOrChanged(PropertyInfo pi) {
		EntityValue old = getOldEntity();
		// Without a snapshot every property counts as new or changed; with one, the old and
		// current values are compared with DataEquality.
		if (null != old) {
			DataValue x = old.getValueIfAvailable(pi);
			DataValue y = getValueIfAvailable(pi);
			if (!DataEquality.singleton.equal(x, y)) {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	public boolean isPending() {
		return (getSystemFlags() & 0x10) != 0;
	}

	public boolean isUpdated() {
		return (getSystemFlags() & 4) != 0;
	}

	public static EntityValue ofType(EntityType type) {
		ObjectFactory factory = type.getObjectFactory();
		if (null != factory) {
			Object value = factory.create();
			// A factory returning anything but an EntityValue causes a CastException; without a
			// factory a plain EntityValue is built.
			if (value instanceof EntityValue) {
				EntityValue entity = (EntityValue)value;
				return entity;
			} else {
				throw CastException.withMessage(CharBuffer.append5("Object factory for entity type '", type.getName(), "' returned non-entity value of type: ", ClassName.of(value), "."));
			}
		} else {
			return new EntityValue(type);
		}
	}

	@Override
	void prepareToSet() {
		// Only the first change after copy-on-write is enabled takes a snapshot, because
		// rememberOld switches copy-on-write off and oldEntity is then set.
		if (getCopyOnWrite() && (null == getOldEntity())) {
			rememberOld();
		}
	}

	public void rememberOld() {
		setOldEntity(copyEntity());
		setCopyOnWrite(false);
	}

	public void setCopyOnWrite(boolean value) {
		copyOnWrite_ = value;
	}

	public void setCreateIfNonExistent(boolean value) {
		if (value) {
			setSystemFlags(getSystemFlags() | 0x100);
		} else {
			setSystemFlags(getSystemFlags() & ~0x100);
		}
	}

	public void setCreated(boolean value) {
		if (value) {
			setSystemFlags(getSystemFlags() | 2);
		} else {
			setSystemFlags(getSystemFlags() & ~2);
		}
	}

	public void setDeferred(boolean value) {
		if (value) {
			setSystemFlags(getSystemFlags() | 0x20);
		} else {
			setSystemFlags(getSystemFlags() & ~0x20);
		}
	}

	public void setDeleted(boolean value) {
		if (value) {
			setSystemFlags(getSystemFlags() | 8);
		} else {
			setSystemFlags(getSystemFlags() & ~8);
		}
	}

	public void setDeltaTime(GlobalDateTime value) {
		deltaTime_ = value;
	}

	public void setEditLink(String value) {
		editLink_ = value;
	}

	public void setEntityId(String value) {
		entityId_ = value;
	}

	public void setEntitySet(EntitySet value) {
		setMy_set(value);
	}

	public void setEntityTag(String value) {
		entityTag_ = value;
	}

	void setInDownload(boolean value) {
		if (value) {
			setSystemFlags(getSystemFlags() | 0x400);
		} else {
			setSystemFlags(getSystemFlags() & ~0x400);
		}
	}

	void setInSyncTran(boolean value) {
		if (value) {
			setSystemFlags(getSystemFlags() | 0x800);
		} else {
			setSystemFlags(getSystemFlags() & ~0x800);
		}
	}

	public void setMediaEditLink(String value) {
		getMediaLink().setEditLink(value);
	}

	public void setMediaEntityTag(String value) {
		getMediaLink().setEntityTag(value);
	}

	public void setMediaReadLink(String value) {
		getMediaLink().setReadLink(value);
	}

	public void setMediaType(String value) {
		getMediaLink().setMediaType(value);
	}

	void setMy_canon(String value) {
		my_canon_ = value;
	}

	void setMy_key(long value) {
		my_key_ = value;
	}

	void setMy_media(StreamLink value) {
		my_media_ = value;
	}

	void setMy_set(EntitySet value) {
		my_set_ = value;
	}

	void setMy_type(EntityType value) {
		my_type_ = value;
	}

	public void setNew(boolean value) {
		if (value) {
			setSystemFlags(getSystemFlags() | 1);
		} else {
			setSystemFlags(getSystemFlags() & ~1);
		}
	}

	public void setOldEntity(EntityValue value) {
		oldEntity_ = value;
	}

	public void setPending(boolean value) {
		if (value) {
			setSystemFlags(getSystemFlags() | 0x10);
		} else {
			setSystemFlags(getSystemFlags() & ~0x10);
		}
	}

	public void setReadLink(String value) {
		readLink_ = value;
	}

	public void setSystemFlags(int value) {
		systemFlags_ = value;
	}

	public void setSystemKey(long value) {
		setMy_key(value);
	}

	public void setUpdated(boolean value) {
		if (value) {
			setSystemFlags(getSystemFlags() | 4);
		} else {
			setSystemFlags(getSystemFlags() & ~4);
		}
	}

	@Override
	public String toString() {
		// The text is the entity's JSON form, built with the conversion-to-string data context.
		return JsonValue.fromEntity(this, DataContext.forConversionToString()).toString();
	}

	public EntityValue withKey(DataValue key) {
		// A key list must match the number of key properties and is assigned in key-property
		// order; any other value is wrapped in a one-item list and retried. Example: for a type
		// with keys OrderID and ItemNo, a single value leads to a UsageException reporting
		// expected 2, found 1.
		if (key instanceof DataValueList) {
			DataValueList keyList = (DataValueList)key;
			int i = 0;
			PropertyInfoList keyProperties = getEntityType().getKeyProperties();
			int ec = keyProperties.length();
			int fc = keyList.length();
			if (ec != fc) {
				throw UsageException.withMessage(CharBuffer.append2(CharBuffer.append3(CharBuffer.append5("Incorrect number of key properties for entity of type ", getMy_type().getName(), (null != getMy_set()) ? CharBuffer.append2(" in set ", getMy_set().getName()) : "", ": expected ", IntFunction.toString(ec)), ", found ", IntFunction.toString(fc)), "."));
			} else {
				PropertyInfoList pi_list = keyProperties;
				final int pi_count = pi_list.length();
				for (int pi_index = 0; pi_index < pi_count; pi_index++) {
					PropertyInfo pi = pi_list.get(pi_index);
					setValue(pi, keyList.get(i++));
				}
				return this;
			}
		} else {
			return withKey((new DataValueList()).add(key));
		}
	}

	public EntityValue withOptionalKey(DataValue key) {
		// A null key leaves the entity unchanged, whereas withRequiredKey throws for null.
		if (null != key) {
			return withKey(key);
		} else {
			return this;
		}
	}

	public EntityValue withRequiredKey(DataValue key) {
		if (null != key) {
			return withKey(key);
		} else {
			throw UndefinedException.withMessage(CharBuffer.append3("Missing required primary key for entity of type ", getMy_type().getName(), (null != getMy_set()) ? CharBuffer.append2(" in set ", getMy_set().getName()) : ""));
		}
	}

	private static StreamLink newStreamLink(StructureType owningType) {
		StreamLink link = new StreamLink();
		link.setOwningType(owningType);
		return link;
	}

}
