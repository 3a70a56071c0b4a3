/*
 * Builds the in-memory data for a grid of navigation entries and opens the screen that matches a
 * tapped entry. initGridModels reads the menu tree for the user's position from PageNavigation. It
 * expands each category "2" group into its child entries, or uses the flat list when there are no
 * groups, then recolors the icons and inserts group title rows into allGroupNavigationModel. Last,
 * it asks the server for the user's chosen entries and matches them by keypath against gridModels
 * into selectPageNavModel. All of this state sits in shared mutable fields of one singleton, so
 * both loadUserConfigNav variants depend on gridModels already being filled. filter and
 * jumpToFormPage use none of that state: one runs a keyword search and returns matching ids, the
 * other picks an activity by category and page code.
 */
package com.ixrenix.quarora.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.gson.Gson
import com.ixrenix.apaas.android.lightform.LightFormActivity
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.NativeActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.category.PageGroupInfo
import com.ixrenix.apaas.engine.bizuiengine.modelactor.BusinessModelActor
import com.ixrenix.apaas.engine.bizuiengine.modelactor.RequestMethod
import com.ixrenix.apaas.engine.persistence.PageNavigation
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.GsonUtil
import com.ixrenix.smart.widget.spu.activity.SProductFormActivity
import com.ixrenix.smart.widget.spu.utils.putDataCode
import com.ixrenix.smart.widget.spu.utils.putPageCode
import com.ixrenix.smart.widget.spu.utils.putTitle
import com.ixrenix.quarora.LightFormSwitchConfig
import com.ixrenix.quarora.apaas.ui.activity.ModuleListActivity
import com.ixrenix.quarora.apaas.ui.fragment.OnloadUserConfigNavListener
import com.ixrenix.quarora.apaas.ui.model.NewPageNavigationModel
import com.ixrenix.quarora.form.costmanager.ui.FormCostManageActivity
import com.ixrenix.quarora.form.viewmodel.GroupNavigationModel
import java.util.Arrays

object PageNavigationDataHandler {
    /**
     * Filled together with groupNames, so index i of both lists describes the same group; both are
     * replaced with new lists on each initGridModels call.
     */
    var groupKeys: ArrayList<String>? = null  //type=2的分组id
    var groupNames: ArrayList<String>? = null  //type=2的分组名称
    /**
     * Overwritten for each group in the loop, so after initGridModels it holds only the children
     * of the last group that was processed.
     */
    var groupModels: List<PageNavigationModel>? = null
    /**
     * Flat grid entries with no title rows or placeholders; loadUserConfigNav matches the user's
     * saved keypaths against this list.
     */
    var gridModels: ArrayList<GroupNavigationModel>? = null
    /**
     * Raw top-level nodes returned by getGroupPageMenu; null if the navigation lookup returned
     * null.
     */
    var listModels: List<PageNavigationModel>? = null
    /**
     * gridModels with title rows inserted; it is cleared and refilled in place, so anyone holding
     * this same list object sees each rebuild.
     */
    var allGroupNavigationModel: MutableList<GroupNavigationModel> = mutableListOf<GroupNavigationModel>()/*需要更新的数据源*/
    /**
     * The user's chosen entries in the order the server returned them; cleared and refilled in
     * place on each successful load.
     */
    var selectPageNavModel: MutableList<PageNavigationModel> = mutableListOf<PageNavigationModel>() /*个性化的数据源*/

    /**
     * Root segment for both lookups: the path array in getGroupPageMenu and the dotted prefix used
     * to fetch a group's children.
     */
    const val menuKey = "groupapplist"
    val REFRESH_USERCONFIG_NAV = "refresh_userconfig_nav"


