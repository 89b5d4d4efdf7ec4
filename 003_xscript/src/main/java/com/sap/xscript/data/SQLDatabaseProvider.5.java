package com.sap.xscript.data;
import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.DecimalFunction;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntegerFunction;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.NullableLong;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.http.HttpHeaders;

/**
 * SQL-backed data service provider. It expands navigation properties by running follow-up queries
 * against the bound entity set, and it generates key values. All auto* options start out true.
 */
public class SQLDatabaseProvider implements DataServiceProvider
{
  private boolean autoGenerateKeys_ = true;
  private boolean autoBindEntities_ = true;
  private boolean autoUnbindEntities_ = true;
  private boolean autoCreateParents_ = true;
  private boolean autoCreateChildren_ = true;
  private boolean autoDeleteChildren_ = true;
  private boolean autoExpandItems_ = true;

  /**
   * Fills one navigation property of the entity. If the property has its own referential
   * constraints, this entity holds the foreign keys, which are matched against the target's
   * principal properties. Otherwise the partner's constraints are used the other way round. The
   * filter, select, expand and sort items of the expand query are changed while it runs and are
   * restored before each return.
   */
  public void expandItem(EntityValue entity, ExpandItem item)
  {
    // A local entity that already has a positive system key is returned unchanged.
    if (entity.isLocal() && entity.getSystemKey() > 0)
      return;
    EntitySet entitySet = entity.getEntitySet();
    EntityType entityType = entitySet.getEntityType();
    Property property = item.toProperty();
    if (property != null)
    {
      if (property.getType().isStream()) return;
      EntitySet boundToEntitySet = entitySet.getBinding(property.getName());
      EntityType boundToEntityType = boundToEntitySet.getEntityType();
      DataQuery expandQuery = Default_new_DataQuery.ifNull(item.getQuery());
      // deferred expand flag
      boolean deferExpand = (expandQuery.getSystemFlags() & 0x400) != 0;
      expandQuery.from(boundToEntitySet);

      StringMap referentialConstraints = property.getReferentialConstraintsIncludingNavigationKeyPaths();
      if (referentialConstraints.size() != 0)
      {
        // Each where() call below narrows the query in place, because its result is ignored. The
        // saved filter is put back on every exit, including the early return for a null foreign
        // key.
        QueryFilter savedFilter = expandQuery.getQueryFilter();
        {
          StringMap.EntryList dependent_principal_list = referentialConstraints.entries();
          int dependent_principal_count = dependent_principal_list.length();
          for (int dependent_principal_index = 0; dependent_principal_index < dependent_principal_count; dependent_principal_index += 1)
          {
            StringMap.Entry dependent_principal = dependent_principal_list.get(dependent_principal_index);
            String dependent = dependent_principal.getKey();
            String principal = dependent_principal.getValue();
            Property dependentProperty = entityType.getProperty(dependent);
            Property principalProperty = boundToEntityType.getProperty(principal);

            DataValue foreignKey = entity.getDataValue(dependentProperty);
            // A null foreign key means nothing can match, so the property gets an empty typed list
            // or null without a query. Conditions already added for earlier pairs are dropped by
            // restoring the filter.
            if (foreignKey == null)
            {
              if (property.isCollection())
                property.setEntityList(entity, new EntityValueList().withType(property.getType()));
              else
                property.setNullableEntity(entity, null);
              expandQuery.setQueryFilter(savedFilter);
              return;
            }
            Ignore.valueOf_any(expandQuery.where(principalProperty.equal(foreignKey)));
          }
        }

        // These are saved before prepareForPaging, which can adjust them. The caller's items are
        // restored once the result is stored.
        SelectItemList savedSelectItems = expandQuery.getSelectItems();
        ExpandItemList savedExpandItems = expandQuery.getExpandItems();
        SortItemList savedSortItems = expandQuery.getSortItems();

        if (property.isCollection() && expandQuery.getPageSize() != null)
        {
          prepareForPaging(expandQuery);
        }

        QueryResult result = deferExpand
            ? DataInternal.queryResult(expandQuery, deferredExpand(expandQuery))
            : DataInternal.queryResult(expandQuery, executeQuery(expandQuery));
        if (property.isCollection())
        {
          EntityValueList resultList = result.getEntityList();
          if (expandQuery.getPageSize() != null)
          {
            // The unadjusted select and expand items are put back before the next link is built,
            // so the link carries the caller's items rather than the paging adjustments.
            expandQuery.setSelectItems(expandQuery.getUnadjustedSelectItems());
            expandQuery.setExpandItems(expandQuery.getUnadjustedExpandItems());
            prepareNextLink(expandQuery, resultList);
          }
          property.setEntityList(entity, resultList);
        }
        else
        {
          // expanded reference property had no value in database
          EntityValue target = result.getOptionalEntity();
          // When a non-nullable single-valued property has no row, it gets a new entity of the
          // bound type with default values. Its principal properties are copied from this entity's
          // non-null foreign keys. A nullable property simply gets null.
          if (target == null && !property.isNullable())
          {
            EntityValue newTarget = EntityValue.ofType(boundToEntityType);
            newTarget.setDefaultValues();
            {
              StringMap.EntryList pairs = referentialConstraints.entries();
              int pairCount = pairs.length();
              for (int pairIndex = 0; pairIndex < pairCount; pairIndex += 1)
              {
                StringMap.Entry pair = pairs.get(pairIndex);
                String dependentName = pair.getKey();
                String principalName = pair.getValue();
                Property dependentProp = entityType.getProperty(dependentName);
                Property principalProp = boundToEntityType.getProperty(principalName);
                DataValue foreignValue = entity.getDataValue(dependentProp);
                if (foreignValue != null)
                {
                  newTarget.setDataValue(principalProp, foreignValue);
                }
              }
            }
            property.setEntity(entity, newTarget);
          }
          else
          {
            property.setNullableEntity(entity, target);
          }
        }
        expandQuery.setQueryFilter(savedFilter);
        expandQuery.setSelectItems(savedSelectItems);
        expandQuery.setExpandItems(savedExpandItems);
        expandQuery.setSortItems(savedSortItems);

        return;
      }

      // With no partner the map stays empty, and control falls through to the final check. With a
      // partner, its dependent names belong to the bound type and its principal names to this
      // entity's type.
      String partner = property.getPartnerPath();
      if (partner != null)
      {
        Property partnerProperty = boundToEntityType.getProperty(partner);
        referentialConstraints = partnerProperty.getReferentialConstraintsIncludingNavigationKeyPaths();
      }

      if (referentialConstraints.size() != 0)
      {
        QueryFilter savedFilter = expandQuery.getQueryFilter();
        {
          StringMap.EntryList pairs = referentialConstraints.entries();
          int pairCount = pairs.length();
          for (int pairIndex = 0; pairIndex < pairCount; pairIndex += 1)
          {
            StringMap.Entry pair = pairs.get(pairIndex);
            String dependentName = pair.getKey();
            String principalName = pair.getValue();
            Property dependentProp = boundToEntityType.getProperty(dependentName);
            Property principalProp = entityType.getProperty(principalName);

            DataValue foreignValue = entity.getDataValue(principalProp);
            // A null principal value on this side means no dependents can match, so this exit
            // mirrors the one above.
            if (foreignValue == null)
            {
              if (property.isCollection())
                property.setEntityList(entity, new EntityValueList().withType(property.getType()));
              else
                property.setNullableEntity(entity, null);
              expandQuery.setQueryFilter(savedFilter);
              return;
            }

            Ignore.valueOf_any(expandQuery.where(dependentProp.equal(foreignValue)));
          }
        }

        // A key in the expand path narrows the result to that one target. getRequired expects
        // every key name to be present in the map.
        EntityKey expandKey = item.getPath().getEntityKey();
        if (expandKey != null)
        {
          StringList key_list = expandKey.getMap().keys();
          int key_count = key_list.length();
          for (int key_index = 0; key_index < key_count; key_index += 1)
          {
            String key = key_list.get(key_index);
            Property keyProperty = boundToEntityType.getProperty(key);
            Ignore.valueOf_any(expandQuery.where(keyProperty.equal(expandKey.getMap().getRequired(key))));
          }
        }

        SelectItemList savedSelectItems = expandQuery.getSelectItems();
        ExpandItemList savedExpandItems = expandQuery.getExpandItems();
        SortItemList savedSortItems = expandQuery.getSortItems();
        if (property.isCollection() && expandQuery.getPageSize() != null)
        {
          prepareForPaging(expandQuery);
        }

        QueryResult result = deferExpand
            ? DataInternal.queryResult(expandQuery, deferredExpand(expandQuery))
            : DataInternal.queryResult(expandQuery, executeQuery(expandQuery));

        if (property.isCollection())
        {
          EntityValueList resultList = result.getEntityList();
          if (expandQuery.getPageSize() != null)
          {
            expandQuery.setSelectItems(expandQuery.getUnadjustedSelectItems());
            expandQuery.setExpandItems(expandQuery.getUnadjustedExpandItems());
            prepareNextLink(expandQuery, resultList);
          }
          property.setEntityList(entity, resultList);
        }
        else
        {
          // expanded reference property had no value in database
          EntityValue target = result.getOptionalEntity();
          // Same fallback as above, except the values go into the new target's dependent
          // properties.
          if (target == null && !property.isNullable())
          {
            EntityValue newTarget = EntityValue.ofType(boundToEntityType);
            newTarget.setDefaultValues();
            {
              StringMap.EntryList pairs = referentialConstraints.entries();
              int pairCount = pairs.length();
              for (int pairIndex = 0; pairIndex < pairCount; pairIndex += 1)
              {
                StringMap.Entry pair = pairs.get(pairIndex);
                String dependentName = pair.getKey();
                String principalName = pair.getValue();
                Property dependentProp = boundToEntityType.getProperty(dependentName);
                Property principalProp = entityType.getProperty(principalName);
                DataValue foreignValue = entity.getDataValue(principalProp);
                if (foreignValue != null)
                {
                  newTarget.setDataValue(dependentProp, foreignValue);
                }
              }
            }
            property.setEntity(entity, newTarget);
          }
          else
          {
            property.setNullableEntity(entity, target);
          }
        }

        expandQuery.setQueryFilter(savedFilter);
        expandQuery.setSelectItems(savedSelectItems);
        expandQuery.setExpandItems(savedExpandItems);
        expandQuery.setSortItems(savedSortItems);

        return;
      }
    }

    // With no usable constraints, only sets downloaded without delta links return quietly. Every
    // other case is a 501.
    if (entitySet.getDownloadWithoutDeltaLinks()) return;

    throw DataServiceException.withStatus(501
        , CharBuffer.join2(CharBuffer.join4("No foreign keys are available for the default implementation of expandItem ("
            , entity.getEntitySet().getResourcePath(), "/"
            , ObjectFunction.toString(item.getPath())), ").")).safe();
  }

