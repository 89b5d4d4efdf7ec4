/*
 * Holds the configuration for a storage backend as plain mutable fields: an optional DataSource,
 * database connection settings, naming rules for tables and columns, default names for bookkeeping
 * columns, and size and precision defaults. Every setter stores its argument as given and every
 * getter returns it unchanged, so nothing is validated or derived here. Callers read whatever was
 * last set. Each field starts with the default in its initializer, so an instance is usable
 * without calling any setter.
 */
package com.sap.xscript.data;

import javax.sql.DataSource;

/**
 * Fields are neither volatile nor guarded, so settings should be complete before the object is
 * shared between threads. The typed accessors are final but the class is not, so a subclass can
 * add members but cannot override these.
 */
public class StorageOptions {

	/**
	 * Kept apart from the URL, username, password and driver fields below, and null until set.
	 * Nothing in this class relates the DataSource to those fields.
	 */
	private DataSource dataSource;

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}	
	
	/**
	 * These are the allowed codes for storeBooleanAsType_. Its default of 0 is
	 * STORE_BOOLEAN_AS_SQL_BOOLEAN.
	 */
	public static final int STORE_BOOLEAN_AS_SQL_BOOLEAN = 0;
	public static final int STORE_BOOLEAN_AS_NUMBER_1_0 = 1;
	public static final int STORE_BOOLEAN_AS_STRING_Y_N = 2;

	private boolean isEmbedded_ = false;
	private String databaseName_;
	private String databaseFile_;
	private String databaseType_;
	private boolean quotedIdentifiers_ = true;
	/**
	 * The schema, prefix and suffix strings start as null, not as empty strings.
	 */
	private String schemaName_;
	private String schemaVersion_;
	private String tablePrefix_;
	private String tableSuffix_;
	private String columnPrefix_;
	/**
	 * Default names for bookkeeping columns, each replaceable through its setter. The deleted-flag
	 * column is read with isDeletedColumn() and written with setDeletedColumn().
	 */
	private String backendETagColumn_ = "backend_etag";
	private int backendETagLength_ = 100;
	private String clientIDColumn_ = "client_id";
	private String isDeletedColumn_ = "is_deleted";
	private String lastModifiedColumn_ = "last_modified";
	private String offlineKeyColumn_ = "offline_key";
	private String offlineStateColumn_ = "offline_state";
	private String rowVersionColumn_ = "row_version";
	private boolean createTables_ = true;
	private boolean offlineLinks_ = false;
	private String databaseURL_;
	private String databaseUsername_;
	private String databasePassword_;
	private String driverClass_;
	private String driverLibrary_;
	private boolean poolConnections_ = false;
	/**
	 * The size defaults are complex 50000, default length 500, precision 25, variable scale 10,
	 * duration precision 20, duration scale 6 and longest non-LOB 5000. No ordering between them
	 * is enforced here.
	 */
	private int complexLength_ = 50000;
	private int defaultLength_ = 500;
	private int defaultPrecision_ = 25;
	private int variableScale_ = 10;
	private int durationPrecision_ = 20;
	private int durationScale_ = 6;
	private int longestNonLOB_ = 5000;
	/**
	 * Holds one of the three STORE_BOOLEAN_AS_* codes. setStoreBooleanAsType stores any int
	 * without checking it against them.
	 */
	private int storeBooleanAsType_ = 0;
	private boolean storeBackendEtag_ = false;
	private boolean storeMediaEtag_ = true;
	private boolean storeMediaType_ = true;
	/**
	 * These suffix strings sit alongside the storeMediaEtag_ and storeMediaType_ switches, which
	 * both default to true. This class never combines the suffixes with any name.
	 */
	private String mediaEtagColumnSuffix_ = "_etag";
	private String mediaTypeColumnSuffix_ = "_type";
	private String internalClobColumn_ = "internal_clob";
	private String internalDataColumn_ = "internal_data";
	private int internalDataLength_ = 200;
	private boolean storeInternalData_ = false;
	/**
	 * Package-private: its getter and setter are not public, so only code in this package can read
	 * or change it.
	 */
	private boolean noConnection_ = false;

	public final String getBackendETagColumn() {
		return backendETagColumn_;
	}

	public final int getBackendETagLength() {
		return backendETagLength_;
	}

	public final String getClientIDColumn() {
		return clientIDColumn_;
	}

	public final String getColumnPrefix() {
		return columnPrefix_;
	}

	public final int getComplexLength() {
		return complexLength_;
	}

	public final boolean getCreateTables() {
		return createTables_;
	}

	public final String getDatabaseFile() {
		return databaseFile_;
	}

	public final String getDatabaseName() {
		return databaseName_;
	}

	public final String getDatabasePassword() {
		return databasePassword_;
	}

	public final String getDatabaseType() {
		return databaseType_;
	}

	public final String getDatabaseURL() {
		return databaseURL_;
	}

	public final String getDatabaseUsername() {
		return databaseUsername_;
	}

	public final int getDefaultLength() {
		return defaultLength_;
	}

	public final int getDefaultPrecision() {
		return defaultPrecision_;
	}

	public final String getDriverClass() {
		return driverClass_;
	}

	public final String getDriverLibrary() {
		return driverLibrary_;
	}

	public final int getDurationPrecision() {
		return durationPrecision_;
	}

	public final int getDurationScale() {
		return durationScale_;
	}

	public final String getInternalClobColumn() {
		return internalClobColumn_;
	}

	public final String getInternalDataColumn() {
		return internalDataColumn_;
	}

	public final int getInternalDataLength() {
		return internalDataLength_;
	}

	public final String getLastModifiedColumn() {
		return lastModifiedColumn_;
	}

	public final int getLongestNonLOB() {
		return longestNonLOB_;
	}

	public final String getMediaEtagColumnSuffix() {
		return mediaEtagColumnSuffix_;
	}

	public final String getMediaTypeColumnSuffix() {
		return mediaTypeColumnSuffix_;
	}

	final boolean getNoConnection() {
		return noConnection_;
	}

	public final String getOfflineKeyColumn() {
		return offlineKeyColumn_;
	}

	public final boolean getOfflineLinks() {
		return offlineLinks_;
	}

	public final String getOfflineStateColumn() {
		return offlineStateColumn_;
	}

	public final boolean getPoolConnections() {
		return poolConnections_;
	}

	public final boolean getQuotedIdentifiers() {
		return quotedIdentifiers_;
	}

	public final String getRowVersionColumn() {
		return rowVersionColumn_;
	}

	public final String getSchemaName() {
		return schemaName_;
	}

	public final String getSchemaVersion() {
		return schemaVersion_;
	}

	public final boolean getStoreBackendEtag() {
		return storeBackendEtag_;
	}

	public final int getStoreBooleanAsType() {
		return storeBooleanAsType_;
	}

	public final boolean getStoreInternalData() {
		return storeInternalData_;
	}

	public final boolean getStoreMediaEtag() {
		return storeMediaEtag_;
	}

	public final boolean getStoreMediaType() {
		return storeMediaType_;
	}

	public final String getTablePrefix() {
		return tablePrefix_;
	}

	public final String getTableSuffix() {
		return tableSuffix_;
	}

	public final int getVariableScale() {
		return variableScale_;
	}

	/**
	 * Despite its is-prefix, this returns the column name string, not a boolean. Its setter is
	 * setDeletedColumn.
	 */
	public final String isDeletedColumn() {
		return isDeletedColumn_;
	}

	public final boolean isEmbedded() {
		return isEmbedded_;
	}

	public final void setBackendETagColumn(String value) {
		backendETagColumn_ = value;
	}

	public final void setBackendETagLength(int value) {
		backendETagLength_ = value;
	}

	public final void setClientIDColumn(String value) {
		clientIDColumn_ = value;
	}

	public final void setColumnPrefix(String value) {
		columnPrefix_ = value;
	}

	public final void setComplexLength(int value) {
		complexLength_ = value;
	}

	public final void setCreateTables(boolean value) {
		createTables_ = value;
	}

	public final void setDatabaseFile(String value) {
		databaseFile_ = value;
	}

	public final void setDatabaseName(String value) {
		databaseName_ = value;
	}

	public final void setDatabasePassword(String value) {
		databasePassword_ = value;
	}

	public final void setDatabaseType(String value) {
		databaseType_ = value;
	}

	public final void setDatabaseURL(String value) {
		databaseURL_ = value;
	}

	public final void setDatabaseUsername(String value) {
		databaseUsername_ = value;
	}

	public final void setDefaultLength(int value) {
		defaultLength_ = value;
	}

	public final void setDefaultPrecision(int value) {
		defaultPrecision_ = value;
	}

	public final void setDeletedColumn(String value) {
		isDeletedColumn_ = value;
	}

	public final void setDriverClass(String value) {
		driverClass_ = value;
	}

	public final void setDriverLibrary(String value) {
		driverLibrary_ = value;
	}

	public final void setDurationPrecision(int value) {
		durationPrecision_ = value;
	}

	public final void setDurationScale(int value) {
		durationScale_ = value;
	}

	public final void setEmbedded(boolean value) {
		isEmbedded_ = value;
	}

	public final void setInternalClobColumn(String value) {
		internalClobColumn_ = value;
	}

	public final void setInternalDataColumn(String value) {
		internalDataColumn_ = value;
	}

	public final void setInternalDataLength(int value) {
		internalDataLength_ = value;
	}

	public final void setLastModifiedColumn(String value) {
		lastModifiedColumn_ = value;
	}

	public final void setLongestNonLOB(int value) {
		longestNonLOB_ = value;
	}

	public final void setMediaEtagColumnSuffix(String value) {
		mediaEtagColumnSuffix_ = value;
	}

	public final void setMediaTypeColumnSuffix(String value) {
		mediaTypeColumnSuffix_ = value;
	}

	final void setNoConnection(boolean value) {
		noConnection_ = value;
	}

	public final void setOfflineKeyColumn(String value) {
		offlineKeyColumn_ = value;
	}

	public final void setOfflineLinks(boolean value) {
		offlineLinks_ = value;
	}

	public final void setOfflineStateColumn(String value) {
		offlineStateColumn_ = value;
	}

	public final void setPoolConnections(boolean value) {
		poolConnections_ = value;
	}

	public final void setQuotedIdentifiers(boolean value) {
		quotedIdentifiers_ = value;
	}

	public final void setRowVersionColumn(String value) {
		rowVersionColumn_ = value;
	}

	public final void setSchemaName(String value) {
		schemaName_ = value;
	}

	public final void setSchemaVersion(String value) {
		schemaVersion_ = value;
	}

	public final void setStoreBackendEtag(boolean value) {
		storeBackendEtag_ = value;
	}

	public final void setStoreBooleanAsType(int value) {
		storeBooleanAsType_ = value;
	}

	public final void setStoreInternalData(boolean value) {
		storeInternalData_ = value;
	}

	public final void setStoreMediaEtag(boolean value) {
		storeMediaEtag_ = value;
	}

	public final void setStoreMediaType(boolean value) {
		storeMediaType_ = value;
	}

	public final void setTablePrefix(String value) {
		tablePrefix_ = value;
	}

	public final void setTableSuffix(String value) {
		tableSuffix_ = value;
	}

	public final void setVariableScale(int value) {
		variableScale_ = value;
	}
}
