/*
 * Gives read-only access to page navigation data held by the pageNavigationManager of the current
 * persistence instance. Each method catches any Exception, prints it and falls back to an empty
 * value, either "" or an empty list. The same empty value comes back when no persistence instance
 * exists, so callers cannot tell missing data from a failure. The keyPath overload without
 * categories always queries the single category "5".
 */
package com.ixrenix.apaas.engine.persistence

import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel

object PageNavigation {
    /**
     * 获取home页面
     * @return keyPath
     */
    fun getHomeKey(): String {
        // Missing persistence and a failing lookup both produce an empty string.
        if (EnginePersistence.enginePersistence == null) return ""
        try {
            return EnginePersistence.enginePersistence!!.pageNavigationManager.getHomeKey()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 获取根据keys（排列顺序）获取NavigationNode
     * @param keys Array<key>  page节点的key，非id
     * @param isGroup true:group page
     * @return List<PageNavigationModel>
     */
    @JvmOverloads
    fun getNavigationNode(keys: Array<String>, isGroup: Boolean = false): List<PageNavigationModel> {
        // Starts as an empty list that is returned unchanged on missing persistence or an
        // exception. @JvmOverloads also gives Java callers a keys-only form with isGroup false.
        var list: List<PageNavigationModel> = ArrayList<PageNavigationModel>()
        try {
            // The null check sits inside the try, so the empty default is returned directly.
            if (EnginePersistence.enginePersistence == null) return list
            list = EnginePersistence.enginePersistence!!.pageNavigationManager.getNavigationNode(keys, isGroup)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * 获取根据keyPath（排列顺序）获取NavigationNode，从home开始
     * @param keyPath page节点的keyPath/pathCode，非id
     * @return List<PageNavigationModel>
     */
    fun getNavigationNode(keyPath: String): List<PageNavigationModel> {
        var list: List<PageNavigationModel> = ArrayList<PageNavigationModel>()
        try {
            if (EnginePersistence.enginePersistence == null) return list
            // Same as calling the category overload with a list holding only "5".
            list = EnginePersistence.enginePersistence!!.pageNavigationManager.getNavigationNode(
                keyPath,
                arrayListOf("5")
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * 获取根据keyPath（排列顺序）和分类获取NavigationNode，从home开始
     * @param keyPath page节点的keyPath/pathCode，非id
     * @param category 分类，多个分类查询
     * @return List<PageNavigationModel>
     */
    fun getNavigationNode(keyPath: String, category: List<String>): List<PageNavigationModel> {
        var list: List<PageNavigationModel> = ArrayList<PageNavigationModel>()
        try {
            if (EnginePersistence.enginePersistence == null) return list
            // Categories are passed through as given; how an empty list is treated is up to the
            // manager.
            list = EnginePersistence.enginePersistence!!.pageNavigationManager.getNavigationNode(
                keyPath,
                category
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * 获取所有导航
     * @return List<PageNavigationModel>
     */
    fun getNavigationAll(): List<PageNavigationModel> {
        var list: List<PageNavigationModel> = ArrayList<PageNavigationModel>()
        try {
            if (EnginePersistence.enginePersistence == null) return list
            // Uses the manager's no-argument getNavigationNode to fetch every node.
            list = EnginePersistence.enginePersistence!!.pageNavigationManager.getNavigationNode()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }
}
