/*
 * Holds a flat set of named settings: strings, booleans, ints, a CsdlFetcher, two XmlElementList
 * values, a DataSchemaList and a GuidValue. Settings are volatile fields, read and written by
 * plain getters and setters that do no checking, so null, empty strings and any int are stored as
 * given. Nothing here derives one setting from another or needs calls in a set order; values
 * matter only where other code reads them. Only the metadata changes file setting is
 * package-private rather than public.
 */
package com.sap.xscript.data;

import com.sap.xscript.csdl.CsdlFetcher;
import com.sap.xscript.xml.XmlElementList;

public class ServiceOptions {

	public final String getAvoidInPaths() {
		return this.avoidInPaths_;
	}

	public final boolean getBatchEntityOperations() {
		return this.batchEntityOperations_;
	}

	public final boolean getBatchExecuteMethods() {
		return this.batchExecuteMethods_;
	}

	public final boolean getBatchExecuteQueries() {
		return this.batchExecuteQueries_;
	}

	public final boolean getBatchLinkOperations() {
		return this.batchLinkOperations_;
	}

	public final boolean getBatchStreamOperations() {
		return this.batchStreamOperations_;
	}

	public final boolean getCacheMetadata() {
		return this.cacheMetadata_;
	}

	public final boolean getCheckQueries() {
		return this.checkQueries_;
	}

	public final boolean getCheckResults() {
		return this.checkResults_;
	}

	public final boolean getCheckVersion() {
		return this.checkVersion_;
	}

	/**
	 * Null until setClientInstanceID is called; no identifier is generated here.
	 */
	public final String getClientInstanceID() {
		return this.clientInstanceID_;
	}

	public final boolean getCreateReturnsContent() {
		return this.createReturnsContent_;
	}

	public final CsdlFetcher getCsdlFetcher() {
		return this.csdlFetcher_;
	}

	/**
	 * Returned as the int last set, unchecked; the default is 0.
	 */
	public final int getCsdlOptions() {
		return this.csdlOptions_;
	}

	/**
	 * Returned as the int last set, unchecked; the default is 2.
	 */
	public final int getDataFormat() {
		return this.dataFormat_;
	}

	public final int getDataVersion() {
		return this.dataVersion_;
	}

	public final boolean getDatabaseOnly() {
		return this.databaseOnly_;
	}

	public final boolean getDeepUpdateDelta() {
		return this.deepUpdateDelta_;
	}

	public final boolean getDeleteWithEntityTag() {
		return this.deleteWithEntityTag_;
	}

	/**
	 * Both wrapper getters return null unless a value has been set.
	 */
	public final String getEntityListWrapper() {
		return this.entityListWrapper_;
	}

	public final String getEntityValueWrapper() {
		return this.entityValueWrapper_;
	}

	public final boolean getFixMissingEmptyLists() {
		return this.fixMissingEmptyLists_;
	}

	public final boolean getFixMissingNullValues() {
		return this.fixMissingNullValues_;
	}

	public final boolean getIeee754Compatible() {
		return this.ieee754Compatible_;
	}

	/**
	 * Returns the stored list itself, so elements added through the result change this options
	 * object directly.
	 */
	public final XmlElementList getIncludeElements() {
		return this.includeElements_;
	}

	/**
	 * Also returns the stored list, not a copy.
	 */
	public final XmlElementList getIncludeReferences() {
		return this.includeReferences_;
	}

	/**
	 * Same for the schema list: callers edit the held DataSchemaList in place.
	 */
	public final DataSchemaList getIncludeSchemas() {
		return this.includeSchemas_;
	}

	public final boolean getKeyAsSegment() {
		return this.keyAsSegment_;
	}

	public final int getLoadIfCreateStatus() {
		return this.loadIfCreateStatus_;
	}

	public final int getLoadIfUpdateStatus() {
		return this.loadIfUpdateStatus_;
	}

	public final boolean getLogErrors() {
		return this.logErrors_;
	}

	public final boolean getLogWarnings() {
		return this.logWarnings_;
	}

	/**
	 * Package-private, unlike the public getters, so only code in com.sap.xscript.data can read
	 * this setting.
	 */
	final String getMetadataChangesFile() {
		return this.metadataChangesFile_;
	}

	/**
	 * Each of the three metadata getters returns its own field; setting one does not clear the
	 * others, so all three can hold values at once.
	 */
	public final String getMetadataFile() {
		return this.metadataFile_;
	}

	public final String getMetadataText() {
		return this.metadataText_;
	}

	public final String getMetadataURL() {
		return this.metadataURL_;
	}

	public final boolean getPatchAfterCreateMedia() {
		return this.patchAfterCreateMedia_;
	}

	/**
	 * Null by default, so callers get null rather than a method name unless one is set.
	 */
	public final String getPatchMethod() {
		return this.patchMethod_;
	}

