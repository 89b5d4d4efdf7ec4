package com.sap.xscript.data;

import com.sap.xscript.core.BinarySemaphore;
import com.sap.xscript.core.ReentrantMutex;
import com.sap.xscript.core.StringConstant;
import com.sap.xscript.csdl.CsdlDocument;

/**
 * Holds the offline client's schema text, the qualified names of its entity sets, and per-instance
 * handles to their types and properties. Handles with no initializer start null.
 */
public class CloudSyncProvider implements DataSyncProvider, ClientRegistrationProvider
{
    /**
     * Every suffix constant in this class holds a different string; two sharing a value could not
     * be told apart.
     */
    private static final String FIRST_DOWNLOAD_SUFFIX = ".first-download";
    private static final String LAST_DOWNLOAD_SUFFIX = ".last-download";
    private static final String LAST_REFRESH_SUFFIX = ".last-refresh";
    private static final String PENDING_DOWNLOAD_SUFFIX = ".pending-download";

    /**
     * The W/ prefix marks a weak entity tag in HTTP terms, and the quotes around 1 are part of the
     * tag.
     */
    static final String DOWNLOAD_ROW_VERSION = "W/\"1\"";
    /**
     * Derived from DOWNLOAD_ROW_VERSION, so changing that literal changes both. Give this one its
     * own literal if the two must ever differ.
     */
    static final String ORIGINAL_ROW_VERSION = DOWNLOAD_ROW_VERSION;  // Thus far these are exactly the same
    
    private static final String EVENT_HISTORY_SUFFIX = ".event-history";
    private static final String CSDL_CACHE_TIME_SUFFIX = ".csdl.cache.time";
    private static final String CSDL_CACHE_XML_SUFFIX = ".csdl.cache.xml";
    private static final String METADATA_CHANGES_SUFFIX = ".metadata-changes";

    static final String ENTITY_DOWNLOAD = "ENTITY_DOWNLOAD";
    static final String STREAM_DOWNLOAD = "STREAM_DOWNLOAD";
    static final String REQUEST_UPLOAD = "REQUEST_UPLOAD";
    
    private static final String PREVIOUS_USER_SUFFIX = ".previous-user";
    private static final String TIME_ESTIMATES_SUFFIX = ".time-estimates";
    private static final String LAST_UPLOAD_SUFFIX = ".last-upload";
    private static final String PENDING_UPLOAD_SUFFIX = ".pending-upload";

    /**
     * These two names carry no namespace and are not among the sets declared in
     * OFFLINE_CLIENT_CSDL_TEXT.
     */
    static final String CLIENT_CREDENTIALS_SET = "ClientCredentialsSet";
    static final String CLIENT_REGISTRATION_SET = "ClientRegistrationSet";
    /**
     * A qualified set name is the schema Namespace, a dot, the container name, a slash and the set
     * name. For example, "com.sap.cloud.client.odata.offlineClient.v1" + ".OfflineClientContainer"
     * + "/ClientInstances". Renaming a set in OFFLINE_CLIENT_CSDL_TEXT means changing its constant
     * here as well.
     */
    static final String CLIENT_INSTANCE_SET_NAME = "com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/ClientInstances";
    static final String DOWNLOADED_KEY_SET_NAME = "com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/DownloadedKeys";
    static final String DOWNLOAD_QUERY_SET_NAME = "com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/DownloadQueries";
    static final String DOWNLOAD_STREAM_SET_NAME = "com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/DownloadStreams";
    static final String GENERATED_KEY_SET_NAME = "com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/GeneratedKeys";
    static final String KEY_SEQUENCE_SET_NAME = "com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/KeySequences";
    static final String OFFLINE_LINK_SET_NAME = "com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/OfflineLinks";
    static final String OFFLINE_STREAM_SET_NAME = "com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/OfflineStreams";
    static final String PENDING_REQUEST_SET_NAME = "com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/PendingRequests";
    static final String PENDING_STREAM_SET_NAME = "com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/PendingStreams";
    static final String REQUEST_DEPENDENCY_SET_NAME = "com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/RequestDependencies";
    static final String REQUIRED_STREAM_SET_NAME = "com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/RequiredStreams";
    
    private static final String BC_REMOVE_AFTER_UPLOAD_HEADER = "OfflineOData.RemoveAfterUpload";
	
