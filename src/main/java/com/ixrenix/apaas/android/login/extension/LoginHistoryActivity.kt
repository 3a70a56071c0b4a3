/*
 * Shows the device's login history in a list fed by UserLoginStatusVM. initView attaches the
 * adapter and registers observers on the view model's history and error LiveData, then initData
 * asks for a refresh. Observers are registered first, so the refreshed data reaches them. Each
 * history emission replaces the whole adapter contents, an empty list also shows a "no data"
 * toast, and any error text is shown as a toast.
 */
package com.ixrenix.apaas.android.login.extension

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixrenix.apaas.android.login.extension.data.LoginHistoryDetail
import com.ixrenix.apaas.android.quarora_app_login.R
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.activity.NavigationActivity

class LoginHistoryActivity: NavigationActivity() {

    private lateinit var vm:UserLoginStatusVM
    private lateinit var historyList: RecyclerView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        navigationBar.setTitle("设备登录历史记录")
        setContentView(R.layout.activity_login_history)
        // Created directly, so it is not kept across configuration changes and each recreation
        // fetches the history again.
        vm = UserLoginStatusVM()
        initView()
        initData()
    }

    private fun initView() {
        historyList = findViewById(R.id.login_history_list)
        //设置分割线
        historyList.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        val adapter = ItemAdapter()
        historyList.adapter = adapter
        historyList.layoutManager = LinearLayoutManager(this)
        // Bound to this activity's lifecycle, so updates are only delivered while it is active.
        vm.loginHistoryFormState.observe(this, Observer {
            adapter.refreshData(it)
            if(it.isEmpty()) {
                TipDialog.showToast("暂无数据", this)
            }
        })
        vm.loginHistoryExp.observe(this) {
            TipDialog.showToast(it, this)
        }
    }

    private fun initData() {
        vm.refreshLoginHistory()
    }

    /**
     * Keeps its own copy of the rows; refreshData clears and refills it, then redraws every row,
     * since no per-item change is tracked.
     */
    private class ItemAdapter: RecyclerView.Adapter<ItemAdapter.VH>() {
        val data = mutableListOf<LoginHistoryDetail>()
        fun refreshData(list: List<LoginHistoryDetail>) {
            this.data.clear()
            this.data.addAll(list)
            this.notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_login_history, parent, false)
            return VH(view)
        }

        /**
         * Each row shows source, time and system info from the matching list entry.
         */
        override fun onBindViewHolder(holder: VH, position: Int) {
            holder.tvFrom.text = data[position].from
            holder.tvTime.text = data[position].time
            holder.tvSysInfo.text = data[position].sysInfo
        }

        override fun getItemCount() = data.size

        /**
         * Looks up the three text views once per row view and reuses them on every rebind.
         */
        class VH(itemView: View): RecyclerView.ViewHolder(itemView) {
            val tvFrom: TextView = itemView.findViewById(R.id.model)
            val tvTime: TextView = itemView.findViewById(R.id.login_time)
            val tvSysInfo: TextView = itemView.findViewById(R.id.sys_info)
        }
    }
}
