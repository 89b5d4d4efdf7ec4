/*
 * Static helpers that move entity graphs between draft and active form. copyAllChildren
 * recursively copies navigation children into another entity, flipping their draft flag.
 * mergeWithSnapshot walks an active tree beside an original snapshot, matching children by key to
 * mark new children and, in delta mode, add deleted ones. forAllEntities visits an entity and
 * every loaded descendant. The remaining helpers detect key-based draft entity types, build a
 * message suffix and decide whether a provider needs local drafts.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Action1;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UndefinedException;

abstract class DraftHandling {

	/**
	 * With an empty pathSet, only navigation properties whose getOnDeleteAction() is 1 are
	 * followed; otherwise only those whose qualified name is in pathSet. Only children whose draft
	 * flag equals isDraft are copied. Each copy keeps the backend ETag, gets the opposite draft
	 * flag and the makeNew flag, and keeps the old entity when makeNew is false. The walk goes
	 * depth-first through the same rules.
	 */
	public static void copyAllChildren(EntityValue from, EntityValue to, boolean isDraft, boolean makeNew, StringSet pathSet)
	{
		PropertyList property_list = from.getEntityType().getNavigationProperties();
		int property_count = property_list.length();

		for (int property_index = 0; property_index < property_count; property_index++) {
			Property property = property_list.get(property_index);

			boolean includeProperty =
								pathSet.isEmpty() ? property.getOnDeleteAction() == 1
												  : pathSet.has(property.getQualifiedName());

			if (includeProperty && from.hasDataValue(property)) {
				EntitySet intoSet = to.getEntitySet();
				// The target child set is looked up by property name in the destination set's path
				// bindings. A missing binding throws, because the copies would otherwise have no
				// entity set.
				EntitySet childSet = intoSet.getPathBindings().get(property.getName());

				if (childSet == null)
					throw DataServiceException.withMessage(
							CharBuffer.join5(
									"Entity set '", intoSet.getLocalName(), "' is missing navigation property binding for '",
									property.getName(), "'. This is needed for local draft operations."));
				
				EntitySet targetChildSet = NullableObject.getValue(childSet);

				if (property.isCollection()) {
					EntityValueList childList = property.getEntityList(from);
					EntityValueList childCopies = new EntityValueList(childList.length()).withType(property.getType());

					int child_count = childList.length();

					for (int child_index = 0; child_index < child_count; child_index++) {
						EntityValue child = childList.get(child_index);

						if (child.isDraft() == isDraft) {
							EntityValue childCopy = child.copyEntity().inSet(targetChildSet);

							childCopy.setBackendETag(child.getBackendETag());
							childCopy.setDraft(!isDraft);
							childCopy.setNew(makeNew);

							if (!makeNew)
								childCopy.setOldEntity(child.getOldEntity());

							childCopies.add(childCopy);

							// go deeper:
							copyAllChildren(child, childCopy, isDraft,  makeNew, pathSet);
						}
					}

					// When no child matched the draft state, the destination property is left
					// untouched rather than set to an empty list.
					if (childCopies.isNotEmpty())
						property.setEntityList(to, childCopies);
				}
				else {
					EntityValue singleChild = property.getNullableEntity(from);

					// A null child, or one whose draft flag differs from isDraft, is skipped.
					if (singleChild != null && singleChild.isDraft() == isDraft) {
						EntityValue singleChildCopy = singleChild.copyEntity().inSet(targetChildSet);

						singleChildCopy.setBackendETag(singleChild.getBackendETag());
						singleChildCopy.setDraft(!isDraft);
						singleChildCopy.setNew(makeNew);

						if (!makeNew)
							singleChildCopy.setOldEntity(singleChild.getOldEntity());

						// The subtree is copied into the new child before that child is attached
						// to the destination.
						copyAllChildren(singleChild, singleChildCopy, isDraft, makeNew, pathSet);
						property.setEntity(to, singleChildCopy);
					}
				}
			}
		}
	}

	/**
	 * Returns "" when no reason applies. With fioriStyle and deep update it returns " (with Fiori
	 * style, or with deep update)".
	 */
	public static String explainLocalDrafts(EntityValue entity, boolean fioriStyle)
	{
		StringList reasons = new StringList();

		if (fioriStyle)
			reasons.add("with Fiori style");

		if (entity.getDeepCreate())
			reasons.add("with deep create");

		if (entity.getDeepUpdate())
			reasons.add("with deep update");

		return reasons.isEmpty() ? "" : CharBuffer.join3(" (", reasons.join(", or "), ")");
	}

	/**
	 * DraftUUID is checked first. If it exists, its key flag alone decides and IsActiveEntity is
	 * never consulted.
	 */
	public static boolean fioriDraftStyle(EntityType entityType)
	{
		Property draftUUIDProperty = entityType.getPropertyMap().get("DraftUUID");

		if (draftUUIDProperty != null)
			return draftUUIDProperty.isKey();

		Property isActiveEntityProperty = entityType.getPropertyMap().get("IsActiveEntity");

		if (isActiveEntityProperty != null)
			return isActiveEntityProperty.isKey();

		return false;
	}

	/**
	 * Visits in pre-order, so action runs on an entity before its children. Each navigation
	 * property that has a data value is read through getEntityList, including single-valued ones.
	 * Any other kind of argument throws UndefinedException.
	 */
	public static void forAllEntities(EntityValueOrList within, Action1<EntityValue> action)
	{
		if (within instanceof EntityValue) {
			EntityValue withinEntity = (EntityValue)within;
			EntityValue entity = withinEntity;
			action.call(entity);

			EntityType entityType = entity.getEntityType();
			PropertyList property_list = entityType.getNavigationProperties();
			int property_count = property_list.length();

			for (int property_index = 0; property_index < property_count; property_index++) {
				Property property = property_list.get(property_index);

				if (entity.hasDataValue(property)) {
					EntityValueList childList = property.getEntityList(entity);
					forAllEntities(childList, action);
				}
			}
		}
		else if (within instanceof EntityValueList) {
			EntityValueList withinList = (EntityValueList)within;
			EntityValueList entityList = withinList;
			int entityCount = entityList.length();

			for (int entityIndex = 0; entityIndex < entityCount; entityIndex++) {
				EntityValue entityItem = entityList.get(entityIndex);
				forAllEntities(entityItem, action);
			}
		}
		else {
			throw new UndefinedException();
		}
	}

	/**
	 * Links active to original as its old entity. For each navigation property present on both, it
	 * sorts both child lists in place by key and walks them together like a merge join. For
	 * example, active keys [1, 3] against original keys [1, 2]: 1 matches and is merged
	 * recursively, 2 exists only in original and becomes a deleted copy when delta is true, and 3
	 * exists only in active and is marked new.
	 */
	public static void mergeWithSnapshot(EntityValue active, EntityValue original, boolean delta)
	{
		EntityType entityType = active.getEntityType();

		active.setOldEntity(original);

		PropertyList property_list = entityType.getNavigationProperties();
		int property_count = property_list.length();

		for (int property_index = 0; property_index < property_count; property_index++) {
			Property property = property_list.get(property_index);

			if (active.hasDataValue(property)) {
				if (original.hasDataValue(property)) {
					EntityValueList activeChildList = property.getEntityList(active);
					EntityValueList originalChildList = property.getEntityList(original);
					EntityValueList mergedChildList = new EntityValueList().withType(activeChildList.getDataType());

					activeChildList.sortWith(EntityValueList.compareKeys);
					originalChildList.sortWith(EntityValueList.compareKeys);

					int activeCount = activeChildList.length();
					int activeIndex = 0;
					int originalCount = originalChildList.length();
					int originalIndex = 0;

					while (activeIndex < activeCount || originalIndex < originalCount) {
						// UNKNOWN_ENTITY fills in for an exhausted side. comp is derived from the
						// indexes in that case, so the placeholder is never passed to compareKeys.
						EntityValue activeChild = activeIndex < activeCount ? activeChildList.get(activeIndex) : UNKNOWN_ENTITY;
						EntityValue originalChild = originalIndex < originalCount ? originalChildList.get(originalIndex) : UNKNOWN_ENTITY;

						// Once active is exhausted, the remaining originals count as deleted (1).
						// Once original is exhausted, the remaining actives count as new (-1).
						int comp =
							activeIndex == activeCount ? 1 :
							originalIndex == originalCount ? -1 :
							EntityValue.compareKeys(activeChild, originalChild);

						if (comp == 0) {

							// matching keys in active and original: merge recursively

							mergeWithSnapshot(activeChild, originalChild, delta);

							mergedChildList.add(activeChild);
							activeIndex++;
							originalIndex++;
						}
						else if (comp < 0) {

							// new active child:

							activeChild.setNew(true);
							mergedChildList.add(activeChild);
							activeIndex++;
						}
						else {
							if (delta) {

								// add entity marked as deleted from original to delta:

								EntityValue deletedChild = originalChild.copyEntity();
								deletedChild.setNew(false);
								deletedChild.setDeleted(true);
								deletedChild.setBinding(true);
								deletedChild.setChangeFlag(512, true);
								mergedChildList.add(deletedChild);
							}

							originalIndex++;
						}
					}

					// A collection gets the merged list, deleted markers included. A single-valued
					// property gets only the first sorted active child, or null, so no deleted
					// marker is attached to it.
					if (property.isCollection())
						property.setEntityList(active, mergedChildList);
					else
						property.setNullableEntity(active, activeChildList.isEmpty() ? null : activeChildList.first());
				}
				else {
					// New navigation property added to 'active':

					EntityValueList activeChildList = property.getEntityList(active);

					// A property with no counterpart in the snapshot has its whole subtree marked
					// new.
					forAllEntities(activeChildList, e -> e.setNew(true));
				}
			}
		}
	}

	public static boolean requiresLocalDrafts(DataServiceProvider provider)
	{
		// True for any provider that is not a CloudSyncProvider, including null, because
		// instanceof is false for null.
		return (!(provider instanceof CloudSyncProvider));
	}

	/**
	 * Placeholder used by mergeWithSnapshot for an exhausted side of the merge.
	 */
	public static final EntityValue UNKNOWN_ENTITY = EntityValue.ofType(EntityType.undefined);

	public static final String REMEMBER_BACKEND_ETAG = "backend.etag";
}
