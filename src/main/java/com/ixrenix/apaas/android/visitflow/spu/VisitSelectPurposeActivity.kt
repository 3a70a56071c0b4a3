/*
 * Lets the user pick one or more visit purposes and submit them for the current visit. On creation
 * it reads any earlier purpose ids from VisitPageHelper.paramsMap, which also picks between the
 * save and change endpoints. It then loads the purpose list through SpuCoreControll and pre-checks
 * the matching rows. Row clicks and the select-all icon keep selectList and each model's
 * selectStatus (1 checked, 2 unchecked) in step. The icon shows none (checkbox_nor), some
 * (checkbox_one) or all (checkbox_sel). A successful submit passes selectList to
 * linkToActivityListener; both back paths pass isChangeFlag instead.
 */
package com.ixrenix.apaas.android.visitflow.spu

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.ixrenix.apaas.android.visitflow.R
import com.ixrenix.apaas.android.visitflow.VisitWorkNavigation
import com.ixrenix.apaas.android.visitflow.model.VisitPurposeModel
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import com.ixrenix.apaas.widget.view.CustomLinearLayoutManager
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll
import java.text.SimpleDateFormat

/**
 * @Description: 门店拜访  选择拜访目的
 */
class VisitSelectPurposeActivity : NavigationActivity() {

    private var PAGE_INDEX: Int = 1// 当前的页码
    /**
     * Filled from the "pages" field of the purpose-list response.
     */
    private var PAGE_TOTAL: Int = 0//总页码
    lateinit var selectView: XRecyclerView
    lateinit var submitClick: TextView
    lateinit var selectAllClick: ImageView
    /**
     * True when the page opened with earlier purpose ids. Submit then calls the change endpoint
     * instead of save, and the flag goes to onReturnPageListener on back.
     */
    private var isChangeFlag: Boolean = false

    lateinit var adapter: VisitPurposeAdapter
    /**
     * Checked models in click order. This is what gets submitted and returned. Select-all replaces
     * it with a new list rather than clearing it.
     */
    var selectList: MutableList<VisitPurposeModel> = mutableListOf()

    private var purposeids: MutableList<String> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //初始化选择目的
        setContentView(R.layout.activity_visit_purpose)
        // The cast needs paramsMap to hold a list under "purposeids". A missing entry or another
        // type makes it throw.
        purposeids = VisitPageHelper.paramsMap.get("purposeids") as MutableList<String>
        isChangeFlag = (purposeids.size != 0)

        selectView = findViewById(R.id.recyclerview_visit_step)
        selectView.layoutManager = CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = VisitPurposeAdapter(object : VisitCheckClickListener {
            override fun checkBoxClick(visitPurposeModel: VisitPurposeModel, view: View) {
                // A selected view means the row is already checked, so this branch unchecks it.
                // The loop runs from the end so a removal cannot shift entries not yet visited.
                if (view.isSelected) {
                    for (i in selectList.size - 1 downTo 0) {
                        val purpose = selectList[i]
                        if (purpose.purposeId == visitPurposeModel.purposeId) {
                            selectList.remove(purpose)
                            view.isSelected = false
                            visitPurposeModel.selectStatus = 2
                            adapter.notifyDataSetChanged()
                            // After a removal the icon shows "some" if any row still has status 1,
                            // otherwise "none".
                            if (checkSelectId(adapter.getData())) {
                                setCheckStatuView(true, R.drawable.checkbox_one)
                            } else {
                                setCheckStatuView(false, R.drawable.checkbox_nor)
                            }
                        }
                    }
                } else {
                    // Checking a row shows "all" once every row has status 1. For example, with 3
                    // rows and 2 checked, tapping the third gives checkbox_sel.
                    selectList.add(visitPurposeModel)
                    view.isSelected = true
                    visitPurposeModel.selectStatus = 1
                    adapter.notifyDataSetChanged()
                    if (checkSelectAllId(adapter.getData())) {
                        setCheckStatuView(true, R.drawable.checkbox_sel)
                    } else {
                        setCheckStatuView(true, R.drawable.checkbox_one)
                    }
                }
            }
        });

