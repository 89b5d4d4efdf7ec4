/*
 * Represents one entity instance of an EntityType. Property storage comes from StructureBase; this
 * class adds identity (system key, entity ID, read and edit links, entity tag, canonical string),
 * membership in an EntitySet, lazily created stream links, and three separate bit-field ints for
 * change, offline and system state. Builders such as forCreate, withDeepUpdate, withKey and inSet
 * set flags or fields and return the same instance, so calls can be chained. Change tracking works
 * through a snapshot: takeSnapshot stores a copyEntity result as the old entity, possibly deferred
 * until snapshotIfRequired runs, and hasChangedPropertiesForUpdate and isNewOrChanged compare
 * current values against it. bindEntity and unbindEntity put reference copies of related entities
 * into navigation properties and mark the bindings as changed.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.BooleanArray;
import com.sap.xscript.core.CastException;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.ClassName;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntArray;
import com.sap.xscript.core.NullableBoolean;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.ObjectFactory;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.SparseIndexMap;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UsageException;
import com.sap.xscript.json.JsonValue;

/**
 * Flags in the three int fields are read and written through getChangeFlag/setChangeFlag,
 * getOfflineFlag/setOfflineFlag and getSystemFlag/setSystemFlag, each a single mask test or an OR
 * / AND-NOT update. The public setChangeFlags, setOfflineState and setSystemFlags replace a whole
 * field at once.
 */
public class EntityValue extends StructureBase implements BindingPath, EntityValueOrList {

    // Change flags:
    private static final int cascadeCreate_ = 4;
    /**
     * Each mask is a distinct power of two, so several combine with OR in _changeFlags;
     * forDeepUpdate, for example, sets cascadeForUpdate_ and cascadeDeepUpdate_, giving 2 | 32 =
     * 34.
     */
    private static final int cascadeDeepCreate_ = 16;
    private static final int cascadeDeepUpdate_ = 32;
    private static final int cascadeDeepUpdateChild_ = 256;
    private static final int cascadeDeepUpdateDelta_ = 64;
    private static final int cascadeDeepUpdateParent_ = 128;
    private static final int cascadeDelete_ = 512;
    private static final int cascadeForCreate_ = 1;
    private static final int cascadeForUpdate_ = 2;
    private static final int cascadeUpdate_ = 8;
    private static final int none_ = 0;

    // Offline state flags:
    private static final int offlineDeepCreate_ = 1;
    /**
     * These masks apply to _offlineState, an int separate from _changeFlags, so an equal bit value
     * (1 here and cascadeForCreate_ = 1 above) means different things in each field. The relatives
     * bits come in pairs: one bit records that an answer is known and the other holds that answer.
     */
    private static final int offlineDraft_ = 2;
    private static final int offlineHasLocalRelatives_ = 1024;
    private static final int offlineHasRelativesWithPendingChanges_ = 4096;
    private static final int offlineInErrorState_ = 4;
    private static final int offlineRelativeLocal_ = 2048;
    private static final int offlineRelativePending_ = 8192;
    private static final int offlineRemoveAfterUpload_ = 8;

    // System flags:
    private static final int fBinding_ = 2048;
    /**
     * Masks for _systemFlags. fClean_ is the bit that isNew reports, and _systemFlags starts as
     * fClean_, so a freshly built entity counts as new until setNew(false) is called directly or
     * through setOldEntity, alterKey, notNew or the unbind marking.
     */
    private static final int fClean_ = 1;
    private static final int fCreate_ = 2;
    private static final int fDataChangeNotification_ = 4194304;
    private static final int fDelete_ = 8;
    private static final int fFixPreCheck_ = 8388608;
    private static final int fInCreateMedia_ = 4096;
    private static final int fInUploadMedia_ = 8192;
    private static final int fLocal_ = 16;
    private static final int fMustBeModified_ = 134217728;
    private static final int fMustBeReloaded_ = 67108864;
    private static final int fReference_ = 32;
    private static final int fRelately_ = 1048576;
    private static final int fRelated_ = 2097152;
    private static final int fRestoreMetric_ = 1073741824;
    private static final int fSS_ = 16384;
    private static final int fTranHasBindings_ = 1024;
    private static final int fTranHasConflict_ = 16777216;
    private static final int fUpdate_ = 4;
    private static final int fUpsert_ = 256;
    private static final int fUseClientGenKey_ = 524288;
    private static final int fWasNotModified_ = 268435456;
    private static final int fXNoCascadeFix_ = 33554432;

    private String backendETag_;
    /**
     * Null means no explicit paths; every cascade builder stores null rather than an empty list
     * when given no paths.
     */
    private PropertyPathList cascadePaths_;
    private int _changeFlags = none_;
    /**
     * Copied onto reference entities by bindEntity and unbindEntity together with the other
     * identity fields.
     */
    private String _canon_;
    /**
     * Starts as the EntitySet.undefined sentinel rather than null; getMediaStream checks for that
     * sentinel before attaching the set to a new link.
     */
    private EntitySet _set = EntitySet.undefined;
    /**
     * Snapshot of earlier values used for change detection; written by setOldEntity and read
     * through getOldEntity, which may take a deferred snapshot first.
     */
    private EntityValue _old;
    /**
     * Created on demand by getMediaStream and cached; setMediaStream can replace it.
     */
    private StreamLink _media;
    private int _offlineState = none_;
    private int _systemFlags = fClean_;
    private String _tag;
    private EntityValue parentEntity_;
    private Property parentProperty_;
    private GlobalDateTime deltaTime_;
    private String entityID_;
    private String readLink_;
    private String editLink_;
    private Object internalData_;

    /**
     * Builds an untyped entity: with no type, _type stays EntityType.undefined and dataInit is not
     * called.
     */
    public EntityValue () {
        this(false, null, null);
    }

    public EntityValue (boolean withDefaults) {
        this(withDefaults, null, null);
    }

    public EntityValue (boolean withDefaults, EntityType type) {
        this(withDefaults, type, null);
    }