    /**
     * Equals the schema Namespace with ".xml" appended, so keep the two in step if the namespace
     * changes.
     */
    private static final String OFFLINE_CLIENT_CSDL_FILE = "com.sap.cloud.client.odata.offlineClient.v1.xml";
    /**
     * The two array elements are joined exactly as written, and the split falls inside a tag, so
     * any edit must keep the joined text well-formed. Each EntitySet declared here must keep the
     * name used by its matching *_SET_NAME constant. Every PropertyRef in a Key must point to a
     * property declared Nullable="false".
     */
    private static final String OFFLINE_CLIENT_CSDL_TEXT = StringConstant.concat(new String[]{
        "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" +
        "<edmx:Edmx xmlns:edmx=\"http://docs.oasis-open.org/odata/ns/edmx\" Version=\"4.0\">\r\n" +
        "    <edmx:DataServices>\r\n" +
        "        <Schema xmlns=\"http://docs.oasis-open.org/odata/ns/edm\" Namespace=\"com.sap.cloud.client.odata.offlineClient.v1\" Alias=\"Self\">\r\n" +
        "            <EntityType Name=\"DownloadedKey\">\r\n" +
        "                <Key>\r\n" +
        "                    <PropertyRef Name=\"EntitySet\"/>\r\n" +
        "                    <PropertyRef Name=\"EntityKey\"/>\r\n" +
        "                    <PropertyRef Name=\"QueryID\"/>\r\n" +
        "                </Key>\r\n" +
        "                <Property Name=\"EntityKey\" Type=\"Edm.String\" Nullable=\"false\" MaxLength=\"500\"/>\r\n" +
        "                <Property Name=\"EntitySet\" Type=\"Edm.String\" Nullable=\"false\" MaxLength=\"128\"/>\r\n" +
        "                <Property Name=\"QueryID\" Type=\"Edm.Int32\" Nullable=\"false\"/>\r\n" +
        "            </EntityType>\r\n" +
        "            <EntityType Name=\"DownloadQuery\">\r\n" +
        "                <Key>\r\n" +
        "                    <PropertyRef Name=\"QueryName\"/>\r\n" +
        "                </Key>\r\n"+
        "                <Property Name=\"DeltaLink\" Type=\"Edm.String\" Nullable=\"true\" MaxLength=\"2000\" Unicode=\"false\"/>\r\n" +
        "                <Property Name=\"EntityKey\" Type=\"Edm.String\" Nullable=\"true\" MaxLength=\"500\"/>\r\n" +
        "                <Property Name=\"EntitySet\" Type=\"Edm.String\" Nullable=\"false\" MaxLength=\"128\"/>\r\n" +
        "                <Property Name=\"HasExpand\" Type=\"Edm.Boolean\" Nullable=\"false\"/>\r\n" +
        "                <Property Name=\"QueryID\" Type=\"Edm.Int32\" Nullable=\"false\"/>\r\n" +
        "                <Property Name=\"QueryName\" Type=\"Edm.String\" Nullable=\"false\" MaxLength=\"512\"/>\r\n" +
        "                <Property Name=\"ParentName\" Type=\"Edm.String\" Nullable=\"true\" MaxLength=\"512\"/>\r\n" +
        "                <Property Name=\"RequestURL\" Type=\"Edm.String\" Nullable=\"false\" MaxLength=\"1500\" Unicode=\"false\"/>\r\n" +
        "                <Property Name=\"WithStreams\" Type=\"Edm.Boolean\" Nullable=\"false\"/>\r\n" +
        "            </EntityType>\r\n" +
        "            <EntityType Name=\"DownloadStream\">\r\n" +
        "                <Key>\r\n" +
        "                    <PropertyRef Name=\"EntitySet\"/>\r\n" +
        "                    <PropertyRef Name=\"StreamName\"/>\r\n" +
        "                    <PropertyRef Name=\"EntityKey\"/>\r\n" +
        "                </Key>\r\n" +
        "                <Property Name=\"EntityKey\" Type=\"Edm.String\" Nullable=\"false\" MaxLength=\"500\"/>\r\n" +
        "                <Property Name=\"EntitySet\" Type=\"Edm.String\" Nullable=\"false\" MaxLength=\"128\"/>\r\n" +
        "                <Property Name=\"StreamName\" Type=\"Edm.String\" Nullable=\"false\" MaxLength=\"128\"/>\r\n" +
        "                <Property Name=\"QueryName\" Type=\"Edm.String\" Nullable=\"false\" MaxLength=\"512\"/>\r\n" +
        "            </EntityType>\r\n" +
        "            <EntityType Name=\"GeneratedKey\">\r\n" +
        "                <Key>\r\n" +
        "                    <PropertyRef Name=\"OfflineKey\"/>\r\n" +
        "                </Key>\r\n" +
        "                <Property Name=\"EntityKey\" Type=\"Edm.String\" Nullable=\"false\" MaxLength=\"500\"/>\r\n" +
        "                <Property Name=\"EntitySet\" Type=\"Edm.String\" Nullable=\"false\" MaxLength=\"128\"/>\r\n" +
        "                <Property Name=\"OfflineKey\" Type=\"Edm.Int64\" Nullable=\"false\"/>\r\n" +
        "                <Property Name=\"RequestID\" Type=\"Edm.Int64\" Nullable=\"false\"/>\r\n" +
        "            </EntityType>\r\n" +
        "            <EntityType Name=\"KeySequence\">\r\n" +
        "                <Key>\r\n" +
        "                    <PropertyRef Name=\"Name\"/>\r\n" +
        "                </Key>\r\n" +
        "                <Property Name=\"Name\" Type=\"Edm.String\" Nullable=\"false\" MaxLength=\"500\"/>\r\n" +
        "                <Property Name=\"NextKey\" Type=\"Edm.Int64\" Nullable=\"false\"/>\r\n" +
        "            </EntityType>\r\n" +
        "            <EntityType Name=\"ClientInstance\">\r\n" +
        "                <Key>\r\n" +
        "                    <PropertyRef Name=\"ClientID\"/>\r\n" +
        "                </Key>\r\n" +
        "                <Property Name=\"ClientID\" Type=\"Edm.Int64\" Nullable=\"false\"/>\r\n" +
        "                <Property Name=\"ClientGUID\" Type=\"Edm.Guid\" Nullable=\"false\"/>\r\n" +
        "            </EntityType>\r\n" +
        "            <EntityType Name=\"OfflineLink\">\r\n" +
        "                <Key>\r\n" +
        "                    <PropertyRef Name=\"SourceEntity\"/>\r\n" +
        "                    <PropertyRef Name=\"LinkProperty\"/>\r\n" +
        "                    <PropertyRef Name=\"TargetEntity\"/>\r\n" +
        "                    <PropertyRef Name=\"RequestID\"/>\r\n" +
        "                </Key>\r\n" +
        "                <Property Name=\"RequestID\" Type=\"Edm.Int64\" Nullable=\"false\"/>\r\n" +
        "                <Property Name=\"SourceEntity\" Type=\"Edm.String\" Nullable=\"false\" MaxLength=\"500\"/>\r\n" +
        "                <Property Name=\"LinkProperty\" Type=\"Edm.String\" Nullable=\"false\" MaxLength=\"128\"/>\r\n" +
        "                <Property Name=\"TargetEntity\" Type=\"Edm.String\" Nullable=\"false\" MaxLength=\"500\"/>\r\n" +
        "                <Property Name=\"IsDeleted\" Type=\"Edm.Boolean\" Nullable=\"false\"/>\r\n" +
        "            </EntityType>\r\n" +
        "            <EntityType Name=\"OfflineStream\">\r\n" +
        "                <Key>\r\n" +
        "                    <PropertyRef Name=\"EntitySet\"/>\r\n" +
        "                    <PropertyRef Name=\"StreamName\"/>\r\n" +
        "                    <PropertyRef Name=\"EntityKey\"/>\r\n" +
        "                </Key>\r\n" +
        "                <Property Name=\"EntityKey\" Type=\"Edm.String\" Nullable=\"false\" MaxLength=\"500\"/>\r\n" +
        "                <Property Name=\"EntitySet\" Type=\"Edm.String\" Nullable=\"false\" MaxLength=\"128\"/>\r\n" +
        "                <Property Name=\"StreamName\" Type=\"Edm.String\" Nullable=\"false\" MaxLength=\"128\"/>\r\n" +
        "                <Property Name=\"StreamData\" Type=\"Edm.Stream\" Nullable=\"true\"/>\r\n" +
        "                <Property Name=\"ErrorStatus\" Type=\"Edm.Int32\" Nullable=\"false\"/>\r\n" +
        "                <Property Name=\"ErrorMessage\" Type=\"Edm.String\" Nullable=\"true\"/>\r\n" +
        "            </EntityType>\r\n" +
        "            <EntityType Name=\"PendingStream\">\r\n" +
        "                <Key>\r\n" +
        "                    <PropertyRef Name=\"EntitySet\"/>\r\n" +
        "                    <PropertyRef Name=\"StreamName\"/>\r\n" +
        "                    <PropertyRef Name=\"EntityKey\"/>\r\n" +
        "                    <PropertyRef Name=\"OfflineKey\"/>\r\n" +
        "                    <PropertyRef Name=\"RequestID\"/>\r\n" +
        "                </Key>\r\n" +
        "                <Property Name=\"EntityKey\" Type=\"Edm.String\" Nullable=\"false\" MaxLength=\"500\"/>\r\n" +
        "                <Property Name=\"EntitySet\" Type=\"Edm.String\" Nullable=\"false\" MaxLength=\"128\"/>\r\n" +
        "                <Property Name=\"OfflineKey\" Type=\"Edm.Int64\" Nullable=\"false\"/>\r\n" +
        "                <Property Name=\"RequestID\" Type=\"Edm.Int64\" Nullable=\"false\"/>\r\n" +
        "                <Property Name=\"StreamName\" Type=\"Edm.String\" Nullable=\"false\" MaxLength=\"128\"/>\r\n" +
        "                <Property Name=\"StreamData\" Type=\"Edm.Stream\" Nullable=\"true\"/>\r\n" +
        "            </EntityType>\r\n" +
        "            <EntityType Name=\"PendingRequest\">\r\n" +
        "                <Key>\r\n" +
        "                    <PropertyRef Name=\"RequestID\"/>\r\n" +
        "                </Key>\r\n" +
        "                <Property Name=\"AtomicityGroup\" Type=\"Edm.String\" Nullable=\"true\" MaxLength=\"500\"/>\r\n" +
        "                <Property Name=\"CustomTag\" Type=\"Edm.String\" Nullable=\"true\" MaxLength=\"100\" Unicode=\"false\"/>\r\n" +
        "                <Property Name=\"DependencyURL\" Type=\"Edm.String\" Nullable=\"true\" MaxLength=\"500\" Unicode=\"false\"/>\r\n" +
        "                <Property Name=\"EntitySet\" Type=\"Edm.String\" Nullable=\"true\" MaxLength=\"128\"/>\r\n" +
        "                <Property Name=\"FirstSent\" Type=\"Edm.DateTimeOffset\" Nullable=\"true\"/>\r\n" +
        "                <Property Name=\"HttpHeaders\" Type=\"Edm.Binary\" Nullable=\"true\" MaxLength=\"1000000\"/>\r\n" +
        "                <Property Name=\"HttpMethod\" Type=\"Edm.String\" Nullable=\"false\" MaxLength=\"10\" Unicode=\"false\"/>\r\n" +
        "                <Property Name=\"IfMatch\" Type=\"Edm.String\" Nullable=\"true\" MaxLength=\"128\"/>\r\n" +
        "                <Property Name=\"IsDraft\" Type=\"Edm.Boolean\" Nullable=\"false\"/>\r\n" +
        "                <Property Name=\"IsOversized\" Type=\"Edm.Boolean\" Nullable=\"false\"/>\r\n" +
        "                <Property Name=\"LargeBody\" Type=\"Edm.Binary\" Nullable=\"true\" MaxLength=\"1000000000\"/>\r\n" +
        "                <Property Name=\"OfflineKey\" Type=\"Edm.Int64\" Nullable=\"true\"/>\r\n" +
        "                <Property Name=\"OfflineLinks\" Type=\"Edm.Boolean\" Nullable=\"false\"/>\r\n" +
        "                <Property Name=\"OriginalState\" Type=\"Edm.Binary\" Nullable=\"true\" MaxLength=\"1000000000\"/>\r\n" +
        "                <Property Name=\"PendingStreams\" Type=\"Edm.Boolean\" Nullable=\"false\"/>\r\n" +
        "                <Property Name=\"RequestBody\" Type=\"Edm.Binary\" Nullable=\"true\" MaxLength=\"1000\"/>\r\n" +
        "                <Property Name=\"RequestGUID\" Type=\"Edm.Guid\" Nullable=\"true\"/>\r\n" +
        "                <Property Name=\"RequestID\" Type=\"Edm.Int64\" Nullable=\"false\"/>\r\n" +
        "                <Property Name=\"RequestMethod\" Type=\"Edm.String\" Nullable=\"false\" MaxLength=\"20\" Unicode=\"false\"/>\r\n" +
        "                <Property Name=\"RequestSize\" Type=\"Edm.Int32\" Nullable=\"false\"/>\r\n" +
        "                <Property Name=\"RequestURL\" Type=\"Edm.String\" Nullable=\"true\" MaxLength=\"1000000\" Unicode=\"false\"/>\r\n" +
        "                <Property Name=\"ResponseBody\" Type=\"Edm.Binary\" Nullable=\"true\" MaxLength=\"1000000\"/>\r\n" +
        "                <Property Name=\"ResponseType\" Type=\"Edm.String\" Nullable=\"true\" MaxLength=\"100\" Unicode=\"false\"/>\r\n" +
        "                <Property Name=\"StatusCode\" Type=\"Edm.Int16\" Nullable=\"false\"/>\r\n" +
        "                <Property Name=\"UploadGroup\" Type=\"Edm.String\" Nullable=\"true\" MaxLength=\"128\"/>\r\n" +
        "            </EntityType>\r\n" +
        "            <EntityType Name=\"RequestDependency\">\r\n" +
        "                <Key>\r\n" +
        "                    <PropertyRef Name=\"RequestID\"/>\r\n" +
        "                    <PropertyRef Name=\"DependsOn\"/>\r\n" +
        "                </Key>\r\n" +
        "                <Property Name=\"RequestID\" Type=\"Edm.Int64\" Nullable=\"false\"/>\r\n" +
        "                <Property Name=\"DependsOn\" Type=\"Edm.Int64\" Nullable=\"false\"/>\r\n" +
        "            </EntityType>\r\n" +
        "            <EntityType Name=\"RequiredStream\">\r\n" +
        "                <Key>\r\n" +
        "                    <PropertyRef Name=\"EntitySet\"/>\r\n" +
        "                    <PropertyRef Name=\"StreamName\"/>\r\n" +
        "                    <PropertyRef Name=\"EntityKey\"/>\r\n" +
        "                </Key>\r\n" +
        "                <Property Name=\"EntityKey\" Type=\"Edm.String\" Nullable=\"false\" MaxLength=\"500\"/>\r\n" +
        "                <Property Name=\"EntitySet\" Type=\"Edm.String\" Nullable=\"false\" MaxLength=\"128\"/>\r\n" +
        "                <Property Name=\"StreamName\" Type=\"Edm.String\" Nullable=\"false\" MaxLength=\"128\"/>\r\n" +
        "            </EntityType>\r\n" +
        "            <EntityContainer Name=\"OfflineClientContainer\">\r\n" +
        "                <EntitySet Name=\"ClientInstances\" EntityType=\"Self.ClientInstance\"/>\r\n" +
        "                <",
        "EntitySet Name=\"DownloadedKeys\" EntityType=\"Self.DownloadedKey\"/>\r\n" +
        "                <EntitySet Name=\"DownloadQueries\" EntityType=\"Self.DownloadQuery\"/>\r\n" +
        "                <EntitySet Name=\"DownloadStreams\" EntityType=\"Self.DownloadStream\"/>\r\n" +
        "                <EntitySet Name=\"GeneratedKeys\" EntityType=\"Self.GeneratedKey\"/>\r\n" +
        "                <EntitySet Name=\"KeySequences\" EntityType=\"Self.KeySequence\"/>\r\n" +
        "                <EntitySet Name=\"OfflineLinks\" EntityType=\"Self.OfflineLink\"/>\r\n" +
        "                <EntitySet Name=\"OfflineStreams\" EntityType=\"Self.OfflineStream\"/>\r\n" +
        "                <EntitySet Name=\"PendingRequests\" EntityType=\"Self.PendingRequest\"/>\r\n" +
        "                <EntitySet Name=\"PendingStreams\" EntityType=\"Self.PendingStream\"/>\r\n" +
        "                <EntitySet Name=\"RequestDependencies\" EntityType=\"Self.RequestDependency\"/>\r\n" +
        "                <EntitySet Name=\"RequiredStreams\" EntityType=\"Self.RequiredStream\"/>\r\n" +
        "            </EntityContainer>\r\n" +
        "        </Schema>\r\n" +
        "    </edmx:DataServices>\r\n" +
        "</edmx:Edmx>\r\n"});
    
