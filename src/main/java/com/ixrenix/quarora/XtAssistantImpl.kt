/*
 * Routes a PageNavigationModel to a screen. Categories 2, 1001 and 5 map to folder, smart-category
 * and light-form screens. Any other category is dispatched on its page code to a native entry, to
 * FormCostManageActivity for four fixed codes, or to the generic form page. Folder routing asks
 * PageNavigation, through isJumpToLightForm, which node categories exist under the key path, and
 * for light forms it also reads LightFormSwitchConfig. Every exception inside the routing is
 * caught and printed, so a bad model opens nothing.
 */
package com.ixrenix.quarora

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.ixrenix.apaas.android.lightform.LightFormActivity
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.NativeActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.category.PageGroupInfo
import com.ixrenix.apaas.engine.persistence.PageNavigation
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel
import com.ixrenix.apaas.servicese.flyeye.utils.IdGenerator
import com.ixrenix.smart.widget.spu.activity.SProductFormActivity
import com.ixrenix.smart.widget.spu.utils.putDataCode
import com.ixrenix.smart.widget.spu.utils.putPageCode
import com.ixrenix.smart.widget.spu.utils.putTitle
import com.ixrenix.quarora.apaas.ui.activity.ModuleListActivity
import com.ixrenix.quarora.form.costmanager.ui.FormCostManageActivity
import com.ixrenix.quarora.xiaotong.XtNaviAssistant

class XtAssistantImpl : XtNaviAssistant.NavigationCallback {
    /**
     * This is the callback XtNaviAssistant calls for navigation; it only forwards to
     * jumpToFormPage.
     */
    override fun navigateToPage(context: Context, model: PageNavigationModel) {
        jumpToFormPage(context, model)
    }