    /**
     * Storage is initialised only when a type is given. A non-null index map marks the entity
     * sparse and installs the map before dataInit runs. Defaults are applied after that, and
     * optionalMutexEnabled is switched on for every entity built here.
     */
    public EntityValue (boolean withDefaults, EntityType type, SparseIndexMap withIndexMap) {
        if (type != null) {
            _type = type;
            if(withIndexMap != null) {
                set_isSparse(true);
                set_indexMap(withIndexMap);
            }
            dataInit();
        }
        if (withDefaults) {
            setDefaultValues(true, true);
        }
        optionalMutexEnabled = true;
    }

    /**
     * Writes each name/value pair of the key map into the key property of the same name and marks
     * the entity as not new, so it then stands for an existing entity.
     */
    private final void alterKey (EntityKey key) {
        setNew(false);
        DataValueMap.EntryList name_value_list = key.getMap().entries();
        int name_value_count = name_value_list.length();
        for (int name_value_index = 0; name_value_index < name_value_count; name_value_index++) {
            DataValueMap.Entry name_value = name_value_list.get(name_value_index);
            String name = name_value.getKey();
            DataValue value = name_value.getValue();
            Property property = getEntityType().getKeyProperty(name);
            setUnsafeValue(property, value);
        }
    }

    /**
     * Besides storing the set, pushes it into the media stream link (created by getMediaStream if
     * needed) for media types and into the link of each stream property, so those links share the
     * entity's set. Sparse entities only record the set.
     */
    private final void alterSet (EntitySet set) {
        _set = set;
        if (!get_isSparse()) {
            if (getEntityType().isMedia()) {
                getMediaStream().setEntitySet(set);
            }
            PropertyList property_list = getEntityType().getStreamProperties();
            int property_count = property_list.length();
            for (int property_index = 0; property_index < property_count; property_index++) {
                Property property = property_list.get(property_index);
                getStreamLink(property).setEntitySet(set);
            }
        }
    }

    /**
     * Chainable form of setDraft(true); see setDraft for which property or flag receives the
     * value.
     */
    public EntityValue asDraft () {
        setDraft(true);
        return this;
    }

    /**
     * An entity that is not new is not stored directly: a fresh reference of its type and set
     * receives its key (only when every key property is present), canonical string, system key, ID
     * and links, and is flagged not new, binding and reference. That copy is filled inside
     * withoutLock. A new entity is bound as it is. Collection properties get the target appended;
     * single-valued ones are overwritten. Last, fTranHasBindings_ is set, which
     * hasChangedPropertiesForUpdate counts as a change.
     */
    public void bindEntity (final EntityValue entity, final Property to) {
        EntityValue target = entity;
        if (!entity.isNew()) {
            EntityValue reference = ofTypeInSet(entity.getEntityType(), entity.getEntitySet());
            DataInternal.withoutLock(reference, () -> {
                if (entity.hasKey()) {
                    reference.copyKey(entity);
                }
                reference.set_canon(entity.get_canon());
                reference.setSystemKey(entity.getSystemKey());
                reference.setEntityID(entity.getEntityID());
                reference.setReadLink(entity.getReadLink());
                reference.setEditLink(entity.getEditLink());
                reference.setNew(false);
                reference.setBinding(true);
                reference.setReference(true);
            });
            target = reference;
        }
        if (to.isCollection()) {
            to.getEntityList(this).add(target);
        } else {
            to.setNullableEntity(this, target);
        }
        setChangedBindings(true);
    }

    public static EntityValue castOptional (DataValue value) {
        return Any_asNullable_data_EntityValue.cast(value);
    }

    public static EntityValue castRequired (DataValue value) {
        return Any_as_data_EntityValue.cast(value);
    }

    /**
     * Orders entities by key values in the key-property order of the left entity's type, returning
     * the first non-zero comparison. Null sorts first: left null and right present gives 0 - 1 =
     * -1, the reverse gives 1, and two nulls give 0.
     */
    public static int compareKeys (EntityValue left, EntityValue right) {
        if (left != null && right != null) {
            EntityType t = left.getEntityType();
            PropertyList p_list = t.getKeyProperties();
            int p_count = p_list.length();
            for (int p_index = 0; p_index < p_count; p_index++) {
                Property p = p_list.get(p_index);
                DataValue a = left.getDataValue(p), b = right.getDataValue(p);
                int c = DataComparer.singleton.compare(a, b);
                if (c != 0) {
                    return c;
                }
            }
            return 0;
        } else {
            return (left == null ? 0 : 1) - (right == null ? 0 : 1);
        }
    }

    /**
     * Makes a new entity of the same type and set holding the same structural values and dynamic
     * properties; identity fields, flags and the old snapshot are not copied. The result's lock is
     * disabled while it is filled and then restored to its earlier state. Sparse entities are
     * copied property by property through hasDataValue/getDataValue. Dense entities copy storage
     * slots by property ID, passing each value through DataValue.cloneMutable instead of sharing
     * it. Slots without a value stay unset in the copy.
     */
    public EntityValue copyEntity () {
        EntityType entityType = getEntityType();
        EntityValue result = ofTypeInSet(entityType, getEntitySet());
        boolean lockWasEnabled = DataInternal.lockDisable(result);
        if (get_isSparse()) {
            PropertyList property_list = entityType.getStructuralProperties();
            int property_count = property_list.length();
            for (int property_index = 0; property_index < property_count; property_index++) {
                Property property = property_list.get(property_index);
                if (hasDataValue(property)) {
                    result.setUnsafeValue(property, getDataValue(property));
                }
            }
        } else {
            BooleanArray thisHas =  structureHas();
            StructureData thisData =  structureData();
            BooleanArray copyHas =  result.structureHas();
            StructureData copyData =  result.structureData();
            IntArray structuralPropertyIDs = entityType.getStructuralPropertyIDs();
            int n = structuralPropertyIDs.length();
            for (int i = 0; i < n; i++) {
                int id = structuralPropertyIDs.get(i);
                if (thisHas.get(id)) {
                    copyData.set(id, DataValue.cloneMutable(thisData.get(id)));
                    copyHas.set(id, true);
                }
            }
        }
        result.copyDynamicProperties(this);
        DataInternal.lockRestore(result, lockWasEnabled);
        return result;
    }