	public final String getPingAccept() {
		return this.pingAccept_;
	}

	public final String getPingMethod() {
		return this.pingMethod_;
	}

	public final String getPingResource() {
		return this.pingResource_;
	}

	/**
	 * Null unless setRegistrationFile has been called.
	 */
	public final String getRegistrationFile() {
		return this.registrationFile_;
	}

	/**
	 * The GuidValue is returned as stored; nothing is generated when it is null.
	 */
	public final GuidValue getRepeatabilityClientID() {
		return this.repeatabilityClientID_;
	}

	public final String getRequiresToken() {
		return this.requiresToken_;
	}

	public final boolean getRequiresType() {
		return this.requiresType_;
	}

	public final boolean getSendOriginalRepeatability() {
		return this.sendOriginalRepeatability_;
	}

	public final boolean getSendStandardRepeatability() {
		return this.sendStandardRepeatability_;
	}

	/**
	 * Supports flags and batch flags are independent fields; no setter here updates another, so
	 * turning off supportsBatch leaves the batch flags as they were.
	 */
	public final boolean getSupportsAlias() {
		return this.supportsAlias_;
	}

	public final boolean getSupportsBatch() {
		return this.supportsBatch_;
	}

	public final boolean getSupportsBatchForRepeatabilityDeletion() {
		return this.supportsBatchForRepeatabilityDeletion_;
	}

	public final boolean getSupportsBind() {
		return this.supportsBind_;
	}

	public final boolean getSupportsDeleteWithClientID() {
		return this.supportsDeleteWithClientID_;
	}

	public final boolean getSupportsDeleteWithRequestID() {
		return this.supportsDeleteWithRequestID_;
	}

	public final boolean getSupportsDelta() {
		return this.supportsDelta_;
	}

	public final boolean getSupportsLink() {
		return this.supportsLink_;
	}

	public final boolean getSupportsNext() {
		return this.supportsNext_;
	}

	public final boolean getSupportsPatch() {
		return this.supportsPatch_;
	}

	public final boolean getSupportsRepeatability() {
		return this.supportsRepeatability_;
	}

	public final boolean getSupportsUnbind() {
		return this.supportsUnbind_;
	}

	public final boolean getUpdateReturnsContent() {
		return this.updateReturnsContent_;
	}

	public final boolean getUpdateWithEntityTag() {
		return this.updateWithEntityTag_;
	}

	/**
	 * Setters store the argument as given, null included, with no validation, so a bad value
	 * surfaces only where other code reads it.
	 */
	public final void setAvoidInPaths(String value) {
		this.avoidInPaths_ = value;
	}

	public final void setBatchEntityOperations(boolean value) {
		this.batchEntityOperations_ = value;
	}

	public final void setBatchExecuteMethods(boolean value) {
		this.batchExecuteMethods_ = value;
	}

	public final void setBatchExecuteQueries(boolean value) {
		this.batchExecuteQueries_ = value;
	}

	public final void setBatchLinkOperations(boolean value) {
		this.batchLinkOperations_ = value;
	}

	public final void setBatchStreamOperations(boolean value) {
		this.batchStreamOperations_ = value;
	}

	public final void setCacheMetadata(boolean value) {
		this.cacheMetadata_ = value;
	}

	public final void setCheckQueries(boolean value) {
		this.checkQueries_ = value;
	}

	public final void setCheckResults(boolean value) {
		this.checkResults_ = value;
	}

	public final void setCheckVersion(boolean value) {
		this.checkVersion_ = value;
	}

	/**
	 * Stores the identifier as given; nothing here checks its format or uniqueness.
	 */
	public final void setClientInstanceID(String value) {
		this.clientInstanceID_ = value;
	}

	public final void setCreateReturnsContent(boolean value) {
		this.createReturnsContent_ = value;
	}

	/**
	 * Null is accepted and puts the field back to its initial state.
	 */
	public final void setCsdlFetcher(CsdlFetcher value) {
		this.csdlFetcher_ = value;
	}

	public final void setCsdlOptions(int value) {
		this.csdlOptions_ = value;
	}

	public final void setDataFormat(int value) {
		this.dataFormat_ = value;
	}

	public final void setDataVersion(int value) {
		this.dataVersion_ = value;
	}

	public final void setDatabaseOnly(boolean value) {
		this.databaseOnly_ = value;
	}

	public final void setDeepUpdateDelta(boolean value) {
		this.deepUpdateDelta_ = value;
	}

	public final void setDeleteWithEntityTag(boolean value) {
		this.deleteWithEntityTag_ = value;
	}

	public final void setEntityListWrapper(String value) {
		this.entityListWrapper_ = value;
	}

