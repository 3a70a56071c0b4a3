/*
 * Delivers keyed notifications either to stored lambdas or, for receiver entries, through an
 * Android broadcast whose action is the key. postUpdate copies matching entries under the lock and
 * fires them after releasing it. Removing a receiver entry also unregisters it from the
 * application context.
 */
package com.ixrenix.apaas.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Key-based notification hub. Lambda observers live in items and broadcast receivers in receiverItems.
 * Both lists change only under this object's lock.
 */
object GlobalObservable {

    private val items: ArrayList<Item> = ArrayList()
    private val receiverItems: ArrayList<ReceiverItem> = ArrayList()

    /**
     * The key doubles as the observer, so removing by that key or by that string as observer both
     * drop it.
     */
    fun addObserver(key: String, update: (anyInfo:Any?)->Unit) {
        addObserver(key, key, update)
    }

    /**
     * 如果使用这个方法监听通知 一定要记得在析构方法或者生命周期方法中删除监听
     */
    fun addObserver(observer: Any, key:String, update: (anyInfo: Any?)->Unit){
        synchronized(this) {
            items.add(Item(observer, key, update))
        }
    }

    fun deleteObserverWithKey(key: String) {
        deleteObserverWithKeys(arrayOf(key))
    }

    fun deleteObserverWithKeys(keys: Array<String>) {
        synchronized(this) {
            // filter returns a copy, so removing from the live list while looping over it is
            // allowed; every entry with a duplicate key is removed.
            keys.forEach { key ->
                items.filter { it.key == key }.forEach{
                    items.remove(it)
                }
                receiverItems.filter { it.key == key }.forEach{
                    ApplicationContext.context.unregisterReceiver(it)
                    receiverItems.remove(it)
                }
            }
        }
    }

    fun deleteObserverWithObserver(observer: Any) {
        synchronized(this) {
            // Matches with equals, so passing a key string also removes entries added by the
            // one-argument addObserver.
            items.filter { it.observer == observer }.forEach{
                items.remove(it)
            }
            receiverItems.filter { it.observer == observer }.forEach{
                ApplicationContext.context.unregisterReceiver(it)
                receiverItems.remove(it)
            }
        }
    }

    /**
     * Example: postUpdate("k", 5) with two lambdas and one receiver on "k" hands both lambdas to
     * Dispatcher.main with 5, stores 5 on the receiver and sends one broadcast.
     */
    fun postUpdate(key: String, anyInfo: Any? = null) {
        var list1: List<Item>
        var list2: List<ReceiverItem>
        synchronized(this) {
            list1 = items.filter { it.key == key }
            list2 = receiverItems.filter { it.key == key }
        }
        list1.forEach {
            Dispatcher.main {
                it.update(anyInfo)
            }
        }
        if (list2.isNotEmpty()) {
            list2.forEach {
                // The broadcast Intent carries only the action, so the payload travels on the
                // receiver; a second post before delivery overwrites it.
                it.anyInfo = anyInfo
            }
            ApplicationContext.context.sendBroadcast(Intent(key))
        }
    }

    fun containsKey(key: String): Boolean {
        synchronized(this) {
            return items.map { it.key }.contains(key) || receiverItems.map { it.key }.contains(key)
        }
    }

    private class Item(val observer: Any, val key: String, val update: (anyInfo:Any?)->Unit)

    private class ReceiverItem(val observer: Any, val key: String, private val update: (anyInfo:Any?)->Unit): BroadcastReceiver() {

        var anyInfo: Any? = null

        /**
         * anyInfo is cleared only if update returns normally; exceptions from update are printed,
         * not rethrown.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                if (it.action == key) {
                    try {
                        update(anyInfo)
                        anyInfo = null
                    } catch (e: Exception){
                        e.printStackTrace()
                    }
                }
            }
        }

    }


}