    private StringList dynamicIndexes = new StringList();
    private DoubleMap responseTimeEstimates = new DoubleMap();

    private TasksInProgress downloadTasks = new TasksInProgress();
    private ObjectMap streamDownloadTimes = new ObjectMap();
    
    private DownloadGroupMap downloadGroups = new DownloadGroupMap();
    private DownloadPhaseMap downloadPhases = new DownloadPhaseMap();
    /**
     * One field per DownloadQuery property in the schema, nine in all. QueryName alone is the key,
     * so two download queries cannot share a name.
     */
    private EntitySet downloadQuerySet_;
    private EntityType downloadQueryType_;
    private Property DQ_deltaLinkProperty_;
    private Property DQ_entityKeyProperty_;
    private Property DQ_entitySetProperty_;
    private Property DQ_hasExpandProperty_;
    private Property DQ_parentNameProperty_;
    private Property DQ_queryIDProperty_;
    private Property DQ_queryNameProperty_;
    private Property DQ_requestURLProperty_;
    private Property DQ_withStreamsProperty_;
    
    private DownloadQueryList deferredQueryList = new DownloadQueryList();
    private boolean processingDeferredQueryList = false;

    /**
     * volatile covers only the reference. A thread sees a newly assigned batch, but changes made
     * inside the batch get no visibility guarantee from this keyword.
     */
    private volatile RequestBatch streamDownloadBatch_ = new RequestBatch();

