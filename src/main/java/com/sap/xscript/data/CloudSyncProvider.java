package com.sap.xscript.data;

import com.sap.xscript.core.Action0;
import com.sap.xscript.core.Assert;
import com.sap.xscript.core.BinarySemaphore;
import com.sap.xscript.core.BlockingQueue;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.ClassName;
import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.CountdownLatch;
import com.sap.xscript.core.CurrentThread;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.DecimalFunction;
import com.sap.xscript.core.DoubleDefault;
import com.sap.xscript.core.DoubleFunction;
import com.sap.xscript.core.DoubleMath;
import com.sap.xscript.core.ErrorFunction;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.InstanceLogger;
import com.sap.xscript.core.IntDefault;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.Logger;
import com.sap.xscript.core.LoggerFactory;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.LongMath;
import com.sap.xscript.core.MapIteratorFromObject;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.MutableDouble;
import com.sap.xscript.core.NullableBoolean;
import com.sap.xscript.core.NullableDouble;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NullableLong;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.NumberParser;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.ReentrantMutex;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringConstant;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.SystemClock;
import com.sap.xscript.core.SystemEnvironment;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedMapFromObject;
import com.sap.xscript.core.UntypedMapFromString;
import com.sap.xscript.core.UsageException;
import com.sap.xscript.csdl.CsdlCompatibilityChecker;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.csdl.CsdlParser;
import com.sap.xscript.file.FileManager;
import com.sap.xscript.file.TextFileReader;
import com.sap.xscript.file.TextFileWriter;
import com.sap.xscript.http.HttpAddress;
import com.sap.xscript.http.HttpCookies;
import com.sap.xscript.http.HttpException;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.http.HttpRequest;
import com.sap.xscript.json.JsonArray;
import com.sap.xscript.json.JsonElement;
import com.sap.xscript.json.JsonNumber;
import com.sap.xscript.json.JsonObject;
import com.sap.xscript.json.JsonOrderedObject;
import com.sap.xscript.json.JsonPretty;
import com.sap.xscript.json.JsonString;
import com.sap.xscript.json.JsonValue;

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
    static final String ORIGINAL_ROW_VERSION = DOWNLOAD_ROW_VERSION;
  // Thus far these are exactly the same
    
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

    /**
     * Response time estimates by key. Only keys starting with "$" are written out by
     * saveTimeEstimates.
     */
    private DoubleMap responseTimeEstimates = new DoubleMap();


/**
 * Tasks here are cancelled together by cancelDownload, and those in uploadTasks by cancelUpload.
 */
private TasksInProgress downloadTasks = new TasksInProgress();


    // download time statistics, keyed by entity set name or by "entitySet/streamProperty"
    private ObjectMap streamDownloadTimes = new ObjectMap();

  /**
   * Both maps start empty rather than null, so setPhasesAndOrders can iterate them before any
   * phase or group is defined.
   */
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


    /**
     * Download query toplevel entity set name.
     */
    private Property DQ_entitySetProperty_;


    /**
     * True if the query has an expand clause.
     */
    private Property DQ_hasExpandProperty_;

    private Property DQ_parentNameProperty_;


    /**
     * Download query ID.
     */
    private Property DQ_queryIDProperty_;

    private Property DQ_queryNameProperty_;


    /**
     * An HTTP URL using odata syntax.
     */
    private Property DQ_requestURLProperty_;

    private Property DQ_withStreamsProperty_;


    /// <summary>
    /// Download queries that are deferred until metadata is present.
    /// </summary>
    private DownloadQueryList deferredQueryList = new DownloadQueryList();


    /**
     * True only while processDeferredQueries is walking its snapshot.
     */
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

    /**
     * Configuration flags are volatile because their setters write without a lock, and volatile
     * makes those writes visible to other threads.
     */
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



// ----------------------------------------------------------------
// Key metadata

private Property OS_entityKeyProperty_;

private Property OS_streamNameProperty_;

private Property OS_streamDataProperty_;

private Property OS_errorStatusProperty_;

private Property OS_errorMessageProperty_;


// ----

private Property PS_entitySetProperty_;

private Property PS_entityKeyProperty_;

private Property PS_offlineKeyProperty_;

private Property PS_requestIDProperty_;

private Property PS_streamNameProperty_;

private Property PS_streamDataProperty_;

private Property RS_entityKeyProperty_;

private Property RS_entitySetProperty_;

private Property RS_streamNameProperty_;



// ----------------------------------------------------------------

private volatile boolean timeEstimatesLoaded_ = false;

  /**
   * Settings like this one are written by plain setters without a lock. volatile is what makes a
   * new value visible to threads that read it later.
   */
  private volatile boolean autoSaveEstimates_ = true;

private volatile String timeEstimatesFile_;


private TasksInProgress uploadTasks = new TasksInProgress();

  /**
   * Static, so one flag is shared by every provider in the process. volatile makes a change from
   * one thread visible to the others.
   */
  private static volatile boolean ENABLED_ = true;


    /**
     * This is static, so it is one slot per thread shared by every CloudSyncProvider instance.
     * getCurrent returns whichever provider last set it on this thread.
     */
    private static com.sap.xscript.core.ThreadLocal current_ = new com.sap.xscript.core.ThreadLocal();


private SQLDatabaseProvider _offlineStore_;

private OnlineODataProvider _onlineProvider_;

private SyncOptions _downloadOptions = new SyncOptions();

private SyncOptions _uploadOptions = new SyncOptions();

private Action0 _mergeAction_;

private boolean _hasMergeAction = false;

private volatile boolean _fastOpened_ = false;

private boolean _remoteRegistration = false;

private boolean _initialized = false;

private boolean _opened = false;

private boolean _opening = false;

private ReentrantMutex _syncMutex = new ReentrantMutex();

/**
 * Starts true and is cleared by alterEntitySets when any entity set has streams.
 */
private boolean noDownloadableEntitySetsHaveStreams_ = true;

static final Logger staticLogger = LoggerFactory.getLogger("sap.xs.odata.offline");

private Logger logger_;

private volatile OfflineRequestQueue requestQueue_;

private boolean refreshCanDoAnything_ = false;

private boolean onlineSetup_ = false;


// ----------------------------------------------------------------
// User handling

private volatile String currentUser_;


// ----------------------------------------------------------------
// Public properties controlling behavior

private volatile boolean forceUploadOnUserSwitch_ = false;

private volatile boolean forceDownloadOnUserSwitch_ = false;

private volatile boolean autoInitialDownload_ = false;

private volatile boolean autoRegisterClient_ = true;

private volatile boolean autoRefreshEntities_ = true;

private volatile DayTimeDuration autoRefreshInterval_ = DayTimeDuration.of(1, 1, 0, 0, 0);

private volatile boolean autoRefreshMetadata_ = true;

private volatile String clientMetadataFile_ = null;

private volatile boolean batchEntityDownloads_ = true;

private volatile boolean batchStreamDownloads_ = true;

private volatile boolean batchEntityUploads_ = true;

private volatile boolean batchStreamUploads_ = true;

private volatile boolean combineLocalDeletes_ = true;

private volatile boolean combineLocalUpdates_ = true;

private volatile boolean downloadInBackground_ = false;

  /**
   * Defaults: a queue capacity of 100 and 10 entity download threads, unless the matching setters
   * override them.
   */
  private volatile int downloadQueueCapacity_ = 100;

private volatile int entityDownloadThreads_ = 10;

private volatile int streamDownloadThreads_ = 10;

private volatile boolean uploadInBackground_ = false;

private volatile int uploadIterationSize_ = 5_000_000;

private volatile int uploadWorkerThreads_ = 10;

private volatile boolean persistDownloadedEntities_ = true;

private volatile boolean persistDownloadedStreams_ = true;

private volatile boolean preferCompactResponses_ = true;

private volatile boolean sendRepeatableRequests_ = true;

private volatile boolean throwUploadFailures_ = true;

private volatile boolean traceUploadFailures_ = false;

private volatile boolean emulateBindOperations_ = false;

private volatile boolean emulateLinkOperations_ = false;

private volatile boolean enableStatementBatching_ = false;

private volatile MetadataListener metadataListener_;

private volatile ProgressListener progressListener_;



public CloudSyncProvider(OnlineODataProvider onlineProvider) {
  // A null store makes the other constructor derive a default store.
  this(onlineProvider, null);
}


public CloudSyncProvider(OnlineODataProvider onlineProvider, SQLDatabaseProvider offlineStore) {
  SQLDatabaseProvider storeInUse;
  String serviceName;
  String databaseURL;

  set_onlineProvider(onlineProvider);

  // A store passed in is used as given; otherwise one is derived from the online service name.
  if (offlineStore != null) { set_offlineStore(offlineStore); }
  else {
    serviceName = onlineProvider.getServiceName();
    databaseURL = null;
    // Example: service name "Sales" gives "jdbc:h2:~/Sales.h2", a store in the user's home
    // directory.
    databaseURL = CharBuffer.join3("jdbc:h2:~/", serviceName, ".h2");
    set_offlineStore(new SQLDatabaseProvider(serviceName, databaseURL));
  }

  storeInUse = get_offlineStore();
  setLogger(new InstanceLogger(storeInUse.getServiceName(), staticLogger));

  // Automatically enable cached metadata for online providers
  {
    ServiceOptions serviceOptions;
    
    serviceOptions = onlineProvider.getServiceOptions();
    // ORs in one more flag while keeping the CSDL options already set.
    serviceOptions.setCsdlOptions(serviceOptions.getCsdlOptions() | 0x2000000);
    serviceOptions.setCacheMetadata(true);
    // A metadata file already chosen by the caller is kept.
    if (serviceOptions.getMetadataFile() == null) { serviceOptions.setMetadataFile(metaFileName(".csdl.cache.xml")); }
    serviceOptions.setMetadataChangesFile(metadataChangesFile());
  }

  // Set SQL DB options
  {
    StorageOptions storageOptions;
    
    storageOptions = storeInUse.getStorageOptions();
    storageOptions.setDefaultLength(5000);
    storageOptions.setPoolConnections(true);
    storageOptions.setStoreBackendEtag(true);

    storeInUse.setEnableRowVersioning(true);
    storeInUse.setMaintainVersionColumns(true);

    // The store keeps client-provided keys and does not read rows back after create or update.
    storeInUse.setUseClientProvidedKeys(true);
    storeInUse.setSelectAfterCreate(false);
    storeInUse.setSelectAfterUpdate(false);
    
  }
}



static boolean ENABLED() { return ENABLED_; }



/**
 * For each navigation property that has a value, records offline links to the children that are
 * bindings. A deleted child passes its deleted flag for both flags.
 */
void addBindingLinks(EntityValue entity, long requestID) {
  EntityType entityType;
  PropertyList property_list; int property_count; int property_index; Property property;
  EntityValueList childList; int child_count; int child_index; EntityValue child;
  boolean isDeleted;
  EntityValue singleChild; boolean singleIsDeleted;
  
  entityType = entity.getEntityType();
  property_list = entityType.getNavigationProperties();
  property_count = property_list.length();
  for (property_index = 0; property_index < property_count; property_index++) {
    property = property_list.get(property_index);

    if (!entity.hasDataValue(property)) { continue; }
    if (property.isCollection()) {
      
        childList = property.getEntityList(entity);
        child_count = childList.length();
        for (child_index = 0; child_index < child_count; child_index++) {
          child = childList.get(child_index);

          if (child.isBinding()) {
            isDeleted = child.isDeleted();
            createOfflineLinks(entity, property, child, requestID, isDeleted, isDeleted); 
          }
        }

    } else {
      
      singleChild = property.getNullableEntity(entity);
      if (singleChild != null && singleChild.isBinding()) {
        
        singleIsDeleted = singleChild.isDeleted();
        createOfflineLinks(entity, property, singleChild, requestID, singleIsDeleted, singleIsDeleted); 

      }
    }

  }
}



/**
 * Walks the expand tree of a query recursively. It collects the local name of every entity set
 * reached through a bound navigation property and maps it to queryName. A set reached by several
 * queries keeps the last queryName set.
 */
private void addContainmentTargets(String queryName, DataQuery dataQuery, EntitySet entitySet, StringSet targetSets, StringMap targetRefs) {
  ExpandItemList expandItems; int expandItem_count; int expandItem_index; ExpandItem expandItem;
  EntitySet targetSet;
  Property property;
  EntitySet resolvedSet;
  DataQuery nestedQuery;
  
  // A query without expand items is treated as having none, which ends the recursion.
  expandItems = Default_empty_ExpandItemList.ifNull(dataQuery.getExpandItems());
  expandItem_count = expandItems.length();
  for (expandItem_index = 0; expandItem_index < expandItem_count; expandItem_index++) {
    expandItem = expandItems.get(expandItem_index);

    property = expandItem.toProperty();
    // Expand items that are not navigation properties, or that have no path binding, add nothing
    // and are not descended into.
    if (property == null || !property.isNavigation()) { continue; }

    targetSet = entitySet.getPathBindings().get(property.getName());
    if (targetSet == null) { continue; }
    
    resolvedSet = targetSet;
    targetSets.add(resolvedSet.getLocalName());
    targetRefs.set(resolvedSet.getLocalName(), queryName);
        
    nestedQuery = expandItem.getQuery();
    if (nestedQuery != null) { addContainmentTargets(queryName, nestedQuery, resolvedSet, targetSets, targetRefs); }
  }
    
}



private void addEventToHistory(JsonObject event, String file, RuntimeException error) {
  addEventToHistory(event, file, error, true);
}


private void addEventToHistory(JsonObject event, String file, RuntimeException error, boolean alsoToHistoryFile) {
  String currentFile;
  GlobalDateTime started;
  GlobalDateTime finished;
  DayTimeDuration duration;
  String user;
  String line;
  TextFileWriter writer;
    
  // Tracks which file is being written, so the error message names the file that failed.
  currentFile = file;

  // Any failure, including an unparseable "started" value, is only logged. Recording an event
  // never throws to the caller.
  try {

    started = NullableObject.getValue(GlobalDateTime.parse(event.getString("started")));
    finished = GlobalDateTime.now();
    // The difference is in days, the duration is built from seconds
    duration = DayTimeDuration.ofDouble(finished.minus(started) * 86400.0);
    event.setString("finished", finished.toString());
    event.setString("duration", duration.toString());

    user = getCurrentUser();
    if (user != null) { event.setString("user", user); }

    if (error != null) { event.setString("error", ErrorFunction.toString(error)); }

    line = CharBuffer.join2(ObjectFunction.toString(event), "\n");
    TextFileWriter.writeFile(currentFile, line);

    if ( alsoToHistoryFile ) {
      // Reassigned before the append, so a failure here is reported against the history file.
      currentFile = eventHistoryFile();
      writer = TextFileWriter.append(currentFile);
      writer.writeString(line);
      writer.close();
    }
    
  } catch (RuntimeException error2) {
    
    DebugConsole.error(CharBuffer.join2("Cannot save event to history file: ", currentFile), error2);

  }

}



/**
 * The list is only touched while holding mandatoryProgressMutex.
 */
private void addMandatoryProgress(OperationProgress progress) {
  mandatoryProgressMutex.lock();
  ObjectList mandatory = mandatoryProgress;
  mandatory.add(progress);
  mandatoryProgressMutex.unlock();
}



/**
 * Parses CSDL text and registers each of its entity sets as a database table under its key, marked
 * as removable.
 */
private void addSystemTables(String file, String text) {
  CsdlParser parser;
  CsdlDocument csdl;
  EntitySetMap.EntryList entries; int entry_count; int entry_index; EntitySetMap.Entry entry;
  String targetPath;
  EntitySet entitySet;
  
  parser = new CsdlParser();
  csdl = parser.parse(text, file);

  entries = csdl.getEntitySets().entries();
  entry_count = entries.length();
  for (entry_index = 0; entry_index < entry_count; entry_index++) {
    entry = entries.get(entry_index);
    
      entitySet = entry.getValue();

      // The system sets are looked up by target path ("namespace.Container/Set").
      targetPath = entitySet.getTargetPath();
      getMetadata().getDatabaseTables().set(targetPath, entitySet);

      entitySet.setCanBeRemoved(true);

  }

}



// ----------------------------------------------------------------

void adjustOfflineLinks(EntityValue entity, long offlineKey) {
  // Rewrites stored offline links that name this entity by its offline key so they name it by its
  // entity key instead. The entity must not have a system key yet, as the assertion requires.
  CsdlDocument metadata;
  SQLDatabaseProvider offlineStore;
  EntityValue entityWithOfflineKey;
  String urlWithOfflineKey;
  String urlWithEntityKey;
  EntityValueList sourceLinks; int sourceLink_count; int sourceLink_index; EntityValue sourceLink;
  EntityValue updatedSourceLink;
  EntityValueList targetLinks; int targetLink_count; int targetLink_index; EntityValue targetLink;
  EntityValue updatedTargetLink;
  
  metadata = getMetadata();
  
  {
    DataContext context;
    
    context = new DataContext(metadata);

    offlineStore = getOfflineStore();
    Assert.isTrue(entity.getSystemKey() <= 0L, "/Users/home/buildagent/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/offline/CloudSyncProvider_linkFunctions.xs:167:5");

    // The copy differs from the entity only by the system key, so the two URLs below are the same
    // entity in its offline-key form and its entity-key form.
    entityWithOfflineKey = entity.copyEntity();
    entityWithOfflineKey.setNew(false);
    entityWithOfflineKey.setSystemKey(offlineKey);

    urlWithOfflineKey = QueryFormatter.formatCanonicalURL(entityWithOfflineKey, context);
    urlWithEntityKey = QueryFormatter.formatCanonicalURL(entity, context);

    // Find all links that use this entity as a source
    {
      
      sourceLinks = offlineStore.executeQuery(new DataQuery().from(getOfflineLinkSet()).filter(getOL_sourceEntityProperty().equal(urlWithOfflineKey))).getEntityList();
      sourceLink_count = sourceLinks.length();
      for (sourceLink_index = 0; sourceLink_index < sourceLink_count; sourceLink_index++) {
        sourceLink = sourceLinks.get(sourceLink_index);

        // The copy is taken before the delete so the link's values survive; the rewritten link is
        // created again only if its other end still contains "($", otherwise it is simply dropped.
        updatedSourceLink = sourceLink.copyEntity();
        updatedSourceLink.setNew(false);

        getOL_sourceEntityProperty().setString(updatedSourceLink, urlWithEntityKey);
        offlineStore.deleteEntity(sourceLink);
        if (StringFunction.includes(getOL_targetEntityProperty().getString(updatedSourceLink), "($")) { offlineStore.createEntity(updatedSourceLink); }

      }
    }

    // Find all links that use this entity as a target
    {
      
      targetLinks = offlineStore.executeQuery(new DataQuery().from(getOfflineLinkSet()).filter(getOL_targetEntityProperty().equal(urlWithOfflineKey))).getEntityList();
      targetLink_count = targetLinks.length();
      for (targetLink_index = 0; targetLink_index < targetLink_count; targetLink_index++) {
        targetLink = targetLinks.get(targetLink_index);

        // Same rule as for source links, with the roles of source and target swapped.
        updatedTargetLink = targetLink.copyEntity();
        updatedTargetLink.setNew(false);

        getOL_targetEntityProperty().setString(updatedTargetLink, urlWithEntityKey);
        offlineStore.deleteEntity(targetLink);
        if (StringFunction.includes(getOL_sourceEntityProperty().getString(updatedTargetLink), "($")) { offlineStore.createEntity(updatedTargetLink); }

      }
    }

  } 
}



// ----------------------------------------------------------------

private EntityValue afterCreatePatchProperties(EntityValue entity) {
  EntityType entityType;
  EntityValue retained;
  EntityValue defaults;
  PropertyList property_list; int property_count; int property_index; Property property;
  DataValue valueOfProperty;
  DataValue valueInDefaults;
  
  entityType = entity.getEntityType();

  retained = EntityValue.ofType(entityType);
  defaults = EntityValue.ofType(entityType); defaults.setDefaultValues();

  property_list = entityType.getStructuralProperties();
  property_count = property_list.length();
  for (property_index = 0; property_index < property_count; property_index++) {
    property = property_list.get(property_index);

    if (!property.isKey() && !property.isStream()) { 

      if (!entity.hasDataValue(property)) { continue; }

      valueOfProperty = entity.getDataValue(property);
      valueInDefaults = defaults.getDataValue(property);
      if (!DataEquality.singleton.equal(valueOfProperty, valueInDefaults)) { 
        retained.setDataValue(property, valueOfProperty); 
      }

    }
  }

  return retained;
}



/**
 * Adjusts the metadata for offline use. The credentials set is excluded from upload and download.
 * Having a registration set switches on remote registration. Every entity set keeps backend ETags,
 * offline state and an offline key, and stores streams separately.
 */
private void alterEntitySets() {
  CsdlDocument metadata;
  EntitySet credentialsSet;
  EntitySet registrationSet;
  EntitySetList entitySet_list; int entitySet_count; int entitySet_index; EntitySet entitySet;
  EntityType entityType;
  PropertyList property_list; int property_count; int property_index; Property property;
  
  metadata = getMetadata();

  credentialsSet = metadata.getLookupSets().get("ClientCredentialsSet"); 
  if (credentialsSet != null) {
            
      credentialsSet.setUploadable(false);
      credentialsSet.setDownloadable(false);

  }

  registrationSet = metadata.getLookupSets().get("ClientRegistrationSet"); 
  if (registrationSet != null) {
            
      _remoteRegistration = true;

  }

  entitySet_list = metadata.getEntitySets().values();
  entitySet_count = entitySet_list.length();
  for (entitySet_index = 0; entitySet_index < entitySet_count; entitySet_index++) {
    entitySet = entitySet_list.get(entitySet_index);

    entityType = entitySet.getEntityType();
    entitySet.setBackendETag(true);
    entitySet.setOfflineState(true);
    entitySet.setOfflineKey(true);

    property_list = entityType.getKeyProperties();
    property_count = property_list.length();
    for (property_index = 0; property_index < property_count; property_index++) {
      property = property_list.get(property_index);
      // Keys are never marked as generated, in line with the store using client-provided keys.
      property.setGeneratedKey(false);
    }

    entitySet.setStreamsAreSeparate(true);

    // Any entity set with streams clears the no-streams hint
    if (entityType.isMedia() || entityType.getStreamProperties().length() > 0) {
      setNoDownloadableEntitySetsHaveStreams(false);
    }
  }

}



private void associateKey(EntityValue downloadedEntity, DownloadQuery downloadQuery) {
  associateKey(downloadedEntity, downloadQuery, false);
}


/**
 * Keys are only recorded for entity sets whose download queries can overlap. With upsert, a key
 * and query ID pair that is already stored is not written again.
 */
private void associateKey(EntityValue downloadedEntity, DownloadQuery downloadQuery, boolean upsert) {
  SQLDatabaseProvider offlineStore;
  EntityValue dkEntity;
  
  // If there can be no overlapping queries then there is no need to store this key
  if (downloadedEntity.getEntitySet().getDownloadQueriesCanOverlap()) {

    offlineStore = getOfflineStore();

    dkEntity = EntityValue.ofType(getDK_entityType()).inSet(getDK_downloadedKeySet());
    getDK_entitySetProperty().setString(dkEntity, downloadedEntity.getEntitySet().getLocalName());
    getDK_entityKeyProperty().setString(dkEntity, entityKeyAsText(downloadedEntity));
    getDK_queryIDProperty().setInt(dkEntity, downloadQuery.getQueryID());

    // Do not store repeatedly the same key-queryID pairs
    if (upsert && offlineStore.executeQuery(new DataQuery().load(dkEntity)).getOptionalEntity() != null) { return; }

    // Without upsert the same pair may be created again, and conflicts are allowed on insert.
    dkEntity.setAllowConflicts(true);

    offlineStore.createEntity(dkEntity);

  }
}



@Override
public void cancelDownload() {
  // The result of cancelAll is ignored, so cancelling with nothing running is not an error.
  Ignore.valueOf_boolean(downloadTasks.cancelAll());
}


@Override
public void cancelPendingRequests(PendingRequestList requests) {
  mustBeOpen();
  SQLDatabaseProvider offlineStore;
  PendingRequestList pending;
  int request_count; int request_index; PendingRequest request;

  offlineStore = getOfflineStore();
  // The loop below always runs inside a transaction. Without one, this method re-enters itself
  // inside a transaction that holds the request queue lock.
  if (!offlineStore.inTransaction()) {
    
    transactionWithRequestQueueLock(() -> {
      cancelPendingRequests(requests);
    });
    return;
  }

  // A null list means cancel every queued request.
  pending = requests == null ? getQueuedRequests(null, null, null) : requests;
  request_count = pending.length();
  for (request_index = 0; request_index < request_count; request_index++) {
    request = pending.get(request_index);
    request.cancel();
    
  }
}


@Override
public void cancelUpload() {
  Ignore.valueOf_boolean(uploadTasks.cancelAll());
}



/**
 * Reads the metadata changes file as a JSON array of qualified type names and ignores items that
 * are not strings. Returns the entity sets whose entity type changed, directly or through a
 * property type.
 */
public EntitySetList changedEntitySets() {
  StringSet changedTypes;
  boolean isChanged;
  String file;
  String text;
  JsonArray json; int item_count; int item_index; JsonElement item;
  JsonString changedItem;
  int pass;
  String qualifiedPropertyTypeName;
  CsdlDocument metadata;
  EntitySetList result;
  EntitySetList entitySet_list; int entitySet_count; int entitySet_index; EntitySet entitySet;
  EntityType entityType;
  StructureTypeList structureTypes; int structureType_count; int structureType_index; StructureType structureType;
  PropertyList property_list; int property_count; int property_index; Property property;
  
  changedTypes = new StringSet();
  if (this.hasMetadataChanges()) {
            
      file = metaFileName(".metadata-changes"); 

      text = TextFileReader.readFile(file);
      json = JsonElement.parseArray(text);
      item_count = json.length();
      for (item_index = 0; item_index < item_count; item_index++) {
        item = json.get(item_index);

        if (!(item instanceof JsonString)) { continue; }
        
          changedItem = (JsonString) item; 

          changedTypes.add(changedItem.getValue());

      }
      
  }

  metadata = getMetadata();

  // Now propagate changes from types to types
  for(;;) {
    isChanged = false;
    for (pass = 1; pass <= 2; pass++) {
       
      // Complex types are checked before entity types, so an entity type sees complex types marked
      // earlier in the same iteration.
      structureTypes = pass == 1 ? StructureTypeList.share(metadata.getComplexTypes().values()) : StructureTypeList.share(metadata.getEntityTypes().values()); 
      structureType_count = structureTypes.length();
      for (structureType_index = 0; structureType_index < structureType_count; structureType_index++) {
        structureType = structureTypes.get(structureType_index);

        // Types already known as changed need no check
        if (changedTypes.has(structureType.getQualifiedName())) { continue; }

        property_list = structureType.getStructuralProperties();
        property_count = property_list.length();
        for (property_index = 0; property_index < property_count; property_index++) {
          property = property_list.get(property_index);

          qualifiedPropertyTypeName = property.getType().getName();
          if (changedTypes.has(qualifiedPropertyTypeName)) { 
            // Types can refer to other types so one change can have a domino effect
            isChanged = true;
            changedTypes.add(structureType.getQualifiedName());
            break;
          }
        }
      }

    }
  
    if (isChanged == false) { break; }
  }
  
  result = new EntitySetList();
  entitySet_list = metadata.getEntitySets().values();
  entitySet_count = entitySet_list.length();
  for (entitySet_index = 0; entitySet_index < entitySet_count; entitySet_index++) {
    entitySet = entitySet_list.get(entitySet_index);

    entityType = entitySet.getEntityType();
    // Entity sets whose entity type changed are reported
    if (changedTypes.has(entityType.getQualifiedName())) { 
      result.add(entitySet); 
    }
  }
  
  return result;
}


    /**
     * Records the streams required by an entity, or removes the stream bookkeeping of a deleted entity.
     */
    void checkRequiredStreams(EntityValue entity) {
        EntitySet entitySet = entity.getEntitySet();
        EntityType entityType = entity.getEntityType();
        // Entities with no media stream and no stream properties have no stream bookkeeping to
        // keep.
        if (!entityType.isMedia() && entityType.getStreamProperties().isEmpty()) {
            return;
        }
        if (entity.isDeleted()) {
            SQLDatabaseProvider offlineStore = getOfflineStore();
            String entitySetName = entitySet.getLocalName();
            String entityKeyText = entityKeyAsText(entity);
            // Remove any required streams for this entity.
            {
                DataQuery cleanupRequiredStreams = new DataQuery()
                        .from(getRequiredStreamSet())
                        .filter(getRS_entitySetProperty().equal(entitySetName)
                        .and(getRS_entityKeyProperty().equal(entityKeyText)));
                offlineStore.deleteByQuery(cleanupRequiredStreams);
            }
            // Per-entity download-stream records only apply when the set does not download streams
            // by default.
            if (!entitySet.getDownloadStreamsByDefault()) {
                {
                    DataQuery cleanupDownloadStreams = new DataQuery()
                            .from(getDownloadStreamSet())
                            .filter(getRS_entitySetProperty().equal(entitySetName)
                            .and(getRS_entityKeyProperty().equal(entityKeyText)));
                    EntityValueList cleanupDownloadEntities = offlineStore.executeQuery(cleanupDownloadStreams).getEntityList();
                    // A set, so each download query is deleted once even when several stream
                    // records name it.
                    StringSet downloadQueryNames = new StringSet();
                    {
                        int cleanupDownloadStream_count = cleanupDownloadEntities.length();
                        for (int cleanupDownloadStream_index = 0; (cleanupDownloadStream_index < cleanupDownloadStream_count); cleanupDownloadStream_index++) {
                            EntityValue cleanupDownloadStream = cleanupDownloadEntities.get(cleanupDownloadStream_index);
                            String queryName = getDS_queryNameProperty().getString(cleanupDownloadStream);
                            offlineStore.deleteEntity(cleanupDownloadStream);
                            downloadQueryNames.add(queryName);
                        }
                    }
                    StringList queryNameList = downloadQueryNames.values();
                    {
                        int queryNameCount = queryNameList.length();
                        for (int queryNameIndex = 0; (queryNameIndex < queryNameCount); queryNameIndex++) {
                            String queryName = queryNameList.get(queryNameIndex);
                            DataQuery cleanupDownloadQueries = new DataQuery()
                                    .from(getDownloadQuerySet())
                                    .filter(getDQ_queryNameProperty().equal(queryName));
                            offlineStore.deleteByQuery(cleanupDownloadQueries);
                        }
                    }
                }
            }
        } else {
            if (entityType.isMedia()) {
                streamRequired(entity, entity.getMediaStream());
            }
            {
                PropertyList property_list = entityType.getStreamProperties();
                int property_count = property_list.length();
                for (int property_index = 0; (property_index < property_count); property_index++) {
                    Property property = property_list.get(property_index);
                    StreamLink streamLink = entity.getStreamLink(property);
                    streamRequired(entity, streamLink);
                }
            }
        }
    }


    /**
     * Clear the data synchronization history.
     *
     * Calling this method will close the offline provider and delete persisted information about
     * the refresh history and data synchronization history.
     */
    @Override
    public void clear() {
        synchronized (this) {
            // Closing first means the store's files are not held by an open connection while they
            // are deleted.
            close();
            clearDeleteFile(metaFileName(".csdl.cache.time"));
            clearDeleteFile(metaFileName(".csdl.cache.xml"));
            SQLDatabaseProvider offlineStore = getOfflineStore();
            // Applying defaults makes the database file name available even if the store was never
            // opened.
            offlineStore.applyDefaultStorageOptions();
            String databaseFile = NullableString.getValue(offlineStore.getStorageOptions().getDatabaseFile());
            // For a name ending ".h2", the H2 files are the name plus a suffix, e.g. "app.h2"
            // gives "app.h2.mv.db" and "app.h2.trace.db".
            if (StringFunction.endsWith(databaseFile, ".h2")) {
                clearDeleteFile(CharBuffer.join2(databaseFile, ".mv.db"));
                clearDeleteFile(CharBuffer.join2(databaseFile, ".trace.db"));
            } else {
                clearDeleteFile(databaseFile);
            }
            clearDeleteFile(eventHistoryFile());
            clearDeleteFile(firstDownloadFile());
            clearDeleteFile(lastDownloadFile());
            clearDeleteFile(lastRefreshFile());
            clearDeleteFile(lastUploadFile());
            clearDeleteFile(metadataChangesFile());
            clearDeleteFile(pendingDownloadFile());
            clearDeleteFile(pendingUploadFile());
            clearDeleteFile(previousUserFile());
        }
    }


    /**
     * A missing file is not an error; it is only logged when request tracing is on.
     */
    private void clearDeleteFile(String file) {
        if (FileManager.fileExists(file)) {
            if (getTraceRequests()) {
                getLogger().debug(CharBuffer.join2("clear (file to delete): ", file));
            }
            FileManager.deleteFile(file);
        } else {
            if (getTraceRequests()) {
                getLogger().debug(CharBuffer.join2("clear (file not found): ", file));
            }
        }
    }


    /**
     * Close an opened offline store provider.
     */
    @Override
    public void close() {
        synchronized (this) {
            if (_opened) {
                SQLDatabaseProvider offlineStore = getOfflineStore();
                // An empty transaction is run under the request-queue lock before the connection
                // closes, unless the store is already in a transaction.
                if (!(offlineStore.inTransaction())) {
                    transactionWithRequestQueueLock(
                            () -> {
                            });
                }
                offlineStore.closeConnection();
                _opened = false;
                // Both open flags are reset, so a later open starts from a closed state.
                set_fastOpened(false);
            }
        }
    }


    // Combines the filters with "or", splitting the list in halves to keep the expression tree balanced.
    private QueryFilter combineFilters(FilterList filters) {
        // The list must hold at least one filter. With zero entries both halves are empty and the
        // recursion never reaches the single-filter case.
        int n = filters.length();
        if (n == 1) {
            return filters.first();
        }
        // For 5 filters, m is 2, giving (f0 or f1) or (f2 or (f3 or f4)), so the depth grows with
        // log n rather than n.
        int m = n / 2;
        FilterList left = filters.slice(0, m);
        FilterList right = filters.slice(m);
        return combineFilters(left).or(combineFilters(right));
    }


    private DataQuery convertPendingQuery(DataQuery query) {
        OfflineRequestQueue requestQueue = getRequestQueue();
        QueryConverter converter = _new1("pending request", "request queue");
        // Maps each PendingRequest property name onto its request-queue column. The capacity 7
        // matches the seven mappings.
        converter.setPropertyMap(
                new PropertyPathMap(7)
                .setThis(PendingRequest.changeSet.getName(), requestQueue.getAtomicityGroupProperty())
                .setThis(PendingRequest.customTag.getName(), requestQueue.getCustomTagProperty())
                .setThis(PendingRequest.httpMethod.getName(), requestQueue.getHttpMethodProperty())
                .setThis(PendingRequest.httpStatus.getName(), requestQueue.getStatusCodeProperty())
                .setThis(PendingRequest.requestID.getName(), requestQueue.getRequestIDProperty())
                .setThis(PendingRequest.requestURL.getName(), requestQueue.getRequestURLProperty())
                .setThis(PendingRequest.uploadGroup.getName(), requestQueue.getUploadGroupProperty()));
        DataQuery converted = new DataQuery().from(requestQueue.getPendingRequestSet());
        converted.setQueryFilter(converter.convertQueryFilter(query.getQueryFilter()));
        converted.setSortItems(converter.convertSortItems(query.getSortItems()));
        EntitySet entitySet = query.getEntitySet();
        // Restricts the result to pending requests for that entity set, matched by local name.
        if (entitySet != null) {
            converted.filter(requestQueue.getEntitySetProperty().equal(entitySet.getLocalName()));
        }
        Long offlineKey = query.getOfflineKey();
        if (offlineKey != null) {
            long offlineKeyValue = NullableLong.getValue(offlineKey);
            converted.withOfflineKey(offlineKeyValue);
        }
        return converted;
    }


    /**
     * Create a named download query in the offline provider.
     *
     * If metadata is not yet available, or the query has no entity set, the query is deferred.
     */
    @Override
    public void createDownloadQuery(String name, DataQuery query, boolean streams) {
        synchronized (this) {
            // Without metadata the entity set cannot be resolved yet, so the query is kept in the
            // deferred list and nothing else is checked.
            if (!(hasMetadata())) {
                DownloadQuery downloadQuery = _new2(query, streams, name);
                deferredQueryList.add(downloadQuery);
                return;
            }
            // The open check is skipped while the deferred list is being replayed.
            if (!(processingDeferredQueryList)) {
                mustBeOpen();
            }
            SQLDatabaseProvider offlineStore = getOfflineStore();
            // Re-enters this method inside a transaction holding the request-queue lock. The inner
            // call sees inTransaction() true and continues.
            if (!(offlineStore.inTransaction())) {
                transactionWithRequestQueueLock(() -> createDownloadQuery(name, query, streams));
                return;
            }
            // A query with no entity set is deferred, and the deferred list is processed at once.
            if (query.getEntitySet() == null) {
                DownloadQuery downloadQuery = _new2(query, streams, name);
                deferredQueryList.add(downloadQuery);
                processDeferredQueries();
                return;
            }
            downloadQueryCreate(name, query, streams);
            return;
        }
    }


    /**
     * Register an index for an entity set, given by entity set name and property paths.
     *
     * Must be called before the provider is opened.
     */
    public void createDynamicIndex(String entitySet, String item, String... items) {
        synchronized (this) {
            StringList rest_items = new StringList(items.length);
            for (String items_item : items) {
                rest_items.add(items_item);
            }
            // Indexes are created from this list during open, so registering one afterwards is
            // refused.
            if (_opened) {
                throw UsageException.withMessage("CloudSyncProvider.createDynamicIndex must be called before open() is called, not afterwards.");
            }
            StringList itemPaths = new StringList(1 + rest_items.length());
            itemPaths.add(item);
            {
                int other_count = rest_items.length();
                for (int other_index = 0; (other_index < other_count); other_index++) {
                    String other = rest_items.get(other_index);
                    itemPaths.add(other);
                }
            }
            // Stored as "Set[path1,path2]", e.g. "Orders" with "Customer/Name" and "Date" gives
            // "Orders[Customer/Name,Date]". createDynamicIndexes splits on the first "[", the
            // following "]" and ",", so names and paths must not contain those characters.
            String dynamicIndex = CharBuffer.join4(entitySet, "[", itemPaths.join(","), "]");
            dynamicIndexes.add(dynamicIndex);
        }
    }


    private void createDynamicIndexes() {
        synchronized (this) {
            CsdlDocument metadata = getMetadata();
            {
                StringList dynamicIndex_list = dynamicIndexes;
                int dynamicIndex_count = dynamicIndex_list.length();
                for (int dynamicIndex_index = 0; (dynamicIndex_index < dynamicIndex_count); dynamicIndex_index++) {
                    String dynamicIndex = dynamicIndex_list.get(dynamicIndex_index);
                    // Parses the text built by createDynamicIndex back into the entity set name
                    // and its comma-separated item paths.
                    String entitySetName = StringFunction.beforeFirst(dynamicIndex, "[");
                    StringList itemPaths = StringList.split(StringFunction.beforeFirst(StringFunction.afterFirst(dynamicIndex, "["), "]"), ",");
                    EntitySet entitySet = metadata.getEntitySet(entitySetName);
                    EntityType entityType = entitySet.getEntityType();
                    StringList nameParts = new StringList(itemPaths.length());
                    SortItemList sortItems = new SortItemList(itemPaths.length());
                    {
                        int itemPath_count = itemPaths.length();
                        for (int itemPath_index = 0; (itemPath_index < itemPath_count); itemPath_index++) {
                            String itemPath = itemPaths.get(itemPath_index);
                            // Only single-segment paths are looked up on the entity type, and the
                            // result is discarded. Multi-segment paths are not looked up here.
                            if (!(StringFunction.includes(itemPath, "/"))) {
                                Ignore.valueOf_any(entityType.getProperty(itemPath));
                            }
                            nameParts.add(makeNamePart(itemPath));
                            StringList pathSegments = StringList.split(itemPath, "/");
                            DataPath dataPath = DataPath.withSegments(62, pathSegments);
                            SortItem sortItem = SortItem.of(dataPath);
                            sortItems.add(sortItem);
                        }
                    }
                    String indexName = makeIndexName(nameParts);
                    EntitySet.Index index = _new3(indexName, sortItems);
                    // Removing an index of the same name first means registering the same paths
                    // twice replaces the index instead of adding a duplicate.
                    removeIfExisting(entitySet, indexName);
                    entitySet.getIndexes().add(index);
                }
            }
        }
    }


    /**
     * Creates a new entity in the offline store and queues the create request for upload.
     *
     * The values of navigation properties determine the links that are created from the new entity.
     */
    @Override
    public void createEntity(EntityValue entity, HttpHeaders headers, RequestOptions options) {
        EntityType entityType = entity.getEntityType();
        if (entityType.isMedia()) {
            throw DataServiceException.withMessage("A media entity must be created by the createMedia function, not by the createEntity function.");
        }
        mustBeOpen();
        SQLDatabaseProvider offlineStore = getOfflineStore();
        // Re-enters inside a transaction holding the request-queue lock. The inner call sees
        // inTransaction() true and continues.
        if (!(offlineStore.inTransaction())) {
            transactionWithRequestQueueLock(() -> createEntity(entity, headers, options));
            return;
        }
        // An entity in error state that is neither new nor already created is retried as an
        // update, not a create.
        if (((entity.getInErrorState() && !(entity.isNew()))) && !(entity.isCreated())) {
            updateEntity(entity, headers, options);
            return;
        }
        // Ensure EntitySet exists
        getMetadata().resolveEntity(entity);
        EntitySet entitySet = entity.getEntitySet();
        // The normal path runs unless the entity is a draft or client-only, but a set
        // no-local-cascade flag forces it. The recursive call below relies on this after moving
        // the related entities out.
        if (!(entity.isDraft() || entitySet.isClientOnly()) || entity.getNoLocalCascade()) {
            if (entity.isNew()) {
                // Only a new entity gets a fresh offline key. A non-new entity is accepted only
                // when retrying from error state; otherwise it already exists and a 409 is raised.
                entity.setSystemKey(nextOfflineKey(entitySet));
            } else if (!(entity.getInErrorState())) {
                throw DataServiceException.withStatus(409, CharBuffer.join3("Entity to be created already exists: ", entity.getCanonicalURL(), "."));
            }
            // Client-only entities are stored locally with defaults and never produce an upload
            // request.
            if (entitySet.isClientOnly()) {
                entity.setDefaultValues();
                offlineStore.createEntity(entity);
                entity.setLocal(true);
                return;
            }
            HttpHeaders requestHeaders = headers;
            String removeAfterUploadHeaderName = "OfflineOData.RemoveAfterUpload";
            String removeAfterUploadHeader = requestHeaders.get(removeAfterUploadHeaderName);
            // The header is removed from a copy, so the caller's headers stay unchanged and the
            // marker is not part of the captured request.
            if (removeAfterUploadHeader != null) {
                requestHeaders = requestHeaders.copy();
                Ignore.valueOf_boolean(requestHeaders.remove(removeAfterUploadHeaderName));
            }
            // The legacy header turns the flag on when its value is empty or "true". Any other
            // value leaves the decision to the request options.
            boolean removeAfterUploadLegacy = ((NullableString.hasValue(removeAfterUploadHeader, "")) || (NullableString.hasValue(removeAfterUploadHeader, "true")));
            boolean removeAfterUpload = ((!(options.getMustRetainCreates()))) || removeAfterUploadLegacy;
            OnlineODataProvider onlineProvider = getOnlineProvider();
            OfflineRequestQueue requestQueue = getRequestQueue();
            // Retrying a failed create drops its pending request and resets the entity to a new,
            // unsynchronized state before capturing a fresh request.
            if (entity.getInErrorState()) {
                requestQueue.deletePending(entity);
                entity.setBackendETag(null);
                entity.setOldEntity(null);
                entity.setOfflineState(0);
                entity.setSystemFlags(0);
                entity.setNew(true);
            }
            // For non-uploadable sets nothing is stored or queued on this path.
            if (!(entitySet.isUploadable())) {
                return;
            }
            boolean ok = false;
            try {
                entity.setNoLocalCascade(true);
                HttpRequest captureRequest = new HttpRequest();
                // The online provider builds its request into captureRequest through this option
                // copy, and that captured request is what gets queued.
                RequestOptions captureOptions = (options.copy()).beforeSend(captureRequest);
                EntityValue retainedBindings = retainBindings(entity);
                entity.setOfflineDeepCreate(offlineDeepCreate(entity));
                entity.setRemoveAfterUpload(removeAfterUpload);
                onlineProvider.createEntity(entity, requestHeaders, captureOptions);
                onlineProvider.takeSnapshotRecursively(entity);
                entity.setDefaultValues();
                offlineStore.createEntity(entity);
                EntityValue parentEntity = entity.getParentEntity();
                Property parentProperty = entity.getParentProperty();
                long requestID = (long)0;
                // With a parent, the create depends on the parent's queued requests and the parent
                // must already have a key. Without one, the flag passed to the queue is set only
                // when bindings exist.
                if ((parentEntity != null && parentProperty != null)) {
                    if (parentEntity.isNew()) {
                        throw DataServiceException.withMessage(CharBuffer.join5("Cannot create a new ", entity.getEntityType().getLocalName(), " related to a parent ", parentEntity.getEntityType().getLocalName(), " because the parent's primary key is unavailable."));
                    }
                    StringSet dependencySet = requestQueue.makeDependencySet(parentEntity);
                    requestQueue.addBindingDependencies(dependencySet, entity);
                    requestID = requestQueue.add(captureRequest, options, "createEntity", true, entity, null, dependencySet);
                    createOfflineLinks(parentEntity, parentProperty, entity, requestID, false, false);
                } else {
                    StringSet dependencySet = new StringSet();
                    requestQueue.addBindingDependencies(dependencySet, entity);
                    requestID = requestQueue.add(captureRequest, options, "createEntity", hasAnyBindings(retainedBindings), entity, null, dependencySet);
                }
                addBindingLinks(retainedBindings, requestID);
                ok = true;
            } finally {
                entity.setNoLocalCascade(false);
                if (ok) {
                    entity.setNew(false);
                    entity.setLocal(true);
                    entity.setCreated(true);
                    entity.setUpdated(false);
                    entity.setDeleted(false);
                }
            }
            return;
        }
        // Draft or client-only entity: move the related entities out of the entity,
        // create the entity alone, then create the new related entities separately.
        EntityValue saveChildren = EntityValue.ofType(entityType);
        {
            PropertyList property_list = entityType.getNavigationProperties();
            int property_count = property_list.length();
            for (int property_index = 0; (property_index < property_count); property_index++) {
                Property property = property_list.get(property_index);
                if (entity.hasDataValue(property)) {
                    saveChildren.setDataValue(property, entity.getDataValue(property));
                    entity.unsetDataValue(property);
                }
            }
        }
        try {
            entity.setNoLocalCascade(true);
            // Re-enters createEntity with no-local-cascade set, so this call takes the normal path
            // for the entity alone.
            createEntity(entity, headers, options);
            if (entitySet.isClientOnly()) {
                EntityValue parentEntity = entity.getParentEntity();
                Property parentProperty = entity.getParentProperty();
                if (parentEntity != null && parentProperty != null) {
                    // Client-only entities have no queued request, so the parent link is made with
                    // request ID 0.
                    createOfflineLinks(parentEntity, parentProperty, entity, (long)0, false, false);
                }
            }
        } finally {
            entity.setNoLocalCascade(false);
        }
        // Move the related entities back into the entity.
        {
            PropertyList navigationPropertyList = entityType.getNavigationProperties();
            int navigationPropertyCount = navigationPropertyList.length();
            for (int navigationPropertyIndex = 0; (navigationPropertyIndex < navigationPropertyCount); navigationPropertyIndex++) {
                Property navigationProperty = navigationPropertyList.get(navigationPropertyIndex);
                if (saveChildren.hasDataValue(navigationProperty)) {
                    entity.setDataValue(navigationProperty, saveChildren.getDataValue(navigationProperty));
                    // Create the new related entities.
                    {
                        EntityValueList child_list = navigationProperty.getEntityList(entity);
                        int child_count = child_list.length();
                        for (int child_index = 0; (child_index < child_count); child_index++) {
                            EntityValue child = child_list.get(child_index);
                            if (child.isNew()) {
                                child.setParentEntity(entity);
                                child.setParentProperty(navigationProperty);
                                // Children of a draft are created as drafts too.
                                if (entity.isDraft()) {
                                    child.setDraft(true);
                                }
                                createEntity(child, HttpHeaders.empty, RequestOptions.none);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Create an index for an EntitySet.
     *
     * Must be called before the provider is opened.
     */
    public void createIndex(EntitySet entitySet, PropertyPath item, PropertyPath... items) {
        synchronized (this) {
            PropertyPathList rest_items = new PropertyPathList(items.length);
            for (PropertyPath items_item : items) {
                rest_items.add(items_item);
            }
            // Indexes are created from this list during open, so registering one afterwards is
            // refused.
            if (_opened) {
                throw UsageException.withMessage("CloudSyncProvider.createIndex must be called before open() is called, not afterwards.");
            }
            StringList nameParts = new StringList(1 + rest_items.length());
            SortItemList sortItems = new SortItemList(1 + rest_items.length());
            // Index names are built from the path text of each item, in the given order.
            nameParts.add(makeNamePart(item.toPath().toString()));
            sortItems.add(SortItem.of(item));
            {
                int other_count = rest_items.length();
                for (int other_index = 0; (other_index < other_count); other_index++) {
                    PropertyPath other = rest_items.get(other_index);
                    nameParts.add(makeNamePart(other.toPath().toString()));
                    sortItems.add(SortItem.of(other));
                }
            }
            String indexName = makeIndexName(nameParts);
            EntitySet.Index index = _new3(indexName, sortItems);
            // Removing an index of the same name first means registering the same paths twice
            // replaces the index instead of adding a duplicate.
            removeIfExisting(entitySet, indexName);
            entitySet.getIndexes().add(index);
        }
    }


    /**
     * Creating a link for a single-valued navigation property is done as a link update.
     */
    @Override
    public void createLink(EntityValue from, Property property, EntityValue to, HttpHeaders headers, RequestOptions options) {
        // A single-valued navigation property holds one target, so creating the link means
        // replacing it.
        if (!(property.isCollection())) {
            // One-to-one or many-to-one relationship.
            updateLink(from, property, to, headers, options);
            return;
        }
        mustBeOpen();
        // If either end is client-only, the links are only made locally with request ID 0 and
        // nothing is queued.
        if (from.getEntitySet().isClientOnly() || to.getEntitySet().isClientOnly()) {
            createOfflineLinks(from, property, to, (long)0, false, false);
            return;
        }
        SQLDatabaseProvider offlineStore = getOfflineStore();
        if (!(offlineStore.inTransaction())) {
            // Re-enters inside a transaction holding the request-queue lock. The inner call sees
            // inTransaction() true and continues.
            transactionWithRequestQueueLock(() -> createLink(from, property, to, headers, options));
            return;
        }
        OnlineODataProvider onlineProvider = getOnlineProvider();
        OfflineRequestQueue requestQueue = getRequestQueue();
        HttpRequest captureRequest = new HttpRequest();
        RequestOptions captureOptions = (options.copy()).beforeSend(captureRequest);
        onlineProvider.createLink(from, property, to, headers, captureOptions);
        // The queued request depends on the pending requests of both ends.
        long requestID = requestQueue.add(captureRequest, options, "createLink", true, from, null, requestQueue.makeDependencySet(from, to));
        createOfflineLinks(from, property, to, requestID, false, false);
    }


    @Override
    public void createMedia(EntityValue media, StreamBase stream, HttpHeaders requestHeaders,
            RequestOptions requestOptions) {
        mustBeOpen();

        var required = afterCreatePatchProperties(media);

        var sqlDB = getOfflineStore();
        if (!sqlDB.inTransaction()) {
            // Outside a transaction the call re-enters itself under the request-queue lock, so the
            // offline rows, the queued request and the pending stream are all written in one
            // transaction.
            transactionWithRequestQueueLock(() -> this.createMedia(media, stream, requestHeaders, requestOptions));
            return;
        }

        // Check if the client asked for the media entity to be removed after upload.
        var reqHeaders = requestHeaders;
        String removeAfterUploadHeader = reqHeaders.get("OfflineOData.RemoveAfterUpload");
        if (removeAfterUploadHeader != null) {
            // The marker header is removed from a copy, so it is not sent with the captured online
            // request.
            reqHeaders = reqHeaders.copy();
            reqHeaders.remove("OfflineOData.RemoveAfterUpload");
        }

        // The legacy header counts as set when its value is empty or "true"; any other value
        // leaves the decision to the request options.
        var removeAfterUploadLegacy = NullableString.hasValue(removeAfterUploadHeader, "")
                || NullableString.hasValue(removeAfterUploadHeader, "true");
        // Removal after upload happens unless the options say creates must be retained, or the
        // legacy header asks for it anyway.
        var removeAfterUpload = !requestOptions.getMustRetainCreates() || removeAfterUploadLegacy;

        var onlineProvider = this.getOnlineProvider();
        var serviceOptions = onlineProvider.getServiceOptions();
        var requestQueue = this.getRequestQueue();

        this.getMetadata().resolveEntity(media);
        var entitySet = media.getEntitySet();
        // Media in a non-uploadable set is resolved but nothing is stored or queued for it.
        if (!entitySet.isUploadable()) {
            return;
        }

        var ok = false;
        try {
            // Local cascade is off while this entity is written; the finally block turns it back
            // on even when a step throws.
            media.setNoLocalCascade(true);

            if (!media.isNew()) {
                throw DataServiceException.withStatus(409,
                        CharBuffer.join3("Entity to be created already exists: ", media.getCanonicalURL(), "."));
            }

            // The offline key is assigned before the online request is captured and before the
            // entity is stored offline.
            var docKey = this.nextOfflineKey(entitySet);
            media.setSystemKey(docKey);

            // Read entire stream into memory...
            var holder = ByteStream.fromStream(stream);
            // The stream is read fully into memory once, because the same bytes are needed twice:
            // for the captured online request and for the pending-stream row.
            var bytes = holder.readAndClose();

            var onlineRequest = new HttpRequest();
            var opts = requestOptions.copy().beforeSend(onlineRequest);
            var docCopy = this.retainBindings(media);

            media.setOfflineDeepCreate(this.offlineDeepCreate(media));
            media.setRemoveAfterUpload(removeAfterUpload);

            // Capture the online request for the media upload.
            onlineProvider.createMedia(media, ByteStream.fromBinary(bytes).withType(stream.getMediaType()),
                    reqHeaders, opts);

            // Store the created entity offline.
            sqlDB.createEntity(media, HttpHeaders.empty, RequestOptions.none);
            // The system key is read back after the offline create and kept on the pending-stream
            // row.
            long offlineKey = media.getSystemKey();

            long requestId;

            // Record the relation to the parent, if any.
            EntityValue parent = media.getParentEntity();
            Property relation = media.getParentProperty();

            // With no parent or no relation, the create depends only on the entity's own bindings.
            if (parent == null || relation == null) {
                var deps = new StringSet();
                requestQueue.addBindingDependencies(deps, media);

                requestId = requestQueue.add(
                        onlineRequest, requestOptions, "createMedia",
                        this.hasAnyBindings(docCopy), media, null, deps);
            } else {
                // A related create needs the parent's key for its dependency set and offline link,
                // so a parent that is still new is rejected.
                if (parent.isNew()) {
                    throw DataServiceException.withMessage(CharBuffer.join5("Cannot create a new ",
                            media.getEntityType().getLocalName(), " related to a parent ",
                            parent.getEntityType().getLocalName(),
                            " because the parent's primary key is unavailable."));
                }

                var deps = requestQueue.makeDependencySet(parent);
                requestQueue.addBindingDependencies(deps, media);

                requestId = requestQueue.add(
                        onlineRequest, requestOptions, "createMedia",
                        this.hasAnyBindings(docCopy), media, null, deps);

                // The link is tied to the request ID just queued, so it can later be found by that
                // request.
                this.createOfflineLinks(parent, relation, media, requestId, false, false);
            }

            // Record the stream data that is pending upload.
            var pendingStreamEntity = EntityValue.ofType(this.getPendingStreamType()).inSet(this.getPendingStreamSet());
            var setName = entitySet.getLocalName();
            var entityKey = this.entityKeyAsText(media);

            this.getPS_entitySetProperty().setString(pendingStreamEntity, setName);
            this.getPS_entityKeyProperty().setString(pendingStreamEntity, entityKey);
            this.getPS_offlineKeyProperty().setLong(pendingStreamEntity, offlineKey);
            this.getPS_requestIDProperty().setLong(pendingStreamEntity, requestId);
            this.getPS_streamNameProperty().setString(pendingStreamEntity,
                    media.getMediaStream().getStreamProperty().getName());

            // The set is flagged as having pending streams before the row is written.
            entitySet.threadSafeInitHasPendingStreams(true);

            sqlDB.createEntity(pendingStreamEntity);

            var streamLink = pendingStreamEntity.getStreamLink(this.getPS_streamDataProperty());
            sqlDB.uploadStream(pendingStreamEntity, streamLink,
                    ByteStream.fromBinary(bytes).withType(stream.getMediaType()));
        } finally {
            media.setNoLocalCascade(false);
        }

        // The follow-up update runs after the finally block. It uses "If-Match: *", so it is not
        // held back by an entity tag mismatch.
        if (serviceOptions.getPatchAfterCreateMedia() && this.updateAfterCreateMedia(media, required)) {
            var headers = new HttpHeaders().with("If-Match", "*");
            this.updateEntity(media, headers, RequestOptions.none);
            media.setCreated(true);
        }
    }


    /**
     * One row in the offline link set links a source key to a target key under a property name. It
     * carries the request ID and a deleted flag.
     */
    void createOfflineLink(String sourceKey, Property parentRelation, String childKey, long requestId,
            boolean isDelete) {
        var sqlDB = this.getOfflineStore();

        var entity = EntityValue.ofType(this.getOfflineLinkType()).inSet(this.getOfflineLinkSet());
        this.getOL_sourceEntityProperty().setString(entity, sourceKey);
        this.getOL_linkPropertyProperty().setString(entity, parentRelation.getName());
        this.getOL_targetEntityProperty().setString(entity, childKey);
        this.getOL_requestIDProperty().setLong(entity, requestId);
        this.getOL_isDeletedProperty().setBoolean(entity, isDelete);

        sqlDB.createEntity(entity);
    }


    void createOfflineLinks(EntityValue parent, Property parentRelation, EntityValue child, long requestId,
            boolean isDelete, boolean deleteOld) {
        var metadata = this.getMetadata();
        DataContext context = new DataContext(metadata);

        // An undefined type, or a deleted binding, means there is no real child. The child key
        // becomes "none" and no reverse link or child flag is written.
        var hasChild = !(child.getEntityType() == EntityType.undefined || child.isBinding() && child.isDeleted());
        var parentKey = QueryFormatter.formatCanonicalURL(parent, context);
        var childKey = hasChild ? QueryFormatter.formatCanonicalURL(child, context) : "none";

        EntityValueList oldLinks = EntityValueList.empty;
        if (deleteOld) {
            // For collections only the link to this child is replaced. For single-valued relations
            // every existing link from the parent on that property is removed.
            oldLinks = this.deleteOfflineLink(parentKey, parentRelation, parentRelation.isCollection() ? childKey : null);
        }

        this.createOfflineLink(parentKey, parentRelation, childKey, requestId, isDelete);

        // When the relation has a partner, the mirror links in the reverse direction are kept in
        // step: old ones are removed and a new one is added for a real child.
        var partnerProperty = this.offlineLinkPartner(parent, parentRelation);
        if (partnerProperty != null) {
            var count = oldLinks.length();
            for (var i = 0; i < count; ++i) {
                var link = oldLinks.get(i);

                var targetKey = this.getOL_targetEntityProperty().getString(link);
                this.deleteOfflineLink(targetKey, partnerProperty, parentKey);
            }

            if (hasChild) {
                this.createOfflineLink(childKey, partnerProperty, parentKey, requestId, isDelete);
            }
        }

        parent.getEntitySet().setOfflineLinks(true);
        if (hasChild) {
            child.getEntitySet().setOfflineLinks(true);
        }
    }


    /**
     * This is idempotent: at most one required-stream row exists per entity set, key and stream
     * name. A repeat call finds the row and writes nothing.
     */
    private void createRequiredStream(EntitySet set, String key, String streamName) {
        var sqlDB = this.getOfflineStore();
        var setName = set.getLocalName();

        DataQuery queryByKey = new DataQuery()
                .from(this.getRequiredStreamSet())
                .filter(this.getRS_entitySetProperty().equal(setName)
                        .and(this.getRS_entityKeyProperty().equal(key))
                        .and(this.getRS_streamNameProperty().equal(streamName)));

        var record = sqlDB.executeQuery(queryByKey).getOptionalEntity();
        if (record == null) {
            record = EntityValue.ofType(this.getRequiredStreamType()).inSet(this.getRequiredStreamSet());
            this.getRS_entitySetProperty().setString(record, setName);
            this.getRS_entityKeyProperty().setString(record, key);
            this.getRS_streamNameProperty().setString(record, streamName);

            set.threadSafeInitHasRequiredStreams(true);

            sqlDB.createEntity(record);
        }
    }


    /**
     * Related entities are attached to the clone as the same objects, not copies. Each attached
     * entity, and everything reachable from it, gets flag 1.
     */
    private void deepCopyNavigations(EntityValue source, EntityValue clone) {
        EntityType type = clone.getEntityType();
        PropertyList properties = type.getNavigationProperties();
        int propertyCount = properties.length();
        for (int i = 0; i < propertyCount; i++) {
            Property p = properties.get(i);
            if (!source.hasDataValue(p)) {
                continue;
            }

            if (p.isCollection()) {
                EntityValueList srcList = p.getEntityList(source);
                EntityValueList clnList = p.getEntityList(clone);

                int entityCount = srcList.length();
                for (int j = 0; j < entityCount; j++) {
                    EntityValue entity = srcList.get(j);
                    clnList.add(entity);

                    this.deepFlagRecursively(entity, 1);
                }
            } else {
                EntityValue srcEntity = p.getNullableEntity(source);
                if (srcEntity != null) {
                    p.setEntity(clone, srcEntity);

                    this.deepFlagRecursively(srcEntity, 1);
                }
            }
        }
    }


    /**
     * Flags are ORed in, so flags already set are kept. Recursion follows every navigation
     * property that holds data.
     */
    private void deepFlagRecursively(EntityValue entity, int flags) {
        entity.setSystemFlags(entity.getSystemFlags() | flags);

        EntityType type = entity.getEntityType();

        PropertyList properties = type.getNavigationProperties();
        int propertyCount = properties.length();
        for (int i = 0; i < propertyCount; i++) {
            Property p = properties.get(i);
            if (!entity.hasDataValue(p)) {
                continue;
            }

            if (p.isCollection()) {
                EntityValueList list = p.getEntityList(entity);

                int relatedCount = list.length();
                for (int j = 0; j < relatedCount; j++) {
                    EntityValue related = list.get(j);
                    this.deepFlagRecursively(related, flags);
                }
            } else {
                EntityValue related = p.getNullableEntity(entity);
                if (related != null) {
                    this.deepFlagRecursively(related, flags);
                }
            }
        }
    }


    @Override
    public void deleteByQuery(DataQuery query, HttpHeaders requestHeaders,
            RequestOptions requestOptions) {
        mustBeOpen();

        var sqlDB = this.getOfflineStore();
        if (!sqlDB.inTransaction()) {
            transactionWithRequestQueueLock(() -> this.deleteByQuery(query, requestHeaders, requestOptions));
            return;
        }

        // Each match goes through deleteEntity, so each gets its own local deletion entry and
        // queued request, all inside this one transaction.
        EntityValueList targets = sqlDB.executeQuery(query, requestHeaders, requestOptions).getEntityList();

        int targetCount = targets.length();
        for (int i = 0; i < targetCount; i++) {
            EntityValue entity = targets.get(i);
            this.deleteEntity(entity, HttpHeaders.empty, RequestOptions.none);
        }
    }


    @Override
    public void deleteDownloadQuery(String name) {
        synchronized(this) {
            // Before metadata is available, the deletion is only recorded in the deferred list and
            // applied later.
            if (!this.hasMetadata()) {
                var deleteEntry = _new4(true, name);
                this.deferredQueryList.add(deleteEntry);
                return;
            }

            // The open check is skipped while the deferred list is being replayed.
            if (!this.processingDeferredQueryList) {
                mustBeOpen();
            }

            var sqlDB = this.getOfflineStore();
            if (!sqlDB.inTransaction()) {
                transactionWithRequestQueueLock(() -> this.deleteDownloadQuery(name));
                return;
            }

            this.downloadQueryDelete(name);
        }
    }


    @Override
    public void deleteEntity(EntityValue entity, HttpHeaders requestHeaders,
            RequestOptions requestOptions) {

        // New entities are rejected before the open check; only entities that came from a query
        // can be deleted.
        if (entity.isNew()) {
            throw DataServiceException.withMessage(CharBuffer.join3("Cannot delete a new ",
                    entity.getEntityType().getLocalName(), ". Please use an entity returned by a query."));
        }

        this.mustBeOpen();

        var sqlDB = this.getOfflineStore();
        if (!sqlDB.inTransaction()) {
            this.transactionWithRequestQueueLock(() -> this.deleteEntity(entity, requestHeaders, requestOptions));
            return;
        }

        var metadata = this.getMetadata();
        metadata.resolveEntity(entity);

        var entitySet = entity.getEntitySet();
        // Client-only sets are deleted locally only. No request is queued, and offline links where
        // the entity is source or target are removed.
        if (entitySet.isClientOnly()) {
            sqlDB.deleteEntity(entity);

            entity.setLocal(true);

            var hasOfflineLinks = entitySet.hasOfflineLinks();
            if (hasOfflineLinks) {
                var context = new DataContext(this.getMetadata());
                var entityURL = QueryFormatter.formatCanonicalURL(entity, context);

                this.deleteOfflineLinks(entityURL, 0L);
            }

            return;
        }

        var onlineProvider = this.getOnlineProvider();
        var requestQueue = this.getRequestQueue();

        // In the error state, pending requests are dropped and the entity is reset to the latest
        // backend state. A system key of 0 then makes it a current entry.
        if (entity.getInErrorState()) {
            requestQueue.deletePending(entity);

            var latestQuery = new DataQuery().load(entity);

            // Attempt to download latest backend state of the entity.
            var latestState = executeQuery(latestQuery, HttpHeaders.empty, RequestOptions.none)
                .getOptionalEntity();

            if (latestState == null) {
                // Deleting a non-existent entity.
                throw DataServiceException.withStatus(404,
                        CharBuffer.join3("Entity to be deleted no longer exists: ", entity.getCanonicalURL(), "."));
            } else {
                // Update the entity object to clear any (local) state and reflect current backend state.
                entity.setBackendETag(latestState.getBackendETag());
                entity.setEntityTag(latestState.getEntityTag());
                entity.setOfflineState(0);
                entity.setOldEntity(latestState);
                entity.setSystemFlags(0);
                entity.setSystemKey(0L);
            }
        }

        // For a non-uploadable set nothing is recorded, though an error-state reset above may
        // already have happened.
        if (!entity.getEntitySet().isUploadable()) {
            return;
        }

        var ok = false;
        try {
            entity.setNew(false);
            entity.setLocal(true);
            entity.setNoLocalCascade(true);

            var systemKey = entity.getSystemKey();

            // Deletion entries need separate records, so reject entities that already have a deletion entry
            // or that are not a current entry.
            var alreadyDeleted = systemKey == -2L;
            var alreadyUpdated = systemKey == -1L;

            if (systemKey < 0L && !alreadyUpdated) {
                if (alreadyDeleted) {
                    throw DataServiceException.withMessage("Entity is already pending deletion, so cannot be deleted!");
                } else if (systemKey == -4L) {
                    throw DataServiceException.withMessage("The provided entity parameter represents the latest " +
                        "downloaded state of an entity, so is an incorrect object on which to call deleteEntity!");
                } else if (systemKey == -3L) {
                    throw DataServiceException.withMessage("The provided entity parameter represents the original " +
                        "state of an updated entity, so is an incorrect object on which to call deleteEntity!");
                } else {
                    throw DataServiceException.withMessage(CharBuffer.join2(CharBuffer.join2("Invalid system key (",
                            LongFunction.toString(systemKey)), ") for entity to be deleted!"));
                }
            }

            String rowVersion = this.nextRowVersion(entity);
            if (systemKey > 0L) {
                // Implement an optimisation for client-requested 'delete' requests of unpushed creates.
                // Cancel all pending requests related to this object.
                var allowDeleteOptimisation = requestOptions.getCanCombineRequests() && this.getCombineLocalDeletes();
                // When combining is allowed, an unpushed create is cancelled instead of queued.
                // Its pending requests go and the object reverts to a new, non-local entity. ok is
                // still set, so the finally block marks it deleted.
                if (allowDeleteOptimisation) {
                    var requestQueue2 = this.getRequestQueue();
                    requestQueue2.deletePending(entity);

                    entity.setEntityTag(null);
                    entity.setSystemKey(0L);
                    entity.setLocal(false);
                    entity.setNew(true);

                    ok = true;

                    return;
                }

                // Delete the local entry.
                sqlDB.deleteEntity(entity);
            } else if (alreadyUpdated) {
                // Delete previous update entry.
                sqlDB.deleteEntity(entity);

                entity.setEntityTag(rowVersion);
                entity.setSystemKey(-2L);

                // Create new delete entry.
                sqlDB.createEntity(entity);
            } else {
                // For a current entry, an original copy (key -3, tag W/"1") is kept before the
                // delete entry is written.
                var originalEntry = entity.copyEntity();
                originalEntry.setBackendETag(entity.getBackendETag());
                originalEntry.setEntityTag("W/\"1\"");
                originalEntry.setSystemKey(-3L);

                // Create an @original copy of entity.
                sqlDB.createEntity(originalEntry);

                // Delete previous entry.
                sqlDB.deleteEntity(entity);

                // Create new delete entry.
                entity.setEntityTag(rowVersion);
                entity.setSystemKey(-2L);
                sqlDB.createEntity(entity);
            }

            var onlineRequest = new HttpRequest();
            var opts = requestOptions.copy().beforeSend(onlineRequest);
            var localETag = entity.getEntityTag();

            // The online request must carry the backend ETag. The local row version is put back
            // after the request is queued.
            entity.setEntityTag(entity.getBackendETag());

            onlineProvider.deleteEntity(entity, requestHeaders, opts);
            onlineProvider.takeSnapshotRecursively(entity);

            requestQueue.add(onlineRequest, requestOptions, "deleteEntity", false, entity, null,
                requestQueue.makeDependencySet(entity));

            entity.setEntityTag(localETag);

            ok = true;
        } finally {
            entity.setNoLocalCascade(false);

            // Created, updated and deleted flags change only when the deletion was recorded or
            // combined away; a throw leaves them as they were.
            if (ok) {
                entity.setCreated(false);
                entity.setUpdated(false);
                entity.setDeleted(true);
            }
        }
    }


    @Override
    public void deleteLink(EntityValue from, Property relation, EntityValue to, HttpHeaders requestHeaders,
            RequestOptions requestOptions) {
        // A collection link can only be deleted for a defined target.
        if (relation.isCollection() && to.getEntitySet() == EntitySet.undefined) {
            throw UsageException.withMessage(CharBuffer.join5("The deleteLink function cannot be used with an undefined target entity for relationship '",
                    relation.getName(), "' in entity type '", from.getEntityType().getName(), "'."));
        }

        this.mustBeOpen();

        var clientIsSource = from.getEntitySet().isClientOnly();
        var clientIsTarget = to.getEntitySet().isClientOnly();
        // If either end is client-only, only the offline link is removed and no request is queued.
        // With no real target, every link on that relation from the source is removed.
        if (clientIsSource || clientIsTarget) {
            var context = new DataContext(this.getMetadata());

            var hasChild = !(to.getEntityType() == EntityType.undefined || to.isBinding() && to.isDeleted());
            var sourceURL = QueryFormatter.formatCanonicalURL(from, context);
            var targetURL = hasChild ? QueryFormatter.formatCanonicalURL(to, context) : null;

            this.deleteOfflineLink(sourceURL, relation, targetURL);
            return;
        }

        var sqlDB = this.getOfflineStore();
        if (!sqlDB.inTransaction()) {
            this.transactionWithRequestQueueLock(
                () -> this.deleteLink(from, relation, to, requestHeaders, requestOptions));
            return;
        }

        var onlineProvider = this.getOnlineProvider();
        var requestQueue = this.getRequestQueue();

        var onlineRequest = new HttpRequest();
        var options = requestOptions.copy().beforeSend(onlineRequest);

        onlineProvider.deleteLink(from, relation, to, requestHeaders, options);

        var requestId = requestQueue.add(onlineRequest, requestOptions, "deleteLink", true, from, null,
            requestQueue.makeDependencySet(from, to));

        // The deletion is recorded as a link row with the deleted flag set, after old links for
        // the pair are removed.
        this.createOfflineLinks(from, relation, to, requestId, true, true);
    }


    /**
     * A null child key matches every target for the parent and property. The deleted rows are
     * returned so callers can clear mirror links.
     */
    EntityValueList deleteOfflineLink(String parentKey, Property parentRelation, String childKey) {
        var sqlDB = this.getOfflineStore();

        var queryByParentAndProperty = new DataQuery()
                .from(this.getOfflineLinkSet())
                .filter(this.getOL_sourceEntityProperty().equal(parentKey)
                    .and(this.getOL_linkPropertyProperty().equal(parentRelation.getName())));

        if (childKey != null) {
            queryByParentAndProperty.filter(this.getOL_targetEntityProperty().equal(childKey));
        }

        EntityValueList affectedLinks = sqlDB.executeQuery(queryByParentAndProperty).getEntityList();
        int linkCount = affectedLinks.length();
        for (int i = 0; i < linkCount; i++) {
            EntityValue link = affectedLinks.get(i);
            sqlDB.deleteEntity(link);
        }

        return affectedLinks;
    }


    /**
     * Exactly one selector must be given: an entity URL with request ID 0, or no URL with a
     * non-zero request ID.
     */
    void deleteOfflineLinks(String entityURL, long requestId) {
        var sqlDB = this.getOfflineStore();

        if (entityURL != null) {
            Assert.isTrue(requestId == 0L,
                    "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/offline/CloudSyncProvider_linkFunctions.xs:281:9");

            // Links are removed both where the entity is the source and where it is the target.
            var deleteAsChild = new DataQuery().from(this.getOfflineLinkSet())
                .filter(this.getOL_sourceEntityProperty().equal(entityURL));

            var deleteAsParent = new DataQuery()
                .from(this.getOfflineLinkSet())
                .filter(this.getOL_targetEntityProperty().equal(entityURL));

            sqlDB.deleteByQuery(deleteAsChild);
            sqlDB.deleteByQuery(deleteAsParent);
        } else {
            Assert.isTrue(requestId != 0L,
                    "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/offline/CloudSyncProvider_linkFunctions.xs:291:9");

            var query = new DataQuery()
                .from(this.getOfflineLinkSet())
                .filter(this.getOL_requestIDProperty().equal(requestId));

            sqlDB.deleteByQuery(query);
        }
    }


    /**
     * This removes every pending-stream row queued under the given request ID.
     */
    void deletePendingStreams(long requestID) {
        var sqlDB = this.getOfflineStore();

        DataQuery deleteQuery = new DataQuery()
                .from(this.getPendingStreamSet())
                .filter(this.getPS_requestIDProperty().equal(requestID));

        sqlDB.deleteByQuery(deleteQuery);
    }


    /**
    A task in progress, with its cancel token and a latch that is counted down when it finishes.
    */
    static class TaskInProgress {
      private CancelToken cancelToken_;
      private CountdownLatch finishLatch_;

      /**
       * The latch starts at one, so a single countdown in TasksInProgress.remove releases every
       * waiter.
       */
      public TaskInProgress(CancelToken token) {
        this.finishLatch_ = new CountdownLatch(1, "TaskInProgress");
        this.setCancelToken(token);
      }

      public final CancelToken getCancelToken() {
        return CheckProperty.isDefined(this, "cancelToken", this.cancelToken_);
      }

      public final CountdownLatch getFinishLatch() {
        return this.finishLatch_;
      }

      public final void setCancelToken(CancelToken value) {
        this.cancelToken_ = value;
      }

      public final void setFinishLatch(CountdownLatch value) {
        this.finishLatch_ = value;
      }

    }


  /**
   * Outside a transaction the call re-runs itself inside one holding the request queue lock, so
   * queuing the request and creating the pending-stream row commit together or not at all.
   */
  @Override
  public void deleteStream(final EntityValue entity, final StreamLink link, final HttpHeaders headers, final RequestOptions options) {
    mustBeOpen();
    SQLDatabaseProvider offlineStore = getOfflineStore();
    if (!offlineStore.inTransaction()) {
      transactionWithRequestQueueLock(() -> deleteStream(entity, link, headers, options));
      return;
    }

    OnlineODataProvider onlineProvider = getOnlineProvider();
    OfflineRequestQueue requestQueue = getRequestQueue();
    EntitySet entitySet = entity.getEntitySet();
    long offlineKey = offlineKeyForStream(entity);
    HttpRequest captureRequest = new HttpRequest();
    RequestOptions captureOptions = options.copy().beforeSend(captureRequest);
    onlineProvider.deleteStream(entity, link, headers, captureOptions); // Capture the request
    // The queue gets the caller's original options; the copy with the beforeSend hook is used only
    // to capture the request.
    long requestID = requestQueue.add(captureRequest, options, "deleteStream", false, entity, null, requestQueue.makeDependencySet(entity)); // Add to queue
    EntityValue pendingStream = EntityValue.ofType(getPendingStreamType()).inSet(getPendingStreamSet());
    String entitySetName = entitySet.getLocalName();
    String entityKeyText = entityKeyAsText(entity);
    getPS_entitySetProperty().setString(pendingStream, entitySetName);
    getPS_entityKeyProperty().setString(pendingStream, entityKeyText);
    getPS_offlineKeyProperty().setLong(pendingStream, offlineKey);
    getPS_requestIDProperty().setLong(pendingStream, requestID);
    getPS_streamNameProperty().setString(pendingStream, link.getStreamProperty().getName());
    // The entity set is flagged before the pending-stream row is created.
    entitySet.threadSafeInitHasPendingStreams(true);
    offlineStore.createEntity(pendingStream);
  }


  /**
   * Removes locally stored entities that were loaded only by the deleted download query and that
   * no remaining query still covers.
   */
  private void deleteUnreferencedEntities(final DownloadQuery deletedQuery) {
    SQLDatabaseProvider offlineStore = getOfflineStore();
    // delete from offline db : select from offline db where entityset(<offlineKey>) AND not(where entityset(<planned non deleted offlineKey>))
    QueryFilter deletedFilter = deletedQuery.getQuery().getQueryFilter();
    EntitySet entitySet = deletedQuery.getQuery().getEntitySet();
    if (entitySet == null)
      throw DataServiceException.withMessage(CharBuffer.join2("Unknown entity set for deleteUnreferencedEntities: ", ObjectFunction.toString(deletedQuery)));

    entitySet = NullableObject.getValue(entitySet);
    DownloadQueryList remainingQueries = downloadQueryList(entitySet);
    // When queries can overlap, filters can't tell which query owns a row, so the per-query
    // downloaded key sets are compared instead.
    if (entitySet.getDownloadQueriesCanOverlap()) {
      DataContext dataContext = new DataContext(getMetadata()).withExpected(entitySet);
      StringSet keysToDelete = downloadedKeys(deletedQuery);
      for (int remainingIndex = 0, remainingCount = remainingQueries.length(); remainingIndex < remainingCount; remainingIndex++) {
        DownloadQuery remainingQuery = remainingQueries.get(remainingIndex);
        StringSet keysToRetain = downloadedKeys(remainingQuery);
        // After this loop only keys that no remaining query downloaded are left. For example,
        // deleted {A,B,C} minus remaining {B} and {C,D} leaves {A}.
        Set_removeAll_StringSet.call(keysToDelete, keysToRetain);
      }

      StringList keyToDelete_list = keysToDelete.values();
      for (int keyToDelete_index = 0, keyToDelete_count = keyToDelete_list.length(); keyToDelete_index < keyToDelete_count; keyToDelete_index++) {
        String keyToDelete = keyToDelete_list.get(keyToDelete_index);
        // No separator is inserted, so the stored key text must already be in the form
        // parseCanonicalURL expects right after the set name.
        String entityURL = CharBuffer.join2(entitySet.getLocalName(), keyToDelete);
        EntityValue entityToDelete = NullableObject.getValue(QueryParser.parseCanonicalURL(entityURL, dataContext));
        DataQuery queryToCleanup = new DataQuery().load(entityToDelete);
        queryToCleanup.setSystemFlags(2048);
        offlineStore.deleteByQuery(queryToCleanup);
      }

      // Runs only after the rows are gone, so keys still listed for this query are those of
      // surviving entities.
      unassociateKeys(deletedQuery);
    }
    else {
      FilterList remainingFilters = new FilterList();
      for (int remainingIndex = 0, remainingCount = remainingQueries.length(); remainingIndex < remainingCount; remainingIndex++) {
        DownloadQuery remainingQuery = remainingQueries.get(remainingIndex);
        QueryFilter filter = remainingQuery.getQuery().getQueryFilter();
        if (filter != null)
          remainingFilters.add(filter);
      }

      if (remainingFilters.length() > 0) {
        QueryFilter combinedFilter = combineFilters(remainingFilters);
        QueryFilter findUnrefenced = deletedFilter == null ? combinedFilter : NullableObject.getValue(deletedFilter).and(combinedFilter.not());
        DataQuery queryToCleanup = new DataQuery().from(entitySet).filter(findUnrefenced);
        queryToCleanup.setSystemFlags(2048);
        offlineStore.deleteByQuery(queryToCleanup);
      }
      else {
        DataQuery queryToCleanup = new DataQuery().from(entitySet);
        queryToCleanup.setSystemFlags(2048);
        offlineStore.deleteByQuery(queryToCleanup);
      }
    }
  }


  private String deltaOrInitialString(boolean hasInitialData) {
    return hasInitialData ? "delta" : "initial";
  }


  @Override
  public void download(final StringList groups, final SyncOptions options) {
    // On the main thread this is refused unless main-thread sync is allowed.
    if (CurrentThread.isMain() && !OfflineInternal.getAllowMainThreadSync())
      mainOnlyAsync("download");

    _syncMutex.lock();
    String timeEstimatesFile = StringDefault.ifNull(getTimeEstimatesFile(), metaFileName(".time-estimates"));
    if (getAutoSaveEstimates() && !getTimeEstimatesLoaded()) {
      loadTimeEstimates(timeEstimatesFile);
      setTimeEstimatesLoaded(true);
    }

    RuntimeException downloadError = null;
    JsonOrderedObject downloadEvent = new JsonOrderedObject();
    downloadEvent.setString("event", "download");
    String startedString = GlobalDateTime.now().toString();
    downloadEvent.setString("started", startedString);
    boolean hasInitialData = hasInitialData();
    BinarySemaphore progressExit = null;
    BinarySemaphore progressDone = new BinarySemaphore("downloadProgress");
    setProgressDone(progressDone);
    setLastProgress(null);
    // The progress semaphore is held for the whole download and released in the finally block.
    progressDone.acquire();
    boolean mustRefreshMetadata = false;
    try {
      setHeadersAndCookiesBC();
      mustBeOpen();
      registerIfRequired();
      String pendingFile = pendingDownloadFile();
      CancelToken cancelToken = Default_new_CancelToken.ifNull(options.getCancelToken());
      SyncOptions effectiveOptions = options.withDefaults(new SyncOptions().cancelable(cancelToken));
      ProgressListener progressListener = effectiveOptions.getProgressListener();
      if (progressListener == null)
        progressListener = getProgressListener();

      if (progressListener != null) {
        OfflineProgressThread progressThread = _new5(this, progressListener, progressDone);
        progressExit = progressThread.getAwaitExit();
        progressThread.start();
      }

      // Checked before the task is registered, so a token that is already cancelled never shows up
      // as an active task.
      if (cancelToken.isCancelled())
        throw new RequestCancelledException();

      TaskInProgress downloadTask = new TaskInProgress(cancelToken);
      downloadTasks.add(downloadTask, pendingFile);
      try {
        unsetHasPendingEntities();
        downloadChangedEntities(groups, effectiveOptions);
        // A cancel that arrives during the entity download stops the sync before any streams are
        // fetched.
        if (cancelToken.isCancelled())
          throw new RequestCancelledException();

        downloadRequiredStreams(effectiveOptions);
      }
      finally {
        // The task is always unregistered, even when the download fails or is cancelled.
        downloadTasks.remove(downloadTask, pendingFile);
      }

      GlobalDateTime now = GlobalDateTime.now();
      if (getAutoRefreshMetadata()) {
        GlobalDateTime metadataCacheTime = loadMetadataCacheTime();
        double fetchIntervalSeconds = DecimalFunction.toDouble(getAutoRefreshInterval().toDecimal());
        // the difference is in days
        double sinceLastFetchSeconds = 86400.0 * now.minus(metadataCacheTime);
        mustRefreshMetadata = sinceLastFetchSeconds > fetchIntervalSeconds;
        // The cache time is saved before the fetch, so a failed refresh is not retried until the
        // next interval has passed.
        if (mustRefreshMetadata)
          saveMetadataCacheTime();
      }

      saveTimeEstimates(timeEstimatesFile);
    }
    catch (RuntimeException error) {
      downloadError = error;
      throw error;
    }
    finally {
      streamDownloadTimes.clear();
      progressDone.release();
      if (progressExit != null) {
        // Waits for the progress thread to exit, then releases the semaphore again.
        progressExit.acquire();
        progressExit.release();
      }

      setLastProgress(null);
      _syncMutex.unlock();
      addEventToHistory(downloadEvent, lastDownloadFile(), downloadError);
      // The first-download history entry is written only for a successful download that started
      // without initial data.
      if (!hasInitialData && downloadError == null)
        addEventToHistory(downloadEvent, firstDownloadFile(), null, false);
    }

    // The refresh runs after the sync mutex is released and the download has been recorded. Its
    // errors still reach the caller.
    if (mustRefreshMetadata) {
      RuntimeException refreshError = null;
      JsonOrderedObject refreshEvent = new JsonOrderedObject();
      refreshEvent.setString("event", "refresh");
      refreshEvent.setString("started", GlobalDateTime.now().toString());
      try {
        RequestOptions fetchOptions = new RequestOptions(); // Avoid local metadata cache
        fetchOptions.setNoLocalCache(true);
        CsdlDocument metadata = fetchMetadata(HttpHeaders.empty, fetchOptions);
        if (metadata.getModifiedInCache()) {
          MetadataListener metadataListener = getMetadataListener();
          if (metadataListener != null) {
            try {
              metadataListener.onMetadataChange();
            }
            catch (RuntimeException listenerError) {
              DebugConsole.log("Metadata listener failed!", listenerError, true);
            }
          }

          setAutoRefreshEntitiesAfterRestart(true);
        }
      }
      catch (RuntimeException error) {
        refreshError = error;
        throw error;
      }
      finally {
        addEventToHistory(refreshEvent, lastRefreshFile(), refreshError);
      }
    }
  }


    static class DownloadOrder extends Comparer {
      public static final Comparer singleton= new DownloadOrder();

      /**
       * Compares two entity sets by their download order.
       * @param left - The first entity set.
       * @param right - The second entity set.
       * @return A negative value if left is downloaded before right, 0 if equal, a positive value otherwise.
       */
      @Override
      public int compare(Object left, Object right) {
        EntitySet c1 = Any_as_data_EntitySet.cast(left);
        EntitySet c2 = Any_as_data_EntitySet.cast(right);
        return c1.getDownloadOrder()-c2.getDownloadOrder();
      }

    }


    /**
     * Downloads the selected entity sets phase by phase in ascending order. Each phase runs in
     * batch, parallel or sequence mode and follows next links over further passes. Each batch of
     * entities is stored in its own transaction.
     */
    private void downloadChangedEntities(final StringList groups, final SyncOptions options)
    {
        final StringSet groupSet = groups.toSet();

        final CancelToken cancelToken = NullableObject.getValue(options.getCancelToken());

        final RequestOptions queryOptions = new RequestOptions().cancelable(cancelToken);

        // Converts microsecond differences to seconds.
        final double oneMillion = 1000000;

        long startingTime = SystemClock.milliTime();

        final CsdlDocument metadata = getMetadata();
        final SQLDatabaseProvider offlineStore = getOfflineStore();
        final OnlineODataProvider onlineProvider = getOnlineProvider();

        final ServiceOptions serviceOptions = onlineProvider.getServiceOptions();

        final OfflineRequestQueue requestQueue = getRequestQueue();

        // copied before the download threads start; updated from each finished download thread
        HttpCookies savedCookies = onlineProvider.getSessionCookies().copy();

        HttpHeaders savedHeaders = onlineProvider.getSessionHeaders().copy();

        // Empty groups refresh entity sets with changed metadata unless the setting for after a
        // restart turns this off.
        boolean autoRefreshEntities = groupSet.isEmpty() || getAutoRefreshEntities();
        if (getAutoRefreshEntitiesAfterRestart())
        {
            autoRefreshEntities = false;
        }

        final boolean persistDownloadedEntities = getPersistDownloadedEntities();

        StringList listOfMetadataChanges = autoRefreshEntities ? changedEntitySets().localNames() : StringList.empty;
        StringSet setOfMetadataChanges = listOfMetadataChanges.toSet();

        // setOfMetadataChanges loses each selected set below so that at the end it shows whether
        // every changed set was downloaded. This copy keeps the full list for forcing full
        // downloads.
        StringSet copyOfMetadataChanges = setOfMetadataChanges.copy();

        // This is captured before the set shrinks. Together with the emptied set at the end, it
        // decides whether the record of metadata changes can be deleted.
        boolean hasChangedEntitySets = !setOfMetadataChanges.isEmpty();

        boolean hasInitialData = hasInitialData();

        final String deltaOrInitial = deltaOrInitialString(hasInitialData);

        EntitySetList downloadableSets = metadata.getEntitySets().values().filter(es -> es.isDownloadable());

        setPhasesAndOrders(downloadableSets);

        StringSet expandedGroups = expandedGroupSet(groupSet);

        // An empty group set already selects every downloadable set, so the union is needed only
        // for a non-empty selection.
        if (autoRefreshEntities && !expandedGroups.isEmpty())
        {
            expandedGroups = Set_union_StringSet.call(expandedGroups, setOfMetadataChanges);
        }

        DownloadQueryList downloadQueries = downloadQueryList(null, false, true);

        // a group named after a download query (or a dotted prefix of its name) selects the query's entity set
        int downloadQueryCount = downloadQueries.length();
        for (int downloadQueryIndex = 0; downloadQueryIndex < downloadQueryCount; downloadQueryIndex++)
        {
            DownloadQuery downloadQuery = downloadQueries.get(downloadQueryIndex);

            String queryName = downloadQuery.getName();

            // The query name and each dotted prefix of it are checked. For "a.b.c", the checks are
            // "a.b.c", then "a.b", then "a".
            while (true)
            {
                if (expandedGroups.has(queryName))
                {
                    String entitySetName = getDQ_entitySetProperty().getString(downloadQuery.getEntity());

                    EntitySet entitySet = getMetadata().getEntitySet(entitySetName);

                    expandedGroups.add(entitySet.getLocalName());
                }

                if (!StringFunction.includes(queryName, "."))
                {
                    break;
                }

                queryName = StringFunction.beforeLast(queryName, ".");
            }
        }

        // select the entity sets to download and reset their download statistics

        IntSet phaseNumbers = new IntSet();
        EntitySetList selectedSets = new EntitySetList();
        StringSet remainingSets = new StringSet();

        {
            int downloadableCount = downloadableSets.length();
            for (int downloadableIndex = 0; downloadableIndex < downloadableCount; downloadableIndex++)
            {
                EntitySet entitySet = downloadableSets.get(downloadableIndex);

                // A set whose download phase is 0 or less is never downloaded. With no groups,
                // every downloadable set with a positive phase is selected.
                if (entitySet.getDownloadPhase() > 0 && (expandedGroups.isEmpty() || expandedGroups.has(entitySet.getLocalName())))
                {
                    phaseNumbers.add(entitySet.getDownloadPhase());
                    selectedSets.add(entitySet);

                    entitySet.setQueuedForDownload(0);

                    entitySet.setEstimatedDownloadTime(DoubleDefault.zeroIfNull(entitySet.getEstimatedInitialDownloadTime()));
                    // -1 marks a set that has not started in this download. The delta flag is
                    // reset from it below.
                    entitySet.setLastDownloadStartedAt(-1L);
                    entitySet.setLastDownloadTotalTime(0.0);

                    remainingSets.add(entitySet.getLocalName());

                    setOfMetadataChanges.remove(entitySet.getLocalName());
                }
            }

            selectedSets = List_sort_EntitySetList.call(selectedSets, (a, b) -> a.getDownloadOrder() - b.getDownloadOrder());

            for (int downloadQueryIndex = 0; downloadQueryIndex < downloadQueryCount; downloadQueryIndex++)
            {
                DownloadQuery downloadQuery = downloadQueries.get(downloadQueryIndex);

                String entitySetName = getDQ_entitySetProperty().getString(downloadQuery.getEntity());

                EntitySet entitySet = getMetadata().getEntitySet(entitySetName);

                String deltaLink = downloadQuery.getDeltaLink();

                // A set with a saved delta link expects a delta download and uses that estimate
                // instead of the initial one. The total below is summed after this replacement.
                if (deltaLink != null)
                {
                    entitySet.setEstimatedDownloadTime(DoubleDefault.zeroIfNull(entitySet.getEstimatedDeltaDownloadTime()));
                }
            }
        }

        double totalCompletedTime = 0.0;
        double totalEstimatedTime = 0.0;

        int selectedCount = selectedSets.length();
        for (int selectedIndex = 0; selectedIndex < selectedCount; selectedIndex++)
        {
            EntitySet entitySet = selectedSets.get(selectedIndex);
            totalEstimatedTime += entitySet.getEstimatedDownloadTime();
        }

        String underscoreDeltaOrInitial = CharBuffer.join2("_", deltaOrInitial);

        {
            // drop estimates for phases that are not downloaded now, add the batch and parallel estimates to the total
            DoubleMap.EntryList estimates = responseTimeEstimates.entries();
            int estimateCount = estimates.length();
            for (int estimateIndex = 0; estimateIndex < estimateCount; estimateIndex++)
            {
                DoubleMap.Entry estimate = estimates.get(estimateIndex);

                String key = estimate.getKey();
                double value = estimate.getValue();

                // Keys have the form "$batchResponse_<phase>[/<pass>]_<mode>",
                // "$parallelTime_<phase>_<mode>" or "$parallelCount_<phase>_<mode>". For
                // "$batchResponse_3/2_<mode>", the text after the first "_" is cut at the next "_"
                // and then at "/", which gives phase 3. A key whose phase part is not a number is
                // kept.
                if (key.startsWith("$"))
                {
                    Integer phaseNumberInKey = NumberParser.parseInt(StringFunction.beforeFirst(StringFunction.beforeFirst(StringFunction.afterFirst(key, "_"), "_"), "/"));

                    // phaseNumbers does not yet hold the containment phase added below, so
                    // estimates keyed by that phase number are dropped here as well.
                    if (phaseNumberInKey != null)
                    {
                        int phaseNumberValue = NullableInt.getValue(phaseNumberInKey);

                        if (!phaseNumbers.has(phaseNumberValue))
                        {
                            responseTimeEstimates.remove(key);
                            continue;
                        }
                    }

                    // Only the times for the current delta or initial mode are added. Counts are
                    // not times and are never added.
                    if (key.endsWith(underscoreDeltaOrInitial) && (key.startsWith("$batchResponse_") || key.startsWith("$parallelTime_")))
                    {
                        totalEstimatedTime += value;
                    }
                }
            }
        }

        double totalRemainingTime = totalEstimatedTime;

        // One step per selected entity set. A step completes when all of the set's requests have
        // finished.
        final int totalSteps = remainingSets.size();

        String phaseName = "ENTITY_DOWNLOAD";

        String lastCompletedStep = null;

        OperationProgress entityStatistics = new OperationProgress();  // totalCreates, totalUpdates, totalDeletes get updated in handleDownloadUpsert / handleDownloadDelete

        OperationProgress initialProgress = _new6(0, totalEstimatedTime, totalSteps, "ENTITY_DOWNLOAD");

        notifyInitialProgress(initialProgress, startingTime);

        selectedSets.sortWith(DownloadOrder.singleton);

        IntList sortedPhaseNumbers = phaseNumbers.sortedValues();

        StringList noDeltaMessages = new StringList();

        ObjectMap mapOfDeletedKeys = new ObjectMap();   // keys are local names, values are OfflineActiveKeySet

        // containment targets are downloaded in an extra phase after all other phases

        StringSet containmentRoots = new StringSet();
        StringSet containmentTargets = new StringSet();

        getContainmentSets(downloadQueries, containmentRoots, containmentTargets);

        int containmentPhase = 0;

        {
            for (int selectedIndex = 0; selectedIndex < selectedCount; selectedIndex++)
            {
                EntitySet entitySet = selectedSets.get(selectedIndex);

                // The containment phase is one past the highest selected phase: phases 1 and 2
                // give 3. It is computed before any targets are moved, and with no selected sets
                // it stays 0.
                containmentPhase = IntMath.max(containmentPhase, entitySet.getDownloadPhase() + 1);

                entitySet.setContainmentRoot(containmentRoots.has(entitySet.getLocalName()));
                entitySet.setContainmentTarget((entitySet.isSynthesizedTarget() || containmentTargets.has(entitySet.getLocalName())));
            }

            boolean hasContainment = false;

            for (int selectedIndex = 0; selectedIndex < selectedCount; selectedIndex++)
            {
                EntitySet entitySet = selectedSets.get(selectedIndex);

                if (entitySet.isContainmentTarget())
                {
                    hasContainment = true;
                    entitySet.setDownloadPhase(containmentPhase);
                    entitySet.setDeferredDownloadList(new EntityValueMap());
                }
            }

            // The containment phase is larger than every other phase, so appending it keeps the
            // list sorted.
            if (hasContainment && !sortedPhaseNumbers.includes(containmentPhase))
            {
                sortedPhaseNumbers.add(containmentPhase);
            }
        }

        int phaseCount = sortedPhaseNumbers.length();
        for (int phaseIndex = 0; phaseIndex < phaseCount; phaseIndex++)
        {
            int phaseNumber = sortedPhaseNumbers.get(phaseIndex);

            EntitySetList entitySetsInPhase = new EntitySetList();

            long phaseEntityCount = 0L;
            long phaseStartingTime = SystemClock.microTime();
            long dequeueTimeMS = 0L;

            DownloadMode downloadMode = getDownloadPhase(phaseNumber).getMode();

            // ANY is resolved from the settings: batch if enabled, otherwise parallel with more
            // than one thread, otherwise sequence.
            if (downloadMode == DownloadMode.ANY)
            {
                if (getBatchEntityDownloads())
                {
                    downloadMode = DownloadMode.BATCH;
                }
                else if (getEntityDownloadThreads() > 1)
                {
                    downloadMode = DownloadMode.PARALLEL;
                }
                else
                {
                    downloadMode = DownloadMode.SEQUENCE;
                }
            }

            if (phaseNumber == containmentPhase && downloadMode == DownloadMode.BATCH)
            {
                downloadMode = DownloadMode.PARALLEL; // the containment phase is not batched
            }

            // This check comes after the containment override, so a containment phase without
            // enough threads ends up in sequence mode.
            if (downloadMode == DownloadMode.PARALLEL && getEntityDownloadThreads() < 2)
            {
                downloadMode = DownloadMode.SEQUENCE;
            }

            if (onlineProvider.getTraceRequests())
            {
                trace("Starting entity download phase: " + IntFunction.toString(phaseNumber) + " (mode = " + DownloadModeString.forMode(downloadMode) + ")");
            }

            boolean batchMode = downloadMode == DownloadMode.BATCH;
            boolean parallelMode = downloadMode == DownloadMode.PARALLEL;

            double expectedParallelTime = 0.0;
            long expectedParallelCount = 0L;

            {
                if (parallelMode)
                {
                    String parallelCountKey = CharBuffer.join3("$parallelCount_" + IntFunction.toString(phaseNumber), "_", deltaOrInitial);
                    String parallelTimeKey = CharBuffer.join3("$parallelTime_" + IntFunction.toString(phaseNumber), "_", deltaOrInitial);

                    expectedParallelCount = (long) DoubleDefault.zeroIfNull(responseTimeEstimates.get(parallelCountKey));
                    expectedParallelTime = DoubleDefault.zeroIfNull(responseTimeEstimates.get(parallelTimeKey));

                    // removed now; they are set again when the phase finishes
                    responseTimeEstimates.remove(parallelCountKey);
                    responseTimeEstimates.remove(parallelTimeKey);
                }
            }

            // further passes of a phase follow the next links returned by the previous pass

            StringMap nextLinks = new StringMap();

            ObjectMap cacheDownloadQueries = new ObjectMap(); // local name -> download queries

            StringSet setsWithNextLinks = new StringSet();

            int maxPassForBatch = 0;

            // Pass 1 always runs. Later passes run while next links remain, and a pass that finds
            // no requests moves straight on to the next check.
            for (int pass = 1; pass == 1 || nextLinks.size() > 0; ++pass)
            {
                // Example: phase 3 gives "3" for pass 1 and "3/2" for pass 2, and that value is
                // part of the batch estimate keys.
                String phaseAndPass = IntFunction.toString(phaseNumber) + (pass == 1 ? "" : "/" + IntFunction.toString(pass));

                double passExpectedResponseTime = 0.0;

                if (batchMode)
                {
                    String responseTimeKey = CharBuffer.join4("$batchResponse_", phaseAndPass, "_", deltaOrInitial);
                    passExpectedResponseTime = DoubleDefault.zeroIfNull(responseTimeEstimates.get(responseTimeKey));

                    // The estimate for this pass is removed here and stored again only when the
                    // pass's batch completes.
                    responseTimeEstimates.remove(responseTimeKey);
                }

                DownloadQueryList queriesInBatch = _new7(this);

                RequestBatch requestBatch = new RequestBatch();

                for (int selectedIndex = 0; selectedIndex < selectedCount; selectedIndex++)
                {
                    EntitySet entitySet = selectedSets.get(selectedIndex);

                    // After pass 1, only sets that still have outstanding next links take part.
                    if (entitySet.getDownloadPhase() == phaseNumber && (pass <= 1 || setsWithNextLinks.has(entitySet.getLocalName())))
                    {
                        boolean trackDeletes = entitySet.getDownloadWithoutDeltaLinks();

                        // The key set is built once per entity set in a download. Later passes
                        // reuse it, so the keys removed in earlier passes stay removed.
                        if (trackDeletes && !mapOfDeletedKeys.has(entitySet.getLocalName()))
                        {
                            // start with the keys of all offline entities of the entity set;
                            // keys of downloaded entities are removed as they arrive,
                            // what remains at the end is no longer active on the server

                            DataContext context = new DataContext(metadata).withExpected(entitySet);

                            OfflineActiveKeySet currentSet = OfflineActiveKey.currentSet(this, context);

                            mapOfDeletedKeys.set(entitySet.getLocalName(), currentSet);

                            if (getTraceRequests() && getTraceWithData())
                            {
                                OfflineActiveKeyList currentSorted = currentSet.values();
                                currentSorted.sort();

                                trace("Current active keys: " + entitySet.getLocalName() + " => " + ObjectFunction.toString(currentSorted));
                            }
                        }

                        DownloadQueryList moreDownloadQueries = DownloadQueryList.empty;

                        // The queries are built once on pass 1 and cached, so later passes follow
                        // next links for the same queries.
                        if (pass == 1)
                        {
                            entitySetsInPhase.add(entitySet);

                            moreDownloadQueries = downloadQueryList(entitySet, true, true);

                            cacheDownloadQueries.set(entitySet.getLocalName(), moreDownloadQueries);
                        }
                        else
                        {
                            moreDownloadQueries = Any_as_data_DownloadQueryList.cast(cacheDownloadQueries.getRequired(entitySet.getLocalName()));
                        }

                        int moreQueryCount = moreDownloadQueries.length();
                        for (int moreQueryIndex = 0; moreQueryIndex < moreQueryCount; moreQueryIndex++)
                        {
                            DownloadQuery moreQuery = moreDownloadQueries.get(moreQueryIndex);

                            String requestURL = getDQ_requestURLProperty().getString(moreQuery.getEntity());
                            String queryDeltaLink = getDQ_deltaLinkProperty().getNullableString(moreQuery.getEntity());

                            // Without server support for delta, a saved delta link is not sent.
                            if (queryDeltaLink != null && !serviceOptions.getSupportsDelta())
                            {
                                queryDeltaLink = null;
                            }

                            // When the metadata of an entity set has changed, its delta link is
                            // ignored so the whole set is fetched again. The check uses the full
                            // copy because setOfMetadataChanges shrinks during selection.
                            if (queryDeltaLink != null && autoRefreshEntities && copyOfMetadataChanges.has(entitySet.getLocalName()))
                            {
                                // entity sets with changed metadata are downloaded in full
                                queryDeltaLink = null;
                            }

                            String nextLink = nextLinks.get(requestURL);

                            // The next link is used up here. The loop stops once no result adds a
                            // new one.
                            nextLinks.remove(requestURL);

                            if (pass <= 1 || nextLink != null)
                            {
                                DataQuery dataQuery = moreQuery.getQuery();

                                dataQuery.setSelectItems(null);

                                // Expand items are kept only for sets downloaded without delta
                                // links.
                                if (!entitySet.getDownloadWithoutDeltaLinks())
                                {
                                    dataQuery.setExpandItems(null);
                                }

                                // A request for a single entity by key, with no property path, is
                                // marked to return one entity.
                                if (dataQuery.getEntitySet() != null && dataQuery.getEntityKey() != null && dataQuery.getPropertyPath() == null)
                                {
                                    dataQuery.setExpectSingle(true);
                                }

                                if (onlineProvider.getTraceRequests())
                                {
                                    // The traced URL prefers the next link, then the delta link,
                                    // then the request URL.
                                    String url = (nextLink != null ? nextLink : StringDefault.ifNull(queryDeltaLink, requestURL));

                                    trace("Adding request to download queue: GET " + url + (entitySet.isContainmentTarget() ? " (containment target)" : ""));
                                }

                                HttpHeaders deltaHeaders = onlineProvider.getSharedHeaders().copy();

                                if (entitySet.getDownloadWithoutDeltaLinks())
                                {
                                    dataQuery.setUrl(nextLink);
                                }
                                else
                                {
                                    dataQuery.withChangeTracking(nextLink != null ? nextLink : queryDeltaLink);

                                    if (serviceOptions.getSupportsDelta())
                                    {
                                        onlineProvider.addRequestPreference(deltaHeaders, "odata.track-changes");
                                    }
                                }

                                if (getPreferCompactResponses())
                                {
                                    onlineProvider.addRequestPreference(deltaHeaders, "sap.compact-json");
                                }

                                queriesInBatch.add(moreQuery);
                                requestBatch.addQuery(dataQuery, deltaHeaders, queryOptions);

                                // Counts the requests queued for this set across all passes. Each
                                // DeltaLinkResult takes one off, and the set counts as downloaded
                                // when the counter returns to zero.
                                entitySet.setQueuedForDownload(entitySet.getQueuedForDownload() + 1);

                                if (entitySet.getLastDownloadStartedAt() == -1L)
                                {
                                    entitySet.setLastDownloadWasDelta(false);
                                }

                                entitySet.setLastDownloadWasDelta(entitySet.getLastDownloadWasDelta() || queryDeltaLink != null);
                            }
                        }

                        // A set with no download queries counts as done right away on pass 1.
                        if (moreDownloadQueries.isEmpty() && pass == 1)
                        {
                            lastCompletedStep = entitySet.getLocalName();

                            remainingSets.remove(entitySet.getLocalName());

                            int completedSteps = totalSteps - remainingSets.size();

                            OperationProgress downloadProgress = _new8(completedSteps, entityStatistics.getTotalCreates(), totalEstimatedTime, totalCompletedTime,
                                    phaseNumber, lastCompletedStep, totalSteps, entityStatistics.getTotalUpdates(),
                                    entityStatistics.getTotalDeletes(), totalRemainingTime, "ENTITY_DOWNLOAD");

                            notifyProgress(downloadProgress, startingTime);
                        }
                    }
                }

                if (requestBatch.size() == 0)
                {
                    continue;
                }

                if (batchMode)
                {
                    maxPassForBatch = pass;
                }

                if (onlineProvider.getTraceRequests())
                {
                    int n = queriesInBatch.length();
                    int t = parallelMode ? IntMath.min(getEntityDownloadThreads(), requestBatch.size()) : 1;

                    trace("Download phase: " + IntFunction.toString(phaseNumber)
                          + ", mode: " + DownloadModeString.forMode(downloadMode) + ", pass: " + IntFunction.toString(pass)
                          + ", requests: " + IntFunction.toString(n)
                          + (t > 1 ? ", threads: " + IntFunction.toString(t) : ""));
                }

                // The bounded queue makes the download thread wait when persistence falls behind.
                BlockingQueue downloadQueue = new BlockingQueue(getDownloadQueueCapacity());

                EntityDownloadThread deltaThread = _new9(this, queriesInBatch, requestBatch, savedCookies, new MutableDouble(), downloadQueue, savedHeaders, downloadMode);

                deltaThread.start();

                boolean inTransaction = false;
                boolean foundQueueEnd = false;
                boolean firstResultInBatch = batchMode;

                try
                {
                    Object it;

                    while (true)
                    {
                        long dequeueT1 = SystemClock.milliTime();

                        it = downloadQueue.dequeue();

                        long dequeueT2 = SystemClock.milliTime();

                        dequeueTimeMS += (dequeueT2 - dequeueT1);

                        // In batch mode, the first item of any kind means the whole batch response
                        // has arrived. The pass's expected response time then counts as completed
                        // exactly once.
                        if (firstResultInBatch)
                        {
                            totalCompletedTime += passExpectedResponseTime;
                            totalRemainingTime -= passExpectedResponseTime;

                            OperationProgress downloadProgress = _new8(totalSteps - remainingSets.size(), entityStatistics.getTotalCreates(), totalEstimatedTime, totalCompletedTime,
                                    phaseNumber, lastCompletedStep, totalSteps, entityStatistics.getTotalUpdates(),
                                    entityStatistics.getTotalDeletes(), totalRemainingTime, "ENTITY_DOWNLOAD");

                            notifyProgress(downloadProgress, startingTime);

                            firstResultInBatch = false;
                        }

                        // A null item is the end marker. Cookies and headers are kept even when
                        // the thread failed. foundQueueEnd is set before the rethrow so the
                        // handler below does not wait on a finished queue.
                        if (it == null)
                        {
                            // the download thread has finished; keep its session state for the next requests
                            savedCookies = deltaThread.getSavedCookies();
                            savedHeaders = deltaThread.getSavedHeaders();

                            foundQueueEnd = true;

                            RuntimeException error = deltaThread.getDownloadError();

                            if (error != null)
                            {
                                throw error;
                            }

                            // The measured batch response time replaces the estimate removed when
                            // the pass started, and it is stored only when the pass succeeded.
                            if (batchMode)
                            {
                                String batchResponseKey = CharBuffer.join4("$batchResponse_", phaseAndPass, "_", deltaOrInitial);

                                double responseTime = deltaThread.getResponseTime().getValue();

                                responseTimeEstimates.set(batchResponseKey, responseTime);
                            }

                            break;
                        }

                        if (it instanceof DeltaLinkResult)
                        {
                            DeltaLinkResult deltaResult = (DeltaLinkResult) it;

                            DownloadQuery deltaQuery = deltaResult.getDownloadQuery();
                            EntitySet deltaEntitySet = deltaResult.getEntitySet();

                            if (deltaEntitySet.getFailBeforeSavingDeltaLink())
                            {
                                throw DataServiceException.withMessage("Forced failure to save delta link in download.");
                            }

                            String deltaLinkToSave = deltaResult.getDeltaLink();

                            // delta links are not kept for entity sets downloaded without delta links
                            if (deltaLinkToSave != null && deltaEntitySet.getDownloadWithoutDeltaLinks())
                            {
                                deltaLinkToSave = null;
                            }

                            String nextLinkValue = deltaResult.getNextLink();

                            String encodedPath = deltaEntitySet.getEncodedPath();

                            // Each request finishing yields one DeltaLinkResult, so this counts
                            // down the requests still outstanding for the set. The set is complete
                            // only when it reaches zero.
                            int remainingQueued = deltaEntitySet.getQueuedForDownload() - 1;

                            boolean trackDeleted = deltaEntitySet.getDownloadWithoutDeltaLinks();

                            deltaEntitySet.setQueuedForDownload(remainingQueued);

                            Assert.isTrue(remainingQueued >= 0,
                                    "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/offline/CloudSyncProvider_downloadEntities.xs:440:25");

                            if (deltaLinkToSave != null)
                            {
                                EntityValue downloadQueryEntity = deltaQuery.getEntity();

                                getDQ_deltaLinkProperty().setString(downloadQueryEntity, deltaLinkToSave);

                                if (downloadQueryEntity.isNew())
                                {
                                    offlineStore.createEntity(downloadQueryEntity);
                                }
                                else
                                {
                                    offlineStore.updateEntity(downloadQueryEntity);
                                }

                                setsWithNextLinks.remove(deltaEntitySet.getLocalName());

                                if (remainingQueued == 0 && trackDeleted)
                                {
                                    OfflineActiveKeySet deletedKeys = Any_as_data_OfflineActiveKeySet.cast(mapOfDeletedKeys.getRequired(deltaEntitySet.getLocalName()));
                                    deletedKeys.clear();
                                }
                            }
                            else if (nextLinkValue != null)
                            {
                                nextLinks.set(encodedPath, nextLinkValue);
                                setsWithNextLinks.add(deltaEntitySet.getLocalName());

                                ++remainingQueued;  // the next link is still to be downloaded
                            }
                            else
                            {
                                // Sets that need delta links only record a message here. The error
                                // is raised once all phases have run.
                                if (!deltaEntitySet.getDownloadWithoutDeltaLinks())
                                {
                                    noDeltaMessages.add("The server did not return a delta link in response to the download query with request URL: " + encodedPath + ".");
                                }
                                else
                                {
                                    Assert.isTrue(trackDeleted,
                                            "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/offline/CloudSyncProvider_downloadEntities.xs:476:29");

                                    // without delta links, entities whose keys were not downloaded again are deleted

                                    if (remainingQueued == 0)
                                    {
                                        // When the set's last request finishes, the keys still in
                                        // the set were not downloaded again, and those entities
                                        // are deleted from the offline store.
                                        OfflineActiveKeySet deletedKeys = Any_as_data_OfflineActiveKeySet.cast(mapOfDeletedKeys.getRequired(deltaEntitySet.getLocalName()));

                                        if (!deletedKeys.isEmpty())
                                        {
                                            DataContext deleteContext = deletedKeys.getContext();

                                            if (getTraceRequests())
                                            {
                                                trace("Deleting inactive entities (" + IntFunction.toString(deletedKeys.size()) + "): " + deltaEntitySet.getLocalName());
                                            }

                                            OfflineActiveKeyList deletedKeyList = deletedKeys.values();
                                            int deletedKeyCount = deletedKeyList.length();

                                            for (int deletedKeyIndex = 0; deletedKeyIndex < deletedKeyCount; deletedKeyIndex++)
                                            {
                                                OfflineActiveKey deletedKey = deletedKeyList.get(deletedKeyIndex);

                                                EntityValue entity = deletedKey.toEntity(deleteContext);

                                                if (getTraceRequests() && getTraceWithData())
                                                {
                                                    trace("Deleting inactive entity: " + entity.getCanonicalURL());
                                                }

                                                // a failed delete is logged and the remaining ones are still tried
                                                try
                                                {
                                                    // The entity is reloaded from the offline store and
                                                    // deleted only if it is still present.
                                                    EntityValue toDelete = offlineStore.executeQuery(new DataQuery().load(entity)).getOptionalEntity();

                                                    if (toDelete != null)
                                                    {
                                                        offlineStore.deleteEntity(toDelete);
                                                    }
                                                }
                                                catch (RuntimeException ignored)
                                                {
                                                    getLogger().warn("Cannot delete inactive entity: " + entity.getCanonicalURL(), ignored, true);
                                                }
                                            }
                                        }
                                    }

                                    mapOfDeletedKeys.remove(deltaEntitySet.getLocalName());
                                }
                            }

                            // Start and end times are in microseconds: 2,500,000 µs adds 2.5 s.
                            deltaEntitySet.setLastDownloadTotalTime(deltaEntitySet.getLastDownloadTotalTime() + (SystemClock.microTime() - deltaEntitySet.getLastDownloadStartedAt()) / oneMillion);

                            if (remainingQueued == 0)
                            {
                                lastCompletedStep = deltaEntitySet.getLocalName();

                                remainingSets.remove(deltaEntitySet.getLocalName());

                                double completedTime = 0.0;

                                // Downloads in a parallel phase overlap, so per-set times are not
                                // added up. The phase-level subtraction after the phase ends
                                // accounts for them, and the per-set estimates below are stored as
                                // 0.0.
                                if (!parallelMode)
                                {
                                    completedTime = deltaEntitySet.getLastDownloadTotalTime();
                                    totalCompletedTime += completedTime;

                                    totalRemainingTime -= deltaEntitySet.getEstimatedDownloadTime();
                                }

                                int completedSteps = totalSteps - remainingSets.size();

                                OperationProgress downloadProgress = _new8(completedSteps, entityStatistics.getTotalCreates(), totalEstimatedTime, totalCompletedTime,
                                        phaseNumber, lastCompletedStep, totalSteps, entityStatistics.getTotalUpdates(),
                                        entityStatistics.getTotalDeletes(), totalRemainingTime, "ENTITY_DOWNLOAD");

                                notifyProgress(downloadProgress, startingTime);

                                // The measured time becomes the estimate for the next download of
                                // the same kind.
                                if (deltaEntitySet.getLastDownloadWasDelta())
                                {
                                    deltaEntitySet.setEstimatedDeltaDownloadTime(parallelMode ? 0.0 : completedTime);
                                }
                                else
                                {
                                    deltaEntitySet.setEstimatedInitialDownloadTime(parallelMode ? 0.0 : completedTime);
                                }
                            }
                        }
                        else if (it instanceof BatchFromDownload)
                        {
                            BatchFromDownload entityBatch = (BatchFromDownload) it;

                            EntitySet batchEntitySet = entityBatch.getEntitySet();
                            DownloadQuery batchQuery = entityBatch.getDownloadQuery();

                            offlineStore.beginTransaction();
                            inTransaction = true;

                            // pass 1 persists with statement batching, pass 2 row at a time

                            int startPass = 2;

                            if (batchEntitySet.getPsBatchEntityDownload() && batchQuery.getDeltaLink() == null && getEnableStatementBatching())
                            {
                                startPass = 1;
                            }

                            for (int batchPass = startPass; batchPass <= 2; ++batchPass)
                            {
                                SQLConnectionWrapper connection = offlineStore.acquireConnection();

                                connection.setAllowBatching(batchPass == 1);

                                try
                                {
                                    int entityCount = entityBatch.length();
                                    for (int entityIndex = 0; entityIndex < entityCount; entityIndex++)
                                    {
                                        EntityValue entity = entityBatch.get(entityIndex);

                                        if (persistDownloadedEntities)
                                        {
                                            if (batchEntitySet.getFailBeforeSavingAnyEntity())
                                            {
                                                throw DataServiceException.withMessage("Forced failure to save changed entity in download.");
                                            }

                                            boolean retainKeys = batchEntitySet.getDownloadWithoutDeltaLinks();

                                            if (entity.isDeleted())
                                            {
                                                // The request queue's mutex is held around each
                                                // store change, so the change does not interleave
                                                // with other holders of that mutex.
                                                requestQueue.getMutex().lock();
                                                try
                                                {
                                                    handleDownloadDelete(entity, batchQuery, entityStatistics);
                                                    ++phaseEntityCount;
                                                }
                                                finally
                                                {
                                                    requestQueue.getMutex().unlock();
                                                }
                                            }
                                            else
                                            {
                                                // A downloaded key is taken out of the key set so
                                                // that the entity is not deleted at the end.
                                                if (retainKeys)
                                                {
                                                    OfflineActiveKeySet retainedKeys = Any_as_data_OfflineActiveKeySet.cast(mapOfDeletedKeys.getRequired(batchEntitySet.getLocalName()));
                                                    DataContext retainContext = retainedKeys.getContext();

                                                    OfflineActiveKey activeKey = new OfflineActiveKey(entity, retainContext);

                                                    if (retainedKeys.remove(activeKey) && getTraceRequests() && getTraceWithData())
                                                    {
                                                        trace("Retaining active entity: " + entity.getCanonicalURL());
                                                    }
                                                }

                                                requestQueue.getMutex().lock();
                                                try
                                                {
                                                    handleDownloadUpsert(entity, batchQuery, entityStatistics);
                                                    ++phaseEntityCount;
                                                }
                                                finally
                                                {
                                                    requestQueue.getMutex().unlock();
                                                }
                                            }

                                            // Required streams are checked when the query
                                            // downloads streams or when the entity has stream
                                            // download queries.
                                            if (batchQuery.getStreams())
                                            {
                                                checkRequiredStreams(entity);
                                            }
                                            else if (hasStreamDownloadQueries(entity))
                                            {
                                                checkRequiredStreams(entity);
                                            }
                                        }
                                    }

                                    // Statements batched on pass 1 are executed before the
                                    // connection is released.
                                    if (connection.getAllowBatching())
                                    {
                                        offlineStore.executeBatch();
                                    }

                                    break;
                                }
                                catch (RuntimeException ex)
                                {
                                    // The retry runs inside the same open transaction. Clearing
                                    // the flag makes every later batch of this set skip pass 1.
                                    if (batchPass == 1)
                                    {
                                        if (offlineStore.getTraceRequests())
                                        {
                                            trace("Prepared statement batching (performance optimization for downloaded entity batches) didn't work out for entity set "
                                                    + batchEntitySet.getLocalName() + "; falling back to row-at-a-time persistence.", ex);
                                        }

                                        // statement batching is no longer used for this entity set
                                        batchEntitySet.setPsBatchEntityDownload(false);

                                        continue;   // retry the batch row at a time
                                    }

                                    throw ex;
                                }
                                finally
                                {
                                    // Batching is switched off before the connection goes back, so
                                    // it never stays on for the next user.
                                    connection.setAllowBatching(false);
                                    offlineStore.releaseConnection(connection);
                                }
                            }

                            offlineStore.commit();
                            inTransaction = false;

                            int batchCompletedSteps = totalSteps - remainingSets.size();

                            OperationProgress batchProgress = _new10(batchEntitySet.getLocalName(), batchCompletedSteps, entityStatistics.getTotalCreates(), totalEstimatedTime,
                                    totalCompletedTime, phaseNumber, lastCompletedStep, totalSteps,
                                    entityStatistics.getTotalUpdates(), entityStatistics.getTotalDeletes(),
                                    totalRemainingTime, "ENTITY_DOWNLOAD");

                            if (parallelMode)
                            {
                                // remaining time of a parallel phase follows the share of the expected entity count downloaded so far
                                double parallelFractionComplete = (expectedParallelCount == 0L ? 1.0 : (1.0 * LongMath.min(phaseEntityCount, expectedParallelCount)) / expectedParallelCount);

                                batchProgress.setInternalRemainingTime(totalRemainingTime - (expectedParallelTime * parallelFractionComplete));
                            }

                            notifyProgress(batchProgress, startingTime);
                        }
                        else
                        {
                            throw new UndefinedException();
                        }
                    }
                }
                catch (RuntimeException ex)
                {
                    // A failed batch is rolled back, so none of its entities stay in the store.
                    if (inTransaction)
                    {
                        offlineStore.rollback();
                    }

                    // The queue is bounded, and the download thread blocks while it is full.
                    // Dequeuing up to the null end marker lets that thread finish.
                    if (!foundQueueEnd)
                    {
                        while (downloadQueue.dequeue() != null)
                        {
                            // drain the queue so that the download thread does not stay blocked
                        }
                    }

                    throw ex;
                }
            }

            if (batchMode)
            {
                // drop estimates of later passes that did not happen this time
                int afterPass = maxPassForBatch + 1;

                while (true)
                {
                    String afterPhaseAndPass = IntFunction.toString(phaseNumber) + (afterPass == 1 ? "" : "/" + IntFunction.toString(afterPass));
                    String afterResponseTimeKey = CharBuffer.join4("$batchResponse_", afterPhaseAndPass, "_", deltaOrInitial);

                    if (!responseTimeEstimates.has(afterResponseTimeKey))
                    {
                        break;
                    }

                    responseTimeEstimates.remove(afterResponseTimeKey);
                    afterPass++;
                }
            }

            long phaseFinishedTime = SystemClock.microTime();

            double phaseTimeSeconds = (phaseFinishedTime - phaseStartingTime) / oneMillion;

            if (parallelMode)
            {
                String parallelCountKey = CharBuffer.join3("$parallelCount_" + IntFunction.toString(phaseNumber), "_", deltaOrInitial);
                String parallelTimeKey = CharBuffer.join3("$parallelTime_" + IntFunction.toString(phaseNumber), "_", deltaOrInitial);

                // These replace the parallel estimates removed when the phase started. If the
                // phase throws first, the old estimates stay removed.
                responseTimeEstimates.set(parallelCountKey, phaseEntityCount);
                responseTimeEstimates.set(parallelTimeKey, phaseTimeSeconds);

                int completedSteps = totalSteps - remainingSets.size();

                // The expected parallel time leaves the remaining total only once, when the phase
                // ends. Per-batch progress only shows a share of it.
                totalRemainingTime -= expectedParallelTime;

                OperationProgress downloadProgress = _new10(null, completedSteps,
                        entityStatistics.getTotalCreates(), totalEstimatedTime, totalCompletedTime, phaseNumber,
                        "phase_" + IntFunction.toString(phaseNumber), totalSteps,
                        entityStatistics.getTotalUpdates(), entityStatistics.getTotalDeletes(),
                        totalRemainingTime, "ENTITY_DOWNLOAD");

                notifyProgress(downloadProgress, startingTime);
            }

            if (onlineProvider.getTraceRequests())
            {
                // Example: 1.2345 s is reported as 1235 ms.
                int phaseTimeMS = (int) DoubleMath.round(phaseTimeSeconds * 1000.0);

                trace("Finished entity download phase: " + IntFunction.toString(phaseNumber) + " (time = " + IntFunction.toString(phaseTimeMS) + " ms)");
                trace("Total dequeue waiting in phase: " + IntFunction.toString(phaseNumber) + " (time = " + LongFunction.toString(dequeueTimeMS) + " ms)");
            }
        }

        {
            // The collected messages are thrown only after every phase has finished and its
            // batches have been committed.
            if (noDeltaMessages.length() != 0)
            {
                throw DataServiceException.withMessage(noDeltaMessages.join(" ") + " Delta links are required to enable the maintenance of the client-side offline storage by CloudSyncProvider. "
                                                       + "If the server is not capable of producing delta links for the above download quer" + (noDeltaMessages.length() == 1 ? "y" : "ies") + ", then please consider using SAP Mobile Services (Mobile Back-End Tools) to create a proxying OData service (using a server-side cache database) or otherwise delta-enable the backend OData service. "
                                                       + "Alternatively, you may configure the EntitySet.downloadWithoutDeltaLinks property to true, to permit client-side determination of changes - please refer to the CloudSyncProvider API documentation for details on client-side resource utilization with that configuration.");
            }

            // The record of metadata changes is deleted only if every changed set was selected in
            // this download. Otherwise it is kept, so the remaining sets are refreshed later.
            if (hasChangedEntitySets && setOfMetadataChanges.isEmpty())
            {
                FileManager.deleteFile(metadataChangesFile()); // all recorded metadata changes have been downloaded
            }
        }
    }

    public void downloadInGroup(String group, EntitySet... entitySets) {
        // Entity sets are recorded by local name, so later lookups go by name rather than by the
        // EntitySet object.
        EntitySetList entitySetList = new EntitySetList(entitySets.length);
        for (EntitySet item : entitySets) {
            entitySetList.add(item);
        }
        DownloadGroup g = getDownloadGroup(group);
        EntitySet entitySet;
        String setName;
        final int count = entitySetList.length();
        for (int index = 0; index < count; index++) {
            entitySet = entitySetList.get(index);
            setName = entitySet.getLocalName();
            g.getEntities().add(setName);
        }
    }


    public void downloadInPhase(int phase, EntitySet... entitySets) {
        EntitySetList entitySetList = new EntitySetList(entitySets.length);
        for (EntitySet item : entitySets) {
            entitySetList.add(item);
        }
        DownloadPhase p = getDownloadPhase(phase);
        EntitySet entitySet;
        String setName;
        final int count = entitySetList.length();
        for (int index = 0; index < count; index++) {
            entitySet = entitySetList.get(index);
            setName = entitySet.getLocalName();
            p.getEntities().add(setName);
        }
    }


    @Override
    public ByteStream downloadMedia(EntityValue entity, HttpHeaders headers, RequestOptions options) {
        StreamLink streamLink = entity.getMediaStream();
        return downloadStream(entity, streamLink, headers, options);
    }


    /**
     * With no arguments this applies to every entity set, including sets that only become known
     * once metadata is loaded.
     */
    public void downloadQueriesCanOverlap(EntitySet... entitySets) {
        EntitySetList entitySetList = new EntitySetList(entitySets.length);
        for (EntitySet item : entitySets) {
            entitySetList.add(item);
        }
        if (entitySetList.isEmpty()) {
            setAllEntitySets_downloadQueriesCanOverlap(true);
            // Without metadata only the flag for all sets can be kept; there are no sets yet to
            // mark.
            if (!hasMetadata()) {
                return;
            }
        }
        EntitySetList applyToSets = (entitySetList.isEmpty()) ? getMetadata().getEntitySets().values() : entitySetList;
        int count = applyToSets.length();
        for (int index = 0; index < count; index++) {
            EntitySet entitySet = applyToSets.get(index);
            entitySet.setDownloadQueriesCanOverlap(true);
        }
    }


    private void downloadQueryCreate(String name, DataQuery query, boolean streams) {
        downloadQueryCreate(name, query, streams, null, null);
    }


    private void downloadQueryCreate(String name, DataQuery query, boolean streams, String parentName) {
        downloadQueryCreate(name, query, streams, parentName, (PropertyPathMap)null);
    }


    /**
     * Stores one download query under a name and recurses once per expand item. Child queries get
     * the name "<parent>.expand.<property>" and record the parent name so deletion can find them.
     */
    private void downloadQueryCreate(String name, DataQuery query, boolean streams, String parentName, PropertyPathMap inheritedMap) {
        // Load properties
        SQLDatabaseProvider offlineStore = getOfflineStore();

        // Prepare query
        EntitySet entitySet = NullableObject.getValue(query.getEntitySet());
        String entitySetName = entitySet.getLocalName();
        EntityType entityType = entitySet.getEntityType();
        DataContext dataContext = new DataContext(getMetadata()).withExpected(entitySet);
        String entityKeyText = null;
        EntityKey entityKey = query.getEntityKey();
        if (entityKey != null) {
            entityKeyText = QueryFormatter.formatEntityKey(entityKey, entityType, dataContext);
        }
        QueryFilter queryFilter = query.getQueryFilter();
        ExpandItemList expandItems = Default_empty_ExpandItemList.ifNull(query.getExpandItems());
        // Sets downloaded without delta links drop all expand items, so no child queries are
        // created and hasExpand is stored as false.
        if (entitySet.getDownloadWithoutDeltaLinks()) {
            expandItems = ExpandItemList.empty;
        }
        String requestURL = QueryFormatter.format(query, dataContext);
        if (getTraceRequests()) {
            getLogger().debug(CharBuffer.join6("createDownloadQuery ", name, ": ", requestURL, ", inheritedMap = ", NullableObject.toString(inheritedMap)));
        }

        // Validate any name reference in the query
        try {
            // The URL is parsed again only to check that every name it refers to resolves. The
            // error is logged and then rethrown, so nothing is stored for an invalid query.
            Ignore.valueOf_any(new QueryParser(dataContext).parseURL(requestURL));
        } catch (RuntimeException error) {
            getLogger().error(CharBuffer.join2("Invalid download query: ", requestURL), error, true);
            throw error;
        }

        // Keep an existing download query if its request URL is unchanged
        DownloadQuery existing = getDownloadQuery(name);
        if (existing != null) {
            String existingURL = getDQ_requestURLProperty().getString(existing.getEntity());
            // An unchanged URL returns early. This also skips creating child queries and the
            // derived stream download below, which are kept from the earlier run.
            if (StringOperator.equal(existingURL, requestURL)) {
                return;
            }
            // Remove download query and related data
            deleteDownloadQuery(name);
        }
        // Add new download query
        int queryID = (int)nextOfflineKey(getDownloadQuerySet());

        // Create query entity
        EntityValue downloadQueryEntity = EntityValue.ofType(getDownloadQueryType()).inSet(getDownloadQuerySet());
        // A new query starts without a delta link.
        getDQ_deltaLinkProperty().setNullableString(downloadQueryEntity, null);
        getDQ_entityKeyProperty().setNullableString(downloadQueryEntity, entityKeyText);
        getDQ_entitySetProperty().setString(downloadQueryEntity, entitySetName);
        // Deletion relies on this flag to decide whether to search for child queries.
        getDQ_hasExpandProperty().setBoolean(downloadQueryEntity, !expandItems.isEmpty());
        getDQ_queryIDProperty().setInt(downloadQueryEntity, queryID);
        getDQ_queryNameProperty().setString(downloadQueryEntity, name);
        getDQ_parentNameProperty().setNullableString(downloadQueryEntity, parentName);
        getDQ_requestURLProperty().setString(downloadQueryEntity, requestURL);
        getDQ_withStreamsProperty().setBoolean(downloadQueryEntity, streams);

        // Create query
        offlineStore.createEntity(downloadQueryEntity);

        // Download linked entities
        ExpandItem expandItem;
        DataPath expandPath;
        String partnerPath;
        final int expandCount = expandItems.length();
        for (int expandIndex = 0; expandIndex < expandCount; expandIndex++) {
            expandItem = expandItems.get(expandIndex);
            expandPath = expandItem.getPath();
            if (!expandPath.isNavigationProperty()) {
                throw DataServiceException.withMessage(CharBuffer.join4(CharBuffer.join4("Cannot define download query '", name, "' with expand item '", ObjectFunction.toString(expandItem.getPath())), "' (cannot find navigation property in entity type '", entityType.getLocalName(), "')."));
            }
            // Find property path into EntitySet (and entity type)
            Property expandProperty = NullableObject.getValue(expandPath.getRootProperty());
            EntitySet childEntitySet = entitySet.getPathBindings().get(expandProperty.getName());
            if (childEntitySet == null) {
                throw DataServiceException.withMessage(CharBuffer.join4(CharBuffer.join4("Cannot define download query '", name, "' with expand item '", ObjectFunction.toString(expandItem.getPath())), "' (cannot find navigation property binding in entity set '", entitySet.getLocalName(), "')."));
            }
            EntitySet childSet = NullableObject.getValue(childEntitySet);
            EntityType childType = childSet.getEntityType();

            // The partner must be a single-valued property on the child type. Parent filters are
            // rewritten as paths through it, which only works when each child has one parent.
            partnerPath = expandProperty.getPartnerPath();
            Property partnerProperty = partnerPath == null ? null : childType.getPropertyMap().get(NullableString.getValue(partnerPath));
            if (partnerProperty == null) {
                throw DataServiceException.withMessage(CharBuffer.join6(CharBuffer.join4("Cannot define download query '", name, "' with expand item '", ObjectFunction.toString(expandItem.getPath())), "' because navigation property ", expandProperty.getQualifiedName(), " has ", partnerPath == null ? "no" : "a non-simple", " partner."));
            }
            Property partner = NullableObject.getValue(partnerProperty);
            if (partner.isCollection()) {
                // Only changes the wording of the message for the platform.
                String newSpace = SystemEnvironment.isSwift() ? "" : "new ";
                throw DataServiceException.withMessage(CharBuffer.join8( CharBuffer.join4("Cannot define download query '", name, "' with expand item '", ObjectFunction.toString(expandItem.getPath())), "' because navigation property partner ", partner.getQualifiedName(), " has a collection type.", " For one-to-many relationships, use ", newSpace, " DataQuery.from(parentSet).expand(childProperty).", " For many-to-one relationships, create the download query from the 'one' side using 'expand' for the 'many' side, or create a separate download query for each side of the relationship without using 'expand'."));
            }

            // Create new name for child query, and filter child query
            String childQueryName = CharBuffer.join3(name, ".expand.", expandProperty.getName());
            DataQuery childQuery = DataQuery.newIfNull(expandItem.getQuery()).fromDefault(childSet);
            QueryConverter queryConverter = _new1("parent filter", "child filter");
            // Maps each name the parent filter can use to a path from the child entity. For
            // example, parent property "Status" becomes partner/Status, so "Status eq 1" on the
            // parent filters children by their parent's Status.
            PropertyPathMap converterMap = new PropertyPathMap();
            if (inheritedMap != null) {
                // Inherit mappings, re-rooted at the partner property
                PropertyPathMap.EntryList inheritedEntries = inheritedMap.entries();
                PropertyPathMap.Entry inheritedEntry;
                String inheritedKey;
                PropertyPath inheritedPath;
                DataPath modifiedPath, modifiedRoot;
                final int inheritedCount = inheritedEntries.length();
                for (int inheritedIndex = 0; inheritedIndex < inheritedCount; inheritedIndex++) {
                    inheritedEntry = inheritedEntries.get(inheritedIndex);
                    inheritedKey = inheritedEntry.getKey();
                    inheritedPath = inheritedEntry.getValue();
                    modifiedPath = inheritedPath.toPath();
                    Property rootProperty = modifiedPath.getRootProperty();
                    // Inherited entries without a root property are dropped. The others are
                    // prefixed with this level's partner so they still reach the original
                    // ancestor.
                    if (rootProperty != null) {
                        modifiedRoot = DataPath.of(partner).path(rootProperty);
                        modifiedPath = modifiedPath.changeRoot(modifiedRoot);
                        converterMap.set(inheritedKey, modifiedPath);
                    }
                }
            }
            PropertyList parentProperties = entitySet.getEntityType().getPropertyList();
            Property parentProperty;
            final int parentCount = parentProperties.length();
            // Parent properties are set after the inherited entries, so for the same key the
            // parent's own property is applied last.
            for (int parentIndex = 0; parentIndex < parentCount; parentIndex++) {
                parentProperty = parentProperties.get(parentIndex);
                converterMap.set(parentProperty.getName(), DataPath.of(partner).path(parentProperty));
            }
            queryConverter.setPropertyMap(converterMap);
            // Save old child query filter for preservation
            QueryFilter saveChildFilter = childQuery.getQueryFilter();
            try {
                QueryFilter newChildFilter = queryConverter.convertQueryFilter(queryFilter);
                if (newChildFilter != null) {
                    childQuery.filter(newChildFilter);
                }
                // Passing the converter's map lets deeper levels re-root these same mappings
                // again.
                downloadQueryCreate(childQueryName, childQuery, streams, name, queryConverter.getPropertyMap());
            } finally {
                childQuery.setQueryFilter(saveChildFilter);
            }
        }
        // A derived stream is fetched only for a query on a single keyed entity that asked for
        // streams.
        if (entityKey != null && streams) {
            // Download derived stream for entityKey (if any)
            downloadWithStreams(entitySet, entityKey, name);
        }
    }


    private void downloadQueryDelete(String name) {
        downloadQueryDelete(name, (DownloadQuery)null);
    }


    private void downloadQueryDelete(String name, DownloadQuery downloadQuery) {
        // Get properties
        SQLDatabaseProvider offlineStore = getOfflineStore();

        // Recursive calls pass the child query directly to avoid looking it up again by name.
        DownloadQuery targetQuery = (downloadQuery != null) ? downloadQuery : getDownloadQuery(name);
        if (targetQuery != null) {
            if (getTraceRequests()) {
                getLogger().debug(CharBuffer.join4("deleteDownloadQuery ", name, ": ", ObjectFunction.toString(targetQuery.getQuery())));
            }
            // Delete the query entity
            offlineStore.deleteEntity(targetQuery.getEntity());
            // Delete other entities that are no longer referenced
            deleteUnreferencedEntities(targetQuery);
            // Child queries exist only when the parent was stored with hasExpand. The recursion
            // also removes grandchildren.
            if (targetQuery.hasExpand()) {
                // Delete download queries that have the deleted query as a parent
                EntityValueList childEntities = offlineStore.executeQuery(new DataQuery().from(getDownloadQuerySet()).filter(getDQ_parentNameProperty().equal(name))).getEntityList();
                DownloadQueryList childQueries = toDownloadQueryList(childEntities);
                DownloadQuery childQuery;
                final int count = childQueries.length();
                for (int index = 0; index < count; index++) {
                    childQuery = childQueries.get(index);
                    downloadQueryDelete(childQuery.getName(), childQuery);
                }
            }
        }
    }


    private DownloadQueryList downloadQueryList(EntitySet entitySet) {
        return downloadQueryList(entitySet, false, false);
    }


    private DownloadQueryList downloadQueryList(EntitySet entitySet, boolean createDefault) {
        return downloadQueryList(entitySet, createDefault, false);
    }


    /**
     * Returns the stored queries, optionally limited to one entity set. When createDefault is set
     * and nothing is stored, a default query may be added.
     */
    private DownloadQueryList downloadQueryList(EntitySet entitySet, boolean createDefault, boolean ignoreStreams) {
        // Get properties
        SQLDatabaseProvider offlineStore = getOfflineStore();
        DataContext dataContext = new DataContext(getMetadata());

        DownloadQueryList result = _new7(this);
        DataQuery query = new DataQuery().from(getDownloadQuerySet());
        if (entitySet != null) {
            query.filter(getDQ_entitySetProperty().equal(entitySet.getLocalName()));
        }
        // Drops only queries that have both an entity key and withStreams, the kind created for
        // derived streams.
        if (ignoreStreams) {
            // Ignore downloadQueries that have derived stream
            QueryFilter keyedEntity = getDQ_entityKeyProperty().notNull();
            QueryFilter withStreams = getDQ_withStreamsProperty().equal(true);
            QueryFilter toBeIgnored = keyedEntity.and(withStreams);
            query.filter(toBeIgnored.not());
        }
        DownloadQuery downloadQuery;
        EntityValue downloadQueryEntity;
        EntityValueList downloadQueryEntities = offlineStore.executeQuery(query).getEntityList();
        final int count = downloadQueryEntities.length();
        for (int index = 0; index < count; index++) {
            downloadQueryEntity = downloadQueryEntities.get(index);
            downloadQuery = toDownloadQuery(downloadQueryEntity);
            result.add(downloadQuery);
        }
        // A default query is added only for a named set with no stored queries, and only when that
        // set downloads by default or is a containment target.
        if (entitySet != null && result.isEmpty() && createDefault && (entitySet.getDownloadEntitiesByDefault() || entitySet.isContainmentTarget())) {
            // The default query is only added to the returned list; this method does not store it.
            // Each such call still takes a new offline key.
            int queryID = (int)nextOfflineKey(getDownloadQuerySet());
            DataQuery defaultQuery = new DataQuery().from(entitySet);
            // For example, set "Customers" gives the name "Customers.default".
            String defaultQueryName = CharBuffer.join2(entitySet.getLocalName(), ".default");
            String defaultRequestURL = QueryFormatter.format(defaultQuery, dataContext);
            downloadQueryEntity = EntityValue.ofType(getDownloadQueryType()).inSet(getDownloadQuerySet());
            getDQ_deltaLinkProperty().setNullableString(downloadQueryEntity, null);
            getDQ_entityKeyProperty().setNullableString(downloadQueryEntity, null);
            getDQ_entitySetProperty().setString(downloadQueryEntity, entitySet.getLocalName());
            getDQ_hasExpandProperty().setBoolean(downloadQueryEntity, false);
            getDQ_queryIDProperty().setInt(downloadQueryEntity, queryID);
            getDQ_parentNameProperty().setNullableString(downloadQueryEntity, null);
            getDQ_queryNameProperty().setString(downloadQueryEntity, defaultQueryName);
            getDQ_requestURLProperty().setString(downloadQueryEntity, defaultRequestURL);
            getDQ_withStreamsProperty().setBoolean(downloadQueryEntity, entitySet.getDownloadStreamsByDefault());
            downloadQuery = toDownloadQuery(downloadQueryEntity);
            result.add(downloadQuery);
        }
        return result;
    }


    /**
     * Shorter overloads pass 0 for the omitted trailing arguments.
     */
    boolean downloadRequiredStream(EntityValue requiredStream, StreamDownloadError capture, int bgIndex) {
        return downloadRequiredStream(requiredStream, capture, bgIndex, 0, 0);
    }


    boolean downloadRequiredStream(EntityValue requiredStream, StreamDownloadError capture, int bgIndex, int batchPass) {
        return downloadRequiredStream(requiredStream, capture, bgIndex, batchPass, 0);
    }


    /**
     * batchPass 0 downloads directly, 1 only adds the request to the shared batch, and 2 reads the
     * response at batchIndex from the sent batch. Returns false only when a network error is
     * captured. A server error is stored as an offline stream record and still returns true.
     */
    boolean downloadRequiredStream(EntityValue requiredStream, StreamDownloadError capture, int bgIndex, int batchPass, int batchIndex) {

        boolean useBatch = batchPass > 0;
        boolean batchAdd = batchPass == 1;
        boolean batchRun = batchPass == 2;

        SQLDatabaseProvider offlineStore = getOfflineStore();
        OnlineODataProvider onlineProvider = getOnlineProvider();

        // locate entity from its canonical URL
        DataContext context = new DataContext(getMetadata());
        String entitySetName = getRS_entitySetProperty().getString(requiredStream);
        String entityKeyText = getRS_entityKeyProperty().getString(requiredStream);
        String streamName = getRS_streamNameProperty().getString(requiredStream);
        String entityURL = CharBuffer.join2(entitySetName, entityKeyText);
        EntityValue entity = NullableObject.getValue(QueryParser.parseCanonicalURL(entityURL, context));
        EntitySet entitySet = entity.getEntitySet();
        EntityType entityType = entity.getEntityType();

        RequestBatch downloadBatch = getStreamDownloadBatch();

        try {
            // download stream
            long started = SystemClock.milliTime();
            ByteStream stream = ByteStream.none;
            boolean isMedia = entityType.isMedia() && StringOperator.equal(streamName, entity.getMediaStream().getStreamProperty().getName());
            Property streamProperty = isMedia ? null : entityType.getPropertyMap().getRequired(streamName);
            RequestOptions requestOptions = new RequestOptions();

            // when batching, only the request that processes the batch enables background options
            boolean processBatch = batchRun && batchIndex == 0;
            // The last item of the run pass closes the shared batch HTTP request, after its own
            // stream has been read.
            boolean batchRunLast = batchRun && batchIndex + 1 == downloadBatch.size();
            if (getDownloadInBackground() && (!useBatch || processBatch)) {
                enableBackgroundOptions(requestOptions, bgIndex);
            }

            if (batchRun) {
                // The run pass needs a batch that was created to return stream responses.
                Assert.isTrue(downloadBatch.getStreamResponse(),
                        "/Users/home/buildagent/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/offline/CloudSyncProvider_downloadStreams.xs:216:13");
                if (processBatch) {
                    onlineProvider.processBatch(downloadBatch, HttpHeaders.empty, requestOptions);
                }
                DataQuery streamQuery = downloadBatch.getDataQuery(batchIndex);
                QueryResult queryResult = downloadBatch.getQueryResult(streamQuery, batchIndex);
                stream = queryResult.getByteStream();
            } else if (isMedia) {
                // In the add pass nothing is downloaded yet, so no timing, persistence or error
                // record is produced for this item.
                if (batchAdd) {
                    Ignore.valueOf_any(downloadBatch.downloadMedia(entity, HttpHeaders.empty, requestOptions));
                    return true;
                }
                stream = onlineProvider.downloadMedia(entity, HttpHeaders.empty, requestOptions);
            } else {
                StreamLink streamLink = entity.getStreamLink(NullableObject.getValue(streamProperty));
                if (batchAdd) {
                    Ignore.valueOf_any(downloadBatch.downloadStream(entity, streamLink, HttpHeaders.empty, requestOptions));
                    return true;
                }
                stream = onlineProvider.downloadStream(entity, streamLink, HttpHeaders.empty, requestOptions);
            }

            // read stream into byte array, so it can be persisted
            byte[] streamData = new byte[0];
            // Network errors pass through unchanged so the outer handler stops the download. Any
            // other read failure is wrapped as an HttpException with the original as cause.
            try {
                streamData = stream.readAndClose();
            } catch (RuntimeException readError) {
                if (readError instanceof DataNetworkException) {
                    throw readError;
                }
                throw HttpException.withCause(readError);
            }

            // close batch HTTP request
            if (batchRunLast) {
                OnlineODataProvider downloadOnlineProvider = downloadBatch.getOnlineProvider();
                HttpRequest httpRequest = downloadBatch.getHttpRequest();
                downloadOnlineProvider.closeHttpRequest(httpRequest);
            }

            // finish background request
            finishBackgroundRequest(requestOptions);

            // persist content if requested
            if (getPersistDownloadedStreams()) {
                persistOfflineStream(entitySet, entityKeyText, streamName, stream, streamData);
            }

            // record time taken to download stream
            long finished = SystemClock.milliTime();
            // Milliseconds to seconds, e.g. 2500 ms gives 2.5.
            double elapsedSeconds = (1E0 * (1E0 * (finished - started))) / (1E0 * 1000L);
            if (isMedia) {
                // Media stream times are keyed by entity set name. The average feeds later
                // progress estimates, e.g. a count of 3 and a total of 6.0 s gives 2.0 s per
                // stream.
                StreamDownloadTimes sdt = Any_asNullable_data_StreamDownloadTimes.cast(streamDownloadTimes.get(entitySet.getLocalName()));
                if (sdt == null) {
                    StreamDownloadTimes newSdt = new StreamDownloadTimes();
                    streamDownloadTimes.set(entitySet.getLocalName(), newSdt);
                    sdt = newSdt;
                }
                StreamDownloadTimes sdtValue = NullableObject.getValue(sdt);
                sdtValue.setCount(1 + sdtValue.getCount());
                sdtValue.setTotalTime(elapsedSeconds + sdtValue.getTotalTime());
                double averageTime = sdtValue.getTotalTime() / (1E0 * sdtValue.getCount());
                entitySet.setEstimatedStreamDownloadTime(averageTime);
            } else {
                // This branch is never media, so the streamProperty lookup above was made.
                if (streamProperty == null) throw new UndefinedException();
                // Named stream times are keyed as "entitySet/streamProperty".
                String sdtKey = CharBuffer.join3(entitySet.getLocalName(), "/", streamProperty.getName());
                StreamDownloadTimes times = Any_asNullable_data_StreamDownloadTimes.cast(streamDownloadTimes.get(sdtKey));
                if (times == null) {
                    StreamDownloadTimes newTimes = new StreamDownloadTimes();
                    streamDownloadTimes.set(sdtKey, newTimes);
                    times = newTimes;
                }
                StreamDownloadTimes timesValue = NullableObject.getValue(times);
                timesValue.setCount(1 + timesValue.getCount());
                timesValue.setTotalTime(elapsedSeconds + timesValue.getTotalTime());
                double averageTime = timesValue.getTotalTime() / (1E0 * timesValue.getCount());
                streamProperty.setEstimatedStreamDownloadTime(averageTime);
            }
        } catch (RuntimeException error) {
            // The network error is shared through capture so the coordinating loop can rethrow it
            // once the current pass completes.
            if (error instanceof DataNetworkException) {
                // if network error occurred, signal and stop; it is rethrown by the calling thread
                DataNetworkException dataNetworkError = (DataNetworkException) error;
                capture.setNetworkError(dataNetworkError);
                return false;
            } else {
                // server error occurred - store as offline stream with status and message

                // if unknown error encountered, assume the worst
                int clientFailure = 600;
                int errorStatus = clientFailure;
                String errorMessage = "";
                if (error instanceof DataServiceException) {
                    DataServiceException serviceError = (DataServiceException) error;
                    errorStatus = serviceError.getStatus() > 0 ? serviceError.getStatus() : clientFailure;
                    ErrorResponse errorResponse = serviceError.getResponse();
                    if (errorResponse != null) {
                        errorMessage = errorResponse.toString();
                    } else {
                        errorMessage = ErrorFunction.toString(serviceError);
                    }
                }

                // clear any previous erroneous attempt for the stream
                DataQuery cleanupQuery = new DataQuery().from(getOfflineStreamSet()).filter(getOS_entitySetProperty().equal(entitySetName).and(getOS_entityKeyProperty().equal(entityKeyText)).and(getOS_streamNameProperty().equal(streamName)));
                // Deleting first keeps at most one offline stream record per entity set, key and
                // stream name.
                offlineStore.deleteByQuery(cleanupQuery);

                // store the error status and message so that it can be rethrown when the stream is requested
                EntityValue streamWithError = EntityValue.ofType(getOfflineStreamType()).inSet(getOfflineStreamSet());
                getOS_entitySetProperty().setString(streamWithError, entitySetName);
                getOS_entityKeyProperty().setString(streamWithError, entityKeyText);
                getOS_streamNameProperty().setString(streamWithError, streamName);
                getOS_errorStatusProperty().setInt(streamWithError, errorStatus);
                getOS_errorMessageProperty().setNullableString(streamWithError, errorMessage);
                // The flag is set before the record is created, so stream lookups for this set
                // query the offline streams.
                entitySet.threadSafeInitHasOfflineStreams(true);
                offlineStore.createEntity(streamWithError);
                return true;
            }
        }
        return true;
    }


    /**
     * Works in phases of up to topCount required streams. The loop ends only when the required
     * stream set reads empty or a captured network error is thrown, so each phase must leave fewer
     * required streams behind.
     */
    private void downloadRequiredStreams(SyncOptions options) {
        // shortcut if no required streams exist
        if (getNoDownloadableEntitySetsHaveStreams()) {
            return;
        }
        Ignore.valueOf_any(options);

        long startingTime = SystemClock.milliTime();
        SQLDatabaseProvider offlineStore = getOfflineStore();
        OnlineODataProvider onlineProvider = getOnlineProvider();

        int countThreads = 0;
        int topCount = 10000;
        ObjectList threads = new ObjectList();
        // The capacity holds a full phase of topCount work items.
        BlockingQueue queue = new BlockingQueue(topCount + 1);
        int totalSteps = 0;
        int completedSteps = 0;
        String phaseName = "STREAM_DOWNLOAD";
        double remainingTime = 0E0;
        double tailEstimatedTime = 0E0;
        int phaseNumber = 1;
        StreamDownloadError capture = new StreamDownloadError();
        while (true) {
            // get required stream metadata
            DataQuery phaseQuery = new DataQuery().top(topCount).from(getRequiredStreamSet());
            EntityValueList requiredStreams = offlineStore.executeQuery(phaseQuery).getEntityList();
            if (requiredStreams.isEmpty()) {
                // No stream in the first phase means no threads were started and no progress was
                // reported, so there is nothing to stop.
                if (phaseNumber == 1) {
                    break;
                }

                // tell threads they are done
                for (int enqueueIndex = 0; enqueueIndex < countThreads; enqueueIndex++) {
                    queue.enqueue(null);
                }

                // wait for threads to be done
                for (int joinIndex = 0; joinIndex < countThreads; joinIndex++) {
                    StreamDownloadThread joinedThread = Any_as_data_StreamDownloadThread.cast(threads.get(joinIndex));
                    joinedThread.join();
                }
                OperationProgress finalProgress = _new14(totalSteps, totalSteps, "STREAM_DOWNLOAD");
                notifyProgress(finalProgress, startingTime);
                setStreamDownloadBatch(new RequestBatch());
                if (onlineProvider.getTraceRequests()) {
                    trace("Finished stream download phase");
                }
                break;
            }
            if (phaseNumber == 1) {
                if (onlineProvider.getTraceRequests()) {
                    trace("Starting stream download phase");
                }

                // calculate the number of streams to download
                int countStreams = requiredStreams.length();
                // A short first page means the exact total can be counted. Otherwise totalSteps is
                // the page size, which may be lower than the real total.
                if (countStreams < topCount) {
                    DataQuery countQuery = new DataQuery().count().from(getRequiredStreamSet());
                    totalSteps = (int) offlineStore.executeQuery(countQuery).getInlineCount();
                } else {
                    // there are at least topCount streams to download, so approximate
                    totalSteps = countStreams;
                }

                // calculate sum of times to be spent in each stream download
                double headEstimatedTime = 0E0;
                int phaseStreamCount = requiredStreams.length();
                for (int phaseStreamIndex = 0; phaseStreamIndex < phaseStreamCount; phaseStreamIndex++) {
                    EntityValue requiredStream = requiredStreams.get(phaseStreamIndex);
                    headEstimatedTime = headEstimatedTime + estimatedStreamDownload(requiredStream);
                }
                remainingTime = headEstimatedTime;
                if (totalSteps < countStreams) {
                    double newRemainingTime = (double) countStreams / totalSteps;
                    tailEstimatedTime = (newRemainingTime - remainingTime) / (1E0 * (countStreams - totalSteps));
                    remainingTime = newRemainingTime;
                }
                // Streams download in parallel, so the estimate is divided by the thread count,
                // e.g. 40 s over 4 threads gives 10 s.
                OperationProgress initialProgress = _new6(0, remainingTime / getStreamDownloadThreads(), totalSteps, "STREAM_DOWNLOAD");
                notifyInitialProgress(initialProgress, startingTime);
            }
            boolean useBatch = getBatchStreamDownloads();

            // start threads if necessary
            if (threads.isEmpty()) {
                // Threads start once and are reused by later phases. Their count is the smaller of
                // the streams in the phase and the configured thread count.
                countThreads = IntMath.min(requiredStreams.length(), getStreamDownloadThreads());
                if (useBatch) {
                    // 1 thread for batching download requests
                    countThreads = 1;
                }
                for (int t = 0; t < countThreads; t++) {
                    StreamDownloadThread thread = new StreamDownloadThread(this, queue, capture, t);
                    thread.start();
                    threads.add(thread);
                }
            }
            // Batching walks the same list twice: pass 1 builds the batch, pass 2 sends it and
            // reads each response.
            int lastPass = (useBatch) ? 2 : 1;
            for (int pass = 1; pass <= lastPass; pass++) {
                int batchPass = (useBatch) ? pass : 0;
                int batchIndex = 0;
                // Sized to this phase's item count. The wait loop dequeues exactly that many
                // completions.
                BlockingQueue completion = new BlockingQueue(requiredStreams.length());

                // the first batch pass collects the requests into a new batch
                if (batchPass == 1) {
                    // A fresh batch per phase keeps batchIndex equal to the position within this
                    // phase's list.
                    setStreamDownloadBatch(_new11(onlineProvider, true));
                }

                // enqueue work items for threads to process
                int batchStreamCount = requiredStreams.length();
                for (int batchStreamIndex = 0; batchStreamIndex < batchStreamCount; batchStreamIndex++) {
                    EntityValue batchStream = requiredStreams.get(batchStreamIndex);
                    // The first phase uses each stream's own estimate. Later phases use
                    // tailEstimatedTime.
                    StreamWithCompletion streamWithCompletion = _new12(((phaseNumber == 1) ? estimatedStreamDownload(batchStream) : tailEstimatedTime), completion, batchIndex, batchStream, batchPass);
                    queue.enqueue(streamWithCompletion);
                    batchIndex = batchIndex + 1;
                }

                // wait for threads to process streams
                int waitStreamCount = requiredStreams.length();
                for (int waitStreamIndex = 0; waitStreamIndex < waitStreamCount; waitStreamIndex++) {
                    EntityValue waitStream = requiredStreams.get(waitStreamIndex);
                    Ignore.valueOf_any(waitStream);
                    StreamWithCompletion completedStream = Any_as_data_StreamWithCompletion.cast(completion.dequeue());

                    // no progress is reported for the first batch pass, which only adds requests to the batch
                    if (batchPass != 1 && ++completedSteps < totalSteps) {
                        // Clamped at zero because estimates can exceed what remains.
                        remainingTime = DoubleMath.max(0E0, remainingTime - completedStream.getEstimatedTime());
                        OperationProgress downloadProgress = _new13(completedSteps, totalSteps, remainingTime / (1E0 * getStreamDownloadThreads()), "STREAM_DOWNLOAD");
                        notifyProgress(downloadProgress, startingTime);
                    }
                }
            }
            // Thrown only after every completion of the phase has been received.
            DataNetworkException networkError = capture.getNetworkError();
            if (networkError != null) {
                throw networkError;
            }
            phaseNumber = phaseNumber + 1;
        }
    }


    /**
     * A pending stream takes precedence over an offline stream. A stored error is rethrown.
     * ByteStream.none is returned when neither exists. Headers and options are not used.
     */
    @Override
    public ByteStream downloadStream(EntityValue entity, StreamLink link, HttpHeaders headers, RequestOptions options) {
        Ignore.valueOf_any(headers);
        Ignore.valueOf_any(options);

        mustBeOpen();
        SQLDatabaseProvider offlineStore = getOfflineStore();
        String streamName = link.getStreamProperty().getName();

        EntitySet entitySet = entity.getEntitySet();
        String entitySetName = entitySet.getLocalName();
        String entityKeyText = entityKeyAsText(entity);
        // The flag check skips the query for sets with no pending streams.
        if (threadSafeCheckHasPendingStreams(entitySet)) {
            final long offlineKey = offlineKeyForStream(entity);
            // Several pending entries may match. Ordering by requestID descending with top 1 picks
            // the latest.
            DataQuery pendingQuery = new DataQuery().from(getPendingStreamSet()).filter(getPS_entitySetProperty().equal(entitySetName).and(getPS_entityKeyProperty().equal(entityKeyText)).and(getPS_offlineKeyProperty().equal(offlineKey)).and(getPS_streamNameProperty().equal(streamName))).top(1).orderBy(getPS_requestIDProperty(), SortOrder.DESCENDING);

            // we might find multiple entries
            // but only the one with the maximum requestID (the last) is used
            EntityValue pendingStream = offlineStore.executeQuery(pendingQuery).getOptionalEntity();
            if (pendingStream != null) {
                StreamLink pendingStreamLink = pendingStream.getStreamLink(getPS_streamDataProperty());
                return offlineStore.downloadStream(pendingStream, pendingStreamLink);
            }
        }

        // check if we have a corresponding local stream
        if (threadSafeCheckHasOfflineStreams(entitySet)) {

            // read stream descriptor from the offline store
            DataQuery offlineQuery = new DataQuery().from(getOfflineStreamSet()).filter(getOS_entitySetProperty().equal(entitySetName).and(getOS_entityKeyProperty().equal(entityKeyText)).and(getPS_streamNameProperty().equal(streamName)));
            EntityValue offlineStream = offlineStore.executeQuery(offlineQuery).getOptionalEntity();
            if (offlineStream != null) {
                // if an error was stored, report the error
                int errorStatus = getOS_errorStatusProperty().getInt(offlineStream);
                // A status of 0 means content was stored. Any other value is rethrown with its
                // stored message, e.g. 600 for an unknown failure.
                if (errorStatus != 0) {
                    String errorMessage = getOS_errorMessageProperty().getNullableString(offlineStream);
                    throw DataServiceException.withStatus(errorStatus, errorMessage);
                }

                // return the stored stream
                StreamLink offlineStreamLink = offlineStream.getStreamLink(getOS_streamDataProperty());
                return offlineStore.downloadStream(offlineStream, offlineStreamLink);
            }
        }
        return ByteStream.none;
    }


    /**
     * Records the download-stream entry and then the required stream for one entity key and stream
     * name. The flag is set before the entity is created.
     */
    private void downloadWithStream(EntitySet entitySet, EntityKey entityKey, String queryName, String streamName) {
        SQLDatabaseProvider offlineStore = getOfflineStore();
        EntityType entityType = entitySet.getEntityType();
        DataContext dataContext = new DataContext(getMetadata());
        EntityValue downloadStream = EntityValue.ofType(getDownloadStreamType()).inSet(getDownloadStreamSet());
        String entitySetName = entitySet.getLocalName();
        String entityKeyText = QueryFormatter.formatEntityKey(entityKey, entityType, dataContext);
        getDS_entitySetProperty().setString(downloadStream, entitySetName);
        getDS_entityKeyProperty().setString(downloadStream, entityKeyText);
        getDS_queryNameProperty().setString(downloadStream, queryName);
        getDS_streamNameProperty().setString(downloadStream, streamName);
        entitySet.threadSafeInitHasRequiredStreams(true);
        offlineStore.createEntity(downloadStream);
        createRequiredStream(entitySet, entityKeyText, streamName);
    }


    private void downloadWithStreams(EntitySet entitySet, EntityKey entityKey, String queryName) {
        EntityType entityType = entitySet.getEntityType();
        // Per-entity stream download is rejected when the whole set already downloads streams by
        // default.
        if (entitySet.getDownloadStreamsByDefault()) {
            EntityValue errorEntity = EntityValue.ofType(entityType).inSet(entitySet).withKey(entityKey);
            throw DataServiceException.withMessage(CharBuffer.join5("The entity set (", entitySet.getLocalName(),
                    ") for ", errorEntity.getCanonicalURL(),
                    " is configured with downloadStreamsByDefault = true, so enabling download of streams for an individual entity is not permitted."));
        }

        // register the media stream and every named stream property
        if (entityType.isMedia()) {
            downloadWithStream(entitySet, entityKey, queryName, entityType.getMediaProperty().getName());
        }
        PropertyList streamProperties = entityType.getStreamProperties();
        int streamPropertyCount = streamProperties.length();
        for (int streamPropertyIndex = 0; streamPropertyIndex < streamPropertyCount; streamPropertyIndex++) {
            Property streamProperty = streamProperties.get(streamPropertyIndex);
            downloadWithStream(entitySet, entityKey, queryName, streamProperty.getName());
        }
    }


    /**
     * With no sets given, the all-sets flag is set. If metadata is not loaded yet, only that flag
     * applies; otherwise every entity set in the metadata is also marked.
     */
    public void downloadWithoutDeltaLinks(EntitySet... entitySets) {
        EntitySetList givenSets = new EntitySetList(entitySets.length);
        for (EntitySet givenSet : entitySets) {
            givenSets.add(givenSet);
        }

        // no entity sets given: apply to all entity sets
        if (givenSets.isEmpty()) {
            setAllEntitySets_downloadWithoutDeltaLinks(true);
            if (!hasMetadata()) {
                return;
            }
        }
        EntitySetList applyToSets = givenSets.isEmpty() ? getMetadata().getEntitySets().values() : givenSets;
        int applyCount = applyToSets.length();
        for (int applyIndex = 0; applyIndex < applyCount; applyIndex++) {
            EntitySet entitySet = applyToSets.get(applyIndex);
            entitySet.setDownloadWithoutDeltaLinks(true);
        }
    }


    /**
     * Returns the entity keys recorded for this query's ID within its entity set. Duplicate keys
     * collapse into one entry.
     */
    private StringSet downloadedKeys(DownloadQuery downloadQuery) {
        SQLDatabaseProvider offlineStore = getOfflineStore();
        EntitySet entitySet = NullableObject.getValue(downloadQuery.getQuery().getEntitySet());
        DataQuery query = new DataQuery().select(getDK_entityKeyProperty()).from(getDK_downloadedKeySet()).filter(getDK_entitySetProperty().equal(entitySet.getLocalName()).and(getDK_queryIDProperty().equal(downloadQuery.getQueryID())));
        EntityValueList downloadedKeyEntities = offlineStore.executeQuery(query).getEntityList();
        StringSet result = new StringSet(downloadedKeyEntities.length());
        int keyCount = downloadedKeyEntities.length();
        for (int keyIndex = 0; keyIndex < keyCount; keyIndex++) {
            EntityValue downloadedKeyEntity = downloadedKeyEntities.get(keyIndex);
            String entityKeyText = getDK_entityKeyProperty().getString(downloadedKeyEntity);
            result.add(entityKeyText);
        }
        return result;
    }


    /**
     * Both parameters are ignored here, so no background option is set. bgIndex arrives widened
     * from int.
     */
    void enableBackgroundOptions(RequestOptions options, long requestID) {
        Ignore.valueOf_any(options);
        Ignore.valueOf_long(requestID);
    }


    /**
     * Property which controls whether previously downloaded entities are refreshed after a restart.
     *
     * The default value is false.
     */
    private final boolean getAutoRefreshEntitiesAfterRestart() {
        return autoRefreshEntitiesAfterRestart_;
    }


    private String eventHistoryFile() {
        return metaFileName(".event-history");
    }


    /**
     * Execute a data service method at the sync provider. Only actions can be invoked; they are
     * queued in the request queue and executed at a later point.
     *
     * The returned value will be a default value for the method's return type.
     *
     * If the specified method is bound, then the first parameter provides the entity that is bound.
     *
     * @param method The DataMethod of the method that is being invoked.
     * @param parameters The parameter list for the method.
     * @param headers Optional headers to be added to the method call.
     * @param options Optional request options to configure the request to the server.
     * @return The default value for the method's return type.
     */

    @Override
    public DataValue executeMethod(DataMethod method, final ParameterList parameters, HttpHeaders headers, RequestOptions options) {

        DataQuery q = new DataQuery().invoke(method);
        // A bound method with at least one parameter takes its binding entity from parameter 0,
        // which must be an EntityValue, and passes on only the remaining parameters. A bound
        // method with an empty list takes the else branch unchanged.
        if (method.isBound() && parameters.length() != 0) {
            DataValue firstValue = parameters.get(0).getValue();
            if ( !(firstValue instanceof EntityValue) )
                throw errorWithMessage(CharBuffer.join3("Unsupported: executeMethod with bound parameter of type '", ClassName.of(firstValue), "'."));
            EntityValue firstEntity = (EntityValue)firstValue;
            Ignore.valueOf_any(q.load(firstEntity));
            ParameterList remParameters = parameters.slice(1);
            NullableObject.getValue(q.getMethodCall()).setParameters(remParameters);
        } else {
            NullableObject.getValue(q.getMethodCall()).setParameters(parameters);
        }
        // executeQuery queues action calls, so the returned value is the return type's default and
        // not a server response.
        QueryResult qr = executeQuery(q, headers, options);
        return qr.getResult();
    }


    /**
     * Builds the transitive closure of group names over nested entities, groups and queries,
     * working on a copy so the caller's set is left as it is. Example: if group A holds group B
     * and B holds entity set C, then from {A} pass 1 adds B, pass 2 adds C, and pass 3 adds
     * nothing and stops.
     */
    private StringSet expandedGroupSet(StringSet groupKeys) {
        final StringSet result = groupKeys.copy();
        DownloadGroupMap groupMap = this.downloadGroups;
        int startSize;
        // Repeat until no further names are added.
        do {
            startSize = result.size();
            // The names are read again on each pass so that those added in the last pass are
            // expanded too. A cycle between groups still ends, because adding a name already
            // present does not change the size.
            StringList objects = result.values();
            for (int I = 0, Elen = objects.length(); I < Elen; I++) {
                String k = objects.get(I);
                DownloadGroup qList = groupMap.get(k);
                if (qList != null) {
                    result.addAll(qList.getEntities());
                    result.addAll(qList.getGroups());
                    result.addAll(qList.getQueries());
                }
            }
        } while (result.size() != startSize);
        return result;
    }


    /**
     * Utility method to fetch the metadata (possibly for the first time). This method bypasses
     * the request queue.
     *
     * @param headers optional http headers to pass to the metadata request.
     * @param options optional request options to use for the metadata request.
     * @return A loaded metadata document.
     */
    @Override
    public CsdlDocument fetchMetadata(HttpHeaders headers, RequestOptions options) {
        // Every metadata fetch runs under _syncMutex, so it never overlaps another holder of the
        // mutex. The mutex is reentrant, so a thread that already holds it can still call this.
        _syncMutex.lock();
        BinarySemaphore p = null;
        BinarySemaphore progressDone = new BinarySemaphore("metadataProgress");
        setProgressDone(progressDone);
        setLastProgress(null);
        // progressDone is taken before the progress thread starts and released only in the finally
        // block. The thread can therefore run until the fetch is over.
        progressDone.acquire();
        String phase = "FETCH_METADATA";
        long entryTime = SystemClock.milliTime();
        ProgressListener listener = getProgressListener();
        try {
            setHeadersAndCookiesBC();
            if (listener != null) {
                {
                    OfflineProgressThread t = _new5(this, listener, progressDone);
                    p = t.getAwaitExit();
                    t.start();
                    OperationProgress op = _new15(0, 1, true, phase);
                    notifyProgress(op, entryTime);
                }
            }
            OnlineODataProvider opro = getOnlineProvider();
            // This goes straight to the online provider and bypasses the request queue and the
            // offline store.
            return opro.fetchMetadata(headers, options);
        } finally {
            if (listener != null) {
                // The closing 1-of-1 progress is sent from finally, so a listener sees the phase
                // finish even when the metadata fetch throws.
                OperationProgress op = _new14(1, 1, phase);
                notifyProgress(op, entryTime);
            }
            // Releasing progressDone first and then taking and releasing p waits for the progress
            // thread to exit. Only after that are lastProgress cleared and the mutex freed. If
            // that order is swapped, the thread could report progress after the mutex is gone.
            progressDone.release();
            if (p != null) {
                p.acquire();
                p.release();
            }
            setLastProgress(null);
            _syncMutex.unlock();
        }
    }


    /**
     * Execute a data query against the offline store. Action invocations are enqueued in the
     * request queue instead.
     *
     * @param query The query to execute.
     * @param headers optional http headers for the query.
     * @param options optional request options for the query.
     * @return The query result.
     */
    @Override
    public QueryResult executeQuery(DataQuery query, HttpHeaders headers, RequestOptions options) {
        mustBeOpen();
        {
            DataMethodCall mc = query.getMethodCall();
            if (mc != null) {
                DataMethod dataMethod = mc.getMethod();
                // Method calls never reach the offline store. A non-action throws, and an action
                // is queued and answered at once with its return type's default value.
                if ( ! dataMethod.isAction() ) {
                    throw DataServiceException.withMessage(
                                    CharBuffer.join3("Method '", dataMethod.getQualifiedName(), "' is not an action, so cannot be invoked offline."));
                }
                // Otherwise, the query needs to be inserted into the RequestQueue as a deferred item to process.
                DataValue dv = enqueueAction(query, headers, options);
                return new QueryResult(query, dv);
            }
            SQLDatabaseProvider prov = getOfflineStore();
            CloudSyncProvider saveCurrent = getCurrent();
            try {
                // The thread-local current provider is set for the offline read and the previous
                // value is put back in finally. Nested calls therefore leave it as they found it,
                // even on an exception.
                setCurrent(this);
                // The flag is set across the whole query tree only while the offline store runs.
                // It is cleared in finally, so the same DataQuery carries no leftover flag into
                // later use.
                QueryInternal.setFlagRecursively(query, 524288);
                QueryResult qResult =  prov.executeQuery(query, headers, options);
                EntityValueList el = qResult.getEntityList();
                // Every returned entity is marked as offline and gets its deep creates filled in
                // before the result is wrapped again.
                markOfflineEntities(el);
                populateDeepCreates(el);
                return new QueryResult(query, el);
            } finally {
                setCurrent(saveCurrent);
                QueryInternal.clearFlagRecursively(query, 524288);
            }
        }
    }



    private DataValue enqueueAction(final DataQuery query, final HttpHeaders headers, final RequestOptions options) {

        mustBeOpen();
        SQLDatabaseProvider prov = getOfflineStore();
        OnlineODataProvider opro = getOnlineProvider();
        final OfflineRequestQueue requestQueue = getRequestQueue();
        // Outside a transaction, the method calls itself again through
        // transactionWithRequestQueueLock and returns that call's value. A lambda cannot assign a
        // local, so the one result is passed back in a one-element DataValueList.
        if ( ! prov.inTransaction() ) {
            final DataValueList result = new DataValueList();
            transactionWithRequestQueueLock(() -> {
                result.addNullable(enqueueAction(query, headers, options));
            });
            return result.getNullable(0);
        }

        // Inserts the query request at the end of the queue.
        HttpRequest req = new HttpRequest();
        // The beforeSend hook fills req and is placed on options.copy(). The options passed to
        // requestQueue.add are the ones given by the caller, so options must not be null.
        RequestOptions copyOptions = options.copy().beforeSend(req) // Captures the request
            ;
        Ignore.valueOf_any(opro.executeQuery(query, headers, copyOptions));
        StringSet deps = new StringSet();
        EntityValue p = null;

        DataMethod method = NullableObject.getValue(query.getMethodCall()).getMethod();
        EntitySet entitySet = query.getEntitySet();
        EntityKey key = query.getEntityKey();
        Long offlineKey = query.getOfflineKey();
        // A bound action gets a dependency on its binding entity only when the query names an
        // entity set and has a key, an offline key or both. In any other case deps stays empty.
        if ( method.isBound() && entitySet != null && (key != null || offlineKey != null) ) {
            // If bound to an entity, the request depends on that entity.
            EntityType et = entitySet.getEntityType();
            // A bare entity of the set's type, marked not new and holding just the known key
            // and/or system key, is all makeDependencyURL is given.
            EntityValue e = EntityValue.ofType(et).inSet(entitySet).notNew();
            if (key != null) {
                e.withKey(key);
            }
            if (offlineKey != null) {
                long val = NullableLong.getValue(offlineKey);
                e.setSystemKey(val);
            }
            deps.add(requestQueue.makeDependencyURL(e));
        }

        // The entry is queued under the name "invokeAction" with a null entity.
        Ignore.valueOf_long(requestQueue.add(req, options, "invokeAction", false, p, null, deps));
        // Return the default value for the method's return type.
        return DataInternal.defaultForDataType(method.getReturnType());
    }


    private String entityKeyAsText(EntityValue entity) {
        long sysKey = entity.getSystemKey();
        // A positive system key wins: 42 gives "$42". A zero or negative one falls back to the
        // entity key formatted against the current metadata.
        if (sysKey > 0L) {
            return CharBuffer.join2("$", LongFunction.toString(sysKey));
        }
        DataContext ctx = new DataContext(getMetadata());
        return QueryFormatter.formatEntityKey(entity.getEntityKey(), entity.getEntityType(), ctx);
    }


    private DataServiceException errorWithMessage(String error) {
        // The error is logged only when the online provider's service options ask for it. The
        // exception is returned, not thrown, so callers write throw errorWithMessage(...).
        if (getOnlineProvider().getServiceOptions().getLogErrors()) {
            getLogger().error(error);
        }
        return DataServiceException.withMessage(error);
    }


    double estimatedStreamDownload(EntityValue stream) {
        CsdlDocument doc = getMetadata();
        String entitySetName = getRS_entitySetProperty().getString(stream);
        String streamName = getRS_streamNameProperty().getString(stream);
        EntitySet savedEntitySet = doc.getEntitySet(entitySetName);
        EntityType et = savedEntitySet.getEntityType();
        // The type's media property is used only when the type is media and the stream name
        // matches that property's name. Any other name is looked up as a named property.
        boolean isDefaultMedia = et.isMedia() && StringOperator.equal(streamName, et.getMediaProperty().getName());
        Double dd = null;
        if (isDefaultMedia) {
            dd = et.getMediaProperty().getEstimatedStreamDownloadTime();
        } else {
            Property prop = et.getProperty(streamName);
            dd = prop.getEstimatedStreamDownloadTime();
        }
        // A stream with no estimate counts as 0.5.
        return DoubleDefault.ifNull(dd, 0.5);
    }


    void finishBackgroundRequest(RequestOptions options) {
        Ignore.valueOf_any(options);
    }


    private String firstDownloadFile() {
        return metaFileName(".first-download");
    }


    final boolean getAllEntitySets_downloadQueriesCanOverlap() {
        return allEntitySets_downloadQueriesCanOverlap_;
    }


    final boolean getAllEntitySets_downloadWithoutDeltaLinks() {
        return allEntitySets_downloadWithoutDeltaLinks_;
    }


    final boolean getAllEntitySets_noDefaultEntityDownload() {
        return allEntitySets_noDefaultEntityDownload_;
    }


    final boolean getAllEntitySets_noDefaultStreamDownload() {
        return allEntitySets_noDefaultStreamDownload_;
    }


    /**
     * Property indicates whether the sync provider is marked to automatically do a first-time download when
     * started for the first time. The default value is false.
     */
    public final boolean getAutoInitialDownload() {
        return autoInitialDownload_;
    }


    /**
     * Property which allows a cloud provider to enable or disable automatic download refreshes.
     *
     * The default value is true.
     */
    public final boolean getAutoRefreshEntities() {
        return autoRefreshEntities_;
    }


    /**
     * Property which allows a cloud provider to control entity refresh intervals.
     */
    public final DayTimeDuration getAutoRefreshInterval() {
        return autoRefreshInterval_;
    }


    /**
     * Property which allows a cloud provider to permit metadata refreshes.
     *
     * The default value is true.
     */
    public final boolean getAutoRefreshMetadata() {
        return autoRefreshMetadata_;
    }


    /**
     * Property which controls whether the client is registered automatically.
     *
     * The default value is true.
     */
    public final boolean getAutoRegisterClient() {
        return autoRegisterClient_;
    }


    /**
     * Property which allows a sync provider to control whether or not queries save their estimated duration.
     *
     * The default value is true.
     */
    public final boolean getAutoSaveEstimates() {
        return autoSaveEstimates_;
    }


    /**
     * If true, downloaded entities are written as a batch.
     *
     * The default value is true.
     */
    public final boolean getBatchEntityDownloads() {
        return batchEntityDownloads_;
    }


    /**
     * If true, uploaded entities are processed as a batch.
     *
     * The default value is true.
     */
    public final boolean getBatchEntityUploads() {
        return batchEntityUploads_;
    }


    /**
     * If true, downloaded streams are written as a batch.
     *
     * The default value is true.
     */
    public final boolean getBatchStreamDownloads() {
        return batchStreamDownloads_;
    }


    /**
     * If true, uploaded streams are processed as a batch.
     *
     * The default value is true.
     */
    public final boolean getBatchStreamUploads() {
        return batchStreamUploads_;
    }


    /**
     * Name of the file on the device containing client metadata.
     *
     * The default value is null.
     */
    public final String getClientMetadataFile() {
        return clientMetadataFile_;
    }


    /**
     * Property which allows a cloud provider to combine local delete operations.
     *
     * The default value is true.
     */
    public final boolean getCombineLocalDeletes() {
        return combineLocalDeletes_;
    }


    /**
     * Property which allows a cloud provider to combine local update operations.
     *
     * The default value is true.
     */
    public final boolean getCombineLocalUpdates() {
        return combineLocalUpdates_;
    }


    private void getContainmentSets(DownloadQueryList queries, StringSet containmentRoots, StringSet containmentLeaves) {

        StringMap targetsReferencedBy = new StringMap();
        // Two passes are needed because a set can be made a containment leaf by a query that
        // appears after the one naming it a root. Pass 1 collects every root and leaf, and pass 2
        // rejects any set that is both.
        for (int pass = 1; pass <= 2; pass++) {
            for (int I = 0, Elen = queries.length(); I < Elen; I++) {
                DownloadQuery qList = queries.get(I);
                String queryName = qList.getName();
                DataQuery q = qList.getQuery();
                EntitySet entitySet = q.getEntitySet();
                if (entitySet != null) {
                    EntitySet savedSet = NullableObject.getValue(entitySet);
                    if (pass == 1) {
                        // Only sets downloaded without delta links whose query has expand items
                        // become containment roots. A null expand list counts as empty.
                        ExpandItemList expandItems = Default_empty_ExpandItemList.ifNull(q.getExpandItems());
                        if (savedSet.getDownloadWithoutDeltaLinks() && !expandItems.isEmpty()) {
                            containmentRoots.add(savedSet.getLocalName());
                            addContainmentTargets(queryName, q, savedSet, containmentLeaves, targetsReferencedBy);
                        }
                    } else if (containmentRoots.has(savedSet.getLocalName()) && containmentLeaves.has(savedSet.getLocalName())) {
                        // Any set that is a leaf was recorded by addContainmentTargets, so
                        // getRequired names the query that made it a target.
                        String targetReferencedBy = targetsReferencedBy.getRequired(savedSet.getLocalName());
                        throw DataServiceException.withMessage(CharBuffer.join6(
                                CharBuffer.join2("Entity set '", ObjectFunction.toString(savedSet)), "' is a containment root for download query '", queryName, "' but is also a containment target for download query '", targetReferencedBy, "'. This is not currently supported."
                                ));
                    }
                }
            }
        }
    }


    /**
     * Get the current sync provider in use by this thread, if any.
     */
    static CloudSyncProvider getCurrent() {
        // This may be null on a thread that has no provider set, for example outside executeQuery.
        return (CloudSyncProvider)current_.get();
    }


    /**
     * The name of the current user.
     */
    public final String getCurrentUser() {
        return currentUser_;
    }


    private final EntitySet getDK_downloadedKeySet() {
        return CheckProperty.isDefined(this, "DK_downloadedKeySet", DK_downloadedKeySet_);
    }


    private final Property getDK_entityKeyProperty() {
        return CheckProperty.isDefined(this, "DK_entityKeyProperty", DK_entityKeyProperty_);
    }


    private final Property getDK_entitySetProperty() {
        return CheckProperty.isDefined(this, "DK_entitySetProperty", DK_entitySetProperty_);
    }


    private final EntityType getDK_entityType() {
        return CheckProperty.isDefined(this, "DK_entityType", DK_entityType_);
    }


    private final Property getDK_queryIDProperty() {
        return CheckProperty.isDefined(this, "DK_queryIDProperty", DK_queryIDProperty_);
    }


    private final Property getDQ_deltaLinkProperty() {
        return CheckProperty.isDefined(this, "DQ_deltaLinkProperty", DQ_deltaLinkProperty_);
    }


    private final Property getDQ_entityKeyProperty() {
        return CheckProperty.isDefined(this, "DQ_entityKeyProperty", DQ_entityKeyProperty_);
    }


    private final Property getDQ_entitySetProperty() {
        return CheckProperty.isDefined(this, "DQ_entitySetProperty", DQ_entitySetProperty_);
    }


    private final Property getDQ_hasExpandProperty() {
        return CheckProperty.isDefined(this, "DQ_hasExpandProperty", DQ_hasExpandProperty_);
    }


    private final Property getDQ_parentNameProperty() {
        return CheckProperty.isDefined(this, "DQ_parentNameProperty", DQ_parentNameProperty_);
    }



    private final Property getDQ_queryIDProperty() {
        return CheckProperty.isDefined(this, "DQ_queryIDProperty", DQ_queryIDProperty_);
    }


    private final Property getDQ_queryNameProperty() {
        return CheckProperty.isDefined(this, "DQ_queryNameProperty", DQ_queryNameProperty_);
    }



    private final Property getDQ_requestURLProperty() {
        return CheckProperty.isDefined(this, "DQ_requestURLProperty", DQ_requestURLProperty_);
    }



    private final Property getDQ_withStreamsProperty() {
        return CheckProperty.isDefined(this, "DQ_withStreamsProperty", DQ_withStreamsProperty_);
    }


    final Property getDS_entityKeyProperty() {
        return CheckProperty.isDefined(this, "DS_entityKeyProperty", DS_entityKeyProperty_);
    }



    final Property getDS_entitySetProperty() {
        return CheckProperty.isDefined(this, "DS_entitySetProperty", DS_entitySetProperty_);
    }



    final Property getDS_queryNameProperty() {
        return CheckProperty.isDefined(this, "DS_queryNameProperty", DS_queryNameProperty_);
    }



    final Property getDS_streamNameProperty() {
        return CheckProperty.isDefined(this, "DS_streamNameProperty", DS_streamNameProperty_);
    }


    /**
     * Get the download group with the given name, creating it if needed.
     *
     * A download group may contain nested groups, entity sets or queries.
     */
    @Override
    public DownloadGroup getDownloadGroup(String keyName) {
        // The name is both the map key and the new group's name, so asking twice for the same name
        // gives back the same group.
        return Map_getRequired_withDefaultNew1_CloudSyncProvider_DownloadGroupMap_string.call(downloadGroups, keyName, keyName);

    }


    /**
     * A sync provider can be asked to perform the download in a background thread while an application
     * continues to execute as well. The default value is false.
     */
    public final boolean getDownloadInBackground() {
        return downloadInBackground_;
    }


    /**
     * Get a download phase entry for a given download phase and create it if needed.
     *
     * @param keyName The number of the phase.
     * @return The DownloadPhase for the phase.
     */

    public DownloadPhase getDownloadPhase(int keyName) {
        return Map_getRequired_withDefaultNew1_CloudSyncProvider_DownloadPhaseMap_int.call(downloadPhases, keyName, keyName);

    }


    /**
     * Get all download queries.
     * @return the list of download queries.
     */
    public DownloadQueryList getDownloadQueries() {
        // Passing null means no entity set filter, so every download query is returned.
        return getDownloadQueries(null);
    }


    /**
     * Get the download queries, optionally only those for a given entity set.
     *
     * @param from the entity set to restrict the list to, or null for all download queries.
     * @return the list of download queries.
     */
    @Override
    public DownloadQueryList getDownloadQueries(EntitySet from) {
        mustBeOpen();
        return downloadQueryList(from);
    }


    /**
     * Retrieve a download query by name, or null if there is none.
     */
    @Override
    public DownloadQuery getDownloadQuery(String queryName) {
        mustBeOpen();
        SQLDatabaseProvider dp = getOfflineStore();
        // The lookup matches on query name alone. When no row matches, getOptionalEntity gives
        // null and so does this method.
        DataQuery query = new DataQuery().from(getDownloadQuerySet()).filter(getDQ_queryNameProperty().equal(queryName));
        EntityValue ev = dp.executeQuery(query).getOptionalEntity();
        if (ev != null) {
            return toDownloadQuery(ev);
        }
        return null;
    }


    private final EntitySet getDownloadQuerySet() {
        return CheckProperty.isDefined(this, "downloadQuerySet", downloadQuerySet_);
    }


    private final EntityType getDownloadQueryType() {
        return CheckProperty.isDefined(this, "downloadQueryType", downloadQueryType_);
    }


    /**
     * Property which allows a cloud provider to control download queue capacity.
     *
     * The default value is 100.
     */
    public final int getDownloadQueueCapacity() {
        return downloadQueueCapacity_;
    }


    final EntitySet getDownloadStreamSet() {
        return CheckProperty.isDefined(this, "downloadStreamSet", downloadStreamSet_);
    }


    final EntityType getDownloadStreamType() {
        return CheckProperty.isDefined(this, "downloadStreamType", downloadStreamType_);
    }


    /**
     * Emulate Bind Operations property setting.
     *
     * The default value is false.
     */
    public final boolean getEmulateBindOperations() {
        return emulateBindOperations_;
    }


    /**
     * Emulate Link Operations property setting.
     *
     * The default value is false.
     */
    public final boolean getEmulateLinkOperations() {
        return emulateLinkOperations_;
    }


    /**
     * EnableStatementBatching property setting.
     *
     * The default is false.
     */
    public final boolean getEnableStatementBatching() {
        return enableStatementBatching_;
    }


    public String getEncryptionKey() {
        // This locks on the provider instance, not on _syncMutex, so it does not wait for a
        // fetchMetadata in progress.
        synchronized (this) {
            return getOfflineStore().getEncryptionKey();
        }
    }


    /**
     * Maximum number of entity download threads which can concurrently perform downloads.
     *
     * The default value is 10.
     */
    public final int getEntityDownloadThreads() {
        return entityDownloadThreads_;
    }


  @Override
  public SyncEventList getEventHistory(DataQuery parent) {
    String file = eventHistoryFile();
    CsdlDocument document = internalEventMetadata();
    EntityType type = document.getEntityType("events.EventRecord");
    Property propertyEventID = type.getProperty("EventID");
    Property propertyType = type.getProperty("Type");
    Property propertyTime = type.getProperty("Time");
    Property propertyDetails = type.getProperty("Details");
    EntityValueList list = new EntityValueList();
    SyncEventList syncs = new SyncEventList();
    TextFileReader reader = TextFileReader.open(file);
    // Event IDs are 1-based line positions in the file, not values stored in it.
    int n = 1;
    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
      // Object order is kept so the Details text lists the remaining fields in the order the file
      // holds them.
      JsonObject json = Any_as_json_JsonObject.cast(JsonElement.parseWithOrderedObjects(line));
      String value = json.getString("event");
      GlobalDateTime dt = NullableObject.getValue(
          GlobalDateTime.parse(json.getString("started"))
      );
      // "event" and "started" are removed so that Details holds only the fields not already
      // carried by Type and Time.
      Ignore.valueOf_boolean(json.remove("event"));
      Ignore.valueOf_boolean(json.remove("started"));
      String text = json.toString();
      SyncEvent sync = SyncEvent.create(n, value, dt, text);
      if (parent != null) {
        EntityValue entity = EntityValue.ofType(type);
        propertyEventID.setLong(entity, sync.getEventID());
        propertyType.setString(entity, sync.getType());
        propertyTime.setValue(entity, sync.getTime());
        propertyDetails.setNullableString(entity, sync.getDetails());
        list.add(entity);
      } else {
        syncs.add(sync);
      }
      n = n + 1;
    }
    reader.close();
    if (parent != null) {
      // The query names SyncEvent properties; this map turns its sort and filter into the matching
      // EventRecord properties.
      PropertyPathMap initialz = new PropertyPathMap(4);
      initialz.setThis(SyncEvent.eventID.getName(), propertyEventID);
      initialz.setThis(SyncEvent.type.getName(), propertyType);
      initialz.setThis(SyncEvent.time.getName(), propertyTime);
      initialz.setThis(SyncEvent.details.getName(), propertyDetails);
      QueryConverter converter = _new16(initialz);
      DataQuery converted = _new17(
          converter.convertSortItems(parent.getSortItems()),
          converter.convertQueryFilter(parent.getQueryFilter())
      );
      // Filtering and sorting run before skip and top, so paging counts only matching events.
      list = list.filterAndSort(converted).skipAndTop(parent);
      for (int i = 0, count = list.length(); i < count; i = i + 1) {
        EntityValue entity = list.get(i);
        long pEventID = propertyEventID.getLong(entity);
        String pType = propertyType.getString(entity);
        GlobalDateTime pTime = Any_as_data_GlobalDateTime.cast(
            propertyTime.getRequiredValue(entity)
        );
        String pDetails = propertyDetails.getNullableString(entity);
        SyncEvent sync = SyncEvent.create(pEventID, pType, pTime, pDetails);
        syncs.add(sync);
      }
    }
    return syncs;
  }


  @Override
  public PendingRequestList getFailedRequests(DataQuery parent, HttpHeaders httpHeaders, RequestOptions options) {
    // A null query is replaced by a fresh one, so all failed requests are returned.
    DataQuery select = DataQuery.newIfNull(parent);
    return getPendingRequests(select, true, httpHeaders, options);
  }


  /**
   * Whether a download is forced on user switch.
  */
  public final boolean getForceDownloadOnUserSwitch() {
    return forceDownloadOnUserSwitch_;
  }


  /**
   * Whether an upload is forced on user switch.
  */
  public final boolean getForceUploadOnUserSwitch() {
    return forceUploadOnUserSwitch_;
  }


  private final EntitySet getKS_entitySet() {
    return CheckProperty.isDefined(this, "KS_entitySet", KS_entitySet_);
  }


  private final EntityType getKS_entityType() {
    return CheckProperty.isDefined(this, "KS_entityType", KS_entityType_);
  }


  private final Property getKS_nameProperty() {
    return CheckProperty.isDefined(this, "KS_nameProperty", KS_nameProperty_);
  }


  private final Property getKS_nextKeyProperty() {
    return CheckProperty.isDefined(this, "KS_nextKeyProperty", KS_nextKeyProperty_);
  }


  final OperationProgress getLastProgress() {
    return lastProgress_;
  }


  final Logger getLogger() {
    return CheckProperty.isDefined(this, "logger", logger_);
  }


  /**
   * The metadata description of the service, as held by the offline store.
  */
  @Override
  public CsdlDocument getMetadata() {
    SQLDatabaseProvider provider = getOfflineStore();
    return provider.getMetadata();
  }


  public final MetadataListener getMetadataListener() {
    return metadataListener_;
  }


  /**
   * Reads this client's registration, from the local client instance table or, with remote
   * registration, from ClientRegistrationSet. Exactly one row must exist; none or more than one
   * throws.
   */
  private EntityValue getMyRegistration() {
    // The local table is required to exist; the remote entity set is looked up by name in the
    // metadata.
    EntitySet set = !_remoteRegistration ? getMetadata().getDatabaseTables().getRequired(
        "com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/ClientInstances"
    ) : getMetadata().getEntitySet("ClientRegistrationSet");
    DataQuery parent = new DataQuery().from(set);
    HttpHeaders httpHeaders = HttpHeaders.empty;
    RequestOptions options = RequestOptions.none;
    EntityValueList list = executeQuery(parent, httpHeaders, options).getEntityList();
    int n = list.length();
    if (n == 0) {
      throw DataServiceException.withMessage("Client registration does not exist!");
    }
    if (n > 1) {
      String msg = "Too many client registrations (";
      String arg0 = IntFunction.toString(n);
      String msg2 = ")! There should be only one.";
      throw DataServiceException.withMessage(CharBuffer.join2(CharBuffer.join2(msg, arg0), msg2));
    }
    EntityValue entity = list.single();
    // The entity is marked local only when its system key is nonzero, and created follows that
    // same flag.
    entity.setLocal(entity.getSystemKey() != 0L);
    entity.setCreated(entity.isLocal());
    return entity;
  }


  /**
   * The field is not volatile; reading it under the lock on this makes a value written under the
   * same lock visible here.
   */
  private final boolean getNoDownloadableEntitySetsHaveStreams() {
    boolean memberValue;
    synchronized(this) {
      memberValue = noDownloadableEntitySetsHaveStreams_;
    }
    return memberValue;
  }


  final Property getOL_isDeletedProperty() {
    return CheckProperty.isDefined(this, "OL_isDeletedProperty", OL_isDeletedProperty_);
  }


  final Property getOL_linkPropertyProperty() {
    return CheckProperty.isDefined(this, "OL_linkPropertyProperty", OL_linkPropertyProperty_);
  }


  final Property getOL_requestIDProperty() {
    return CheckProperty.isDefined(this, "OL_requestIDProperty", OL_requestIDProperty_);
  }


  final Property getOL_sourceEntityProperty() {
    return CheckProperty.isDefined(this, "OL_sourceEntityProperty", OL_sourceEntityProperty_);
  }


  final Property getOL_targetEntityProperty() {
    return CheckProperty.isDefined(this, "OL_targetEntityProperty", OL_targetEntityProperty_);
  }


  final Property getOS_entityKeyProperty() {
    return CheckProperty.isDefined(this, "OS_entityKeyProperty", OS_entityKeyProperty_);
  }


  final Property getOS_entitySetProperty() {
    return CheckProperty.isDefined(this, "OS_entitySetProperty", OS_entitySetProperty_);
  }


  final Property getOS_errorMessageProperty() {
    return CheckProperty.isDefined(this, "OS_errorMessageProperty", OS_errorMessageProperty_);
  }


  final Property getOS_errorStatusProperty() {
    return CheckProperty.isDefined(this, "OS_errorStatusProperty", OS_errorStatusProperty_);
  }


  final Property getOS_streamDataProperty() {
    return CheckProperty.isDefined(this, "OS_streamDataProperty", OS_streamDataProperty_);
  }


  final Property getOS_streamNameProperty() {
    return CheckProperty.isDefined(this, "OS_streamNameProperty", OS_streamNameProperty_);
  }


  final EntitySet getOfflineLinkSet() {
    return CheckProperty.isDefined(this, "offlineLinkSet", offlineLinkSet_);
  }


  final EntityType getOfflineLinkType() {
    return CheckProperty.isDefined(this, "offlineLinkType", offlineLinkType_);
  }


  final Object getOfflineParameters() {
    return CheckProperty.isDefined(this, "offlineParameters", offlineParameters_);
  }


  /**
   * Returns the SQL database provider that holds the local data.
  */
  public SQLDatabaseProvider getOfflineStore() {
    return get_offlineStore();
  }


  final EntitySet getOfflineStreamSet() {
    return CheckProperty.isDefined(this, "offlineStreamSet", offlineStreamSet_);
  }


  final EntityType getOfflineStreamType() {
    return CheckProperty.isDefined(this, "offlineStreamType", offlineStreamType_);
  }


  @Override
  public OnlineODataProvider getOnlineProvider() {
    return get_onlineProvider();
  }


  @Override
  public final boolean getOnlineSetup() {
    return onlineSetup_;
  }


  final Property getPS_entityKeyProperty() {
    return CheckProperty.isDefined(this, "PS_entityKeyProperty", PS_entityKeyProperty_);
  }


  final Property getPS_entitySetProperty() {
    return CheckProperty.isDefined(this, "PS_entitySetProperty", PS_entitySetProperty_);
  }


  final Property getPS_offlineKeyProperty() {
    return CheckProperty.isDefined(this, "PS_offlineKeyProperty", PS_offlineKeyProperty_);
  }


  final Property getPS_requestIDProperty() {
    return CheckProperty.isDefined(this, "PS_requestIDProperty", PS_requestIDProperty_);
  }


  final Property getPS_streamDataProperty() {
    return CheckProperty.isDefined(this, "PS_streamDataProperty", PS_streamDataProperty_);
  }


  final Property getPS_streamNameProperty() {
    return CheckProperty.isDefined(this, "PS_streamNameProperty", PS_streamNameProperty_);
  }


  PendingRequestList getPendingRequests(DataQuery parent) {
    boolean failed = false;
    HttpHeaders headers = null;
    RequestOptions options = null;
    return getPendingRequests(parent, failed, headers, options);
  }


  PendingRequestList getPendingRequests(DataQuery parent, boolean failed) {
    HttpHeaders headers = null;
    RequestOptions options = null;
    return getPendingRequests(parent, failed, headers, options);
  }


  PendingRequestList getPendingRequests(DataQuery parent, boolean failed, HttpHeaders httpHeaders) {
    RequestOptions options = null;
    return getPendingRequests(parent, failed, httpHeaders, options);
  }


  /**
   * Shared worker behind the queued and failed request lookups. Sorting, the status filter and
   * skip/top are pushed into the store query where possible; header and option filters have no
   * query form, so they run in memory over the fetched rows.
   */
  PendingRequestList getPendingRequests(DataQuery parent, boolean failed, HttpHeaders httpHeaders, RequestOptions options) {
    mustBeOpen();
    OfflineRequestQueue queue = getRequestQueue();
    // Queries aimed at any other entity set are converted so they run against the queue's pending
    // request set.
    DataQuery select = !NullableObject.hasValue(parent.getEntitySet(), queue.getPendingRequestSet()) ? 
        convertPendingQuery(parent) : parent;
    // Unless the caller chose columns, only the queue's non-large columns are read.
    select.setSelectItems(parent.getSelectItems() != null ? 
      parent.getSelectItems() : queue.selectNonLarge()
    );
    SortItemList sortItems = Default_empty_SortItemList.ifNull(select.getSortItems());
    // With no sort given, requests come back in request ID order, which keeps skip and top stable
    // between calls.
    if (sortItems.isEmpty()) {
      select.orderBy(queue.getRequestIDProperty());
    }
    if (failed) {
      // A request counts as failed when its status code is 300 or above.
      select.filter(queue.getStatusCodeProperty().greaterEqual(300));
    }
    // A missing skip or top count is treated as 0, meaning none.
    int skip = IntDefault.zeroIfNull(parent.getSkipCount());
    int top = IntDefault.zeroIfNull(parent.getTopCount());
    // Without header or option filters, skip and top can be applied by the query itself.
    if ((skip > 1 || top > 1) && httpHeaders == null && options == null) {
      select.skip(skip);
      select.top(top);
      // Reset so the slice below does not apply the same skip and top a second time.
      skip = 0;
      top = 0;
    }
    HttpHeaders otherHeaders = HttpHeaders.empty;
    RequestOptions otherOptions = RequestOptions.none;
    EntityValueList list = executeQuery(select, otherHeaders, otherOptions).getEntityList();
    PendingRequestList result = _new18(this);
    for (int i = 0, count = list.length(); i < count; i = i + 1) {
      EntityValue request = list.get(i);
      PendingRequest proxyRequest = _new19(request, this);
      proxyRequest.setCachedValues();
      result.add(proxyRequest);
    }
    // Every header in httpHeaders must match the request's header with the same key; the first
    // mismatch drops the request.
    if (httpHeaders != null || options != null) {
      PendingRequestList filtered = new PendingRequestList(result.length());
      for (int i = 0, count = result.length(); i < count; i = i + 1) {
        PendingRequest proxyRequest = result.get(i);
        boolean apply = true;
        if (httpHeaders != null) {
          StringMap.EntryList entries = httpHeaders.entries();
          for (int j = 0, jSize = entries.length(); j < jSize; j = j + 1) {
            StringMap.Entry entry = entries.get(j);
            String key = entry.getKey();
            String exp = entry.getValue();
            String value = proxyRequest.getHttpHeaders().get(key);
            if (!NullableString.hasValue(value, exp)) {
              apply = false;
              break;
            }
          }
        }
        if (options != null) {
          // A change set or custom tag narrows the result only when it is non-null in options.
          if (apply && options.getChangeSet() != null && NullableString.notEqual(proxyRequest.getChangeSet(), options.getChangeSet())) {
            apply = false;
          }
          if (apply && options.getCustomTag() != null && NullableString.notEqual(proxyRequest.getCustomTag(), options.getCustomTag())) {
            apply = false;
          }
        }
        if (apply) {
          filtered.add(proxyRequest);
        }
      }
      result = filtered;
    }
    // Zero means no limit for top. Example: skip 2, top 3 over 4 rows gives end min(5, 4) = 4, so
    // rows 2 and 3 are kept; skip 5 over 4 rows gives an empty list.
    if (skip > 0 || top > 0) {
      int length = result.length();
      int start = skip; 
      int end = top > 0 ? IntMath.min(skip + top, length) : length;
      if (start < end) {
        result = result.slice(start, end);
      } else {
        result = new PendingRequestList(0);
      }
    }
    return result;
  }


  final EntitySet getPendingStreamSet() {
    return CheckProperty.isDefined(this, "pendingStreamSet", pendingStreamSet_);
  }


  final EntityType getPendingStreamType() {
    return CheckProperty.isDefined(this, "pendingStreamType", pendingStreamType_);
  }


  public final boolean getPersistDownloadedEntities() {
    return persistDownloadedEntities_;
  }


  public final boolean getPersistDownloadedStreams() {
    return persistDownloadedStreams_;
  }


  public final boolean getPreferCompactResponses() {
    return preferCompactResponses_;
  }


  public boolean getPrettyTracing() {
    return getOnlineProvider().getPrettyTracing();
  }


  @Override
  public String getPreviousUser() {
    // The file holds one JSON object whose "user" member names the previous user. Returns null
    // when the file does not exist.
    String file = previousUserFile();
    if (FileManager.fileExists(file)) {
      // Surrounding whitespace is trimmed before the text is parsed.
      String text = StringFunction.trim(TextFileReader.readFile(file));
      JsonObject json = JsonElement.parseObject(text);
      return json.getString("user");
    }
    return null;
  }


  final BinarySemaphore getProgressDone() {
    return CheckProperty.isDefined(this, "progressDone", progressDone_);
  }


  /**
   * Listener for the progress of long running operations.
  */
  public final ProgressListener getProgressListener() {
    return progressListener_;
  }


  /**
   * Gets the local requests that are pending or have failed.
  */
  @Override
  public PendingRequestList getQueuedRequests(DataQuery parent, HttpHeaders httpHeaders, RequestOptions options) {
    // A null query is replaced by a fresh one. No status filter is applied, so pending and failed
    // requests both appear.
    DataQuery select = DataQuery.newIfNull(parent);
    return getPendingRequests(select, false, httpHeaders, options);
  }


  final Property getRS_entityKeyProperty() {
    return CheckProperty.isDefined(this, "RS_entityKeyProperty", RS_entityKeyProperty_);
  }


  final Property getRS_entitySetProperty() {
    return CheckProperty.isDefined(this, "RS_entitySetProperty", RS_entitySetProperty_);
  }


  final Property getRS_streamNameProperty() {
    return CheckProperty.isDefined(this, "RS_streamNameProperty", RS_streamNameProperty_);
  }


  final boolean getRefreshCanDoAnything() {
    return refreshCanDoAnything_;
  }


  final OfflineRequestQueue getRequestQueue() {
    return CheckProperty.isDefined(this, "requestQueue", requestQueue_);
  }


  final EntitySet getRequiredStreamSet() {
    return CheckProperty.isDefined(this, "requiredStreamSet", requiredStreamSet_);
  }


  final EntityType getRequiredStreamType() {
    return CheckProperty.isDefined(this, "requiredStreamType", requiredStreamType_);
  }


  public final boolean getSendRepeatableRequests() {
    return sendRepeatableRequests_;
  }


  /**
   * The service name, as held by the offline store.
  */
  @Override
  public String getServiceName() {
    SQLDatabaseProvider provider = getOfflineStore();
    return provider.getServiceName();
  }


  private final RequestBatch getStreamDownloadBatch() {
    return streamDownloadBatch_;
  }


  /**
   * Number of worker threads for stream downloads.
  */
  public final int getStreamDownloadThreads() {
    return streamDownloadThreads_;
  }


  public final boolean getThrowUploadFailures() {
    return throwUploadFailures_;
  }


  /**
   * File path for time estimates.
  */
  public final String getTimeEstimatesFile() {
    return timeEstimatesFile_;
  }


  private final boolean getTimeEstimatesLoaded() {
    return timeEstimatesLoaded_;
  }


  public boolean getTraceRequests() {
    // Tracing counts as on only when both the offline store and the online provider trace
    // requests.
    SQLDatabaseProvider store = getOfflineStore();
    OnlineODataProvider provider = getOnlineProvider();
    return store.getTraceRequests() && provider.getTraceRequests();
  }


  public final boolean getTraceUploadFailures() {
    return traceUploadFailures_;
  }


  public boolean getTraceWithData() {
    // Data is traced only when both the offline store and the online provider have it enabled.
    SQLDatabaseProvider store = getOfflineStore();
    OnlineODataProvider provider = getOnlineProvider();
    return store.getTraceWithData() && provider.getTraceWithData();
  }


  public final boolean getUploadInBackground() {
    return uploadInBackground_;
  }


  public final int getUploadIterationSize() {
    return uploadIterationSize_;
  }


  /**
   * Number of worker threads for uploads.
  */
  public final int getUploadWorkerThreads() {
    return uploadWorkerThreads_;
  }


  private final boolean get_fastOpened() {
    return _fastOpened_;
  }


  private final Action0 get_mergeAction() {
    return CheckProperty.isDefined(this, "_mergeAction", _mergeAction_);
  }

    private final SQLDatabaseProvider get_offlineStore() { return CheckProperty.isDefined(this, "_offlineStore", _offlineStore_); }

    private final OnlineODataProvider get_onlineProvider() { return CheckProperty.isDefined(this, "_onlineProvider", _onlineProvider_); }


    /**
     * Removes the local copy of an entity the server reports as deleted. Nothing happens when no
     * local row matches the key, or when unassociateKey returns false for this download query.
     */
    void handleDownloadDelete(EntityValue entity, DownloadQuery downloadQuery, OperationProgress entityStatistics) {
        this.unsetNavigationProperties(entity);
        SQLDatabaseProvider offlineStore = this.getOfflineStore();
        EntityValue existing = offlineStore.executeQuery(new DataQuery().load(entity).selectKey()).getOptionalEntity();
        if (existing != null && this.unassociateKey(existing, downloadQuery)) {
            offlineStore.deleteEntity(existing);
            entityStatistics.setTotalDeletes(entityStatistics.getTotalDeletes() + 1);
            long systemKey = existing.getSystemKey();
            // Rows with system key -2 or -1 can have a separate original copy stored under the
            // same key; it is deleted too so it does not outlive its row.
            if (systemKey == -2 || systemKey == -1) {
                EntityValue original = offlineStore.executeQuery(new DataQuery().load(entity).selectKey().ifOriginalEntity()).getOptionalEntity();
                if (original != null) {
                    offlineStore.deleteEntity(original);
                }
            }
        }
    }


    /**
     * Merges one downloaded entity into the local store. It creates, updates, or stores a side
     * copy with system key -4 when local rows with system key -2 or -1 exist. The server's entity
     * tag is kept as the backend ETag, which a later upload sends as If-Match.
     */
    void handleDownloadUpsert(EntityValue entity, DownloadQuery downloadQuery, OperationProgress entityStatistics) {
        entity.setBackendETag(entity.getEntityTag());
        // Must run before unsetNavigationProperties, which clears the expanded values this step
        // reads.
        this.handleExpandedChildren(entity);
        this.unsetNavigationProperties(entity);
        SQLDatabaseProvider offlineStore = this.getOfflineStore();
        EntitySet entitySet = entity.getEntitySet();
        EntityValueList existing = EntityValueList.empty;
        EntityValue nonPendingEntity = null;
        boolean queriedForExisting = false;
        boolean hasPendingEntities = entitySet.hasPendingEntities();
        // The pending check is cached on the entity set, so each set runs at most one top(1) query
        // until its flags are reset.
        if (!hasPendingEntities && !entitySet.getCheckedPendingEntities()) {
            DataQuery checkPendingEntities = new DataQuery().selectKey().top(1).from(entitySet).withOfflineKey(-6L);
            hasPendingEntities = offlineStore.executeQuery(checkPendingEntities).getOptionalEntity() != null;
            entitySet.setPendingEntities(hasPendingEntities);
            entitySet.setCheckedPendingEntities(true);
        }
        if (hasPendingEntities) {
            // Runs only when pending entities may exist. Otherwise existing stays empty and the
            // entity goes through the create path below.
            DataQuery existingQuery = new DataQuery().load(entity).withOfflineKey(-5L);
            existing = offlineStore.executeQuery(existingQuery).getEntityList();
            nonPendingEntity = List_single_EntityValueList.call(existing, np -> np.getSystemKey() == 0L);
            queriedForExisting = true;
        }
        // No local rows at all, so this is a plain create. Unlike the path below, a create error
        // is not caught here.
        if (queriedForExisting && nonPendingEntity == null && existing.isEmpty()) {
            offlineStore.createEntity(entity);
            entityStatistics.setTotalCreates(entityStatistics.getTotalCreates() + 1);
            this.associateKey(entity, downloadQuery);
            return;
        }
        // The only local row is the one with system key 0. The download overwrites it in place and
        // keeps its old entity and tag.
        if (queriedForExisting && nonPendingEntity != null && existing.length() == 1) {
            entity.setOldEntity(nonPendingEntity);
            entity.setEntityTag(nonPendingEntity.getEntityTag());
            offlineStore.updateEntity(entity);
            this.associateKey(entity, downloadQuery, true);
            return;
        }
        // The create is allowed to fail. If a row with system key 0 already holds the key, the
        // create becomes an update; otherwise the original error is rethrown.
        if (existing.isEmpty()) {
            entity.setUnchangedMetricOnError(true);
            RuntimeException createError = offlineStore.createEntityReturningError(entity);
            if (createError != null) {
                DataQuery offlineQuery = new DataQuery().load(entity).withOfflineKey(0L);
                nonPendingEntity = offlineStore.executeQuery(offlineQuery).getOptionalEntity();
                if (nonPendingEntity != null) {
                    entity.setOldEntity(nonPendingEntity);
                    entity.setEntityTag(nonPendingEntity.getEntityTag());
                    offlineStore.updateEntity(entity);
                    entityStatistics.setTotalUpdates(entityStatistics.getTotalUpdates() + 1);
                    this.associateKey(entity, downloadQuery, true);
                    return;
                }
                throw createError;
            }
            entityStatistics.setTotalCreates(entityStatistics.getTotalCreates() + 1);
            this.associateKey(entity, downloadQuery);
            return;
        }
        // At this point existing is non-empty, so it must include a row with system key -2 or -1.
        // Any other mix is treated as corrupt local state and reported with its sorted keys.
        boolean hasPendingDelete = List_count_EntityValueList.call(existing, pd -> pd.getSystemKey() == -2) > 0;
        boolean hasPendingUpdate = List_count_EntityValueList.call(existing, pu -> pu.getSystemKey() == -1) > 0;
        if (!hasPendingDelete && !hasPendingUpdate) {
            LongList systemKeys = List_convert_EntityValueList_LongList.call(existing, e -> e.getSystemKey());
            systemKeys.sort();
            throw DataServiceException.withMessage(CharBuffer.join2(CharBuffer.join4("Inconsistent local state (possible bug) for downloaded entity ", entity.getCanonicalURL(), "; system keys = ", ObjectFunction.toString(systemKeys)), "."));
        }
        // Earlier side copies with system key -4 are replaced, so at most one remains after this
        // call.
        EntityValueList latestDownloads = List_filter_EntityValueList.call(existing, de -> de.getSystemKey() == -4);
        int latestDownload_index, latestDownload_count = latestDownloads.length();
        for (latestDownload_index = 0; latestDownload_index < latestDownload_count; ++latestDownload_index) {
            EntityValue latestDownload = latestDownloads.get(latestDownload_index);
            offlineStore.deleteEntity(latestDownload);
        }
        // The download is stored beside the pending rows rather than over them. Its tag comes from
        // nextRowVersion on the system-key-0 row, or is W/"1" when there is none.
        entity.setSystemKey(-4L);
        entity.setEntityTag(nonPendingEntity != null ? this.nextRowVersion(NullableObject.getValue(nonPendingEntity)) : "W/\"1\"");
        offlineStore.createEntity(entity);
        entityStatistics.setTotalCreates(entityStatistics.getTotalCreates() + 1);
        this.associateKey(entity, downloadQuery);
        // The system-key-0 row is removed only after the new row is created and associated.
        if (nonPendingEntity != null) {
            offlineStore.deleteEntity(nonPendingEntity);
        }
    }


    /**
     * For each navigation property holding inline children, this syncs the offline links with the
     * child URLs and queues each child in the target set's deferred download list. It recurses
     * into the children depth-first.
     */
    private void handleExpandedChildren(EntityValue source) {
        CsdlDocument metadata = this.getMetadata();
        DataContext context = new DataContext(metadata);
        String sourceURL = "";
        EntitySet sourceSet = source.getEntitySet();
        EntityType sourceType = source.getEntityType();
        PropertyList property_list = sourceType.getNavigationProperties();
        int property_index, property_count = property_list.length();
        for (property_index = 0; property_index < property_count; ++property_index) {
            Property property = property_list.get(property_index);
            if (!source.hasDataValue(property)) continue;
            EntitySet targetSet = sourceSet.getPathBindings().getRequired(property.getName());
            EntityType targetType = targetSet.getEntityType();
            EntityValueList targetList = property.getEntityList(source);
            // Bindings and references are not children. A property holding only those is skipped,
            // and its existing links are left as they are.
            boolean hasChildren = List_anyMatch_EntityValueList.call(targetList, e -> !e.isBinding() && !e.isReference());
            if (!hasChildren) continue;
            // The canonical URL is formatted only once per source, on the first property that has
            // real children.
            if (sourceURL.length() == 0) {
                sourceURL = QueryFormatter.formatCanonicalURL(source, context);
            }
            StringSet oldTargetURLs = this.offlineLinkTargets(sourceURL, property).toSet();
            StringSet newTargetURLs = new StringSet();
            int target_count = targetList.length();
            for (int target_index = 0; target_index < target_count; ++target_index) {
                String targetURL;
                EntityValue target = targetList.get(target_index);
                if (target.isBinding() || target.isReference()) continue;
                target.setEntitySet(targetSet);
                newTargetURLs.add(targetURL = QueryFormatter.formatCanonicalURL(target, context));
                this.handleExpandedChildren(target);
                // A child that appears more than once by canonical URL is merged into one deferred
                // entry. The first copy's values win; later copies only fill properties it lacks.
                EntityValue existingTarget = targetSet.getDeferredDownloadList().get(targetURL);
                if (existingTarget != null) {
                    PropertyList structuralProperties = targetType.getStructuralProperties();
                    int structuralProperties_index, structuralProperties_count = structuralProperties.length();
                    for (structuralProperties_index = 0; structuralProperties_index < structuralProperties_count; ++structuralProperties_index) {
                        Property structuralProperty = structuralProperties.get(structuralProperties_index);
                        if (existingTarget.hasDataValue(structuralProperty) || !target.hasDataValue(structuralProperty)) continue;
                        existingTarget.setDataValue(structuralProperty, target.getDataValue(structuralProperty));
                    }
                    target = existingTarget;
                } else {
                    targetSet.getDeferredDownloadList().set(targetURL, target);
                }
            }
            StringList oldTargetURLValues = oldTargetURLs.values();
            int oldTargetURL_index, oldTargetURL_count = oldTargetURLValues.length();
            // Links to targets no longer in the payload are removed; the delete result is ignored.
            for (oldTargetURL_index = 0; oldTargetURL_index < oldTargetURL_count; ++oldTargetURL_index) {
                String oldTargetURL = oldTargetURLValues.get(oldTargetURL_index);
                if (newTargetURLs.has(oldTargetURL)) continue;
                Ignore.valueOf_any(this.deleteOfflineLink(sourceURL, property, oldTargetURL));
            }
            StringList newTargetURLValues = newTargetURLs.values();
            int newTargetURL_index, newTargetURL_count = newTargetURLValues.length();
            // Links are created only for targets not already linked, and the source set is marked
            // as having offline links.
            for (newTargetURL_index = 0; newTargetURL_index < newTargetURL_count; ++newTargetURL_index) {
                String newTargetURL = newTargetURLValues.get(newTargetURL_index);
                if (oldTargetURLs.has(newTargetURL)) continue;
                this.createOfflineLink(sourceURL, property, newTargetURL, 0L, false);
                sourceSet.setOfflineLinks(true);
            }
        }
    }


    /**
     * Returns true if any set navigation property holds a binding. Every element of a collection
     * is checked, and unset properties are skipped.
     */
    boolean hasAnyBindings(EntityValue entity) {
        EntityType entityType = entity.getEntityType();
        PropertyList property_list = entityType.getNavigationProperties();
        int property_index, property_count = property_list.length();
        for (property_index = 0; property_index < property_count; ++property_index) {
            Property property = property_list.get(property_index);
            if (!entity.hasDataValue(property)) continue;
            if (property.isCollection()) {
                EntityValueList childList = property.getEntityList(entity);
                int child_index, child_count = childList.length();
                for (child_index = 0; child_index < child_count; ++child_index) {
                    EntityValue child = childList.get(child_index);
                    if (!child.isBinding()) continue;
                    return true;
                }
                continue;
            }
            EntityValue nullableChild = property.getNullableEntity(entity);
            if (nullableChild == null || !nullableChild.isBinding()) continue;
            return true;
        }
        return false;
    }


    @Override
    public boolean hasFailedRequests(DataQuery query, HttpHeaders headers, RequestOptions options) {
        // A null query becomes a new one; top(1) means at most one request is fetched just to test
        // for existence.
        DataQuery limitedQuery = DataQuery.newIfNull(query);
        return !this.getPendingRequests(limitedQuery.top(1), /* failed */ true, headers, options).isEmpty();
    }


    @Override
    public boolean hasInitialData() {
        // Initial data counts as present once the first-download history file has a download event
        // with a finished time.
        return this.lastFinishedInHistory("download", this.firstDownloadFile()) != null;
    }


    @Override
    public boolean hasMetadata() {
        SQLDatabaseProvider offlineStore = this.getOfflineStore();
        return offlineStore.hasMetadata();
    }


    public boolean hasMetadataChanges() {
        return FileManager.fileExists(this.metaFileName(".metadata-changes"));
    }


    @Override
    public boolean hasPendingDownload() {
        String pendingFile = this.pendingDownloadFile();
        return FileManager.fileExists(pendingFile);
    }


    @Override
    public boolean hasPendingUpload() {
        String pendingFile = this.pendingUploadFile();
        return FileManager.fileExists(pendingFile);
    }


    @Override
    public boolean hasQueuedRequests(DataQuery query, HttpHeaders headers, RequestOptions options) {
        DataQuery limitedQuery = DataQuery.newIfNull(query);
        return !this.getPendingRequests(limitedQuery.top(1), /* failed */ false, headers, options).isEmpty();
    }


    private boolean hasStreamDownloadQueries(EntityValue entity) {
        SQLDatabaseProvider offlineStore = this.getOfflineStore();
        EntityKey entityKey = entity.getEntityKey();
        EntitySet entitySet = entity.getEntitySet();
        EntityType entityType = entity.getEntityType();
        DataContext dataContext = new DataContext(this.getMetadata());
        String entityKeyText = QueryFormatter.formatEntityKey(entityKey, entityType, dataContext);
        // Matches on the entity set's local name, the formatted entity key, and withStreams equal
        // to true.
        DataQuery query = new DataQuery().top(1).from(this.getDownloadQuerySet()).filter(this.getDQ_entitySetProperty().equal(entitySet.getLocalName()).and(this.getDQ_entityKeyProperty().equal(entityKeyText)).and(this.getDQ_withStreamsProperty().equal(true)));
        EntityValue downloadQueryEntity = offlineStore.executeQuery(query).getOptionalEntity();
        return downloadQueryEntity != null;
    }


    /**
     * Builds the event schema under the class lock. It returns cachedEventMetadata when that field
     * is already set.
     */
    private static CsdlDocument internalEventMetadata() {
        synchronized (CloudSyncProvider.class) {
            CsdlDocument csdl = cachedEventMetadata;
            if (csdl != null) {
                return csdl;
            }
            String text =
                "\n" +
                "        <?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "        <edmx:Edmx xmlns:edmx=\"http://docs.oasis-open.org/odata/ns/edmx\" Version=\"4.0\">\n" +
                "            <edmx:DataServices>\n" +
                "                <Schema xmlns=\"http://docs.oasis-open.org/odata/ns/edm\" Namespace=\"events\">\n" +
                "                    <EntityType Name=\"EventRecord\">\n" +
                "                        <Key>\n" +
                "                            <PropertyRef Name=\"EventID\"/>\n" +
                "                        </Key>\n" +
                "                        <Property Name=\"EventID\" Type=\"Edm.Int64\" Nullable=\"false\"/>\n" +
                "                        <Property Name=\"Type\" Type=\"Edm.String\" Nullable=\"false\"/>\n" +
                "                        <Property Name=\"Time\" Type=\"Edm.DateTimeOffset\" Nullable=\"false\"/>\n" +
                "                        <Property Name=\"Details\" Type=\"Edm.String\" Nullable=\"true\"/>\n" +
                "                    </EntityType>\n" +
                "                </Schema>\n" +
                "            </edmx:DataServices>\n" +
                "        </edmx:Edmx>\n" +
                "    ";
            return new CsdlParser().parse(text, ".");
        }
    }


    @Override
    public boolean isClientRegistered() {
        return this.getOnlineProvider().isClientRegistered();
    }


    private String lastDownloadFile() {
        return this.metaFileName(".last-download");
    }


    @Override
    public GlobalDateTime lastDownloadTime() {
        return this.lastFinishedInHistory("download", this.lastDownloadFile());
    }


    /**
     * Each line of the file is parsed as one JSON object. The last line whose event matches wins;
     * a missing file gives null.
     */
    private JsonObject lastEventInHistory(String event, String file) {
        JsonObject last = null;
        if (FileManager.fileExists(file)) {
            String line;
            TextFileReader reader = TextFileReader.open(file);
            while ((line = reader.readLine()) != null) {
                JsonObject json = JsonElement.parseObject(line);
                String e = json.getString("event");
                if (!StringOperator.equal(e, event)) continue;
                last = json;
            }
            reader.close();
        }
        return last;
    }


    /**
     * Null when no matching event exists or its finished field is absent.
     */
    private GlobalDateTime lastFinishedInHistory(String event, String file) {
        JsonObject json = this.lastEventInHistory(event, file);
        if (json != null) {
            String finished = json.getNullableString("finished");
            return finished != null ? GlobalDateTime.parse(NullableString.getValue(finished)) : null;
        }
        return null;
    }


    private String lastRefreshFile() {
        return this.metaFileName(".last-refresh");
    }


    private String lastUploadFile() {
        return this.metaFileName(".last-upload");
    }


    @Override
    public GlobalDateTime lastUploadTime() {
        return this.lastFinishedInHistory("upload", this.lastUploadFile());
    }


    public void loadEntity(EntityValue entity) {
        this.loadEntity(entity, null, HttpHeaders.empty, RequestOptions.none);
    }


    public void loadEntity(EntityValue entity, DataQuery query) {
        this.loadEntity(entity, query, HttpHeaders.empty, RequestOptions.none);
    }


    public void loadEntity(EntityValue entity, DataQuery query, HttpHeaders headers) {
        this.loadEntity(entity, query, headers, RequestOptions.none);
    }


    /**
     * Reloads the entity and copies system state, links and values onto the caller's instance, so
     * existing references to it see the result.
     */
    public void loadEntity(EntityValue entity, DataQuery query, HttpHeaders headers, RequestOptions options) {
        if (entity.isNew()) {
            this.getMetadata().resolveEntity(entity);
        }
        this.getMetadata().resolveEntity(entity);
        DataQuery loadQuery = Default_new_DataQuery.ifNull(query).load(entity);
        EntityValue loaded = this.executeQuery(loadQuery, headers, options).getRequiredEntity();
        EntityType entityType = entity.getEntityType();
        entity.setSystemFlags(loaded.getSystemFlags());
        entity.setOfflineState(loaded.getOfflineState());
        entity.setOldEntity(loaded.getOldEntity());
        entity.setValuePath(loaded.getValuePath());
        entity.setSystemKey(loaded.getSystemKey());
        entity.setEntitySet(loaded.getEntitySet());
        entity.setEntityTag(loaded.getEntityTag());
        entity.setBackendETag(loaded.getBackendETag());
        entity.setEntityID(loaded.getEntityID());
        entity.setEditLink(loaded.getEditLink());
        entity.setReadLink(loaded.getReadLink());
        entity.setDynamicProperties(loaded.getDynamicProperties());
        // Media stream details are copied only for media entity types.
        if (entityType.isMedia()) {
            entity.getMediaStream().setEditLink(loaded.getMediaStream().getEditLink());
            entity.getMediaStream().setEntityTag(loaded.getMediaStream().getEntityTag());
            entity.getMediaStream().setOffline(loaded.getMediaStream().isOffline());
            entity.getMediaStream().setMediaType(loaded.getMediaStream().getMediaType());
            entity.getMediaStream().setReadLink(loaded.getMediaStream().getReadLink());
            entity.getMediaStream().setValuePath(loaded.getMediaStream().getValuePath());
        }
        // A sparse entity is reinitialized before property values are copied into it.
        if (entity.get_isSparse()) {
            entity.set_isSparse(false);
            entity.dataInit();
        }
        PropertyList property_list = entityType.getPropertyList();
        int property_index, property_count = property_list.length();
        for (property_index = 0; property_index < property_count; ++property_index) {
            Property property = property_list.get(property_index);
            if (property.isStream()) {
                StreamLink entityLink = property.getStreamLink(entity);
                StreamLink loadedLink = property.getStreamLink(loaded);
                entityLink.setEditLink(loadedLink.getEditLink());
                entityLink.setEntitySet(loadedLink.getEntitySet());
                entityLink.setEntityTag(loadedLink.getEntityTag());
                entityLink.setOffline(loadedLink.isOffline());
                entityLink.setMediaType(loadedLink.getMediaType());
                entityLink.setOwningType(loadedLink.getOwningType());
                entityLink.setReadLink(loadedLink.getReadLink());
                entityLink.setValuePath(loadedLink.getValuePath());
                continue;
            }
            // Properties absent from the loaded copy are unset, so stale local values do not
            // survive the reload.
            if (loaded.hasDataValue(property)) {
                entity.setDataValue(property, loaded.getDataValue(property));
                continue;
            }
            entity.unsetDataValue(property);
        }
    }


    /**
     * Returns early when the store already has metadata. Otherwise it holds both this object's
     * monitor and the sync mutex, so it cannot overlap work that takes that mutex.
     */
    @Override
    public void loadMetadata(HttpHeaders headers, RequestOptions options) {
        synchronized (this) {
            if (this.hasMetadata()) {
                return;
            }
            this._syncMutex.lock();
            BinarySemaphore progressExit = null;
            BinarySemaphore progressDone = new BinarySemaphore("metadataProgress");
            this.setProgressDone(progressDone);
            this.setLastProgress(null);
            // progressDone is held while loading and released in finally to tell the progress
            // thread to stop.
            progressDone.acquire();
            String phaseName = "LOAD_METADATA";
            long started = SystemClock.milliTime();
            ProgressListener progressListener = this.getProgressListener();
            try {
                this.setHeadersAndCookiesBC();
                if (progressListener != null) {
                    OfflineProgressThread progressThread = CloudSyncProvider._new5(this, progressListener, progressDone);
                    progressExit = progressThread.getAwaitExit();
                    progressThread.start();
                    OperationProgress startingProgress = CloudSyncProvider._new15(0, 1, true, "LOAD_METADATA");
                    this.notifyProgress(startingProgress, started);
                }
                SQLDatabaseProvider offlineStore = this.getOfflineStore();
                OnlineODataProvider onlineProvider = this.getOnlineProvider();
                onlineProvider.loadMetadata(headers, options);
                // The store receives the metadata only after the online load succeeds.
                offlineStore.setMetadata(onlineProvider.getMetadata());
            }
            finally {
                // The finished progress event is sent even when loading throws.
                if (progressListener != null) {
                    OperationProgress finishedProgress = CloudSyncProvider._new14(1, 1, "LOAD_METADATA");
                    this.notifyProgress(finishedProgress, started);
                }
                progressDone.release();
                // Waits for the progress thread to exit, then releases again so the semaphore is
                // left free.
                if (progressExit != null) {
                    progressExit.acquire();
                    progressExit.release();
                }
                this.setLastProgress(null);
                this._syncMutex.unlock();
            }
        }
    }


  /**
   * Returns the time stored next to the database. A missing or unparseable file falls back to
   * 2000-01-01 00:00:00, so callers always get a value.
   */
  private GlobalDateTime loadMetadataCacheTime() {
    GlobalDateTime cacheTime = null;
    String storedTimeFile = metaFileName(".csdl.cache.time");
    if (FileManager.fileExists(storedTimeFile)) {
      String isoString = StringFunction.trim(TextFileReader.readFile(storedTimeFile));
      cacheTime = GlobalDateTime.parse(isoString);
    }
    if (cacheTime == null) {
      cacheTime = GlobalDateTime.of(2000, 1, 1, 0, 0, 0);
    }
    return NullableObject.getValue(cacheTime);
  }


  public void loadTimeEstimates(String fileName) {
      loadTimeEstimates(fileName, false);
  }


  public void loadTimeEstimates(String fileName, boolean fileMustExist) {
    mustBeOpen();
    CsdlDocument metadata = getMetadata();

    // Read the JSON file.
    final boolean exists = FileManager.fileExists(fileName);
    // A missing file that is not required reads as an empty object, so no estimate changes. When
    // fileMustExist is true, the read is attempted even if the file is absent.
    String fileContents = !exists && !fileMustExist ? "{}" : TextFileReader.readFile(fileName);
    JsonObject estimatesRoot = JsonObject.empty;
    // A parse failure is rethrown with the file name as its message, so the caller can tell which
    // estimates file was malformed.
    try {
      estimatesRoot = JsonElement.parseObject(fileContents);
    } catch (RuntimeException error) {
      throw DataServiceException.withCauseAndMessage(error, fileName);
    }

    // Parse the JSON and map the estimates onto the CSDL metadata.
    final JsonObject deltaDownload = Default_new_JsonObject.ifNull(estimatesRoot.getNullableObject("deltaDownload"));
    final JsonObject initialDownload = Default_new_JsonObject.ifNull(estimatesRoot.getNullableObject("initialDownload"));
    final JsonObject streamDownload = Default_new_JsonObject.ifNull(estimatesRoot.getNullableObject("streamDownload"));

    EntitySetList entitySets = metadata.getEntitySets().values();
    // Estimates are keyed by entity set local name. A key that is missing, or a value that is not
    // a JSON number, leaves the set's existing estimate unchanged rather than resetting it.
    for (int i = 0, count = entitySets.length(); i < count; i += 1) {
        EntitySet entitySet = entitySets.get(i);
        EntityType entityType = entitySet.getEntityType();

        JsonNumber deltaEstimate = Any_asNullable_json_JsonNumber.cast(deltaDownload.get(entitySet.getLocalName()));
        if (deltaEstimate != null) {
            Double nullableDelta = SchemaFormat.parseDouble(deltaEstimate.getValue());
            if (nullableDelta != null) {
                double delta = NullableDouble.getValue(nullableDelta);
                entitySet.setEstimatedDeltaDownloadTime(delta);
            }
        }

        final JsonNumber initialEstimate = Any_asNullable_json_JsonNumber.cast(initialDownload.get(entitySet.getLocalName()));
        if (initialEstimate != null) {
            final Double nullableInitial = SchemaFormat.parseDouble(initialEstimate.getValue());
            if (nullableInitial != null) {
                final double initial = NullableDouble.getValue(nullableInitial);
                entitySet.setEstimatedInitialDownloadTime(initial);
            }
        }

        // A stream estimate for the whole set applies only to media entity types. For other types
        // such a key is ignored.
        if (entityType.isMedia()) {
            final JsonNumber streamEstimate = Any_asNullable_json_JsonNumber.cast(streamDownload.get(entitySet.getLocalName()));
            if (streamEstimate != null) {
                final Double nullableStream = SchemaFormat.parseDouble(streamEstimate.getValue());
                if (nullableStream != null) {
                    final double stream = NullableDouble.getValue(nullableStream);
                    entitySet.setEstimatedStreamDownloadTime(stream);
                }
            }
        }

        PropertyList streamProperties = entityType.getStreamProperties();
        for (int propIdx = 0, propCount = streamProperties.length(); propIdx < propCount; propIdx += 1) {
            Property property = streamProperties.get(propIdx);

            // Named stream properties use the key "<set>/<property>". For example, set "Photos"
            // with property "Thumb" is looked up as "Photos/Thumb".
            String streamPropertyName = CharBuffer.join3(entitySet.getLocalName(), "/", property.getName());
            final JsonNumber streamEstimate = Any_asNullable_json_JsonNumber.cast(streamDownload.get(streamPropertyName));
            if (streamEstimate != null) {
                final Double nullableStream = SchemaFormat.parseDouble(streamEstimate.getValue());
                if (nullableStream != null) {
                    final double stream = NullableDouble.getValue(nullableStream);
                    property.setEstimatedStreamDownloadTime(stream);
                }
            }
        }
    }

    // Keys starting with "$" are not entity sets. They are stored as response time estimates with
    // a "_delta" suffix, so "$x" becomes "$x_delta". Entity set keys are skipped here.
    StringList deltaPropertyNames = deltaDownload.keys();
    for (int i = 0, count = deltaPropertyNames.length(); i < count; i += 1) {
        String name = deltaPropertyNames.get(i);
        if (StringFunction.startsWith(name, "$")) {
            final JsonNumber deltaEstimate = Any_asNullable_json_JsonNumber.cast(deltaDownload.get(name));
            if (deltaEstimate != null) {
                final Double nullableDelta = SchemaFormat.parseDouble(deltaEstimate.getValue());
                if (nullableDelta != null) {
                    final double delta = NullableDouble.getValue(nullableDelta);
                    responseTimeEstimates.set(CharBuffer.join2(name, "_delta"), delta);
                }
            }
        }
    }

    // Same as the delta loop, but with an "_initial" suffix, so "$x" becomes "$x_initial". Both
    // suffixed entries can exist for one key.
    StringList initialPropertyNames = initialDownload.keys();
    for (int i = 0, count = initialPropertyNames.length(); i < count; i += 1) {
        String name = initialPropertyNames.get(i);
        if (StringFunction.startsWith(name, "$")) {
            final JsonNumber initialEstimate = Any_asNullable_json_JsonNumber.cast(initialDownload.get(name));
            if (initialEstimate != null) {
                final Double nullableInitial = SchemaFormat.parseDouble(initialEstimate.getValue());
                if (nullableInitial != null) {
                    final double initial = NullableDouble.getValue(nullableInitial);
                    responseTimeEstimates.set(CharBuffer.join2(name, "_initial"), initial);
                }
            }
        }
    }
  }



  /**
   * Always throws. The message names the blocking function and its "Async" counterpart, for
   * example "load" and "loadAsync".
   */
  void mainOnlyAsync(String function) {
    String functionOrMethod = "method";
    String asyncFunction = CharBuffer.join2(function, "Async");
    throw DataServiceException.withMessage(CharBuffer.join9("The '", function, "' ", functionOrMethod,
        " cannot be invoked from the main thread, as it might block the user interface. Use '", asyncFunction,
        "' in OfflineDataService, or invoke '", function, "' from a background thread."));
  }


  /**
   * Joins the column names with "_" and appends "_index". For example, ["a", "b"] gives
   * "a_b_index".
   */
  private String makeIndexName(StringList names) {
    return names.join("_") + "_index";
  }


  /**
   * Replaces every "/" so the value can be used inside a name. For example, "Set/Prop" gives
   * "Set_Prop".
   */
  private String makeNamePart(String value) {
    return StringFunction.replaceAll(value, "/", "_");
  }


  private void markOfflineEntities(EntityValueList entities) {
    for (int i = 0, count = entities.length(); i < count; i += 1) {
      EntityValue entity = entities.get(i);
      markOfflineEntity(entity);
    }
  }


  private void markOfflineEntity(EntityValue entity) {
    if (entity != null) {
      EntitySet entitySet = entity.getEntitySet();
      if (entitySet.getIsLocalDraft()) {
        entity.setDraft(true);
      }

      long systemKey = entity.getSystemKey();
      entity.setPendingChanges(systemKey != 0);

      // A system key of -2 marks a local delete, -1 a local update, and a positive key a local create.
      if (systemKey == -2L) {
        entity.setLocal(true);
        entity.setDeleted(true);
      } else if (systemKey == -1L) {
        entity.setLocal(true);
        entity.setUpdated(true);
      } else if (systemKey > 0) {
        entity.setLocal(true);
        entity.setCreated(true);
      }

      PropertyList navigationProperties = entity.getEntityType().getNavigationProperties();
      for (int i = 0, count = navigationProperties.length(); i < count; i += 1) {
        Property navigationProperty = navigationProperties.get(i);
        // Only navigation values already loaded on the entity are visited. Unloaded links are left
        // untouched, and a null single-valued link is passed on and ignored.
        if (entity.hasDataValue(navigationProperty)) {
          if (navigationProperty.isCollection()) {
            EntityValueList entities = navigationProperty.getEntityList(entity);
            markOfflineEntities(entities);
          } else {
            EntityValue navigationValue = navigationProperty.getNullableEntity(entity);
            markOfflineEntity(navigationValue);
          }
        }
      }
    }
  }


  /**
   * Every stored offline link flags both its source and its target entity set. Flags are only ever
   * set here, never cleared.
   */
  void markOfflineLinks() {
    SQLDatabaseProvider offlineStore = getOfflineStore();
    EntityValueList offlineLinks = offlineStore.executeQuery(new DataQuery().from(getOfflineLinkSet())).getEntityList();
    for (int i = 0, count = offlineLinks.length(); i < count; i += 1) {
      EntityValue offlineLink = offlineLinks.get(i);
      String sourceURL = getOL_sourceEntityProperty().getString(offlineLink);
      String targetURL = getOL_targetEntityProperty().getString(offlineLink);

      DataQuery sourceQuery = offlineLinkQuery(sourceURL);
      DataQuery targetQuery = offlineLinkQuery(targetURL);
      EntitySet sourceSet = sourceQuery.getRequiredEntitySet();
      EntitySet targetSet = targetQuery.getRequiredEntitySet();
      sourceSet.setOfflineLinks(true);
      targetSet.setOfflineLinks(true);
    }
  }


  /**
   * Builds "<serviceName><extension>" next to the database file. For example, database
   * "/data/app.db", service "Svc" and extension ".csdl.cache.time" give "Svc.csdl.cache.time"
   * resolved in "/data". Without a parent directory the bare name is returned.
   */
  String metaFileName(String extension) {
    SQLDatabaseProvider offlineStore = getOfflineStore();
    StorageOptions storageOptions = offlineStore.getStorageOptions();
    // Default storage options are applied first so that a database file path exists to derive the
    // directory from.
    if (storageOptions.getDatabaseFile() == null) {
      offlineStore.applyDefaultStorageOptions();
    }
    String databaseFile = NullableString.getValue(storageOptions.getDatabaseFile());
    String metadataFile = getServiceName() + extension;
    String parentDirectory = FileManager.parentDirectory(databaseFile);
    if (parentDirectory != null) {
      metadataFile = FileManager.resolveName(parentDirectory + "/" + metadataFile);
    }
    return metadataFile;
  }


  /**
   * Maps the system entity set to a fixed table name. getRequired fails if the set is not in the
   * metadata. The same pattern applies to each metaInit method below.
   */
  private void metaInitForClientInstances() {
    CsdlDocument metadata = getMetadata();
    EntitySet entitySet = metadata.getDatabaseTables().getRequired("com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/ClientInstances");
    entitySet.setTable("xs_client_instances");
    entitySet.setVersionColumn(false);
  }


  /**
   * The property names looked up here must match the offline client schema, because each property
   * is cached for later queries.
   */
  private void metaInitForDownloadQueries() {
    CsdlDocument metadata = getMetadata();
    setDownloadQuerySet(metadata.getDatabaseTables().getRequired("com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/DownloadQueries"));
    getDownloadQuerySet().setTable("xs_download_queries");
    getDownloadQuerySet().setGeneratedKey(false);
    getDownloadQuerySet().setVersionColumn(false);
    setDownloadQueryType(getDownloadQuerySet().getEntityType());
    setDQ_deltaLinkProperty(getDownloadQueryType().getProperty("DeltaLink"));
    setDQ_entityKeyProperty(getDownloadQueryType().getProperty("EntityKey"));
    setDQ_entitySetProperty(getDownloadQueryType().getProperty("EntitySet"));
    setDQ_hasExpandProperty(getDownloadQueryType().getProperty("HasExpand"));
    setDQ_parentNameProperty(getDownloadQueryType().getProperty("ParentName"));
    setDQ_queryIDProperty(getDownloadQueryType().getProperty("QueryID"));
    setDQ_queryNameProperty(getDownloadQueryType().getProperty("QueryName"));
    setDQ_requestURLProperty(getDownloadQueryType().getProperty("RequestURL"));
    setDQ_withStreamsProperty(getDownloadQueryType().getProperty("WithStreams"));
  }


  private void metaInitForDownloadedKeys() {
    CsdlDocument metadata = getMetadata();
    setDK_downloadedKeySet(metadata.getDatabaseTables().getRequired("com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/DownloadedKeys"));
    getDK_downloadedKeySet().setTable("xs_downloaded_keys");
    getDK_downloadedKeySet().setGeneratedKey(false);
    getDK_downloadedKeySet().setVersionColumn(false);
    setDK_entityType(getDK_downloadedKeySet().getEntityType());
    setDK_entityKeyProperty(getDK_entityType().getProperty("EntityKey"));
    setDK_entitySetProperty(getDK_entityType().getProperty("EntitySet"));
    setDK_queryIDProperty(getDK_entityType().getProperty("QueryID"));
  }


  private void metaInitForKeySequences() {
    CsdlDocument metadata = getMetadata();
    setKS_entitySet(metadata.getDatabaseTables().getRequired("com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/KeySequences"));
    getKS_entitySet().setTable("xs_key_sequences");
    getKS_entitySet().setVersionColumn(false);
    setKS_entityType(getKS_entitySet().getEntityType());
    setKS_nameProperty(getKS_entityType().getProperty("Name"));
    setKS_nextKeyProperty(getKS_entityType().getProperty("NextKey"));
  }


  /**
   * Indexes on request ID and on source and target URLs back lookups of links by each of these
   * columns.
   */
  private void metaInitForOfflineLinks() {
    CsdlDocument metadata = getMetadata();
    setOfflineLinkSet(metadata.getDatabaseTables().getRequired("com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/OfflineLinks"));
    getOfflineLinkSet().setTable("xs_offline_links");
    getOfflineLinkSet().setGeneratedKey(false);
    getOfflineLinkSet().setVersionColumn(false);
    setOfflineLinkType(getOfflineLinkSet().getEntityType());
    setOL_sourceEntityProperty(getOfflineLinkType().getProperty("SourceEntity"));
    setOL_linkPropertyProperty(getOfflineLinkType().getProperty("LinkProperty"));
    setOL_targetEntityProperty(getOfflineLinkType().getProperty("TargetEntity"));
    setOL_requestIDProperty(getOfflineLinkType().getProperty("RequestID"));
    setOL_isDeletedProperty(getOfflineLinkType().getProperty("IsDeleted"));

    EntitySet.Index requestIDIndex = _new3("request_id_index", new SortItemList().addThis(SortItem.of(DataPath.of(getOL_requestIDProperty()))));
    getOfflineLinkSet().getIndexes().add(requestIDIndex);

    EntitySet.Index sourceEntityIndex = _new3("source_url_index", new SortItemList().addThis(SortItem.of(DataPath.of(getOL_sourceEntityProperty()))));
    getOfflineLinkSet().getIndexes().add(sourceEntityIndex);

    EntitySet.Index targetEntityIndex = _new3("target_url_index", new SortItemList().addThis(SortItem.of(DataPath.of(getOL_targetEntityProperty()))));
    getOfflineLinkSet().getIndexes().add(targetEntityIndex);
  }


  private void metaInitForOfflineStreams() {
    CsdlDocument metadata = getMetadata();
    setOfflineStreamSet(metadata.getDatabaseTables().getRequired("com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/OfflineStreams"));
    getOfflineStreamSet().setTable("xs_offline_streams");
    getOfflineStreamSet().setGeneratedKey(false);
    getOfflineStreamSet().setVersionColumn(false);
    setOfflineStreamType(getOfflineStreamSet().getEntityType());
    setOS_entitySetProperty(getOfflineStreamType().getProperty("EntitySet"));
    setOS_entityKeyProperty(getOfflineStreamType().getProperty("EntityKey"));
    setOS_streamNameProperty(getOfflineStreamType().getProperty("StreamName"));
    setOS_streamDataProperty(getOfflineStreamType().getProperty("StreamData"));
    setOS_errorStatusProperty(getOfflineStreamType().getProperty("ErrorStatus"));
    setOS_errorMessageProperty(getOfflineStreamType().getProperty("ErrorMessage"));

    setPendingStreamSet(metadata.getDatabaseTables().getRequired("com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/PendingStreams"));
    getPendingStreamSet().setTable("xs_pending_streams");
    getPendingStreamSet().setGeneratedKey(false);
    getPendingStreamSet().setVersionColumn(false);
    setPendingStreamType(getPendingStreamSet().getEntityType());
    setPS_entitySetProperty(getPendingStreamType().getProperty("EntitySet"));
    setPS_entityKeyProperty(getPendingStreamType().getProperty("EntityKey"));
    setPS_offlineKeyProperty(getPendingStreamType().getProperty("OfflineKey"));
    setPS_requestIDProperty(getPendingStreamType().getProperty("RequestID"));
    setPS_streamNameProperty(getPendingStreamType().getProperty("StreamName"));
    setPS_streamDataProperty(getPendingStreamType().getProperty("StreamData"));

    EntitySet.Index requestIDIndex = _new3("request_id_index", new SortItemList().addThis(SortItem.of(DataPath.of(getOL_requestIDProperty()))));
    getPendingStreamSet().getIndexes().add(requestIDIndex);

    setDownloadStreamSet(metadata.getDatabaseTables().getRequired("com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/DownloadStreams"));
    getDownloadStreamSet().setTable("xs_download_streams");
    getDownloadStreamSet().setGeneratedKey(false);
    getDownloadStreamSet().setVersionColumn(false);
    setDownloadStreamType(getDownloadStreamSet().getEntityType());
    setDS_entitySetProperty(getDownloadStreamType().getProperty("EntitySet"));
    setDS_entityKeyProperty(getDownloadStreamType().getProperty("EntityKey"));
    setDS_queryNameProperty(getDownloadStreamType().getProperty("QueryName"));
    setDS_streamNameProperty(getDownloadStreamType().getProperty("StreamName"));

    setRequiredStreamSet(metadata.getDatabaseTables().getRequired("com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/RequiredStreams"));
    getRequiredStreamSet().setTable("xs_required_streams");
    getRequiredStreamSet().setGeneratedKey(false);
    getRequiredStreamSet().setVersionColumn(false);
    setRequiredStreamType(getRequiredStreamSet().getEntityType());
    setRS_entitySetProperty(getRequiredStreamType().getProperty("EntitySet"));
    setRS_entityKeyProperty(getRequiredStreamType().getProperty("EntityKey"));
    setRS_streamNameProperty(getRequiredStreamType().getProperty("StreamName"));
  }


  private String metadataChangesFile() {
    return metaFileName(".metadata-changes");
  }


  /**
   * Guards every public provider call that needs the store or metadata, so those calls fail with a
   * clear message before open.
   */
  private final void mustBeOpen() {
    if (!get_fastOpened()) {
      String message = "The application must call CloudSyncProvider.open before calling other provider functions.";
      throw DataServiceException.withMessage(message);
    }
  }


  /**
   * Hands out queued progress entries oldest first, under the mutex. Returns null when the queue
   * is empty.
   */
  OperationProgress nextMandatoryProgress() {
    mandatoryProgressMutex.lock();
    OperationProgress result = null;
    final ObjectList list = mandatoryProgress;
    if (!list.isEmpty()) {
      result = Any_as_data_OperationProgress.cast(list.first());
      list.removeFirst();
    }

    mandatoryProgressMutex.unlock();
    return result;
  }


  long nextOfflineKey(EntitySet entitySet) {
    // The read, increment and write of the stored counter must not interleave. Otherwise two
    // callers in this provider could receive the same key.
    synchronized (this) {
      // The entity set is not used. All sets share one sequence stored in the single row named
      // ".".
      Ignore.valueOf_any(entitySet);
      SQLDatabaseProvider offlineStore = getOfflineStore();
      String offlineKeyName = ".";
      DataQuery offlineKeyQuery = new DataQuery()
        .from(getKS_entitySet())
        .filter(getKS_nameProperty().equal(StringValue.of(offlineKeyName)));

      // The first call creates the row and returns 1 with 2 stored. Each later call returns the
      // stored value and stores one more, for example returning 7 and storing 8.
      long currentKey = 1;
      EntityValue offlineKeyValue = offlineStore.executeQuery(offlineKeyQuery).getOptionalEntity();
      if (offlineKeyValue == null) {
        offlineKeyValue = EntityValue.ofType(getKS_entityType()).inSet(getKS_entitySet());
        getKS_nameProperty().setString(offlineKeyValue, offlineKeyName);
        getKS_nextKeyProperty().setLong(offlineKeyValue, currentKey + 1);
        offlineStore.createEntity(offlineKeyValue);
      } else {
        currentKey = getKS_nextKeyProperty().getLong(offlineKeyValue);
        getKS_nextKeyProperty().setLong(offlineKeyValue, currentKey + 1);
        offlineStore.updateEntity(offlineKeyValue);
      }

      return currentKey;
    }
  }


  /**
   * Produces the next entity tag by adding one to the parsed row version. For example, a tag
   * parsing to 5 becomes the formatted tag for 6.
   */
  String nextRowVersion(EntityValue entity) {
    SQLDatabaseProvider offlineStore = getOfflineStore();
    long oldRowVersion = offlineStore.parseRowVersion(entity.getEntityTag());
    long newRowVersion = oldRowVersion + 1;
    return offlineStore.formatEntityTag(newRowVersion);
  }


  /**
   * With no arguments, default entity download is turned off for all sets. The global flag is
   * recorded, and every set in the metadata is also updated if metadata is loaded. Without
   * metadata, only the flag is recorded.
   */
  public void noDefaultEntityDownload(EntitySet... entitySets) {
    EntitySetList sets = new EntitySetList(entitySets.length);
    for (EntitySet entitySet : entitySets) {
      sets.add(entitySet);
    }
    if (sets.isEmpty()) {
      setAllEntitySets_noDefaultEntityDownload(true);
      if (!hasMetadata()) {
        return;
      }
    }
    final EntitySetList applyTo = sets.isEmpty() ? getMetadata().getEntitySets().values() : sets;
    for (int i = 0, count = applyTo.length(); i < count; i += 1) {
      final EntitySet item = applyTo.get(i);
      item.setDownloadEntitiesByDefault(false);
    }
  }


    /**
     * With no arguments, the setting applies to every entity set. It is recorded in a flag, and if
     * metadata is not loaded yet, open() applies it later. With arguments, only the given sets
     * change and the flag is left alone.
     */
    public void noDefaultStreamDownload(EntitySet ... entitySets) {
        EntitySetList restEntitySets = new EntitySetList(entitySets.length);
        for (EntitySet entitySetItem : entitySets) {
            restEntitySets.add(entitySetItem);
        }
        if (restEntitySets.isEmpty()) {
            setAllEntitySets_noDefaultStreamDownload(true);
            if (!hasMetadata()) {
                return;
            }
        }
        EntitySetList applyToSets = restEntitySets.isEmpty() ? getMetadata().getEntitySets().values() : restEntitySets;
        int entitySetCount = applyToSets.length();
        for (int entitySetIndex = 0; entitySetIndex < entitySetCount; ++entitySetIndex) {
            EntitySet entitySet = applyToSets.get(entitySetIndex);
            entitySet.setDownloadStreamsByDefault(false);
        }
    }


    void notifyInitialProgress(OperationProgress progress, long started) {
        progress.setInitialProgress(true);
        notifyProgress(progress, started);
    }


    void notifyProgress(OperationProgress progress, long started) {
        int completedSteps = progress.getCompletedSteps();
        int totalSteps = progress.getTotalSteps();
        progress.setAllStepsCompleted(completedSteps == totalSteps);
        long timeNow = SystemClock.milliTime();
        double elapsed = (timeNow - started) / 1000.0;
        // Negative internal times are clamped to zero before use, so they cannot yield a negative
        // fraction or remaining time.
        progress.setInternalEstimatedTime(DoubleMath.max(0.0, progress.getInternalEstimatedTime()));
        progress.setInternalRemainingTime(DoubleMath.max(0.0, progress.getInternalRemainingTime()));
        // The time-based estimate wins over the step ratio. For example, with 10 s estimated and 4
        // s remaining the fraction is 0.6. With no time estimate and no steps, the fraction is 1.0
        // rather than a division by zero.
        progress.setFractionComplete(progress.getInternalEstimatedTime() > 0.0 ? (progress.getInternalEstimatedTime() - progress.getInternalRemainingTime()) / progress.getInternalEstimatedTime() : totalSteps == 0 ? 1.0 : (double)completedSteps / (double)totalSteps);
        if (progress.getInternalRemainingTime() > 0.0) {
            progress.setEstimatedTimeRemaining(roundedTimeEstimate(progress.getInternalRemainingTime()));
        } else if (progress.getInternalEstimatedTime() > 0.0) {
            progress.setEstimatedTimeRemaining(roundedTimeEstimate(progress.getInternalEstimatedTime() - progress.getInternalCompletedTime()));
        } else if (totalSteps > 0) {
            int remainingSteps = totalSteps - completedSteps;
            if (remainingSteps > 0 && completedSteps > 0) {
                // Extrapolates from the pace so far. For example, 6 s elapsed with 3 of 5 steps
                // done gives 6 * 2 / 3 = 4 s remaining.
                progress.setEstimatedTimeRemaining(roundedTimeEstimate(elapsed * (double)remainingSteps / (double)completedSteps));
            } else if (remainingSteps > 0) {
                // No step has finished yet, so there is no pace to use. The guess is 1 s plus 0.01
                // s per remaining step, so 5 remaining steps give 1.05 s.
                progress.setEstimatedTimeRemaining(roundedTimeEstimate(1.0 + (double)remainingSteps * 0.01));
            } else {
                progress.setEstimatedTimeRemaining(DayTimeDuration.of(0, 0, 0, 0, 0));
            }
        } else {
            progress.setEstimatedTimeRemaining(null);
        }
        // Initial and final reports are queued as mandatory and clear the pending one.
        // Intermediate reports only replace the last progress, so a later report may supersede
        // them.
        if (progress.isInitialProgress() || progress.getAllStepsCompleted()) {
            if (progress.getAllStepsCompleted()) {
                progress.setFractionComplete(1.0);
                progress.setEstimatedTimeRemaining(null);
            }
            setLastProgress(null);
            this.addMandatoryProgress(progress);
        } else {
            this.setLastProgress(progress);
        }
    }


    /**
     * True when any navigation property that holds a value contains a new entity, that is, when
     * creating this entity would also create related ones.
     */
    boolean offlineDeepCreate(EntityValue entity) {
        EntityType entityType = entity.getEntityType();
        PropertyList propertyList = entityType.getNavigationProperties();
        int propertyCount = propertyList.length();
        for (int propertyIndex = 0; propertyIndex < propertyCount; ++propertyIndex) {
            Property property = propertyList.get(propertyIndex);
            if (entity.hasDataValue(property)) {
                if (property.isCollection()) {
                    EntityValueList childList = property.getEntityList(entity);
                    int childCount = childList.length();
                    for (int childIndex = 0; childIndex < childCount; ++childIndex) {
                        EntityValue child = childList.get(childIndex);
                        if (child.isNew()) {
                            return true;
                        }
                    }
                } else {
                    EntityValue child = property.getNullableEntity(entity);
                    if (child != null && child.isNew()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Overlays offline link records (created or deleted links) onto the navigation value already
     * loaded for this entity. Sets without offline links are left untouched.
     */
    void offlineExpandItem(EntityValue entity, ExpandItem item) {
        EntitySet entitySet = entity.getEntitySet();
        if (!entitySet.hasOfflineLinks()) {
            return;
        }

        SQLDatabaseProvider offlineStore = getOfflineStore();
        CsdlDocument metadata = getMetadata();
        DataContext context = new DataContext(metadata);
        Property property = item.toProperty();
        if (property != null) {
            if (property.getType().isEntity() || property.getType().isEntityList()) {
                String sourceURL = QueryFormatter.formatCanonicalURL(entity, context);
                DataQuery queryLinks = new DataQuery()
                    .from(getOfflineLinkSet())
                    .where(getOL_sourceEntityProperty().equal(sourceURL)
                        .and(getOL_linkPropertyProperty().equal(property.getName())))
                    ;
                EntityValueList offlineLinks = offlineStore.executeQuery(queryLinks).getEntityList();

                StringSet createdTargets = new StringSet();
                StringSet deletedTargets = new StringSet();
                int offlineLinkCount = offlineLinks.length();
                for (int offlineLinkIndex = 0; offlineLinkIndex < offlineLinkCount; ++offlineLinkIndex) {
                    EntityValue offlineLink = offlineLinks.get(offlineLinkIndex);
                    String targetURL = getOL_targetEntityProperty().getString(offlineLink);
                    boolean isDeleted = getOL_isDeletedProperty().getBoolean(offlineLink);
                    if (isDeleted){
                        deletedTargets.add(targetURL);
                    } else {
                        createdTargets.add(targetURL);
                    }
                }

                EntityValueList existingTargets = EntityValueList.empty;
                if (entity.hasDataValue(property)) {
                    if (property.isCollection()) {
                        existingTargets = property.getEntityList(entity);
                    } else {
                        EntityValue target = property.getNullableEntity(entity);
                        if (target != null) {
                            existingTargets = new EntityValueList().addThis(target);
                        }
                    }
                }

                EntityValueList selectedTargets = new EntityValueList(existingTargets.length() + createdTargets.size());
                // Link-created targets come first, in sorted URL order, so their order does not
                // depend on the store's query order.
                StringList extraURLList = createdTargets.sortedValues();
                int extraURLCount = extraURLList.length();
                for (int extraURLIndex = 0; extraURLIndex < extraURLCount; ++extraURLIndex) {
                    String extraURL = extraURLList.get(extraURLIndex);
                    EntityValue extraTarget = offlineLinkTarget(extraURL);
                    if (extraTarget != null) {
                        selectedTargets.add(extraTarget);
                    }
                }
                // Copied before existing targets are appended, so the nested expansion below
                // reaches only targets found through offline link records, not targets that were
                // already loaded.
                EntityValueList offlineTargets = selectedTargets.copy();
                int existingTargetCount = existingTargets.length();
                for (int existingTargetIndex = 0; existingTargetIndex < existingTargetCount; ++existingTargetIndex) {
                    EntityValue existingTarget = existingTargets.get(existingTargetIndex);
                    String existingTargetURL = QueryFormatter.formatCanonicalURL(existingTarget, context);
                    if (!deletedTargets.has(existingTargetURL)) {
                        // For a single-valued property, a target created by an offline link
                        // replaces the loaded one. The loaded target is kept only when no link
                        // supplied one and no link marks it deleted.
                        if (property.isCollection() || selectedTargets.isEmpty()) {
                            selectedTargets.add(existingTarget);
                        }
                    }
                }

                if (property.isCollection()) {
                    property.setEntityList(entity, selectedTargets);
                } else {
                    // Several non-deleted link records for one single-valued property cannot be
                    // represented, so this is an error rather than a silent choice.
                    if (selectedTargets.length() > 1) {
                        throw DataServiceException.withMessage(CharBuffer.join4(CharBuffer.join2("Expanding changed offline links resulted in ", IntFunction.toString(selectedTargets.length())), " values for non-collection navigation property ", property.getQualifiedName(), "!"));
                    }
                    EntityValue singleTarget = selectedTargets.isEmpty() ? null : selectedTargets.single();
                    if (singleTarget == null && !property.isNullable()) {
                        throw DataServiceException.withMessage(CharBuffer.join3("Expanding changed offline links resulted in a null value for non-nullable navigation property ", property.getQualifiedName(), "!"));
                    }
                    property.setNullableEntity(entity, singleTarget);
                }

                DataQuery nestedQuery = item.getQuery();
                if (nestedQuery != null) {
                    int offlineTargetCount = offlineTargets.length();
                    for (int offlineTargetIndex = 0; offlineTargetIndex < offlineTargetCount; ++offlineTargetIndex) {
                        EntityValue offlineTarget = offlineTargets.get(offlineTargetIndex);
                        offlineExpandItems(nestedQuery, offlineTarget);
                    }
                }
            }
        }
    }


    /**
     * Does nothing for a null result. Entities inside lists other than entity lists are also
     * expanded, and non-entity items are ignored.
     */
    void offlineExpandItems(DataQuery query, DataValue result) {
        if (result != null) {
            ExpandItemList items = query.getExpandItems();
            if (items != null) {
                int itemCount = items.length();
                for (int itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
                    ExpandItem item = items.get(itemIndex);
                    if (result instanceof EntityValue) {
                        EntityValue entityResult = (EntityValue)result;
                        offlineExpandItem(entityResult, item);
                    } else if (result instanceof EntityValueList) {
                        EntityValueList entityListResult = (EntityValueList)result;
                        int entityCount = entityListResult.length();
                        for (int entityIndex = 0; entityIndex < entityCount; ++entityIndex) {
                            EntityValue entity = entityListResult.get(entityIndex);
                            offlineExpandItem(entity, item);
                        }
                    } else if (result instanceof ListBase) {
                        // other lists may still hold entities
                        ListBase listResult = (ListBase)result;
                        UntypedList maybeEntityList = listResult.getUntypedList();
                        int maybeEntityCount = maybeEntityList.length();
                        for (int maybeEntityIndex = 0; maybeEntityIndex < maybeEntityCount; ++maybeEntityIndex) {
                            Object maybeEntity = maybeEntityList.get(maybeEntityIndex);
                            if (maybeEntity instanceof EntityValue) {
                                EntityValue maybeEntityValue = (EntityValue)maybeEntity;
                                offlineExpandItem(maybeEntityValue, item);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Non-positive system keys map to 0.
     */
    private long offlineKeyForStream(EntityValue entity) {
        long offlineKey = entity.getSystemKey();
        return  offlineKey > 0 ? offlineKey : 0;
    }


    /**
     * Returns the partner property on the bound target set, or null when there is no partner path
     * or no binding. A partner path that names a missing property is an error.
     */
    Property offlineLinkPartner(EntityValue entity, Property property) {
        boolean debug = getTraceRequests();
        EntitySet entitySet = entity.getEntitySet();
        String partnerPath = property.getPartnerPath();
        if (partnerPath != null) {
            EntitySet otherEntitySet = entitySet.getPathBindings().get(property.getName());
            if (otherEntitySet != null) {
                Property partner = otherEntitySet.getEntityType().getPropertyMap().get(partnerPath);
                if (partner == null) {
                    throw DataServiceException.withMessage(CharBuffer.join7("In entity set '", entitySet.getLocalName(), "', property '", property.getName(), "' has non-existent partner property '", partnerPath, "'."));
                }
                return partner;
            } else {
                if (debug) {
                    getLogger().debug(CharBuffer.join5("In entity set '", entitySet.getLocalName(), "', property '", property.getQualifiedName(), "' has no binding. This may cause incomplete results when querying offline links."));
                }
                return null;
            }
        } else {
            if (debug && !entitySet.isClientOnly()) {
                getLogger().debug(CharBuffer.join5("In entity set '", entitySet.getLocalName(), "', property '", property.getQualifiedName(), "' has no partner. This may cause incomplete results when querying offline links."));
            }
            return null;
        }
    }


    DataQuery offlineLinkQuery(String entityURL) {
        CsdlDocument metadata = getMetadata();
        DataContext context = new DataContext(metadata);
        return new QueryParser(context).parse(entityURL, null);
    }


    /**
     * May return null. Callers skip a null target.
     */
    EntityValue offlineLinkTarget(String entityURL) {
        DataQuery query = offlineLinkQuery(entityURL);
        return executeQuery(query, HttpHeaders.empty, RequestOptions.none).getOptionalEntity();
    }


    /**
     * Returns the targets of every link record for this source and property, including records
     * marked deleted.
     */
    StringList offlineLinkTargets(String sourceURL, Property property) {
        SQLDatabaseProvider offlineStore = getOfflineStore();
        DataQuery existingQuery = new DataQuery()
            .from(getOfflineLinkSet())
            .filter(getOL_sourceEntityProperty().equal(sourceURL)
                .and(getOL_linkPropertyProperty().equal(property.getName()))
            );
        EntityValueList offlineLinks = offlineStore.executeQuery(existingQuery).getEntityList();
        StringList result = new StringList(offlineLinks.length());
        int offlineLinkCount = offlineLinks.length();
        for (int offlineLinkIndex = 0; offlineLinkIndex < offlineLinkCount; ++offlineLinkIndex) {
            EntityValue offlineLink = offlineLinks.get(offlineLinkIndex);
            String targetURL = getOL_targetEntityProperty().getString(offlineLink);
            result.add(targetURL);
        }
        return result;
    }


    @Override
    public void open() {
        synchronized (this) {
            // _opening stops a nested call to open() during initialization from starting a second
            // initialization. The finally block clears it even on failure, so a failed open can be
            // retried. _initialized stays false in that case.
            if (!_opened && !_opening) {
            if (!ENABLED()) {
                throw DataServiceException.withMessage("CloudSyncProvider is not enabled in this release.");
            }
            if (CurrentThread.isMain()) {
                // The main-thread restriction applies only when metadata must still be loaded and
                // main-thread sync is not allowed.
                if (!OfflineInternal.getAllowMainThreadSync() && !hasMetadata()) {
                    mainOnlyAsync("open");
                }
            }
            _opening = true;
            try {
                SQLDatabaseProvider offlineStore = getOfflineStore();
                // After the first successful initialization, a later open only reopens the store
                // connection. Metadata and schema setup are not repeated.
                if (_initialized) {
                    offlineStore.openConnection();
                } else {
                    OnlineODataProvider onlineProvider = getOnlineProvider();
                    ServiceOptions serviceOptions = onlineProvider.getServiceOptions();
                    HttpHeaders metadataHeaders = new HttpHeaders();
                    if (getPreferCompactResponses()) {
                        metadataHeaders.set("Prefer", "sap.compact-xml");
                    }
                    if (!hasMetadata()) {
                        String clientMetadataFile = getClientMetadataFile();
                        if (clientMetadataFile != null) {
                            String clientMetadataText = TextFileReader.readFile(clientMetadataFile);
                            CsdlParser parserForMerging = new CsdlParser();
                            StringSet optionsForMerging = new StringSet(1)
                                .addThis("Offline.ClientOnly");
                            // The client-only definitions are merged first so their include
                            // references and elements are in the service options before
                            // loadMetadata runs.
                            parserForMerging.mergeDefinitionsFrom(clientMetadataText, clientMetadataFile, optionsForMerging);
                            serviceOptions.setIncludeReferences(parserForMerging.getIncludeReferences());
                            serviceOptions.setIncludeElements(parserForMerging.getIncludeElements());
                        }
                        loadMetadata(metadataHeaders, RequestOptions.none);
                        // The cache time is saved only when the metadata did not come from the
                        // cache.
                        if (!getMetadata().getLoadedFromCache()) {
                            saveMetadataCacheTime();
                        }
                    } else {
                        String metadataFile = NullableString.getValue(serviceOptions.getMetadataFile());
                        if (FileManager.fileExists(metadataFile)) {
                            CsdlDocument oldMetadata = getMetadata();
                            // With generated proxies, freshly fetched metadata must pass a
                            // compatibility check against the current document before it replaces
                            // it. getRefreshCanDoAnything relaxes that check by allowing any
                            // change or removal.
                            if (oldMetadata.hasGeneratedProxies()) {
                                if (onlineProvider.getTraceRequests()) {
                                    getLogger().debug("Fetching metadata from local cache to merge any changes with proxy classes.");
                                }
                                CsdlDocument newMetadata = onlineProvider.fetchMetadata(metadataHeaders, RequestOptions.none);
                                CsdlCompatibilityChecker csdlChecker = new CsdlCompatibilityChecker(oldMetadata, newMetadata);
                                if (getRefreshCanDoAnything()) {
                                    oldMetadata.setCanChangeAnything(true);
                                    oldMetadata.setCanRemoveAnything(true);
                                }
                                csdlChecker.check();
                                setMetadata(newMetadata);
                                if (_hasMergeAction) {
                                    Action0 mergeAction = get_mergeAction();
                                    mergeAction.call();
                                }
                            }
                        }
                    }
                    // Applies whole-service settings that may have been recorded before metadata
                    // existed, for example by noDefaultStreamDownload with no arguments.
                    if (getAllEntitySets_downloadQueriesCanOverlap() || getAllEntitySets_downloadWithoutDeltaLinks() || getAllEntitySets_noDefaultEntityDownload() || getAllEntitySets_noDefaultStreamDownload()) {
                        EntitySetList entitySets = getMetadata().getEntitySets().values();
                        int entitySetCount = entitySets.length();
                        for (int entitySetIndex = 0; entitySetIndex < entitySetCount; ++entitySetIndex) {
                            EntitySet entitySet = entitySets.get(entitySetIndex);
                            if (getAllEntitySets_downloadQueriesCanOverlap()) {
                                entitySet.setDownloadQueriesCanOverlap(true);
                            }
                            if (getAllEntitySets_downloadWithoutDeltaLinks()) {
                                entitySet.setDownloadWithoutDeltaLinks(true);
                            }
                            if (getAllEntitySets_noDefaultEntityDownload()) {
                                entitySet.setDownloadEntitiesByDefault(false);
                            }
                            if (getAllEntitySets_noDefaultStreamDownload()) {
                                entitySet.setDownloadStreamsByDefault(false);
                            }
                        }
                    }
                    alterEntitySets();
                    // System tables and the offline metadata must be registered before
                    // createSchema, so the schema includes them.
                    addSystemTables("com.sap.cloud.client.odata.offlineClient.v1.xml", OFFLINE_CLIENT_CSDL_TEXT);
                    createDynamicIndexes();
                    metaInitForClientInstances();
                    metaInitForKeySequences();
                    metaInitForDownloadedKeys();
                    metaInitForDownloadQueries();
                    metaInitForOfflineLinks();
                    metaInitForOfflineStreams();
                    setRequestQueue(new OfflineRequestQueue(this));

                    CsdlParser.addLocalSnapshots(new CsdlParser(), getMetadata());

                    offlineStore.createSchema();

                    // Link marking and deferred queries run only after the schema exists.
                    markOfflineLinks();
                    processDeferredQueries();

                    getRequestQueue().garbageCollectGeneratedKeys();
                    _initialized = true;
                }
                _opened = true;
                set_fastOpened(true);
            } finally {
                _opening = false;
            }
            }
            // This part runs on every call to open, not only when this call opened the store.
            boolean didInitialDownload = false;
            if (getAutoInitialDownload() && !hasInitialData()) {
                download(StringList.empty, SyncOptions.none);
                didInitialDownload = true;
            }

            String currentUser = getCurrentUser();
            if (currentUser != null) {
                String previousUser = getPreviousUser();
                if (!NullableString.hasValue(previousUser, currentUser)) {
                    // After a user switch, the forced upload and download are skipped when the
                    // initial download just ran. The previous user is updated either way.
                    if (!didInitialDownload) {
                        if (getForceUploadOnUserSwitch()) {
                            upload(StringList.empty, SyncOptions.none);
                        }
                        if (getForceDownloadOnUserSwitch()) {
                            download(StringList.empty, SyncOptions.none);
                        }
                    }
                    setPreviousUser(currentUser);
                }
            }
        }
    }


    private String pendingDownloadFile() {
        return metaFileName(".pending-download");
    }


    private String pendingUploadFile() {
        return metaFileName(".pending-upload");
    }


    void persistOfflineStream(EntitySet entitySet, String entityKey, String streamName, ByteStream stream, byte[] streamData) {
        SQLDatabaseProvider offlineStore = getOfflineStore();
        // Outside a transaction, this re-runs itself inside one that holds the request queue lock,
        // so the lookup and the create below happen together.
        if (!offlineStore.inTransaction()) {
            transactionWithRequestQueueLock(() -> persistOfflineStream(entitySet, entityKey, streamName, stream, streamData));
            return;
        }

        DataQuery offlineQuery = new DataQuery()
            .from(getOfflineStreamSet())
            .filter(getOS_entitySetProperty().equal(entitySet.getLocalName())
                .and(getOS_entityKeyProperty().equal(entityKey))
                .and(getOS_streamNameProperty().equal(streamName))
            )
            ;
        // At most one record is created per entity set name, entity key and stream name. An
        // existing record is reused.
        EntityValue offlineStream = offlineStore.executeQuery(offlineQuery).getOptionalEntity();
        if (offlineStream == null) {
            EntityValue newOfflineStream = EntityValue.ofType(getOfflineStreamType())
                .inSet(getOfflineStreamSet())
                ;
            getOS_entitySetProperty().setString(newOfflineStream, entitySet.getLocalName());
            getOS_entityKeyProperty().setString(newOfflineStream, entityKey);
            getOS_streamNameProperty().setString(newOfflineStream, streamName);
            getOS_errorStatusProperty().setInt(newOfflineStream, 0);
            getOS_errorMessageProperty().setNullableString(newOfflineStream, null);
            entitySet.threadSafeInitHasOfflineStreams(true);
            offlineStore.createEntity(newOfflineStream);
            offlineStream = newOfflineStream;
        }
        EntityValue offlineStreamValue = NullableObject.getValue(offlineStream);
        StreamLink offlineStreamLink = offlineStreamValue.getStreamLink(getOS_streamDataProperty());
        // ByteStream.none deletes the stored data but keeps the record.
        if (stream == ByteStream.none) {
            offlineStore.deleteStream(offlineStreamValue, offlineStreamLink);
        } else {
            // The stored content comes from streamData. The stream argument supplies only the
            // entity tag and media type.
            ByteStream newStream = ByteStream.fromBinary(streamData);
            offlineStreamLink.setEntityTag(stream.getEntityTag());
            newStream.setEntityTag(stream.getEntityTag());
            newStream.setMediaType(stream.getMediaType());
            offlineStreamValue.setSystemFlags(offlineStreamValue.getSystemFlags() | 0x20000000);
            offlineStore.uploadStream(offlineStreamValue, offlineStreamLink, newStream);
        }
    }


    @Override
    public void pingServer(HttpHeaders headers, RequestOptions options) {
        OnlineODataProvider onlineProvider = getOnlineProvider();
        onlineProvider.pingServer(headers, options);
    }


    /**
     * Copies navigations from the entity's pending create request onto the entity. This happens
     * only when all checks pass; otherwise the entity is left unchanged.
     */
    private void populateDeepCreate(EntityValue entity) {
        // check (1): does the entity use offline deep create?
        if (!entity.getOfflineDeepCreate())
            return;

        // check (2): does the entity have an offline key?
        long offlineKey = entity.getSystemKey();
        // A system key of zero or below means the entity has no offline key.
        if (offlineKey <= 0)
            return;

        // check (3): is there a pending request for the entity?
        OfflineRequestQueue requestQueue = getRequestQueue();
        // At most one pending request is fetched for the offline key, so single() below sees
        // exactly one.
        DataQuery queryForPending = new DataQuery().top(1).from(requestQueue.getPendingRequestSet()).filter(requestQueue.getOfflineKeyProperty().equal(offlineKey));
        PendingRequestList pendingRequests = getPendingRequests(queryForPending);
        if (pendingRequests.isEmpty())
            return;
        PendingRequest pendingRequest = pendingRequests.single();

        // check (4): is it an entity creation request?
        if (pendingRequest.getMethod() != RequestMethod.CREATE_ENTITY)
            return;

        // request text must be a JSON object
        String requestText = StringDefault.emptyIfNull(pendingRequest.getRequestText());
        // A null request text becomes empty and fails this check.
        if (!StringFunction.startsWith(requestText, "{"))
            return;

        // get entity from JSON
        JsonObject requestJSON = JsonElement.parseObject(requestText);
        EntitySet entitySet = entity.getEntitySet();
        EntityType entityType = entity.getEntityType();
        DataContext dataContext = new DataContext(this.getMetadata()).withExpected(entitySet);
        EntityValue entityInRequestQueue = NullableObject.getValue(JsonValue.toEntityValue(requestJSON, entityType, dataContext));

        // → deep copy navigations:
        deepCopyNavigations(entityInRequestQueue, entity);
    }


    private void populateDeepCreates(EntityValueList entities) {
        int entityCount = entities.length();
        for (int entityIndex = 0; entityIndex < entityCount; ++entityIndex) {
            EntityValue entity = entities.get(entityIndex);
            this.populateDeepCreate(entity);
        }
    }


    private String previousUserFile() {
        // Name of the metadata side file used for the previous user.
        return this.metaFileName(".previous-user");
    }


    /// <summary>
    /// Executes a single request batch on the data provider.
    /// </summary>
    /// <param name="batch">A [RequestBatch] to execute.</param>
    /// <param name="headers">Optional HTTP headers (ignored).</param>
    /// <param name="options">Optional [RequestOptions] (ignored).</param>
    /// <category>Process data operations</category>
    @Override
    public void processBatch(RequestBatch batch, HttpHeaders headers, RequestOptions options) {
        // Headers and options are accepted only for the interface and have no effect.
        Ignore.valueOf_any(headers);
        Ignore.valueOf_any(options);
        this.mustBeOpen();

        int count = batch.size();
        for (int index = 0; index < count; ++index) {
            if (batch.isChangeSet(index)) {
                this.processChangeSetInBatch(batch, index);
            } else if (batch.isDataQuery(index)) {
                this.processDataQueryInBatch(batch, index);
            } else if (batch.isFunction(index)) {
                DataQuery query = batch.getFunction(index);
                // Function calls are rejected in offline batches. An unrecognised batch part
                // raises UndefinedException.
                throw DataServiceException.withMessage(CharBuffer.join2("Function call is not supported for offline batch: ", ObjectFunction.toString(query)));
            } else {
                throw new UndefinedException();
            }
        }
    }


    private void processChangeSetInBatch(RequestBatch batch, int batchIndex) {
        SQLDatabaseProvider offlineStore = this.getOfflineStore();

        // need to be in transaction
        if (!offlineStore.inTransaction()) {
            // Each change set must run inside one offline-store transaction. When none is open,
            // this re-enters itself under transactionWithRequestQueueLock and returns, so the loop
            // below only ever runs with a transaction open.
            this.transactionWithRequestQueueLock(() -> {
                this.processChangeSetInBatch(batch, batchIndex);
            });
            return;
        }

        ChangeSet changes = batch.getChangeSet(batchIndex);
        int changeCount = changes.size();

        RequestOptions changeSetOptions = batch.getOptions(batchIndex);
        String transactionID = changeSetOptions.getChangeSet();
        if (transactionID == null)
            transactionID = CharBuffer.join2("T_", GuidValue.random().toString32());
        transactionID = NullableString.getValue(transactionID);

        for (int changeIndex = 0; changeIndex < changeCount; ++changeIndex) {
            HttpHeaders headers = changes.getHeaders(changeIndex);
            // The options are copied before the transaction ID is set, so the caller's per-change
            // options are not modified.
            RequestOptions options = changes.getOptions(changeIndex).copy().transaction(transactionID);

            if (changes.isAction(changeIndex)) {
                DataQuery action = changes.getAction(changeIndex);

                try {
                    QueryResult result = this.executeQuery(action, headers, options);
                    changes.addActionResult(action, result);
                } catch (RuntimeException error) {
                    DataServiceException dataError = error instanceof DataServiceException ? (DataServiceException)error : DataServiceException.withCause(error);
                    QueryResult errorResult = new QueryResult(action, null, 0, dataError);
                    changes.addActionResult(action, errorResult);
                }
            } else if (changes.isEntity(changeIndex)) {
                EntityValue entity = changes.getEntity(changeIndex);

                if (entity.isCreated()) {
                    EntityType entityType = entity.getEntityType();
                    if (entityType.isMedia()) {
                        StreamLink streamLink = entity.getMediaStream();
                        byte[] streamData = streamLink.getInlineData();
                        // Inside a change set, media can only be created from inline bytes held on
                        // the stream link.
                        if (streamData == null)
                            throw this.errorWithMessage(CharBuffer.join2("Stream link for createMedia call in change set is missing inline data for entity type: ", entity.getEntityType().getLocalName()));
                        ByteStream byteStream = ByteStream.fromBinary(streamData).withType(streamLink.getMediaType());
                        this.createMedia(entity, byteStream, headers, options);
                    } else {
                        this.createEntity(entity, headers, options);
                    }
                } else if (entity.isUpdated()) {
                    this.updateEntity(entity, headers, options);
                } else if (entity.isDeleted()) {
                    this.deleteEntity(entity, headers, options);
                } else {
                    throw new UndefinedException();
                }
            } else if (changes.isLink(changeIndex)) {
                ChangedLink change = changes.getLink(changeIndex);
                EntityValue source = change.getSource();
                Property sourceProperty = change.getSourceProperty();
                EntityValue target = change.getTarget();

                if (sourceProperty.isStream()) {
                    StreamLink linkStream = source.getStreamLink(sourceProperty);
                    if (change.isDeleted()) {
                        this.deleteStream(source, linkStream, headers, options);
                    } else {
                        byte[] linkStreamData = linkStream.getInlineData();
                        if (linkStreamData == null) {
                            String uploadMethod;
                            // The message names uploadMedia when the link is the entity's own
                            // media stream, and uploadStream for any other stream property.
                            if (linkStream == source.getMediaStream()) {
                                uploadMethod = "uploadMedia";
                            } else {
                                uploadMethod = "uploadStream";
                            }
                            throw this.errorWithMessage(CharBuffer.join4("Stream link for ", uploadMethod, " call in change set is missing inline data for entity type: ", source.getEntityType().getLocalName()));
                        }
                        ByteStream linkByteStream = ByteStream.fromBinary(linkStreamData).withType(linkStream.getMediaType());
                        this.uploadStream(source, linkStream, linkByteStream, headers, options);
                    }
                } else if (change.isCreated()) {
                    this.createLink(source, sourceProperty, target, headers, options);
                } else if (change.isUpdated()) {
                    this.updateLink(source, sourceProperty, target, headers, options);
                } else if (change.isDeleted()) {
                    this.deleteLink(source, sourceProperty, target, headers, options);
                } else {
                    throw new UndefinedException();
                }
            } else {
                throw new UndefinedException();
            }
        }
    }


    private void processDataQueryInBatch(RequestBatch batch, int batchIndex) {
        SQLDatabaseProvider offlineStore = this.getOfflineStore();

        // need to be in transaction
        if (!offlineStore.inTransaction()) {
            // Same rule as for change sets: run only inside a transaction, re-entering under the
            // request queue lock if none is open.
            this.transactionWithRequestQueueLock(() -> {
                this.processDataQueryInBatch(batch, batchIndex);
            });
            return;
        }

        DataQuery query = batch.getDataQuery(batchIndex);
        HttpHeaders headers = batch.getHeaders(batchIndex);
        RequestOptions options = batch.getOptions(batchIndex);

        try {
            QueryResult result = this.executeQuery(query, headers, options);
            batch.addQueryResult(query, result);
        } catch (RuntimeException error) {
            // Query errors are stored as a result with no value and a count of 0 rather than
            // thrown, so later batch parts still run.
            DataServiceException dataError = error instanceof DataServiceException ? (DataServiceException)error : DataServiceException.withCause(error);
            QueryResult errorResult = new QueryResult(query, null, 0, dataError);
            batch.addQueryResult(query, errorResult);
        }
    }


    private void processDeferredQueries() {
        synchronized (this) {
            // Deferred queries can only be resolved once metadata is present.
            Assert.isTrue(this.hasMetadata(), "/Users/home/builder/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/offline/CloudSyncProvider_downloadQueries.xs:528:5");
            this.processingDeferredQueryList = true;
            try {
                // The pending list is swapped for a fresh one before the loop, so the loop walks a
                // fixed snapshot. Any queries deferred while it runs land in the new list.
                DownloadQueryList deferredQueries = this.deferredQueryList;
                this.deferredQueryList = new DownloadQueryList();
                int count = deferredQueries.length();
                for (int index = 0; index < count; ++index) {
                    DownloadQuery downloadQuery = deferredQueries.get(index);
                    String queryName = downloadQuery.getName();
                    DataQuery query = downloadQuery.getQuery();
                    boolean streams = downloadQuery.getStreams();
                    
                    if (downloadQuery.isDeleted()) {
                        this.deleteDownloadQuery(downloadQuery.getName());
                        continue;
                    }

                    // A query stored without an entity set is parsed again from its URL now that
                    // metadata exists. If that still yields no entity set, the whole pass fails.
                    // The rest of the snapshot is then not put back into deferredQueryList.
                    if (query.getEntitySet() == null) {
                        String url = query.getUrl();
                        if (url != null) {
                            DataContext dataContext = new DataContext(this.getMetadata());
                            QueryParser parser = new QueryParser(dataContext);
                            DataQuery parsedQuery = parser.parseURL(url);
                            EntitySet entitySet = parsedQuery.getEntitySet();
                            if (entitySet != null) {
                                this.createDownloadQuery(queryName, parsedQuery, streams);
                                continue;
                            }
                        }
                        throw DataServiceException.withMessage(CharBuffer.join3("Cannot process deferred download query (", queryName, ") because the query's entity set is unknown."));
                    }

                    this.createDownloadQuery(queryName, query, streams);
                }
            } finally {
                // The flag is cleared even when a query throws.
                this.processingDeferredQueryList = false;
            }
        }
    }


    DataQuery queryForPending(EntityValue request) {
        // With no dependency URL on the request, an empty DataQuery is returned rather than null.
        String dependencyURL = this.getRequestQueue().getDependencyURLProperty().getNullableString(request);
        if (dependencyURL != null) {
            DataContext dataContext = new DataContext(this.getMetadata());
            QueryParser queryParser = new QueryParser(dataContext);
            return queryParser.parseURL(dependencyURL);
        }
        return new DataQuery();
    }


    /// <summary>
    /// Registers this client with the online OData service.
    /// </summary>
    /// <category>Experimental</category>
    @Override
    public void registerClient(EntityValue client) {
        this.getOnlineProvider().registerClient(client);
    }


    private void registerIfRequired() {
        synchronized (this) {
            OnlineODataProvider onlineProvider = this.getOnlineProvider();

            ServiceOptions serviceOptions = onlineProvider.getServiceOptions();
            // Without auto-registration, no registration entity is used. The repeatability ID is
            // taken from a configured client instance ID, and only when none is set yet.
            if (!this.getAutoRegisterClient()) {
                String guidString = serviceOptions.getClientInstanceID();
                if (guidString != null && serviceOptions.getRepeatabilityClientID() == null)
                    serviceOptions.setRepeatabilityClientID(GuidValue.parse(guidString));// set client UUID
                return;
            }

            // find the existing or create the new client registration
            SQLDatabaseProvider offlineStore = this.getOfflineStore();

            boolean localRegistration = !_remoteRegistration;

            // Local registration keeps the client in an internal database table. Remote
            // registration uses the service's ClientRegistrationSet and is written back to the
            // backend below.
            EntitySet registrationSet = localRegistration ? this.getMetadata().getDatabaseTables().getRequired("com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/ClientInstances") : this.getMetadata().getEntitySet("ClientRegistrationSet");
            EntityType registrationType = registrationSet.getEntityType();
            Property clientIDProperty = registrationType.getProperty("ClientID");
            Property clientGUIDProperty = registrationType.getProperty("ClientGUID");

            // find the first entity in the set
            DataQuery query = new DataQuery().from(registrationSet);
            // Only the first registration in the set is used.
            EntityValue registration = offlineStore.executeQuery(query).getOptionalEntity();

            if (registration == null) {
                // create a new registration in the offline store
                EntityValue newRegistration = EntityValue.ofType(registrationType).inSet(registrationSet);
                newRegistration.setDefaultValues();
                newRegistration.setDataValue(clientGUIDProperty, GuidValue.random());
                if (!localRegistration)
                    newRegistration.setSystemKey(1);
                this.getOfflineStore().createEntity(newRegistration);
                if (!localRegistration)
                    newRegistration.setLocal(true);
                registration = newRegistration;
            }

            registration = NullableObject.getValue(registration);
            GuidValue clientGUID = clientGUIDProperty.getGuid(registration);
            String clientInstanceID = clientGUID.toString();
            onlineProvider.getServiceOptions().setClientInstanceID(clientInstanceID);// set client instance ID
            onlineProvider.getServiceOptions().setRepeatabilityClientID(clientGUID);// set repeatability UUID

            if (localRegistration)
                return;

            // write back pending registration for remote offline registration
            if (!registration.isLocal())
                return;// already registered

            // remember the locally assigned client id and entity tag
            long pendingClientID = clientIDProperty.getLong(registration);
            String pendingEntityTag = registration.getEntityTag();

            // send the pending registration to the online service
            registration.setEntityTag(null);
            if (registration.isDeleted()) {
                onlineProvider.deleteEntity(registration, HttpHeaders.empty, RequestOptions.none);
            } else if (registration.isUpdated()) {
                onlineProvider.updateEntity(registration, HttpHeaders.empty, RequestOptions.none);
            } else {
                onlineProvider.createEntity(registration, HttpHeaders.empty, RequestOptions.none);
            }

            // client id assigned by the backend
            long backendClientID = clientIDProperty.getLong(registration);

            // remove the pending registration entity from the request queue
            clientIDProperty.setLong(registration, pendingClientID);
            registration.setEntityTag(pendingEntityTag);
            this.getRequestQueue().deletePending(registration);

            // apply the backend values to the registration entity
            clientIDProperty.setLong(registration, backendClientID);
            registration.setEntityTag(this.nextRowVersion(registration));
            // System key 0 means the entity no longer has an offline key.
            registration.setSystemKey(0);

            // save changes
            if (registration.isDeleted()) {
                offlineStore.deleteEntity(registration);
            } else if (registration.isUpdated()) {
                offlineStore.updateEntity(registration);
            } else {
                offlineStore.createEntity(registration);
            }
        }
    }


    /**
     * Removes every index with the given name from the entity set.
     */
    private void removeIfExisting(EntitySet entitySet, String indexName) {
        EntitySet.IndexList indexes = entitySet.getIndexes();
        int n = indexes.length();
        for (int i = 0; i < n; ++i) {
            EntitySet.Index index = indexes.get(i);
            if (StringOperator.equal(index.getName(), indexName)) {
                indexes.removeAt(i);
                // The bound shrinks with the list, so get(i) stays within the list after a
                // removal.
                --n;
            }
        }
    }


    /**
     * Returns a copy that is not marked new. A navigation property is copied back only if the
     * source entity has a value for it. The others stay as copyEntity left them.
     */
    EntityValue retainBindings(EntityValue entity) {
        // copy of the entity, marked as not new
        EntityType entityType = entity.getEntityType();
        EntityValue result = entity.copyEntity();
        result.setNew(false);

        // copy back bindings
        PropertyList navigationProperties = entityType.getNavigationProperties();
        int count = navigationProperties.length();
        for (int index = 0; index < count; ++index) {
            Property property = navigationProperties.get(index);
            if (entity.hasDataValue(property))
                result.setDataValue(property, entity.getDataValue(property));
        }
        return result;
    }


    /**
     * Negative estimates are clamped to zero. The result is an ISO 8601 duration with six decimal
     * places, for example 12.5 gives "PT12.500000S" and -3 gives "PT0.000000S".
     */
    private DayTimeDuration roundedTimeEstimate(double secondsRemaining) {
        double clampedSeconds = DoubleMath.max(0, secondsRemaining);
        String durationString = CharBuffer.join3("PT", DoubleFunction.toFixed(clampedSeconds, 6), "S");
        return NullableObject.getValue(DayTimeDuration.parse(durationString));
    }


    private void saveMetadataCacheTime() {
        // The current time is written as one line ending in a newline.
        String file = this.metaFileName(".csdl.cache.time");

        GlobalDateTime time = GlobalDateTime.now();
        String text = CharBuffer.join2(time.toString(), "\n");

        TextFileWriter.writeFile(file, text);
    }


    /// <summary>
    /// Saves the estimated download times of entity sets, streams and response keys as JSON to the given file.
    /// </summary>
    public void saveTimeEstimates(String file) {
        this.mustBeOpen();

        CsdlDocument metadata = this.getMetadata();
        JsonObject json = new JsonObject();
        JsonObject deltaDownload = new JsonObject();
        JsonObject initialDownload = new JsonObject();
        JsonObject streamDownload = new JsonObject();

        int microScale = 6;

        EntitySetList entitySets = metadata.getEntitySets().values();
        int entitySetCount = entitySets.length();
        for (int entitySetIndex = 0; entitySetIndex < entitySetCount; ++entitySetIndex) {
            EntitySet entitySet = entitySets.get(entitySetIndex);
            EntityType entityType = entitySet.getEntityType();

            // Estimates that are null or NaN are left out of the file. Values are written with six
            // decimal places, in seconds.
            Double deltaTime = entitySet.getEstimatedDeltaDownloadTime();
            if (deltaTime != null) {
                double deltaSeconds = NullableDouble.getValue(deltaTime);
                if (!DoubleFunction.isNaN(deltaSeconds)) {
                    deltaDownload.set(entitySet.getLocalName(), JsonNumber.of(DoubleFunction.toFixed(deltaSeconds, microScale)));
                }
            }

            Double initialTime = entitySet.getEstimatedInitialDownloadTime();
            if (initialTime != null) {
                double initialSeconds = NullableDouble.getValue(initialTime);
                if (!DoubleFunction.isNaN(initialSeconds)) {
                    initialDownload.set(entitySet.getLocalName(), JsonNumber.of(DoubleFunction.toFixed(initialSeconds, microScale)));
                }
            }

            if (entityType.isMedia()) {
                Double streamTime = entitySet.getEstimatedStreamDownloadTime();
                if (streamTime != null) {
                    double streamSeconds = NullableDouble.getValue(streamTime);
                    if (!DoubleFunction.isNaN(streamSeconds)) {
                        streamDownload.set(entitySet.getLocalName(), JsonNumber.of(DoubleFunction.toFixed(streamSeconds, microScale)));
                    }
                }
            }

            // also record stream time estimates on stream properties
            PropertyList streamProperties = entityType.getStreamProperties();
            int streamPropertyCount = streamProperties.length();
            for (int streamPropertyIndex = 0; streamPropertyIndex < streamPropertyCount; ++streamPropertyIndex) {
                Property property = streamProperties.get(streamPropertyIndex);
                // Stream property estimates are keyed as "EntitySet/property" in streamDownload.
                String streamName = CharBuffer.join3(entitySet.getLocalName(), "/", property.getName());

                Double propertyTime = property.getEstimatedStreamDownloadTime();
                if (propertyTime != null) {
                    double propertySeconds = NullableDouble.getValue(propertyTime);
                    if (!DoubleFunction.isNaN(propertySeconds)) {
                        streamDownload.set(streamName, JsonNumber.of(DoubleFunction.toFixed(propertySeconds, microScale)));
                    }
                }
            }
        }

        // also record response time estimates whose keys start with "$"
        DoubleMap.EntryList responseTimeEntries = this.responseTimeEstimates.entries();
        int count = responseTimeEntries.length();
        for (int index = 0; index < count; ++index) {
            DoubleMap.Entry responseTimeEntry = responseTimeEntries.get(index);
            String key = responseTimeEntry.getKey();
            double time = responseTimeEntry.getValue();

            // Response keys starting with "$" are split at the last underscore. A suffix of
            // "initial" goes to initialDownload, and every other suffix to deltaDownload. For
            // example, "$batch_initial" = 2.5 is written as initialDownload["$batch"] = 2.500000.
            if (StringFunction.startsWith(key, "$")) {
                String keyPrefix = StringFunction.beforeLast(key, "_");
                String keySuffix = StringFunction.afterLast(key, "_");

                JsonObject initialOrDelta = StringOperator.equal(keySuffix, "initial") ? initialDownload : deltaDownload;
                initialOrDelta.set(keyPrefix, JsonNumber.of(DoubleFunction.toFixed(time, microScale)));
            }
        }

        // Empty sections are omitted from the JSON, so a store with no estimates writes an empty
        // object.
        if (deltaDownload.size() > 0)
            json.setObject("deltaDownload", deltaDownload);
        if (initialDownload.size() > 0)
            json.setObject("initialDownload", initialDownload);
        if (streamDownload.size() > 0)
            json.setObject("streamDownload", streamDownload);

        String text = JsonPretty.print(json);
        TextFileWriter.writeFile(file, text);
    }


    final void setAllEntitySets_downloadQueriesCanOverlap(boolean value) {
        this.allEntitySets_downloadQueriesCanOverlap_ = value;
    }


    final void setAllEntitySets_downloadWithoutDeltaLinks(boolean value) {
        this.allEntitySets_downloadWithoutDeltaLinks_ = value;
    }


    final void setAllEntitySets_noDefaultEntityDownload(boolean value) {
        this.allEntitySets_noDefaultEntityDownload_ = value;
    }


    final void setAllEntitySets_noDefaultStreamDownload(boolean value) {
        this.allEntitySets_noDefaultStreamDownload_ = value;
    }


    public final void setAutoInitialDownload(boolean value) {
        this.autoInitialDownload_ = value;
    }


    public final void setAutoRefreshEntities(boolean value) {
        this.autoRefreshEntities_ = value;
    }


    private final void setAutoRefreshEntitiesAfterRestart(boolean value) {
        this.autoRefreshEntitiesAfterRestart_ = value;
    }


    public final void setAutoRefreshInterval(DayTimeDuration value) {
        this.autoRefreshInterval_ = value;
    }


    public final void setAutoRefreshMetadata(boolean value) {
        this.autoRefreshMetadata_ = value;
    }

    static class DownloadPhaseList extends ListBase
    {
        public DownloadPhaseList(int capacity)
        {
            super(capacity);
        }
        public DownloadPhaseList()
        {
            this(4);
        }
        public final DownloadPhase get(final int index)
        {
            return Any_as_data_DownloadPhase.cast(this.getUntypedList().get(index));
        }
        public final void add(final DownloadPhase value)
        {
            this.getUntypedList().add(value);
        }
        public final void set(final int index, final DownloadPhase value)
        {
            this.getUntypedList().set(index, value);
        }
        /**
            Returns an empty list instance. This instance is a singleton, do not add items to it.
        */
        public static final DownloadPhaseList empty = new DownloadPhaseList(Integer.MIN_VALUE);
    }


  public final void setAutoRegisterClient(boolean value) { autoRegisterClient_ = value; }

  public final void setAutoSaveEstimates(boolean value) { autoSaveEstimates_ = value; }

  public final void setBatchEntityDownloads(boolean value) { batchEntityDownloads_ = value; }

  public final void setBatchEntityUploads(boolean value) { batchEntityUploads_ = value; }

  public final void setBatchStreamDownloads(boolean value) { batchStreamDownloads_ = value; }

  public final void setBatchStreamUploads(boolean value) { batchStreamUploads_ = value; }

  public final void setClientMetadataFile(String value) { clientMetadataFile_ = value; }

  public final void setCombineLocalDeletes(boolean value) { combineLocalDeletes_ = value; }

  public final void setCombineLocalUpdates(boolean value) { combineLocalUpdates_ = value; }


  /**
   * Replaces the calling thread's current provider. Other threads keep their own.
   */
  static void setCurrent(CloudSyncProvider value) {
    current_.set(value);
  }


  public final void setCurrentUser(String value) {
    currentUser_ = value;
  }


  private final void setDK_downloadedKeySet(EntitySet value) { DK_downloadedKeySet_ = value; }

  private final void setDK_entityKeyProperty(Property value) { DK_entityKeyProperty_ = value; }

  private final void setDK_entitySetProperty(Property value) { DK_entitySetProperty_ = value; }

  private final void setDK_entityType(EntityType value) { DK_entityType_ = value; }

  private final void setDK_queryIDProperty(Property value) { DK_queryIDProperty_ = value; }

  private final void setDQ_deltaLinkProperty(Property value) { DQ_deltaLinkProperty_ = value; }

  private final void setDQ_entityKeyProperty(Property value) { DQ_entityKeyProperty_ = value; }

  private final void setDQ_entitySetProperty(Property value) { DQ_entitySetProperty_ = value; }

  private final void setDQ_hasExpandProperty(Property value) { DQ_hasExpandProperty_ = value; }

  private final void setDQ_parentNameProperty(Property value) { DQ_parentNameProperty_ = value; }

  private final void setDQ_queryIDProperty(Property value) { DQ_queryIDProperty_ = value; }

  private final void setDQ_queryNameProperty(Property value) { DQ_queryNameProperty_ = value; }

  private final void setDQ_requestURLProperty(Property value) { DQ_requestURLProperty_ = value; }

  private final void setDQ_withStreamsProperty(Property value) { DQ_withStreamsProperty_ = value; }

  final void setDS_entityKeyProperty(Property value) { DS_entityKeyProperty_ = value; }

  final void setDS_entitySetProperty(Property value) { DS_entitySetProperty_ = value; }

  final void setDS_queryNameProperty(Property value) { DS_queryNameProperty_ = value; }

  final void setDS_streamNameProperty(Property value) { DS_streamNameProperty_ = value; }


  public final void setDownloadInBackground(boolean value) { downloadInBackground_ = value; }


  public void setDownloadMode(int phase, DownloadMode mode) {
    // Changes the mode on the phase object that getDownloadPhase returns for this number. Nothing
    // else is stored here.
    getDownloadPhase(phase).setMode(mode);
  }


  private final void setDownloadQuerySet(EntitySet value) { downloadQuerySet_ = value; }

  private final void setDownloadQueryType(EntityType value) { downloadQueryType_ = value; }

  public final void setDownloadQueueCapacity(int value) { downloadQueueCapacity_ = value; }

  final void setDownloadStreamSet(EntitySet value) { downloadStreamSet_ = value; }

  final void setDownloadStreamType(EntityType value) { downloadStreamType_ = value; }


  static void setENABLED(boolean value) {
    ENABLED_ = value;
  }


  public final void setEmulateBindOperations(boolean value) { emulateBindOperations_ = value; }

  public final void setEmulateLinkOperations(boolean value) { emulateLinkOperations_ = value; }

  public final void setEnableStatementBatching(boolean value) { enableStatementBatching_ = value; }


  public void setEncryptionKey(String value) {
    // The _opened check and the key hand-off share the instance lock. Once _opened is true,
    // setting the key always fails with UsageException and the store is not touched.
    synchronized (this) {
      if (_opened) {
        throw UsageException.withMessage("CloudSyncProvider.encryptionKey must be set before open() is called.");
      }
      getOfflineStore().setEncryptionKey(value);
    }
  }


  public final void setEntityDownloadThreads(int value) { entityDownloadThreads_ = value; }

  public final void setForceDownloadOnUserSwitch(boolean value) { forceDownloadOnUserSwitch_ = value; }

  public final void setForceUploadOnUserSwitch(boolean value) { forceUploadOnUserSwitch_ = value; }


  private void setHeadersAndCookiesBC() {}


  private final void setKS_entitySet(EntitySet value) { KS_entitySet_ = value; }

  private final void setKS_entityType(EntityType value) { KS_entityType_ = value; }

  private final void setKS_nameProperty(Property value) { KS_nameProperty_ = value; }

  private final void setKS_nextKeyProperty(Property value) { KS_nextKeyProperty_ = value; }

  final void setLastProgress(OperationProgress value) { lastProgress_ = value; }

  final void setLogger(Logger value) { logger_ = value; }


  void setMergeAction(Action0 action) {
    // The flag is set even when action is null, so _hasMergeAction only records that this method
    // was called. It never becomes false again in the shown code.
    _hasMergeAction = true;
    set_mergeAction(action);
  }


  @Override
  public void setMetadata(CsdlDocument value) {
    // The offline store is updated before the online provider. If the offline call throws, the
    // online provider keeps its old metadata.
    SQLDatabaseProvider offlineStore = getOfflineStore();
    OnlineODataProvider onlineProvider = getOnlineProvider();
    offlineStore.setMetadata(value);
    onlineProvider.setMetadata(value);
  }


  public final void setMetadataListener(MetadataListener value) { metadataListener_ = value; }


  private final void setNoDownloadableEntitySetsHaveStreams(boolean value) {
    // Unlike most setters here, this write takes the instance lock, the same lock setEncryptionKey
    // uses.
    synchronized (this) {
      noDownloadableEntitySetsHaveStreams_ = value;
    }
  }


  final void setOL_isDeletedProperty(Property value) { OL_isDeletedProperty_ = value; }

  final void setOL_linkPropertyProperty(Property value) { OL_linkPropertyProperty_ = value; }

  final void setOL_requestIDProperty(Property value) { OL_requestIDProperty_ = value; }

  final void setOL_sourceEntityProperty(Property value) { OL_sourceEntityProperty_ = value; }

  final void setOL_targetEntityProperty(Property value) { OL_targetEntityProperty_ = value; }

  final void setOS_entityKeyProperty(Property value) { OS_entityKeyProperty_ = value; }

  final void setOS_entitySetProperty(Property value) { OS_entitySetProperty_ = value; }

  final void setOS_errorMessageProperty(Property value) { OS_errorMessageProperty_ = value; }

  final void setOS_errorStatusProperty(Property value) { OS_errorStatusProperty_ = value; }

  final void setOS_streamDataProperty(Property value) { OS_streamDataProperty_ = value; }

  final void setOS_streamNameProperty(Property value) { OS_streamNameProperty_ = value; }

  final void setOfflineLinkSet(EntitySet value) { offlineLinkSet_ = value; }

  final void setOfflineLinkType(EntityType value) { offlineLinkType_ = value; }

  final void setOfflineParameters(Object value) { offlineParameters_ = value; }

  final void setOfflineStreamSet(EntitySet value) { offlineStreamSet_ = value; }

  final void setOfflineStreamType(EntityType value) { offlineStreamType_ = value; }


  @Override
  public final void setOnlineSetup(boolean value) {
    onlineSetup_ = value;
  }


  final void setPS_entityKeyProperty(Property value) { PS_entityKeyProperty_ = value; }

  final void setPS_entitySetProperty(Property value) { PS_entitySetProperty_ = value; }

  final void setPS_offlineKeyProperty(Property value) { PS_offlineKeyProperty_ = value; }

  final void setPS_requestIDProperty(Property value) { PS_requestIDProperty_ = value; }

  final void setPS_streamDataProperty(Property value) { PS_streamDataProperty_ = value; }

  final void setPS_streamNameProperty(Property value) { PS_streamNameProperty_ = value; }

  final void setPendingStreamSet(EntitySet value) { pendingStreamSet_ = value; }

  final void setPendingStreamType(EntityType value) { pendingStreamType_ = value; }

  public final void setPersistDownloadedEntities(boolean value) { persistDownloadedEntities_ = value; }


  public final void setPersistDownloadedStreams(boolean value) {
    persistDownloadedStreams_ = value;
  }


  /**
   * Set phases and order for entity sets based on the group download definitions.
   */
  private void setPhasesAndOrders(EntitySetList downloadableSets) {
    EntitySetMap entitySetsByLocalName = List_convert_toMap_EntitySetList_EntitySetMap.call(downloadableSets,
        es -> es.getLocalName(), es -> es);
    StringSet setsWithAssignedPhase = new StringSet();
    StringSet setsWithAssignedOrder = new StringSet();
    DownloadPhaseList downloadPhase_list = downloadPhases.values();
    int downloadPhase_count = downloadPhase_list.length();
    // Phases are visited in the order downloadPhases.values() returns them. An entity set named by
    // several phases takes the phase visited first. If there are no phases, no entity set gets a
    // phase or an order here.
    for (int downloadPhase_index = 0; downloadPhase_index < downloadPhase_count; downloadPhase_index++) {
      DownloadPhase downloadPhase = downloadPhase_list.get(downloadPhase_index);
      int phaseNumber = downloadPhase.getNumber();
      StringSet phaseGroups = new StringSet();
      phaseGroups.addAll(downloadPhase.getEntities());
      phaseGroups.addAll(downloadPhase.getGroups());
      // One set holds both entity-set names and group names. After expansion, the membership test
      // below treats every name in it alike, so an entity set is picked up whether it is named
      // directly or through a group.
      phaseGroups = expandedGroupSet(phaseGroups);
      // An entity set belongs to the first phase that names it.
      StringSet entitySetsInThisPhase = new StringSet();
      int entitySet_count = downloadableSets.length();
      for (int entitySet_index = 0; entitySet_index < entitySet_count; entitySet_index++) {
        EntitySet entitySet = downloadableSets.get(entitySet_index);
        String entitySetName = entitySet.getLocalName();
        // Downloadable sets that no phase names are skipped and keep whatever phase they already
        // had.
        if (phaseGroups.has(entitySetName) && !setsWithAssignedPhase.has(entitySetName)) {
          entitySet.setDownloadPhase(phaseNumber);
          entitySetsInThisPhase.add(entitySetName);
          setsWithAssignedPhase.add(entitySetName);
        }
      }
      // Entity sets named directly by the phase are ordered first, then those from its groups.
      int order = 1;
      StringList phaseEntityName_list = downloadPhase.getEntities().values();
      int phaseEntityName_count = phaseEntityName_list.length();
      for (int phaseEntityName_index = 0; phaseEntityName_index < phaseEntityName_count; phaseEntityName_index++) {
        String phaseEntityName = phaseEntityName_list.get(phaseEntityName_index);
        // A name this phase lists but an earlier phase already claimed is not ordered here. It
        // keeps the order from its own phase.
        if (entitySetsInThisPhase.has(phaseEntityName) && !setsWithAssignedOrder.has(phaseEntityName)) {
          EntitySet phaseEntitySet = entitySetsByLocalName.get(phaseEntityName);
          if (phaseEntitySet != null) {
            phaseEntitySet.setDownloadOrder(order++);
            setsWithAssignedOrder.add(phaseEntityName);
          }
        }
      }
      StringList phaseGroup_list = phaseGroups.values();
      int phaseGroup_count = phaseGroup_list.length();
      for (int phaseGroup_index = 0; phaseGroup_index < phaseGroup_count; phaseGroup_index++) {
        String phaseGroup = phaseGroup_list.get(phaseGroup_index);
        // Only names that have an entry in downloadGroups are walked. Entity-set names in
        // phaseGroups return null here and were already ordered by the loop above.
        DownloadGroup downloadGroup = downloadGroups.get(phaseGroup);
        if (downloadGroup != null) {
          StringList groupEntityName_list = downloadGroup.getEntities().values();
          int groupEntityName_count = groupEntityName_list.length();
          for (int groupEntityName_index = 0; groupEntityName_index < groupEntityName_count; groupEntityName_index++) {
            String groupEntityName = groupEntityName_list.get(groupEntityName_index);
            // Group members that are not downloadable, or that belong to another phase, get no
            // order in this phase. A set listed in two groups of the same phase is ordered once,
            // at its first occurrence.
            if (entitySetsInThisPhase.has(groupEntityName)
                && !setsWithAssignedOrder.has(groupEntityName)) {
              EntitySet groupEntitySet = entitySetsByLocalName.get(groupEntityName);
              if (groupEntitySet != null) {
                groupEntitySet.setDownloadOrder(order++);
                setsWithAssignedOrder.add(groupEntityName);
              }
            }
          }
        }
      }
    }
  }


  public final void setPreferCompactResponses(boolean value) { preferCompactResponses_ = value; }


  public void setPrettyTracing(boolean value) {
    getOnlineProvider().setPrettyTracing(value);
  }


  private void setPreviousUser(String user) {
    // The file receives a pretty-printed JSON object with "user" and "time" (GlobalDateTime.now()
    // as text), followed by a newline.
    String file = previousUserFile();
    JsonOrderedObject userObject = new JsonOrderedObject();
    userObject.setString("user", user);
    userObject.setString("time", GlobalDateTime.now().toString());
    TextFileWriter.writeFile(file, CharBuffer.join2(JsonPretty.print(userObject), "\n"));
  }


  final void setProgressDone(BinarySemaphore value) { progressDone_ = value; }

  public final void setProgressListener(ProgressListener value) { progressListener_ = value; }

  final void setRS_entityKeyProperty(Property value) { RS_entityKeyProperty_ = value; }

  final void setRS_entitySetProperty(Property value) { RS_entitySetProperty_ = value; }

  final void setRS_streamNameProperty(Property value) { RS_streamNameProperty_ = value; }

  final void setRefreshCanDoAnything(boolean value) { refreshCanDoAnything_ = value; }

  final void setRequestQueue(OfflineRequestQueue value) { requestQueue_ = value; }

  final void setRequiredStreamSet(EntitySet value) { requiredStreamSet_ = value; }

  final void setRequiredStreamType(EntityType value) { requiredStreamType_ = value; }


  public final void setSendRepeatableRequests(boolean value) {
    sendRepeatableRequests_ = value;
  }


  private final void setStreamDownloadBatch(RequestBatch value) { streamDownloadBatch_ = value; }

  public final void setStreamDownloadThreads(int value) { streamDownloadThreads_ = value; }


  public final void setThrowUploadFailures(boolean value) {
    throwUploadFailures_ = value;
  }


  public final void setTimeEstimatesFile(String value) { timeEstimatesFile_ = value; }

  private final void setTimeEstimatesLoaded(boolean value) { timeEstimatesLoaded_ = value; }


  public void setTraceRequests(boolean value) {
    // Same order as setMetadata: a failure in the offline store leaves the online provider's
    // tracing unchanged.
    SQLDatabaseProvider offlineStore = getOfflineStore();
    OnlineODataProvider onlineProvider = getOnlineProvider();
    offlineStore.setTraceRequests(value);
    onlineProvider.setTraceRequests(value);
  }


  public final void setTraceUploadFailures(boolean value) {
    traceUploadFailures_ = value;
  }


  public void setTraceWithData(boolean value) {
    // Same order as setTraceRequests, for the with-data flag.
    SQLDatabaseProvider offlineStore = getOfflineStore();
    OnlineODataProvider onlineProvider = getOnlineProvider();
    offlineStore.setTraceWithData(value);
    onlineProvider.setTraceWithData(value);
  }


  public final void setUploadInBackground(boolean value) { uploadInBackground_ = value; }

  public final void setUploadIterationSize(int value) { uploadIterationSize_ = value; }

  public final void setUploadWorkerThreads(int value) { uploadWorkerThreads_ = value; }


  private final void set_fastOpened(boolean value) { _fastOpened_ = value; }

  private final void set_mergeAction(Action0 value) { _mergeAction_ = value; }

  private final void set_offlineStore(SQLDatabaseProvider value) { _offlineStore_ = value; }

  private final void set_onlineProvider(OnlineODataProvider value) { _onlineProvider_ = value; }


    private void streamRequired(EntityValue entity, StreamLink streamLink) {
        SQLDatabaseProvider offlineStore = getOfflineStore();
        EntitySet entitySet = entity.getEntitySet();
        String entitySetName = entitySet.getLocalName();
        String entityKeyText = entityKeyAsText(entity);
        String streamName = streamLink.getStreamProperty().getName();

        // Unless the set downloads streams by default, a stream is only required when a
        // download-stream row names this entity set, key and stream.
        if (!entitySet.getDownloadStreamsByDefault()) {
            DataQuery checkDownload = new
                DataQuery()
                .from(getDownloadStreamSet())
                .filter(
                    getRS_entitySetProperty().equal(entitySetName)
                        .and(getRS_entityKeyProperty().equal(entityKeyText))
                        .and(getRS_streamNameProperty().equal(streamName))
                );
            EntityValue downloadStream = offlineStore.executeQuery(checkDownload).getOptionalEntity();
            if (downloadStream == null)
                return;
        }

        // An existing offline copy counts as current only when its error status is 0 and its
        // entity tag is non-null and matches the link's tag. Otherwise, including when no copy
        // exists, a required-stream row is created.
        DataQuery checkOffline =
            new DataQuery()
            .from(getOfflineStreamSet())
            .filter(
                getOS_entitySetProperty().equal(entitySetName)
                    .and(getOS_entityKeyProperty().equal(entityKeyText))
                    .and(getOS_streamNameProperty().equal(streamName))
            );
        EntityValue offlineStream = offlineStore.executeQuery(checkOffline).getOptionalEntity();
        if (offlineStream != null) {
            int errorStatus = getOS_errorStatusProperty().getInt(offlineStream);
            StreamLink offlineLink = getOS_streamDataProperty().getStreamLink(offlineStream);
            String offlineETag = offlineLink.getEntityTag();
            if (errorStatus == 0 && offlineETag != null && NullableString.hasValue(streamLink.getEntityTag(), offlineETag))
                return;
        }

        createRequiredStream(entitySet, entityKeyText, streamName);
    }


    /**
     * Caches a tri-state flag on the entity set, so the store is probed at most once per set. The
     * probe reads any one row of the offline stream set, unfiltered by entity set.
     */
    private boolean threadSafeCheckHasOfflineStreams(EntitySet entitySet) {
        Boolean hasOfflineStreams = entitySet.hasOfflineStreams();
        if (hasOfflineStreams != null)
            return NullableBoolean.getValue(hasOfflineStreams);

        SQLDatabaseProvider offlineStore = getOfflineStore();
        DataQuery offlineQuery = new DataQuery()
            .top(1)
            .from(getOfflineStreamSet());
        EntityValue offlineStream = offlineStore.executeQuery(offlineQuery).getOptionalEntity();
        boolean offlineStreamsFound = offlineStream != null;
        entitySet.threadSafeInitHasOfflineStreams(offlineStreamsFound);
        return offlineStreamsFound;
    }


    /**
     * Same caching as threadSafeCheckHasOfflineStreams, for the pending stream set.
     */
    private boolean threadSafeCheckHasPendingStreams(EntitySet entitySet) {
        Boolean hasPendingStreams = entitySet.hasPendingStreams();
        if (hasPendingStreams != null)
            return NullableBoolean.getValue(hasPendingStreams);

        SQLDatabaseProvider offlineStore = getOfflineStore();
        DataQuery pendingQuery = new DataQuery()
            .top(1)
            .from(getPendingStreamSet());
        EntityValue pendingStream = offlineStore.executeQuery(pendingQuery).getOptionalEntity();
        boolean pendingStreamsFound = pendingStream != null;
        entitySet.threadSafeInitHasPendingStreams(pendingStreamsFound);
        return pendingStreamsFound;
    }


    /**
     * Same caching as threadSafeCheckHasOfflineStreams, for the required stream set.
     */
    private boolean threadSafeCheckHasRequiredStreams(EntitySet entitySet) {
        Boolean hasRequiredStreams = entitySet.hasRequiredStreams();
        if (hasRequiredStreams != null)
            return NullableBoolean.getValue(hasRequiredStreams);

        SQLDatabaseProvider offlineStore = getOfflineStore();
        DataQuery checkRequired = new DataQuery()
            .top(1)
            .from(getRequiredStreamSet());
        EntityValue requiredStream = offlineStore.executeQuery(checkRequired).getOptionalEntity();
        boolean requiredStreamsFound = requiredStream != null;
        entitySet.threadSafeInitHasRequiredStreams(requiredStreamsFound);
        return requiredStreamsFound;
    }


    /**
     * Rebuilds a DownloadQuery from its stored row. The entity set, ID, name, URL, delta link and
     * flags all come from that row.
     */
    private DownloadQuery toDownloadQuery(EntityValue downloadQueryEntity) {
        EntitySet entitySet = getMetadata().getEntitySet(getDQ_entitySetProperty().getString(downloadQueryEntity));
        int queryID = getDQ_queryIDProperty().getInt(downloadQueryEntity);
        String queryName = getDQ_queryNameProperty().getString(downloadQueryEntity);
        String requestURL = getDQ_requestURLProperty().getString(downloadQueryEntity);
        String deltaLink = getDQ_deltaLinkProperty().getNullableString(downloadQueryEntity);
        boolean hasExpand = getDQ_hasExpandProperty().getBoolean(downloadQueryEntity);
        boolean withStreams = getDQ_withStreamsProperty().getBoolean(downloadQueryEntity);
        // The stored URL is relative, so a fixed scheme and host are prepended only to make it
        // parseable. Only its path and query are used below.
        HttpAddress address = HttpAddress.parse(CharBuffer.join2("http://host:80/", requestURL));
        DataContext dataContext = new DataContext(getMetadata())
            .withExpected(entitySet);

        DataQuery restoredQuery = null;
        // For a set whose encoded path starts with "/", path and query are kept verbatim rather
        // than parsed against the metadata.
        if (StringFunction.startsWith(entitySet.getEncodedPath(), "/")) {
            DataQuery query = new DataQuery();
            query.setRequestPath(address.getPath());
            query.setQueryString(address.getQuery());
            restoredQuery = query;
        }
        else {
            restoredQuery = new QueryParser(dataContext).parse(address.getPath(), address.getQuery());
        }

        // The query is always bound to the row's entity set, and its select list is cleared, so
        // whole entities are downloaded.
        DataQuery restrictedQuery =
            (NullableObject.getValue(restoredQuery))
            .from(entitySet);
        restrictedQuery.setSelectItems(null);
        return _new20(deltaLink, restrictedQuery, withStreams, queryName, hasExpand, downloadQueryEntity, queryID);
    }


    private DownloadQueryList toDownloadQueryList(EntityValueList downloadQueryEntities) {
        DownloadQueryList result = new DownloadQueryList(downloadQueryEntities.length());
        int downloadQueryEntityCount = downloadQueryEntities.length();
        for (int downloadQueryEntityIndex = 0; downloadQueryEntityIndex < downloadQueryEntityCount; downloadQueryEntityIndex++) {
            EntityValue downloadQueryEntity = downloadQueryEntities.get(downloadQueryEntityIndex);
            DownloadQuery downloadQuery = toDownloadQuery(downloadQueryEntity);
            result.add(downloadQuery);
        }

        return result;
    }


    void trace(String message) {
        trace(message, null);
    }


    void trace(String message, RuntimeException exception) {
        if (getTraceWithData())
            getLogger().trace(message, exception);
        else
            getLogger().debug(message, exception);
    }



    /**
     * The request-queue lock is taken inside the store transaction, so queued work commits or
     * rolls back with it.
     */
    void transactionWithRequestQueueLock(Action0 work) {
        SQLDatabaseProvider offlineStore = getOfflineStore();
        offlineStore.transaction(() -> withRequestQueueLock(work));
    }



    /**
     * Returns true when no download query still references the entity's key. When queries of this
     * set cannot overlap, it returns true at once and no key rows are touched.
     */
    private boolean unassociateKey(EntityValue downloadedEntity, DownloadQuery downloadQuery) {
        if (!downloadedEntity.getEntitySet().getDownloadQueriesCanOverlap())
            return true;

        SQLDatabaseProvider offlineStore = getOfflineStore();
        String entitySetName = downloadedEntity.getEntitySet().getLocalName();
        String entityKeyText = entityKeyAsText(downloadedEntity);
        DataQuery deleteQuery =
            new DataQuery()
            .from(getDK_downloadedKeySet())
            .filter(
                getDK_entitySetProperty().equal(entitySetName)
                .and(getDK_entityKeyProperty().equal(entityKeyText))
                .and(getDK_queryIDProperty().equal(downloadQuery.getQueryID()))
            );
        // Only this query's association is dropped; rows of other queries for the same key remain.
        offlineStore.deleteByQuery(deleteQuery);

        DataQuery remainQuery =
            new DataQuery()
            .top(1)
            .from(getDK_downloadedKeySet())
            .filter(
                getDK_entitySetProperty().equal(entitySetName)
                .and(getDK_entityKeyProperty().equal(entityKeyText))
            );
        return offlineStore.executeQuery(remainQuery).getOptionalEntity() == null;
    }


    /**
     * Drops every key association of the query, whatever entity set the keys belong to.
     */
    private void unassociateKeys(DownloadQuery downloadQuery) {
        SQLDatabaseProvider offlineStore = getOfflineStore();
        DataQuery deleteQuery =
            new DataQuery()
            .from(getDK_downloadedKeySet())
            .filter(
                getDK_queryIDProperty().equal(downloadQuery.getQueryID())
            );
        offlineStore.deleteByQuery(deleteQuery);
    }


    @Override
    public void undoPendingChanges(EntityValueList entities) {
        mustBeOpen();
        SQLDatabaseProvider offlineStore = getOfflineStore();

        // Re-enters itself inside a transaction holding the queue lock, so all entities are undone
        // atomically.
        if (!offlineStore.inTransaction()) {
            transactionWithRequestQueueLock(() -> undoPendingChanges(entities));
            return;
        }

        OfflineRequestQueue requestQueue = getRequestQueue();
        int entityCount = entities.length();

        for (int entityIndex = 0; entityIndex < entityCount; entityIndex++) {
            EntityValue entity = entities.get(entityIndex);
            loadEntity(entity);

            EntitySet entitySet = entity.getEntitySet();
            // A local draft was never queued for upload, so its row and links are removed
            // directly. Other entities have their pending requests discarded.
            if (entitySet.getIsLocalDraft()) {
                SQLDatabaseProvider store = getOfflineStore();
                store.deleteEntity(entity, HttpHeaders.empty, RequestOptions.none);
                deleteOfflineLinks(entity.getCanonicalURL(), 0L); // remove all associated links
            }
            else {
                requestQueue.deletePending(entity);
            }
        }
    }


    @Override
    public void unloadMetadata() {
        SQLDatabaseProvider offlineStore = getOfflineStore();
        OnlineODataProvider onlineProvider = getOnlineProvider();
        offlineStore.unloadMetadata();
        onlineProvider.unloadMetadata();
    }


    @Override
    public void unregisterClient(boolean deleteFromServer) {
        getOnlineProvider().unregisterClient(deleteFromServer);
    }



    /** Resets the checked and pending entity flags of all entity sets. */
    private void unsetHasPendingEntities() {
        CsdlDocument metadata = getMetadata();
        EntitySetList entitySetList = metadata.getEntitySets().values();
        int entitySetCount = entitySetList.length();

        for (int entitySetIndex = 0; entitySetIndex < entitySetCount; entitySetIndex++) {
            EntitySet entitySet = entitySetList.get(entitySetIndex);
            entitySet.setCheckedPendingEntities(false);
            entitySet.setPendingEntities(false);
        }
    }


    /// <summary>
    /// Unsets all navigation properties of the entity, so that they
    /// must be reloaded from the database.
    /// </summary>
    /// <param name="entity">The entity to work on.</param>
    private void unsetNavigationProperties(EntityValue entity) {
        EntityType entityType = entity.getEntityType();
        PropertyList propertyList = entityType.getNavigationProperties();
        int propertyCount = propertyList.length();

        for (int propertyIndex = 0; propertyIndex < propertyCount; propertyIndex++) {
            Property property = propertyList.get(propertyIndex);
            entity.unsetDataValue(property);
        }
    }


    /**
     * Merges a server patch after a media create. Keys and stream properties are skipped. A
     * patched value is set on the entity and removed from the old state, so it reads as changed.
     * Any other present value is copied into the old state, so it reads as unchanged. Returns true
     * when the patch supplied at least one value.
     */
    private boolean updateAfterCreateMedia(EntityValue entity, EntityValue patch) {
        entity.setNew(false);
        EntityType entityType = entity.getEntityType();
        boolean mustUpdate = false;

        if (entity.getOldEntity() == null)
            entity.setOldEntity(EntityValue.ofType(entity.getEntityType()));

        EntityValue oldEntity = NullableObject.getValue(entity.getOldEntity());
        PropertyList propertyList = entityType.getStructuralProperties();
        int propertyCount = propertyList.length();

        for (int propertyIndex = 0; propertyIndex < propertyCount; propertyIndex++) {
            Property property = propertyList.get(propertyIndex);
            if (property.isKey() || property.isStream())
                continue;

            if (patch.hasDataValue(property)) {
                DataValue newValue = patch.getDataValue(property);
                oldEntity.unsetDataValue(property);
                entity.setDataValue(property, newValue);
                mustUpdate = true;
            }
            else if (entity.hasDataValue(property)) {
                DataValue currentValue = entity.getDataValue(property);
                oldEntity.setDataValue(property, currentValue);
            }
        }

        return mustUpdate;
    }


    @Override
    public void updateEntity(EntityValue entity, HttpHeaders headers, RequestOptions options) {
        // Checked before mustBeOpen, so a new entity is rejected even on a closed provider.
        if (entity.isNew())
            throw DataServiceException.withMessage(CharBuffer.join3("Cannot update a new ", entity.getEntityType().getLocalName(), ". Please use an entity returned by a query."));

        mustBeOpen();
        SQLDatabaseProvider offlineStore = getOfflineStore();

        // Re-enters itself inside a transaction holding the queue lock.
        if (!offlineStore.inTransaction()) {
            transactionWithRequestQueueLock(() -> updateEntity(entity, headers, options));
        }
        else {
            getMetadata().resolveEntity(entity);
            EntitySet entitySet = entity.getEntitySet();
            // Client-only entities are stored locally and nothing is queued for upload.
            if (entitySet.isClientOnly()) {
                offlineStore.updateEntity(entity);
                entity.setLocal(true);
                return;
            }

            OnlineODataProvider onlineProvider = getOnlineProvider();
            OfflineRequestQueue requestQueue = getRequestQueue();
            // An entity in error state is rebased. A created one is sent again as a create.
            // Otherwise pending requests are dropped and the latest backend state becomes its
            // original state, failing with 404 if it is gone.
            if (entity.getInErrorState()) {
                if (entity.isNew() || entity.isCreated()) {
                    createEntity(entity, headers, options);
                    return;
                }
                else {
                    requestQueue.deletePending(entity);
                    EntityValue backendState = executeQuery(new DataQuery().load(entity), HttpHeaders.empty, RequestOptions.none).getOptionalEntity();
                    if (backendState == null)
                        throw DataServiceException.withStatus(404, CharBuffer.join3("Entity to be updated no longer exists: ", entity.getCanonicalURL(), "."));

                    entity.setBackendETag(backendState.getBackendETag()); // use latest from the backend
                    entity.setEntityTag(backendState.getEntityTag());
                    entity.setOfflineState(0);
                    entity.setOldEntity(backendState);
                    entity.setSystemFlags(0);
                    entity.setSystemKey(0L);
                }
            }

            // A set that is not uploadable is left unchanged, with nothing stored or queued.
            if (!entity.getEntitySet().isUploadable())
                return;
            else if (!entity.hasChangedPropertiesForUpdate() && !entity.getMustBeModified() && !options.getSendEmptyUpdate()) {
                DebugConsole.warn(CharBuffer.join3("CloudSyncProvider: skipped update for unchanged ", entity.getEntityType().getQualifiedName(), "."));
                return;
            }

            boolean ok = false;
            try {
                entity.setNoLocalCascade(true);
                // System key meanings used here: -1 already updated, -2 pending deletion, -3
                // original state row, -4 latest downloaded state, positive a locally created row.
                long offlineKey = entity.getSystemKey();
                boolean isDeleted = offlineKey == -2L;
                boolean isUpdated = offlineKey == -1L;

                // Every negative key except -1 is rejected, so only keys 0, -1 or positive reach
                // the branches below.
                if (offlineKey < 0L && !isUpdated) {
                    if (isDeleted)
                        throw DataServiceException.withMessage("Entity is already pending deletion, so cannot be updated!");
                    else if (offlineKey == -4L)
                        throw DataServiceException.withMessage("The provided entity parameter represents the latest downloaded state of an entity, so is an incorrect object on which to call updateEntity!");
                    else if (offlineKey == -3L)
                        throw DataServiceException.withMessage("The provided entity parameter represents the original state of an updated entity, so is an incorrect object on which to call updateEntity!");
                    else
                        throw DataServiceException.withMessage(CharBuffer.join2(CharBuffer.join2("Invalid system key (", LongFunction.toString(offlineKey)), ") for entity to be updated!"));
                }

                EntityValue retainedBindings = retainBindings(entity);
                StringSet dependencySet = requestQueue.makeDependencySet(entity);
                requestQueue.addBindingDependencies(dependencySet, retainedBindings);
                EntityValue originalState = entity.getOldEntity();
                if (originalState == null)
                    throw DataServiceException.withMessage("Entity is missing original state, so cannot be updated!");

                EntityValue originalEntity = NullableObject.getValue(originalState);
                // With a fix request ID the local rows are left as they are and only the request
                // is rebuilt.
                boolean fixRequest = entity.getFixRequestID() != null;

                // A created or already updated row keeps its place. The request is built against
                // the backend tag, and the local tag is restored before the row is saved.
                if (offlineKey > 0L || isUpdated) {
                    String saveLocalETag = entity.getEntityTag();
                    HttpRequest captureRequest = new HttpRequest();
                    // beforeSend hands the built request to captureRequest, and that request is
                    // what the queue stores.
                    RequestOptions captureOptions = options.copy().beforeSend(captureRequest);

                    entity.setEntityTag(entity.getBackendETag());   // prepare If-Match header
                    entity.setOldEntity(originalEntity);

                    // A locally created entity under a fix request is sent again as a create,
                    // since the server never received it.
                    if (offlineKey > 0L && fixRequest)
                        onlineProvider.createEntity(entity, headers, captureOptions);
                    else
                        onlineProvider.updateEntity(entity, headers, captureOptions);

                    if (!fixRequest) {
                        entity.setEntityTag(saveLocalETag); // restore local entity tag
                        offlineStore.updateEntity(entity);
                    }

                    onlineProvider.takeSnapshotRecursively(entity);
                    long requestID = requestQueue.add(captureRequest, options, "updateEntity", hasAnyBindings(retainedBindings), entity, originalEntity, dependencySet);
                    addBindingLinks(retainedBindings, requestID);
                    ok = true;
                }
                else {
                    // Key 0 is the first local change to a downloaded entity. The next row version
                    // is computed before any row is rewritten.
                    String nextVersion = nextRowVersion(entity);

                    if (!fixRequest) {
                        // Store the original state as its own row and remove the current row.
                        originalEntity.setBackendETag(entity.getBackendETag());
                        // The original state is kept as its own row with key -3, so it can be
                        // restored when the update is undone.
                        originalEntity.setEntityTag("W/\"1\"");
                        originalEntity.setSystemKey(-3L);
                        offlineStore.createEntity(originalEntity);
                        offlineStore.deleteEntity(entity);
                    }

                    HttpRequest pendingCaptureRequest = new HttpRequest();
                    RequestOptions pendingCaptureOptions = options.copy().beforeSend(pendingCaptureRequest);

                    entity.setEntityTag(entity.getBackendETag());   // prepare If-Match header for update
                    entity.setOldEntity(originalEntity);
                    // Forces the online provider to build the request even when the property
                    // comparison finds no change.
                    entity.setMustBeModified(true);

                    onlineProvider.updateEntity(entity, headers, pendingCaptureOptions);
                    onlineProvider.takeSnapshotRecursively(entity);
                    if (!fixRequest) {
                        entity.setEntityTag(nextVersion);
                        // The current row is inserted again with key -1 and the next row version,
                        // marking it as updated.
                        entity.setSystemKey(-1L); // insert again
                        offlineStore.createEntity(entity);
                    }

                    long pendingRequestID = requestQueue.add(pendingCaptureRequest, options, "updateEntity", hasAnyBindings(retainedBindings), entity, originalEntity, dependencySet);
                    addBindingLinks(retainedBindings, pendingRequestID);
                    ok = true;
                }
            }
            finally {
                // These flags are reset even on failure. State flags change only on success, and
                // created stays true only for a positive key.
                entity.setMustBeModified(false);
                entity.setNoLocalCascade(false);
                if (ok) {
                    long finalOfflineKey = entity.getSystemKey();
                    entity.setNew(false);
                    entity.setLocal(true);
                    entity.setCreated(finalOfflineKey > 0L);
                    entity.setUpdated(true);
                    entity.setDeleted(false);
                }
            }
        }
    }


    @Override
    public void updateLink(EntityValue from, Property property, EntityValue to, HttpHeaders headers, RequestOptions options) {
        /// <summary>
        /// Updates a single-valued link property.
        /// </summary>
        /// <param name="from">The entity with the property navigating to another entity.</param>
        /// <param name="property">The property to navigate from "from" to "to".</param>
        /// <param name="to">Another entity.</param>
        if (property.isCollection())
            throw UsageException.withMessage(CharBuffer.join5("The updateLink function cannot be used with one-to-many or many-to-many relationship '", property.getName(), "' in entity type '", from.getEntityType().getName(), "'."));

        mustBeOpen();
        // When either end is client-only, only local links are written, with request ID 0. No
        // transaction is opened and nothing is queued.
        if (from.getEntitySet().isClientOnly() || to.getEntitySet().isClientOnly()) {
            createOfflineLinks(from, property, to, 0L, false, true);
            return;
        }

        SQLDatabaseProvider offlineStore = getOfflineStore();
        if (!offlineStore.inTransaction()) {
            transactionWithRequestQueueLock(() -> updateLink(from, property, to, headers, options));
        }
        else {
            OnlineODataProvider onlineProvider = getOnlineProvider();
            OfflineRequestQueue requestQueue = getRequestQueue();

            HttpRequest captureRequest = new HttpRequest();
            RequestOptions captureOptions = options.copy().beforeSend(captureRequest);
            onlineProvider.updateLink(from, property, to, headers, captureOptions);
            // The dependency set covers both ends, so this request is ordered after pending
            // requests of either entity.
            long requestID = requestQueue.add(captureRequest, options, "updateLink", true, from, null, requestQueue.makeDependencySet(from, to));
            createOfflineLinks(from, property, to, requestID, false, true);
        }
    }


    /**
      * Upload pending changes to the server.
     * 
     * @param groups - Request groups to upload.
     * @param options - Sync options.
      */
    @Override
    public void upload(StringList groups, SyncOptions options) {
      // Unless main-thread sync is allowed, a call made on the main thread goes through
      // mainOnlyAsync first.
      if(CurrentThread.isMain() && !OfflineInternal.getAllowMainThreadSync()) {
        mainOnlyAsync("upload");
      }

      // One upload at a time
      _syncMutex.lock();

      RuntimeException uploadError = null;
      JsonOrderedObject event = new JsonOrderedObject();
      event.setString("event","upload");
      event.setString("started",GlobalDateTime.now().toString());

      BinarySemaphore progressExit = null;
      // progressDone is acquired before the try and released only in the outer finally block, so
      // it stays held for the whole upload, on failure as well as on success. The progress thread
      // started below is handed this same semaphore.
      BinarySemaphore progressDone = new BinarySemaphore("uploadProgress");
      setProgressDone(progressDone);
      setLastProgress(null);
      progressDone.acquire(); // held until the upload finishes

      try {
        setHeadersAndCookiesBC();
        mustBeOpen();
        registerIfRequired();
        OfflineRequestQueue requestQueue = this.getRequestQueue();
        
        String uploadFile = pendingUploadFile();

        // A missing token is replaced by a new default one. A token that is already cancelled
        // stops the upload before any progress thread or task is set up, and the outer finally
        // block still releases the semaphore and the mutex.
        CancelToken cancelToken = Default_new_CancelToken.ifNull(options.getCancelToken());
        if(cancelToken.isCancelled()) {
          // To not start if already cancelled.
          throw new RequestCancelledException();
        }
        // Gives the options cancelToken as their default token. The task registered below holds
        // this same token.
        options = options.withDefaults(new SyncOptions().cancelable(cancelToken));
        
        ProgressListener progressListener = options.getProgressListener();
        if(progressListener==null) {
          progressListener = getProgressListener();
        }
        // The progress thread starts only when a listener comes from the options or from the
        // provider. Otherwise progressExit stays null and the finally block skips waiting for it.
        if(progressListener!=null){
          OfflineProgressThread th = new OfflineProgressThread();
          th.setProvider(this);
          th.setListener(progressListener);
          th.setSemaphore(progressDone);
          progressExit = th.getAwaitExit();
          th.start();
        }
        TaskInProgress task = new TaskInProgress(cancelToken);
        // Registering the task lets cancelAll cancel this upload through cancelToken. The first
        // listed task also writes the uploadFile marker.
        uploadTasks.add(task, uploadFile);
        // This finally block must always remove the task, because its finish latch counts down
        // only in TasksInProgress.remove, and cancelAll blocks on that latch. The pending request
        // maps are reset to empty on every exit as well.
        try {
          requestQueue.uploadAll(groups,options);
        } finally {
          requestQueue.setPendingRequestMap(PendingRequestMap.empty);
          requestQueue.setInverseDependsMap(ObjectMap.empty);
          uploadTasks.remove(task, uploadFile);
        }
      } catch (RuntimeException error) {
        // The error is kept only so that the history event can record it; it is rethrown
        // unchanged.
        uploadError = error;
        throw error;
      } finally {
        // progressDone is released before the wait on progressExit. Acquiring progressExit and
        // releasing it at once only blocks until the progress thread exits, and leaves that
        // semaphore free again.
        progressDone.release();
        if(progressExit!=null) { progressExit.acquire(); progressExit.release(); } // wait until off line progress thread is done
        setLastProgress(null);
        // The mutex is released before the history event is recorded, so addEventToHistory runs
        // outside the one-upload-at-a-time lock.
        _syncMutex.unlock();
        addEventToHistory(event, lastUploadFile(), uploadError);
      }
    }


    /**
      * Upload the local DB file. Not implemented by this provider; always throws.
     * 
     * @param encryptionKey - The encryption key.
     * @param note - The note to attach to the database file.
     * @param options - Other options.
      */
    @Override
    public void uploadDatabaseFile(String encryptionKey, String note, SyncOptions options) {
      Ignore.valueOf_nullableString(encryptionKey);
      Ignore.valueOf_nullableString(note);
      Ignore.valueOf_any(options);
      throw DataServiceException.withMessage("The uploadDatabaseFile function is not yet implemented by this provider.");
    }


    /**
       Queue a media stream upload and store the stream data locally as a pending stream.

       @param entity The media entity.
     * @param contents The stream data to upload.
     * @param headers Additional headers to send with the upload.
     * @param options The request options.
      **/
    @Override
    public void uploadMedia(EntityValue entity, StreamBase contents, HttpHeaders headers, RequestOptions options) {
      mustBeOpen();

      SQLDatabaseProvider offlineStore = getOfflineStore();
      // Outside a transaction, the whole call is rerun through transactionWithRequestQueueLock and
      // then returns. Only a call made inside a transaction queues the request and stores the
      // pending stream.
      if(!offlineStore.inTransaction()) {
        // @todo This will read the entire stream into memory!
        // We should figure out how to restructure this, such as temporarily storing the incoming stream to a file,
        // and then creating a file stream on it for each retry.
        this.transactionWithRequestQueueLock(()->this.uploadMedia(entity,contents,headers,options));
        return;
      }
      OnlineODataProvider onlineProvider = this.getOnlineProvider();
      OfflineRequestQueue requestQueue = this.getRequestQueue();

      EntitySet entitySet = entity.getEntitySet();
      long offlineKey = this.offlineKeyForStream(entity);

      // Read the original stream, which might be a stream source, into binary
      ByteStream byteStream = ByteStream.fromStream(contents);
      // The contents are read fully into memory because the bytes are used twice: once for the
      // online request and once for the local pending stream, each through its own ByteStream.
      byte[] binary = byteStream.readAndClose();

      HttpRequest httpRequest = new HttpRequest();

      // The online provider call fills httpRequest through beforeSend on this copy. The queued
      // request below gets the caller's original options instead.
      RequestOptions requestOptions = options.copy().beforeSend(httpRequest);

      // Let the OnlineProvider upload the stream and hook into the beforeSend operation
      ByteStream binaryStream = ByteStream.fromBinary(binary).withType(contents.getMediaType());
      onlineProvider.uploadMedia(entity, binaryStream, headers, requestOptions);

      // Add the intercepted request to the request queue
      long requestID = requestQueue.add(httpRequest,options,"uploadMedia", false,
        entity,null,requestQueue.makeDependencySet(entity));

      EntityValue ps = null;
      String entitySetName = entitySet.getLocalName();
      String entityKey = entityKeyAsText(entity);   

      // A row matching all five fields is reused and its stream data written again; otherwise a
      // new row is created.
      DataQuery psQuery = new DataQuery()
        .from(this.getPendingStreamSet())
        .filter(this.getPS_entitySetProperty().equal(entitySetName)
          .and(this.getPS_entityKeyProperty().equal(entityKey))
          .and(this.getPS_offlineKeyProperty().equal(offlineKey))
          .and(this.getPS_requestIDProperty().equal(requestID))
          .and(this.getPS_streamNameProperty().equal(entity.getMediaStream().getStreamProperty().getName())));
      ps = offlineStore.executeQuery(psQuery).getOptionalEntity();

      if(ps==null) {
        // Nothing was found, so create a pending stream for this request
        EntityValue newRow = EntityValue.ofType(this.getPendingStreamType()).inSet(this.getPendingStreamSet());
        this.getPS_entitySetProperty().setString(newRow,entitySetName);
        this.getPS_entityKeyProperty().setString(newRow,entityKey);
        this.getPS_offlineKeyProperty().setLong(newRow,offlineKey);
        this.getPS_requestIDProperty().setLong(newRow,requestID);
        this.getPS_streamNameProperty().setString(newRow,entity.getMediaStream().getStreamProperty().getName()); // Use the name of the stream property
        // The entity set is flagged as having pending streams before the row is created.
        entitySet.threadSafeInitHasPendingStreams(true);

        offlineStore.createEntity(newRow);

        ps = newRow;
      }

      // ps is non-null on both paths at this point.
      ps = NullableObject.getValue(ps);
      StreamLink streamLink = ps.getStreamLink(this.getPS_streamDataProperty());
      offlineStore.uploadStream(ps,streamLink,ByteStream.fromBinary(binary).withType(contents.getMediaType()));
    }

    /**
       Queue a stream upload and store the stream data locally as a pending stream.
     * 
     * @param entity - The entity with the stream to upload.
     * @param streamLink - The stream link providing the stream to upload.
     * @param contents - The stream data to upload.
     * @param headers - Additional headers to send with the upload data.
     * @param options - The request options.
      */
    @Override
    public void uploadStream(EntityValue entity, StreamLink streamLink, StreamBase contents, HttpHeaders headers, RequestOptions options) {
      
      mustBeOpen();

      SQLDatabaseProvider offlineStore = getOfflineStore();
      // Outside a transaction, the whole call is rerun through transactionWithRequestQueueLock and
      // then returns. Only a call made inside a transaction queues the request and stores the
      // pending stream.
      if(!offlineStore.inTransaction()) {
        // @todo This will read the entire stream into memory!
        // We should figure out how to restructure this, such as temporarily storing the incoming stream to a file,
        // and then creating a file stream on it for each retry.
        transactionWithRequestQueueLock(()->this.uploadStream(entity,streamLink,contents,headers,options));
        return;
      }
      OnlineODataProvider onlineProvider = getOnlineProvider();
      OfflineRequestQueue requestQueue = getRequestQueue();

      EntitySet entitySet = entity.getEntitySet();
      long offlineKey = this.offlineKeyForStream(entity);

      // Read the original stream, which might be a stream source, into binary
      ByteStream byteStream = ByteStream.fromStream(contents);
      // The contents are read fully into memory because the bytes are used twice: once for the
      // online request and once for the local pending stream.
      byte[] binary = byteStream.readAndClose();

      HttpRequest httpRequest = new HttpRequest();

      // The online provider call fills httpRequest through beforeSend on this copy. The queued
      // request below gets the caller's original options.
      RequestOptions requestOptions = options.copy().beforeSend(httpRequest);

      // Let the OnlineProvider upload the stream and hook into the beforeSend operation
      ByteStream binaryStream = ByteStream.fromBinary(binary).withType(contents.getMediaType());
      onlineProvider.uploadStream(entity,streamLink,binaryStream,headers,requestOptions);

      // Add the intercepted request to the request queue
      long requestID = requestQueue.add(httpRequest,options,"uploadStream", false,
        entity,null,requestQueue.makeDependencySet(entity));

      EntityValue ps = null;
      String entitySetName = entitySet.getLocalName();
      String entityKey = entityKeyAsText(entity); 

      // The stream name comes from the streamLink argument. A row matching all five fields is
      // reused; otherwise a new row is created.
      DataQuery psQuery = new DataQuery()
        .from(this.getPendingStreamSet())
        .filter(this.getPS_entitySetProperty().equal(entitySetName)
          .and(this.getPS_entityKeyProperty().equal(entityKey))
          .and(this.getPS_offlineKeyProperty().equal(offlineKey))
          .and(this.getPS_requestIDProperty().equal(requestID))
          .and(this.getPS_streamNameProperty().equal(streamLink.getStreamProperty().getName())));
      ps = offlineStore.executeQuery(psQuery).getOptionalEntity();

      if(ps==null) {
        // Nothing was found, so create a pending stream for this request
        EntityValue newRow = EntityValue.ofType(this.getPendingStreamType()).inSet(this.getPendingStreamSet());
        this.getPS_entitySetProperty().setString(newRow,entitySetName);
        this.getPS_entityKeyProperty().setString(newRow,entityKey);
        this.getPS_offlineKeyProperty().setLong(newRow,offlineKey);
        this.getPS_requestIDProperty().setLong(newRow,requestID);
        this.getPS_streamNameProperty().setString(newRow,streamLink.getStreamProperty().getName());
        entitySet.threadSafeInitHasPendingStreams(true);

        offlineStore.createEntity(newRow);

        ps = newRow;
      }

      ps = NullableObject.getValue(ps);
      // This is the pending stream row's own data link, distinct from the streamLink argument,
      // whose property name only labels the row.
      StreamLink psStreamLink = ps.getStreamLink(this.getPS_streamDataProperty());
      offlineStore.uploadStream(ps,psStreamLink,ByteStream.fromBinary(binary).withType(contents.getMediaType()));
    }


        private void withRequestQueueLock(Action0 runThis) {
            OfflineRequestQueue requestQueue = getRequestQueue();
            requestQueue.getMutex().lock();
            try { 
                runThis.call(); 
            } finally { 
                requestQueue.getMutex().unlock(); 
            }
        }


    // The following routines allocate an instance and set the given properties in order.
    private static QueryConverter _new1(String sourceType_, String targetType_) {
      QueryConverter r = new QueryConverter();
      r.setSourceType(sourceType_);
      r.setTargetType(targetType_);
      return r;
    }


    private static DownloadQuery _new2(DataQuery query_, boolean streams_, String name_) {
      DownloadQuery r = new DownloadQuery();
      r.setQuery(query_);
      r.setStreams(streams_);
      r.setName(name_);
      return r;
    }


    private static EntitySet.Index _new3(String name_, SortItemList items_) {
      EntitySet.Index r = new EntitySet.Index();
      r.setName(name_);
      r.setItems(items_);
      return r;
    }


    private static DownloadQuery _new4(boolean deleted_, String name_) {
      DownloadQuery r = new DownloadQuery();
      r.setDeleted(deleted_);
      r.setName(name_);
      return r;
    }


    private static OfflineProgressThread _new5(CloudSyncProvider provider_, ProgressListener listener_,
        BinarySemaphore semaphore_) {
      OfflineProgressThread r = new OfflineProgressThread();
      r.setProvider(provider_);
      r.setListener(listener_);
      r.setSemaphore(semaphore_);
      return r;
    }


    private static OperationProgress _new6(int completedSteps_, double internalEstimatedTime_, int totalSteps_,
        String phaseName_) {
      OperationProgress r = new OperationProgress();
      r.setCompletedSteps(completedSteps_);
      r.setInternalEstimatedTime(internalEstimatedTime_);
      r.setTotalSteps(totalSteps_);
      r.setPhaseName(phaseName_);
      return r;
    }


    private static DownloadQueryList _new7(CloudSyncProvider offlineProvider_) {
      DownloadQueryList r = new DownloadQueryList();
      r.setOfflineProvider(offlineProvider_);
      return r;
    }


    private static OperationProgress _new8(int completedSteps_, long totalCreates_,
        double internalEstimatedTime_, double internalCompletedTime_, int phaseNumber_, String lastCompleted_, int totalSteps_,
        long totalUpdates_, long totalDeletes_, double internalRemainingTime_, String phaseName_) {
      OperationProgress r = new OperationProgress();
      r.setCompletedSteps(completedSteps_);
      r.setTotalCreates(totalCreates_);
      r.setInternalEstimatedTime(internalEstimatedTime_);
      r.setInternalCompletedTime(internalCompletedTime_);
      r.setPhaseNumber(phaseNumber_);
      r.setLastCompleted(lastCompleted_);
      r.setTotalSteps(totalSteps_);
      r.setTotalUpdates(totalUpdates_);
      r.setTotalDeletes(totalDeletes_);
      r.setInternalRemainingTime(internalRemainingTime_);
      r.setPhaseName(phaseName_);
      return r;
    }


    private static EntityDownloadThread _new9(CloudSyncProvider offlineProvider_,
        DownloadQueryList downloadQueries_, RequestBatch requestBatch_, HttpCookies savedCookies_,
        MutableDouble responseTime_, BlockingQueue downloadQueue_, HttpHeaders savedHeaders_, DownloadMode downloadMode_) {
      EntityDownloadThread r = new EntityDownloadThread();
      r.setOfflineProvider(offlineProvider_);
      r.setDownloadQueries(downloadQueries_);
      r.setRequestBatch(requestBatch_);
      r.setSavedCookies(savedCookies_);
      r.setResponseTime(responseTime_);
      r.setDownloadQueue(downloadQueue_);
      r.setSavedHeaders(savedHeaders_);
      r.setDownloadMode(downloadMode_);
      return r;
    }


    private static OperationProgress _new10(String currentStep_, int completedSteps_, long totalCreates_,
        double internalEstimatedTime_, double internalCompletedTime_, int phaseNumber_, String lastCompleted_, int totalSteps_,
        long totalUpdates_, long totalDeletes_, double internalRemainingTime_, String phaseName_) {
      OperationProgress r = new OperationProgress();
      r.setCurrentStep(currentStep_);
      r.setCompletedSteps(completedSteps_);
      r.setTotalCreates(totalCreates_);
      r.setInternalEstimatedTime(internalEstimatedTime_);
      r.setInternalCompletedTime(internalCompletedTime_);
      r.setPhaseNumber(phaseNumber_);
      r.setLastCompleted(lastCompleted_);
      r.setTotalSteps(totalSteps_);
      r.setTotalUpdates(totalUpdates_);
      r.setTotalDeletes(totalDeletes_);
      r.setInternalRemainingTime(internalRemainingTime_);
      r.setPhaseName(phaseName_);
      return r;
    }


    private static RequestBatch _new11(OnlineODataProvider onlineProvider_, boolean streamResponse_) {
      RequestBatch r = new RequestBatch();
      r.setOnlineProvider(onlineProvider_);
      r.setStreamResponse(streamResponse_);
      return r;
    }


    private static StreamWithCompletion _new12(double estimatedTime_, BlockingQueue completion_,
        int batchIndex_, EntityValue stream_, int batchPass_) {
      StreamWithCompletion r = new StreamWithCompletion();
      r.setEstimatedTime(estimatedTime_);
      r.setCompletion(completion_);
      r.setBatchIndex(batchIndex_);
      r.setStream(stream_);
      r.setBatchPass(batchPass_);
      return r;
    }


    private static OperationProgress _new13(int completedSteps_, int totalSteps_,
        double internalRemainingTime_, String phaseName_) {
      OperationProgress r = new OperationProgress();
      r.setCompletedSteps(completedSteps_);
      r.setTotalSteps(totalSteps_);
      r.setInternalRemainingTime(internalRemainingTime_);
      r.setPhaseName(phaseName_);
      return r;
    }


    private static OperationProgress _new14(int completedSteps_, int totalSteps_, String phaseName_) {
      OperationProgress r = new OperationProgress();
      r.setCompletedSteps(completedSteps_);
      r.setTotalSteps(totalSteps_);
      r.setPhaseName(phaseName_);
      return r;
    }


    private static OperationProgress _new15(int completedSteps_, int totalSteps_, boolean initialProgress_,
        String phaseName_) {
      OperationProgress r = new OperationProgress();
      r.setCompletedSteps(completedSteps_);
      r.setTotalSteps(totalSteps_);
      r.setInitialProgress(initialProgress_);
      r.setPhaseName(phaseName_);
      return r;
    }


    private static QueryConverter _new16(PropertyPathMap propertyMap_) {
      QueryConverter r = new QueryConverter();
      r.setPropertyMap(propertyMap_);
      return r;
    }


    private static DataQuery _new17(SortItemList sortItems_, QueryFilter queryFilter_) {
      DataQuery r = new DataQuery();
      r.setSortItems(sortItems_);
      r.setQueryFilter(queryFilter_);
      return r;
    }


    private static PendingRequestList _new18(CloudSyncProvider offlineProvider_) {
      PendingRequestList r = new PendingRequestList();
      r.setOfflineProvider(offlineProvider_);
      return r;
    }


    private static PendingRequest _new19(EntityValue dynamicRequest_, CloudSyncProvider offlineProvider_) {
      PendingRequest r = new PendingRequest();
      r.setDynamicRequest(dynamicRequest_);
      r.setOfflineProvider(offlineProvider_);
      return r;
    }


    private static DownloadQuery _new20(String deltaLink_, DataQuery query_, boolean streams_, String name_,
        boolean expand_, EntityValue entity_, int queryID_) {
      DownloadQuery r = new DownloadQuery();
      r.setDeltaLink(deltaLink_);
      r.setQuery(query_);
      r.setStreams(streams_);
      r.setName(name_);
      r.setExpand(expand_);
      r.setEntity(entity_);
      r.setQueryID(queryID_);
      return r;
    }


    /**
     * Every access to the task list is synchronized on this instance.
     */
    static class TasksInProgress {
      private ObjectList tasks;

      public TasksInProgress() {
        this.tasks = new ObjectList();
      }

      public void add(TaskInProgress task) {
        this.add(task, null);
      }

      /**
       * The marker file is written only when the list goes from empty to one task. A task added
       * while another is listed writes nothing, even if the earlier task was added without a file.
       */
      public void add(TaskInProgress task, String pendingFile) {
        synchronized (this) {
          ObjectList tasks = this.tasks;
          tasks.add(task);
          if(pendingFile != null && tasks.length() == 1) {
            TextFileWriter.writeFile(pendingFile, CharBuffer.join2("Started ", ObjectFunction.toString(
              GlobalDateTime.now())));
          }
        }
      }

      /**
       * Cancels every listed task while holding the lock, then waits for each finish latch outside
       * it. The call blocks until each cancelled task has counted down, and returns true only if
       * at least one task was listed.
       */
      public boolean cancelAll() {
        ObjectList canceledTasks = this.cancelAllWithLock();
        int task_count = canceledTasks.length();
        for(int task_index = 0; task_index < task_count; task_index++) {
          Object item = canceledTasks.get(task_index);
          TaskInProgress task = Any_as_data_CloudSyncProvider_TaskInProgress.cast(item);
          Assert.isTrue(task.getFinishLatch().await(),
            "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/offline/CloudSyncProvider_cancelableTasks.xs:57:13");
        }
        return canceledTasks.length() > 0;
      }

      private ObjectList cancelAllWithLock() {
        synchronized (this) {
          ObjectList tasks = this.tasks;

          ObjectList result = new ObjectList(tasks.length());
          int task_count = tasks.length();
          for(int task_index = 0; task_index < task_count; task_index++) {
            Object item = tasks.get(task_index);
            TaskInProgress task = Any_as_data_CloudSyncProvider_TaskInProgress.cast(item);
            task.getCancelToken().cancel();
            result.add(task);
          }
          tasks.clear();

          return result;
        }
      }

      public void remove(TaskInProgress task) {
        this.remove(task, null);
      }

      /**
       * The assertion fails for a task that is not listed, so each added task is removed once.
       * Counting down its latch releases any cancelAll waiting on it. The marker file is deleted
       * only when the list becomes empty.
       */
      public void remove(TaskInProgress task, String pendingFile) {
        synchronized (this) {
          ObjectList tasks = this.tasks;
          int index = tasks.indexOf(task);
          Assert.isTrue(index >= 0,
            "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/offline/CloudSyncProvider_cancelableTasks.xs:42:9");
          tasks.removeAt(index);
          task.getFinishLatch().countdown();
          if(pendingFile != null && tasks.isEmpty()) {
            FileManager.deleteFile(pendingFile);
          }
        }
      }

    }

    static class DownloadGroupList extends ListBase
    {
        public DownloadGroupList(int capacity)
        {
            super(capacity);
        }
        public DownloadGroupList()
        {
            this(4);
        }
        public final DownloadGroup get(final int index)
        {
            return Any_as_data_DownloadGroup.cast(this.getUntypedList().get(index));
        }
        public final void add(final DownloadGroup value)
        {
            this.getUntypedList().add(value);
        }
        public final void set(final int index, final DownloadGroup value)
        {
            this.getUntypedList().set(index, value);
        }
        /**
            Returns an empty list instance. This instance is a singleton, do not add items to it.
        */
        public static final DownloadGroupList empty = new DownloadGroupList(Integer.MIN_VALUE);
    }

    /**
     * A typed view over an untyped list of QueryFilter. Every read is cast back through
     * Any_as_data_QueryFilter.
     */
    static class FilterList extends ListBase implements java.lang.Iterable<QueryFilter>
    {
        public FilterList(int capacity)
        {
            super(capacity);
        }
        public FilterList()
        {
            this(4);
        }
        public static FilterList from(final java.util.List<QueryFilter> values)
        {
            // The Java list goes through share, so any null elements are dropped rather than
            // stored. This differs from of, which adds every argument as given.
            return FilterList.share(new GenericList<>(values).toAnyList());
        }
        public static FilterList of(final QueryFilter... values)
        {
            // Capacity matches the argument count exactly. Each argument is added as given, with
            // no type or null filtering.
            FilterList result = new FilterList(values.length);
            for (QueryFilter value : values)
                result.add(value);

            return result;
        }
        public final FilterList copy()
        {
            // Builds a new list through slice(0), the whole range from the first item.
            return this.slice(0);
        }
        public final FilterList filter(final Function1<QueryFilter, java.lang.Boolean> predicate)
        {
            int size_n = this.length();
            // Capacity is capped at 4 because the filtered result may be far smaller than the
            // source. A 100-item list starts its result with room for 4, and an empty list starts
            // with room for 0.
            if (size_n > 4)
                size_n = 4;

            FilterList result = new FilterList(size_n);
            FilterList items = this;
            int items_n = items.length();
            for (int i_0 = 0; i_0 < items_n; i_0++)
            {
                QueryFilter value_0 = items.get(i_0);
                // Items are tested in source order, so the result keeps the original relative
                // order. The predicate runs exactly once per item.
                if (predicate.call(value_0))
                    result.add(value_0);
            }

            return result;
        }
        /**
            Returns an empty list instance. This instance is a singleton, do not add items to it.
        */
        public static final FilterList empty = new FilterList(Integer.MIN_VALUE);
        public final QueryFilter first()
        {
            return Any_as_data_QueryFilter.cast(this.getUntypedList().first());
        }
        public final QueryFilter get(final int index)
        {
            return Any_as_data_QueryFilter.cast(this.getUntypedList().get(index));
        }
        public final boolean includes(final QueryFilter value)
        {
            // This relies on indexOf returning -1 when the value is absent.
            return this.indexOf(value) != -1;
        }
        public final int indexOf(final QueryFilter value)
        {
            return this.indexOf(value, 0);
        }
        public final int indexOf(final QueryFilter value, final int offset)
        {
            return this.getUntypedList().indexOf(value, offset);
        }
        public final void add(final QueryFilter value)
        {
            this.getUntypedList().add(value);
        }
        public final FilterList addThis(final QueryFilter value)
        {
            this.add(value);
            // Returns this list so calls can be chained.
            return this;
        }
        public final void addAll(final FilterList values)
        {
            this.getUntypedList().addAll(values.getUntypedList());
        }
        public final void set(final int index, final QueryFilter value)
        {
            this.getUntypedList().set(index, value);
        }
        public final void insertAt(final int index, final QueryFilter value)
        {
            this.getUntypedList().insertAt(index, value);
        }
        public final void insertAll(final int index, final FilterList values)
        {
            this.getUntypedList().insertAll(index, values.getUntypedList());
        }
        public static FilterList share(final ListBase items)
        {
            final UntypedList list = items.getUntypedList();
            int size_n = list.length();
            FilterList result = new FilterList(size_n);
            boolean copy_on_write = false;
            for (int i = 0; i < size_n; i++)
            {
                java.lang.Object item = list.get(i);
                // A null entry fails this instanceof test just like an item of another type. So
                // the result holds only the QueryFilter items, in source order. For example, a
                // source of [f1, "x", null, f2] gives [f1, f2] and sets copy_on_write.
                if (item instanceof QueryFilter)
                {
                    QueryFilter value = (QueryFilter) item;
                    result.add(value);
                }
                else
                {
                    copy_on_write = true;
                }
            }

            // The flag tells shareWith whether the source held items that the typed result left
            // out. It has to be passed after the loop, once every item has been checked.
            result.shareWith(items, copy_on_write);
            return result;
        }
        public final FilterList slice(final int offset)
        {
            // Integer.MAX_VALUE as the end means "through the last item". The actual bounds come
            // from endRange.
            return this.slice(offset, Integer.MAX_VALUE);
        }
        public final FilterList slice(final int offset, final int end)
        {
            UntypedList items = this.getUntypedList();
            // Offsets are passed through startRange and endRange before use. The result's capacity
            // is then end_n minus start_n. For example, 2 and 5 give room for 3.
            int start_n = items.startRange(offset);
            int end_n = items.endRange(end);
            FilterList result = new FilterList(end_n - start_n);
            result.getUntypedList().addRange(items, start_n, end_n);
            return result;
        }
        public final QueryFilter single()
        {
            return Any_as_data_QueryFilter.cast(this.getUntypedList().single());
        }
        public final QueryFilter last()
        {
            return Any_as_data_QueryFilter.cast(this.getUntypedList().last());
        }
        public final int lastIndexOf(final QueryFilter value)
        {
            // Integer.MAX_VALUE as the offset starts the backward search from the end of the list.
            return this.lastIndexOf(value, Integer.MAX_VALUE);
        }
        public final int lastIndexOf(final QueryFilter value, final int offset)
        {
            return this.getUntypedList().lastIndexOf(value, offset);
        }
        public java.util.List<QueryFilter> toGeneric()
        {
            return new GenericList<>(this);
        }
        @Override
        public java.util.Iterator<QueryFilter> iterator()
        {
            // Each call wraps this list in a new GenericList and iterates over that wrapper.
            return this.toGeneric().iterator();
        }
    }

    /**
     * Maps string keys to DownloadGroup values, stored in an UntypedMapFromString.
     */
    static class DownloadGroupMap extends MapBase
    {
        private UntypedMapFromString _untyped = UntypedMapFromString.empty;
        public DownloadGroupMap(int capacity)
        {
            // Integer.MIN_VALUE marks the shared empty singleton. Only in that case does _untyped
            // stay on UntypedMapFromString.empty. Any other capacity, 0 included, gets a fresh map
            // of its own, so ordinary maps never write into the shared instance.
            if (capacity != Integer.MIN_VALUE)
                this._untyped = new UntypedMapFromString(capacity);
        }
        public DownloadGroupMap()
        {
            this(16);
        }
        public DownloadGroupMap copy()
        {
            // The new map is sized to the current count. Copying the empty singleton gives
            // capacity 0, not the sentinel, so the copy is a writable map of its own.
            DownloadGroupMap result = new DownloadGroupMap(this.size());
            UntypedMapFromString result_items = result._untyped;
            UntypedMapFromString items = this._untyped;
            MapIteratorFromString it = items.iteratorFromString();
            // Keys and values are copied one pair at a time through the string-keyed setter. The
            // DownloadGroup objects themselves are not cloned here.
            while (it.next())
                result_items.setWithString(it.getKey(), it.getValue());

            return result;
        }
        /**
            Returns an empty map instance. This instance is a singleton, do not add items to it.
        */
        public static final DownloadGroupMap empty = new DownloadGroupMap(Integer.MIN_VALUE);
        public boolean delete(final java.lang.String key)
        {
            // Same as remove. Returns the result of removeWithString for the key.
            return this.remove(key);
        }
        public EntryList entries()
        {
            EntryList list = new EntryList(this._untyped.size());
            MapIteratorFromString it = this._untyped.iteratorFromString();
            // One new Entry is built per pair, so changing an Entry does not change the map.
            while (it.next())
            {
                java.lang.String key_0 = it.getKey();
                DownloadGroup value_0 = Any_as_data_DownloadGroup.cast(it.getValue());
                // Argument order is value first, then key.
                Entry e = _new1(value_0,  key_0);
                list.add(e);
            }

            return list;
        }
        public DownloadGroup get(final java.lang.String key)
        {
            java.lang.Object value = this._untyped.getWithString(key);
            // A missing key gives null here. No cast is attempted for it.
            if (value != null)
                return Any_as_data_DownloadGroup.cast(value);


            return null;
        }
        public DownloadGroup getRequired(final java.lang.String key)
        {
            // Unlike get, this does not turn a missing key into null. It returns whatever
            // getRequiredWithString yields.
            return Any_as_data_DownloadGroup.cast(this._untyped.getRequiredWithString(key));
        }
        public boolean has(final java.lang.String key)
        {
            return this._untyped.hasWithString(key);
        }
        public StringList keys()
        {
            // The list is sized to the map's count before the keys are copied in.
            StringList list = new StringList(this.size());
            this._untyped.copyKeysTo(list.getUntypedList());
            return list;
        }
        public boolean remove(final java.lang.String key)
        {
            return this._untyped.removeWithString(key);
        }
        public void set(final java.lang.String key, final DownloadGroup value)
        {
            this._untyped.setWithString(key, value);
        }
        public DownloadGroupMap setThis(final java.lang.String key, final DownloadGroup value)
        {
            this.set(key, value);
            // Returns this map so that set calls can be chained.
            return this;
        }
        public DownloadGroupList values()
        {
            // The list is sized to the map's count before the values are copied in. Each value is
            // cast back to DownloadGroup when read through get.
            DownloadGroupList list = new DownloadGroupList(this.size());
            this._untyped.copyValuesTo(list.getUntypedList());
            return list;
        }
        @Override
        public UntypedMap getUntypedMap()
        {
            return this._untyped;
        }
        private static Entry _new1(final DownloadGroup value, final java.lang.String key)
        {
            Entry entry = new Entry();
            entry.setValue(value);
            entry.setKey(key);
            return entry;
        }
        /**
            Used in entries.
        */
        static class Entry
        {
            /**
             * The key starts as an empty string until setKey runs. entries always sets it.
             */
            private java.lang.String key_ = "";
            private DownloadGroup value_;
            public final java.lang.String getKey()
            {
                return this.key_;
            }
            public final DownloadGroup getValue()
            {
                // Reads go through CheckProperty.isDefined under the property name "value", so an
                // Entry whose value was never set is reported by that check.
                return CheckProperty.isDefined(this, "value", this.value_);
            }
            public final void setKey(final java.lang.String value)
            {
                this.key_ = value;
            }
            public final void setValue(final DownloadGroup value)
            {
                this.value_ = value;
            }
        }
        /**
            Used in entries.
        */
        static class EntryList extends ListBase implements java.lang.Iterable<Entry>
        {
            public EntryList(int capacity)
            {
                super(capacity);
            }
            public EntryList()
            {
                this(4);
            }
            public static EntryList from(final java.util.List<Entry> values)
            {
                // Routed through share, so null elements are dropped.
                return EntryList.share(new GenericList<>(values).toAnyList());
            }
            public static EntryList of(final Entry... values)
            {
                // Capacity matches the argument count, and each argument is added unfiltered.
                EntryList result = new EntryList(values.length);
                for (Entry value : values)
                    result.add(value);

                return result;
            }
            public final EntryList copy()
            {
                return this.slice(0);
            }
            public final EntryList filter(final Function1<Entry, java.lang.Boolean> predicate)
            {
                int size_n = this.length();
                // Same cap of 4 as FilterList.filter, since the result may be far smaller than the
                // source.
                if (size_n > 4)
                    size_n = 4;

                EntryList result = new EntryList(size_n);
                EntryList items = this;
                int items_n = items.length();
                for (int i_0 = 0; i_0 < items_n; i_0++)
                {
                    Entry value_0 = items.get(i_0);
                    if (predicate.call(value_0))
                        result.add(value_0);
                }

                return result;
            }
            /**
                Returns an empty list instance. This instance is a singleton, do not add items to it.
            */
            public static final EntryList empty = new EntryList(Integer.MIN_VALUE);
            public final Entry first()
            {
                return Any_as_data_CloudSyncProvider_DownloadGroupMap_Entry.cast(this.getUntypedList().first());
            }
            public final Entry get(final int index)
            {
                return Any_as_data_CloudSyncProvider_DownloadGroupMap_Entry.cast(this.getUntypedList().get(index));
            }
            public final boolean includes(final Entry value)
            {
                return this.indexOf(value) != -1;
            }
            public final int indexOf(final Entry value)
            {
                return this.indexOf(value, 0);
            }
            public final int indexOf(final Entry value, final int offset)
            {
                return this.getUntypedList().indexOf(value, offset);
            }
            public final void add(final Entry value)
            {
                this.getUntypedList().add(value);
            }
            public final EntryList addThis(final Entry value)
            {
                this.add(value);
                return this;
            }
            public final void addAll(final EntryList values)
            {
                this.getUntypedList().addAll(values.getUntypedList());
            }
            public final void set(final int index, final Entry value)
            {
                this.getUntypedList().set(index, value);
            }
            public final void insertAt(final int index, final Entry value)
            {
                this.getUntypedList().insertAt(index, value);
            }
            public final void insertAll(final int index, final EntryList values)
            {
                this.getUntypedList().insertAll(index, values.getUntypedList());
            }
            public static EntryList share(final ListBase items)
            {
                final UntypedList list = items.getUntypedList();
                int size_n = list.length();
                EntryList result = new EntryList(size_n);
                boolean copy_on_write = false;
                for (int i = 0; i < size_n; i++)
                {
                    java.lang.Object item = list.get(i);
                    // A null item fails instanceof, so it is left out of the result and
                    // copy_on_write is set.
                    if (item instanceof Entry)
                    {
                        Entry value = (Entry) item;
                        result.add(value);
                    }
                    else
                    {
                        copy_on_write = true;
                    }
                }

                // The flag reports whether any source item was left out. It is passed only after
                // the whole list has been checked.
                result.shareWith(items, copy_on_write);
                return result;
            }
            public final EntryList slice(final int offset)
            {
                // Integer.MAX_VALUE as the end means through the last item.
                return this.slice(offset, Integer.MAX_VALUE);
            }
            public final EntryList slice(final int offset, final int end)
            {
                UntypedList items = this.getUntypedList();
                int start_n = items.startRange(offset);
                int end_n = items.endRange(end);
                EntryList result = new EntryList(end_n - start_n);
                result.getUntypedList().addRange(items, start_n, end_n);
                return result;
            }
            public final Entry single()
            {
                return Any_as_data_CloudSyncProvider_DownloadGroupMap_Entry.cast(this.getUntypedList().single());
            }
            public final Entry last()
            {
                return Any_as_data_CloudSyncProvider_DownloadGroupMap_Entry.cast(this.getUntypedList().last());
            }
            public final int lastIndexOf(final Entry value)
            {
                // Integer.MAX_VALUE starts the backward search from the end.
                return this.lastIndexOf(value, Integer.MAX_VALUE);
            }
            public final int lastIndexOf(final Entry value, final int offset)
            {
                return this.getUntypedList().lastIndexOf(value, offset);
            }
            public java.util.List<Entry> toGeneric()
            {
                return new GenericList<>(this);
            }
            @Override
            public java.util.Iterator<Entry> iterator()
            {
                // Each call creates a new GenericList wrapper to iterate over.
                return this.toGeneric().iterator();
            }
        }
    }

    /**
     * Maps int keys to DownloadPhase values. The keys are boxed because the storage is an
     * UntypedMapFromObject.
     */
    static class DownloadPhaseMap extends MapBase
    {
        private UntypedMapFromObject _untyped = UntypedMapFromObject.empty;
        public DownloadPhaseMap(int capacity)
        {
            // Same sentinel rule as DownloadGroupMap. Integer.MIN_VALUE keeps the shared
            // UntypedMapFromObject.empty, and every other capacity allocates a private map.
            if (capacity != Integer.MIN_VALUE)
                this._untyped = new UntypedMapFromObject(capacity);
        }
        public DownloadPhaseMap()
        {
            this(16);
        }
        public DownloadPhaseMap copy()
        {
            // Same sizing as DownloadGroupMap.copy. An empty source gives capacity 0 and therefore
            // a fresh map.
            DownloadPhaseMap result = new DownloadPhaseMap(this.size());
            UntypedMapFromObject result_items = result._untyped;
            UntypedMapFromObject items = this._untyped;
            MapIteratorFromObject it = items.iteratorFromObject();
            while (it.next())
                result_items.set(it.getKey(), it.getValue());

            return result;
        }
        /**
            Returns an empty map instance. This instance is a singleton, do not add items to it.
        */
        public static final DownloadPhaseMap empty = new DownloadPhaseMap(Integer.MIN_VALUE);
        public boolean delete(final int key)
        {
            return this.remove(key);
        }
        public EntryList entries()
        {
            EntryList list = new EntryList(this._untyped.size());
            MapIteratorFromObject it = this._untyped.iteratorFromObject();
            // One new Entry is built per pair, with the key unwrapped to int.
            while (it.next())
            {
                // Stored keys are boxed IntValue objects, so they are unwrapped back to int for
                // the Entry.
                int key_0 = IntValue.unwrap(it.getKey());
                DownloadPhase value_0 = Any_as_data_DownloadPhase.cast(it.getValue());
                Entry e = _new1(value_0,  key_0);
                list.add(e);
            }

            return list;
        }
        public DownloadPhase get(final int key)
        {
            // Int keys are stored boxed through IntValue.of. Every lookup, set and remove must box
            // the same way, or the key will not match what was stored.
            java.lang.Object value = this._untyped.get(IntValue.of(key));
            if (value != null)
                return Any_as_data_DownloadPhase.cast(value);


            // A missing key gives null, not an exception.
            return null;
        }
        public DownloadPhase getRequired(final int key)
        {
            // Unlike get, a missing key is not turned into null here. The result is whatever
            // getRequired yields for the boxed key.
            return Any_as_data_DownloadPhase.cast(this._untyped.getRequired(IntValue.of(key)));
        }
        public boolean has(final int key)
        {
            return this._untyped.has(IntValue.of(key));
        }
        public IntList keys()
        {
            IntList list = new IntList(this.size());
            // The boxed keys are copied straight into the IntList's untyped storage.
            this._untyped.copyKeysTo(list.getUntypedList());
            return list;
        }
        public boolean remove(final int key)
        {
            return this._untyped.remove(IntValue.of(key));
        }
        public void set(final int key, final DownloadPhase value)
        {
            this._untyped.set(IntValue.of(key), value);
        }
        public DownloadPhaseMap setThis(final int key, final DownloadPhase value)
        {
            this.set(key, value);
            // Returns this map so that set calls can be chained.
            return this;
        }
        public DownloadPhaseList values()
        {
            // The list is sized to the map's count before the values are copied in.
            DownloadPhaseList list = new DownloadPhaseList(this.size());
            this._untyped.copyValuesTo(list.getUntypedList());
            return list;
        }
        @Override
        public UntypedMap getUntypedMap()
        {
            return this._untyped;
        }
        private static Entry _new1(final DownloadPhase value, final int key)
        {
            Entry entry = new Entry();
            entry.setValue(value);
            entry.setKey(key);
            return entry;
        }
        /**
            Used in entries.
        */
        static class Entry
        {
            /**
             * The key starts at 0 until setKey runs. entries always sets it.
             */
            private int key_ = 0;
            private DownloadPhase value_;
            public final int getKey()
            {
                return this.key_;
            }
            public final DownloadPhase getValue()
            {
                // Same isDefined check as the string-keyed Entry, under the name "value".
                return CheckProperty.isDefined(this, "value", this.value_);
            }
            public final void setKey(final int value)
            {
                this.key_ = value;
            }
            public final void setValue(final DownloadPhase value)
            {
                this.value_ = value;
            }
        }
        /**
            Used in entries.
        */
        static class EntryList extends ListBase implements java.lang.Iterable<Entry>
        {
            public EntryList(int capacity)
            {
                super(capacity);
            }
            public EntryList()
            {
                this(4);
            }
            public static EntryList from(final java.util.List<Entry> values)
            {
                // Routed through share, so null elements are dropped.
                return EntryList.share(new GenericList<>(values).toAnyList());
            }
            public static EntryList of(final Entry... values)
            {
                // Capacity matches the argument count, and each argument is added unfiltered.
                EntryList result = new EntryList(values.length);
                for (Entry value : values)
                    result.add(value);

                return result;
            }
            public final EntryList copy()
            {
                return this.slice(0);
            }
            public final EntryList filter(final Function1<Entry, java.lang.Boolean> predicate)
            {
                int size_n = this.length();
                // Same cap of 4 as the other filter methods.
                if (size_n > 4)
                    size_n = 4;

                EntryList result = new EntryList(size_n);
                EntryList items = this;
                int items_n = items.length();
                for (int i_0 = 0; i_0 < items_n; i_0++)
                {
                    Entry value_0 = items.get(i_0);
                    if (predicate.call(value_0))
                        result.add(value_0);
                }

                return result;
            }
            /**
                Returns an empty list instance. This instance is a singleton, do not add items to it.
            */
            public static final EntryList empty = new EntryList(Integer.MIN_VALUE);
            public final Entry first()
            {
                return Any_as_data_CloudSyncProvider_DownloadPhaseMap_Entry.cast(this.getUntypedList().first());
            }
            public final Entry get(final int index)
            {
                return Any_as_data_CloudSyncProvider_DownloadPhaseMap_Entry.cast(this.getUntypedList().get(index));
            }
            public final boolean includes(final Entry value)
            {
                return this.indexOf(value) != -1;
            }
            public final int indexOf(final Entry value)
            {
                return this.indexOf(value, 0);
            }
            public final int indexOf(final Entry value, final int offset)
            {
                return this.getUntypedList().indexOf(value, offset);
            }
            public final void add(final Entry value)
            {
                this.getUntypedList().add(value);
            }
            public final EntryList addThis(final Entry value)
            {
                this.add(value);
                return this;
            }
            public final void addAll(final EntryList values)
            {
                this.getUntypedList().addAll(values.getUntypedList());
            }
            public final void set(final int index, final Entry value)
            {
                this.getUntypedList().set(index, value);
            }
            public final void insertAt(final int index, final Entry value)
            {
                this.getUntypedList().insertAt(index, value);
            }
            public final void insertAll(final int index, final EntryList values)
            {
                this.getUntypedList().insertAll(index, values.getUntypedList());
            }
            public static EntryList share(final ListBase items)
            {
                final UntypedList list = items.getUntypedList();
                int size_n = list.length();
                EntryList result = new EntryList(size_n);
                boolean copy_on_write = false;
                for (int i = 0; i < size_n; i++)
                {
                    java.lang.Object item = list.get(i);
                    // A null item or one of another type is left out and sets copy_on_write.
                    if (item instanceof Entry)
                    {
                        Entry value = (Entry) item;
                        result.add(value);
                    }
                    else
                    {
                        copy_on_write = true;
                    }
                }

                // The flag is passed once the whole source has been checked.
                result.shareWith(items, copy_on_write);
                return result;
            }
            public final EntryList slice(final int offset)
            {
                // Integer.MAX_VALUE as the end means through the last item.
                return this.slice(offset, Integer.MAX_VALUE);
            }
            public final EntryList slice(final int offset, final int end)
            {
                UntypedList items = this.getUntypedList();
                int start_n = items.startRange(offset);
                int end_n = items.endRange(end);
                EntryList result = new EntryList(end_n - start_n);
                result.getUntypedList().addRange(items, start_n, end_n);
                return result;
            }
            public final Entry single()
            {
                return Any_as_data_CloudSyncProvider_DownloadPhaseMap_Entry.cast(this.getUntypedList().single());
            }
            public final Entry last()
            {
                return Any_as_data_CloudSyncProvider_DownloadPhaseMap_Entry.cast(this.getUntypedList().last());
            }
            public final int lastIndexOf(final Entry value)
            {
                // Integer.MAX_VALUE starts the backward search from the end.
                return this.lastIndexOf(value, Integer.MAX_VALUE);
            }
            public final int lastIndexOf(final Entry value, final int offset)
            {
                return this.getUntypedList().lastIndexOf(value, offset);
            }
            public java.util.List<Entry> toGeneric()
            {
                return new GenericList<>(this);
            }
            @Override
            public java.util.Iterator<Entry> iterator()
            {
                // Each call creates a new GenericList wrapper to iterate over.
                return this.toGeneric().iterator();
            }
        }
    }
}
