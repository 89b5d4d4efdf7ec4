/*
 * Builds the FROM clause and WHERE conditions of a SQL select over an entity set as a tree of
 * table accesses. selectFrom creates the root node, and getTableForDataPath adds child nodes, one
 * join per navigation property a data path walks through. Every node takes its alias "t<n>" from a
 * counter kept on the root, so aliases are unique across the whole tree and column references
 * qualified with them are unambiguous. sqlFromClause walks the tree depth-first, emitting the
 * root's "from" and then each child's stored join text, so all joins must be created before it is
 * called. sqlFilter appends offline-key conditions chosen by query flags, the caller's filter and
 * an explicit offline-key test, each joined through SQLStatementBuilder.andWhere, while parameters
 * are collected in placeholder order.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableLong;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.csdl.CsdlDocument;

class SQLTableAccess
  {

    /**
     * Builds one node of the join tree; a null tableOrView fails with a DataQueryException naming
     * context, which newTableAccess passes as the entity set's qualified name.
     */
    private SQLTableAccess(SQLDatabaseProvider db, DataQuery query, EntitySet es, String context, 
        String schema, String tableOrView, boolean isDelta, SQLTableAccess joined/*can be null*/)
      {
        setProvider(db);
        setQuery(query);
        setMetadata(db.getMetadata());
        this.entitySet = es;
        this.schema = schema;
        if (tableOrView == null)
          {
            throw DataQueryException.withMessage(CharBuffer.join2(context, " has no associated table")).safe();
          }
        this.tableOrView = tableOrView;
        this.isDeltaView = isDelta;

        // The parent link must be set before the alias is taken below, because nextAliasID follows
        // it to the root's counter.
        this.joinedParent = joined;
        setJoinedChildren(new SQLTableAccessList());
        // The counter starts at 1, so the root is "t1"; on child nodes this value is never read,
        // since their aliases come from the root.
        nextID = 1;
        correlationName = CharBuffer.join2("t", IntFunction.toString(nextAliasID()));
        setReferencedColumnsWithTracking(new StringSet());
        hasReferencedColumnWithoutTracking = false;
      }

    /**
     * Appends "<isDeleted column> = <literal true>" for this node, then recurses into each child,
     * writing " and " before a child that has an entity set.
     */
    private void checkIsDeleted(CharBuffer sql)
      {
        if (entitySet != null)
          {
            SQLDatabaseSchema schema = getProvider().schemaRequired();
            sql.append(sqlSystemColumnReference(getProvider().getStorageOptions().isDeletedColumn()));
            sql.append(CharBuffer.join2(" = ", schema.getLiteralTrue()));
          }
        SQLTableAccessList joinedTables = getJoinedChildren();
        int joinedTableCount = joinedTables.length();
        for (int joinedTableIndex = 0; joinedTableIndex < joinedTableCount; joinedTableIndex++)
          {
            SQLTableAccess joinedTable = joinedTables.get(joinedTableIndex);
            if (joinedTable.entitySet!=null)
              {
                sql.append(" and ");
              }
            joinedTable.checkIsDeleted(sql);
          }
      }

    /**
     * Appends comparisons of tracking columns against lastDeltaQueryTime, using ">=?" when
     * modifiedAfter is set and "<=?" otherwise. The top level, or a node that has referenced an
     * untracked column, uses getChangeTrackingColumn; other nodes test one individual tracking
     * column per tracked column. Children are joined with " or " and recursed with topLevel false.
     */
    private void checkModificationTime(CharBuffer sql, GlobalDateTime lastDeltaQueryTime, ParameterList parameters, boolean modifiedAfter, boolean topLevel)
      {
        if (entitySet != null)
          {
            if (!topLevel && (!hasReferencedColumnWithoutTracking))
              {
                SQLDatabaseSchema schema = getProvider().schemaRequired();
                boolean isFirst = true;
                StringList columns = getReferencedColumnsWithTracking().values();
                int columnCount = columns.length();
                for (int index = 0; index < columnCount; index++)
                  {
                    String column = columns.get(index);
                    if (!isFirst)
                      {
                        sql.append(" or ");
                        isFirst = false;
                      }
                    sql.append(sqlSystemColumnReference(schema.getIndividualTrackingColumn(column, getProvider())));
                    sql.append(modifiedAfter ? ">=?" : "<=?");
                    // Each comparison adds its parameter right after writing its "?", keeping the
                    // parameter list in the same order as the placeholders.
                    Parameter timeParameter = newParameter("lastDownload", BasicType.GLOBAL_DATE_TIME, lastDeltaQueryTime);
                    parameters.add(timeParameter);
                  }
              }
            else
              {
                sql.append(sqlSystemColumnReference(getChangeTrackingColumn()));
                sql.append(modifiedAfter ? ">=?" : "<=?");
                Parameter timeParameter = newParameter("lastDownload", BasicType.GLOBAL_DATE_TIME, lastDeltaQueryTime);
                parameters.add(timeParameter);
              }
          }
        SQLTableAccessList joinedTables = getJoinedChildren();
        int joinedTableCount = joinedTables.length();
        for (int joinedTableIndex = 0; joinedTableIndex < joinedTableCount; joinedTableIndex++)
          {
            SQLTableAccess joinedTable = joinedTables.get(joinedTableIndex);
            if (joinedTable.entitySet!=null)
              {
                sql.append(" or ");
              }
            joinedTable.checkModificationTime(sql, lastDeltaQueryTime, parameters, modifiedAfter, false);
          }
      }

    /**
     * Writes nothing and passes whereCount through, so the caller's WHERE/AND numbering is
     * unaffected.
     */
    private int clientFilter(CharBuffer sql, ParameterList parameters, int whereCount)
      {
        Ignore.valueOf_any(sql);
        Ignore.valueOf_any(parameters);
        return whereCount;
      }

    /**
     * Counts the nodes with an entity set in this subtree, e.g. a root with two joins, one of
     * which has its own join, gives 4.
     */
    private int countReferencedEntitySets()
      {
        int count = 0;
        if (entitySet != null)
          {
            ++count;
          }
        
        SQLTableAccessList joinedTables = getJoinedChildren();
        int joinedTableCount = joinedTables.length();
        for (int joinedTableIndex = 0; joinedTableIndex < joinedTableCount; joinedTableIndex++)
          {
            SQLTableAccess joinedTable = joinedTables.get(joinedTableIndex);
            count += joinedTable.countReferencedEntitySets();
          }
        return count;
      }

    private String getChangeTrackingColumn()
      {
        throw DataQueryException.withMessage("Invalid usage of getChangeTrackingColumn()").safe();
      }

    private SQLTableAccess getChangeTrackingTable()
      {
        if (isDeltaView)
          {
            return this;
          }
        return this;
      }

    private String getDeleteTrackingColumn()
      {
        throw DataQueryException.withMessage("Invalid usage of getDeleteTrackingColumn()").safe();
      }

    private SQLTableAccess getDeleteTrackingTable()
      {
        if (isDeltaView)
          {
            return this;
          }
        return this;
      }

    /**
     * Returns the filter when hasTrackDownloads, currently fixed at false, is true or when
     * QueryInternal.immutableFilter accepts it; otherwise it returns null.
     */
    private QueryFilter getImmutableFilter(EntityType entityType, QueryFilter queryFilter)
      {
        if (hasTrackDownloads() || QueryInternal.immutableFilter(entityType, queryFilter))
          {
            return queryFilter;
          }
        else
          {
            return null;
          }
      }

    private final SQLTableAccessList getJoinedChildren()
      {
        return CheckProperty.isDefined(this, "joinedChildren", joinedChildren_);
      }

    private final CsdlDocument getMetadata()
      {
        return CheckProperty.isDefined(this, "metadata", metadata_);
      }

    /**
     * Complement of getImmutableFilter: a non-null filter is returned by exactly one of the two
     * methods, and a null filter yields null from both.
     */
    private QueryFilter getMutableFilter(EntityType entityType, QueryFilter queryFilter)
      {
        if (getImmutableFilter(entityType, queryFilter) == null)
          {
            return queryFilter;
          }
        else
          {
            return null;
          }
      }

    private final SQLDatabaseProvider getProvider()
      {
        return CheckProperty.isDefined(this, "provider", provider_);
      }

    private final DataQuery getQuery()
      {
        return CheckProperty.isDefined(this, "query", query_);
      }

    private final StringSet getReferencedColumnsWithTracking()
      {
        return CheckProperty.isDefined(this, "referencedColumnsWithTracking", referencedColumnsWithTracking_);
      }

    /**
     * Resolves the parent path first, recursively, so table is the node holding the parent path's
     * property. A plain property resolves to that node. A navigation property resolves to a joined
     * child, which is reused if it already exists and created otherwise. Example: for "a/b" with
     * "a" a navigation property, resolving "a" creates join t2 under the root and "b" returns t2;
     * a later "a/c" reuses t2 instead of joining again.
     */
    public SQLTableAccess getTableForDataPath(DataPath path)
      {
        DataPath parentPath = path.getParentPath();
        SQLTableAccess table = this;
        if (parentPath != null)
          {
            table = getTableForDataPath(parentPath);
          }
        Property property = path.getDefinedProperty();
        EntitySet entitySet = table.entitySet;
        // A path with no defined property, or a node without an entity set, cannot be mapped to
        // columns.
        if (property == null || entitySet == null)
          {
            throw DataQueryException.withMessage(CharBuffer.join2("Cannot build SQL query for data path.  ", path.toString())).safe();
          }
        if (!property.isNavigation())
          {
            return table;
          }
        
        // The referential constraints supply the ON condition; without them no join can be built.
        StringMap constraints = property.getReferentialConstraints();
        if (constraints.size() == 0)
          {
            throw DataQueryException.withMessage(CharBuffer.join2("Cannot build SQL query for navigation property.  ", property.toString())).safe();
          }
        // Reuse an existing join for the same navigation property
        SQLTableAccessList parts = table.getJoinedChildren();
        int partCount = parts.length();
        for (int partIndex = 0; partIndex < partCount; partIndex++)
          {
            SQLTableAccess part = parts.get(partIndex);
            if (part.parentNavProp != null)
              {
                if (NullableObject.hasValue(part.parentNavProp, property))
                  {
                    return part;
                  }
              }
          }
        
        // The join target is the entity set bound to this navigation property by name in the
        // current set's path bindings.
        EntitySet newEntitySet = entitySet.getPathBindings().get(property.getName());
        if (newEntitySet == null)
          {
            throw DataQueryException.withMessage(CharBuffer.join2("Cannot build SQL query for data path.  ", path.toString())).safe();
          }
        // The new node's parent is table, not this, so its alias still comes from the root
        // counter, e.g. t2, then t3.
        SQLTableAccess newTableAccess = SQLTableAccess.newTableAccess(getProvider(), getQuery(), newEntitySet, table);
        newTableAccess.parentNavProp = property;
        // A nullable navigation becomes a left outer join, so parent rows without a related row
        // are kept. The text is "\n[left outer ]join <schema.table> <alias> on".
        String joinClause = CharBuffer.join7("\n", property.isNullable() ? "left outer " : "", "join ", newTableAccess.sqlTableReference(), " ", newTableAccess.correlationName, " on");
        int columnCount = 0;
        StringMap.EntryList entries = constraints.entries();
        int entryCount = entries.length();
        // Each entry maps a dependent property (key) of the parent set to a principal property
        // (value) of the target. Two entries give, for example, "on t1.A = t2.X and t1.B = t2.Y",
        // where A, B, X and Y are the properties' columns.
        for (int entryIndex = 0; entryIndex < entryCount; entryIndex++)
          {
            StringMap.Entry entry = entries.get(entryIndex);
            String dependent = entry.getKey();
            String principal = entry.getValue();
            if (columnCount > 0)
              {
                joinClause = CharBuffer.join2(joinClause, " and");
              }
            ++columnCount;
            Property depColumn = entitySet.getEntityType().getProperty(dependent);
            Property priColumn = newEntitySet.getEntityType().getProperty(principal);
            joinClause = CharBuffer.join5(joinClause, " ", table.sqlPropertyReference(depColumn), " = ", newTableAccess.sqlPropertyReference(priColumn));
          }
        newTableAccess.joinClause = joinClause;
        // Adding the node under table is what makes sqlFromClause emit this join after its
        // parent's clause.
        table.getJoinedChildren().add(newTableAccess);
        return newTableAccess;
      }

    private boolean hasTrackDownloads()
      {
        return false;
      }

    private int localeFilter(CharBuffer sql, ParameterList parameters, int whereCount)
      {
        Ignore.valueOf_any(sql);
        Ignore.valueOf_any(parameters);
        return whereCount;
      }

    /**
     * The entity set's own schema overrides the storage options' schema name, and nodes built here
     * are never delta views.
     */
    private static SQLTableAccess newTableAccess(SQLDatabaseProvider db, DataQuery query, EntitySet es, SQLTableAccess joined/*can be null*/)
      {
        String tableOrView = es.getTable();
        String schema = db.getStorageOptions().getSchemaName();
        if (es.getSchema() != null)
          {
            schema = es.getSchema();
          }
        boolean isDeltaView = false;

        return new SQLTableAccess(db, query, es, es.getQualifiedName(), schema, tableOrView, isDeltaView, joined);
      }

    /**
     * Non-root nodes delegate up the parent chain; the root returns its current counter and then
     * increments it, so successive calls give 1, 2, 3 and so on.
     */
    private int nextAliasID()
      {
        SQLTableAccess joined = this.joinedParent;
        if (joined == null)
          {
            // The root table hands out sequentially increasing alias numbers
            int next = this.nextID;
            ++this.nextID;
            return next;
          }
        return joined.nextAliasID();
      }

    /**
     * Appends one offline-key comparison with one LONG parameter and returns the count updated by
     * andWhere.
     */
    private int offlineKeyFilter(CharBuffer sql, ParameterList parameters, int whereCount, long offlineKey)
      {
        long keyValue = offlineKey;
        int count = whereCount;
        SQLDatabaseProvider db = getProvider();
        count = SQLStatementBuilder.andWhere(sql, count);
        sql.append(sqlSystemColumnReference(db.getStorageOptions().getOfflineKeyColumn()));
        // -6 is rewritten as "key <> ?" with 0, -5 as "key < ?" with 1, and any other value as
        // "key = ?" with the value itself.
        if (keyValue == -6L)
          {
            sql.append("<>?");
            keyValue = 0L;
          }
        else if (keyValue == -5L)
          {
            sql.append("<?");
            keyValue = 1L;
          }
        else
          {
            sql.append("=?");
          }
        Parameter offlineKeyParameter = newParameter(db.getStorageOptions().getOfflineKeyColumn(), BasicType.LONG, LongValue.of(keyValue));
        parameters.add(offlineKeyParameter);
        return count;
      }

    private String quote(String schemaElement)
      {
        return getProvider().schemaRequired().quote(schemaElement);
      }

    /**
     * Entry point: creates a root node with no parent, whose alias is therefore "t1".
     */
    public static SQLTableAccess selectFrom(SQLDatabaseProvider db, DataQuery query, EntitySet es)
      {
        return newTableAccess(db, query, es, (SQLTableAccess)null);
      }

    private final void setJoinedChildren(SQLTableAccessList value)
      {
        joinedChildren_ = value;
      }

    private final void setMetadata(CsdlDocument value)
      {
        metadata_ = value;
      }

    private final void setProvider(SQLDatabaseProvider value)
      {
        provider_ = value;
      }

    private final void setQuery(DataQuery value)
      {
        query_ = value;
      }

    private final void setReferencedColumnsWithTracking(StringSet value)
      {
        referencedColumnsWithTracking_ = value;
      }

    /**
     * Qualifies the column path's column with this node's alias.
     */
    public String sqlColumnPathReference(ColumnPath columnPath)
      {
        return sqlColumnReference(columnPath.getLeafProperty(), columnPath.getColumn());
      }

    /**
     * Produces "<alias>.<column>", e.g. "t2.NAME"; the column name is not quoted.
     */
    private String sqlColumnReference(Property property, String columnName)
      {
        return CharBuffer.join3(correlationName, ".", columnName);
      }

    private int sqlDeltaFilter(CharBuffer sql, EntitySet entitySet, ParameterList parameters, int whereCount)
      {
        int count = whereCount;
        Ignore.valueOf_any(sql);
        Ignore.valueOf_any(entitySet);
        Ignore.valueOf_any(parameters);
        return count;
      }

    /**
     * Only nodes with an entity set get conditions. Offline-key flag conditions are added only
     * when the set has an offline key and the query gives none explicitly. The caller's filter
     * follows, rendered by sb.sqlValue, and then the explicit offline key, if any. andWhere
     * supplies the WHERE or AND prefix from whereCount.
     */
    public void sqlFilter(SQLStatementBuilder sb, CharBuffer sql, ParameterList parameters, QueryFilter queryFilter)
      {
        if (entitySet != null)
          {
            int whereCount = 0;
            QueryFilter whereFilter = queryFilter;

            if (entitySet.hasOfflineKey() && (getQuery().getOfflineKey() == null))
              {
              SQLDatabaseProvider db = getProvider();
              DataQuery query = getQuery();

              int queryFlags = query.getSystemFlags();
              // The flags are tested from 0x4000 down to 0x800 and only the first set bit applies.
              // For example, 0x2000|0x800 yields just ">-3" and "<>0", and with no bit set the
              // default ">-2" is used. These conditions are literals and add no parameters.
              if ((queryFlags & 0x4000) != 0)
                {
                // offline key greater than -3
                whereCount = SQLStatementBuilder.andWhere(sql, whereCount);
                sql.append(CharBuffer.join2(sqlSystemColumnReference(db.getStorageOptions().getOfflineKeyColumn()), ">-3"));
                }
              else if ((queryFlags & 0x2000) != 0)
                {
                // offline key greater than -3
                whereCount = SQLStatementBuilder.andWhere(sql, whereCount);
                sql.append(CharBuffer.join2(sqlSystemColumnReference(db.getStorageOptions().getOfflineKeyColumn()), ">-3"));

                // and not 0
                whereCount = SQLStatementBuilder.andWhere(sql, whereCount);
                sql.append(CharBuffer.join2(sqlSystemColumnReference(db.getStorageOptions().getOfflineKeyColumn()), "<>0"));
                }
              else if ((queryFlags & 0x1000) != 0)
                {
                // offline key exactly -3
                whereCount = SQLStatementBuilder.andWhere(sql, whereCount);
                sql.append(CharBuffer.join2(sqlSystemColumnReference(db.getStorageOptions().getOfflineKeyColumn()), "=-3"));
                }
              else if ((queryFlags & 0x800) != 0)
                {
                // offline key exactly 0
                whereCount = SQLStatementBuilder.andWhere(sql, whereCount);
                sql.append(CharBuffer.join2(sqlSystemColumnReference(db.getStorageOptions().getOfflineKeyColumn()), "=0"));
                }
              else
                {
                // Default: offline key greater than -2
                whereCount = SQLStatementBuilder.andWhere(sql, whereCount);
                sql.append(CharBuffer.join2(sqlSystemColumnReference(db.getStorageOptions().getOfflineKeyColumn()), ">-2"));
                }
              }

            if ((whereFilter != null))
              {
                whereCount = SQLStatementBuilder.andWhere(sql, whereCount);
                sql.append(sb.sqlValue(whereFilter, entitySet, parameters));
              }

            Long offlineKey = getQuery().getOfflineKey();
            if (offlineKey != null)
              {
                // An explicit offline key of -7 adds no offline-key condition at all.
                long offlineKeyValue = NullableLong.getValue(offlineKey);
                if (offlineKeyValue != -7L)
                  {
                  whereCount = offlineKeyFilter(sql, parameters, whereCount, offlineKeyValue);
                  }
              }
          }
      }

    /**
     * Emits "\nfrom <schema.table> t1" for the root, or the stored join text for a child, and then
     * recurses over the children in creation order. Each ON clause therefore follows the clause
     * that introduced the alias it refers to. A child with no join text still emits its own
     * children.
     */
    public void sqlFromClause(CharBuffer sql)
      {
        if (joinedParent == null)
          {
            sql.append(CharBuffer.join4("\nfrom ", sqlTableReference(), " ", correlationName));
          }
        else
          {
            String joinClause = this.joinClause;
            if (this.joinClause != null)
              {
                sql.append(joinClause);
              }
          }
        SQLTableAccessList joinedTables = getJoinedChildren();
        int joinedTableCount = joinedTables.length();
        for (int joinedTableIndex = 0; joinedTableIndex < joinedTableCount; joinedTableIndex++)
          {
            SQLTableAccess joinedTable = joinedTables.get(joinedTableIndex);
            joinedTable.sqlFromClause(sql);
          }
      }

    /**
     * Uses the property's mapped column via NullableString.getValue, qualified with this node's
     * alias.
     */
    public String sqlPropertyReference(Property property)
      {
        Property propertyToReference = property;
        return sqlColumnReference(propertyToReference, NullableString.getValue(property.getColumn()));
      }

    /**
     * Appends the is-deleted expression after a comma managed by addComma; with no expression set,
     * it throws UndefinedException.
     */
    public int sqlSelectIsDeleted(CharBuffer sql, int commaCount)
      {
        int count = commaCount;
        if (isDeletedExpression != null)
          {
            count = SQLStatementBuilder.addComma(sql, count);
            sql.append(isDeletedExpression);
          }
        else
          {
            throw new UndefinedException();
          }
        return count;
      }

    /**
     * Adds the last-modified column only for delta queries, which have a delta time; otherwise it
     * throws UndefinedException.
     */
    public int sqlSelectLastModified(CharBuffer sql, int commaCount)
      {
        SQLDatabaseProvider provider = getProvider();
        int count = commaCount;
        DataQuery query = getQuery();
        GlobalDateTime deltaTime = query.getDeltaTime();
        if (deltaTime != null)
          {
            count = SQLStatementBuilder.addComma(sql, count);
            sql.append(sqlSystemColumnReference(provider.getStorageOptions().getLastModifiedColumn()));
          }
        else
          {
            throw new UndefinedException();
          }
        return count;
      }

    /**
     * System columns such as the offline-key or is-deleted column have no property, so null is
     * passed as the property.
     */
    public String sqlSystemColumnReference(String columnName)
      {
        // Can a column name be null? We don't explicitly check for that.
        return sqlColumnReference(null, columnName);
      }

    /**
     * Gives "schema.table", or just the table name when the schema is null.
     */
    public String sqlTableReference()
      {
        // Table and schema names are used unquoted
        String sql = tableOrView;
        if (schema != null)
          {
            sql = CharBuffer.join3(schema, ".", sql);
          }
        return sql;
      }
    
    /**
     * Resolves the table reference the same way as newTableAccess plus sqlTableReference, but
     * without building a node, and it fails if the entity set has no table.
     */
    public static String sqlTableReferenceForES(SQLDatabaseProvider provider, EntitySet entitySet)
      {
            // Table and schema names are used unquoted
    		String sql = entitySet.getTable();
    		if(sql == null)
    		{
    		   throw DataQueryException.withMessage(CharBuffer.join2("No table name defined for entity set ", entitySet.getName())).safe();
    	    }

            String schema = provider.getStorageOptions().getSchemaName();
            if (entitySet.getSchema() != null)
              {
                schema = entitySet.getSchema();
              }
            if (schema != null)
              {
                sql = CharBuffer.join3(schema, ".", sql);
              }
            return sql;    
      }

    private int tenantFilter(CharBuffer sql, ParameterList parameters, int whereCount)
      {
        Ignore.valueOf_any(sql);
        Ignore.valueOf_any(parameters);
        return whereCount;
      }

    /**
     * Builds a named, typed bind parameter; callers add it to the list right after writing its "?"
     * placeholder.
     */
    private static Parameter newParameter(String name, DataType type, DataValue value)
      {
        Parameter parameter = new Parameter();
        parameter.setName(name);
        parameter.setType(type);
        parameter.setValue(value);
        return parameter;
      }

    private SQLDatabaseProvider provider_;
    private DataQuery query_;
    private CsdlDocument metadata_;
    private String schema;
    /**
     * The table or view name; the constructor rejects null.
     */
    private String tableOrView = "";
    private boolean isDeltaView = false;
    private EntitySet entitySet;
    /**
     * Null only for the root, which owns the alias counter and emits the "from" clause.
     */
    private SQLTableAccess joinedParent;
    /**
     * The navigation property that created this join; getTableForDataPath compares against it to
     * reuse joins.
     */
    private Property parentNavProp;
    /**
     * Joins hang under the node they were navigated from, in creation order, and that order is the
     * emission order in the FROM clause.
     */
    private SQLTableAccessList joinedChildren_;
    private StringSet referencedColumnsWithTracking_;
    private boolean hasReferencedColumnWithoutTracking = false;
    /**
     * The complete join text, built once in getTableForDataPath and emitted unchanged by
     * sqlFromClause.
     */
    private String joinClause;
    /**
     * Alias "t<n>" used to qualify every column reference of this node.
     */
    private String correlationName = "";
    /**
     * The next alias number; it is only read and advanced on the root.
     */
    private int nextID = 0;
    private String isDeletedExpression;
  }
