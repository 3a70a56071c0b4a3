/*
 * Shows the navigation nodes under the KEY_PATH intent extra in a ModuleListView and routes taps
 * by node category. A NEWNAV extra of exactly "1" switches the view into its new-navigation mode
 * and rewrites each loaded icon's colour by its position. On a tap, category "2" opens a light
 * form if the node has a category-"5" child, and otherwise opens a nested list. Category "1001"
 * opens the product form for the node itself or its first child, or else a nested list in
 * new-navigation mode. Category "5" opens a light form directly, and any other category opens a
 * form page by pagecode. Errors during routing are only printed.
 */
package com.ixrenix.quarora.apaas.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.ixrenix.apaas.android.lightform.LightFormActivity
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry
import com.ixrenix.apaas.engine.persistence.PageNavigation
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.smart.widget.spu.activity.SProductFormActivity
import com.ixrenix.smart.widget.spu.utils.putDataCode
import com.ixrenix.smart.widget.spu.utils.putPageCode
import com.ixrenix.smart.widget.spu.utils.putTitle
import com.ixrenix.quarora.util.ColorParserUtils

import java.util.Arrays

/**
 * 导航页
 */
class ModuleListActivity : NavigationActivity() {

    companion object {
        const val KEY_PATH = "KEY_PATH"
        const val TITLE = "TITLE"
        const val NEWNAV = "NEWNAV" //标示，是否是新版导航页面，如果是，内部图标统一处理一下颜色
    }

    private var moduleList : ModuleListView? = null
    private var keyPath : String? = null
    private var title : String? = null
    private var newNavTag: String? = null
    /**
     * Filled by initData with the children of category "5" or "1001" and handed to the view after
     * any icon recolouring.
     */
    private var listModels: List<PageNavigationModel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        keyPath = intent.getStringExtra(KEY_PATH)
        title = intent.getStringExtra(TITLE)
        newNavTag = intent.getStringExtra(NEWNAV)
        navigationBar.setTitle(title ?: "无标题")

        // True only when the extra is exactly "1".
        moduleList = ModuleListView(this, !newNavTag.isNullOrEmpty() && newNavTag == "1")

        setContentView(moduleList)

        // The callback is attached even when the data load below is skipped.
        moduleList?.callback = object : ModuleListView.ModuleListCallback {
            override fun onClick(node: PageNavigationModel) {
                this@ModuleListActivity.onClick(node)
            }
        }

        // When the user info is incomplete, no data is loaded and the list stays empty.
        if(UserInfo.isIncomplete()) return

        initData()
    }

    private fun onClick(node: PageNavigationModel) {

        // Nodes without a pagecode are ignored, even in branches that navigate by datacode or
        // keypath instead.
        if (TextUtils.isEmpty(node.pagecode)) {
            return
        }

        try {
            when {
                "2" == node.category -> {
                    // Checks whether any child of this node has category "5".
                    if (isJumpToLightForm(node.keypath)) {
                        val intent = Intent(this, LightFormActivity::class.java)
                        // The node's datacode is passed as PAGE_CODE; PAGE_TYPE "MENU" is set only
                        // on this path, not in the category "5" branch.
                        intent.putExtra("PAGE_CODE", node.datacode)
                        intent.putExtra("PAGE_TYPE", "MENU")
                        intent.putExtra(TITLE, node.title)
                        startActivity(intent)
                    } else {
                        val intent = Intent(this, ModuleListActivity::class.java)
                        intent.putExtra(KEY_PATH, node.keypath)
                        intent.putExtra(TITLE, node.title)
                        startActivity(intent)
                    }
                }
                "1001" == node.category -> {
                    // Looks at the tapped node's children; a node without any opens its own form.
                    // If the lookup fails the exception is caught below and the tap does nothing.
                    val children = PageNavigation.getNavigationNode(node.keypath, arrayListOf("1001"))
                    // The second check repeats the lookup with the same "1001" filter; when it
                    // finds a matching child, the first child found is opened in the product form.
                    if (children.isEmpty() || isJumpToLightForm(node.keypath, "1001")) {
                        val list = if (children.isEmpty()) listOf(node) else children
                        if (list.size == 0) return

                        val intent =
                            Intent(this, SProductFormActivity::class.java)
                        intent.putPageCode(list[0].pagecode)
                        intent.putDataCode(list[0].datacode)
                        intent.putTitle(list[0].title)
                        startActivity(intent)
                    } else {
                        val intent = Intent(this, ModuleListActivity::class.java)
                        intent.putExtra(KEY_PATH, node.keypath)
                        intent.putExtra(TITLE, node.title)
                        // Forces the nested list into new-navigation mode so its icons are
                        // recoloured.
                        intent.putExtra(NEWNAV, "1")
                        startActivity(intent)
                    }
                }
                "5" == node.category -> {
                    val intent = Intent(this, LightFormActivity::class.java)
                    intent.putExtra("PAGE_CODE", node.datacode)
                    intent.putExtra(TITLE, node.title)
                    startActivity(intent)
                }
                else -> {
                    // Any other category, including null, opens the form page for the node's
                    // pagecode.
                    FormPageActivityEntry.start(this, node.pagecode)
                }
            }
        } catch (e: Exception) {
            // Any failure is only printed, so the tap has no visible effect.
            e.printStackTrace()
        }
    }

    /**
     * 轻表单页面
     */
    private fun isJumpToLightForm(keyPath: String): Boolean {
        // Returns false when the lookup gives null or an empty list.
        val navigationNode = PageNavigation.getNavigationNode(keyPath)
        if (navigationNode != null && !navigationNode.isEmpty()) {
            for (pageNavigationModel in navigationNode) {
                if ("5" == pageNavigationModel.category) {
                    return true
                }
            }
        }
        return false
    }


    /**
     * 如果存在分类为 category 的子节点，就跳转
     * 产品页面
     */
    private fun isJumpToLightForm(keyPath: String, category: String): Boolean {
        // Even after the filtered lookup, each item's category is compared again before returning
        // true.
        val list =
            PageNavigation.getNavigationNode(keyPath, Arrays.asList(category))
        if (list == null || list.size == 0) return false

        for (item in list) {
            if (category == item.category) {
                return true
            }
        }
        return false
    }

    private fun initData() {
        if (keyPath != null) {
            // The non-null check above is on a mutable property, which is why the !! is still
            // needed.
            listModels = PageNavigation.getNavigationNode(
                keyPath!!,
                mutableListOf("5", "1001")
            )
            if (listModels != null) {
                if (!newNavTag.isNullOrEmpty() && newNavTag == "1") {
                    // The running index gives the first model 0, the second 1, and so on, and each
                    // index is passed to writeDefaultColor.
                    var i = 0
                    for (model in listModels!!) {
                        model.icon = ColorParserUtils.writeDefaultColor(model.icon, i++)
                    }
                }
                // An empty list is still pushed to the view, while a null result leaves the view
                // untouched.
                moduleList?.updateViewData(listModels!!)
            }
        }
    }
}
