/*
 * Exposes a DeltaStream as a sequence of entities: hasNext advances the delta stream past items
 * that carry no entity and keeps the first entity it finds in nextEntity, and next hands that
 * buffered entity out and clears it, so each next must follow a hasNext that returned true. Link
 * getters, isClosed, close and abort delegate to the delta stream; close and abort also drop the
 * buffer.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.UsageException;

public class EntityStream {
	EntityStream(DeltaStream deltaStream) {
		setDeltaStream(deltaStream);
	}
	public void abort() {
		{
			getDeltaStream().abort();
			nextEntity = null;
		}
	}
	public void close() {
		{
			getDeltaStream().close();
			nextEntity = null;
		}
	}
	public String getDeltaLink() {
		{
			return (getDeltaStream().getDeltaLink());
		}
	}
	private DeltaStream getDeltaStream() {
		{
			CheckProperty.isDefined(this, "EntityStream.deltaStream", deltaStream_);
			return deltaStream_;
		}
	}
	public String getNextLink() {
		{
			return (getDeltaStream().getNextLink());
		}
	}
	public String getReadLink() {
		{
			return (getDeltaStream().getReadLink());
		}
	}
	public boolean hasNext() {
		{
			DeltaStream _deltaStream = getDeltaStream();
			// A closed stream reports false even if an entity is still buffered.
			if (_deltaStream.isClosed()) {
				return (false);
			}
			EntityValue _nextEntity = nextEntity;
			if (_nextEntity != null) {
				return (true);
			}
			while (_deltaStream.next()) {
				if (_deltaStream.hasEntity()) {
					nextEntity = _deltaStream.getEntity();
					return (true);
				}
			}
			return (false);
		}
	}
	public boolean isClosed() {
		{
			return (getDeltaStream().isClosed());
		}
	}
	public EntityValue next() {
		{
			if (isClosed()) {
				throw UsageException.withMessage("No next entity value is available " + "since close() was called.");
			}
			EntityValue _nextEntity = nextEntity;
			if (_nextEntity != null) {
				nextEntity = null;
				return (_nextEntity);
			}
			// Also reached after hasNext returned false, since nothing is buffered then.
			throw UsageException.withMessage("No next entity value is available " + "since hasNext() was not called.");
		}
	}
	private void setDeltaStream(DeltaStream value) {
		deltaStream_ = value;
	}
	private DeltaStream deltaStream_;
	private EntityValue nextEntity;
}
