/*
 * Read-only variant of RequestOptions behind the shared RequestOptions.none instance. Its
 * overridden setters, capture hooks and inBatch throw ImmutableException. Its overridden getters
 * just delegate to the inherited fields. copy() on this instance builds a plain RequestOptions, so
 * the copy can be changed.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.ImmutableException;

class RequestOptionsNone extends RequestOptions
{
	/**
	 * Refuses to mark the shared instance for capture; the request argument goes to Ignore and is
	 * then discarded.
	 */
	@Override
	RequestOptions afterSend(Object request)
  {
    Ignore.valueOf_any(request);
    throw new ImmutableException();
  }
	@Override
	RequestOptions beforeSend(Object request)
  {
    Ignore.valueOf_any(request);
    throw new ImmutableException();
  }
  
  /**
   * Plain delegation to the inherited getter, reading the field state of this shared instance.
   */
  @Override
  public boolean getCanCombineRequests()
  {
    return super.getCanCombineRequests();
  }
  
  @Override
  public CancelToken getCancelToken()
  {
    return super.getCancelToken();
  }
  
  @Override
  public Object getCaptureResponseHeaders()
  {
    return super.getCaptureResponseHeaders();
  }
  
  @Override
  public String getChangeSet()
  {
    return super.getChangeSet();
  }

  @Override
  public String getCustomTag()
  {
    return super.getCustomTag();
  }
  
  @Override
  public boolean getMustRetainCreates()
  {
    return super.getMustRetainCreates();
  }
	
  @Override
  public boolean getPreferNoContent()
  {
    return super.getPreferNoContent();
  }
  
  @Override
  public GlobalDateTime getRepeatabilityFirstSent()
  {
    return super.getRepeatabilityFirstSent();
  }
  
  @Override
  public GuidValue getRepeatabilityRequestID()
  {
    return super.getRepeatabilityRequestID();
  }
  
  @Override
  public boolean getSendEmptyUpdate()
  {
    return super.getSendEmptyUpdate();
  }

  @Override
  public UpdateMode getUpdateMode()
  {
    // Returns MERGE, the initializer value, because setUpdateMode and the update() helper both end
    // in the throwing setter.
    return super.getUpdateMode();
  }

  @Override
  public String getUploadGroup()
  {
    return super.getUploadGroup();
  }
  
  @Override
  public boolean getUseBatchRequest()
  {
    return super.getUseBatchRequest();
  }
  
  /**
   * Refuses to mark the shared instance as batched, so isPartOfBatch stays false for it.
   */
  @Override
  RequestOptions inBatch()
  {
    throw new ImmutableException();
  }
  
  /**
   * Each setter below hands its argument to Ignore and then throws, so helpers that call them,
   * such as useBatch, transaction, custom and cancelable, also throw on none.
   */
  @Override
  public void setCanCombineRequests( boolean value )
  {
    Ignore.valueOf_boolean(value);
    throw new ImmutableException();
  }
  
  @Override
  public void setCancelToken( CancelToken value )
  {
    Ignore.valueOf_any(value);
    throw new ImmutableException();
  }

  /**
   * Throws before the base setter's HttpHeaders type check can run, so null and valid headers
   * objects are refused alike.
   */
  @Override
  public void setCaptureResponseHeaders( Object value )
  {
    Ignore.valueOf_any(value);
    throw new ImmutableException();
  }
  
  @Override
  public void setChangeSet( String value )
  {
    Ignore.valueOf_nullableString(value);
    throw new ImmutableException();
  }

  @Override
  public void setCustomTag( String value )
  {
    Ignore.valueOf_nullableString(value);
    throw new ImmutableException();
  }

  @Override
  public void setMustRetainCreates( boolean value )
  {
    Ignore.valueOf_boolean(value);
    throw new ImmutableException();
  }

  @Override
  public void setPreferNoContent( boolean value )
  {
    Ignore.valueOf_boolean(value);
    throw new ImmutableException();
  }
  
  @Override
  public void setRepeatabilityFirstSent( GlobalDateTime value )
  {
    Ignore.valueOf_any(value);
    throw new ImmutableException();
  }
  
  @Override
  public void setRepeatabilityRequestID( GuidValue value )
  {
    Ignore.valueOf_any(value);
    throw new ImmutableException();
  }
  
  @Override
  public void setSendEmptyUpdate( boolean value )
  {
    Ignore.valueOf_boolean(value);
    throw new ImmutableException();
  }

  @Override
  public void setUpdateMode( UpdateMode value )
  {
    Ignore.valueOf_any(value);
    throw new ImmutableException();
  }
  
  @Override
  public void setUploadGroup( String value )
  {
    Ignore.valueOf_nullableString(value);
    throw new ImmutableException();
  }

  @Override
  public void setUseBatchRequest( boolean value )
  {
    Ignore.valueOf_boolean(value);
    throw new ImmutableException();
  }
}
