package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.ClassName;
import com.sap.xscript.core.StringFunction;

/**
 * Request settings passed along with a data request. Defaults: requests may be combined, local
 * creates are retained, and updates use MERGE. The shared instance none rejects every setter, so
 * callers copy() it before changing anything.
 */
public class RequestOptions
{
  private CancelToken _cancelToken = null;
  private boolean _canCombineRequests = true;
  private Object _captureResponseHeaders = null;
  private String _changeSet = null;
  private String _customTag = null;
  private boolean _mustRetainCreates = true;
  private boolean _preferNoContent = false;
  private GlobalDateTime _repeatabilityFirstSent = null;
  private GuidValue _repeatabilityRequestID = null;
  private boolean _sendEmptyUpdate = false;
  private UpdateMode _updateMode = UpdateMode.MERGE;
  private String _uploadGroup = null;
  private boolean _useBatchRequest = false;
  
  private boolean _captureAfter = false;
  private boolean _captureBefore = false;
  private Object _httpRequest = null;
  
  /**
   * @exclude
   */
  private boolean _isPartOfBatch = false;
  
  /**
   * @exclude
   */
	RequestOptions afterSend(Object request)
	{
    // Capturing after send also forces an empty update to be sent. clearCapture() does not reset
    // this flag.
    this._captureAfter = true;
    this._httpRequest = request;
    this._sendEmptyUpdate = true;
	  return this;
	}
  
  /**
   * @exclude
   */
	RequestOptions beforeSend(Object request)
	{
	  // Unlike afterSend, this leaves _sendEmptyUpdate unchanged.
	  this._captureBefore = true;
	  this._httpRequest = request;
    return this;
	}
  
  /**
   * The convenience function which returns the passed instance cancelable.
   * @param token The cancellation token to be used
   * @return The updated request options
   */
  public RequestOptions cancelable( CancelToken token )
  {
    setCancelToken( token );
    return this;
  }

	/**
	 * @exclude
	 */
	void clearCapture()
	{
		// Resets only the capture state. The send-empty-update flag set by afterSend stays as it
		// is.
		this._captureAfter = false;
		this._captureBefore = false;
		this._httpRequest = null;
	}
  
  /**
   * Builds a new plain RequestOptions, so a copy of none can be changed. noLocalCache,
   * sapCompactJSON and the background name and file are not passed to create and start at their
   * defaults in the copy. The capture-headers object goes through its setter again, so its type is
   * checked again.
   */
  public RequestOptions copy()
  {
    return RequestOptions.create(
        getHttpRequest(),
        getMustRetainCreates(),
        getCustomTag(),
        getCancelToken(),
        getCaptureResponseHeaders(),
        getRepeatabilityRequestID(),
        getCanCombineRequests(),
        getChangeSet(),
        getSendEmptyUpdate(), 
        getUseBatchRequest(),
        getUpdateMode(),
        isPartOfBatch(),
        getRepeatabilityFirstSent(),
        getUploadGroup(),
        getCaptureBefore(),
        getPreferNoContent(),
        getCaptureAfter());
  }
  
  /**
   * The convenience function which returns the passed instance with its custom tag set.
   * @param tag The custom tag to be used
   * @return The updated request options
   */
  public RequestOptions custom( String tag )
  {
    setCustomTag( tag );
    return this;
  }
  
  private boolean noLocalCache_ = false;
  private boolean sapCompactJSON_ = false;
  private String backgroundFile_;
  private String backgroundName_;
  
  /**
   * @exclude
   */
  final String getBackgroundFile()
  {
  	return backgroundFile_;
  }
  
  /**
   * @exclude
   */
  final String getBackgroundName()
  {
  	return backgroundName_;
  }
  
  /** 
   * Returns the flag that indicates whether the request can be sent in a combined request
   * @return Flag  
   */
  public boolean getCanCombineRequests()
  {
    return this._canCombineRequests;
  }
  
  /** 
   * Returns the cancellation token for the request
   * @return The cancellation token
   */
  public CancelToken getCancelToken()
  {
    return _cancelToken;
  }
  
  /**
   * @exclude
   */
  boolean getCapture()
  {
    // True when either capture direction is active.
    return _captureBefore || _captureAfter;
  }

  /**
   * @exclude
   */
  boolean getCaptureAfter()
  {
    return _captureAfter;
  }

  /**
   * @exclude
   */
  boolean getCaptureBefore()
  {
    return _captureBefore;
  }

  /** 
   * Returns the header values to capture with response data
   * @return HTTP headers  
   */
  public Object getCaptureResponseHeaders()
  {
    return _captureResponseHeaders;
  }
  
  /** 
   * Returns the change set ID for the request
   * @return The change set ID for the request
   */
  public String getChangeSet()
  {
    return _changeSet;
  }

