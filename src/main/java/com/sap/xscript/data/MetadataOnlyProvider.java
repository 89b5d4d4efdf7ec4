/*
 * Acts as a DataServiceProvider that offers only metadata supplied by the caller and performs no
 * service calls. Metadata enters through setMetadata and is read back through getMetadata or
 * hasMetadata. All three lock synchronized(this), so the _metadata and _hasMetadata pair is seen
 * updated together. Each data operation (create, query, update, delete, link, media, stream,
 * method, batch, ping) throws NotImplementedException, while fetchMetadata, loadMetadata and
 * unloadMetadata throw DataServiceException. newIfNull lets a caller fall back to this provider
 * when no provider was given.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.NotImplementedException;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.http.HttpHeaders;

public class MetadataOnlyProvider implements DataServiceProvider {
  public MetadataOnlyProvider(String name) {
    _name = name;
  }

  /**
   * Like every data operation in this class, this passes each parameter to Ignore.valueOf_any and
   * then throws NotImplementedException, so callers must catch it or use a provider that reaches a
   * service.
   */
  public void createEntity(EntityValue entity, HttpHeaders request_headers, RequestOptions options) {
    Ignore.valueOf_any(entity);
    Ignore.valueOf_any(request_headers);
    Ignore.valueOf_any(options);
    throw new NotImplementedException();
  }

  public void createLink(
      EntityValue from,
      Property navigation_property,
      EntityValue to,
      HttpHeaders request_headers,
      RequestOptions options) {
    Ignore.valueOf_any(from);
    Ignore.valueOf_any(navigation_property);
    Ignore.valueOf_any(to);
    Ignore.valueOf_any(request_headers);
    Ignore.valueOf_any(options);
    throw new NotImplementedException();
  }

  public void createMedia(
      EntityValue entity, StreamBase content, HttpHeaders request_headers, RequestOptions options) {
    Ignore.valueOf_any(entity);
    Ignore.valueOf_any(content);
    Ignore.valueOf_any(request_headers);
    Ignore.valueOf_any(options);
    throw new NotImplementedException();
  }

  public void deleteByQuery(
      DataQuery query, HttpHeaders request_headers, RequestOptions options) {
    Ignore.valueOf_any(query);
    Ignore.valueOf_any(request_headers);
    Ignore.valueOf_any(options);
    throw new NotImplementedException();
  }

  public void deleteEntity(EntityValue entity, HttpHeaders request_headers, RequestOptions options) {
    Ignore.valueOf_any(entity);
    Ignore.valueOf_any(request_headers);
    Ignore.valueOf_any(options);
    throw new NotImplementedException();
  }

  public void deleteLink(
      EntityValue from,
      Property navigation_property,
      EntityValue to,
      HttpHeaders request_headers,
      RequestOptions options) {
    Ignore.valueOf_any(from);
    Ignore.valueOf_any(navigation_property);
    Ignore.valueOf_any(to);
    Ignore.valueOf_any(request_headers);
    Ignore.valueOf_any(options);
    throw new NotImplementedException();
  }

  public void deleteStream(
      EntityValue entity, StreamLink stream, HttpHeaders request_headers, RequestOptions options) {
    Ignore.valueOf_any(entity);
    Ignore.valueOf_any(stream);
    Ignore.valueOf_any(request_headers);
    Ignore.valueOf_any(options);
    throw new NotImplementedException();
  }

  public ByteStream downloadMedia(
      EntityValue entity, HttpHeaders request_headers, RequestOptions options) {
    Ignore.valueOf_any(entity);
    Ignore.valueOf_any(request_headers);
    Ignore.valueOf_any(options);
    throw new NotImplementedException();
  }

  public ByteStream downloadStream(
      EntityValue entity, StreamLink stream, HttpHeaders request_headers, RequestOptions options) {
    Ignore.valueOf_any(entity);
    Ignore.valueOf_any(stream);
    Ignore.valueOf_any(request_headers);
    Ignore.valueOf_any(options);
    throw new NotImplementedException();
  }

  public DataValue executeMethod(
      DataMethod method,
      ParameterList parameters,
      HttpHeaders request_headers,
      RequestOptions options) {
    Ignore.valueOf_any(method);
    Ignore.valueOf_any(parameters);
    Ignore.valueOf_any(request_headers);
    Ignore.valueOf_any(options);
    throw new NotImplementedException();
  }

  public QueryResult executeQuery(
      DataQuery query, HttpHeaders request_headers, RequestOptions options) {
    Ignore.valueOf_any(query);
    Ignore.valueOf_any(request_headers);
    Ignore.valueOf_any(options);
    throw new NotImplementedException();
  }

  /**
   * Metadata can only be supplied directly through setMetadata, so this always throws
   * DataServiceException with a fixed message.
   */
  public CsdlDocument fetchMetadata(HttpHeaders request_headers, RequestOptions options) {
    Ignore.valueOf_any(request_headers);
    Ignore.valueOf_any(options);
    throw DataServiceException.withMessage("MetadataOnlyProvider cannot fetch metadata.");
  }

  /**
   * Reading before setMetadata throws UndefinedException, even though _metadata already holds an
   * empty CsdlDocument, because the flag is checked first.
   */
  public CsdlDocument getMetadata() {
    synchronized (this) {
      if (_hasMetadata != true) {
        throw (UndefinedException.withMessage(
            "MetadataOnlyProvider.metadata (please set the metadata before using the provider)"));
      }
      return _metadata;
    }
  }

  public String getServiceName() {
    return _name;
  }

  /**
   * Lets callers test for metadata without triggering the UndefinedException from getMetadata; it
   * locks the same monitor that setMetadata uses.
   */
  public boolean hasMetadata() {
    synchronized (this) {
      return _hasMetadata;
    }
  }

  /**
   * Like fetchMetadata, this always throws DataServiceException; setMetadata is the only way
   * metadata gets in.
   */
  public void loadMetadata(HttpHeaders request_headers, RequestOptions options) {
    Ignore.valueOf_any(request_headers);
    Ignore.valueOf_any(options);
    throw DataServiceException.withMessage("MetadataOnlyProvider cannot load metadata.");
  }

  /**
   * Returns the given provider unchanged when it is non-null. For null it builds a
   * MetadataOnlyProvider named provider_name, e.g. newIfNull(null, "svc") gives one whose
   * getServiceName is "svc".
   */
  public static DataServiceProvider newIfNull(DataServiceProvider provider, String provider_name) {
    if (provider == null) return new MetadataOnlyProvider(provider_name);
    return provider;
  }

  public void pingServer(HttpHeaders request_headers, RequestOptions options) {
    Ignore.valueOf_any(request_headers);
    Ignore.valueOf_any(options);
    throw new NotImplementedException();
  }

  public void processBatch(
      RequestBatch batch, HttpHeaders request_headers, RequestOptions options) {
    Ignore.valueOf_any(batch);
    Ignore.valueOf_any(request_headers);
    Ignore.valueOf_any(options);
    throw new NotImplementedException();
  }

  /**
   * Both fields change inside one synchronized block, so a concurrent getMetadata sees either the
   * old state or the new document with the flag set. Calling this again replaces the document.
   */
  public void setMetadata(CsdlDocument value) {
    synchronized (this) {
      _metadata = value;
      // The flag, not a null check, marks metadata as present, so setMetadata(null) makes
      // getMetadata return null instead of throwing.
      _hasMetadata = true;
    }
  }

  /**
   * Takes no arguments, unlike fetch and load, but likewise always throws DataServiceException, so
   * metadata once set is never cleared.
   */
  public void unloadMetadata() {
    throw DataServiceException.withMessage("MetadataOnlyProvider cannot unload metadata.");
  }

  public void updateEntity(EntityValue entity, HttpHeaders request_headers, RequestOptions options) {
    Ignore.valueOf_any(entity);
    Ignore.valueOf_any(request_headers);
    Ignore.valueOf_any(options);
    throw new NotImplementedException();
  }

  public void updateLink(
      EntityValue from,
      Property navigation_property,
      EntityValue to,
      HttpHeaders request_headers,
      RequestOptions options) {
    Ignore.valueOf_any(from);
    Ignore.valueOf_any(navigation_property);
    Ignore.valueOf_any(to);
    Ignore.valueOf_any(request_headers);
    Ignore.valueOf_any(options);
    throw new NotImplementedException();
  }

  public void uploadMedia(
      EntityValue entity, StreamBase content, HttpHeaders request_headers, RequestOptions options) {
    Ignore.valueOf_any(entity);
    Ignore.valueOf_any(content);
    Ignore.valueOf_any(request_headers);
    Ignore.valueOf_any(options);
    throw new NotImplementedException();
  }

  public void uploadStream(
      EntityValue entity,
      StreamLink stream,
      StreamBase content,
      HttpHeaders request_headers,
      RequestOptions options) {
    Ignore.valueOf_any(entity);
    Ignore.valueOf_any(stream);
    Ignore.valueOf_any(content);
    Ignore.valueOf_any(request_headers);
    Ignore.valueOf_any(options);
    throw new NotImplementedException();
  }

  /**
   * This initial empty document is never returned, because getMetadata requires _hasMetadata
   * first.
   */
  private CsdlDocument _metadata = new CsdlDocument();
  private boolean _hasMetadata = false;
  /**
   * Set only in the constructor; getServiceName returns it as given.
   */
  private String _name = "";
}
