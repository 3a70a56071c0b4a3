package com.ixrenix.apaas.engine.bizuiengine

import android.app.Activity
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback
import com.ixrenix.apaas.engine.persistence.UIForm
import com.ixrenix.apaas.engine.persistence.uiform.PageIndex

/**
 * page faced by ui developer.
 * 跳转界面管理器
 */
object FormPageNavigation {

    /* 界面的堆栈 */
    private val stack = mutableListOf<FormPageManager2.Item>()


    /**
     * 当前堆栈是否存在该界面
     * @param pageCode : 界面code
     * return : 存在返回 true，未找到界面返回 false
     */
    fun isExistPage(pageCode: String): Boolean {
        // The same pageCode can be on the stack more than once, and the topmost match is the one
        // checked.
        val index = stack.indexOfLast { it.pageCode == pageCode }
        return index != -1
    }

    /**
     * 启动一个界面
     * @param pageCode : 界面code
     */
    @Throws(Exception::class)
    fun startAPage(pageCode: String): FormPage2 {
        val p = FormPageManager2.loadPageItem(pageCode)
        stack.add(p)
        return p.formPage
    }

    /**
     * 跳转原生界面
     * @param callback : 界面栈回调响应
     */
    fun startANativePage(callback: FormPage2Callback): FormPage2 {
        val p = FormPageManager2.loadNavtivePageItem(callback)
        stack.add(p)
        return p.formPage
    }

    /**
     * 结束最前界面
     */
    fun finishPage() {
        // 获取最前界面
        finishAPage(stack[stack.size - 1])
    }

    /**
     * 结束一个界面
     * @param pageCode : 界面code
     */
    fun finishPage(pageCode: String) {
        finishAPage(pageCode)
    }

    /**
     * 结束最前count个界面，从栈顶开始挨个界面结束。
     * @param count : 结束界面数量。
     */
    fun finishPageCount(count: Int) {
        if (count <= 0) return
        // Targets are copied first because finishAPage removes items from stack while this loop
        // runs.
        val items = mutableListOf<FormPageManager2.Item>()
        // If count exceeds the stack size, every page is finished, bottom first. Otherwise pages
        // are taken from the top down.
        if (count > stack.size) {
            items.addAll(stack)
        } else {
            for (index in 0 until count) {
                items.add(stack[stack.size - 1 - index])
            }
        }

        items.forEach {
            finishAPage(it)
        }
    }

    /**
     * 跳转到某一界面
     * @param pageCode : 界面Code
     */
    fun finishToPage(pageCode: String): Int {
        val index = stack.indexOfLast { it.pageCode == pageCode }
        if (index == -1) return 0
        // For example, with 5 pages and the target at index 2, the 2 pages above it are finished
        // and the target stays. Returns 0 if the target is not found or is already on top.
        val finishCount = (stack.size - index - 1)
        if (finishCount <= 0) return 0
        finishPageCount(finishCount)
        return finishCount

    }

    /**
     * 跳转到某一界面
     * @param pageName : 界面名称（唯一）
     */
    fun finishToPageByName(pageName: String) {
        // get pagecode with pagename.
        val pageCode = UIForm.getPageCode(pageName)
        if (pageCode.isEmpty()) return // no pagecode.
        this.finishToPage(pageCode)

    }

    fun finishToPageByPageType(pageType: String): Boolean {
        // Searches from the top. Pages without a PageIndex are skipped, and the topmost page whose
        // pageType matches becomes the target.
        for (index in stack.size - 1 downTo 0) {
            val page = stack[index]
            val i = UIForm.getPageIndex(page.pageCode)
            if (i?.pageType == pageType) {
                this.finishToPage(i.pageCode)
                return true
            }
        }
        return false
    }

    private fun finishAPage(pageCode: String) {
        val item = stack.findLast { it.pageCode == pageCode }
        if (item != null) {
            finishAPage(item)
        }

    }

    private fun finishAPage(item: FormPageManager2.Item) {
        // check item in stack, if not return.
        if (!stack.contains(item)) return
        // remove the item from stack.
        stack.remove(item)
        // unload the item and call activity.finish()
        val page = FormPageManager2.unloadPageItem(item.hashCode)
        // The activity is finished only when unloading returned a page that has an activity.
        page?.activity?.finish()
    }

    /**
     * Removes and unloads the page without calling activity.finish().
     */
    fun removeAPage(formPage2: FormPage2) {
        // Stack items are matched by the page's hashCode rendered as a string.
        val hashCode = formPage2.hashCode().toString()
        val findPage = stack.findLast { it.hashCode == hashCode }
        if (findPage != null) {
            stack.remove(findPage)
            FormPageManager2.unloadPageItem(findPage.hashCode)
        }
    }

    /**
     * load page (page prepare for nested.) use this function. prepare page for nested.
     * 预加载界面，用于界面嵌套使用。
     * @param pageCode : page code.
     */
    @Throws(Exception::class)
    fun loadAPage(pageCode: String): FormPage2 {
        // Nested pages are loaded without being pushed onto stack, so they must be released with
        // unloadAPage.
        return FormPageManager2.loadPage(pageCode)
    }

    /**
     * unload page before finish. unload page.
     * 将预加载的界面资源进行释放。
     * @param pageCode : page code.
     */
    fun unloadAPage(pageCode: String) {
        FormPageManager2.unloadPage(pageCode)
    }

}