    /**
     * Rebuilds every grid field from scratch, and must run before either loadUserConfigNav variant
     * because both read gridModels with a non-null assertion.
     */
    fun initGridModels() {

        groupKeys = arrayListOf()
        groupNames = arrayListOf()
        // Empty when getGroupPageMenu caught an exception, null when the lookup itself returned
        // null; both cases fall through to the flat branch.
        listModels = getGroupPageMenu()
        if (listModels != null && listModels!!.isNotEmpty()) {
            for (i in listModels!!.indices) {
                val model = listModels!![i]
                // Only category "2" nodes count as groups; when any group exists, top-level nodes
                // of other categories are left out of the grid.
                if (model.category == "2") {
                    groupKeys!!.add(model.key)
                    groupNames!!.add(model.title)
                }
            }
        }

        gridModels = ArrayList()

        /**
         * 如果是多页签
         *     groupKeys.size()>0
         *
         *如果是单页签
         *    groupKeys.size()<=0
         */
        if (groupKeys != null && groupKeys!!.size > 0) {//判断这个类型为group
            // iconId is shared across all groups rather than restarting per group, so with a start
            // of 1 the colour ids run -2, -1, 0, 1 and so on through the whole grid.
            var iconId = 1
            for (i in groupKeys!!.indices) {
                groupModels = ArrayList()
                // For a group key "abc" this gives "groupapplist.abc.", the prefix under which
                // that group's children are stored.
                val pageNavpath = String.format("%s.%s.", menuKey, groupKeys!![i])
                // Only child nodes of categories "5" and "1001" are requested for each group.
                groupModels = PageNavigation.getNavigationNode(pageNavpath, mutableListOf("5", "1001"))
                if (groupModels!!.isNotEmpty()) {
                    for (model in groupModels!!) {
                        val groupNavigationModel = GroupNavigationModel()
                        // groupid is the group's index in groupKeys, not its key; the padding and
                        // title methods find group boundaries by a change in this value.
                        groupNavigationModel.groupid = i
                        groupNavigationModel.groupName = groupNames!![i]
                        groupNavigationModel.pageNavigationModel = model
                        groupNavigationModel.iconColorId = iconId - 3
                        gridModels!!.add(groupNavigationModel)
                        iconId++
                    }
                }
            }
        } else {/*说明是单页签*/
            if (listModels != null) {
                var iconId = 1
                for (i in listModels!!.indices) {
                    val model = listModels!![i]
                    val groupNavigationModel = GroupNavigationModel()
                    groupNavigationModel.pageNavigationModel = model
                    // Flat entries all get groupid -1, the same value the padding uses for
                    // placeholders, so getTitleCopyGridModels passes them through without any
                    // title row.
                    groupNavigationModel.groupid = -1
                    groupNavigationModel.iconColorId = iconId++
                    gridModels!!.add(groupNavigationModel)
                }
            }
        }

        //将所有的图标 都重写颜色
        for ((index,model) in gridModels!!.withIndex()){
            // The index is the position in the whole grid, so an entry's default colour depends on
            // its overall order, not on its group.
            model.pageNavigationModel.icon = ColorParserUtils.writeDefaultColor(model.pageNavigationModel.icon, index)
        }
        // Cleared and refilled instead of replaced, which keeps the same list object that other
        // code may already hold.
        allGroupNavigationModel.clear()
       val titleCopyGridModels =  getTitleCopyGridModels(gridModels!!)
        allGroupNavigationModel.addAll(titleCopyGridModels)
        //加载自定义的导航
        loadUserConfigNav()
    }


    //填充未满一行的模块
    fun getCopyGridModels(gridModels: List<GroupNavigationModel>?): List<GroupNavigationModel> {  //为了计算gridview的高度，需要将没有占满一行的gridview添加一些数据到list中
        val list: MutableList<GroupNavigationModel> = java.util.ArrayList()
        var i = 0
        if (gridModels != null) {
            if (gridModels.size > 0) {
                var itemLength = gridModels.size
                var j = 0
                while (i < itemLength) {
                    list.add(gridModels[i])
                    if (i + 1 < gridModels.size) {
                        j++
                        if (j % 4 != 0 && gridModels[i].groupid != gridModels[i + 1].groupid) {//如果取余等于0，说明这一行的item恰好占满，无需填充
                            val rest: Int = 4 - j % 4
                            for (k in 0 until rest) {
                                val groupNavigationModel = GroupNavigationModel()
                                groupNavigationModel.groupid = -1 /*占位图的类型为-1*/
                                list.add(groupNavigationModel)
                            }
                            // Resetting j starts the next group's count from zero; when j is
                            // already a multiple of 4 it is not reset, but the modulo result stays
                            // the same.
                            j = 0
                        }
                    }
                    // The last item has no next element to compare with, so the final group is
                    // padded here.
                    if (i + 1 == gridModels.size) { //最后一个特殊处理
                        j++
                        if (j % 4 != 0) {//如果取余等于0，说明这一行的item恰好占满，无需填充
                            val rest: Int = 4 - j % 4
                            for (k in 0 until rest) {
                                val groupNavigationModel = GroupNavigationModel()
                                groupNavigationModel.groupid = -1
                                list.add(groupNavigationModel)
                            }
                            j = 0
                        }
                    }
                    i++
                }
            }
        }
        return list
    }