        selectView.setAdapter(adapter)
        submitClick = findViewById(R.id.tv_submit)
        selectAllClick = findViewById(R.id.img_select)
        getNavigationBar().setTitle("拜访目的")
        // Pull-to-refresh and load-more are both off, so the list loads once, in initData.
        selectView.setPullRefreshEnabled(false)
        selectView.setLoadingMoreEnabled(false)
        submitClick.setOnClickListener {
            // An empty selection is refused with a toast and no request is sent.
            if (selectList.size == 0) {
                TipDialog.showCenterToast("请至少选择一个拜访目的", this)
                return@setOnClickListener
            }
            // Each `!!` throws if paramsMap lacks workId, customertype or customerid.
            val map = mutableMapOf<String, Any>(
                    "purposeids" to selectList.map { data -> data.purposeId },
                    "visitdate" to parseTime(),
                    "workid" to VisitPageHelper.paramsMap.get("workId")!!,
                    "customertype" to VisitPageHelper.paramsMap.get("customertype")!!,
                    "customerid" to VisitPageHelper.paramsMap.get("customerid")!!
            )
            // The value is "1" when VisitWorkNavigation.enterDayMultiTimestamp is positive,
            // otherwise "0".
            map["daymulti"] = if(VisitWorkNavigation.enterDayMultiTimestamp>0)"1"else"0"
            val url = if (isChangeFlag) "/visitworkexecute/changeVisitPurpose" else "/visitworkexecute/saveVisitPurpose"
            ProgressDialog.Continue.open(this,"加载中，请稍候")
            SpuCoreControll.saveVisitPurpose(map, url, object : SpuCoreControll.SpuVisitSaveCallBack {
                // A result of "200" means success. Any other string is shown to the user as the
                // error text. Dialog and UI work run through runOnUiThread.
                override fun onSuccess(isFail: String) {
                    runOnUiThread {
                        if (isFail == "200") {
                            ProgressDialog.Continue.close()
                            // The `!!` throws here if no listener is registered; the back paths
                            // check for null first.
                            VisitPageHelper.linkToActivityListener!!.onResuletListener(selectList)
                            finishActivity()
                        } else {
                            ProgressDialog.Continue.close()
                            TipDialog.showCenterToast(isFail, this@VisitSelectPurposeActivity)
                        }
                    }
                }
            })

        };
        // 全选：已全部选中时取消全选，否则全部选中
        selectAllClick.setOnClickListener {
            // If the icon is selected and every row is checked, everything is cleared. If the icon
            // is selected but only some rows are checked, every row is checked. For example, with
            // 5 rows and 3 checked (checkbox_one), a tap checks all 5. If the icon is not
            // selected, every row is checked.
            if (selectAllClick.isSelected) {
                if (adapter.getData().filter { data -> data.selectStatus == 1 }.size == adapter.getData().size) {
                    adapter.setSelectStatus(2)
                    selectList = mutableListOf()
                    setCheckStatuView(false, R.drawable.checkbox_nor)
                } else {
                    adapter.setSelectStatus(1)
                    selectList = mutableListOf()
                    selectList.addAll(adapter.getData())
                    setCheckStatuView(true, R.drawable.checkbox_sel)
                }
            } else {
                adapter.setSelectStatus(1)
                selectList = mutableListOf()
                selectList.addAll(adapter.getData())
                setCheckStatuView(true, R.drawable.checkbox_sel)
            }
        }
        //初始化数据
        initData()
    }

    /**
     * Shows a progress dialog, fetches the purpose list, marks earlier choices as checked, and
     * then fills the adapter.
     */
    private fun initData() {
        ProgressDialog.Continue.open(this,"加载中，请稍候")
        SpuCoreControll.getPurposeList(object : SpuCoreControll.SpuLastVisitStoreCallBack {
            override fun onSuccess(objects: Map<String, Any>) {
                runOnUiThread {
                    ProgressDialog.Continue.close()
                }
                // The response must carry "list" as a list of maps and a numeric "pages" value, or
                // the cast or toInt throws.
                val  list: List<Map<String, Any>> = objects["list"] as List<Map<String, Any>>
                PAGE_TOTAL =  objects["pages"].toString().toInt()

                var visitPurposeModelList: MutableList<VisitPurposeModel>  = mutableListOf()
                // map is used here only for its side effect of filling visitPurposeModelList.
                list.map { amap -> visitPurposeModelList.add( VisitPurposeModel(amap))  }
                // Each earlier id that matches a loaded purpose is set to status 1 and added to
                // selectList. Ids with no match are ignored.
                if (purposeids.size != 0) {
                    purposeids.forEach { purposeid ->
                        run {
                            visitPurposeModelList.forEach { visitPurposeModel ->
                                if (purposeid == visitPurposeModel.purposeId) {
                                    visitPurposeModel.selectStatus = 1
                                    selectList.add(visitPurposeModel)
                                }
                            }
                        }
                    }
                }

                // The adapter and icon are updated on the view after a 500 ms delay. The icon
                // state is worked out from the freshly loaded models.
                selectView.postDelayed(Runnable {
                    adapter.setSelectStatus(2)
                    adapter.setNewData(visitPurposeModelList)
                    selectView.refreshComplete()
                    // checkSelectAllId returns true for an empty list, so no rows at all shows
                    // checkbox_sel.
                    if (checkSelectAllId(visitPurposeModelList)) {
                        setCheckStatuView(true, R.drawable.checkbox_sel)
                    }else{
                        if(checkSelectId(visitPurposeModelList)){
                            setCheckStatuView(true, R.drawable.checkbox_one)
                        }else {
                            setCheckStatuView(false, R.drawable.checkbox_nor)
                        }
                    }
                }, 500);
            }
        })
    }

    /**
     * Sets both the icon's selected flag and its drawable. It posts to the UI thread, so the
     * network callbacks can call it directly.
     */
    internal fun setCheckStatuView(isSelect: Boolean, i: Int) {
        runOnUiThread {
            selectAllClick.isSelected =isSelect
            selectAllClick.setImageResource(i)
        }
    }

    /**
     * True when at least one model has selectStatus 1.
     */
    internal fun checkSelectId(visitPurposeModelList: List<VisitPurposeModel>): Boolean {
        val size =
                visitPurposeModelList.map { visitPurposeModel ->
                  if (visitPurposeModel.selectStatus ==1) {
                    true
                }else { false
                }
        }
                .filter { select -> select }.toMutableList().size
        return size != 0
    }

    /**
     * True when the count of models with selectStatus 1 equals the list size. An empty list counts
     * as all selected.
     */
    internal fun checkSelectAllId(visitPurposeModelList: List<VisitPurposeModel>): Boolean {
        return visitPurposeModelList
                .map { visitPurposeModel ->
                    if(visitPurposeModel.selectStatus ==1){
                        true
                    }else {
                        false
                    }
                }
                .filter { select -> select }
                .toMutableList().size == visitPurposeModelList.size
    }

    /**
     * Today's date as yyyy-MM-dd, in the device's default time zone and locale.
     */
    private fun parseTime(): String {
        val time = System.currentTimeMillis()
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        return sdf.format(time)
    }

    /**
     * Reports isChangeFlag to the listener, when one is set, before closing.
     */
    override fun onClickLeftButton() {
        super.onClickLeftButton()
        if (VisitPageHelper.linkToActivityListener != null) {
            VisitPageHelper.linkToActivityListener!!.onReturnPageListener(isChangeFlag);
        }
        finishActivity()
    }
    /**
     * The back key is consumed here, returning true without calling super. All other keys fall
     * through to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when(keyCode){
            KeyEvent.KEYCODE_BACK ->{
                if (VisitPageHelper.linkToActivityListener != null) {
                    VisitPageHelper.linkToActivityListener!!.onReturnPageListener(isChangeFlag);
                }
                finishActivity()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }


}