    /**
     * Copies each key property listed by this entity's type from the source and then sets that
     * property's has-bit in structureHas directly. The property list comes from this entity, so
     * the source must carry the same key properties.
     */
    public void copyKey (EntityValue from) {
        BooleanArray hv =  structureHas();
        PropertyList property_list = getEntityType().getKeyProperties();
        int property_count = property_list.length();
        for (int property_index = 0; property_index < property_count; property_index++) {
            Property property = property_list.get(property_index);
            setUnsafeValue(property, from.getDataValue(property));
            hv.set(property.getId(), true);
        }
    }

    /**
     * Makes this entity's structural values mirror the source. Present values go through
     * setDataValue and absent ones are unset, so values missing from the source are removed here.
     * The property list comes from the source's type, and dynamic properties are copied last.
     */
    public void copyProperties (EntityValue from) {
        EntityType entityType = from.getEntityType();
        PropertyList property_list = entityType.getStructuralProperties();
        int property_count = property_list.length();
        for (int property_index = 0; property_index < property_count; property_index++) {
            Property property = property_list.get(property_index);
            if (from.hasDataValue(property)) {
                setDataValue(property, from.getDataValue(property));
            } else {
                unsetDataValue(property);
            }
        }
        copyDynamicProperties(from);
    }

    /**
     * Makes later takeSnapshot calls leave _snapshotIsRequired false, so no new old entity is
     * recorded; a snapshot already stored stays.
     */
    void disableTakeSnapshot () {
        _snapshotIsDisabled = true;
    }

    /**
     * Full structural equality. Both types must be the same object, then every structural property
     * must match under DataEquality, with absent values read as null through getOptionalValue. For
     * open types the dynamic property names are compared by count, then as sorted lists rendered
     * to strings, then value by value. Two nulls are equal; a null and an entity are not.
     */
    public static boolean equal (EntityValue left, EntityValue right) {
        if (left != null && right != null) {
            EntityType t = left.getEntityType(), u = right.getEntityType();
            if (t != u) return false;
            PropertyList property_list = t.getStructuralProperties();
            int property_count = property_list.length();
            for (int property_index = 0; property_index < property_count; property_index++) {
                Property property = property_list.get(property_index);
                DataValue a = left.getOptionalValue(property), b = right.getOptionalValue(property);
                if (!DataEquality.singleton.equal(a, b)) return false;
            }
            if (t.isOpenType()) {
                StringList leftKeys = left.getDynamicProperties().keys();
                StringList rightKeys = right.getDynamicProperties().keys();
                if (leftKeys.length() != rightKeys.length()) return false;
                // Sorting makes the string comparison independent of insertion order: [b, a] and
                // [a, b] both render as [a, b].
                leftKeys.sort();
                rightKeys.sort();
                if (StringOperator.notEqual(leftKeys.toString(), rightKeys.toString())) return false;
                int key_count = leftKeys.length();
                for (int key_index = 0; key_index < key_count; key_index++) {
                    String key = leftKeys.get(key_index);
                    DataValue dynamicLeft = left.getDynamicProperties().getRequired(key);
                    DataValue dynamicRight = right.getDynamicProperties().getRequired(key);
                    if (!DataEquality.singleton.equal(dynamicLeft, dynamicRight)) return false;
                }
            }
            return true;
        } else {
            return (left == null ? true : false) == (right == null ? true : false);
        }
    }