	public final void setEntityValueWrapper(String value) {
		this.entityValueWrapper_ = value;
	}

	public final void setFixMissingEmptyLists(boolean value) {
		this.fixMissingEmptyLists_ = value;
	}

	public final void setFixMissingNullValues(boolean value) {
		this.fixMissingNullValues_ = value;
	}

	public final void setIeee754Compatible(boolean value) {
		this.ieee754Compatible_ = value;
	}

	/**
	 * Replaces the reference; lists taken earlier from getIncludeElements keep pointing at the old
	 * list and no longer affect this object.
	 */
	public final void setIncludeElements(XmlElementList value) {
		this.includeElements_ = value;
	}

	/**
	 * Same reference replacement as setIncludeElements, for the references list.
	 */
	public final void setIncludeReferences(XmlElementList value) {
		this.includeReferences_ = value;
	}

	/**
	 * Same reference replacement for the schema list; earlier results of getIncludeSchemas are cut
	 * loose.
	 */
	public final void setIncludeSchemas(DataSchemaList value) {
		this.includeSchemas_ = value;
	}

	public final void setKeyAsSegment(boolean value) {
		this.keyAsSegment_ = value;
	}

	/**
	 * Any int is stored, zero and negatives included.
	 */
	public final void setLoadIfCreateStatus(int value) {
		this.loadIfCreateStatus_ = value;
	}

	public final void setLoadIfUpdateStatus(int value) {
		this.loadIfUpdateStatus_ = value;
	}

	public final void setLogErrors(boolean value) {
		this.logErrors_ = value;
	}

	public final void setLogWarnings(boolean value) {
		this.logWarnings_ = value;
	}

	/**
	 * Package-private like its getter.
	 */
	final void setMetadataChangesFile(String value) {
		this.metadataChangesFile_ = value;
	}

	public final void setMetadataFile(String value) {
		this.metadataFile_ = value;
	}

	public final void setMetadataText(String value) {
		this.metadataText_ = value;
	}

	public final void setMetadataURL(String value) {
		this.metadataURL_ = value;
	}

	public final void setPatchAfterCreateMedia(boolean value) {
		this.patchAfterCreateMedia_ = value;
	}

	/**
	 * Null restores the field's initial state, since it starts null.
	 */
	public final void setPatchMethod(String value) {
		this.patchMethod_ = value;
	}

	public final void setPingAccept(String value) {
		this.pingAccept_ = value;
	}

	public final void setPingMethod(String value) {
		this.pingMethod_ = value;
	}

	public final void setPingResource(String value) {
		this.pingResource_ = value;
	}

	public final void setRegistrationFile(String value) {
		this.registrationFile_ = value;
	}

	/**
	 * Null clears the stored GuidValue.
	 */
	public final void setRepeatabilityClientID(GuidValue value) {
		this.repeatabilityClientID_ = value;
	}

	/**
	 * Null or empty is stored unchanged, replacing the X-CSRF-Token default.
	 */
	public final void setRequiresToken(String value) {
		this.requiresToken_ = value;
	}

	public final void setRequiresType(boolean value) {
		this.requiresType_ = value;
	}

	public final void setSendOriginalRepeatability(boolean value) {
		this.sendOriginalRepeatability_ = value;
	}

	public final void setSendStandardRepeatability(boolean value) {
		this.sendStandardRepeatability_ = value;
	}

	public final void setSupportsAlias(boolean value) {
		this.supportsAlias_ = value;
	}

	public final void setSupportsBatch(boolean value) {
		this.supportsBatch_ = value;
	}

	public final void setSupportsBatchForRepeatabilityDeletion(boolean value) {
		this.supportsBatchForRepeatabilityDeletion_ = value;
	}

	public final void setSupportsBind(boolean value) {
		this.supportsBind_ = value;
	}

	public final void setSupportsDeleteWithClientID(boolean value) {
		this.supportsDeleteWithClientID_ = value;
	}

	public final void setSupportsDeleteWithRequestID(boolean value) {
		this.supportsDeleteWithRequestID_ = value;
	}

	public final void setSupportsDelta(boolean value) {
		this.supportsDelta_ = value;
	}

	public final void setSupportsLink(boolean value) {
		this.supportsLink_ = value;
	}

	public final void setSupportsNext(boolean value) {
		this.supportsNext_ = value;
	}

	public final void setSupportsPatch(boolean value) {
		this.supportsPatch_ = value;
	}

	public final void setSupportsRepeatability(boolean value) {
		this.supportsRepeatability_ = value;
	}

	public final void setSupportsUnbind(boolean value) {
		this.supportsUnbind_ = value;
	}

	public final void setUpdateReturnsContent(boolean value) {
		this.updateReturnsContent_ = value;
	}

	public final void setUpdateWithEntityTag(boolean value) {
		this.updateWithEntityTag_ = value;
	}