    /**
     * 进行页面跳转
     * @param context Context
     * @param pageNavigationModel PageNavigationModel
     */
    private fun jumpToFormPage(context: Context, pageNavigationModel: PageNavigationModel) {
        try {
            when {
                "2" == pageNavigationModel.category -> {
                    // 文件夹
                    if (isJumpToLightForm(pageNavigationModel.keypath, "5")) {
                        // A folder holding a light form opens LightFormActivity as a MENU page
                        // keyed by datacode only when the switch value is exactly "1". Any other
                        // value opens the module list instead.
                        if ("1" == LightFormSwitchConfig.loadLightFormSwitchConfig()) {
                            val intent = Intent(context, LightFormActivity::class.java)
                            intent.putExtra("PAGE_CODE", pageNavigationModel.datacode)
                            intent.putExtra("TITLE", pageNavigationModel.title)
                            intent.putExtra("PAGE_TYPE","MENU")
                            context.startActivity(intent)
                        } else {
                            val intent = Intent(context, ModuleListActivity::class.java)
                            intent.putExtra("KEY_PATH", pageNavigationModel.keypath)
                            intent.putExtra("TITLE", pageNavigationModel.title)
                            context.startActivity(intent)
                        }
                    } else {
                        // Otherwise, a folder holding a 1001 node opens SProductFormActivity with
                        // the first such node's codes and title. A folder holding neither kind
                        // opens the module list for its key path.
                        if (isJumpToLightForm(pageNavigationModel.keypath, "1001")) {
                            // 跳转智能品类
                            val navigations = PageNavigation.getNavigationNode(
                                pageNavigationModel.keypath, mutableListOf("1001"))
                            // The nodes are fetched again here; if the list comes back empty, the
                            // method returns without opening anything.
                            if (navigations.isEmpty()) {
                                return
                            }
                            val intent = Intent(context, SProductFormActivity::class.java)
                            intent.putPageCode(navigations[0].pagecode)
                            intent.putDataCode(navigations[0].datacode)
                            intent.putTitle(navigations[0].title)
                            context.startActivity(intent)
                        } else {
                            val intent = Intent(context, ModuleListActivity::class.java)
                            intent.putExtra("KEY_PATH", pageNavigationModel.keypath)
                            intent.putExtra("TITLE", pageNavigationModel.title)
                            context.startActivity(intent)
                        }
                    }
                    // Each category branch returns, so the page-code dispatch below never runs for
                    // it.
                    return
                }
                pageNavigationModel.category == "1001" -> {
                    // 跳转智能品类
                    val intent = Intent(context, SProductFormActivity::class.java)
                    intent.putPageCode(pageNavigationModel.pagecode)
                    intent.putDataCode(pageNavigationModel.datacode)
                    intent.putTitle(pageNavigationModel.title)
                    context.startActivity(intent)
                    return
                }
                "5" == pageNavigationModel.category -> {
                    // 轻表单
                    val intent = Intent(context, LightFormActivity::class.java)
                    // The light form receives the model's datacode, not its pagecode, as
                    // PAGE_CODE, as in the folder branch.
                    intent.putExtra("PAGE_CODE", pageNavigationModel.datacode)
                    intent.putExtra("TITLE", pageNavigationModel.title)
                    context.startActivity(intent)
                    return
                }
            }
            // Only categories other than "2", "1001" and "5" reach this point.
            val pageCode = pageNavigationModel.pagecode!!
            // The first matching branch wins. A code starting with native goes to
            // NativeActivityEntry only when context is an Activity; otherwise nothing happens and
            // the later branches are not tried.
            when {
                pageCode.startsWith("native") -> {
                    if (context is Activity) {
                        NativeActivityEntry.start(activity = context,
                            codeOrType = pageCode,
                            param = null)
                    }
                }
                "958153855835705443" == pageCode -> {
                    // These four fixed codes open the same cost screen, differing only in the
                    // costtype label sent with the code.
                    val intent = Intent(context, FormCostManageActivity::class.java)
                    intent.putExtra("costtype", "费用管理")
                    intent.putExtra("pageCode", pageCode)
                    context.startActivity(intent)
                }
                "1033899976482230371" == pageCode -> {
                    val intent = Intent(context, FormCostManageActivity::class.java)
                    intent.putExtra("costtype", "陈列费用")
                    intent.putExtra("pageCode", pageCode)
                    context.startActivity(intent)
                }
                "1042348016750694438" == pageCode -> {
                    val intent = Intent(context, FormCostManageActivity::class.java)
                    intent.putExtra("costtype", "销量管理")
                    intent.putExtra("pageCode", pageCode)
                    context.startActivity(intent)
                }
                "1042348558642188378" == pageCode -> {
                    val intent = Intent(context, FormCostManageActivity::class.java)
                    intent.putExtra("costtype", "排班管理")
                    intent.putExtra("pageCode", pageCode)
                    context.startActivity(intent)
                }
                // Any other code opens the generic form page in a group with a fresh random id.
                // With a non-Activity context, no branch matches and nothing happens.
                context is Activity -> {
                    FormPageActivityEntry.start(context, pageCode,
                        null, PageGroupInfo(IdGenerator.radomId, "",
                            "应用"))
                }
            }
        } catch (e: Exception) {
            // Exceptions from lookups, the null check or startActivity end navigation here and are
            // not rethrown to the caller.
            e.printStackTrace()
        }
    }

    /**
     * 判断当前keypath路径下是跳转到哪个页面
     * @param category String
     * @param keyPath String
     * @return Boolean true：当前路径下存在该分类的页面，false：不存在
     */
    private fun isJumpToLightForm(keyPath: String, category: String): Boolean {
        // Nodes are requested already filtered by this one category, and each result is still
        // compared; the first exact match returns true. For example, a key path with only a
        // category 5 node gives true for "5" and false for "1001".
        val forms =
            PageNavigation.getNavigationNode(keyPath, listOf(category))
        if (forms.isEmpty()) {
            return false
        }
        for (item in forms) {
            if (category == item.category) {
                return true
            }
        }
        return false
    }
}
