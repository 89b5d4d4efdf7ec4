/*
 * Describes one change to a navigation link: a source entity, the property on that source, a
 * target entity, and separate created, updated and deleted flags that all start false. ChangeSet
 * builds these with one flag set and queues them among its requests, and toString renders a link
 * as a map string.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class ChangedLink {
	// properties

	public final GlobalDateTime getDeltaTime() {
		// deltaTime_ has no initializer, so this returns null until setDeltaTime is called.
		return deltaTime_;
	}
	public final void setDeltaTime(GlobalDateTime value) {
		deltaTime_ = value;
	}

	public final EntityValue getSource() {
		return CheckProperty.isDefined(this, "source", source_);
	}
	public final void setSource(EntityValue/*@nullable*/value) {
		source_ = value;
	}

	public final Property getSourceProperty() {
		return CheckProperty.isDefined(this, "sourceProperty", sourceProperty_);
	}
	public final void setSourceProperty(Property/*@nullable*/value) {
		sourceProperty_ = value;
	}

	public final EntityValue getTarget() {
		return CheckProperty.isDefined(this, "target", target_);
	}
	public final void setTarget(EntityValue/*@nullable*/value) {
		target_ = value;
	}

	public final boolean isCreated() {
		return isCreated_;
	}
	public final void setCreated(boolean value) {
		isCreated_ = value;
	}

	public final boolean isDeleted() {
		return isDeleted_;
	}
	public final void setDeleted(boolean value) {
		isDeleted_ = value;
	}

	public final boolean isUpdated() {
		return isUpdated_;
	}
	public final void setUpdated(boolean value) {
		isUpdated_ = value;
	}

	@Override
	public String toString() {
		// Only the flags that are true are written. The source set name is omitted when it is
		// EntitySet.undefined. The target's type, key and set are written only when its type is
		// not EntityType.undefined, which is the case for links ChangeSet records without a
		// target.
		AnyMap map = new AnyMap();
		map.set("@type", StringValue.of("ChangedLink"));
		if (isCreated()) {
			map.set("isCreated", BooleanValue.of(true));
		}
		if (isUpdated()) {
			map.set("isUpdated", BooleanValue.of(true));
		}
		if (isDeleted()) {
			map.set("isDeleted", BooleanValue.of(true));
		}

		EntityValue source = getSource();
		map.set("sourceType", StringValue.of(source.getEntityType().getName()));
		map.set("sourceKey", source.getEntityKey());

		EntitySet sourceSet = source.getEntitySet();
		if (sourceSet != EntitySet.undefined) {
			map.set("sourceSet", StringValue.of(sourceSet.getName()));
		}

		EntityValue target = getTarget();
		if (target.getEntityType() != EntityType.undefined) {
			map.set("targetType", StringValue.of(target.getEntityType().getName()));
			map.set("targetKey", target.getEntityKey());

			EntitySet targetSet = target.getEntitySet();
			if (targetSet != EntitySet.undefined) {
				map.set("targetSet", StringValue.of(targetSet.getName()));
			}
		}
		return map.toString();
	}

	// fields

	private GlobalDateTime deltaTime_;
	private EntityValue/*@nullable*/ source_;
	private Property/*@nullable*/ sourceProperty_;
	private EntityValue/*@nullable*/ target_;

	private boolean isCreated_ = false;
	private boolean isUpdated_ = false;
	private boolean isDeleted_ = false;
}
