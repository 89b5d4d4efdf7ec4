/*
 * Contract that a data-service backend implements. It covers creating, updating and deleting
 * entities, links, media and streams, running queries, methods and batches, and handling service
 * metadata. Nearly every operation takes HttpHeaders and RequestOptions for the request alongside
 * its target. Metadata is reached through fetchMetadata, which returns a CsdlDocument, alongside
 * loadMetadata, setMetadata, unloadMetadata, getMetadata and hasMetadata.
 */
package com.sap.xscript.data;

import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.http.HttpHeaders;

public interface DataServiceProvider
{
  void createEntity(EntityValue entity, HttpHeaders headers, RequestOptions options);
  /**
   * Link operations name the navigation Property that joins the source entity to the target.
   */
  void createLink(EntityValue source, Property navigationProperty, EntityValue target, HttpHeaders headers, RequestOptions options);
  void createMedia(EntityValue entity, StreamBase stream, HttpHeaders headers, RequestOptions options);
  void deleteByQuery(DataQuery query, HttpHeaders headers, RequestOptions options);
  void deleteEntity(EntityValue entity, HttpHeaders headers, RequestOptions options);
  void deleteLink(EntityValue source, Property navigationProperty, EntityValue target, HttpHeaders headers, RequestOptions options);
  /**
   * Stream operations address a named StreamLink of the entity, while the media methods take the
   * entity alone.
   */
  void deleteStream(EntityValue entity, StreamLink streamLink, HttpHeaders headers, RequestOptions options);
  ByteStream downloadMedia(EntityValue entity, HttpHeaders headers, RequestOptions options);
  ByteStream downloadStream(EntityValue entity, StreamLink streamLink, HttpHeaders headers, RequestOptions options);
  DataValue executeMethod(DataMethod method, ParameterList parameters, HttpHeaders headers, RequestOptions options);
  QueryResult executeQuery(DataQuery query, HttpHeaders headers, RequestOptions options);
  CsdlDocument fetchMetadata(HttpHeaders headers, RequestOptions options);
  CsdlDocument getMetadata();
  String getServiceName();
  boolean hasMetadata();
  void loadMetadata(HttpHeaders headers, RequestOptions options);
  void pingServer(HttpHeaders headers, RequestOptions options);
  void processBatch(RequestBatch batch, HttpHeaders headers, RequestOptions options);
  void setMetadata(CsdlDocument csdlDocument);
  void unloadMetadata();
  void updateEntity(EntityValue entity, HttpHeaders headers, RequestOptions options);
  void updateLink(EntityValue source, Property navigationProperty, EntityValue target, HttpHeaders headers, RequestOptions options);
  void uploadMedia(EntityValue entity, StreamBase stream, HttpHeaders headers, RequestOptions options);
  void uploadStream(EntityValue entity, StreamLink streamLink, StreamBase stream, HttpHeaders headers, RequestOptions options);
}
