/*
 * Wraps one ReadWriteMutex per instance: readLock and writeLock run the given action under the
 * mutex's read or write side, and getMutex exposes the mutex itself.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Action0;
import com.sap.xscript.core.ReadWriteMutex;

public class MetadataLock {
  private ReadWriteMutex _mutex =
      new ReadWriteMutex();

  public ReadWriteMutex getMutex() {
    return _mutex;
  }

  public void readLock(Action0 action_to_do) {
    _mutex.readLock(action_to_do);
  }

  public void writeLock(Action0 action_to_do) {
    _mutex.writeLock(action_to_do);
  }
}