    /**
     * Inserts a title row (groupid -2, flagged as a title) whenever the trimmed group name
     * changes. Example: items of group A, A, B become title A, A, A, title B, B. Entries with
     * groupid -1 pass through and do not change the name being tracked.
     */
    fun getTitleCopyGridModels(copyGridModels: List<GroupNavigationModel>): List<GroupNavigationModel> {
        var groupName: String? = null;
        val titleGridModels = mutableListOf<GroupNavigationModel>()
        for (model in copyGridModels) {
            if (model.groupid == -1) {//无分组或占位项直接加入
                titleGridModels.add(model);
                continue;
            }
            // A null group name becomes "", which still produces a title row with empty text.
            val gName = if (model.groupName==null) "" else model.groupName!!.trim()
            // The check compares names, not groupid, so two adjacent groups with the same trimmed
            // name share one title.
            if (groupName == null || gName != groupName) {
                val titleModel = GroupNavigationModel();
                titleModel.setTitle(gName);
                titleModel.setGroupid(-2);
                titleModel.setIstiitle(true);
                titleGridModels.add(titleModel);
                groupName = gName;
            }
            titleGridModels.add(model);
        }
        return titleGridModels;
    }

    // 过滤模块
    interface FilterCallback {
        fun onSuccess(searchResultIds: List<String>)
        fun onFailure(e: Exception)
    }
    /**
     * Sends the keyword and the account's function codes, serialized to a JSON string, under
     * "pl_pagenavigation", and reports the ids of the matching entries; the callback may be null.
     */
    fun filter(key:String,callback: FilterCallback?=null){
        // With no logged-in account this throws right away, before any request is sent and without
        // reaching the callback.
        val accountInfo = UserInfo.accountInfo!!
        val params = mapOf("pl_pagenavigation" to mapOf(
            "keyword" to key,
            "functioncodes" to Gson().toJson(accountInfo.functionCodes)
        ))
        val fetchedValue = FetchedValue()
        fetchedValue.appendBizData(params)

        BusinessModelActor.execBizRequest2(
            null,
            "",
            "2039894248580583523",
            fetchedValue,
            RequestMethod("2"),
            object : CompletionCallback<Map<String, Any>?> {
                override fun failHandler(e: Exception) {
                    callback?.onFailure(e)
                }

                override fun successHandler(result: Map<String, Any>?) {
                    // Logs the whole response as JSON under the tag "atest".
                    Log.d("atest", Gson().toJson(result).toString())
                    val searchResultIds = mutableListOf<String>();

                    try {
                        if (result!=null){
                            val pl_pagenavigations = result!!["pl_pagenavigation"]
                            // Only an Array value is walked; any other shape, or a null result,
                            // gives an empty id list that is still reported as success.
                            if (pl_pagenavigations is Array<*>) {
                                for (pl_pagenavigation in pl_pagenavigations) {
                                    if (pl_pagenavigation is Map<*, *>) {
                                        // Elements that are not maps, or whose id is not a String,
                                        // are skipped.
                                        val id = pl_pagenavigation["id"] as? String
                                        if (id != null) {
                                            searchResultIds.add(id);
                                        }
                                    }
                                }
                            }
                        }
                        // This runs inside the try, so an exception thrown by the caller's
                        // onSuccess is also caught and passed to onFailure.
                        callback?.onSuccess(searchResultIds)
                    }catch (e: java.lang.Exception) {
                        callback?.onFailure(e)
                    }
                }
            }
        )
    }