  /**
   * Applies every expand item to a single entity, an entity list, or any other list, where
   * non-entity elements are skipped. The outer loop runs over items, so each item finishes for all
   * entities before the next item starts. A null result skips expansion, but the offline step
   * still runs and receives null.
   */
  public void expandItems(DataQuery query, DataValue result)
  {
    if (result != null)
    {
      ExpandItemList items = query.getExpandItems();
      if (items != null)
      {
        int item_count = items.length();
        for (int item_index = 0; item_index < item_count; item_index += 1)
        {
          ExpandItem item = items.get(item_index);
          if (result instanceof EntityValue)
          {
            EntityValue entityResult = (EntityValue) result;
            expandItem(entityResult, item);
          }
          else if (result instanceof EntityValueList)
          {
            EntityValueList listResult = (EntityValueList) result;
            int entity_count = listResult.length();
            for (int entity_index = 0; entity_index < entity_count; entity_index += 1)
            {
              EntityValue entity = listResult.get(entity_index);
              expandItem(entity, item);
            }
          }
          else if (result instanceof ListBase)
          {
            ListBase listBaseResult = (ListBase) result;
            UntypedList maybeEntity_list = listBaseResult.getUntypedList();
            int maybeEntity_count = maybeEntity_list.length();
            for (int maybeEntity_index = 0; maybeEntity_index < maybeEntity_count; maybeEntity_index += 1)
            {
              Object maybeEntity = maybeEntity_list.get(maybeEntity_index);
              if (maybeEntity instanceof EntityValue)
              {
                EntityValue entityValue = (EntityValue) maybeEntity;
                expandItem(entityValue, item);
              }
            }
          }
        } // end for each expand item
      } // end if expand items
    }

    // offline expand flag
    if ((query.getSystemFlags() & 0x80000) != 0)
    {
      CloudSyncProvider offlineProvider = CloudSyncProvider.getCurrent();
      if (offlineProvider != null)
      {
        offlineProvider.offlineExpandItems(query, result);
      }
    }
  }

