/*
 * Stores page cache rows keyed by page code, key and an optional key path, and every database
 * access goes through PageCacheDB.exec. Writes, deletes and queries are posted to
 * Dispatcher.thread, and query results come back to callers through Dispatcher.main. A global
 * enable flag is kept in shared preferences as the strings "1" or "0". clearCache is the one
 * exception: it runs on the caller's thread and waits for the exec lock.
 */
package com.ixrenix.apaas.engine.pagecache

import android.text.TextUtils
import com.ixrenix.apaas.engine.db.PageCacheTableDao
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.SPHelper
import org.greenrobot.greendao.query.QueryBuilder

object PageCacheManager {
    /**
     * Only the exact string "1" counts as enabled. A missing value falls back to "0", so the flag
     * is off until something sets it.
     */
    fun allPageCacheEnable() = SPHelper.getString("default","allpagecache_enable","0") == "1"

    fun updateAllPageCacheEnable(on:Boolean) {
        SPHelper.putString("default","allpagecache_enable",if(on) "1" else "0")
    }

    init {
        allPageCacheEnable()
    }

    /**
     * A reset turns the flag on, not off.
     */
    fun resetConfig(){
        updateAllPageCacheEnable(true)
    }

    fun clearCache() {
        PageCacheDB.exec {
            it?.pageCacheTableDao?.deleteAll()
        }
    }

    fun updateCache(pageCode:String,key:String,keyPath:String,trigger:String, value:String){
        Dispatcher.thread {
            val pageCacheTable = PageCacheTable().apply {
                // For example, pageCode "home", key "list" and an empty keyPath give "home/list",
                // while keyPath "a" gives "home/list/a". insertOrReplace then overwrites any row
                // with that id.
                id = "$pageCode/$key" + if(TextUtils.isEmpty(keyPath)) "" else String.format("/%s",keyPath)
                this.pageCode = pageCode
                this.key = key
                this.keyPath = keyPath
                this.trigger = trigger
                this.value = value
            }
            PageCacheDB.exec {
                it?.pageCacheTableDao?.insertOrReplace(pageCacheTable)
            }
        }
    }


    fun deleteCache(pageCode:String,key:String) {
        Dispatcher.thread {
            PageCacheDB.exec {
                if(it == null)
                    return@exec
                val qb = it.pageCacheTableDao.queryBuilder()
                // With an empty key, every row for the page code is deleted. Otherwise only rows
                // matching both the page code and the key are deleted.
                if(!TextUtils.isEmpty(key))
                    qb.where(PageCacheTableDao.Properties.PageCode.eq(pageCode),PageCacheTableDao.Properties.Key.eq(key))
                else
                    qb.where(PageCacheTableDao.Properties.PageCode.eq(pageCode))

                // Rows are deleted in SQL without removing the matching entities from the
                // session's identity scope.
                qb.buildDelete().executeDeleteWithoutDetachingEntities()
            }
        }
    }
    fun deleteCache(pageCode:String) {
        deleteCache(arrayOf(pageCode))
    }
    fun deleteCache(pageCodes:Array<String>) {
        // Returning early matters here, because zero codes would add no condition and the delete
        // would remove every row.
        if(pageCodes.isEmpty())
            return
        Dispatcher.thread {
            PageCacheDB.exec {
                if(it == null)
                    return@exec
                val qb = it.pageCacheTableDao.queryBuilder()
                makePageCodesWhereOrCondition(qb,pageCodes).buildDelete().executeDeleteWithoutDetachingEntities()
            }
        }
    }


    fun deleteAllPageCache() {
        Dispatcher.thread {
            PageCacheDB.exec{
                it?.pageCacheTableDao?.deleteAll()
            }
        }
    }

    fun isHaveCache(pageCode:String,isHaveCache: (isHave: Boolean) -> Unit) {
        isHaveCache(arrayOf(pageCode),isHaveCache)
    }

    fun isHaveCache(pageCodes:Array<String>,isHaveCache: (isHave: Boolean) -> Unit) {
        Dispatcher.thread {
            PageCacheDB.exec {
                var isHave = false

                if(it != null) {
                    val qb = it.pageCacheTableDao.queryBuilder()
                    // listLazyUncached opens a cursor, size counts the matching rows, and close
                    // releases the cursor.
                    val records = makePageCodesWhereOrCondition(qb,pageCodes).listLazyUncached()
                    isHave = records.size > 0
                    records.close()
                }

                // The callback always fires on the main thread, with false when no session is
                // available.
                Dispatcher.main {
                    isHaveCache(isHave)
                }
            }
        }

    }

    fun getCache(pageCode:String,key: String,cache:(Array<PageCacheTable>)->Unit) {
        Dispatcher.thread {
            PageCacheDB.exec{ db->
                var list:List<PageCacheTable> = emptyList()
                db?.let {
                    // An empty key returns every row for the page code.
                    list = when {
                        !TextUtils.isEmpty(key) -> it.pageCacheTableDao.queryBuilder()
                                                                 .where(PageCacheTableDao.Properties.PageCode.eq(pageCode),PageCacheTableDao.Properties.Key.eq(key))
                                                                 .list()
                        else -> {
                            db.pageCacheTableDao.queryBuilder()
                                                .where(PageCacheTableDao.Properties.PageCode.eq(pageCode))
                                                .list()
                        }
                    }
                }

                // Runs even without a session, in which case it delivers an empty array.
                Dispatcher.main {
                    cache(list.toTypedArray())
                }
            }
        }
    }

    /**
     * whereOr needs two explicit conditions plus optional extras, so the code branches on the
     * number of codes. With four codes, indices 0 and 1 are passed directly and Array(2) builds
     * conditions for indices 2 and 3. With zero codes, the builder is returned with no condition.
     */
    private fun makePageCodesWhereOrCondition(qb:QueryBuilder<*>,pageCodes:Array<String>):QueryBuilder<*> {
        if(pageCodes.size == 1) {
            qb.where(PageCacheTableDao.Properties.PageCode.eq(pageCodes[0]))
        }

        else if(pageCodes.size == 2) {
            qb.whereOr(PageCacheTableDao.Properties.PageCode.eq(pageCodes[0]),
                    PageCacheTableDao.Properties.PageCode.eq(pageCodes[1]))
        }
        else if(pageCodes.size >= 3) {
            qb.whereOr(PageCacheTableDao.Properties.PageCode.eq(pageCodes[0]),
                    PageCacheTableDao.Properties.PageCode.eq(pageCodes[1]),
                    *Array(pageCodes.size - 2) {
                        PageCacheTableDao.Properties.PageCode.eq(pageCodes[it + 2])
                    })
        }


        return qb
    }
}
