/*
 * Keeps a page's DataVM objects in memory in two lists: store, which persists, and tmpStore, which
 * holds event parameters only while an event runs. Every add, clear and closure call runs while
 * holding the single lock object. The read and write closures get a new array made from store,
 * sometimes joined with tmpStore or with a list the caller passes in. A write closure can return
 * one DataVM or a List, and those DataVMs are added to store only. PageEventHandler fills tmpStore
 * before it runs an event's actions and clears it when they report a result.
 */
package com.ixrenix.apaas.engine.bizuiengine.category

import com.ixrenix.apaas.base.component.vm.DataVM

/**
 * 表单页面的数据链表
 * 负责将表单页面的数据保存在内存中
 */
class PageDataVMSet {
    /**
     * 锁,保证线程安全
     */
    private val lock:Any = Any()

    /**
     * 数据存储链表
     * 请不要对 array 修改。因为会导致线程安全性问题。
     */
    private val store = ArrayList<DataVM>()

    /**
     * 临时存储,BeetleUIEngine 在执行js的时候，可能会发生重复的widgetKey,所以在执行js的时候只需要重复的数组
     */
    private val tmpStore = ArrayList<DataVM>()


    /**
     * Copies store into a new array each time without holding lock, and the copy leaves out
     * tmpStore.
     */
    val unsafeStore: Array<DataVM> get() {
        return store.toTypedArray();
    }

    /**
     * 添加数据
     * 如果想添加数组数据,请使用 appendVM(vms:Array<DataVM>) 函数
     */
    fun <T:DataVM> appendVM(vm:T){
        synchronized(lock) {
            this.store.add(vm)
        }
    }

    /**
     * 添加数据
     */
    fun <T:DataVM> appendVM(vms:Array<T>){
        synchronized(lock) {
            this.store.addAll(vms)
        }
    }

    /**
     * 添加临时数据
     */
    fun <T:DataVM> appendTempVM(vms:Array<T>){
        synchronized(lock) {
            this.tmpStore.addAll(vms)
        }
    }

    /**
     * 添加临时数据
     */
    fun <T:DataVM> appendTempVM(vms:List<T>){
        synchronized(lock) {
            this.tmpStore.addAll(vms)
        }
    }

    /**
     * 清空临时数据
     */
    fun clearTempVM(){
        synchronized(lock) {
            this.tmpStore.clear()
        }
    }

    /**
     * 读取本地数据,注意返回的 array 是原始数组，请不要修改
     * 读取完成之后，不要对数据状态做修改，因为会造成线程安全性问题
     */
    fun <T> readVM(closure: (Array<DataVM>) -> T):T{
        synchronized(lock) {
            // The closure sees the store entries first and then the tmpStore entries, so store
            // [a,b] and tmp [c] give [a,b,c]; `+` builds a new list, but the DataVM objects in it
            // are shared.
            return closure((this.store + this.tmpStore).toTypedArray())
        }
    }

    /**
     * 数据库写入
     * 如果在 closure 中返回 DataVM 或者 List<DataVM> 会被添加到数组中
     */
    fun <T> writeVM(closure: (Array<DataVM>) -> T){
        synchronized(lock) {
            // Only store is passed in, so temporary VMs are not visible to this closure.
            val result = closure(this.store.toTypedArray())
            if (result != null){
                // A null result is ignored, List elements that are not DataVM are skipped, a
                // single DataVM is added, and any other type is ignored; the additions happen
                // after the closure returns, so the closure's array never holds them.
                if (result is List<*>){
                    result.let {
                        for (value in it){
                            if (value is DataVM){
                                this.store.add(value)
                            }
                        }
                    }
                }else if (result is DataVM){
                    this.store.add(result)
                }
            }
        }
    }

    /**
     *
     * 数据库写入最常用方法，该方法支持 tmpStore
     * 如果在 closure 中返回 DataVM 或者 List<DataVM> 会被添加到数组中(注意，不能是 tmpstore)
     */
    fun <T> writeVMWithTmpStore(closure: (Array<DataVM>) -> T){
        synchronized(lock) {
            // Temporary VMs can be looked up here, but whatever the closure returns goes into
            // store, not tmpStore.
            val result = closure((this.store + this.tmpStore).toTypedArray())
            if (result != null){
                if (result is List<*>){
                    result.let {
                        for (value in it){
                            if (value is DataVM){
                                this.store.add(value)
                            }
                        }
                    }
                }else if (result is DataVM){
                    this.store.add(result)
                }
            }
        }
    }

    /**
     * 数据库写入
     * 如果在 closure 中返回 DataVM 或者 List<DataVM> 会被添加到数组中
     */
    fun <T> writeVM(tmpData:List<DataVM>,closure: (Array<DataVM>) -> T){
        synchronized(lock) {
            // tmpData is joined only for this call and is never kept in store or tmpStore.
            val result = closure((this.store+tmpData).toTypedArray())
            if (result != null){
                if (result is List<*>){
                    result.let {
                        for (value in it){
                            if (value is DataVM){
                                this.store.add(value)
                            }
                        }
                    }
                }else if (result is DataVM){
                    this.store.add(result)
                }
            }
        }
    }
}
