/*
 * Read-only variant of RequestOptions: getters pass the inherited values through, while every
 * setter and the inBatch, beforeSend and afterSend steps throw ImmutableException. An instance
 * therefore keeps whatever values the base class holds for it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.ImmutableException;

class ImmutableRequestOptions extends RequestOptions 
{
	@Override
	public CancelToken getCancelToken()
	{
		return super.getCancelToken();
	}
	
	@Override
	public void setCancelToken(CancelToken value)
	{
		// The value is handed to Ignore and dropped; the call always ends in the exception below.
		Ignore.valueOf_any(value);
		
		throw new ImmutableException();
	}
	
	@Override
	RequestOptions inBatch()
	{
		// Refused like the setters, so batching has to start from a mutable RequestOptions.
		throw new ImmutableException();
	}

	@Override
	public UpdateMode getUpdateMode()
	{
		return super.getUpdateMode();
	}
	
	@Override
	public void setUpdateMode(UpdateMode value)
	{
		Ignore.valueOf_any(value);
		
		throw new ImmutableException();
	}
	
	@Override
	public boolean getSendEmptyUpdate()
	{
		return super.getSendEmptyUpdate();
	}
	@Override
	public void setSendEmptyUpdate(boolean value)
	{
		Ignore.valueOf_boolean(value);
		
		throw new ImmutableException();
	}

	@Override
	public boolean getPreferNoContent()
	{
		return super.getPreferNoContent();
	}
	@Override
	public void setPreferNoContent(boolean value)
	{
		Ignore.valueOf_boolean(value);
		
		throw new ImmutableException();
	}
	
	@Override
	public GuidValue getRepeatabilityRequestID() 
	{
		return super.getRepeatabilityRequestID();
	}
	@Override
	public void setRepeatabilityRequestID(GuidValue value) 
	{
		Ignore.valueOf_any(value);
		
		throw new ImmutableException();
	}

	@Override
	public GlobalDateTime getRepeatabilityFirstSent() 
	{
		return super.getRepeatabilityFirstSent();
	}
	@Override
	public void setRepeatabilityFirstSent(GlobalDateTime value) 
	{
		Ignore.valueOf_any(value);
		
		throw new ImmutableException();
	}

	@Override
	RequestOptions beforeSend(Object request)
	{
		// Both send hooks throw as well, so this instance cannot go through the before-send or
		// after-send steps.
		Ignore.valueOf_any(request);
		
		throw new ImmutableException();
	}

	@Override
	RequestOptions afterSend(Object request)
	{
		Ignore.valueOf_any(request);
		
		throw new ImmutableException();
	}
}