  @Override
  public CsdlDocument fetchMetadata(HttpHeaders headers, RequestOptions options)
  {
    Ignore.valueOf_any(headers);
    Ignore.valueOf_any(options);
    // This provider always throws here, because it has no metadata to fetch.
    throw getException(null, "SQLDatabaseProvider cannot fetch metadata.");
  }

  /**
   * Finds the old DDL statement for the same object by looking at first lines only. Sequences
   * compare the text after " sequence ", and tables the text after " table ". Indexes need both
   * names to match: "create index ix1 on orders" gives index "ix1" and table "orders". An alter
   * table statement matches only on exact equality of the whole statement. Any other statement, or
   * no match, returns null.
   */
  private String findOldEquivalent(String newStatement, StringList oldStatements)
  {
    String newFirstLine = StringFunction.beforeFirst(newStatement, "\n");
    if (isCreateSequence(newFirstLine))
    {
      String newSequenceName = StringFunction.afterFirst(newFirstLine, " sequence ");
      int oldStatement_count = oldStatements.length();
      for (int oldStatement_index = 0; oldStatement_index < oldStatement_count; oldStatement_index += 1)
      {
        String oldStatement = oldStatements.get(oldStatement_index);
        String oldFirstLine = StringFunction.beforeFirst(oldStatement, "\n");
        if (isCreateSequence(oldFirstLine))
        {
          String oldSequenceName = StringFunction.afterFirst(oldFirstLine, " sequence ");
          if (StringOperator.equal(oldSequenceName, newSequenceName))
            return oldStatement;
        }
      }
      return null;
    }

    if (isCreateTable(newFirstLine))
    {
      String newTableName = StringFunction.afterFirst(newFirstLine, " table ");
      int oldStatement_count = oldStatements.length();
      for (int oldStatement_index = 0; oldStatement_index < oldStatement_count; oldStatement_index += 1)
      {
        String oldStatement = oldStatements.get(oldStatement_index);
        String oldFirstLine = StringFunction.beforeFirst(oldStatement, "\n");
        if (isCreateTable(oldFirstLine))
        {
          String oldTableName = StringFunction.afterFirst(oldFirstLine, " table ");
          if (StringOperator.equal(oldTableName, newTableName))
            return oldStatement;
        }
      }
      return null;
    }

    if (isCreateIndex(newFirstLine))
    {
      String newIndexName = StringFunction.beforeFirst(StringFunction.afterFirst(newFirstLine, " index "), " on ");
      String newTableName = StringFunction.afterFirst(newFirstLine, " on ");
      int oldStatement_count = oldStatements.length();
      for (int oldStatement_index = 0; oldStatement_index < oldStatement_count; oldStatement_index += 1)
      {
        String oldStatement = oldStatements.get(oldStatement_index);
        String oldFirstLine = StringFunction.beforeFirst(oldStatement, "\n");
        if (isCreateIndex(oldFirstLine))
        {
          String oldIndexName = StringFunction.beforeFirst(StringFunction.afterFirst(oldFirstLine, " index "), " on ");
          String oldTableName = StringFunction.afterFirst(oldFirstLine, " on ");
          if (StringOperator.equal(oldTableName, newTableName) && StringOperator.equal(oldIndexName, newIndexName))
            return oldStatement;
        }
      }
      return null;
    }

    if (isAlterTable(newStatement))
    {
      int oldStatement_count = oldStatements.length();
      for (int oldStatement_index = 0; oldStatement_index < oldStatement_count; oldStatement_index += 1)
      {
        String oldStatement = oldStatements.get(oldStatement_index);
        if (StringOperator.equal(oldStatement, newStatement))
          return oldStatement;
      }
      return null;
    }

    return null;
  }

