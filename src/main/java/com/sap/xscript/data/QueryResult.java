/*
 * Holds the outcome of one query execution in fields that are set once by the constructors. Every
 * accessor reaches the value through getResult and getCheckedResult, so a stored error is thrown
 * before any value is read. The typed accessors then cast or reshape the value, for example
 * turning a single entity into a list. check uses the query's select and expand items to verify
 * that each result entity carries the expected properties, or to fill them in.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.UsageException;

/**
 * The result of executing a DataQuery: the query, the result value (an entity, an entity list, a
 * count, a stream, a method's return value, or null), the HTTP status of a batch part (0 when
 * there is none) and the error when the execution failed. The getters throw that error.
 */
public class QueryResult {

	private final DataQuery query_;
	private final DataValue result_;
	private final int status_;
	private final DataServiceException error_;

	/**
	 * Without a status or error: status 0 and error null.
	 */
	public QueryResult(DataQuery query, DataValue result) {
		this(query, result, 0, null);
	}

	public QueryResult(DataQuery query, DataValue result, int status) {
		this(query, result, status, null);
	}

	public QueryResult(DataQuery query, DataValue result, int status, DataServiceException error) {
		query_ = query;
		result_ = result;
		status_ = status;
		error_ = error;
	}

	/**
	 * Checks that each result entity has the properties the query selected (every structural
	 * property for a query without a select) and expanded. A missing list is set to an empty
	 * list if bit 2 of fixOptions is set, any other missing value to null if bit 1 is set;
	 * otherwise a missing value throws DataServiceException. A deleted entity (from a delta
	 * read) is not checked.
	 */
	public void check(int fixOptions) {
		// A stored error is thrown here before any checking. Results other than an entity or an
		// entity list, null included, pass unchecked.
		Object result = getResult();
		if (result instanceof EntityValue) {
			EntityValue entity = (EntityValue) result;
			checkEntity(entity, fixOptions);
		}
		else if (result instanceof EntityValueList) {
			EntityValueList list = (EntityValueList) result;
			int n = list.length();
			for (int i = 0; i < n; i++) {
				checkEntity(list.get(i), fixOptions);
			}
		}
	}

	private void checkEntity(EntityValue entity, int fixOptions) {
		if (entity.isDeleted()) {
			return;
		}
		DataQuery query = query_;
		EntityType entityType = entity.getEntityType();
		PropertyList expected = new PropertyList();
		SelectItemList selectItems = Default_empty_SelectItemList.ifNull(query.getSelectItems());
		// && binds before ||, so the full structural set is expected when all is selected, or when
		// nothing is selected and the key is not selected either. For example, a select of Name
		// with the key selected expects the key properties plus Name.
		if (query.getAllSelected() || selectItems.isEmpty() && !query.getKeySelected()) {
			expected.addAll(entityType.getStructuralProperties());
		}
		else {
			if (query.getKeySelected()) {
				expected.addAll(entityType.getKeyProperties());
			}
			int n = selectItems.length();
			for (int i = 0; i < n; i++) {
				// Select items that do not resolve to a structural property are skipped.
				Property property = selectItems.get(i).toProperty();
				if (property != null && property.isStructural()) {
					expected.add(property);
				}
			}
		}
		// Expanded navigation properties are expected in every case, even when all structural
		// properties are already expected.
		ExpandItemList expandItems = Default_empty_ExpandItemList.ifNull(query.getExpandItems());
		int m = expandItems.length();
		for (int i = 0; i < m; i++) {
			Property property = expandItems.get(i).toProperty();
			if (property != null && property.isNavigation()) {
				expected.add(property);
			}
		}
		int k = expected.length();
		for (int i = 0; i < k; i++) {
			Property property = expected.get(i);
			// Stream properties are never required.
			if (property.isStream() || entity.hasDataValue(property)) {
				continue;
			}
			boolean isList = property.getType().isList();
			// fixOptions 3 fills both kinds. With 1, a missing list still throws, and with 2, a
			// missing non-list value still throws.
			if (isList && (fixOptions & 2) != 0) {
				entity.setDataValue(property, DataInternal.defaultForDataType(property.getType()));
			}
			else if (!isList && (fixOptions & 1) != 0) {
				entity.setDataValue(property, null);
			}
			else {
				throw DataServiceException.withMessage(CharBuffer.join5("Query result entity of type '",
						entityType.getQualifiedName(), "' is missing a value for property '",
						property.getName(), "'."));
			}
		}
	}

	/**
	 * The byte stream of a media or stream property download.
	 */
	public ByteStream getByteStream() {
		// A null result also fails, because instanceof is false for null.
		Object result = getResult();
		if (result instanceof ByteStream) {
			return (ByteStream) result;
		}
		throw CastException.cannotCast(result, "com.sap.xscript.data.ByteStream");
	}

	/**
	 * Throws the error of a failed execution, else returns the result value.
	 */
	public DataValue getCheckedResult() {
		if (error_ != null) {
			throw error_;
		}
		return result_;
	}

	/**
	 * The delta stream of a query with a stream response.
	 */
	public DeltaStream getDeltaStream() {
		Object result = getResult();
		if (result instanceof DeltaStream) {
			return (DeltaStream) result;
		}
		throw CastException.cannotCast(result, "com.sap.xscript.data.DeltaStream");
	}

	/**
	 * A single entity is given as a list of one, and no result as an empty list.
	 */
	public EntityValueList getEntityList() {
		DataValue result = getResult();
		if (result == null) {
			return new EntityValueList();
		}
		if (result instanceof EntityValue) {
			EntityValue entity = (EntityValue) result;
			// A fresh one-item list is built on each call, holding the same entity object.
			return new EntityValueList().addThis(entity);
		}
		// Any other result goes through Any_as_data_EntityValueList.cast.
		return Any_as_data_EntityValueList.cast(result);
	}

	/**
	 * The count of a count query, else the total count of the entity list (DataQuery.inlineCount).
	 */
	public long getInlineCount() {
		DataValue result = getResult();
		if (result instanceof LongValue) {
			return LongValue.unwrap(result);
		}
		// For non-count results the entity list decides. A null result gives an empty new list.
		Long count = getEntityList().getTotalCount();
		if (count == null) {
			throw UsageException.withMessage("Query result has no inline count.");
		}
		return count;
	}

	/**
	 * The single result entity, or null when there is none. A list with more than one entity throws.
	 */
	public EntityValue getOptionalEntity() {
		EntityValueList list = getEntityList();
		int n = list.length();
		if (n == 0) {
			return null;
		}
		if (n > 1) {
			// Two or more entities throw, for example "Query result has 3 entities, expected at
			// most one."
			throw DataServiceException.withMessage(CharBuffer.join3("Query result has ",
					IntFunction.toString(n), " entities, expected at most one."));
		}
		return list.first();
	}

	/**
	 * Like getOptionalEntity, but no entity throws DataServiceException (status 404).
	 */
	public EntityValue getRequiredEntity() {
		EntityValue entity = getOptionalEntity();
		if (entity == null) {
			throw DataServiceException.withStatus(404, "Query result has no entity.");
		}
		return entity;
	}

	/**
	 * Like getCheckedResult: a failed execution throws its error.
	 */
	public DataValue getResult() {
		return getCheckedResult();
	}

}
