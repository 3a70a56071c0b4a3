/*
 * Lets the user pick and order the navigation entries kept as frequently used apps, then saves
 * that choice. Two JSON lists arrive as intent extras: the selected entries and a grouped
 * catalogue. Catalogue rows whose keypath matches a selected entry are flagged isAddGroup before
 * either list is shown. The upper RecyclerView holds the selection, which can be reordered by
 * long-press drag and shortened through a confirm dialog. The lower one shows the catalogue, whose
 * add action appends to the selection. Saving serializes the selection and submits it as business
 * data; on success a refresh event is posted and the screen closes.
 */
package com.ixrenix.quarora.apaas.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseViewHolder
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.modelactor.BusinessModelActor
import com.ixrenix.apaas.engine.bizuiengine.modelactor.RequestMethod
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.theme.CustomAppTheme
import com.ixrenix.apaas.widget.view.CustomLinearLayoutManager
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.apaas.ui.adapter.NavItemTouchHelperCallback
import com.ixrenix.quarora.apaas.ui.adapter.UserConfigGroupAdapter
import com.ixrenix.quarora.apaas.ui.adapter.UserConfigSetAdapter
import com.ixrenix.quarora.apaas.ui.model.NewGroupNavigationModel
import com.ixrenix.quarora.util.ColorParserUtils
import com.ixrenix.quarora.util.PageNavigationDataHandler
import com.ixrenix.quarora.widget.CoustomNavDialog

import org.json.JSONObject

class UserConfigNavActivity : NavigationActivity() {
    private lateinit var userConfigSetAdapter:UserConfigSetAdapter
    private lateinit var userConfigAllAdapter:UserConfigGroupAdapter
    /**
     * Selected entries; the list stays empty when the selectdata extra is missing or empty, and it
     * is handed to the upper adapter.
     */
    var selectPgeModel = mutableListOf<PageNavigationModel>()
    /**
     * Catalogue rows; rows with istiitle set act as headings and are skipped by every keypath
     * match in this class.
     */
    var groupModel = mutableListOf<NewGroupNavigationModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
         setContentView(R.layout.activity_userconfig_nav)
        initRightButton()
        navigationBar.setTitle("常用应用设置")
        val selectdata = intent.getStringExtra("selectdata")
        val groupdata = intent.getStringExtra("groupdata")
        if(!TextUtils.isEmpty(selectdata)){
            selectPgeModel = ColorParserUtils.getObjectList(selectdata!!,PageNavigationModel::class.java).toMutableList()
        }
        if(!TextUtils.isEmpty(groupdata)){
            groupModel = ColorParserUtils.getObjectList(groupdata!!, NewGroupNavigationModel::class.java).toMutableList()
        }
        // Marks catalogue entries that are already selected, matching by keypath. For example,
        // with selected keypaths A and B, every non-heading row holding A or B gets isAddGroup =
        // true, and other rows keep their parsed value.
        if(selectPgeModel.size > 0 && groupModel.size > 0){
            selectPgeModel!!.forEach { model ->
                groupModel!!.forEach {
                    if(it!!.pageNavigationModel != null &&!it!!.istiitle &&it!!.pageNavigationModel!!.keypath == model.keypath){
                        it.isAddGroup = true
                    }
                }
            }
        }