  /**
   * Only a single-step property path with no parent is supported, and anything else throws. The
   * outer entity is either built locally from the offline key or loaded by entity key. If no
   * entity is found for the key, the result holds null.
   */
  QueryResult findWithPath(DataQuery query)
  {
    DataPath propertyPath = query.getPropertyPath();
    Assert.isTrue(propertyPath != null, "" +
        "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/service/ServiceProvider_findWithPath.xs:8:5");
    DataPath resolvedPath = (DataPath) NullableObject.getValue(propertyPath);
    if (resolvedPath.getParentPath() == null && resolvedPath.getDefinedProperty() != null)
    {
      Property property = (Property) NullableObject.getValue(resolvedPath.getDefinedProperty());
      EntitySet entitySet = query.getEntitySet();
      if (entitySet == null)
        throw DataQueryException.withMessage("Missing entity set in query with property path.").safe();
      EntitySet resolvedEntitySet = (EntitySet) NullableObject.getValue(entitySet);
      EntityKey entityKey = query.getEntityKey();
      EntityValue outerEntity = null;

      Long offlineKey = query.getOfflineKey();
      if (offlineKey != null)
      {
        long offlineKeyValue = NullableLong.getValue(offlineKey);
        EntityType entityType = resolvedEntitySet.getEntityType();
        // The entity is marked as existing and local, with the system key and default keys set, so
        // expansion can address it without a database read.
        EntityValue keyedEntity = EntityValue.ofType(entityType).inSet(resolvedEntitySet);
        keyedEntity.setNew(false);
        keyedEntity.setLocal(true);
        keyedEntity.setSystemKey(offlineKeyValue);
        DataInternal.setDefaultKeys(keyedEntity);
        outerEntity = keyedEntity;
      }
      else
      {
        if (entityKey == null)
          throw DataQueryException.withMessage("Missing entity key in query with property path.").safe();
        QueryResult outerResult = executeQuery(new DataQuery().from(resolvedEntitySet).withKey(entityKey));
        EntityValue maybeEntity = outerResult.getOptionalEntity();
        if (maybeEntity == null)
          return new QueryResult(query, null);
        outerEntity = maybeEntity;
      }
      EntityValue outerEntityValue = (EntityValue) NullableObject.getValue(outerEntity);
      try
      {
        // These are cleared so the query can serve as the nested query of the expand. The finally
        // block restores them even when expansion throws.
        query.setPropertyPath(null);
        query.setEntitySet(null);
        query.setEntityKey(null);
        DataQuery innerQuery = new DataQuery().expandWithQuery(property, query);
        // The offline expand flag is copied to the inner query so that expandItems passes it on to
        // the offline provider.
        if ((query.getSystemFlags() & 0x80000) != 0)
          innerQuery.setSystemFlags(innerQuery.getSystemFlags() | 0x80000);
        expandItems(innerQuery, outerEntityValue);
        DataValue innerResult = outerEntityValue.getDataValue(property);
        return new QueryResult(query, innerResult);
      }
      finally
      {
        query.setPropertyPath(resolvedPath);
        query.setEntitySet(resolvedEntitySet);
        query.setEntityKey(entityKey);
      }
    }
    throw DataQueryException.withMessage(
        CharBuffer.join2("Unsupported property path for query: ", ObjectFunction.toString(resolvedPath)));
  }

