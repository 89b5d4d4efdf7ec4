/*
 * Extends the service provider contract with a local store that can be opened, closed and cleared.
 * It adds synchronisation on top: download and upload by sync-group names, cancelling them,
 * inspecting or undoing queued and failed pending requests, named download queries, event history
 * and last-sync times.
 */
package com.sap.xscript.data;

import com.sap.xscript.http.HttpHeaders;

public interface DataSyncProvider extends DataServiceProvider
{
  // Store Methods
  void clear();
  void close();
  void open();

  // Sync Methods
  void cancelDownload();
  void cancelPendingRequests(PendingRequestList requests);
  void cancelUpload();
  /**
   * Both directions take a StringList of sync-group names together with SyncOptions.
   */
  void download(StringList syncGroups, SyncOptions options);
  void upload(StringList syncGroups, SyncOptions options);
  void uploadDatabaseFile(String sourceFilename, String targetFilename, SyncOptions options);

  void createDownloadQuery(String name, DataQuery query, boolean scheduled);
  void deleteDownloadQuery(String name);
  DownloadGroup getDownloadGroup(String syncGroupName);
  DownloadQueryList getDownloadQueries(EntitySet entitySet);
  DownloadQuery getDownloadQuery(String name);
  SyncEventList getEventHistory(DataQuery query);
  PendingRequestList getFailedRequests(DataQuery query, HttpHeaders headers, RequestOptions options);
  OnlineODataProvider getOnlineProvider();
  /**
   * Read side of the online-setup flag that setOnlineSetup writes.
   */
  boolean getOnlineSetup();
  String getPreviousUser();
  PendingRequestList getQueuedRequests(DataQuery query, HttpHeaders headers, RequestOptions options);
  boolean hasFailedRequests(DataQuery query, HttpHeaders headers, RequestOptions options);
  boolean hasInitialData();
  boolean hasPendingDownload();
  boolean hasPendingUpload();
  boolean hasQueuedRequests(DataQuery query, HttpHeaders headers, RequestOptions options);
  GlobalDateTime lastDownloadTime();
  GlobalDateTime lastUploadTime();
  void setOnlineSetup(boolean value);
  void undoPendingChanges(EntityValueList entities);
}