    /**
     * Compares key values only, using the left type's key properties. Unlike equal, a null on
     * either side, including both sides null, gives false.
     */
    public static boolean equalKeys (EntityValue left, EntityValue right) {
        if (left != null && right != null) {
            EntityType t = left.getEntityType();
            PropertyList p_list = t.getKeyProperties();
            int p_count = p_list.length();
            for (int p_index = 0; p_index < p_count; p_index++) {
                Property p = p_list.get(p_index);
                DataValue a = left.getDataValue(p), b = right.getDataValue(p);
                if (!DataEquality.singleton.equal(a, b)) return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets cascadeForCreate_ and clears any cascade paths; change bits set earlier are kept.
     */
    public EntityValue forCreate () {
        setChangeFlag(cascadeForCreate_, true);
        setCascadePaths(null);
        return this;
    }

    /**
     * Copies the varargs into a list, sets cascadeForCreate_ and cascadeDeepCreate_, and stores
     * the list, or null when no paths were given, so forDeepCreate() leaves getCascadePaths()
     * null.
     */
    public EntityValue forDeepCreate (PropertyPath... paths) {
        PropertyPathList rest_paths = new PropertyPathList(paths.length);
        {
            int paths_index, paths_size = paths.length;
            for (paths_index = 0; paths_index < paths_size; paths_index++) {
                rest_paths.add(paths[paths_index]);
            }
        }
        setChangeFlag(cascadeForCreate_, true);
        setDeepCreate(true);
        setCascadePaths(rest_paths.isEmpty() ? null : rest_paths);
        return this;
    }

    /**
     * Update counterpart of forDeepCreate: sets cascadeForUpdate_ and cascadeDeepUpdate_ (2 | 32 =
     * 34 when starting from none_) with the same path handling.
     */
    public EntityValue forDeepUpdate (PropertyPath... paths) {
        PropertyPathList rest_paths = new PropertyPathList(paths.length);
        {
            int paths_index, paths_size = paths.length;
            for (paths_index = 0; paths_index < paths_size; paths_index++) {
                rest_paths.add(paths[paths_index]);
            }
        }
        setChangeFlag(cascadeForUpdate_, true);
        setDeepUpdate(true);
        setCascadePaths(rest_paths.isEmpty() ? null : rest_paths);
        return this;
    }

    /**
     * Sets cascadeForUpdate_ and drops paths left by an earlier deep call.
     */
    public EntityValue forUpdate () {
        setChangeFlag(cascadeForUpdate_, true);
        setCascadePaths(null);
        return this;
    }

    /**
     * Passes this entity to the generate method of the object the entity type returns from
     * getLastDraftKey.
     */
    public void generateDraftKey () {
        getEntityType().getLastDraftKey().generate(this);
    }

    public boolean getAllowConflicts () {
        return getSystemFlag(fFixPreCheck_);
    }

    public final String getBackendETag () {
        return backendETag_;
    }

    /**
     * Formats through QueryFormatter using the context for conversion to string.
     */
    public String getCanonicalURL () {
        return QueryFormatter.formatCanonicalURL(this, DataContext.forConversionToString());
    }

    public final PropertyPathList getCascadePaths () {
        return cascadePaths_;
    }

    public final boolean getChangeFlag (int flag) {
        return (_changeFlags & flag) != 0;
    }

    public int getChangeFlags () {
        return _changeFlags;
    }

    @Override
    public DataType getDataType () {
        return _type;
    }

    boolean getDeepCreate () {
        return getChangeFlag(cascadeDeepCreate_);
    }

    boolean getDeepUpdate () {
        return getChangeFlag(cascadeDeepUpdate_);
    }

    boolean getDeepUpdateChild () {
        return getChangeFlag(cascadeDeepUpdateChild_);
    }

    public boolean getDeepUpdateDelta () {
        return getChangeFlag(cascadeDeepUpdateDelta_);
    }

    boolean getDeepUpdateParent () {
        return getChangeFlag(cascadeDeepUpdateParent_);
    }

    public final GlobalDateTime getDeltaTime () {
        return deltaTime_;
    }

    public final String getEditLink () {
        return editLink_;
    }

    public final String getEntityID () {
        return entityID_;
    }

    /**
     * Builds a key from each key property's optional value. A missing value throws
     * UndefinedException naming the property and type, except for local entities, where the null
     * value goes into the key. key.with is called for its effect on key, and its return value is
     * ignored.
     */
    public EntityKey getEntityKey () {
        EntityKey key = new EntityKey();
        EntityType entityType = getEntityType();
        PropertyList property_list = entityType.getKeyProperties();
        int property_count = property_list.length();
        for (int property_index = 0; property_index < property_count; property_index++) {
            Property property = property_list.get(property_index);
            DataValue dv = getOptionalValue(property);
            if (dv != null || isLocal()) {
                Ignore.valueOf_any(key.with(property.getName(), dv));
            }
            else {
                throw UndefinedException.withMessage(CharBuffer.join5("Undefined value for property '", property.getName(), "' in entity type '", entityType.getQualifiedName(), "' - cannot generate entity key!"));
            }
        }
        return key;
    }

    public EntitySet getEntitySet () {
        return _set;
    }

    public String getEntityTag () {
        return _tag;
    }

    public final EntityType getEntityType () {
        return _type;
    }

    final Long getFixRequestID () {
        return fixRequestID_;
    }

    boolean getInCreateMedia () {
        return getSystemFlag(fInCreateMedia_);
    }

    public boolean getInErrorState () {
        return getOfflineFlag(offlineInErrorState_);
    }

    boolean getInUploadMedia () {
        return getSystemFlag(fInUploadMedia_);
    }

    public final Object getInternalData () {
        return internalData_;
    }

    /**
     * Creates the link for the type's media property on first use and caches it. A set other than
     * EntitySet.undefined is attached at once; a set assigned later reaches the link through
     * alterSet.
     */
    public StreamLink getMediaStream () {
        StreamLink media = _media;
        if (media == null) {
            EntityType entityType = Any_as_data_EntityType.cast(getStructureType());
            StreamLink link = createStreamLink(entityType.getMediaProperty(), entityType);
            EntitySet mySet = _set;
            if (mySet != EntitySet.undefined) {
                link.setEntitySet(mySet);
            }
            _media = link;
            return link;
        } else {
            return media;
        }
    }

    public boolean getMustBeModified () {
        return getSystemFlag(fMustBeModified_);
    }

    public boolean getMustBeReloaded () {
        return getSystemFlag(fMustBeReloaded_);
    }

    public boolean getNoLocalCascade () {
        return getSystemFlag(fXNoCascadeFix_);
    }

    boolean getOfflineDeepCreate () {
        return getOfflineFlag(offlineDeepCreate_);
    }

    /**
     * Reads through getOfflineState, not the field, so an override of that public method changes
     * what every offline getter sees.
     */
    private final boolean getOfflineFlag (int flag) {
        return (getOfflineState() & flag) != 0;
    }

    public int getOfflineState () {
        return _offlineState;
    }

    /**
     * Runs any deferred snapshot first, so after takeSnapshot(true) this returns a copy taken now;
     * for a sparse entity with a pending snapshot it throws.
     */
    public EntityValue getOldEntity () {
        snapshotIfRequired();
        return _old;
    }

    public final EntityValue getParentEntity () {
        return parentEntity_;
    }

    public final Property getParentProperty () {
        return parentProperty_;
    }

    public final String getReadLink () {
        return readLink_;
    }

    boolean getRemoveAfterUpload () {
        return getOfflineFlag(offlineRemoveAfterUpload_);
    }

    @Override
    public StructureType getStructureType () {
        return _type;
    }

    /**
     * Reads through the public getSystemFlags, so an override of it affects every system-flag
     * getter.
     */
    private final boolean getSystemFlag (int flag) {
        return (getSystemFlags() & flag) != 0;
    }

    public int getSystemFlags () {
        return _systemFlags;
    }

    public long getSystemKey () {
        return _key;
    }

    @Override
    public int getTypeCode () {
        return 44;
    }

    boolean getUnchangedMetricOnError () {
        return getSystemFlag(fRestoreMetric_);
    }

    boolean getUseClientGeneratedKey () {
        return getSystemFlag(fUseClientGenKey_);
    }

    public boolean getWasNotModified () {
        return getSystemFlag(fWasNotModified_);
    }

    final String get_canon () {
        return _canon_;
    }

    public boolean hasChangedBindings () {
        return getSystemFlag(fTranHasBindings_);
    }

    /**
     * Tells whether an update has anything to send. Changed bindings count at once; otherwise each
     * structural property, and for open types each dynamic property, is compared with the old
     * snapshot, and the first difference returns true. Example: old Name 'A' and current Name 'B'
     * returns true at Name. getOldEntity repeats the snapshot step, which the _snapshotIsTaken
     * guard turns into a no-op. Without an old entity this throws UsageException.
     */
    boolean hasChangedPropertiesForUpdate () {
        if (hasChangedBindings()) {
            return true;
        }
        snapshotIfRequired();
        EntityValue old = getOldEntity();
        if (old != null) {
            EntityType entityType = getEntityType();
            PropertyList property_list = entityType.getStructuralProperties();
            int property_count = property_list.length();
            for (int property_index = 0; property_index < property_count; property_index++) {
                Property property = property_list.get(property_index);
                DataValue oldValue = property.getOptionalValue(old);
                DataValue newValue = property.getOptionalValue(this);
                if (!DataEquality.singleton.equal(oldValue, newValue)) return true;
            }
            if (entityType.isOpenType()) {
                StringList oldKeys = old.getDynamicProperties().keys();
                StringList newKeys = getDynamicProperties().keys();
                if (oldKeys.length() != newKeys.length()) return true;
                oldKeys.sort();
                newKeys.sort();
                if (StringOperator.notEqual(oldKeys.toString(), newKeys.toString())) return true;
                int key_count = oldKeys.length();
                for (int key_index = 0; key_index < key_count; key_index++) {
                    String key = oldKeys.get(key_index);
                    DataValue oldDynamicValue = old.getDynamicProperties().getRequired(key);
                    DataValue newDynamicValue = getDynamicProperties().getRequired(key);
                    if (!DataEquality.singleton.equal(oldDynamicValue, newDynamicValue)) return true;
                }
            }
            return false;
        } else {
            throw UsageException.withMessage("Attempted to update an entity without 'old' values.");
        }
    }

    public boolean hasConflict () {
        return getSystemFlag(fTranHasConflict_);
    }

    /**
     * True only when every key property has its has-bit set in structureHas; a type with no key
     * properties throws instead of returning false.
     */
    public boolean hasKey () {
        PropertyList keyProperties = getEntityType().getKeyProperties();
        if (keyProperties.isEmpty()) {
            throw UndefinedException.withMessage(CharBuffer.join3("Entity type '", getEntityType().getQualifiedName(), "' has no key properties!"));
        }
        BooleanArray has = structureHas();
        int property_count = keyProperties.length();
        for (int property_index = 0; property_index < property_count; property_index++) {
            Property property = keyProperties.get(property_index);
            int id = property.getId();
            if (!has.get(id)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tri-state: null while the has-local-relatives bit is clear, otherwise the
     * offlineRelativeLocal_ bit.
     */
    public Boolean hasLocalRelatives () {
        if (getOfflineFlag(offlineHasLocalRelatives_)) {
            return getOfflineFlag(offlineRelativeLocal_);
        }
        return null;
    }

    public boolean hasPendingChanges () {
        return getSystemFlag(fSS_);
    }

    /**
     * Tri-state like hasLocalRelatives, using the pending-changes pair of bits.
     */
    public Boolean hasRelativesWithPendingChanges () {
        if (getOfflineFlag(offlineHasRelativesWithPendingChanges_)) {
            return getOfflineFlag(offlineRelativePending_);
        }
        return null;
    }

    public EntityValue inSet (EntitySet set) {
        setEntitySet(set);
        return this;
    }

    public boolean isBinding () {
        return getSystemFlag(fBinding_);
    }

    public boolean isCreated () {
        return getSystemFlag(fCreate_);
    }

    boolean isDataChangeNotification () {
        return getSystemFlag(fDataChangeNotification_);
    }

    public boolean isDeleted () {
        return getSystemFlag(fDelete_);
    }

    /**
     * Draft state comes from the first property found among isDraft, IsDraft and IsActiveEntity,
     * the last one inverted so IsActiveEntity false means draft. Only a type with none of them
     * falls back to the offlineDraft_ bit. Values are read with BooleanValue.toNullable and tested
     * with NullableBoolean.hasValue, so an absent value is passed on as null.
     */
    public boolean isDraft () {
        EntityType entityType = getEntityType();
        PropertyMap properties = entityType.getPropertyMap();
        for (int propertyPass = 1; propertyPass <= 2; propertyPass++) {
            String isDraftName = propertyPass == 1 ? "isDraft" : "IsDraft";
            Property isDraftProperty = properties.get(isDraftName);
            if (isDraftProperty != null) {
                Boolean valueInEntity = BooleanValue.toNullable(getOptionalValue(isDraftProperty));
                return NullableBoolean.hasValue(valueInEntity, true);
            }
        }
        Property isActiveEntityProperty = properties.get("IsActiveEntity");
        if (isActiveEntityProperty != null) {
            Boolean isActiveEntity = BooleanValue.toNullable(getOptionalValue(isActiveEntityProperty));
            return NullableBoolean.hasValue(isActiveEntity, false);
        }
        return getOfflineFlag(offlineDraft_);
    }

    public boolean isLocal () {
        return getSystemFlag(fLocal_);
    }

    public boolean isNew () {
        return getSystemFlag(fClean_);
    }

    /**
     * A stream property whose link reports a change counts as changed whatever its value.
     * Otherwise the value is compared with the old snapshot, which getOldEntity may take now; with
     * no old entity every property counts as new or changed.
     */
    public boolean isNewOrChanged (Property property) {
        if (property.isStream()) {
            StreamLink streamLink = getStreamLink(property);
            if (streamLink.isChanged()) {
                return true;
            }
        }
        EntityValue old = getOldEntity();
        if (old != null) {
            DataValue x = old.getOptionalValue(property), y = getOptionalValue(property);
            return !DataEquality.singleton.equal(x, y);
        } else {
            return true;
        }
    }

    public boolean isReference () {
        return getSystemFlag(fReference_);
    }

    public boolean isResolved () {
        return getSystemFlag(fRelated_);
    }

    public boolean isResolving () {
        return getSystemFlag(fRelately_);
    }

    public boolean isUpdated () {
        return getSystemFlag(fUpdate_);
    }

    public boolean isUpsert () {
        return getSystemFlag(fUpsert_);
    }

    EntityValue notNew () {
        setNew(false);
        return this;
    }

    public static EntityValue ofType (EntityType type) {
        return ofType(type, null);
    }
    /**
     * When the type has an object factory it builds the instance, through createWithSparseArray if
     * a sparse map is given, so a subclass of EntityValue can be returned; a result that is not an
     * EntityValue throws CastException naming its class. Without a factory a plain EntityValue is
     * built without defaults.
     */
    public static EntityValue ofType (EntityType type, SparseIndexMap sparse) {
        ObjectFactory factory = type.getObjectFactory();
        if (factory != null) {
            Object value = sparse != null ? factory.createWithSparseArray(NullableObject.getValue(sparse)) : factory.create();
            if (value instanceof EntityValue) {
                return (EntityValue)value;
            } else {
                throw CastException.withMessage(CharBuffer.join5("Object factory for entity type '", type.getName(), "' returned non-entity value of type: ", ClassName.of(value), "."));
            }
        } else {
            return new EntityValue(false, type, sparse);
        }
    }

    /**
     * Creates through ofType and then assigns the set with alterSet, so the stream links receive
     * it too.
     */
    static EntityValue ofTypeInSet (EntityType type, EntitySet set) {
        EntityValue entity = ofType(type);
        entity.alterSet(set);
        return entity;
    }

    public void setAllowConflicts (boolean value) {
        setSystemFlag(fFixPreCheck_, value);
    }

    public final void setBackendETag (String value) {
        backendETag_ = value;
    }

    public void setBinding (boolean value) {
        setSystemFlag(fBinding_, value);
    }

    public final void setCascadePaths (PropertyPathList value) {
        cascadePaths_ = value;
    }

    /**
     * Sets or clears the given mask bits; with _changeFlags 34, setChangeFlag(32, false) leaves 2.
     * A mask holding several bits changes all of them.
     */
    public final void setChangeFlag (int flag, boolean value) {
        if (value) {
            _changeFlags |= flag;
        } else {
            _changeFlags &= ~flag;
        }
    }

    public void setChangeFlags (int value) {
        _changeFlags = value;
    }

    public void setChangedBindings (boolean value) {
        setSystemFlag(fTranHasBindings_, value);
    }

    public void setConflict (boolean value) {
        setSystemFlag(fTranHasConflict_, value);
    }

    public void setCreated (boolean value) {
        setSystemFlag(fCreate_, value);
    }

    void setDataChangeNotification (boolean value) {
        setSystemFlag(fDataChangeNotification_, value);
    }

    void setDeepCreate (boolean value) {
        setChangeFlag(cascadeDeepCreate_, value);
    }

    void setDeepUpdate (boolean value) {
        setChangeFlag(cascadeDeepUpdate_, value);
    }

    void setDeepUpdateChild (boolean value) {
        setChangeFlag(cascadeDeepUpdateChild_, value);
    }

    public void setDeepUpdateDelta (boolean value) {
        setChangeFlag(cascadeDeepUpdateDelta_, value);
    }

    void setDeepUpdateParent (boolean value) {
        setChangeFlag(cascadeDeepUpdateParent_, value);
    }

    public void setDeleted (boolean value) {
        setSystemFlag(fDelete_, value);
    }

    public final void setDeltaTime (GlobalDateTime value) {
        deltaTime_ = value;
    }

    /**
     * Mirrors isDraft: the first of isDraft, IsDraft or IsActiveEntity found receives the value,
     * with IsActiveEntity receiving its negation. Without any of them the offline bit is used, and
     * fMustBeModified_ is raised only when that bit actually changes.
     */
    public void setDraft (boolean value) {
        EntityType entityType = getEntityType();
        PropertyMap properties = entityType.getPropertyMap();
        for (int propertyPass = 1; propertyPass <= 2; propertyPass++) {
            String isDraftName = propertyPass == 1 ? "isDraft" : "IsDraft";
            Property isDraftProperty = properties.get(isDraftName);
            if (isDraftProperty != null) {
                isDraftProperty.setBoolean(this, value);
                return;
            }
        }
        Property isActiveEntityProperty = properties.get("IsActiveEntity");
        if (isActiveEntityProperty != null) {
            isActiveEntityProperty.setBoolean(this, !value);
            return;
        }
        boolean oldValue = getOfflineFlag(offlineDraft_);
        if (value != oldValue) {
            setMustBeModified(true);
            setOfflineFlag(offlineDraft_, value);
        }
    }

    public final void setEditLink (String value) {
        editLink_ = value;
    }

    public final void setEntityID (String value) {
        entityID_ = value;
    }

    public void setEntitySet (EntitySet value) {
        alterSet(value);
    }

    /**
     * DataInternal.checkETag is called with the new tag and its boolean result is ignored; the tag
     * is stored afterwards.
     */
    public void setEntityTag (String value) {
        Ignore.valueOf_boolean(DataInternal.checkETag(value));
        _tag = value;
    }

    final void setFixRequestID (Long value) {
        fixRequestID_ = value;
    }
    /**
     * Read and written only through getFixRequestID and setFixRequestID; null until set.
     */
    private Long fixRequestID_;

    void setInCreateMedia (boolean value) {
        setSystemFlag(fInCreateMedia_, value);
    }

    public void setInErrorState (boolean value) {
        setOfflineFlag(offlineInErrorState_, value);
    }

    void setInUploadMedia (boolean value) {
        setSystemFlag(fInUploadMedia_, value);
    }

    public final void setInternalData (Object value) {
        internalData_ = value;
    }

    public void setLocal (boolean value) {
        setSystemFlag(fLocal_, value);
    }

    /**
     * Null clears the has-bit and the value bit in one masked call, so hasLocalRelatives returns
     * null again; a non-null value sets the has-bit and stores the value bit.
     */
    public void setLocalRelatives (Boolean value) {
        if (value != null) {
            boolean relativesValue = NullableBoolean.getValue(value);
            setOfflineFlag(offlineHasLocalRelatives_, true);
            setOfflineFlag(offlineRelativeLocal_, relativesValue);
        } else {
            setOfflineFlag(offlineHasLocalRelatives_ | offlineRelativeLocal_, false);
        }
    }

    public void setMediaStream (StreamLink value) {
        _media = value;
    }

    public void setMustBeModified (boolean value) {
        setSystemFlag(fMustBeModified_, value);
    }

    public void setMustBeReloaded (boolean value) {
        setSystemFlag(fMustBeReloaded_, value);
    }

    public void setNew (boolean value) {
        setSystemFlag(fClean_, value);
    }

    public void setNoLocalCascade (boolean value) {
        setSystemFlag(fXNoCascadeFix_, value);
    }

    void setOfflineDeepCreate (boolean value) {
        setOfflineFlag(offlineDeepCreate_, value);
    }

    private final void setOfflineFlag (int flag, boolean value) {
        if (value) {
            setOfflineState(getOfflineState() | flag);
        } else {
            setOfflineState(getOfflineState() & ~flag);
        }
    }

    public void setOfflineState (int value) {
        _offlineState = value;
    }

    /**
     * A non-null snapshot marks both it and this entity as not new; null only drops the snapshot
     * and leaves the new flag as it is.
     */
    public void setOldEntity (EntityValue value) {
        if (value != null) {
            value.setNew(false);
            setNew(false);
        }
        _old = value;
    }

    public final void setParentEntity (EntityValue value) {
        parentEntity_ = value;
    }

    public final void setParentProperty (Property value) {
        parentProperty_ = value;
    }

    public void setPendingChanges (boolean value) {
        setSystemFlag(fSS_, value);
    }

    public final void setReadLink (String value) {
        readLink_ = value;
    }

    public void setReference (boolean value) {
        setSystemFlag(fReference_, value);
    }

    public void setRelativesWithPendingChanges (Boolean value) {
        if (value != null) {
            boolean relativesValue = NullableBoolean.getValue(value);
            setOfflineFlag(offlineHasRelativesWithPendingChanges_, true);
            setOfflineFlag(offlineRelativePending_, relativesValue);
        } else {
            setOfflineFlag(offlineHasRelativesWithPendingChanges_ | offlineRelativePending_, false);
        }
    }

    void setRemoveAfterUpload (boolean value) {
        setOfflineFlag(offlineRemoveAfterUpload_, value);
    }

    public void setResolved (boolean value) {
        setSystemFlag(fRelated_, value);
    }

    public void setResolving (boolean value) {
        setSystemFlag(fRelately_, value);
    }

    /**
     * Goes through the public getter and setter, so overrides of getSystemFlags or setSystemFlags
     * see every single-flag change.
     */
    private final void setSystemFlag (int flag, boolean value) {
        if (value) {
            setSystemFlags(getSystemFlags() | flag);
        } else {
            setSystemFlags(getSystemFlags() & ~flag);
        }
    }

    public void setSystemFlags (int value) {
        _systemFlags = value;
    }

    public void setSystemKey (long value) {
        _key = value;
    }

    void setUnchangedMetricOnError (boolean value) {
        setSystemFlag(fRestoreMetric_, value);
    }

    public void setUpdated (boolean value) {
        setSystemFlag(fUpdate_, value);
    }

    public void setUpsert (boolean value) {
        setSystemFlag(fUpsert_, value);
    }

    void setUseClientGeneratedKey (boolean value) {
        setSystemFlag(fUseClientGenKey_, value);
    }

    public void setWasNotModified (boolean value) {
        setSystemFlag(fWasNotModified_, value);
    }

    final void set_canon (String value) {
        _canon_ = value;
    }

    /*
     * Takes a deferred snapshot before the entity is touched.
     * Entities from sparse queries are read-only and cannot be snapshotted.
     */
    @Override
    void snapshotIfRequired() {
        // Nothing happens unless takeSnapshot armed _snapshotIsRequired. takeSnapshotNow does not
        // reset that flag, so the sparse check runs on every call while the flag is set, even
        // after the copy exists.
        if (_snapshotIsRequired) {
            if (get_isSparse()) {
                throw UsageException.withMessage(CharBuffer.join2(CharBuffer.join2("Cannot modify entity of type ", ObjectFunction.toString(getDataType())), " because it originated from a sparse query. Sparse query results are read-only."));
            }
            takeSnapshotNow();
        }
    }

    public void takeSnapshot () {
        takeSnapshot(false);
    }

    /**
     * Arms a snapshot unless disabled and resets _snapshotIsTaken, so a new copy will be made.
     * With canDefer false the copy is taken now; otherwise the first snapshotIfRequired or
     * getOldEntity call takes it. Calling again later replaces the old entity with a fresh copy.
     */
    public void takeSnapshot (boolean canDefer) {
        _snapshotIsRequired = !_snapshotIsDisabled;
        _snapshotIsTaken = false;
        if (!canDefer) {
            takeSnapshotNow();
        }
    }

    /**
     * Copies current values with copyEntity and stores them through setOldEntity, which also marks
     * this entity as not new; the taken flag makes repeat calls do nothing until takeSnapshot
     * resets it.
     */
    private void takeSnapshotNow() {
        if (_snapshotIsRequired && !_snapshotIsTaken) {
            setOldEntity(copyEntity());
            _snapshotIsTaken = true;
        }
    }

    @Override
    public String toString () {
        // Renders the entity as JSON text through JsonValue.fromEntityValue with the
        // string-conversion context.
        return JsonValue.fromEntityValue(this, DataContext.forConversionToString()).toString();
    }

    public void unbindEntity (final EntityValue entity, Property from) {
        unbindEntity(entity, from, false);
    }

    /**
     * Records removal of a link by storing a marker entity, not by removing anything; the marker
     * is flagged deleted so the unbinding is carried as a change, and fTranHasBindings_ is set at
     * the end.
     */
    public void unbindEntity (final EntityValue entity, final Property from, final boolean deleted) {
        EntityValue target = null;
        // A null entity is accepted only for single-valued navigation; the marker is then a new
        // entity of the property's target type in the undefined set.
        if (entity == null) {
            if (from.isCollection()) {
                throw UsageException.withMessage(CharBuffer.join2("Entity paraameter for unbindEntity cannot be null for multi-valued navigation property: ", from.getQualifiedName()));
            }
            EntityValue reference = ofType(from.getEntityType()).inSet(EntitySet.undefined);
            target = reference;
        }
        else {
            // As in bindEntity, a reference copy carries the key (when complete), canonical
            // string, ID, links and system key, written without the lock.
            EntityValue reference = ofTypeInSet(entity.getEntityType(), entity.getEntitySet());
            DataInternal.withoutLock(reference, () -> {
                if (entity.hasKey()) {
                    reference.copyKey(entity);
                }
                reference.set_canon(entity.get_canon());
                reference.setEntityID(entity.getEntityID());
                reference.setReadLink(entity.getReadLink());
                reference.setEditLink(entity.getEditLink());
                reference.setSystemKey(entity.getSystemKey());
            });
            target = reference;
        }
        // Every marker is flagged not new, binding, deleted and reference; cascadeDelete_ is added
        // only when deleted is true.
        EntityValue boundTarget = NullableObject.getValue(target);
        boundTarget.setNew(false);
        boundTarget.setBinding(true);
        boundTarget.setDeleted(true);
        if (deleted) {
            boundTarget.setChangeFlag(cascadeDelete_, true);
        }
        boundTarget.setReference(true);
        // In a collection the original entity is replaced by the marker at the position indexOf
        // finds; if it is not in the list, or entity is null, the marker is appended. A
        // single-valued property is overwritten.
        if (from.isCollection()) {
            boolean added = false;
            EntityValueList entityList = from.getEntityList(this);
            if (entity != null) {
                int index = entityList.indexOf(entity);
                if (index != -1) {
                    entityList.set(index, boundTarget);
                    added = true;
                }
            }
            if (!added) {
                entityList.add(boundTarget);
            }
        }
        else {
            from.setEntity(this, boundTarget);
        }
        setChangedBindings(true);
    }

    /**
     * Sets cascadeCreate_, the with-form counterpart of cascadeForCreate_, and clears cascade
     * paths.
     */
    public EntityValue withCreate () {
        setChangeFlag(cascadeCreate_, true);
        setCascadePaths(null);
        return this;
    }

    /**
     * Sets cascadeCreate_ and cascadeDeepCreate_ (4 | 16 = 20 from none_) and stores the given
     * paths, or null when none are given.
     */
    public EntityValue withDeepCreate (PropertyPath... paths) {
        PropertyPathList rest_paths = new PropertyPathList(paths.length);
        {
            int paths_index, paths_size = paths.length;
            for (paths_index = 0; paths_index < paths_size; paths_index++) {
                rest_paths.add(paths[paths_index]);
            }
        }
        setChangeFlag(cascadeCreate_, true);
        setDeepCreate(true);
        setCascadePaths(rest_paths.isEmpty() ? null : rest_paths);
        return this;
    }

    /**
     * Sets cascadeUpdate_ and cascadeDeepUpdate_ (8 | 32 = 40 from none_) with the same path
     * handling.
     */
    public EntityValue withDeepUpdate (PropertyPath... paths) {
        PropertyPathList rest_paths = new PropertyPathList(paths.length);
        {
            int paths_index, paths_size = paths.length;
            for (paths_index = 0; paths_index < paths_size; paths_index++) {
                rest_paths.add(paths[paths_index]);
            }
        }
        setChangeFlag(cascadeUpdate_, true);
        setDeepUpdate(true);
        setCascadePaths(rest_paths.isEmpty() ? null : rest_paths);
        return this;
    }

    /**
     * Chainable alterKey: writes the key values and marks the entity as not new.
     */
    public EntityValue withKey (EntityKey key) {
        alterKey(key);
        return this;
    }

    public EntityValue withUpdate () {
        setChangeFlag(cascadeUpdate_, true);
        setCascadePaths(null);
        return this;
    }

    /**
     * Builds a link tied to the given stream property and owning type; the caller attaches the
     * entity set.
     */
    private static StreamLink createStreamLink (StreamProperty streamProperty, StructureType type) {
        StreamLink link = new StreamLink();
        link.setStreamProperty(streamProperty);
        link.setOwningType(type);
        return link;
    }

    /**
     * Returned by getSystemKey; 0 until setSystemKey runs, for example when bindEntity copies it
     * onto a reference.
     */
    private long _key = 0L;
    /**
     * Sentinel type for entities built without a type; the constructor replaces it when a type is
     * given.
     */
    private EntityType _type = EntityType.undefined;
    /**
     * Snapshot state: disabled stops arming, required means takeSnapshot armed a snapshot, taken
     * means the copy for that arming exists.
     */
    private boolean _snapshotIsDisabled = false;
    private boolean _snapshotIsRequired = false;
    private boolean _snapshotIsTaken = false;
}