    /**
     * Fire-and-forget load of the user's saved navigation; on failure nothing is done and
     * selectPageNavModel keeps its previous contents.
     */
    private fun loadUserConfigNav() {
        val hashMap: HashMap<String, Any> = HashMap()
        val it = FetchedValue()
        it.appendBizData(hashMap as Map<String, Any>)
        BusinessModelActor.execBizRequest2(
            null,
            "",
            "1689179145017364560",
            it,
            RequestMethod("1"),
            object : CompletionCallback<Map<String, Any?>?> {
                override fun failHandler(e: Exception) {
                }

                override fun successHandler(result: Map<String, Any?>?) {
                    if (result != null && result.containsKey("kx_navigation_userconfig")) {
                        // The value is serialized back to JSON so ColorParserUtils can parse it
                        // into a typed list.
                        val configNavresult =
                            GsonUtil.gsonString(result.get("kx_navigation_userconfig"))
                        //过滤出有权限的模块信息，没有权限的不显示
                        val selectNavList =
                            ColorParserUtils.getObjectList(configNavresult, NewPageNavigationModel::class.java)
                        val pageNavigationModels = ArrayList<PageNavigationModel>()
                        // The outer loop keeps the user's saved order. Saved keypaths with no grid
                        // entry are dropped, and a keypath that appears in two groups is added
                        // twice.
                        for (i in selectNavList.indices) {
                            for (j in gridModels!!.indices) {
                                if (gridModels!![j].pageNavigationModel.keypath == selectNavList[i].keypath) {
                                    pageNavigationModels.add(gridModels!![j].pageNavigationModel)
                                }
                            }
                        }
                        if (selectPageNavModel.size>0){
                            selectPageNavModel.clear()
                        }
                        //加载当前用户的自定义导航信息
                        selectPageNavModel.addAll(pageNavigationModels)
                    }
                }
            }
        )
    }