    /**
     * These switches start false and are volatile, so a write on one thread is seen by others
     * without a lock. A read followed by a write on them is still not atomic.
     */
    private volatile boolean autoRefreshEntitiesAfterRestart_ = false;
    private volatile boolean allEntitySets_downloadQueriesCanOverlap_ = false;
    private volatile boolean allEntitySets_downloadWithoutDeltaLinks_ = false;
    private volatile boolean allEntitySets_noDefaultEntityDownload_ = false;
    private volatile boolean allEntitySets_noDefaultStreamDownload_ = false;
    
    private volatile OperationProgress lastProgress_ = null;
    /**
     * No initializer, so this stays null until assigned. lastProgress_ likewise starts null.
     */
    private volatile BinarySemaphore progressDone_;
    private ObjectList mandatoryProgress = new ObjectList();
    private ReentrantMutex mandatoryProgressMutex = new ReentrantMutex();

    private Object offlineParameters_;
    
    /**
     * DownloadedKey is keyed by EntitySet, EntityKey and QueryID together, so the same entity can
     * have one row for each query that downloaded it.
     */
    private EntitySet DK_downloadedKeySet_;
    private EntityType DK_entityType_;
    private Property DK_entityKeyProperty_;
    private Property DK_entitySetProperty_;
    private Property DK_queryIDProperty_;
    /**
     * KeySequence rows are keyed by Name. NextKey is Int64, matching the Int64 OfflineKey columns
     * of GeneratedKey and PendingStream.
     */
    private EntitySet KS_entitySet_;
    private EntityType KS_entityType_;
    private Property KS_nameProperty_;
    private Property KS_nextKeyProperty_;
    /**
     * OfflineLink is keyed by source, link property, target and RequestID, so the same link may
     * have one row per request. IsDeleted is outside the key and cannot tell two rows apart.
     */
    private EntitySet offlineLinkSet_;
    private EntityType offlineLinkType_;
    private Property OL_sourceEntityProperty_;
    private Property OL_linkPropertyProperty_;
    private Property OL_targetEntityProperty_;
    private Property OL_requestIDProperty_;
    private Property OL_isDeletedProperty_;
    private EntitySet downloadStreamSet_;
    private EntityType downloadStreamType_;
    /**
     * Static, so one cached document is shared by every instance of this class and every thread
     * that reaches it. Nothing in this declaration synchronizes access to it.
     */
    private static CsdlDocument cachedEventMetadata;
    private EntitySet offlineStreamSet_;
    private EntityType offlineStreamType_;
    private EntitySet pendingStreamSet_;
    private EntityType pendingStreamType_;
    private EntitySet requiredStreamSet_;
    private EntityType requiredStreamType_;
    /**
     * DownloadStream is keyed by EntitySet, StreamName and EntityKey. QueryName is outside the
     * key, so a stream has a single row whichever query named it.
     */
    private Property DS_entityKeyProperty_;
    private Property DS_entitySetProperty_;
    private Property DS_queryNameProperty_;
    private Property DS_streamNameProperty_;
    private Property OS_entitySetProperty_;
}
