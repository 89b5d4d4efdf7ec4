/*
 * Holds bit-flag constants. Within each group every value is a distinct power of two, so several
 * can be combined with bitwise or.
 */
package com.sap.xscript.data;

abstract class SystemFlags
{
    public final static int CACHE_SELECT = 1;
    public final static int CACHED_SELECT = 2;
    /**
     * Values 1 and 2 recur across groups, so flags from different groups cannot be told apart
     * within one int.
     */
    public final static int IS_LOCAL = 1;
    public final static int IS_SYSTEM = 2;
    public final static int IS_NEW = 1;
    public final static int IS_CREATED = 2;
    public final static int IS_UPDATED = 4;
    public final static int IS_DELETED = 8;
    public final static int IS_PENDING = 16;
    public final static int IS_DEFERRED = 32;
    public final static int IS_PATCH = 64;
    public final static int IS_PATCHED = 128;
    public final static int FLAG_UPSERT = 256;
    public final static int IN_UPLOAD = 512;
    public final static int IN_DOWNLOAD = 1024;
    public final static int IN_SYNC_TRAN = 2048;
}
