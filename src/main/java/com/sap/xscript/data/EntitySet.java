/*
 * Describes one entity set of a data model: its names, resource path, entity type, navigation
 * bindings, table mapping, indexes and annotations, plus many flags for download, upload, change
 * tracking and statement caching. Most state is plain fields behind getters and setters.
 * Download-related fields are volatile. The downloadable and uploadable flags, the annotation map,
 * the offline-link flag and the stream flags are read and written under the instance's own
 * monitor. The three stream flags are tri-state Booleans that start null and are settled by the
 * threadSafeInit methods, and the nested Index and IndexList types give a typed view of named
 * sort-item indexes over an untyped list.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class EntitySet implements BindingPath {

  /**
   * A named index over sort items. getItems passes items_ through CheckProperty.isDefined along
   * with the property name, while name and unique are returned as stored; name defaults to empty
   * and unique to false.
   */
  public static class Index {
    public final SortItemList getItems() { return CheckProperty.isDefined(this, "items", items_); }
    public final String getName() { return name_; }
    public final boolean getUnique() { return unique_; }
    public final void setItems(SortItemList value) { items_ = value; }
    public final void setName(String value) { name_ = value; }
    public final void setUnique(boolean value) { unique_ = value; }

    private String name_ = "";
    private SortItemList items_;
    private boolean unique_ = false;
  }

  /**
   * Typed wrapper over the UntypedList held by ListBase. Every read casts back to Index through
   * Any_as_data_EntitySet_Index, and every write goes straight to the untyped list, so element
   * order and positions are those of the underlying list.
   */
  public static class IndexList extends ListBase implements Iterable<Index> {
    /**
     * Starts with a capacity hint of 4.
     */
    public IndexList() {
      this(4);
    }

    public IndexList(int capacity) {
      super(capacity);
    }

    public final void add(Index item) {
      getUntypedList().add(item);
    }

    public final void addAll(IndexList list) {
      getUntypedList().addAll(list.getUntypedList());
    }

    public final IndexList addThis(Index item) {
      add(item);
      return this;
    }

    /**
     * Same as slice(0), which runs to Integer.MAX_VALUE and so covers the whole list.
     */
    public final IndexList copy() {
      return slice(0);
    }

    /**
     * Builds a new list and leaves this one untouched; it holds, in original order, each item for
     * which predicate returns true. The capacity hint is the length capped at 4, so a 10-item list
     * starts its result at capacity 4, while the loop still visits all 10 items.
     */
    public final IndexList filter(Function1<Index, Boolean> predicate) {
      int n = length();
      if (n > 4) { n = 4; }
      IndexList result = new IndexList(n);
      int count = length();
      for (int i = 0; i < count; i++) {
        Index item = get(i);
        if (predicate.call(item)) {
          result.add(item);
        }
      }
      return result;
    }

    public final Index first() {
      return Any_as_data_EntitySet_Index.cast(getUntypedList().first());
    }

    /**
     * Wraps the Java list in a GenericList, converts it to an untyped list and hands it to share,
     * so any element that is not an Index is left out, exactly as share does.
     */
    public static IndexList from(List<Index> list) {
      return share(new GenericList<Index>(list).toAnyList());
    }

    public final Index get(int index) {
      return Any_as_data_EntitySet_Index.cast(getUntypedList().get(index));
    }

    /**
     * True when indexOf, searching from position 0, returns anything other than -1, the untyped
     * list's not-found result.
     */
    public final boolean includes(Index item) {
      return indexOf(item) != -1;
    }

    public final int indexOf(Index item) {
      return indexOf(item, 0);
    }

    public final int indexOf(Index item, int start) {
      return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, IndexList list) {
      getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, Index item) {
      getUntypedList().insertAt(index, item);
    }

    /**
     * Iterates through a new GenericList that toGeneric builds over this list.
     */
    public Iterator<Index> iterator() {
      return this.toGeneric().iterator();
    }

    public final Index last() {
      return Any_as_data_EntitySet_Index.cast(getUntypedList().last());
    }

    public final int lastIndexOf(Index item) {
      // Uses Integer.MAX_VALUE as the start position, the largest int, so no position in the list
      // lies beyond it.
      return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(Index item, int start) {
      return getUntypedList().lastIndexOf(item, start);
    }

    /**
     * Sizes the new list to exactly the argument count and adds the arguments in order; with no
     * arguments the result is an empty list of capacity 0.
     */
    public static IndexList of(Index... items) {
      IndexList rest_items = new IndexList(items.length);
      for (Index items_item : items) {
        rest_items.add(items_item);
      }
      return rest_items;
    }

    public final void set(int index, Index item) {
      getUntypedList().set(index, item);
    }

    /**
     * Copies each Index element of list into a new IndexList, skips any element that is not an
     * Index and records that in replace, then calls shareWith on the result with that flag. For
     * example, [a, x, b] where x is not an Index yields [a, b] with replace true, while [a, b]
     * yields [a, b] with replace false.
     */
    public static IndexList share(ListBase list) {
      UntypedList items = list.getUntypedList();
      int n = items.length();
      IndexList result = new IndexList(n);
      boolean replace = false;
      for (int i = 0; i < n; i++) {
        Object item = items.get(i);
        if (item instanceof Index) {
          Index typed = (Index)item;
          result.add(typed);
        }
        else {
          replace = true;
        }
      }
      result.shareWith(list, replace);
      return result;
    }

    public final Index single() {
      return Any_as_data_EntitySet_Index.cast(getUntypedList().single());
    }

    /**
     * Takes everything from start onward; the Integer.MAX_VALUE end is normalized by endRange in
     * the two-argument slice.
     */
    public final IndexList slice(int start) {
      return slice(start, Integer.MAX_VALUE);
    }

    /**
     * Normalizes both bounds with startRange and endRange before computing the capacity end -
     * start, then copies that range of the untyped list into a new list; the source list is not
     * changed.
     */
    public final IndexList slice(int start, int end) {
      UntypedList list = getUntypedList();
      start = list.startRange(start);
      end = list.endRange(end);
      IndexList result = new IndexList(end - start);
      result.getUntypedList().addRange(list, start, end);
      return result;
    }

    /**
     * A single static instance shared by every user of IndexList.empty, so anything added to it
     * would be seen by all of them.
     */
    public final static IndexList empty = new IndexList(Integer.MIN_VALUE);

    /**
     * Builds a GenericList over this IndexList; iterator relies on it.
     */
    public List<Index> toGeneric() {
      return new GenericList<Index>(this);
    }
  }

  /**
   * Plain flags set through setCanBeRemoved and setRemoved; in this class nothing reads them
   * except their getters.
   */
  private boolean canBeRemoved_ = false;
  private boolean isRemoved_ = false;

  /**
   * Placeholder set with every name and the resource path set to UNKNOWN and the type set to
   * EntityType.undefined. Because it is built through create, setResourcePath also fills its
   * encoded and context paths from the percent-encoded UNKNOWN.
   */
  public static final EntitySet undefined = create("UNKNOWN", "UNKNOWN", EntityType.undefined, "UNKNOWN");

  /**
   * Resource path is set last; setResourcePath overwrites encodedPath and contextPath, which
   * nothing else in create sets.
   */
  private static EntitySet create(String localName, String qualifiedName, EntityType entityType, String resourcePath) {
    EntitySet entitySet = new EntitySet();
    entitySet.setLocalName(localName);
    entitySet.setQualifiedName(qualifiedName);
    entitySet.setEntityType(entityType);
    entitySet.setResourcePath(resourcePath);
    return entitySet;
  }

  public static final String NO_TABLE = "<NONE>"; // Magic name to indicate that no real table exists for this entity set
  /**
   * Table-type strings; this class stores tableType_ exactly as given and never compares it with
   * them.
   */
  public static final String COLUMN_TABLE = "column";
  public static final String ROW_TABLE = "row";

  public final String getActiveSet() { return activeSet_; }

  /**
   * Goes through getAnnotations, so the map is created on first use, then looks up term with
   * getRequiredForCaller, passing this set as the caller.
   */
  public Annotation getAnnotation(String term) { return getAnnotations().getRequiredForCaller(term, this); }
  public AnnotationList getAnnotationList() { return getAnnotations().values(); }
  public AnnotationMap getAnnotationMap() { return getAnnotations(); }
  /**
   * Creates the annotation map on first use. It reads the map with the synchronized
   * get_annotations; if that returns null, it stores a new empty AnnotationMap through
   * set_annotations and returns it. Later calls return the stored map.
   */
  public AnnotationMap getAnnotations() {
    AnnotationMap map = get_annotations();
    if (map == null) {
      AnnotationMap created = new AnnotationMap();
      set_annotations(created);
      return created;
    }
    return map;
  }

  /**
   * Looks name up in pathBindings. An unbound name does not return null; it raises
   * UndefinedException with a message naming both the navigation property and this set's qualified
   * name.
   */
  public EntitySet getBinding(String name) {
    EntitySet es = getPathBindings().get(name);
    if (es != null) { return es; }
    throw UndefinedException.withMessage(CharBuffer.join5("Navigation property '", name, "' is not bound in entity set '", getQualifiedName(), "'."));
  }

  public final boolean getCanBeRemoved() { return canBeRemoved_; }
  public final boolean getCheckDeletes() { return checkDeletes_; }
  public final boolean getCheckUpdates() { return checkUpdates_; }

  final boolean getCheckedPendingEntities() { return checkedPendingEntities_; }
  public final String getContextPath() { return contextPath_; }
  public final SelectItemList getDefaultSelect() { return defaultSelect_; }
  final EntityValueMap getDeferredDownloadList() { return deferredDownloadList_; }
  public final int getDownloadBatchSize() { return downloadBatchSize_; }
  public final boolean getDownloadEntitiesByDefault() { return downloadEntitiesByDefault_; }
  final int getDownloadOrder() { return downloadOrder_; }
  final int getDownloadPhase() { return downloadPhase_; }
  public final boolean getDownloadQueriesCanOverlap() { return downloadQueriesCanOverlap_; }
  public final boolean getDownloadStreamsByDefault() { return downloadStreamsByDefault_; }
  public final boolean getDownloadWithoutDeltaLinks() { return downloadWithoutDeltaLinks_; }
  public final String getDraftSet() { return draftSet_; }
  public final String getEncodedPath() { return encodedPath_; }

  /**
   * Passes the field through CheckProperty.isDefined with the name entityType before returning it,
   * unlike most getters here.
   */
  public final EntityType getEntityType() { return CheckProperty.isDefined(this, "entityType", entityType_); }

  public final Double getEstimatedDeltaDownloadTime() { return estimatedDeltaDownloadTime_; }
  final double getEstimatedDownloadTime() { return estimatedDownloadTime_; }
  public final Double getEstimatedInitialDownloadTime() { return estimatedInitialDownloadTime_; }
  public final Double getEstimatedStreamDownloadTime() { return estimatedStreamDownloadTime_; }

  public final boolean getFailBeforeSavingAnyEntity() { return failBeforeSavingAnyEntity_; }
  public final boolean getFailBeforeSavingDeltaLink() { return failBeforeSavingDeltaLink_; }
  public final boolean getGeneratedKey() { return generatedKey_; }
  final boolean getGeneratedKeyIsNumber() { return generatedKeyIsNumber_; }
  public final boolean getHasLocalDraft() { return hasLocalDraft_; }
  public final IndexList getIndexes() { return indexes_; }
  public final boolean getIsLocalDraft() { return isLocalDraft_; }
  public final String getKeyGenerator() { return keyGenerator_; }
  final long getLastDownloadStartedAt() { return lastDownloadStartedAt_; }
  final double getLastDownloadTotalTime() { return lastDownloadTotalTime_; }
  final boolean getLastDownloadWasDelta() { return lastDownloadWasDelta_; }
  public final String getLocalName() { return localName_; }
  public final EntitySetMetrics getMetrics() { return metrics_; }

  /**
   * The BindingPath name of an entity set is its qualified name, not its local name.
   */
  public String getName() { return this.getQualifiedName(); }

  public final boolean getOpenAPICompatibleClient() { return openAPICompatibleClient_; }
  public final EntitySetMap getPathBindings() { return pathBindings_; }
  final boolean getPsBatchEntityDownload() { return psBatchEntityDownload_; }
  public final String getQualifiedName() { return qualifiedName_; }

  /**
   * The count is held in a com.sap.xscript.core.ThreadLocal as an IntValue. When nothing is stored
   * yet, an IntValue of 0 is stored and 0 is returned; later reads unwrap whatever
   * setQueuedForDownload stored.
   */
  final int getQueuedForDownload() {
    Object value = queuedForDownload_.get();
    if (value == null) {
      value = IntValue.of(0);
      queuedForDownload_.set(value);
    }
    return IntValue.unwrap(value);
  }

  public String getResourcePath() { return _resourcePath; }

  public final String getSchema() { return schema_; }
  public final boolean getSelectAfterCreate() { return selectAfterCreate_; }
  public final boolean getSelectAfterUpdate() { return selectAfterUpdate_; }

  public final int getSourceLine() { return sourceLine_; }

  final String getStatementCacheKey() { return statementCacheKey_; }
  final String getStatementCacheKeyForDelete() { return statementCacheKeyForDelete_; }
  final String getStatementCacheKeyForInsert() { return statementCacheKeyForInsert_; }
  final boolean getStreamsAreSeparate() { return streamsAreSeparate_; }
  public final int getSystemFlags() { return systemFlags_; }
  public final String getTable() { return table_; }
  final boolean getTableInit() { return tableInit_; }
  public final String getTablePrefix() { return tablePrefix_; }
  public final String getTableType() { return tableType_; }
  public final String getTargetPath() { return targetPath_; }
  public final boolean getTrackChanges() { return trackChanges_; }
  public final boolean getTrackDownloads() { return trackDownloads_; }
  public final String getUploadGroup() { return uploadGroup_; }

  /**
   * Synchronized read that pairs with the synchronized write in set_annotations.
   */
  private final AnnotationMap get_annotations() {
    synchronized (this) {
      return _annotations_;
    }
  }

  public final boolean hasBackendETag() { return hasBackendETag_; }
  public final boolean hasOfflineKey() { return hasOfflineKey_; }

  /**
   * The offline-link flag and the three stream flags are read and written only under this
   * instance's monitor, matching their setters and the threadSafeInit methods.
   */
  final boolean hasOfflineLinks() {
    synchronized (this) {
      return hasOfflineLinks_;
    }
  }

  public final boolean hasOfflineState() { return hasOfflineState_; }

  /**
   * Returns null until setOfflineStreams or threadSafeInitHasOfflineStreams has given the flag a
   * value.
   */
  final Boolean hasOfflineStreams() {
    synchronized (this) {
      return hasOfflineStreams_;
    }
  }

  final boolean hasPendingEntities() { return hasPendingEntities_; }

  final Boolean hasPendingStreams() {
    synchronized (this) {
      return hasPendingStreams_;
    }
  }

  final Boolean hasRequiredStreams() {
    synchronized (this) {
      return hasRequiredStreams_;
    }
  }

  public final boolean hasVersionColumn() { return hasVersionColumn_; }

  public final boolean isClientOnly() { return isClientOnly_; }
  final boolean isContainmentRoot() { return isContainmentRoot_; }
  final boolean isContainmentTarget() { return isContainmentTarget_; }

  /**
   * True only when the flag is set and the set is neither client-only nor system; with
   * setDownloadable(true) and setSystem(true) the result is false. Only the flag is guarded by the
   * monitor, since isClientOnly and isSystem read plain fields.
   */
  public boolean isDownloadable() {
    synchronized (this) {
      return _isDownloadable && !isClientOnly() && !isSystem();
    }
  }

  public final boolean isExtension() { return isExtension_; }

  public final boolean isImportedFromSQL() { return isImportedFromSQL_; }

  final boolean isJoinTable() { return isJoinTable_; }

  public final boolean isRemoved() { return isRemoved_; }
  public final boolean isSingleton() { return isSingleton_; }
  public final boolean isSynthesizedTarget() { return isSynthesizedTarget_; }
  public final boolean isSystem() { return isSystem_; }

  /**
   * Same masking as isDownloadable: the raw uploadable flag counts only for sets that are neither
   * client-only nor system.
   */
  public boolean isUploadable() {
    synchronized (this) {
      return _isUploadable && !isClientOnly() && !isSystem();
    }
  }

  public final void setActiveSet(String value) { activeSet_ = value; }

  public final void setBackendETag(boolean value) { hasBackendETag_ = value; }
  public final void setCanBeRemoved(boolean value) { canBeRemoved_ = value; }
  public final void setCheckDeletes(boolean value) { checkDeletes_ = value; }
  public final void setCheckUpdates(boolean value) { checkUpdates_ = value; }
  final void setCheckedPendingEntities(boolean value) { checkedPendingEntities_ = value; }
  public final void setClientOnly(boolean value) { isClientOnly_ = value; }
  final void setContainmentRoot(boolean value) { isContainmentRoot_ = value; }
  final void setContainmentTarget(boolean value) { isContainmentTarget_ = value; }
  public final void setContextPath(String value) { contextPath_ = value; }
  final void setDeferredDownloadList(EntityValueMap value) { deferredDownloadList_ = value; }
  public final void setDownloadBatchSize(int value) { downloadBatchSize_ = value; }
  public final void setDownloadEntitiesByDefault(boolean value) { downloadEntitiesByDefault_ = value; }
  final void setDownloadOrder(int value) { downloadOrder_ = value; }
  final void setDownloadPhase(int value) { downloadPhase_ = value; }
  public final void setDownloadQueriesCanOverlap(boolean value) { downloadQueriesCanOverlap_ = value; }
  public final void setDownloadStreamsByDefault(boolean value) { downloadStreamsByDefault_ = value; }
  public final void setDownloadWithoutDeltaLinks(boolean value) { downloadWithoutDeltaLinks_ = value; }

  /**
   * Sets only the raw flag; isDownloadable still masks it with the client-only and system flags.
   */
  public void setDownloadable(boolean value) {
    synchronized (this) {
      _isDownloadable = value;
    }
  }

  public final void setDraftSet(String value) { draftSet_ = value; }
  public final void setEncodedPath(String value) { encodedPath_ = value; }
  public final void setEntityType(EntityType value) { entityType_ = value; }
  public final void setEstimatedDeltaDownloadTime(Double value) { estimatedDeltaDownloadTime_ = value; }
  final void setEstimatedDownloadTime(double value) { estimatedDownloadTime_ = value; }
  public final void setEstimatedInitialDownloadTime(Double value) { estimatedInitialDownloadTime_ = value; }
  public final void setEstimatedStreamDownloadTime(Double value) { estimatedStreamDownloadTime_ = value; }
  public final void setExtension(boolean value) { isExtension_ = value; }
  public final void setFailBeforeSavingAnyEntity(boolean value) { failBeforeSavingAnyEntity_ = value; }
  public final void setFailBeforeSavingDeltaLink(boolean value) { failBeforeSavingDeltaLink_ = value; }

  public final void setGeneratedKey(boolean value) { generatedKey_ = value; }

  final void setGeneratedKeyIsNumber(boolean value) { generatedKeyIsNumber_ = value; }
  public final void setHasLocalDraft(boolean value) { hasLocalDraft_ = value; }
  public final void setImportedFromSQL(boolean value) { isImportedFromSQL_ = value; }
  public final void setIndexes(IndexList value) { indexes_ = value; }
  public final void setIsLocalDraft(boolean value) { isLocalDraft_ = value; }
  final void setJoinTable(boolean value) { isJoinTable_ = value; }
  public final void setKeyGenerator(String value) { keyGenerator_ = value; }
  final void setLastDownloadStartedAt(long value) { lastDownloadStartedAt_ = value; }
  final void setLastDownloadTotalTime(double value) { lastDownloadTotalTime_ = value; }
  final void setLastDownloadWasDelta(boolean value) { lastDownloadWasDelta_ = value; }
  public final void setLocalName(String value) { localName_ = value; }
  public final void setOfflineKey(boolean value) { hasOfflineKey_ = value; }

  final void setOfflineLinks(boolean value) {
    synchronized (this) {
      hasOfflineLinks_ = value;
    }
  }

  public final void setOfflineState(boolean value) { hasOfflineState_ = value; }

  final void setOfflineStreams(Boolean value) {
    synchronized (this) {
      hasOfflineStreams_ = value;
    }
  }

  public final void setOpenAPICompatibleClient(boolean value) { openAPICompatibleClient_ = value; }
  final void setPendingEntities(boolean value) { hasPendingEntities_ = value; }

  final void setPendingStreams(Boolean value) {
    synchronized (this) {
      hasPendingStreams_ = value;
    }
  }

  final void setPsBatchEntityDownload(boolean value) { psBatchEntityDownload_ = value; }
  public final void setQualifiedName(String value) { qualifiedName_ = value; }

  /**
   * Stores the value wrapped as an IntValue, the form that getQueuedForDownload unwraps.
   */
  final void setQueuedForDownload(int value) {
    queuedForDownload_.set(IntValue.of(value));
  }

  public final void setRemoved(boolean value) { isRemoved_ = value; }

  final void setRequiredStreams(Boolean value) {
    synchronized (this) {
      hasRequiredStreams_ = value;
    }
  }

  /**
   * Keeps the raw path and writes its percent-encoded form to both encodedPath and contextPath.
   * Any context path set earlier is replaced, so a separate setContextPath call only lasts if it
   * comes after this one.
   */
  public void setResourcePath(String value) {
    _resourcePath = value;
    String encodedPath = StringFunction.percentEncode(value);
    this.setEncodedPath(encodedPath);
    this.setContextPath(encodedPath);
  }

  public final void setSchema(String value) { schema_ = value; }
  public final void setSelectAfterCreate(boolean value) { selectAfterCreate_ = value; }
  public final void setSelectAfterUpdate(boolean value) { selectAfterUpdate_ = value; }
  public final void setSingleton(boolean value) { isSingleton_ = value; }
  public final void setSourceLine(int value) { sourceLine_ = value; }
  final void setStatementCacheKey(String value) { statementCacheKey_ = value; }
  final void setStatementCacheKeyForDelete(String value) { statementCacheKeyForDelete_ = value; }
  final void setStatementCacheKeyForInsert(String value) { statementCacheKeyForInsert_ = value; }
  final void setStreamsAreSeparate(boolean value) { streamsAreSeparate_ = value; }
  public final void setSynthesizedTarget(boolean value) { isSynthesizedTarget_ = value; }
  public final void setSystem(boolean value) { isSystem_ = value; }
  public final void setSystemFlags(int value) { systemFlags_ = value; }
  public final void setTable(String value) { table_ = value; }
  final void setTableInit(boolean value) { tableInit_ = value; }
  public final void setTablePrefix(String value) { tablePrefix_ = value; }
  public final void setTableType(String value) { tableType_ = value; }
  public final void setTargetPath(String value) { targetPath_ = value; }
  public final void setTrackChanges(boolean value) { trackChanges_ = value; }
  public final void setTrackDownloads(boolean value) { trackDownloads_ = value; }
  public final void setUploadGroup(String value) { uploadGroup_ = value; }
  public void setUploadable(boolean value) {
    synchronized (this) {
      _isUploadable = value;
    }
  }

  public final void setVersionColumn(boolean value) { hasVersionColumn_ = value; }

  private final void set_annotations(AnnotationMap value) {
    synchronized (this) {
      _annotations_ = value;
    }
  }

  // A true value always wins; false is only recorded if nothing is known yet.
  void threadSafeInitHasOfflineStreams(boolean value) {
    // The check and the update run under one lock, so no other thread can write between reading
    // null and storing false; the nested synchronized calls re-enter the same monitor.
    synchronized (this) {
      if (value) {
        this.setOfflineStreams(true);
      }
      else if (this.hasOfflineStreams() == null) {
        this.setOfflineStreams(false);
      }
    }
  }

  /**
   * Same rule as for offline streams: true overwrites any value, and false is stored only while
   * the value is still null. False then true ends true; true then false stays true; a lone false
   * ends false; with no call at all the value stays null.
   */
  void threadSafeInitHasPendingStreams(boolean value) {
    synchronized (this) {
      if (value) {
        this.setPendingStreams(true);
      }
      else if (this.hasPendingStreams() == null) {
        this.setPendingStreams(false);
      }
    }
  }

  /**
   * Settles hasRequiredStreams with the same true-wins rule, holding the instance monitor so the
   * null check and the store cannot interleave with another thread.
   */
  void threadSafeInitHasRequiredStreams(boolean value) {
    synchronized (this) {
      if (value) {
        this.setRequiredStreams(true);
      }
      else if (this.hasRequiredStreams() == null) {
        this.setRequiredStreams(false);
      }
    }
  }

  public String toString() {
    AnyMap map = new AnyMap();
    map.set("@type", StringValue.of("EntitySet"));
    map.set("name", StringValue.of(getQualifiedName()));
    return map.toString();
  }

  private boolean isClientOnly_ = false;
  private String activeSet_ = "";
  private String schema_;

  private String keyGenerator_;
  private String table_;
  private String tablePrefix_;

  private String tableType_;
  private String draftSet_ = "";
  private String _resourcePath = "";
  private String localName_ = "";
  private String qualifiedName_ = "";
  private String contextPath_ = "";
  private String encodedPath_ = "";
  private String targetPath_ = "";
  private boolean hasLocalDraft_ = false;
  private boolean isLocalDraft_ = false;
  private boolean isExtension_ = false;

  private boolean openAPICompatibleClient_ = false;
  private int systemFlags_ = 0;
  private EntityType entityType_;
  private AnnotationMap _annotations_;
  private int sourceLine_ = 0;
  /**
   * Navigation-property bindings looked up by getBinding. The map is created empty with each set
   * and has no setter, so callers fill it through getPathBindings.
   */
  private EntitySetMap pathBindings_ = new EntitySetMap();
  private SelectItemList defaultSelect_ = new SelectItemList();

  private boolean isSingleton_ = false;

  private boolean isSynthesizedTarget_ = false;

  /**
   * Starts as an empty IndexList with the default capacity hint of 4; setIndexes replaces the
   * whole list.
   */
  private IndexList indexes_ = new IndexList();

  private boolean tableInit_ = false;

  private boolean isSystem_ = false;
  /**
   * Defaults that start on: generated keys, change and download tracking, delete and update
   * checks, select after create and after update, and a version column. Each stays on until its
   * setter clears it.
   */
  private boolean generatedKey_ = true;

  private boolean trackChanges_ = true;
  private boolean trackDownloads_ = true;
  private boolean checkDeletes_ = true;
  private boolean checkUpdates_ = true;
  private boolean selectAfterCreate_ = true;
  private boolean selectAfterUpdate_ = true;
  private boolean hasOfflineState_ = false;
  private boolean hasOfflineKey_ = false;
  private boolean hasBackendETag_ = false;
  private boolean hasVersionColumn_ = true;
  private boolean isImportedFromSQL_ = false;
  private boolean generatedKeyIsNumber_ = false;
  private boolean isJoinTable_ = false;
  private boolean streamsAreSeparate_ = false;
  private String statementCacheKey_ = "";
  private String statementCacheKeyForDelete_ = "";
  private String statementCacheKeyForInsert_ = "";

  /**
   * Raw flags behind isDownloadable and isUploadable; they are touched only under the instance
   * monitor.
   */
  private boolean _isDownloadable = true;
  private boolean _isUploadable = true;
  /**
   * These fields are read and written without locks. Volatile makes each single write visible to
   * other threads but does not make a read-then-write sequence atomic.
   */
  private volatile String uploadGroup_ = null;
  private volatile int downloadBatchSize_ = 100;
  private volatile boolean downloadEntitiesByDefault_ = true;
  private volatile boolean downloadStreamsByDefault_ = true;
  private volatile boolean downloadQueriesCanOverlap_ = false;
  private volatile boolean downloadWithoutDeltaLinks_ = false;
  /**
   * Nullable estimates, unlike the primitive estimatedDownloadTime_, which starts at 0.0.
   */
  private volatile Double estimatedDeltaDownloadTime_;
  private volatile Double estimatedInitialDownloadTime_;
  private volatile Double estimatedStreamDownloadTime_;
  private volatile boolean failBeforeSavingAnyEntity_ = false;
  private volatile boolean failBeforeSavingDeltaLink_ = false;
  private volatile int downloadOrder_ = 1;
  private volatile int downloadPhase_ = 1;
  /**
   * Starts as the shared EntityValueMap.empty instance rather than a map of this set's own.
   */
  private volatile EntityValueMap deferredDownloadList_ = EntityValueMap.empty;
  private volatile double estimatedDownloadTime_ = 0.0;
  private volatile long lastDownloadStartedAt_ = -1;
  private volatile double lastDownloadTotalTime_ = 0.0;
  private volatile boolean lastDownloadWasDelta_ = false;
  private volatile boolean checkedPendingEntities_ = false;
  private volatile boolean hasPendingEntities_ = false;
  private com.sap.xscript.core.ThreadLocal queuedForDownload_ = new com.sap.xscript.core.ThreadLocal();
  private boolean hasOfflineLinks_ = false;
  /**
   * Tri-state stream flags where null means not yet known; only the threadSafeInit methods apply
   * the rule that true wins.
   */
  private Boolean hasOfflineStreams_ = null;
  private Boolean hasPendingStreams_ = null;
  private Boolean hasRequiredStreams_ = null;
  private volatile boolean isContainmentRoot_ = false;
  private volatile boolean isContainmentTarget_ = false;
  private volatile boolean psBatchEntityDownload_ = true;

  /**
   * Each set gets its own EntitySetMetrics instance when it is created.
   */
  private EntitySetMetrics metrics_ = new EntitySetMetrics();

  /**
   * Hands the possibly null set to Default_undefined_EntitySet.ifNull and returns that call's
   * result.
   */
  public static EntitySet undefinedIfNull(EntitySet entitySet) {
    return Default_undefined_EntitySet.ifNull(entitySet);
  }

}