        //用户已设置导航
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_userconfig_setting)
        recyclerView.layoutManager = CustomLinearLayoutManager(this,CustomLinearLayoutManager.VERTICAL,false)
        userConfigSetAdapter = UserConfigSetAdapter(R.layout.item_userconfig_set_nav,selectPgeModel,groupModel)
        val itemTouchHelperCallback = NavItemTouchHelperCallback(userConfigSetAdapter)
        val itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
        itemTouchHelper.attachToRecyclerView(recyclerView)
        userConfigSetAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            if(view.id ==R.id.img_delete&& adapter.data.size > 0){
                val model = adapter.data[position] as PageNavigationModel
                val dialog = CoustomNavDialog(this,"确认将【${model.title}】从常用应用中移除？","确认")
                dialog.setOnClickSubmitListener {
                    // Clears the flag on the matching catalogue row before the item is removed, so
                    // that row can be added again.
                    userConfigAllAdapter.data.forEach {
                        if(!it!!.istiitle && it.pageNavigationModel.keypath == model.keypath){
                            it.isAddGroup = false
                        }
                    }
                    adapter.data.removeAt(position)
                    userConfigSetAdapter.notifyDataSetChanged()
                    userConfigAllAdapter.notifyDataSetChanged()
                    // Passes the new selected count to the catalogue adapter, for example 5 after
                    // removing one of 6, so it stays in step with the upper list.
                    userConfigAllAdapter.setSeletDateSizes(adapter.data.size)
                }
                dialog.show()
            }
        }

        // A long press on a selected item starts a drag through the same ItemTouchHelper whose
        // callback wraps this adapter.
        userConfigSetAdapter!!.setItemLongListener(object : UserConfigSetAdapter.ItemLongListener {
            override fun onLongClick(viewHolder: BaseViewHolder) {
                itemTouchHelper.startDrag(viewHolder)
            }
        })

        recyclerView.adapter = userConfigSetAdapter

        //所有导航
        val recyclerView2 = findViewById<RecyclerView>(R.id.recycler_userconfig_all)
        recyclerView2.layoutManager = CustomLinearLayoutManager(this,CustomLinearLayoutManager.VERTICAL,false)
        userConfigAllAdapter = UserConfigGroupAdapter(groupModel)
        // Seeds the catalogue adapter with the initial selected count; each later add or delete
        // updates it again.
        userConfigAllAdapter!!.setSeletDateSizes(userConfigSetAdapter.data.size)
        userConfigAllAdapter!!.setOnAddGroupClickListener {
            // Both branches put the entry at the tail of the selection. No count limit is checked
            // here; the 12-item cap applies only on save.
            if(userConfigSetAdapter.data.size == 0) userConfigSetAdapter.addData(it.pageNavigationModel) else userConfigSetAdapter.addData(userConfigSetAdapter.data.size,it.pageNavigationModel)
            userConfigAllAdapter!!.setSeletDateSizes(userConfigSetAdapter.data.size)
            userConfigSetAdapter!!.notifyDataSetChanged()
        }
        recyclerView2.adapter = userConfigAllAdapter



    }

    private fun initRightButton() {
        val mRightButton=TextView(this)
        mRightButton.text= "保存"
        mRightButton.setTextColor(CustomAppTheme.getThemeTextColor(this))
        mRightButton.textSize = 16f
        mRightButton.setOnClickListener(object : OnSafeClickListener(){
            override fun onSafeClick(v: View?) {
                // More than 12 selected entries blocks the save with a toast and sends nothing;
                // exactly 12 passes.
                if(userConfigSetAdapter.data.size > 12){
                    TipDialog.showCenterToast("最多可添加12个常用应用",this@UserConfigNavActivity)
                    return
                }
                val obj = mutableListOf<JSONObject>()
                // An empty selection is sent as a list holding one empty JSONObject rather than as
                // an empty list.
                if(userConfigSetAdapter.data.size == 0){
                    obj.add(JSONObject())
                }else{
                    // Entries are serialized in the adapter's current order, which includes any
                    // drag reordering. However, seq is copied from each model as parsed, not
                    // recomputed from the position.
                    userConfigSetAdapter.data.forEach {
                        val item = JSONObject()
                        item.put("keypath",it.keypath)
                        item.put("title",it.title)
                        item.put("seq",it.seq)
                        item.put("menukey","应用")
                        // When no account info is present, the value passed for mbcode is null.
                        item.put("mbcode",UserInfo.accountInfo?.mbCode)
                        obj.add(item)
                    }
                }

                onSubmitDat(obj)
            }
        })
        navigationBar.setRightMenuView(mRightButton)
    }
    /**
     * Wraps the list under the kx_navigation_userconfig key in a FetchedValue's business data and
     * sends it with execBizRequest2.
     */
    private fun onSubmitDat(valueList:MutableList<JSONObject>){
        var map = mutableMapOf<String,Any>()
        map["kx_navigation_userconfig"] = valueList
         var fetchedValue = FetchedValue().apply {
             this.appendBizData(map)
         }
        BusinessModelActor.execBizRequest2(null,"","1689179145017364570", fetchedValue, RequestMethod("1"),
            object : CompletionCallback<Map<String, Any>> {
                override fun successHandler(result: Map<String, Any>) {
                        // On success, REFRESH_USERCONFIG_NAV is posted through GlobalObservable
                        // before the screen closes. On failure, the exception is shown and the
                        // screen stays open for another attempt.
                        GlobalObservable.postUpdate(PageNavigationDataHandler.REFRESH_USERCONFIG_NAV,"")
                        finish()
                }
                override fun failHandler(e: Exception) {
                    TipDialog.showException(this@UserConfigNavActivity,e)
                }

            })
    }

}
