/*
 * Manages page-level form caching for the FormPage2 that the callback supplies. The cache setting
 * and cache key are each built once on first read and then reused. saveCache writes one control's
 * value under the cache key. restorePageCache checks asynchronously whether cached data exists,
 * then either loads it directly or asks the user first. The clean methods run when the page
 * closes: one deletes at once, the other waits for an existence check before calling back.
 */
package com.ixrenix.apaas.engine.bizuiengine.category

import android.app.Activity
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.CacheBean
import com.ixrenix.apaas.base.component.bizuiengine.bean.EventBean
import com.ixrenix.apaas.base.component.view.CacheValueInfo
import com.ixrenix.apaas.base.component.vm.firstMemoryVM
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.pagecache.PageCacheManager
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.showTip

class PageCacheOperation(val callback: Callback) {

    interface Callback {
        val formPage: FormPage2
    }

    /**
     * Null until cacheSetting is first read; later reads return this instance.
     */
    private var _cacheSetting:PageCacheSetting? = null
    /**
     * Null until cacheKey is first read. Building the key can itself trigger building the cache
     * setting.
     */
    private var _cacheKey:String? = null

    // 缓存的配置 (可用于判断是否可用缓存)
    val cacheSetting:PageCacheSetting
    get() {
        val setting = _cacheSetting
        if (setting != null) {
            return setting
        }
        val newSetting = this.makeCacheSetting()
        _cacheSetting = newSetting
        return newSetting
    }
    // 缓存是否可用
    val isCacheEnable:Boolean
    get() {
        return cacheSetting.isEnable
    }
    // 页面缓存对应的缓存键 (可用于存或取)
    val cacheKey:String
    get() {
        val key = this._cacheKey
        if (key != null) return key
        val key1 = this.makeCacheKey()
        _cacheKey = key1
        return key1
    }

    private fun makeCacheSetting():PageCacheSetting{
        val formPage = this.callback.formPage
        val cacheBean = formPage.pageBean.cache
        // The global switch overrides everything: when page caching is off for all pages, the
        // setting is disabled even if the page defines its own cache bean.
        if (!PageCacheManager.allPageCacheEnable()) {
            val setObj = JsonObject()
            setObj.addProperty("enable","0")
            return PageCacheSetting(CacheBean(setObj))
        }

        if (cacheBean != null) {
            return PageCacheSetting(cacheBean)
        }

        // 有提交动作，但未设置缓存
        var submitEventBean:EventBean? = null
        val handlers = formPage.pageBean.handlers
        // Scans the page handlers for an action of type "datasubmit" or "visitworkdatasubmit". A
        // page with such an action but no cache bean gets caching enabled by default, titled with
        // the page title.
        handlers?.forEach { event ->
            val submitAction = event.actions.firstOrNull { action -> action.type == "datasubmit" || action.type == "visitworkdatasubmit" }
            if (submitAction != null) {
                submitEventBean = event
                return@forEach
            }
        }
        if (submitEventBean != null) {
            val setObj = JsonObject()
            setObj.addProperty("enable","1")
            setObj.addProperty("title",formPage.pageBean.title)
            return PageCacheSetting(CacheBean(setObj))
        }

        // 其他
        val setObj = JsonObject()
        setObj.addProperty("enable","0")
        setObj.addProperty("title",formPage.pageBean.title)
        return PageCacheSetting(CacheBean(setObj))
    }

    private fun makeCacheKey():String{
        val formPage = this.callback.formPage
        // The key is the form ID alone unless there are key rules and navigation params.
        var pageCode = formPage.formID

        // 缓存key通配规则没有
        if (this.cacheSetting.keys.isEmpty()) {
            return pageCode
        }

        // 参数为空
        var params = formPage.navigationParams
        if (params == null || params.isEmpty()) {
            return pageCode
        }

        // 规则中的参数key作为缓存唯一标识一部分
        // 缓存键规则：formId/linkparam.keyPath数据拼接而成
        var suffix = ""
        // Each rule key is looked up in the "__linkparam" map of the navigation params, and found
        // values are appended as "/value". Example: form ID "F1", keys ["a","b"] and link params
        // {a=1} give "F1/1". A missing key, or a "__linkparam" that is not a HashMap, adds
        // nothing.
        this.cacheSetting.keys.forEach {
            val linkParam = params["__linkparam"] as? HashMap<*,*>
            val keyValue = linkParam?.get(it)
            if (keyValue != null) {
                suffix += "/$keyValue"
            }
        }
        pageCode += suffix
        return pageCode
    }