  /** 
   * Returns the custom tag for the request
   * @return The custom tag for the request
   */
  public String getCustomTag()
  {
    return this._customTag;
  }

  /**
   * @exclude
   */
  Object getHttpRequest()
  {
    return _httpRequest;
  }
  
  /** 
   * Returns the flag that indicates whether the request must retain the created entries
   * @return Flag  
   */
  public boolean getMustRetainCreates()
  {
    return _mustRetainCreates;
  }
  
  /**
   * @exclude
   */
  final boolean getNoLocalCache()
  {
  	return noLocalCache_;
  }
  
  /**
   * If true the server must not send a body in the response if the response is successful
   * @return True if a body should not be sent in a successful response; otherwise false
   */
  public boolean getPreferNoContent()
  {
  	return _preferNoContent;
  }
 
  /**
   * @exclude
   */
  public GlobalDateTime getRepeatabilityFirstSent()
  {
    return _repeatabilityFirstSent;
  }
  
  /**
   * @exclude
   */
  public GuidValue getRepeatabilityRequestID()
  {
    return _repeatabilityRequestID;
  }
  
  /**
   * @exclude
   */
  final boolean getSapCompactJSON()
  {
  	return sapCompactJSON_;
  }
  
  /** 
   * Returns the flag that indicates whether to send an empty update
   * @return Flag  
   */
  public boolean getSendEmptyUpdate()
  {
    return _sendEmptyUpdate;
  }

  /** 
   * Returns the mode to use for the update requests sent
   * MERGE is used by default.
   * @return Mode of update request
   */
  public UpdateMode getUpdateMode()
  {
    return _updateMode;
  }
  
  /**
   * @exclude
   */
  public String getUploadGroup()
  {
    return _uploadGroup;
  }
  
  /** 
   * Returns the flag that indicates whether to send a batch request
   * @return Flag  
   */
  public boolean getUseBatchRequest()
  {
    return _useBatchRequest;
  }
  
  /**
   * @exclude
   */
  RequestOptions inBatch()
  {
  	this._isPartOfBatch = true;
    return this;
  }
  
  /**
   * @exclude
   */
  boolean isPartOfBatch()
  {
  	return this._isPartOfBatch;
  }
  
  /**
   * The convenience function which returns the passed instance with its combine flag set to false.
   * @return The updated request options
   */
  public RequestOptions noCombine()
  {
  	this._canCombineRequests = false;
    return this;
  }
  
  /**
   * The convenience function which returns the passed instance with its retain-creates flag set to false.
   * @return The updated request options
   */
  public RequestOptions noRetain()
  {
  	this._mustRetainCreates = false;
    return this;
  }
  
  /**
   * @exclude
   */
  public static RequestOptions noneIfNull( RequestOptions options )
  {
    // Static entry point for callers that may hold a null options reference.
    return Default_none_RequestOptions.ifNull(options);
  }
  
  /**
   * @exclude
   */
  public RequestOptions repeatable( GuidValue requestID, GlobalDateTime firstSent )
  {
    this._repeatabilityRequestID = requestID;
    this._repeatabilityFirstSent = firstSent;
    return this;
  }
  
  /**
   * @exclude
   */
  final void setBackgroundFile(String value)
  {
  	backgroundFile_ = value;
  }
  
  /**
   * @exclude
   */
  final void setBackgroundName(String value)
  {
  	backgroundName_ = value;
  }
  
  /** 
   * This API takes a flag and sets it in the request options.
   * @param value Flag to be set
   */
  public void setCanCombineRequests( boolean value )
  {
    this._canCombineRequests = value;
  }
  
  /** 
   * This API takes a cancellation token and sets it in the request options.
   * @param value Cancellation token
   */
  public void setCancelToken( CancelToken value )
  {
  	this._cancelToken = value;
  }

  /**
   * Sets the object into which response headers are captured. A non-null value must be an instance of HttpHeaders.
   * @param value HTTP header object
   */
  public void setCaptureResponseHeaders( Object value )
  {
  	if (value != null)
  	{
  		// The check is a suffix match on the class name, so any class whose name ends in
  		// "HttpHeaders" passes. Null skips the check and clears the value.
  		String expectedClassName = "HttpHeaders";
  		String className = ClassName.of(value);
		if (!StringFunction.endsWith(className, expectedClassName))
		{
  		  // Reported through Assert.error. The assignment below runs only if that call returns.
  		  Assert.error(CharBuffer.join5("Cannot capture response headers into an object of type: ", className, " (expected an instance of ", expectedClassName, ")!"));
		}
  	}
    this._captureResponseHeaders = value;
  }
  
  /**
   * This API takes a string and apply as change set ID on the request options.
   * @param value String to be used as change set ID
   */
  public void setChangeSet( String value )
  {
    this._changeSet = value;
  }
  