    /**
     * Chooses the screen by category: "2" is a module, "1001" a product form, "5" a light form;
     * any other category is routed by pagecode. Every exception, including a cast failure when the
     * Context is not an Activity, is caught and only printed, so the tap does nothing.
     */
    fun jumpToFormPage(model: PageNavigationModel, activity: Context, groupId: String) {
        try {
            if ("2" == model.category) {//模块
                val keyPath = model.keypath
                val formType = "5"
                // A module opens LightFormActivity only when its keypath has a category "5" node
                // and the switch config is "1"; in every other case it opens the module list with
                // NEWNAV "1".
                if (isJumpToLightForm(keyPath, formType)) {
                    val lightFormSwitchConfig = LightFormSwitchConfig.loadLightFormSwitchConfig()
                    if ("1" == lightFormSwitchConfig) {
                        val intent = Intent(activity, LightFormActivity::class.java)
                        intent.putExtra("PAGE_CODE", model.datacode)
                        intent.putExtra("TITLE", model.title)
                        // PAGE_TYPE "MENU" is set only on this path, not in the category "5"
                        // branch below.
                        intent.putExtra("PAGE_TYPE", "MENU")
                        activity.startActivity(intent)
                    } else {
                        val intent = Intent(activity, ModuleListActivity::class.java)
                        intent.putExtra("KEY_PATH", model.keypath)
                        intent.putExtra("TITLE", model.title)
                        intent.putExtra("NEWNAV", "1")
                        activity.startActivity(intent)
                    }

                } else {
                    val intent = Intent(activity, ModuleListActivity::class.java)
                    intent.putExtra("KEY_PATH", model.keypath)
                    intent.putExtra("TITLE", model.title)
                    intent.putExtra("NEWNAV", "1")
                    activity.startActivity(intent)
                }
                return
            }
            if ("1001" == model.category) {
                val spuFormIntent = Intent(
                    activity,
                    SProductFormActivity::class.java
                )
                spuFormIntent.putPageCode(model.pagecode)
                spuFormIntent.putDataCode(model.datacode)
                spuFormIntent.putTitle(model.title)
                activity.startActivity(spuFormIntent)
                return
            }
            if ("5" == model.category) {
                val intent = Intent(
                    activity,
                    LightFormActivity::class.java
                )
                intent.putExtra("PAGE_CODE", model.datacode)
                intent.putExtra("TITLE", model.title)
                activity.startActivity(intent)
                return
            }
            val pageCode = model.pagecode
            // A null pagecode throws here and is absorbed by the catch at the end.
            if (pageCode!!.startsWith("native")) {
                NativeActivityEntry.start(
                    activity as Activity,
                    pageCode, null
                )
            } else if (pageCode == "958153855835705443") { //费用管理
                val intent = Intent(activity, FormCostManageActivity::class.java)
                intent.putExtra("costtype", "费用管理")
                intent.putExtra("pageCode", pageCode)
                activity.startActivity(intent)
            } else if (pageCode == "1033899976482230371") { //陈列费用
                val intent = Intent(activity, FormCostManageActivity::class.java)
                intent.putExtra("costtype", "陈列费用")
                intent.putExtra("pageCode", pageCode)
                activity.startActivity(intent)
            } else if (pageCode == "1042348016750694438") { //销量管理
                val intent = Intent(activity, FormCostManageActivity::class.java)
                intent.putExtra("costtype", "销量管理")
                intent.putExtra("pageCode", pageCode)
                activity.startActivity(intent)
            } else if (pageCode == "1042348558642188378") { //排班管理
                val intent = Intent(activity, FormCostManageActivity::class.java)
                intent.putExtra("costtype", "排班管理")
                intent.putExtra("pageCode", pageCode)
                activity.startActivity(intent)
            } else {
                // Any remaining page code opens the generic form page with newNav "1" and group
                // info built from groupId.
                val params: Map<String, String> = mutableMapOf<String, String>().also {
                    it.put("newNav", "1")
                }
                FormPageActivityEntry.start(
                    activity as Activity,
                    pageCode, params, PageGroupInfo(groupId, "", "应用")
                )

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Returns true only if the lookup at keyPath, filtered to the given category, yields a node of
     * that same category; a null or empty result gives false.
     */
    private fun isJumpToLightForm(keyPath: String, category: String): Boolean {
        var result = false
        val categorys = Arrays.asList(category)
        val navigationNode = PageNavigation.getNavigationNode(keyPath, categorys)
        if (navigationNode == null || navigationNode.size == 0) {
            return false
        }
        for (model in navigationNode!!) {
            if (category == model.category) {
                result = true
                break
            }
        }
        return result
    }

    /**
     * Unlike the private variant, this one always calls the listener. On failure it passes the
     * current selectPageNavModel unchanged; on success it passes the list after the update. The
     * listener receives the live shared list, not a copy.
     */
    fun loadUserConfigNav(onloadUserConfigNavListener: OnloadUserConfigNavListener) {
        val hashMap: HashMap<String, Any> = HashMap()
        val it = FetchedValue()
        it.appendBizData(hashMap as Map<String, Any>)
        BusinessModelActor.execBizRequest2(
            null,
            "",
            "1689179145017364560",
            it,
            RequestMethod("1"),
            object : CompletionCallback<Map<String, Any?>?> {
                override fun failHandler(e: Exception) {
                    onloadUserConfigNavListener.onSuccess(PageNavigationDataHandler.selectPageNavModel)
                }

                override fun successHandler(result: Map<String, Any?>?) {
                    if (result != null && result.containsKey("kx_navigation_userconfig")) {
                        val configNavresult =
                            GsonUtil.gsonString(result.get("kx_navigation_userconfig"))
                        //过滤出有权限的模块信息，没有权限的不显示
                        val selectNavList =
                            ColorParserUtils.getObjectList(configNavresult,NewPageNavigationModel::class.java)
                        val pageNavigationModels = ArrayList<PageNavigationModel>()
                        for (i in selectNavList.indices) {
                            for (j in gridModels!!.indices) {
                                if (gridModels!![j].pageNavigationModel.keypath == selectNavList[i].keypath) {
                                    pageNavigationModels.add(gridModels!![j].pageNavigationModel)
                                }
                            }
                        }
                        if (PageNavigationDataHandler.selectPageNavModel.isNotEmpty()){
                            PageNavigationDataHandler.selectPageNavModel.clear()
                        }
                        //加载当前用户的自定义导航信息
                        PageNavigationDataHandler.selectPageNavModel.addAll(pageNavigationModels)
                    }
                    // Called outside the if, so the listener also fires when the response lacks
                    // the config key, with the list left as it was.
                    onloadUserConfigNavListener.onSuccess(PageNavigationDataHandler.selectPageNavModel)
                }
            }
        )

    }

    /**
     * Looks up the menu under [menuKey, positionID]. A null position or a lookup exception is
     * printed and gives an empty list, while a null result from the lookup is returned as it is.
     */
    private fun getGroupPageMenu(): List<PageNavigationModel>? {
        var models: List<PageNavigationModel>? = ArrayList()
        try {
            val paths = arrayOf(menuKey, UserInfo.position!!.positionID)
            models = PageNavigation.getNavigationNode(paths, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return models
    }
}
