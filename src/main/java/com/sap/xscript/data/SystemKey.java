package com.sap.xscript.data;

/**
 * Marker values -7 through -1 and 1; zero is not one of them.
 */
public abstract class SystemKey {

  /**
   * Any offline state is allowed (internal use only!)
   */
  public static final long ANY_OFFLINE_STATE = -7l;
  /**
   * Any pending state (new,lock,modified,deleted) is allowed (internal use only!)
   */
  public static final long ANY_PENDING_STATE = -6l;
  /**
   * Offline from remote created entity is being deleted (not local created)
   */
  public static final long NOT_LOCAL_CREATED = -5l;
  /**
   * Search for latest downloads (internal use only!)
   */
  public static final long OFFLINE_LATEST_DOWNLOAD = -4l;
  /**
   * Offline shadow instance (internal use only!)
   */
  public static final long OFFLINE_ORIGINAL_ENTITY = -3l;
  /**
   * Offline instance with 'deleted' state
   */
  public static final long OFFLINE_PENDING_DELETED = -2l;
  /**
   * Offline instance with 'modified' state
   */
  public static final long OFFLINE_PENDING_UPDATED = -1l;
  /**
   * Offline instance with 'new' or 'locked' state
   */
  public static final long OFFLINE_PENDING_CREATED = 1l;

}