  /** 
   * This API takes a string and apply as custom tag on the request options.
   * @param value String to be used as custom tag
   */
  public void setCustomTag( String value )
  {
    this._customTag = value;
  }

  /**
   * This value indicates whether local creates must be retained. By default, they are retained.
   * @param value Flag to be set
   */
  public void setMustRetainCreates( boolean value )
  {
  	this._mustRetainCreates = value;
  }
  
  /**
   * @exclude
   */
  final void setNoLocalCache( boolean value )
  {
    this.noLocalCache_ = value;
  }
  
  /**
   * If set to true the server will be requested not to send a body in the response if successful.
   * @param value Flag to be set
   */
  public void setPreferNoContent( boolean value )
  {
  	this._preferNoContent = value;
  }
  
  /**
   * @exclude
   */
  public void setRepeatabilityFirstSent( GlobalDateTime value )
  {
    this._repeatabilityFirstSent = value;
  }
  
  /**
   * @exclude
   */
  public void setRepeatabilityRequestID( GuidValue value )
  {
    this._repeatabilityRequestID = value;
  }
  
  /**
   * @exclude
   */
  final void setSapCompactJSON( boolean value )
  {
    sapCompactJSON_ = value;
  }
  
  /** 
   * This API takes a flag and sets it in the request options.
   * @param value Flag to be set
   */
  public void setSendEmptyUpdate( boolean value )
  {
    this._sendEmptyUpdate = value;
  }
  
  /** 
   * This API takes an update mode and sets it in the request options.
   * @param value Update mode to be set
   */
  public void setUpdateMode( UpdateMode value )
  {
    this._updateMode = value;
  }
  
  /**
   * @exclude
   */
  public void setUploadGroup( String value )
  {
    this._uploadGroup = value;
  }

  /** 
   * This API takes a flag and sets it in the request options.
   * @param value Flag to be set
   */
  public void setUseBatchRequest( boolean value )
  {
    this._useBatchRequest = value;
  }

  /**
   * The convenience function which returns the passed instance with its change set ID updated.
   * @param id The change set ID to be used
   * @return The updated request options
   */
  public RequestOptions transaction( String id )
  {
    setChangeSet( id );
    return this;
  }

  /**
   * The convenience function which returns the passed instance with its update mode updated.
   * @param mode The update mode
   * @return The updated request options
   */
  public RequestOptions update( UpdateMode mode )
  {
    setUpdateMode( mode );
    return this;
  }
  
  /**
   * @exclude
   */
  public RequestOptions uploadInGroup( String group )
  {
    setUploadGroup( group );
    return this;
  }

  /**
   * The convenience function which returns the passed instance with its batch request flag set to true.
   * @return The updated request options
   */
  public RequestOptions useBatch()
  {
    setUseBatchRequest( true );
    return this;
  }

  /**
   * @exclude
   */
  public static final RequestOptions none = new RequestOptionsNone();

  /**
   * Fields without public setters (HTTP request, batch membership, capture flags) are assigned
   * directly. All other fields go through their setters, which keeps the header type check in
   * force for copies.
   */
  private static RequestOptions create(
      Object _httpRequest, 
      boolean _mustRetainCreates, 
      String _customTag, 
      CancelToken _cancelToken, 
      Object _captureResponseHeaders,
      GuidValue _repeatabilityRequestID,
      boolean _canCombineRequests,
      String _changeSet,
      boolean _sendEmptyUpdate, 
      boolean _useBatchRequest, 
      UpdateMode _updateMode, 
      boolean _isPartOfBatch, 
      GlobalDateTime _repeatabilityFirstSent,
      String _uploadGroup,
      boolean _captureBefore, 
      boolean _preferNoContent,
      boolean _captureAfter)
  {
    // Always a base instance, never RequestOptionsNone, so the setters below do not throw.
    RequestOptions x = new RequestOptions();
    x._httpRequest = _httpRequest;
    x.setMustRetainCreates(_mustRetainCreates);
    x.setCustomTag(_customTag);
    x.setCancelToken(_cancelToken);
    x.setCaptureResponseHeaders(_captureResponseHeaders);
    x.setRepeatabilityRequestID(_repeatabilityRequestID);
    x.setCanCombineRequests(_canCombineRequests);
    x.setChangeSet(_changeSet);
    x.setSendEmptyUpdate(_sendEmptyUpdate);
    x.setUseBatchRequest(_useBatchRequest);
    x.setUpdateMode(_updateMode);
    x._isPartOfBatch = _isPartOfBatch;
    x.setRepeatabilityFirstSent(_repeatabilityFirstSent);
    x.setUploadGroup(_uploadGroup);
    x._captureBefore = _captureBefore;
    x.setPreferNoContent(_preferNoContent);
    x._captureAfter = _captureAfter;
    return x;
  }
}
