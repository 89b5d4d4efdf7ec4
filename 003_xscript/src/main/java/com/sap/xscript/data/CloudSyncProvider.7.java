package com.sap.xscript.data;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.SystemEnvironment;
import com.sap.xscript.http.HttpHeaders;

/**
 * Keeps download queries as entities in the offline store's download query set, and records which
 * entity sets belong to download groups and phases.
 */
public class CloudSyncProvider implements DataSyncProvider, ClientRegistrationProvider {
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
        EntitySet entitySet = (EntitySet) NullableObject.getValue(query.getEntitySet());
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
            Property expandProperty = (Property) NullableObject.getValue(expandPath.getRootProperty());
            EntitySet childEntitySet = entitySet.getPathBindings().get(expandProperty.getName());
            if (childEntitySet == null) {
                throw DataServiceException.withMessage(CharBuffer.join4(CharBuffer.join4("Cannot define download query '", name, "' with expand item '", ObjectFunction.toString(expandItem.getPath())), "' (cannot find navigation property binding in entity set '", entitySet.getLocalName(), "')."));
            }
            EntitySet childSet = (EntitySet) NullableObject.getValue(childEntitySet);
            EntityType childType = childSet.getEntityType();

            // The partner must be a single-valued property on the child type. Parent filters are
            // rewritten as paths through it, which only works when each child has one parent.
            partnerPath = expandProperty.getPartnerPath();
            Property partnerProperty = partnerPath == null ? null : childType.getPropertyMap().get(NullableString.getValue(partnerPath));
            if (partnerProperty == null) {
                throw DataServiceException.withMessage(CharBuffer.join6(CharBuffer.join4("Cannot define download query '", name, "' with expand item '", ObjectFunction.toString(expandItem.getPath())), "' because navigation property ", expandProperty.getQualifiedName(), " has ", partnerPath == null ? "no" : "a non-simple", " partner."));
            }
            Property partner = (Property) NullableObject.getValue(partnerProperty);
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
}
