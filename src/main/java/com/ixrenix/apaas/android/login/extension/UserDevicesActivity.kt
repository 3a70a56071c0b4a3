/*
 * Shows the devices bound to the signed-in account in a list, with their count in a header, and
 * opens the login history screen from the navigation bar's right button. onCreate creates the view
 * model, then initView attaches an observer to its device list, then initData asks it to load.
 * Each list the view model posts is copied into ItemAdapter and its size is shown in the count
 * view. An empty list also brings up a toast.
 */
package com.ixrenix.apaas.android.login.extension

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.android.login.extension.data.LoginDeviceDetail
import com.ixrenix.apaas.android.quarora_app_login.R
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.activity.NavigationActivity

/**
 * 关于左资质账号绑定设备列表
 */
class UserDevicesActivity : NavigationActivity() {
    private lateinit var vm: UserLoginStatusVM
    private lateinit var deviceNumTv: TextView
    private lateinit var deviceList: RecyclerView

    //导航栏处理
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navigationBar.setTitle("绑定设备管理")
        navigationBar.setRightButton("登录历史")
        navigationBar.setHiddenRightButton(false)
        setContentView(R.layout.activity_user_devices)
        // The view model must exist before initView, because initView registers an observer on it.
        vm = UserLoginStatusVM()
        initView()
        initData()
    }

    private fun initView() {
        deviceNumTv = findViewById(R.id.title_count)
        deviceList = findViewById(R.id.device_list)
        deviceList.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        val adapter = ItemAdapter()
        deviceList.adapter = adapter
        deviceList.layoutManager = LinearLayoutManager(this)
        // The observer runs on the main thread with the whole device list. The view model also
        // posts an empty list when the request fails, so a failure shows a count of 0 and the
        // toast.
        vm.deviceFormState.observe(this) { list ->
            adapter.refresh(list)
            deviceNumTv.text = list.size.toString()
            if (list.isEmpty()) {
                TipDialog.showToast("暂无数据", this@UserDevicesActivity)
            }
        }
    }

    private fun initData() {
        vm.refreshDevices()
    }

    override fun onClickRightButton(v: View) {
        startActivity(Intent(this, LoginHistoryActivity::class.java))
    }


    //绑定设备列表
    private class ItemAdapter : RecyclerView.Adapter<ItemAdapter.VH>() {
        /**
         * The adapter keeps its own list, so the rows do not depend on the list the view model
         * posted after refresh copies it.
         */
        val data = mutableListOf<LoginDeviceDetail>()
        fun refresh(list: List<LoginDeviceDetail>) {
            data.clear()
            data.addAll(list)
            // The whole list is replaced, so every row is rebound rather than only the changed
            // ones.
            notifyDataSetChanged()
        }

        class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvFrom: TextView = itemView.findViewById(R.id.model)
            val tvTime: TextView = itemView.findViewById(R.id.login_time)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            // The view is inflated with attachToRoot set to false because RecyclerView attaches
            // item views itself.
            val root =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_user_devices, parent, false)
            return VH(root)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            // A null device name or time leaves that TextView empty.
            holder.tvFrom.text = data[position].deviceName
            holder.tvTime.text = data[position].lastLoginTime
        }

        override fun getItemCount(): Int {
            return data.size
        }
    }
}
