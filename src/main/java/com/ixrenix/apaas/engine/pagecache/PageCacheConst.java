/*
 * Shared string keys for turning system, all-page and user page caching on, plus a key named
 * default.
 */
package com.ixrenix.apaas.engine.pagecache;

public class PageCacheConst {

    public static final String SYS_CACHE_ENABLE = "syspagecache_enable";
    public static final String ALLPAGECACHE_ENABLE = "allpagecache_enable";
    public static final String USER_CACHE_ENABLE = "usercache_enable";

    public static final String DEFAULT = "default";

}
