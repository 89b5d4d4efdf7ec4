/*
 * Presents a DeltaStream as an iterator over entities, skipping any delta item that carries no
 * entity. hasNext advances the underlying stream and buffers the found entity in nextEntity, while
 * next hands that buffered entity out and clears it, so each next call must follow a hasNext call
 * that returned true. abort and close end the underlying stream and drop any buffered entity, and
 * the link getters pass straight through to the stream.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.UsageException;

public class EntityStream {

  public void abort() {
    getDeltaStream().abort();
    nextEntity = null;
  }

  public void close() {
    getDeltaStream().close();
    nextEntity = null;
  }

  public String getDeltaLink() {
    return getDeltaStream().getDeltaLink();
  }

  final private DeltaStream getDeltaStream() {
    return CheckProperty.isDefined(this, "deltaStream", deltaStream_);
  }

  public String getNextLink() {
    return getDeltaStream().getNextLink();
  }

  public String getReadLink() {
    return getDeltaStream().getReadLink();
  }

  public boolean hasNext() {
    DeltaStream deltaStream = getDeltaStream();
    if (deltaStream.isClosed()) {
      return false;
    }
    // An entity buffered by an earlier hasNext call is kept, so calling hasNext twice in a row
    // does not advance the stream or skip an entity.
    if (nextEntity != null) {
      return true;
    }
    // Skip delta items until one carrying an entity is found.
    while (deltaStream.next()) {
      if (deltaStream.hasEntity()) {
        nextEntity = deltaStream.getEntity();
        return true;
      }
    }
    return false;
  }

  public boolean isClosed() {
    return getDeltaStream().isClosed();
  }

  public EntityValue next() {
    if (isClosed()) {
      throw UsageException.withMessage("No next entity value is available since close() was called.");
    }
    // The buffer is cleared here, so the next entity can only be reached by calling hasNext again.
    if (nextEntity != null) {
      EntityValue result = nextEntity;
      nextEntity = null;
      return result;
    }
    throw UsageException.withMessage("No next entity value is available since hasNext() was not called.");
  }

  final private void setDeltaStream(DeltaStream value) {
    deltaStream_ = value;
  }

  EntityStream(DeltaStream deltaStream) {
    setDeltaStream(deltaStream);
  }

  private DeltaStream deltaStream_;
  private EntityValue nextEntity = null;
}
