/*
 * Carries an optional cancel token and progress listener for a sync call. They are set through the
 * setters or through cancelable and listen, which return the same object so calls can be chained.
 * copy builds a new plain SyncOptions through _new1. withDefaults fills in whichever of the two
 * fields is null from another options object. none is a shared SyncOptionsNone whose setters
 * throw.
 */
package com.sap.xscript.data;

public class SyncOptions {

  public SyncOptions cancelable(CancelToken cancelToken_) {
    setCancelToken(cancelToken_);
    return this;
  }

  public SyncOptions copy() {
    return com.sap.xscript.data.SyncOptions._new1(getProgressListener(), getCancelToken());
  }

  public CancelToken getCancelToken() {
    return _cancelToken;
  }

  public ProgressListener getProgressListener() {
    return _progressListener;
  }

  public SyncOptions listen(ProgressListener progressListener_) {
    setProgressListener(progressListener_);
    return this;
  }

  public void setCancelToken(CancelToken value) {
    _cancelToken = value;
  }

  public void setProgressListener(ProgressListener value) {
    _progressListener = value;
  }

  /**
   * The merge works on a copy, so this object is unchanged, and defaults_ is only read for a field
   * that is null. For example, this with token T and no listener, merged with defaults holding T2
   * and L2, gives T and L2. Because copy returns a plain SyncOptions, the merge also works when
   * called on none.
   */
  SyncOptions withDefaults(SyncOptions defaults_) {
    SyncOptions result_;
    result_ = copy();
    if (getCancelToken() == null) {
      result_.setCancelToken(defaults_.getCancelToken());
    }
    if (getProgressListener() == null) {
      result_.setProgressListener(defaults_.getProgressListener());
    }
    return result_;
  }

  private static com.sap.xscript.data.SyncOptions _new1(ProgressListener progressListener_, CancelToken cancelToken_) {
    com.sap.xscript.data.SyncOptions result_;
    result_ = new com.sap.xscript.data.SyncOptions();
    result_.setProgressListener(progressListener_);
    result_.setCancelToken(cancelToken_);
    return result_;
  }

  public SyncOptions() {
  }

  private CancelToken _cancelToken;

  private ProgressListener _progressListener;

  public static final SyncOptions none;

  static {
    none = new SyncOptionsNone();
  }

}