    // 更新页面缓存
    fun saveCache(info:CacheValueInfo){
        // Writes under cacheKey, not under the page's pageCacheKey list that the restore and clean
        // paths use.
        PageCacheManager.updateCache(this.cacheKey,info.ctrlCode,info.keyPath,info.trigger,info.value)
    }

    //立即清除缓存
    fun execCleanPageCacheImmediate(){
        val formPage = this.callback.formPage
        // Deletes every key in the page's pageCacheKey list, without checking first and without a
        // callback.
        PageCacheManager.deleteCache(formPage.pageCacheKey.toTypedArray())
    }

    //清除缓存
    private var execing = false
    fun execCleanPageCacheIfNeed(completion:()->Unit){
        val formPage = this.callback.formPage
        // Without an activity, the method returns and the completion is never called.
        val activity = formPage.activity ?: return
        if (execing) return
        execing = true
        PageCacheManager.isHaveCache(formPage.pageCacheKey.toTypedArray()){
            execing = false
            val pageStatus = formPage.dataVMSet.readVM { vms ->
                val page = vms.firstMemoryVM("__pagestatus")?.fetchStringValue()
                return@readVM page
            }
            // The completion runs when no cache exists or the page status is "3". Otherwise it
            // runs only while the activity is neither destroyed nor finishing.
            if (!it || pageStatus == "3") {
                completion()
            } else if (!activity.isDestroyed && !activity.isFinishing) {
                completion()
            }
        }
    }

    // 恢复页面缓存
    fun restorePageCache(isAutoRestore:Boolean,completion:(List<CacheValueInfo>?) -> Unit){
        // A manual restore is skipped when caching is disabled. An automatic restore ignores the
        // setting.
        if (!isAutoRestore && !this.isCacheEnable) {
            completion(null)
            return
        }
        val formPage = this.callback.formPage
        val pageStatus = formPage.dataVMSet.readVM { vms ->
            val page = vms.firstMemoryVM("__pagestatus")?.fetchStringValue()
            return@readVM page
        }
        // Page status "3" always skips restoring and reports null.
        if (pageStatus == "3") {
            completion(null)
            return
        }
        val cacheKeys = formPage.pageCacheKey.toTypedArray()
        // The existence check is asynchronous. A missing cache or a missing activity reports null,
        // so the completion is called exactly once on each of these paths.
        PageCacheManager.isHaveCache(cacheKeys){
            if (!it) {
                completion(null)
                return@isHaveCache
            }
            val activity = formPage.activity
            if (activity == null) {
                completion(null)
                return@isHaveCache
            }
            if (isAutoRestore) {
                autoRestorePageCache(activity, cacheKeys, completion)
            } else {
                askRestorePageCache(activity, cacheKeys, completion)
            }
        }
    }

    private fun autoRestorePageCache(activity:Activity,cacheKeys:Array<String>,completion: (List<CacheValueInfo>?) -> Unit){
        getCache(cacheKeys,completion)
    }
    private fun askRestorePageCache(activity: Activity,cacheKeys:Array<String>,completion: (List<CacheValueInfo>?) -> Unit) {
        // Dialog buttons: positive loads the cache, negative deletes all the keys and reports
        // null. Any other button calls no completion.
        activity.showTip(
            "询问",
            "是否使用缓存",
            "确定",
            "废弃"
        ) {
            when (it) {
                TipDialog.ButtonType.POSITIVE -> {
                    getCache(cacheKeys,completion)
                }
                TipDialog.ButtonType.NEGATIVE -> {
                    PageCacheManager.deleteCache(cacheKeys)
                    completion(null)
                }
                else -> {}
            }
        }
    }

    private fun getCache(cacheKeys:Array<String>,completion: (List<CacheValueInfo>?) -> Unit){
        // Reads only from the first key, so the array must not be empty. Before completing, it
        // sends a page-cache probe listing each item's key, keyPath and value, then converts the
        // items to CacheValueInfo.
        PageCacheManager.getCache(cacheKeys.first(),""){ list ->
            callback.formPage.pageProbeManager.sendPageCacheProbe(
                cacheKeys.first(),
                list.map { item -> mutableMapOf("key" to item.key,"keyPath" to item.keyPath,"value" to item.value) }
            )
            completion(list.map { item ->
                return@map CacheValueInfo(item.pageCode,item.key,item.keyPath,item.value)
            })
        }
    }
}