	/**
	 * All fields are volatile, so a value written by one thread is seen by later reads in others;
	 * reading or writing several settings is still not atomic as a group, so a concurrent reader
	 * can see a mix of old and new values.
	 */
	private volatile String clientInstanceID_;
	private volatile int dataFormat_ = 2;
	private volatile int dataVersion_ = 0;
	/**
	 * Query checks, result checks, version checks and both logging flags start true; databaseOnly
	 * starts false.
	 */
	private volatile boolean checkQueries_ = true;
	private volatile boolean checkResults_ = true;
	private volatile boolean checkVersion_ = true;
	private volatile boolean databaseOnly_ = false;
	private volatile boolean logErrors_ = true;
	private volatile boolean logWarnings_ = true;
	/**
	 * No initializer, so null until setCsdlFetcher; csdlOptions below starts at 0.
	 */
	private volatile CsdlFetcher csdlFetcher_;
	private volatile int csdlOptions_ = 0;
	private volatile boolean ieee754Compatible_ = false;
	/**
	 * Each instance builds its own empty lists here, so two ServiceOptions objects never share a
	 * default list.
	 */
	private volatile XmlElementList includeElements_ = new XmlElementList();
	private volatile XmlElementList includeReferences_ = new XmlElementList();
	private volatile DataSchemaList includeSchemas_ = new DataSchemaList();
	/**
	 * The three metadata sources all start null; nothing here requires any of them to be set or
	 * picks between them.
	 */
	private volatile String metadataFile_;
	private volatile String metadataText_;
	private volatile String metadataURL_;
	private volatile String avoidInPaths_ = null;
	/**
	 * cacheMetadata starts false, and patchMethod stays null unless set.
	 */
	private volatile boolean cacheMetadata_ = false;
	private volatile String patchMethod_ = null;
	/**
	 * Ping settings start as GET on the resource / with a comma-separated list of three media
	 * types for pingAccept.
	 */
	private volatile String pingMethod_ = "GET";
	private volatile String pingResource_ = "/";
	private volatile String pingAccept_ = "application/atomsvc+xml,application/xml,application/json";
	private volatile String registrationFile_ = null;
	/**
	 * Non-null default, unlike most string settings here.
	 */
	private volatile String requiresToken_ = "X-CSRF-Token";
	private volatile boolean requiresType_ = false;
	/**
	 * Every supports flag and both send flags start true, so their getters report true until a
	 * setter passes false.
	 */
	private volatile boolean supportsAlias_ = true;
	private volatile boolean supportsBatch_ = true;
	private volatile boolean supportsBind_ = true;
	private volatile boolean supportsDelta_ = true;
	private volatile boolean supportsLink_ = true;
	private volatile boolean supportsNext_ = true;
	private volatile boolean supportsPatch_ = true;
	private volatile boolean supportsRepeatability_ = true;
	private volatile boolean sendOriginalRepeatability_ = true;
	private volatile boolean sendStandardRepeatability_ = true;
	private volatile boolean supportsDeleteWithClientID_ = true;
	private volatile boolean supportsDeleteWithRequestID_ = true;
	private volatile boolean supportsBatchForRepeatabilityDeletion_ = true;
	private volatile boolean supportsUnbind_ = true;
	/**
	 * All five batch flags start false.
	 */
	private volatile boolean batchExecuteQueries_ = false;
	private volatile boolean batchExecuteMethods_ = false;
	private volatile boolean batchEntityOperations_ = false;
	private volatile boolean batchLinkOperations_ = false;
	private volatile boolean batchStreamOperations_ = false;
	/**
	 * The delta deep-update flag and both fix flags start false; the content, entity-tag and
	 * patch-after-create flags below start true.
	 */
	private volatile boolean deepUpdateDelta_ = false;
	private volatile boolean fixMissingNullValues_ = false;
	private volatile boolean fixMissingEmptyLists_ = false;
	private volatile boolean createReturnsContent_ = true;
	private volatile boolean updateReturnsContent_ = true;
	private volatile boolean updateWithEntityTag_ = true;
	private volatile boolean deleteWithEntityTag_ = true;
	private volatile boolean patchAfterCreateMedia_ = true;
	/**
	 * Both statuses start at 204 and accept any int from their setters.
	 */
	private volatile int loadIfCreateStatus_ = 204;
	private volatile int loadIfUpdateStatus_ = 204;
	/**
	 * These four, like clientInstanceID above, start null; keyAsSegment between them starts false.
	 */
	private volatile GuidValue repeatabilityClientID_;
	private volatile String entityListWrapper_;
	private volatile String entityValueWrapper_;
	private volatile boolean keyAsSegment_ = false;
	private volatile String metadataChangesFile_;

}
// class ServiceOptions