  /**
   * Builds a weak entity tag. For example, version 42 gives W/"42".
   */
  String formatEntityTag(long version)
  {
    // weak entity tag
    return CharBuffer.join2(CharBuffer.join2("W/\"", LongFunction.toString(version)), "\"");
  }

  void generateKey(EntityValue entity)
  {
    generateKey(entity, null);
  }

  /**
   * With no property, keys are generated for every key property in order. With a property,
   * non-generated keys are ignored. Under auto-generation, an existing value is discarded unless
   * client keys are allowed and the value is neither "" nor "0".
   */
  void generateKey(EntityValue entity, Property property)
  {
    SQLDatabaseSchema schema = schemaRequired();
    if (property != null)
    {
      if (!property.isGeneratedKey()) return;
      if (getAutoGenerateKeys() && entity.getEntitySet().getGeneratedKey() && entity.hasDataValue(property))
      {
        if (getUseClientProvidedKeys())
        {
          String keyString = NullableObject.toString(entity.getDataValue(property));
          if (keyString.length() != 0 && StringOperator.notEqual(keyString, "0"))
          {
            // keep the key provided by the client
            entity.setUseClientGeneratedKey(true);
            return;
          }
        }
        entity.unsetDataValue(property);
      }

      validateKeyFacets(property);

      // The codes written with setString, setBinary or setGuid always get a random GUID, even when
      // the schema can read keys back after insert.
      int tc = property.getType().getCode();
      switch (tc)
      {
      case 1:
        property.setString(entity, GuidValue.random().toString());
        return;

      case 2:
        property.setBinary(entity, GuidValue.random().toBinary());
        return;

      case 17:
        property.setGuid(entity, GuidValue.random());
        return;
      }

      // The remaining key types are left unset, so the database assigns them on insert and the key
      // generator is never consulted.
      if (schema.getCanGetKeyAfterInsert())
      {
        return;
      }

      SQLKeyGenerator keyGenerator = getKeyGenerator();
      switch (tc)
      {
      case 7:
        if (keyGenerator != null)
        {
          int key = keyGenerator.generateIntKey();
          property.setInt(entity, key);
          return;
        }
        break;

      case 8:
        if (keyGenerator != null)
        {
          long key = keyGenerator.generateLongKey();
          property.setLong(entity, key);
          return;
        }
        break;

      // This code and the next take a long from the generator and convert it with IntegerFunction
      // and DecimalFunction.
      case 9:
        if (keyGenerator != null)
        {
          long key = keyGenerator.generateLongKey();
          property.setInteger(entity, IntegerFunction.fromLong(key));
          return;
        }
        break;

      case 10:
        if (keyGenerator != null)
        {
          long key = keyGenerator.generateLongKey();
          property.setDecimal(entity, DecimalFunction.fromLong(key));
          return;
        }
        break;
      }

      // This is also reached when a generator exists but the type code is not one of the cases
      // above. The extra text appears only when no generator is configured.
      String maybeNotConfigured = (keyGenerator == null ? " No key generator is configured." : "");
      throw getException(null, CharBuffer.join3(
          CharBuffer.join4("Cannot generate value for key property '", property.getQualifiedName(), "' of type '", ObjectFunction.toString(property.getType())), "'.", maybeNotConfigured));
    }
    else
    {
      EntityType entityType = entity.getEntityType();
      PropertyList keyProperties = entityType.getKeyProperties();
      int keyPropertyCount = keyProperties.length();
      for (int keyPropertyIndex = 0; keyPropertyIndex < keyPropertyCount; keyPropertyIndex += 1)
      {
        Property keyProperty = keyProperties.get(keyPropertyIndex);
        generateKey(entity, keyProperty);
      }
    }
  }

  /**
   * When the flag bit is set, the existing link's tag is kept, so the media tag does not change.
   * Otherwise a fresh tag is generated.
   */
  private String generateMediaETag(EntityValue forEntity, StreamLink withLink)
  {
    if ((forEntity.getSystemFlags() & 0x20000000) != 0)
    {
      // Return the entity tag of the existing media link
      return withLink.getEntityTag();
    }
    return DataInternal.generateETag();
  }

  public final boolean getAutoBindEntities()
  {
    return autoBindEntities_;
  }

  public final boolean getAutoCreateChildren()
  {
    return autoCreateChildren_;
  }

  public final boolean getAutoCreateParents()
  {
    return autoCreateParents_;
  }

  public final boolean getAutoDeleteChildren()
  {
    return autoDeleteChildren_;
  }

  public final boolean getAutoExpandItems()
  {
    return autoExpandItems_;
  }

  public final boolean getAutoGenerateKeys()
  {
    return autoGenerateKeys_;
  }

  public final boolean getAutoUnbindEntities()
  {
    return autoUnbindEntities_;
  }
}
