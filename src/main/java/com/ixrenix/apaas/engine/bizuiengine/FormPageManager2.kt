/*
 * Keeps one process-wide ordered list of loaded FormPage2 instances, each wrapped in an Item keyed
 * by the page's hashCode() as a string. Pages are built from parsed page JSON, or as empty native
 * pages bound to a callback, and are then appended. Lookups and removals scan from the end, so the
 * newest match wins. Each add or remove is reported through onListChanged.
 */
package com.ixrenix.apaas.engine.bizuiengine

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback

import java.util.UUID

/// 有状态的表单页面管理器 包含栈和队列
object FormPageManager2 {

    /**
     * Receives "add" or "remove" with the item's hash string. Whatever it returns is ignored.
     */
    var onListChanged: ((operation: String, hash: String) -> Any?)? = null

    fun loadPageItem(pageCode: String): Item {
        val page = FormJsonParser2.parse(pageCode)
        // A null page type becomes an empty string before the factory picks the class. The first
        // public constructor must accept the PageBean.
        val create = PageTypeFactory.formPage(page.type.orEmpty()).constructors
        val con = create.first()
        val formPage = con.newInstance(page) as FormPage2

        val item = Item(formPage.hashCode().toString(), pageCode, formPage)

        list.add(item)
        onListChanged?.invoke("add", item.hashCode)
        return item
    }

    fun loadNavtivePageItem(callback: FormPage2Callback): Item {
        // A dashless random UUID gives each native page its own code, so findPage by a real page
        // code does not land on it.
        val pageCode = UUID.randomUUID().toString().replace("-", "")
        val page = PageBean(JsonObject(), "")
        val formPage = FormPage2(page)
        val item = Item(formPage.hashCode().toString(), pageCode, formPage)
        formPage.binding(callback)
        list.add(item)
        onListChanged?.invoke("add", item.hashCode)
        return item
    }

    fun loadPage(pageCode: String): FormPage2 {
        val item = loadPageItem(pageCode)
        return item.formPage
    }

    fun unloadPageItem(hashCode: String): FormPage2? {
        val item = list.lastOrNull { it.hashCode == hashCode } ?: return null
        list.remove(item)
        onListChanged?.invoke("remove", item.hashCode)
        return item.formPage
    }

    @Deprecated("栈或队列中存在相同pageCode的表单时，造成错误卸载，用unloadPageItem代替")
    fun unloadPage(pageCode: String): FormPage2? {
        val item = list.lastOrNull{ it.pageCode == pageCode }?: return null
        list.remove(item)
        onListChanged?.invoke("remove", item.hashCode)
        return item.formPage
    }

    fun findPage(pageCode: String): FormPage2? {
        val item = list.lastOrNull { it.pageCode == pageCode }
        return item?.formPage
    }

    /**
     * Returns a copy, so the caller can iterate over it while pages are added or removed.
     */
    fun snapshot(): List<Item> {
        return list.toList()
    }

    fun findByHashCode(hashCode: String): FormPage2? {
        val item = list.lastOrNull { it.hashCode == hashCode }
        return item?.formPage
    }

    private val list = mutableListOf<Item>()

    class Item(val hashCode: String, val pageCode: String, val formPage: FormPage2)
}
