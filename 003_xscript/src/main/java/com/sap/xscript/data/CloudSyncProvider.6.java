package com.sap.xscript.data;
import com.sap.xscript.core.Assert;
import com.sap.xscript.core.BlockingQueue;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.DoubleDefault;
import com.sap.xscript.core.DoubleMath;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.LongMath;
import com.sap.xscript.core.MutableDouble;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NumberParser;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.SystemClock;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.file.FileManager;
import com.sap.xscript.http.HttpCookies;
import com.sap.xscript.http.HttpHeaders;

/**
 * Keeps response time estimates across downloads so that later progress reports can predict the
 * remaining time.
 */
public class CloudSyncProvider implements DataSyncProvider, ClientRegistrationProvider
{
    // response time estimates from earlier downloads, keyed by phase, pass and delta/initial mode
    private DoubleMap responseTimeEstimates = new DoubleMap();

    /**
     * Orders entity sets by ascending download order.
     */
    static class DownloadOrder extends Comparer
    {
        public static final Comparer singleton = new DownloadOrder();

        public int compare(Object left, Object right)
        {
            EntitySet a = Any_as_data_EntitySet.cast(left);
            EntitySet b = Any_as_data_EntitySet.cast(right);

            return a.getDownloadOrder() - b.getDownloadOrder();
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

        final CancelToken cancelToken = (CancelToken) NullableObject.getValue(options.getCancelToken());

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
}
