/*
 * Builds parameterized SQL text for selecting, inserting, updating and deleting entities, together
 * with an ordered parameter list whose entries pair with the '?' marks by position. Each statement
 * method reads the provider's schema and storage options, appends to the shared parameters_ list
 * and stores the finished text with setSqlText; callers then read the text, the parameters and
 * flags such as sqlOnly, sqlTop, sqlSkip, noChanges and canCacheWithDefaultCacheKey. Query filters
 * pass through sqlFilter, which keeps only the parts sqlSupported accepts. Expressions are
 * rendered by sqlValue, which hands operator and function calls to sqlOperatorCall and
 * sqlFunctionCall and turns literals into parameters. sqlValue reads the base table, so
 * setBaseTable (done inside sqlSelect) must come before any property is rendered.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.IntDefault;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.UTF8;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.json.JsonObject;

/**
 * One instance holds the state of one statement: parameters_ only grows, since nothing in this
 * class clears it, so reusing a builder for a second statement would leave the first statement's
 * parameters at the front of the list.
 */
class SQLStatementBuilder
  {
    /**
     * The provider supplies the schema, storage options, row-version parsing and trace setting
     * used by every statement method, which all reach it through getProvider.
     */
    public SQLStatementBuilder( SQLDatabaseProvider _provider )
      {
        setProvider( _provider );
      }
    /**
     * Writes ", " before every item except the first and returns the new item count, which callers
     * pass back in on the next call. Example: counts 0, 1, 2 with items a, b, c give "a, b, c",
     * returning 1, 2 and 3 in turn.
     */
    public static int addComma( CharBuffer _sql, int _count )
      {
        if( _count != 0 )  // if not first item
          {
            _sql.append( ", " );
          }
        return _count + 1;
      }
    /**
     * The first condition opens the clause with "\nwhere " and later ones are joined with " and ".
     * Example: count 0 writes "\nwhere " and returns 1; count 1 writes " and " and returns 2. The
     * max with 1 keeps the result at least 1, so the where keyword is never written twice.
     */
    public static int andWhere( CharBuffer _sql, int _count )
      {
        _sql.append( ( _count == 0 ? "\nwhere " : " and " ) );
        return IntMath.max( 1, _count + 1 );
      }
    /**
     * Null until setBaseTable runs; getTableAccess is the variant that throws instead of returning
     * null.
     */
    public final SQLTableAccess getBaseTable()
      {
        return baseTable_;
      }
    /**
     * Starts true; sqlInsert turns it off when the column list depends on which values the entity
     * carries or when the key is client-generated.
     */
    public final boolean getCanCacheWithDefaultCacheKey()
      {
        return canCacheWithDefaultCacheKey_;
      }
    // number of parameters (from order by expressions) at beginning of SELECT list
    public final int getCountParametersInSelectList()
      {
        // Set only by sqlSelect when order-by expressions produced parameters; stays zero
        // otherwise.
        return countParametersInSelectList_;
      }
    /**
     * True once sqlUpdate has returned early; in that case no SQL text was set and no parameters
     * were added by that call.
     */
    public final boolean getNoChanges()
      {
        return noChanges_;
      }
    /**
     * Every statement method appends to this list in the order its '?' marks appear in the text,
     * which is what lets execution bind them by position.
     */
    public final ParameterList getParameters()
      {
        return parameters_;
      }
    public final SQLDatabaseProvider getProvider()
      {
        // Read through CheckProperty.isDefined with the property name "provider", so a missing
        // provider is reported under that name rather than surfacing later as a bare null.
        return CheckProperty.isDefined( this, "provider", provider_ );
      }
    // true if the SQL filter provides the complete semantics of the query filter
    public final boolean getSqlOnly()
      {
        // sqlSelect sets this to true before translating the filter, and sqlFilter clears it
        // whenever any part of the filter is dropped.
        return sqlOnly_;
      }
    // true if skip is applied in SQL
    public final boolean getSqlSkip()
      {
        // Set only by sqlSelect, and only when the skip count is nonzero and the whole filter runs
        // in SQL.
        return sqlSkip_;
      }
    public final String getSqlText()
      {
        // Empty until a statement method sets it; sqlDelete and sqlInsert leave it unchanged when
        // called with _isCached and default caching allowed.
        return sqlText_;
      }
    // true if top is applied in SQL
    public final boolean getSqlTop()
      {
        // Set only by sqlSelect, and only when the top count is nonzero and the whole filter runs
        // in SQL.
        return sqlTop_;
      }
    // get table access object, throws exception if not set
    public SQLTableAccess getTableAccess()
      {
        // sqlValue relies on this to render property references, so it fails whenever a property
        // is rendered before sqlSelect has called setBaseTable.
        SQLTableAccess baseTable = getBaseTable();
        if( baseTable == null )
          {
            throw DataQueryException.withMessage( "Table access has not been configured for this query." ).safe();
          }
        return baseTable;
      }
    // return true if value could be null
    private boolean maybeNullable( DataValue _dv )
      {
        // Unwraps a query value to the value it carries; a null result, which includes the null
        // literal, falls through to the final return and counts as possibly null.
        DataValue dv = QueryValue.staticUnwrap( _dv );
        if( dv != null )
          {
            // A non-null literal of basic or enumeration type can never be null.
            if( sqlBasicValue( dv ) )  // non-null literal
              {
                return false;
              }
            // A property may be null only when it is declared nullable and is not part of the key.
            if( dv instanceof Property )
              {
                Property property = (Property) dv;
                return property.isNullable() && ! property.isKey();
              }
            DataType dt = dv.getDataType();
            // Expression kinds are dispatched on the data type code of the unwrapped value.
            switch( dt.getCode() )
              {
              // A filter is as nullable as the expression it wraps.
              case DataType.QUERY_FILTER:  // query filter
                QueryFilter filter = Any_as_data_QueryFilter.cast( dv );
                return maybeNullable( filter.getValue() );
              // A function call is treated as possibly null if any argument is, so lower(x)
              // follows x and a call with only non-null literal arguments is not nullable.
              case DataType.QUERY_FUNCTION_CALL:  // function call
                {
                  QueryFunctionCall functionCall = Any_as_data_QueryFunctionCall.cast( dv );
                  DataValueList arguments = functionCall.getCallArguments();
                  {
                    DataValueListWithNulls argumentList = arguments.withNulls();
                    for( int argumentIndex = 0, argumentCount = argumentList.length(); argumentIndex < argumentCount; argumentIndex += 1 )
                      {
                        DataValue argument = argumentList.get( argumentIndex );
                        if( maybeNullable( argument ) )
                          {
                            return true;
                          }
                      }
                  }
                }
                return false;
              // Only the arithmetic operator codes propagate nullability from their arguments; any
              // other operator breaks out of the switch and counts as possibly null.
              case DataType.QUERY_OPERATOR_CALL:  // operator call
                {
                  QueryOperatorCall operatorCall = Any_as_data_QueryOperatorCall.cast( dv );
                  QueryOperator operator = operatorCall.getQueryOperator();
                  int code = operator.getCode();
                  DataValueList arguments = operatorCall.getCallArguments();
                  switch( code )
                    {
                    // arithmetic operators
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                      {
                        {
                          DataValueListWithNulls argumentList = arguments.withNulls();
                          for( int argumentIndex = 0, argumentCount = argumentList.length(); argumentIndex < argumentCount; argumentIndex += 1 )
                            {
                              DataValue argument = argumentList.get( argumentIndex );
                              if( maybeNullable( argument ) )
                                {
                                  return true;
                                }
                            }
                        }
                      }
                      return false;
                    default:
                      break;
                    }
                  break;
                }
              default:
                break;
              }
          }
        // Anything not proven non-null above, such as comparison results or unknown expression
        // kinds, is reported as possibly null, which makes the comparison rendering add null
        // handling.
        return true;
      }
    // compute parameter flags from the property's schema
    private int propertyFlags( Property _property )
      {
        // Builds a bit mask for the parameter from the property schema: 1 when the SRID equals
        // Integer.MAX_VALUE, 2 when system flag bit 2 is set, 8 for LOB properties. Example: a LOB
        // property whose SRID is Integer.MAX_VALUE gets 1 | 8 = 9.
        int flags = 0;
        if( _property.getSrid() == Integer.MAX_VALUE )
          {
            flags |= 1;
          }
        if( ( _property.getSystemFlags() & 2 ) != 0 )
          {
            flags |= 2;
          }
        if( _property.isLOB() )
          {
            flags |= 8;
          }
        return flags;
      }
    /**
     * sqlSelect calls this with the table access it builds; it must be set before sqlValue renders
     * a property or a path.
     */
    public final void setBaseTable( SQLTableAccess _value )
      {
        baseTable_ = _value;
      }
    public final void setCanCacheWithDefaultCacheKey( boolean _value )
      {
        canCacheWithDefaultCacheKey_ = _value;
      }
    /**
     * sqlSelect stores here how many order-by parameters it moved to the front of the parameter
     * list.
     */
    public final void setCountParametersInSelectList( int _value )
      {
        countParametersInSelectList_ = _value;
      }
    /**
     * Only sqlUpdate sets this, when there is nothing to write.
     */
    public final void setNoChanges( boolean _value )
      {
        noChanges_ = _value;
      }
    /**
     * Replaces the list that all later appends go to; parameters already added to the old list
     * stay with it.
     */
    public final void setParameters( ParameterList _value )
      {
        parameters_ = _value;
      }
    public final void setProvider( SQLDatabaseProvider _value )
      {
        provider_ = _value;
      }
    public final void setSqlOnly( boolean _value )
      {
        sqlOnly_ = _value;
      }
    public final void setSqlSkip( boolean _value )
      {
        sqlSkip_ = _value;
      }
    public final void setSqlText( String _value )
      {
        sqlText_ = _value;
      }
    public final void setSqlTop( boolean _value )
      {
        sqlTop_ = _value;
      }
    // return true if path is a scalar property or a recognized complex path
    //
    private boolean sqlBasicPath( DataValue _path, EntitySet _entitySet )
      {
        // A bare property maps straight to a column and is always accepted.
        if( _path instanceof Property )
          {
            return true;
          }
        // Data paths are accepted only when every step resolves to a single column or to a plain
        // scalar property.
        if( _path instanceof DataPath )
          {
            DataPath dataPath = (DataPath) _path;
            DataPath parentPath = dataPath.getParentPath();
            Property definedProperty = dataPath.getDefinedProperty();
            // For multi-step paths the parent is checked first, so one unsupported step anywhere
            // rejects the whole path.
            if( parentPath != null )  // actual complex paths longer than one step
              {
                // parent path must itself be supported
                if( ! sqlBasicPath( parentPath, _entitySet ) )
                  {
                    return false;
                  }
                EntityType entityType = _entitySet.getEntityType();
                // The path's string form is looked up among the entity type's complex column
                // paths; a match with exactly one column is accepted, while a match spread over
                // several columns cannot act as one SQL operand and is rejected.
                @SuppressWarnings( "unlikely-arg-type" )
                ColumnPaths columnPaths = entityType.getComplexPathsMap().get( dataPath.toString() );
                if( columnPaths != null )
                  {
                    if( columnPaths.length() == 1 )
                      {
                        return true;
                      }
                    return false;
                  }
              }
            // Paths not found in the map, and single-step paths, are judged by the property they
            // end in.
            if( definedProperty != null )
              {
                // A navigation property with no referential constraints has no local column to
                // compare against, so the path is rejected.
                if( definedProperty.isNavigation() && definedProperty.getReferentialConstraints().size() == 0 )
                  {
                    return false;
                  }
                // A complex-typed end property is rejected because it does not name one column.
                if( definedProperty.getType().isComplex() )
                  {
                    return false;
                  }
                return true;
              }
          }
        // Values that are neither properties nor data paths are not paths.
        return false;
      }
    // return true for basic and enumeration types
    //
    private boolean sqlBasicValue( DataValue _value )
      {
        // A null value counts as basic, matching sqlValue, which renders it as the literal text
        // "null" without a parameter.
        if( _value == null )
          {
            return true;
          }
        DataType type = _value.getDataType();
        // Enumeration values are accepted together with basic types; both become bound parameters
        // in sqlValue.
        return type.isBasic() || type.isEnum();
      }
    // compose SQL DELETE statement for OData DELETE request
    //
    public void sqlDelete( EntityValue _entity, boolean _isCached )
      {
        // Parameters are appended in the same order the where clause lists its conditions: offline
        // key, then key properties, then row version.
        SQLDatabaseProvider db = getProvider();
        StorageOptions options = db.getStorageOptions();
        ParameterList myParameters = getParameters();
        EntitySet entitySet = _entity.getEntitySet();
        EntityType entityType = _entity.getEntityType();
        // compose parameter list
        if( entitySet.hasOfflineKey() )
          {
            // The hidden offline key identifies the row by the entity's system key, bound as a
            // long.
            DataValue dv = LongValue.of( _entity.getSystemKey() );
            Parameter parameter = newParameter( options.getOfflineKeyColumn(), BasicType.LONG, dv );
            myParameters.add( parameter );
          }
        // add key properties
        PropertyList keyProperties = entityType.getKeyProperties();
        int keyCount = keyProperties.length();
        for( int keyIndex = 0; keyIndex < keyCount; keyIndex+= 1 )
          {
            Property property = keyProperties.get( keyIndex );
            // getOptionalValue is used, so a key without a value binds as a null parameter.
            DataValue keyValue = _entity.getOptionalValue( property );
            // Each key parameter carries the property's flags from propertyFlags, e.g. 8 for a LOB
            // key column.
            Parameter keyParameter = newParameterWithFlags( property.getName(), propertyFlags( property ), property.getType(), keyValue );
            myParameters.add( keyParameter );
          }
        // add row version unless conflicts are allowed
        if( entitySet.hasVersionColumn() && ! _entity.getAllowConflicts() )
          {
            // The row version comes from the entity tag, so the delete only matches the row if it
            // still has the version the client saw.
            long version = db.parseRowVersion( _entity.getEntityTag() );
            Parameter versionParameter = newParameter( options.getRowVersionColumn(), BasicType.LONG, LongValue.of( version ) );
            myParameters.add( versionParameter );
          }
        // Parameters are always rebuilt, but the text is composed only when the caller has no
        // cached text or the default cache key cannot be used.
        if( ! _isCached || ! getCanCacheWithDefaultCacheKey() )
          {
            CharBuffer sql = new CharBuffer();
            boolean needsDelete = true;
            sql.append( "delete from " );
            // Example of a finished statement: "delete from <table>\nwhere <offline key>=? and
            // <key column>=? and <version column>=?", with three parameters in that order.
            sql.append( SQLTableAccess.sqlTableReferenceForES( db, entitySet ) );
            // whereCount threads through andWhere so the first condition opens with where and the
            // rest use and.
            int whereCount = 0;
            if( entitySet.hasOfflineKey() )
              {
                // restrict by hidden offline key
                whereCount = andWhere( sql, whereCount );
                sql.append( options.getOfflineKeyColumn() );
                sql.append( "=?" );
              }
            // restrict by key properties
            PropertyList whereProperties = entityType.getKeyProperties();
            int wherePropertyCount = whereProperties.length();
            for( int wherePropertyIndex = 0; wherePropertyIndex < wherePropertyCount; wherePropertyIndex+= 1 )
              {
                Property whereProperty = whereProperties.get( wherePropertyIndex );
                whereCount = andWhere( sql, whereCount );
                sql.append( whereProperty.getColumn() );
                sql.append( "=?" );
              }
            // Uses the same condition as the parameter step above, so the version placeholder
            // exists exactly when its parameter was added.
            if( entitySet.hasVersionColumn() && ! _entity.getAllowConflicts() )
              {
                // restrict by rowversion
                whereCount = andWhere( sql, whereCount );
                sql.append( options.getRowVersionColumn() );
                sql.append( "=?" );
              }
            setSqlText( sql.toString() );
          }
      }
    // compose SQL filter expression for OData filter or search predicates
    // returns null if no filter can be constructed
    //
    public QueryFilter sqlFilter( DataValue _value, EntitySet _entitySet )
      {
        // A missing filter yields no SQL filter and leaves sqlOnly unchanged, since there is
        // nothing to lose.
        if( _value == null )
          {
            return null;
          }
        // Wrapped filters are unwrapped and translated recursively.
        if( _value instanceof QueryFilter )
          {
            QueryFilter queryFilter = (QueryFilter) _value;
            return sqlFilter( queryFilter.getValue(), _entitySet );
          }
        if( _value instanceof QueryOperatorCall )
          {
            QueryOperatorCall call = (QueryOperatorCall) _value;
            DataValueList arguments = call.getCallArguments();
            QueryOperator operator = call.getQueryOperator();
            // Operator codes follow the labels in this switch: 1 to 6 compare, 7 is and, 8 is or,
            // 9 is not.
            switch( operator.getCode() )
              {
              // comparison operators
              case 1:
              case 2:
              case 3:
              case 4:
              case 5:
              case 6:
                {
                  {
                    // Every argument of a comparison must be translatable; otherwise the whole
                    // comparison is dropped and sqlOnly is cleared.
                    DataValueListWithNulls argumentList = arguments.withNulls();
                    for( int argumentIndex = 0, argumentCount = argumentList.length(); argumentIndex < argumentCount; argumentIndex += 1 )
                      {
                        DataValue argument = argumentList.get( argumentIndex );
                        if( argument instanceof Property )
                          {
                            Property property = (Property) argument;
                            SQLDatabaseProvider db = getProvider();
                            SQLDatabaseSchema schema = db.schemaRequired();
                            // Comparisons on LOB properties are only kept when the schema reports
                            // is_H2 or is_SQLite; elsewhere the comparison is dropped.
                            if( property.isLOB() && ! schema.is_H2() && ! schema.is_SQLite() )
                              {
                                setSqlOnly( false );
                                return null;
                              }
                          }
                        if( ! sqlSupported( argument, _entitySet ) )
                          {
                            setSqlOnly( false );
                            return null;
                          }
                      }
                  }
                  // The comparison is kept as is; it is turned into SQL text later, when the table
                  // access renders the filter through sqlValue.
                  return QueryFilter.from( call );
                }
              // Example: for "a eq 1 and f(b)" with f not translatable, only "a eq 1" is returned
              // and sqlOnly becomes false, so the SQL result is a superset of the matching rows.
              case 7:  // and
                {
                  DataValue left = arguments.getNullable( 0 );
                  DataValue right = arguments.getNullable( 1 );
                  QueryFilter leftFilter = sqlFilter( left, _entitySet );
                  QueryFilter rightFilter = sqlFilter( right, _entitySet );
                  // if either side cannot be translated, the other side alone
                  // selects a superset of the matching rows
                  //
                  if( leftFilter != null && rightFilter != null )
                    {
                      return leftFilter.and( rightFilter );
                    }
                  // full semantics cannot be handled in local DB
                  setSqlOnly( false );
                  if( leftFilter != null )
                    {
                      return leftFilter;
                    }
                  if( rightFilter != null )
                    {
                      return rightFilter;
                    }
                  return null;
                }
              // Dropping either side of an or would lose rows that only the dropped side matches,
              // so unless both sides translate the filter is dropped entirely.
              case 8:  // or
                {
                  DataValue left = arguments.getNullable( 0 );
                  DataValue right = arguments.getNullable( 1 );
                  QueryFilter leftFilter = sqlFilter( left, _entitySet );
                  QueryFilter rightFilter = sqlFilter( right, _entitySet );
                  if( leftFilter != null && rightFilter != null )
                    {
                      return leftFilter.or( rightFilter );
                    }
                  setSqlOnly( false );
                  return null;
                }
              // A negation is only kept when its operand translated.
              case 9:  // not
                {
                  DataValue right = arguments.getNullable( 0 );
                  QueryFilter rightFilter = sqlFilter( right, _entitySet );
                  if( rightFilter != null )
                    {
                      return rightFilter.not();
                    }
                  setSqlOnly( false );
                  return null;
                }
              default:
                // Any other operator code cannot be expressed, so no filter is produced for it.
                setSqlOnly( false );  // operator not supported in SQL
                break;
              }
          }
        else  // not an operator call
          {
            // Values that are not operator calls, such as a bare boolean property, are not
            // translated here.
            setSqlOnly( false );
          }
        return null;
      }
    // compose SQL fragment for function call or throw
    //
    private String sqlFunctionCall( QueryFunctionCall _call, EntitySet _entitySet, ParameterList _parameters )
      {
        // Only function codes 7 and 8 pass this check; every other function throws before any
        // parameter is added.
        QueryFunction fn = _call.getQueryFunction();
        switch( fn.getCode() )
          {
          case 7:
          case 8:
            break;

          default:
            throw DataServiceException.notImplemented( CharBuffer.join3( "function '", fn.getName(), "' for SQL" ) );
          }
        DataValueList arguments = _call.getCallArguments();
        String sqlName = "";
        // Maps the two allowed codes to SQL names: 7 to lower and 8 to upper.
        switch( fn.getCode() )
          {
          case 7:
            sqlName = "lower";
            break;

          case 8:
            sqlName = "upper";
            break;

          }
        // Arguments are rendered left to right, so literal parameters are appended in the order
        // their '?' marks appear. Example: upper applied to a property returns "upper(" + the
        // column reference + ")".
        switch( arguments.length() )
          {
          case 1:
            {
              DataValue argument = arguments.getNullable( 0 );
              String argumentSql = sqlValue( argument, _entitySet, _parameters );
              return CharBuffer.join4( sqlName, "(", argumentSql, ")" );
            }
          case 2:
            {
              DataValue left = arguments.getNullable( 0 );
              DataValue right = arguments.getNullable( 1 );
              String leftSql = sqlValue( left, _entitySet, _parameters );
              String rightSql = sqlValue( right, _entitySet, _parameters );
              return CharBuffer.join6( sqlName, "(", leftSql, ", ", rightSql, ")" );
            }
          case 3:
            {
              DataValue first = arguments.getNullable( 0 );
              DataValue second = arguments.getNullable( 1 );
              DataValue third = arguments.getNullable( 2 );
              String firstSql = sqlValue( first, _entitySet, _parameters );
              String secondSql = sqlValue( second, _entitySet, _parameters );
              String thirdSql = sqlValue( third, _entitySet, _parameters );
              return CharBuffer.join8( sqlName, "(", firstSql, ", ", secondSql, ", ", thirdSql, ")" );
            }
          }
        // Argument counts other than one, two or three end here with the count and the function
        // name in the message.
        throw DataServiceException.withMessage( CharBuffer.join3( CharBuffer.join2( "Unexpected argument count (", IntFunction.toString( arguments.length() ) ), ") for function: ", fn.getName() ) );
      }
    // compose SQL INSERT statement for OData POST request
    //
    public void sqlInsert( EntityValue _entity, boolean _isCached )
      {
        // Parameters are built first, in the order internal data, clob, offline key, offline
        // state, persistent properties, media, backend ETag, row version; the column and value
        // lists below follow the same order.
        SQLDatabaseProvider db = getProvider();
        SQLDatabaseSchema schema = db.schemaRequired();
        StorageOptions options = db.getStorageOptions();
        ParameterList myParameters = getParameters();
        EntitySet entitySet = _entity.getEntitySet();
        EntityType entityType = _entity.getEntityType();
        // Media columns are written only while the media resource is being created and streams
        // share the entity's table.
        boolean createMedia = _entity.getInCreateMedia();
        // compose parameter list, start with hidden properties
        if( options.getStoreInternalData() )
          {
            // The JSON is stored in the data column when its UTF-8 form fits the configured length
            // and in the clob column otherwise, the other column getting null. Example: with a
            // limit of 1000 bytes, a 1200-byte JSON goes to the clob column.
            JsonObject json = Any_asNullable_json_JsonObject.cast( _entity.getInternalData() );
            String json1 = null;
            String json2 = null;
            if( json != null )
              {
                String asText = json.toString();
                byte[] asUTF8 = UTF8.toBinary( asText );
                if( asUTF8.length <= options.getInternalDataLength() )
                  {
                    json1 = asText;
                  }
                else
                  {
                    json2 = asText;
                  }
              }
            {
              // Both internal-data parameters are always added when the option is on, even when
              // there is no JSON and both bind null.
              String dataColumn = options.getInternalDataColumn();
              Parameter dataParameter = newParameter( dataColumn, BasicType.STRING, StringValue.ofNullable( json1 ) );
              myParameters.add( dataParameter );
            }
            {
              String clobColumn = options.getInternalClobColumn();
              Parameter clobParameter = newParameter( clobColumn, BasicType.STRING, StringValue.ofNullable( json2 ) );
              myParameters.add( clobParameter );
            }
          }
        if( entitySet.hasOfflineKey() )
          {
            Parameter parameter = newParameter( options.getOfflineKeyColumn(), BasicType.LONG, LongValue.of( _entity.getSystemKey() ) );
            myParameters.add( parameter );
          }
        if( entitySet.hasOfflineState() )
          {
            // The offline state is narrowed to a short to match its SHORT parameter type.
            Parameter offlineStateParameter = newParameter( options.getOfflineStateColumn(), BasicType.SHORT, ShortValue.of( (short) _entity.getOfflineState() ) );
            myParameters.add( offlineStateParameter );
          }
        // add user-supplied properties, but exclude keys if using key generator or sequence
        PropertyList persistentProperties = entityType.getPersistentProperties();
        int persistentCount = persistentProperties.length();
        for( int persistentIndex = 0; persistentIndex < persistentCount; persistentIndex+= 1 )
          {
            Property property = persistentProperties.get( persistentIndex );
            // A numeric generated key without a value gets no parameter when the schema can fetch
            // the key after insert; every other property goes on to the checks below.
            if( ! property.isGeneratedKey() || ! property.getType().isNumber() || _entity.hasDataValue( property ) || ! schema.getCanGetKeyAfterInsert() )
              {
                // Stream properties are skipped here; the media stream is handled separately
                // further down.
                if( ! property.isStream() )
                  {
                    DataType type = property.getType();
                    // A flattened complex property expands into one parameter per column path, in
                    // the order of the entity type's complex paths list.
                    if( type.isComplex() && db.getFlattenComplexProperties() && property.getAllowsFlattening() )
                      {
                        ColumnPaths columnPaths = entityType.getComplexPathsList().get( property.getId() );
                        int columnPathCount = columnPaths.length();
                        for( int columnPathIndex = 0; columnPathIndex < columnPathCount; columnPathIndex+= 1 )
                          {
                            ColumnPath columnPath = columnPaths.get( columnPathIndex );
                            DataValue dv = columnPath.getDataValue( _entity );
                            // A column path marked as a complex-null flag binds a boolean that is
                            // true when the value it reads is null, instead of the value itself.
                            if( columnPath.getComplexNull() )
                              {
                                dv = BooleanValue.of( dv == null );
                              }
                            Parameter columnParameter = newParameterWithFlags( columnPath.getName(), propertyFlags( columnPath.getLeafProperty() ), columnPath.getType(), dv );
                            myParameters.add( columnParameter );
                          }
                      }
                    else  // not complex or not flattened
                      {
                        // Properties without a value get neither a column nor a parameter, so the
                        // statement text depends on which values this entity carries.
                        if( _entity.hasDataValue( property ) )
                          {
                            // Nullable properties read their optional value; non-nullable ones
                            // read the required value.
                            DataValue dataValue = property.isNullable() ? _entity.getOptionalValue( property ) : _entity.getRequiredValue( property );
                            Parameter propertyParameter = newParameterWithFlags( property.getName(), propertyFlags( property ), type, dataValue );
                            myParameters.add( propertyParameter );
                          }
                        else
                          {
                            // The column list now differs from one entity to another, so text
                            // cached under the default key would not fit this insert.
                            setCanCacheWithDefaultCacheKey( false );
                          }
                      }
                  }
              }
          }
        // The media stream and, depending on the options, its ETag and media type are bound as
        // three consecutive parameters.
        if( createMedia && ! entitySet.getStreamsAreSeparate() )
          {
            StreamProperty mediaProperty = entityType.getMediaProperty();
            StreamLink mediaStream = _entity.getMediaStream();
            Parameter dataParam = newParameterWithFlags( mediaProperty.getName(), 0, mediaProperty.getType(), mediaStream );
            myParameters.add( dataParam );
            if( options.getStoreMediaEtag() )
              {
                Parameter etagParam = newParameterWithFlags( mediaProperty.getEntityTag().getName(), 0, mediaProperty.getEntityTag().getType(), StringValue.ofNullable( mediaStream.getEntityTag() ) );
                myParameters.add( etagParam );
              }
            if( options.getStoreMediaType() )
              {
                Parameter typeParam = newParameterWithFlags( mediaProperty.getMediaType().getName(), 0, mediaProperty.getMediaType().getType(), StringValue.ofNullable( mediaStream.getMediaType() ) );
                myParameters.add( typeParam );
              }
          }
        if( entitySet.hasBackendETag() )
          {
            String backendETagColumn = options.getBackendETagColumn();
            Parameter backendETagParameter = newParameter( backendETagColumn, BasicType.STRING, StringValue.ofNullable( _entity.getBackendETag() ) );
            myParameters.add( backendETagParameter );
          }
        if( entitySet.hasVersionColumn() )
          {
            long version = db.parseRowVersion( _entity.getEntityTag() );
            // A negative parsed version is stored as 1, and the entity tag is then rewritten so it
            // reports the version actually stored. Example: version -1 stores 1 and sets the tag
            // from formatEntityTag(1).
            long fixVersion = ( version < 0 ) ? 1 : version;
            String rowVersionColumn = options.getRowVersionColumn();
            Parameter rowVersionParameter = newParameter( rowVersionColumn, BasicType.LONG, LongValue.of( fixVersion ) );
            myParameters.add( rowVersionParameter );
            if( fixVersion != version )
              {
                _entity.setEntityTag( db.formatEntityTag( fixVersion ) );
              }
          }
        // As in sqlDelete, the text is composed only when no cached text can be used.
        if( ! _isCached || ! getCanCacheWithDefaultCacheKey() )
          {
            // A client-generated key also disables caching under the default key.
            if( _entity.getUseClientGeneratedKey() )
              {
                // client-generated key
                setCanCacheWithDefaultCacheKey( false );
              }
            CharBuffer sql = new CharBuffer();
            sql.append( "insert into " );
            sql.append( SQLTableAccess.sqlTableReferenceForES( db, entitySet ) );
            sql.append( " (" );
            int commaCount = 0;
            // compose column list
            if( options.getStoreInternalData() )
              {
                commaCount = addComma( sql, commaCount );
                sql.append( options.getInternalDataColumn() );
                commaCount = addComma( sql, commaCount );
                sql.append( options.getInternalClobColumn() );
              }
            if( entitySet.hasOfflineKey() )
              {
                commaCount = addComma( sql, commaCount );
                sql.append( options.getOfflineKeyColumn() );
              }
            if( entitySet.hasOfflineState() )
              {
                commaCount = addComma( sql, commaCount );
                sql.append( options.getOfflineStateColumn() );
              }
            // add user-supplied properties, but exclude keys if using key generator or sequence
            PropertyList columnProperties = entityType.getPersistentProperties();
            int columnCount = columnProperties.length();
            for( int columnIndex = 0; columnIndex < columnCount; columnIndex+= 1 )
              {
                Property columnProperty = columnProperties.get( columnIndex );
                // A numeric generated key without a value is left out when the database returns
                // the key itself; with sequence-based selection the column is listed and filled
                // from the sequence in the values list, with no parameter.
                if( columnProperty.isGeneratedKey() && columnProperty.getType().isNumber() && ! _entity.hasDataValue( columnProperty ) )
                  {
                    if( schema.getReturnKeyAfterInsert() )
                      {
                        continue;
                      }
                    if( schema.getSelectKeyAfterInsert() && schema.getGenerateKeyWithSequence() )
                      {
                        // key column receives the next sequence value
                        commaCount = addComma( sql, commaCount );
                        sql.append( columnProperty.getColumn() );
                        continue;
                      }
                  }
                if( ! columnProperty.isStream() )
                  {
                    // Flattened complex properties list one column per column path, matching the
                    // parameters added for them.
                    if( columnProperty.getType().isComplex() && db.getFlattenComplexProperties() && columnProperty.getAllowsFlattening() )
                      {
                        ColumnPaths columnPaths = entityType.getComplexPathsList().get( columnProperty.getId() );
                        int columnPathCount = columnPaths.length();
                        for( int columnPathIndex = 0; columnPathIndex < columnPathCount; columnPathIndex+= 1 )
                          {
                            ColumnPath columnPath = columnPaths.get( columnPathIndex );
                            commaCount = addComma( sql, commaCount );
                            sql.append( columnPath.getColumn() );
                          }
                      }
                    else  // not complex path or not flattened
                      {
                        // Mirrors the parameter step: a non-flattened property gets a column only
                        // if the entity has a value for it.
                        if( _entity.hasDataValue( columnProperty ) )
                          {
                            commaCount = addComma( sql, commaCount );
                            sql.append( columnProperty.getColumn() );
                          }
                      }
                  }
              }
            if( createMedia && ! entitySet.getStreamsAreSeparate() )
              {
                StreamProperty mediaProperty = entityType.getMediaProperty();
                commaCount = addComma( sql, commaCount );
                sql.append( mediaProperty.getColumn() );
                if( options.getStoreMediaEtag() )
                  {
                    commaCount = addComma( sql, commaCount );
                    sql.append( mediaProperty.getEntityTag().getColumn() );
                  }
                if( options.getStoreMediaType() )
                  {
                    commaCount = addComma( sql, commaCount );
                    sql.append( mediaProperty.getMediaType().getColumn() );
                  }
              }
            if( entitySet.hasBackendETag() )
              {
                commaCount = addComma( sql, commaCount );
                sql.append( options.getBackendETagColumn() );
              }
            if( entitySet.hasVersionColumn() )
              {
                commaCount = addComma( sql, commaCount );
                sql.append( options.getRowVersionColumn() );
              }
            // Example so far: "insert into <table> (<id column>, <name column>, <version column>)
            // " before the values list.
            sql.append( ") " );
            sql.append( "values (" );
            // The counter restarts so the values list also begins without a comma.
            commaCount = 0;
            // compose value list
            if( options.getStoreInternalData() )
              {
                commaCount = addComma( sql, commaCount );
                sql.add( '?' );
                commaCount = addComma( sql, commaCount );
                sql.add( '?' );
              }
            if( entitySet.hasOfflineKey() )
              {
                commaCount = addComma( sql, commaCount );
                sql.add( '?' );
              }
            if( entitySet.hasOfflineState() )
              {
                commaCount = addComma( sql, commaCount );
                sql.add( '?' );
              }
            // add user-supplied properties, but exclude keys if using key generator or sequence
            PropertyList valueProperties = entityType.getPersistentProperties();
            int valueCount = valueProperties.length();
            for( int valueIndex = 0; valueIndex < valueCount; valueIndex+= 1 )
              {
                Property valueProperty = valueProperties.get( valueIndex );
                // Generated numeric keys without a value are handled as in the column list:
                // skipped, or replaced by the next sequence value.
                if( valueProperty.isGeneratedKey() && valueProperty.getType().isNumber() && ! _entity.hasDataValue( valueProperty ) )
                  {
                    if( schema.getReturnKeyAfterInsert() )
                      {
                        continue;
                      }
                    if( schema.getSelectKeyAfterInsert() && schema.getGenerateKeyWithSequence() )
                      {
                        commaCount = addComma( sql, commaCount );
                        // Schemas with is_H2 but not is_H2V1 use "next value for <generator>"; all
                        // others use "<generator>.nextval".
                        if( schema.is_H2() && ! schema.is_H2V1() )
                          {
                            sql.append( "next value for " );
                            sql.append( entitySet.getKeyGenerator() );
                          }
                        else
                          {
                            // next value of the key generation sequence
                            sql.append( entitySet.getKeyGenerator() );
                            sql.append( ".nextval" );
                          }
                        continue;
                      }
                  }
                if( ! valueProperty.isStream() )
                  {
                    // One '?' per column path, matching the flattened parameters.
                    if( valueProperty.getType().isComplex() && db.getFlattenComplexProperties() && valueProperty.getAllowsFlattening() )
                      {
                        ColumnPaths valueColumnPaths = entityType.getComplexPathsList().get( valueProperty.getId() );
                        int columnPathCount = valueColumnPaths.length();
                        for( int columnPathIndex = 0; columnPathIndex < columnPathCount; columnPathIndex+= 1 )
                          {
                            commaCount = addComma( sql, commaCount );
                            sql.add( '?' );
                          }
                      }
                    else
                      {
                        if( _entity.hasDataValue( valueProperty ) )
                          {
                            commaCount = addComma( sql, commaCount );
                            sql.add( '?' );
                          }
                      }
                  }
              }
            if( createMedia && ! entitySet.getStreamsAreSeparate() )
              {
                commaCount = addComma( sql, commaCount );
                sql.add( '?' );
                if( options.getStoreMediaEtag() )
                  {
                    commaCount = addComma( sql, commaCount );
                    sql.add( '?' );
                  }
                if( options.getStoreMediaType() )
                  {
                    commaCount = addComma( sql, commaCount );
                    sql.add( '?' );
                  }
              }
            if( entitySet.hasBackendETag() )
              {
                commaCount = addComma( sql, commaCount );
                sql.add( '?' );
              }
            if( entitySet.hasVersionColumn() )
              {
                commaCount = addComma( sql, commaCount );
                sql.add( '?' );
              }
            sql.append( ")" );
            // A clause that returns the generated key is added only for numeric generated keys
            // that the client did not supply, and only when the schema returns keys after insert.
            if( entitySet.getGeneratedKeyIsNumber() && ! _entity.getUseClientGeneratedKey() )
              {
                if( schema.getReturnKeyAfterInsert() )
                  {
                    if( schema.getGenerateKeyWithIdentity() )
                      {
                        // With identity keys, is_Derby and is_Oracle get no clause, is_SQL_Server
                        // gets " select scope_identity()" and every other schema gets " select
                        // @@identity".
                        if( schema.is_Derby() || schema.is_Oracle() )
                          {
                            // no extra clause needed
                          }
                        else if( schema.is_SQL_Server() )
                          {
                            sql.append( " select scope_identity()" );
                          }
                        else
                          {
                            sql.append( " select @@identity" );
                          }
                      }
                    else if( schema.getGenerateKeyWithSequence() )
                      {
                        // With sequence keys, a returning clause names the generated key columns.
                        sql.append( " returning " );
                        PropertyList keyProperties = entityType.getKeyProperties();
                        int keyCount = keyProperties.length();
                        for( int keyIndex = 0; keyIndex < keyCount; keyIndex+= 1 )
                          {
                            Property keyProperty = keyProperties.get( keyIndex );
                            if( keyProperty.isGeneratedKey() )
                              {
                                sql.append( keyProperty.getColumn() );
                              }
                          }
                      }
                    else  // neither identity nor sequence key generation
                      {
                        // A schema that returns keys but uses neither identity nor sequences
                        // cannot produce the key, so the insert fails here.
                        throw db.getException( null, "Don't know how to return key after insert!" );
                      }
                  }
              }
            setSqlText( sql.toString() );
          }
      }
    // compose SQL fragment for operator call or throw
    //
    private String sqlOperatorCall( QueryOperatorCall _call, EntitySet _entitySet, ParameterList _parameters )
      {
        // Operator codes 1 to 15 pass; any other code throws before anything is rendered.
        QueryOperator op = _call.getQueryOperator();
        switch( op.getCode() )
          {
          case 1:
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
          case 8:
          case 9:
          case 10:
          case 11:
          case 12:
          case 13:
          case 14:
          case 15:
            break;

          default:
            throw DataServiceException.notImplemented( CharBuffer.join3( "operator '", op.getName(), "' for SQL" ) );
          }
        DataValueList arguments = _call.getCallArguments();
        String sqlName = "";
        SQLDatabaseSchema schema = getProvider().schemaRequired();
        // Maps operator codes to SQL text; the and/or names carry their own spaces because they
        // are placed directly between operands.
        switch( op.getCode() )
          {
          case 1:
            sqlName = "=";
            break;

          case 2:
            sqlName = "<>";
            break;

          case 3:
            sqlName = ">";
            break;

          case 4:
            sqlName = ">=";
            break;

          case 5:
            sqlName = "<";
            break;

          case 6:
            sqlName = "<=";
            break;

          case 7:
            sqlName = " and ";
            break;

          case 8:
            sqlName = " or ";
            break;

          case 9:
            sqlName = "not";
            break;

          case 10:
            sqlName = "-";
            break;

          case 11:
            sqlName = "+";
            break;

          case 12:
            sqlName = "-";
            break;

          case 13:
            sqlName = "*";
            break;

          case 14:
            sqlName = "/";
            break;

          case 15:
            sqlName = "%";
            break;

          }
        // A one-argument call renders as "(" + name + " " + argument + ")". Example: code 9 over x
        // gives "(not x)".
        if( arguments.length() == 1 )
          {
            DataValue argument = arguments.getNullable( 0 );
            String argumentSql = sqlValue( argument, _entitySet, _parameters );
            return CharBuffer.join5( "(", sqlName, " ", argumentSql, ")" );
          }
        DataValue left = arguments.getNullable( 0 );
        DataValue right = arguments.getNullable( 1 );
        // When a property is compared with a calendar or geospatial value, that property's flags
        // are passed down so the literal's parameter carries them. Example: a date literal
        // compared with a property whose SRID is Integer.MAX_VALUE gets a parameter with flag 1.
        int flags = 0;
        if( left != null && right != null )
          {
            if( left instanceof Property && ( right.getDataType().isCalendar() || ( right instanceof GeospatialValue ) ) )
              {
                Property leftProperty = (Property) left;
                flags = propertyFlags( leftProperty );
              }
            else if( right instanceof Property && ( left.getDataType().isCalendar() || ( left instanceof GeospatialValue ) ) )
              {
                Property rightProperty = (Property) right;
                flags = propertyFlags( rightProperty );
              }
          }
        // Left is rendered before right so literal parameters are appended in text order.
        String leftSql = sqlValue( left, _entitySet, _parameters, flags );
        String rightSql = sqlValue( right, _entitySet, _parameters, flags );
        switch( op.getCode() )
          {
          // "=", ">=", "<="
          case 1:
          case 4:
          case 6:
            // A null literal on either side turns the comparison into an is-null test. This also
            // holds for ">=" and "<=", so "a ge null" becomes "(a is null)".
            if( right == null )
              {
                return CharBuffer.join3( "(", leftSql, " is null)" );
              }
            if( left == null )
              {
                return CharBuffer.join3( "(", rightSql, " is null)" );
              }
            // Null handling is added only when both sides may be null, so that two nulls compare
            // as equal.
            if( maybeNullable( left ) && maybeNullable( right ) )
              {
                // is_SQL_Anywhere, is_H2 and is_PostgreSQL schemas support "is not distinct from"
                // for equality; for ">=" and "<=" they get "both null, or the comparison is true".
                if( schema.is_SQL_Anywhere() || schema.is_H2() || schema.is_PostgreSQL() )
                  {
                    if( op.getCode() == 1 )
                      {
                        return CharBuffer.join5( "(", leftSql, " is not distinct from ", rightSql, ")" );
                      }
                    // Each operand is rendered again because every '?' in the text needs its own
                    // parameter; left, right, left2, right2 appear in the text in the same order
                    // their parameters were appended.
                    String leftSql2 = sqlValue( left, _entitySet, _parameters, flags );
                    String rightSql2 = sqlValue( right, _entitySet, _parameters, flags );
                    return CharBuffer.join9( "((", leftSql, " is null and ", rightSql, " is null) or (", leftSql2, sqlName, rightSql2, ") is true)" );
                  }
                // Other schemas get "((a is null and b is null) or (a=b) and not (a is null or b
                // is null))", which needs three renderings of each operand and so three copies of
                // each literal parameter.
                String leftSql3 = sqlValue( left, _entitySet, _parameters, flags );
                String rightSql3 = sqlValue( right, _entitySet, _parameters, flags );
                String leftSql4 = sqlValue( left, _entitySet, _parameters, flags );
                String rightSql4 = sqlValue( right, _entitySet, _parameters, flags );
                // Text order is left, right, left3, right3, left4, right4, the same order in which
                // their parameters were appended.
                return CharBuffer.join2( CharBuffer.join6( "((", leftSql, " is null and ", rightSql, " is null) or (", leftSql3 ), CharBuffer.join7( sqlName, rightSql3, ") and not (", leftSql4, " is null or ", rightSql4, " is null))" ) );
              }
            break;
          // For "<>", null handling is added when either side may be null.
          case 2:  // "<>"
            if( right == null )
              {
                return CharBuffer.join3( "(", leftSql, " is not null)" );
              }
            if( left == null )
              {
                return CharBuffer.join3( "(", rightSql, " is not null)" );
              }
            if( maybeNullable( left ) || maybeNullable( right ) )
              {
                // is_SQL_Anywhere, is_H2 and is_PostgreSQL schemas use "is distinct from".
                if( schema.is_SQL_Anywhere() || schema.is_H2() || schema.is_PostgreSQL() )
                  {
                    return CharBuffer.join5( "(", leftSql, " is distinct from ", rightSql, ")" );
                  }
                String leftSql5 = sqlValue( left, _entitySet, _parameters, flags );
                String rightSql5 = sqlValue( right, _entitySet, _parameters, flags );
                String leftSql6 = sqlValue( left, _entitySet, _parameters, flags );
                String rightSql6 = sqlValue( right, _entitySet, _parameters, flags );
                // Other schemas get "(not(a is null and b is null) and (a<>b or a is null or b is
                // null))", so exactly one null side counts as different; parameters again follow
                // text order.
                return CharBuffer.join2( CharBuffer.join6( "(not(", leftSql, " is null and ", rightSql, " is null) and (", leftSql5 ), CharBuffer.join7( sqlName, rightSql5, " or ", leftSql6, " is null or ", rightSql6, " is null))" ) );
              }
            break;
          }
        // Every other case, including arithmetic and and/or, is the plain infix form "(" + left +
        // name + right + ")".
        return CharBuffer.join5( "(", leftSql, sqlName, rightSql, ")" );
      }
    // compose SQL SELECT statement for OData GET query request
    //
    public void sqlSelect( DataQuery _query, boolean _isCached )
      {
        SQLDatabaseProvider db = getProvider();
        SQLDatabaseSchema schema = db.schemaRequired();
        StorageOptions options = db.getStorageOptions();
        // sqlOnly starts true for each select and can only be cleared while the filter is
        // translated.
        setSqlOnly( true );
        EntitySet entitySet = _query.getRequiredEntitySet();
        // The query's filter is combined with its key match before translation.
        QueryFilter filter = sqlFilter( _query.filterAndMatchKey(), entitySet );
        // The value is read after sqlFilter because translation may have cleared it.
        boolean sqlOnly = getSqlOnly();  // sqlFilter might affect this value
        SQLTableAccess tableAccess = SQLTableAccess.selectFrom( db, _query, entitySet );
        // The base table must be set before the filter is rendered, since sqlValue resolves every
        // property through it.
        setBaseTable( tableAccess );
        CharBuffer sqlClauses = new CharBuffer();
        // The filter's where text goes into sqlClauses and its parameters go onto the shared list
        // first, ahead of anything the select list adds later.
        tableAccess.sqlFilter( this, sqlClauses, getParameters(), filter );
        // A cached call needs only the filter parameters, so the text and the skip and top flags
        // are not computed.
        if( _isCached )
          {
            return;  // only filter clause is relevant
          }
        boolean sqlSkip = false;
        boolean sqlTop = false;
        int skip = IntDefault.zeroIfNull( _query.getSkipCount() );
        int top = IntDefault.zeroIfNull( _query.getTopCount() );
        // Skip runs in SQL only when the SQL filter is exact; over a superset, skipping rows
        // before the rest of the filtering would skip the wrong rows. Schemas with is_Derby or
        // is_ASE never skip in SQL.
        if( skip != 0 && sqlOnly )
          {
            // determine if we can handle skip (offset) locally
            sqlSkip = ! schema.is_Derby() && ! schema.is_ASE();
            setSqlSkip( sqlSkip );
          }
        // Top runs in SQL only with an exact filter, never for is_Derby, and for is_ASE only when
        // there is no skip. Example: is_ASE with skip 10 and top 5 applies neither in SQL.
        if( top != 0 && sqlOnly )
          {
            // determine if we can handle top (fetch or limit) locally
            sqlTop = ! schema.is_Derby() && ( ! schema.is_ASE() || skip == 0 );
            setSqlTop( sqlTop );
          }
        EntitySet requiredEntitySet = _query.getRequiredEntitySet();
        EntityType entityType = requiredEntitySet.getEntityType();
        boolean isDistinct = _query.getDistinctItems();
        CharBuffer sql = new CharBuffer();
        int commaCount = 0;
        sql.append( "select " );
        if( isDistinct )
          {
            sql.append( "distinct " );
          }
        // is_ASE and is_SQL_Anywhere schemas page inside the select list; a zero top becomes
        // 999999999 so a skip can still be expressed.
        if( ( sqlSkip || sqlTop ) && ( schema.is_ASE() || schema.is_SQL_Anywhere() ) )
          {
            sql.append( "top " );
            int topCount = top != 0 ? top : 999999999;
            sql.append( IntFunction.toString( topCount ) );
            sql.add( ' ' );
            if( sqlSkip )
              {
                // sqlSkip is always false for is_ASE, so only is_SQL_Anywhere reaches the start-at
                // form.
                Assert.isTrue( ! schema.is_ASE(), "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/sql/SQLStatementBuilder_sqlSelect.xs:56:17" );
                sql.append( "start at " );
                // Example: skip 20 with no top on is_SQL_Anywhere gives "select top 999999999
                // start at 21 ".
                sql.append( IntFunction.toString( skip + 1 ) );  // start at is one-based
                sql.add( ' ' );
              }
          }
        // determine if select list could be impacted by delta feature
        GlobalDateTime deltaTime = _query.getDeltaTime();
        boolean deltaResponse = deltaTime != null;
        boolean needIsDeleted = false;
        boolean needClientID = false;
        boolean needLocaleID = false;
        if( deltaResponse )
          {
            // Delta queries put the is-deleted and last-modified columns at the start of the
            // select list, ahead of the system columns.
            commaCount = tableAccess.sqlSelectIsDeleted( sql, commaCount );
          }
        if( deltaResponse )
          {
            commaCount = tableAccess.sqlSelectLastModified( sql, commaCount );
          }
        // System columns follow in this order: offline key, offline state, internal data, internal
        // clob.
        if( requiredEntitySet.hasOfflineKey() )
          {
            commaCount = addComma( sql, commaCount );
            sql.append( tableAccess.sqlSystemColumnReference( options.getOfflineKeyColumn() ) );
          }
        if( requiredEntitySet.hasOfflineState() )
          {
            commaCount = addComma( sql, commaCount );
            sql.append( tableAccess.sqlSystemColumnReference( options.getOfflineStateColumn() ) );
          }
        if( options.getStoreInternalData() )
          {
            commaCount = addComma( sql, commaCount );
            sql.append( tableAccess.sqlSystemColumnReference( options.getInternalDataColumn() ) );
            commaCount = addComma( sql, commaCount );
            sql.append( tableAccess.sqlSystemColumnReference( options.getInternalClobColumn() ) );
          }
        SelectItemList selectItems = Default_empty_SelectItemList.ifNull( _query.getSelectItems() );
        ExpandItemList expandItems = Default_empty_ExpandItemList.ifNull( _query.getExpandItems() );
        // Without explicit select items, only the key properties are selected when just the key is
        // asked for and not everything; otherwise all persistent properties are selected, leaving
        // out streams stored separately. The list is written back into the query.
        if( selectItems.isEmpty() )
          {
            PropertyList selectProperties = _query.getKeySelected() && ! _query.getAllSelected() ? entityType.getKeyProperties() : entityType.getPersistentProperties();
            // select all except separately stored streams
            selectItems = new SelectItemList( selectProperties.length() );
            int property_count = ( selectProperties.length() );
            for( int property_index = 0; property_index < property_count; property_index+= 1 )
              {
                Property property = ( selectProperties.get( property_index ) );
                if( ! property.isStream() || ! requiredEntitySet.getStreamsAreSeparate() )
                  {
                    selectItems.add( SelectItem.of( property ) );
                  }
              }
            _query.setSelectItems( selectItems );
          }
        selectItems = NullableObject.getValue( _query.getSelectItems() );
        PropertyList keyProperties = entityType.getKeyProperties();
        int keyCount = keyProperties.length();
        // Key properties that have a key path are appended to the select items.
        for( int keyIndex = 0; keyIndex < keyCount; keyIndex+= 1 )
          {
            Property keyProperty = keyProperties.get( keyIndex );
            if( ! keyProperty.hasKeyPath() )
              {
                continue;
              }
            selectItems.add( SelectItem.of( keyProperty ) );
          }
        // Streams stored in the entity's table are marked as streams and become inline when they
        // are expanded; their ETag and media type columns are added only if not already selected.
        if( ! requiredEntitySet.getStreamsAreSeparate() )
          {
            if( entityType.isMedia() )
              {
                StreamProperty mediaProperty = entityType.getMediaProperty();
                SelectItem mediaItem = SelectItem.of( mediaProperty );
                mediaItem.setStream( true );
                selectItems.add( mediaItem );
                if( expandItems.hasProperty( mediaProperty ) )
                  {
                    mediaItem.setInline( true );
                  }
                if( options.getStoreMediaEtag() && ! selectItems.hasProperty( entityType.getMediaProperty().getEntityTag() ) )
                  {
                    selectItems.add( SelectItem.of( entityType.getMediaProperty().getEntityTag() ) );
                  }
                if( options.getStoreMediaType() && ! selectItems.hasProperty( entityType.getMediaProperty().getMediaType() ) )
                  {
                    selectItems.add( SelectItem.of( entityType.getMediaProperty().getMediaType() ) );
                  }
              }
            // Stream properties are only processed when already among the select items; they are
            // not added here.
            PropertyList streamProperties = entityType.getStreamProperties();
            int streamPropertyCount = streamProperties.length();
            for( int streamPropertyIndex = 0; streamPropertyIndex < streamPropertyCount; streamPropertyIndex+= 1 )
              {
                Property property = streamProperties.get( streamPropertyIndex );
                StreamProperty streamProperty = Any_as_data_StreamProperty.cast( property );
                SelectItem streamItem = selectItems.forProperty( streamProperty );
                if( streamItem != null )
                  {
                    streamItem.setStream( true );
                    if( expandItems.hasProperty( streamProperty ) )
                      {
                        streamItem.setInline( true );
                      }
                    if( options.getStoreMediaEtag() && ! selectItems.hasProperty( streamProperty.getEntityTag() ) )
                      {
                        selectItems.add( SelectItem.of( streamProperty.getEntityTag() ) );
                      }
                    if( options.getStoreMediaType() && ! selectItems.hasProperty( streamProperty.getMediaType() ) )
                      {
                        selectItems.add( SelectItem.of( streamProperty.getMediaType() ) );
                      }
                  }
              }
          }
        // append select list columns
        //
        {
          int itemCount = selectItems.length();
          for( int itemIndex = 0; itemIndex < itemCount; itemIndex+= 1 )
            {
              SelectItem item = selectItems.get( itemIndex );
              // streams are only selected if inline
              if( ! item.isStream() || item.isInline() )
                {
                  Property itemProperty = item.toProperty();
                  // Only simple property references can become columns; anything else aborts the
                  // query with an error naming the item.
                  if( itemProperty == null )
                    {
                      // not a simple property reference
                      throw DataQueryException.withMessage( CharBuffer.join2( "Unsupported select item for SQL query (not a simple property reference): ", ObjectFunction.toString( item ) ) ).safe();
                    }
                  // Navigation properties have no column of their own and are skipped without
                  // error.
                  if( ! itemProperty.isNavigation() && ( ! itemProperty.isStream() || ! requiredEntitySet.getStreamsAreSeparate() ) )
                    {
                      DataType type = itemProperty.getType();
                      // A flattened complex property selects one column per column path.
                      if( type.isComplex() && db.getFlattenComplexProperties() && itemProperty.getAllowsFlattening() )
                        {
                          ColumnPaths columnPaths = entityType.getComplexPathsList().get( itemProperty.getId() );
                          int columnPathCount = columnPaths.length();
                          // select address.street, address.city
                          for( int columnPathIndex = 0; columnPathIndex < columnPathCount; columnPathIndex+= 1 )
                            {
                              ColumnPath columnPath = columnPaths.get( columnPathIndex );
                              commaCount = addComma( sql, commaCount );
                              sql.append( tableAccess.sqlColumnPathReference( columnPath ) );
                            }
                        }
                      else  // not complex or not flattened
                        {
                          commaCount = addComma( sql, commaCount );
                          String columnName = itemProperty.getColumn();
                          // A property mapped to no column aborts the query with its qualified
                          // name in the message.
                          if( columnName == null )
                            {
                              throw DataQueryException.withMessage( CharBuffer.join3( "Missing column name for property \"", itemProperty.getQualifiedName(), "\"" ) ).safe();
                            }
                          sql.append( tableAccess.sqlPropertyReference( itemProperty ) );
                        }
                    }
                }
            }
          // Backend ETag and row version are left out of distinct queries, where an extra per-row
          // column would take part in the distinct comparison.
          if( requiredEntitySet.hasBackendETag() && ! isDistinct )
            {
              commaCount = addComma( sql, commaCount );
              sql.append( tableAccess.sqlSystemColumnReference( options.getBackendETagColumn() ) );
            }
          if( requiredEntitySet.hasVersionColumn() && ! isDistinct )
            {
              commaCount = addComma( sql, commaCount );
              sql.append( tableAccess.sqlSystemColumnReference( options.getRowVersionColumn() ) );
            }
          SortItemList sortItems = Default_empty_SortItemList.ifNull( _query.getSortItems() );
          // Reads as sqlSkip || (sqlTop && is_SQL_Server): in those cases a missing sort order is
          // replaced by the key properties and written back into the query.
          if( sqlSkip || sqlTop && schema.is_SQL_Server() )
            {
              if( sortItems.isEmpty() )
                {
                  // sort by key properties
                  PropertyList sortKeyProperties = entityType.getKeyProperties();
                  sortItems = new SortItemList( sortKeyProperties.length() );
                  int sortKeyCount = sortKeyProperties.length();
                  for( int sortKeyIndex = 0; sortKeyIndex < sortKeyCount; sortKeyIndex+= 1 )
                    {
                      Property sortKeyProperty = sortKeyProperties.get( sortKeyIndex );
                      sortItems.add( SortItem.of( sortKeyProperty ) );
                    }
                  _query.setSortItems( sortItems );
                }
            }
          // Each sort expression is also added to the select list under an alias "order_by_N" (N
          // from 1), and the order by clause refers to that alias.
          if( ! sortItems.isEmpty() )
            {
              sqlClauses.append( "\norder by " );
              commaCount = 0;
              int itemIndex = 1;
              ParameterList extraSelectParameters = ParameterList.empty;
              int sortItemCount = sortItems.length();
              for( int sortItemIndex = 0; sortItemIndex < sortItemCount; sortItemIndex+= 1 )
                {
                  SortItem sortItem = sortItems.get( sortItemIndex );
                  String itemName = CharBuffer.join2( "order_by_", IntFunction.toString( itemIndex ) );
                  QueryValue itemValue = sortItem.getValue();
                  // null values are ordered first
                  boolean maybeNull = maybeNullable( itemValue );
                  // is_H2 and is_PostgreSQL put nulls first with "nulls first"; other schemas get
                  // a leading case expression when the value may be null.
                  boolean nullsFirst = maybeNull && ( schema.is_H2() || schema.is_PostgreSQL() );
                  // Parameters added while rendering the sort expression belong to the select
                  // list, which comes before the where text, so they are cut off the end of the
                  // list and collected.
                  int oldCountParameters = getParameters().length();
                  String itemSQL = sqlValue( itemValue, requiredEntitySet, getParameters() );
                  int newCountParameters = getParameters().length();
                  if( newCountParameters > oldCountParameters )
                    {
                      if( extraSelectParameters.isEmpty() )
                        {
                          extraSelectParameters = new ParameterList();
                        }
                      // Example: with 2 filter parameters and one literal in the sort expression,
                      // slice(2, 3) moves that literal into extraSelectParameters and the list
                      // shrinks back to 2.
                      extraSelectParameters.addAll( getParameters().slice( oldCountParameters, newCountParameters ) );
                      while( newCountParameters > oldCountParameters )
                        {
                          getParameters().removeLast();
                          newCountParameters -= 1;
                        }
                    }
                  // The aliased expression is appended after the existing select list items.
                  sql.append( ", " );
                  sql.append( itemSQL );
                  sql.append( " as " );
                  sql.append( itemName );
                  commaCount = addComma( sqlClauses, commaCount );
                  // 'case when . is null then 0 else 1 end' moves null values to the beginning
                  if( maybeNull && ! nullsFirst )
                    {
                      String caseUsesItem = itemName;
                      // these databases use the expression instead of the alias
                      if( schema.is_ASE() || schema.is_Derby() || schema.is_SQL_Server() )
                        {
                          // These schemas repeat the expression inside the case; any parameters it
                          // adds stay at the end of the list, which matches their position in the
                          // order by text after the where clause.
                          caseUsesItem = sqlValue( itemValue, requiredEntitySet, getParameters() );
                        }
                      sqlClauses.append( "case when " );
                      sqlClauses.append( caseUsesItem );
                      // Null rows sort to the start because the case yields 0 for null and 1
                      // otherwise, ahead of the value itself.
                      sqlClauses.append( " is null then 0 else 1 end, " );
                    }
                  sqlClauses.append( itemName );
                  if( sortItem.getOrder() == SortOrder.DESCENDING )
                    {
                      sqlClauses.append( " desc" );
                    }
                  if( nullsFirst )
                    {
                      sqlClauses.append( " nulls first" );
                    }
                  itemIndex += 1;
                }
              if( ! extraSelectParameters.isEmpty() )  // parameters of the select list precede the others
                {
                  // The collected select-list parameters go to the front so they match the '?'
                  // marks of the select list, and their count is recorded. Example: one moved
                  // parameter gives a count of 1.
                  getParameters().insertAll( 0, extraSelectParameters );
                  setCountParametersInSelectList( extraSelectParameters.length() );
                }
            }
          // The from clause is written after the select list, followed by the where and order by
          // text held in sqlClauses.
          tableAccess.sqlFromClause( sql );
          sql.append( sqlClauses.toString() );  // append members of sqlClauses
          if( sqlSkip || sqlTop )
            {
              // is_DB2, is_H2, is_HANA, is_SQLite and is_PostgreSQL schemas use limit/offset, with
              // 999999999 standing in for a zero top. Example: top 10, skip 0 gives "\nlimit
              // 10\noffset 0".
              if( schema.is_DB2() || schema.is_H2() || schema.is_HANA() || schema.is_SQLite() || schema.is_PostgreSQL() )
                {
                  int limitCount = top != 0 ? top : 999999999;
                  sql.append( "\nlimit " );
                  sql.append( IntFunction.toString( limitCount ) );
                  sql.append( "\noffset " );
                  sql.append( IntFunction.toString( skip ) );
                }
              else if( schema.is_Oracle() || schema.is_SQL_Server() )
                {
                  sql.append( "\noffset " );
                  sql.append( IntFunction.toString( skip ) );
                  sql.append( " rows" );
                  if( top > 0 )
                    {
                      sql.append( "\nfetch next " );
                      sql.append( IntFunction.toString( top ) );
                      sql.append( " rows only " );
                    }
                }
              else if( schema.is_ASE() || schema.is_SQL_Anywhere() )
                {
                  // handled by "top ... start at" in the select list
                }
              else  // schema not supported here
                {
                  // Paging requested on any other schema throws.
                  throw new UndefinedException();
                }
            }
          setSqlText( sql.toString() );
        }
      }
    // return true if all nested elements can be realized in SQL
    //
    private boolean sqlSupported( DataValue _value, EntitySet _entitySet )
      {
        // A null value after unwrapping renders as the null literal and is always supported.
        DataValue dv = QueryValue.staticUnwrap( _value );
        if( dv == null )
          {
            return true;
          }
        // Basic paths and basic or enumeration literals are supported outright.
        if( sqlBasicPath( _value, _entitySet ) || sqlBasicValue( _value ) )
          {
            return true;
          }
        DataType dt = dv.getDataType();
        switch( dt.getCode() )
          {
          case DataType.QUERY_FILTER:  // query filter
            {
              // Filters are supported when their wrapped expression is.
              QueryFilter filter = Any_as_data_QueryFilter.cast( dv );
              return sqlSupported( filter.getValue(), _entitySet );
            }
          case DataType.QUERY_FUNCTION_CALL:  // function call
            {
              // A function call needs every argument supported and a function code of 7 or 8, the
              // only ones sqlFunctionCall renders; other codes fall out to false.
              QueryFunctionCall functionCall = Any_as_data_QueryFunctionCall.cast( dv );
              DataValueList arguments = functionCall.getCallArguments();
              {
                DataValueListWithNulls argumentList = arguments.withNulls();
                for( int argumentIndex = 0, argumentCount = argumentList.length(); argumentIndex < argumentCount; argumentIndex += 1 )
                  {
                    DataValue argument = argumentList.get( argumentIndex );
                    if( ! sqlSupported( argument, _entitySet ) )
                      {
                        return false;
                      }
                  }
              }
              QueryFunction fn = functionCall.getQueryFunction();
              switch( fn.getCode() )
                {
                // lower, upper
                case 7:
                case 8:
                  return true;
                default:
                  break;
                }
              break;
            }
          case DataType.QUERY_OPERATOR_CALL:  // operator call
            {
              // An operator call is accepted whenever all its arguments are; the operator code
              // itself is not checked here.
              QueryOperatorCall call = Any_as_data_QueryOperatorCall.cast( dv );
              DataValueList arguments = call.getCallArguments();
              {
                DataValueListWithNulls argumentList = arguments.withNulls();
                for( int argumentIndex = 0, argumentCount = argumentList.length(); argumentIndex < argumentCount; argumentIndex += 1 )
                  {
                    DataValue argument = argumentList.get( argumentIndex );
                    if( ! sqlSupported( argument, _entitySet ) )
                      {
                        return false;
                      }
                  }
              }
              return true;
            }
          default:
            break;
          }
        // Any other kind of value cannot be expressed in SQL.
        return false;
      }
    public void sqlUpdate( EntityValue _entity )
      {
        // Builds "update <table> set ..." with the set list first and the where conditions after,
        // appending each parameter at the point its '?' is written so text and list stay aligned.
        SQLDatabaseProvider db = getProvider();
        SQLDatabaseSchema schema = db.schemaRequired();
        StorageOptions options = db.getStorageOptions();
        ParameterList myParameters = getParameters();
        EntitySet entitySet = _entity.getEntitySet();
        EntityType entityType = _entity.getEntityType();
        boolean uploadMedia = _entity.getInUploadMedia();
        boolean isUpsert = _entity.isUpsert();
        // Data change notifications on is_SQL_Anywhere schemas are wrapped in "begin ... end".
        boolean asaBatch = schema.is_SQL_Anywhere() && _entity.isDataChangeNotification();
        CharBuffer sql = new CharBuffer();
        if( asaBatch )
          {
            sql.append( "begin " );
          }
        sql.append( "update " );
        sql.append( SQLTableAccess.sqlTableReferenceForES( db, entitySet ) );
        sql.append( " set " );
        int commaCount = 0;
        boolean anyChanges = false;
        // compose parameter list, starting with content and media properties
        if( uploadMedia && ! entitySet.getStreamsAreSeparate() )
          {
            StreamProperty mediaProperty = entityType.getMediaProperty();
            StreamLink mediaStream = _entity.getMediaStream();
            commaCount = addComma( sql, commaCount );
            sql.append( mediaProperty.getColumn() );
            sql.append( "=?" );
            Parameter dataParam = newParameterWithFlags( mediaProperty.getName(), 0, mediaProperty.getType(), mediaStream );
            myParameters.add( dataParam );
            if( options.getStoreMediaEtag() )
              {
                commaCount = addComma( sql, commaCount );
                sql.append( mediaProperty.getEntityTag().getColumn() );
                sql.append( "=?" );
                Parameter etagParam = newParameterWithFlags( mediaProperty.getEntityTag().getName(), 0, mediaProperty.getEntityTag().getType(), StringValue.ofNullable( mediaStream.getEntityTag() ) );
                myParameters.add( etagParam );
              }
            if( options.getStoreMediaType() )
              {
                commaCount = addComma( sql, commaCount );
                sql.append( mediaProperty.getMediaType().getColumn() );
                sql.append( "=?" );
                Parameter typeParam = newParameterWithFlags( mediaProperty.getMediaType().getName(), 0, mediaProperty.getMediaType().getType(), StringValue.ofNullable( mediaStream.getMediaType() ) );
                myParameters.add( typeParam );
              }
            anyChanges = true;
          }
        else
          {
            // add user-supplied properties not in key
            PropertyList property_list = entityType.getStructuralProperties();
            int property_count = ( property_list.length() );
            for( int property_index = 0; property_index < property_count; property_index+= 1 )
              {
                Property property = ( property_list.get( property_index ) );
                // An upsert writes every non-key property, whether changed or not.
                if( isUpsert )
                  {
                    if( property.isKey() )
                      {
                        continue;
                      }
                  }
                else
                  {
                    // A plain update writes only non-key properties that have a value and are new
                    // or changed; a changed key is rejected with status 400 instead of being
                    // skipped.
                    if( property.isKey() || ! _entity.hasDataValue( property ) || ! _entity.isNewOrChanged( property ) )
                      {
                        if( property.isKey() && _entity.isNewOrChanged( property ) )
                          {
                            throw DataServiceException.withStatus( 400, CharBuffer.join3( "Client attempted to change key property '", property.getQualifiedName(), "'." ) ).safe();
                          }
                        continue;
                      }
                  }
                boolean isStream = property.isStream();
                // Unchanged stream links are skipped even for upserts.
                if( isStream )
                  {
                    StreamLink streamLink = _entity.getStreamLink( property );
                    if( ! streamLink.isChanged() )
                      {
                        continue;
                      }
                  }
                // Immutable properties may be sent, but only with the same value as the old
                // entity; otherwise the update fails with status 400.
                if( property.isImmutable() && _entity.getOldEntity() != null )
                  {
                    EntityValue oldValues = NullableObject.getValue( _entity.getOldEntity() );
                    DataValue oldValue = oldValues.getOptionalValue( property );
                    DataValue newValue = _entity.getOptionalValue( property );
                    if( ! DataEquality.singleton.equal( oldValue, newValue ) )
                      {
                        throw DataServiceException.withStatus( 400, CharBuffer.join3( "Client attempted to change immutable property '", property.getQualifiedName(), "'." ) ).safe();
                      }
                  }
                DataType type = property.getType();
                // Flattened complex properties set one column per column path; a complex-null path
                // binds whether its value is null.
                if( type.isComplex() && db.getFlattenComplexProperties() && property.getAllowsFlattening() )
                  {
                    ColumnPaths columnPaths = entityType.getComplexPathsList().get( property.getId() );
                    int columnPathCount = columnPaths.length();
                    for( int columnPathIndex = 0; columnPathIndex < columnPathCount; columnPathIndex+= 1 )
                      {
                        ColumnPath columnPath = columnPaths.get( columnPathIndex );
                        commaCount = addComma( sql, commaCount );
                        sql.append( columnPath.getColumn() );
                        sql.append( "=?" );
                        DataValue dv = columnPath.getDataValue( _entity );
                        if( columnPath.getComplexNull() )
                          {
                            dv = BooleanValue.of( dv == null );
                          }
                        Parameter parameter = newParameterWithFlags( columnPath.getName(), propertyFlags( columnPath.getLeafProperty() ), columnPath.getType(), dv );
                        myParameters.add( parameter );
                      }
                  }
                else  // not complex or not flattened
                  {
                    // Properties without a value set no column, which can happen for upserts.
                    if( _entity.hasDataValue( property ) )
                      {
                        commaCount = addComma( sql, commaCount );
                        sql.append( property.getColumn() );
                        sql.append( "=?" );
                        DataValue dataValue = _entity.getDataValue( property );
                        Parameter dataValueParameter = newParameterWithFlags( property.getName(), propertyFlags( property ), property.getType(), dataValue );
                        myParameters.add( dataValueParameter );
                      }
                  }
                // Reached by every property that passed the checks above.
                anyChanges = true;
                // Changed streams stored in the entity's table also update their ETag and media
                // type columns, depending on the options.
                if( isStream && ! entitySet.getStreamsAreSeparate() )
                  {
                    StreamProperty streamProperty = Any_as_data_StreamProperty.cast( property );
                    StreamLink currentStreamLink = _entity.getStreamLink( property );
                    if( options.getStoreMediaEtag() )
                      {
                        commaCount = addComma( sql, commaCount );
                        sql.append( streamProperty.getEntityTag().getColumn() );
                        sql.append( "=?" );
                        Parameter etagParam = newParameterWithFlags( streamProperty.getEntityTag().getName(), 0, streamProperty.getEntityTag().getType(), StringValue.ofNullable( currentStreamLink.getEntityTag() ) );
                        myParameters.add( etagParam );
                      }
                    if( options.getStoreMediaType() )
                      {
                        commaCount = addComma( sql, commaCount );
                        sql.append( streamProperty.getMediaType().getColumn() );
                        sql.append( "=?" );
                        Parameter typeParam = newParameterWithFlags( streamProperty.getMediaType().getName(), 0, streamProperty.getMediaType().getType(), StringValue.ofNullable( currentStreamLink.getMediaType() ) );
                        myParameters.add( typeParam );
                      }
                  }
              }
            // The backend ETag is written when there is no old entity or its value differs from
            // the old one.
            if( entitySet.hasBackendETag() && ( _entity.getOldEntity() == null || NullableString.notEqual( ( NullableObject.getValue( _entity.getOldEntity() ) ).getBackendETag(), _entity.getBackendETag() ) ) )
              {
                String backendETagColumn = options.getBackendETagColumn();
                Parameter backendETagParameter = newParameter( backendETagColumn, BasicType.STRING, StringValue.ofNullable( _entity.getBackendETag() ) );
                myParameters.add( backendETagParameter );
                commaCount = addComma( sql, commaCount );
                sql.append( options.getBackendETagColumn() );
                sql.append( "=?" );
                anyChanges = true;
              }
            // The offline state is written under the same rule: no old entity, or a changed value.
            if( entitySet.hasOfflineState() && ( _entity.getOldEntity() == null || ( NullableObject.getValue( _entity.getOldEntity() ) ).getOfflineState() != _entity.getOfflineState() ) )
              {
                String offlineStateColumn = options.getOfflineStateColumn();
                commaCount = addComma( sql, commaCount );
                sql.append( offlineStateColumn );
                sql.append( "=?" );
                Parameter offlineStateParameter = newParameter( offlineStateColumn, BasicType.SHORT, ShortValue.of( (short) _entity.getOfflineState() ) );
                myParameters.add( offlineStateParameter );
                anyChanges = true;
              }
            // Internal data is split between data and clob columns as in sqlInsert and is always
            // written when the option is on, so with that option the early return below never
            // happens.
            if( options.getStoreInternalData() )
              {
                JsonObject json = Any_asNullable_json_JsonObject.cast( _entity.getInternalData() );
                String json1 = null;
                String json2 = null;
                if( json != null )
                  {
                    String asText = json.toString();
                    byte[] asUTF8 = UTF8.toBinary( asText );
                    if( asUTF8.length <= options.getInternalDataLength() )
                      {
                        json1 = asText;
                      }
                    else
                      {
                        json2 = asText;
                      }
                  }
                String dataColumn = options.getInternalDataColumn();
                Parameter dataParameter = newParameter( dataColumn, BasicType.STRING, StringValue.ofNullable( json1 ) );
                myParameters.add( dataParameter );
                String clobColumn = options.getInternalClobColumn();
                Parameter clobParameter = newParameter( clobColumn, BasicType.STRING, StringValue.ofNullable( json2 ) );
                myParameters.add( clobParameter );
                commaCount = addComma( sql, commaCount );
                sql.append( dataColumn );
                sql.append( "=?" );
                commaCount = addComma( sql, commaCount );
                sql.append( clobColumn );
                sql.append( "=?" );
                anyChanges = true;
              }
          }
        // skip update if no values changed
        //
        if( ! anyChanges && ! isUpsert && ! _entity.getMustBeModified() )
          {
            setNoChanges( true );
            return;
          }
        // The row version is increased in SQL as "<version>=<version>+1", with no parameter.
        if( entitySet.hasVersionColumn() )
          {
            commaCount = addComma( sql, commaCount );
            sql.append( options.getRowVersionColumn() );
            sql.add( '=' );
            sql.append( options.getRowVersionColumn() );
            sql.append( "+1" );
          }
        // Where conditions and their parameters follow in the order offline key, key properties,
        // row version. Example: "update <table> set <name>=?, <version>=<version>+1\nwhere <id>=?
        // and <version>=?".
        int whereCount = 0;
        if( entitySet.hasOfflineKey() )
          {
            // restrict by hidden offline key
            whereCount = andWhere( sql, whereCount );
            sql.append( options.getOfflineKeyColumn() );
            sql.append( "=?" );
            LongValue offlineKeyValue = LongValue.of( _entity.getSystemKey() );
            Parameter offlineKeyParameter = newParameter( options.getOfflineKeyColumn(), BasicType.LONG, offlineKeyValue );
            myParameters.add( offlineKeyParameter );
          }
        PropertyList keyProperties = entityType.getKeyProperties();
        int keyCount = keyProperties.length();
        for( int keyIndex = 0; keyIndex < keyCount; keyIndex+= 1 )
          {
            Property keyProperty = keyProperties.get( keyIndex );
            whereCount = andWhere( sql, whereCount );
            // restrict by key properties
            sql.append( keyProperty.getColumn() );
            sql.append( "=?" );
            DataValue keyValue = _entity.getOptionalValue( keyProperty );
            Parameter keyParameter = newParameterWithFlags( keyProperty.getName(), propertyFlags( keyProperty ), keyProperty.getType(), keyValue );
            myParameters.add( keyParameter );
          }
        // Upserts skip the version check, so they match the row whatever its version.
        if( entitySet.hasVersionColumn() && ! isUpsert )
          {
            // restrict by rowversion
            whereCount = andWhere( sql, whereCount );
            sql.append( options.getRowVersionColumn() );
            sql.append( "=?" );
            // The expected version is taken from the client's entity tag; a row with another
            // version is not updated.
            long version = db.parseRowVersion( _entity.getEntityTag() );
            Parameter versionParameter = newParameter( options.getRowVersionColumn(), BasicType.LONG, LongValue.of( version ) );
            myParameters.add( versionParameter );
          }
        if( asaBatch )
          {
            sql.append( " end" );
          }
        setSqlText( sql.toString() );
      }
    // miscellaneous methods -------------------------------------
    // compose SQL expression for scalar or array value
    //
    public String sqlValue( DataValue _dv, EntitySet _entitySet, ParameterList _parameters )
      {
        // Renders with no parameter flags.
        return sqlValue( _dv, _entitySet, _parameters, 0 );
      }
    // compose SQL expression for scalar or array value
    //
    public String sqlValue( DataValue _dv, EntitySet _entitySet, ParameterList _parameters, int _flags )
      {
        // A null value becomes the SQL literal null and adds no parameter.
        if( _dv == null )
          {
            return "null";
          }
        if( _dv instanceof DataPath )
          {
            DataPath path = (DataPath) _dv;
            EntityType entityType = _entitySet.getEntityType();
            @SuppressWarnings( "unlikely-arg-type" )
            ColumnPaths columnPaths = entityType.getComplexPathsMap().get( path.toString() );
            SQLTableAccess table = getTableAccess().getTableForDataPath( path );
            if( columnPaths != null )
              {
                if( columnPaths.length() == 1 )  // complex path mapped to a single column
                  {
                    ColumnPath columnPath = columnPaths.get( 0 );
                    return table.sqlColumnPathReference( columnPath );
                  }
              }
            Property definedProperty = path.getDefinedProperty();
            // Paths that neither map to a single column nor end in a property cannot be rendered
            // and abort the query.
            if( definedProperty == null )
              {
                throw DataQueryException.withMessage( CharBuffer.join2( CharBuffer.join2( "Path '", ObjectFunction.toString( path ) ), "' cannot be referenced in a SQL expression." ) ).safe();
              }
            return table.sqlPropertyReference( definedProperty );
          }
        if( _dv instanceof Property )
          {
            Property property = (Property) _dv;
            // A bare property is resolved against the base table, so this throws if setBaseTable
            // has not run.
            return getTableAccess().sqlPropertyReference( property );
          }
        // Anything else is unwrapped; by this point null was handled above.
        DataValue value = NullableObject.getValue( QueryValue.staticUnwrap( _dv ) );
        DataType dt = value.getDataType();
        switch( dt.getCode() )
          {
          // Filters render their wrapped expression, while function and operator calls go to their
          // helpers, which call back into sqlValue for their arguments.
          case DataType.QUERY_FILTER:  // query filter
            return sqlValue( Any_as_data_QueryFilter.cast( value ).getValue(), _entitySet, _parameters );
          case DataType.QUERY_FUNCTION_CALL:  // function call
            return sqlFunctionCall( Any_as_data_QueryFunctionCall.cast( value ), _entitySet, _parameters );
          case DataType.QUERY_OPERATOR_CALL:  // operator call
            return sqlOperatorCall( Any_as_data_QueryOperatorCall.cast( value ), _entitySet, _parameters );
          default:
            {
              // Literals become a parameter named "?N" when requests are traced, N being its
              // 1-based position in the list, and "??" otherwise. Example: a list holding 2
              // parameters names the new one "?3". The flags passed in are stored on it.
              int index = _parameters.length() + 1;
              // parameter name shows its index when tracing requests
              Parameter parameter = newParameterWithFlags( getProvider().getTraceRequests() ? CharBuffer.join2( "?", IntFunction.toString( index ) ) : "??", _flags, dt, value );
              _parameters.add( parameter );
              return "?";
            }
          }
      }
    // a simple parameter constructor to avoid clutter
    //
    private static Parameter newParameter( String _name, DataType _type, DataValue _value )
      {
        // Leaves the parameter's flags unset, unlike newParameterWithFlags; used for system
        // columns such as offline key, row version and ETag.
        Parameter parameter = new Parameter();
        parameter.setName( _name );
        parameter.setType( _type );
        parameter.setValue( _value );
        return parameter;
      }
    // a simple parameter constructor to avoid clutter
    //
    private static Parameter newParameterWithFlags( String _name, int _flags, DataType _type, DataValue _value )
      {
        Parameter parameter = new Parameter();
        parameter.setName( _name );
        parameter.setFlags( _flags );
        parameter.setType( _type );
        parameter.setValue( _value );
        return parameter;
      }
    /**
     * Read through getProvider.
     */
    private SQLDatabaseProvider provider_;
    private String sqlText_ = "";  // generated sql statement
    private boolean sqlOnly_ = false;  // true if the SQL filter provides the complete semantics of the query filter
    private boolean sqlTop_ = false;
    private boolean sqlSkip_ = false;
    private boolean noChanges_ = false;  // set when an update has no changes
    /**
     * Owned by this builder; statement methods only ever append, insert or remove at the end of
     * it.
     */
    private ParameterList parameters_ = new ParameterList();  // generated parameter list
    /**
     * Set by sqlSelect; needed by sqlValue for property references.
     */
    private SQLTableAccess baseTable_;
    /**
     * Starts true; only sqlInsert turns it off.
     */
    private boolean canCacheWithDefaultCacheKey_ = true;
    /**
     * Number of order-by parameters placed at the front of the parameter list by sqlSelect.
     */
    private int countParametersInSelectList_ = 0;
  }
