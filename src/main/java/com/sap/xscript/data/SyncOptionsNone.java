/*
 * A read-only SyncOptions used for SyncOptions.none. Its fields are never set, so both getters
 * return null. Both setters throw ImmutableException, which makes cancelable and listen on it
 * throw as well.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.ImmutableException;

class SyncOptionsNone extends SyncOptions {

  public CancelToken getCancelToken() {
    return super.getCancelToken();
  }

  public ProgressListener getProgressListener() {
    return super.getProgressListener();
  }

  public void setCancelToken(CancelToken value) {
    Ignore.valueOf_any(value);
    {
      throw new ImmutableException();
    }
  }

  public void setProgressListener(ProgressListener value) {
    Ignore.valueOf_any(value);
    {
      throw new ImmutableException();
    }
  }

  SyncOptionsNone() {
  }

}
