package com.sap.xscript.data;

/**
 * Three groups reuse the same bit values: query options from 1 to 524288, entity state flags from
 * IS_NEW on, and FLAG_ values starting at 1 again. Only flags from one group can be combined.
 */
abstract class SystemFlags {

  /**Perform a cached select if possible*/
  public static final int CACHE_SELECT = 1;
  /**Cache select results for subsequent queries*/
  public static final int CACHED_SELECT = 2;
  /**Include entities created by other (offline) clients*/
  public static final int FOR_ALL_CLIENTS = 4;
  /**Perform an update in all locales*/
  public static final int FOR_ALL_LOCALES = 8;
  /**Perform an update for all tenants*/
  public static final int FOR_ALL_TENANTS = 16;
  /**Update only if entity has been deleted*/
  public static final int IF_DELETED = 32;
  /**Update only if entity has not been deleted*/
  public static final int IF_NOT_DELETED = 64;
  /**Update only if entity has been modified after the date specified in the 'if match' header*/
  public static final int IF_MODIFIED_AFTER = 128;
  /**Update only if entity has been modified before the date specified in the 'if match' header*/
  public static final int IF_MODIFIED_BEFORE = 256;
  /**Ignore the deleted flag*/
  public static final int IGNORE_DELETED_FLAG = 512;
  /**Do not expand complex properties*/
  public static final int DEFER_EXPAND = 1024;
  /**Consider only downloaded entities*/
  public static final int QUERY_DOWNLOADED_ONLY = 2048;
  /**Always consider entity state in Database (ignore local changes)*/
  public static final int QUERY_ORIGINAL_ENTITY = 4096;
  /**Consider entity states like [new, locked, modified]*/
  public static final int QUERY_PENDING_CHANGES = 8192;
  /**Consider entity states like [new, locked, modified, deleted]*/
  public static final int CURRENT_OR_DELETED = 16384;
  /**Query is executed for an Entity download*/
  public static final int FOR_ENTITY_DOWNLOAD = 32768;
  /**Query is executed for a Stream download*/
  public static final int FOR_STREAM_DOWNLOAD = 65536;
  /**Load initial offline download entities from tracking table*/
  public static final int USE_TRACKING_TABLE = 131072;
  /**Executed queries will be internally deferred*/
  public static final int DEFER_QUERY_EXECUTION = 262144;
  /**Process/filter NavigationProperty links in expand clause*/
  public static final int EXPAND_OFFLINE_LINKS = 524288;
  /**New (offline) entity*/
  public static final int IS_NEW = 1;
  /**Created (offline) entity*/
  public static final int IS_CREATED = 2;
  /**Updated (offline) entity*/
  public static final int IS_UPDATED = 4;
  /**Deleted (offline) entity*/
  public static final int IS_DELETED = 8;
  /**Local entity*/
  public static final int IS_LOCAL = 16;
  /**Reference entity*/
  public static final int IS_REFERENCE = 32;
  /**Patched entity (temporarily)*/
  public static final int IS_PATCH = 64;
  /**Patched entity*/
  public static final int IS_PATCHED = 128;
  /**
   * In the entity state group, 512 and 32768 through 262144 are not used.
   */
  public static final int IS_UPSERT = 256;
  /**Bindings have changed*/
  public static final int HAS_CHANGED_BINDINGS = 1024;
  /**Entity is a binding*/
  public static final int IS_BINDING = 2048;
  /**Entity is being created in online mode*/
  public static final int IN_CREATE_MEDIA = 4096;
  /**Entity is being updated in online mode*/
  public static final int IN_UPLOAD_MEDIA = 8192;
  /**Entity has pending offline entities*/
  public static final int HAS_PENDING_CHANGES = 16384;
  /**Entity key has been set up by client*/
  public static final int USE_CLIENT_GENERATED_KEY = 524288;
  /**Entity is currently being resolved*/
  public static final int IS_RESOLVING = 1048576;
  /**Entity has been resolved*/
  public static final int IS_RESOLVED = 2097152;
  /**
   * IS_DCN is bit 22 and ALLOW_CONFLICTS is bit 23.
   */
  public static final int IS_DCN = 4194304;
  public static final int ALLOW_CONFLICTS = 8388608;
  /**Entity has an upsert conflict*/
  public static final int HAS_CONFLICT = 16777216;
  /**The local cascading delete must not cascade to deeper levels*/
  public static final int NO_LOCAL_CASCADE = 33554432;
  /**Entity must be reloaded*/
  public static final int MUST_BE_RELOADED = 67108864;
  public static final int MUST_BE_MODIFIED = 134217728;
  /**Entity was not modified with an insert operation*/
  public static final int WAS_NOT_MODIFIED = 268435456;
  /**Media ETag must be retained*/
  public static final int RETAIN_MEDIA_ETAG = 536870912;
  /**
   * Bit 30 is the highest bit that keeps an int positive; bit 31 would make the combined value
   * negative.
   */
  public static final int UNCHANGED_METRIC_ON_ERROR = 1073741824;
  /**Save SRID value in database*/
  public static final int FLAG_SAVE_SRID = 1;
  /**Do not save time part in Date[Time]*/
  public static final int FLAG_SAVE_DATE_TIME_AS_DATE = 2;
  /**Join using an IN Statement*/
  public static final int FLAG_JOIN_USING = 4;
  /**Binary value represents a Large Object*/
  public static final int FLAG_IS_LOB = 8;

}
