/*
 * Offers debug actions for the form page returned by debugCurrentPage: it re-downloads form
 * protocols, shows form details, lists offline SQL and lists memory values in dialogs. Each action
 * first resolves the page and its activity and returns silently if either is null. The list
 * dialogs copy any item to the clipboard on long press. Implementers only supply debugCurrentPage,
 * and the rest are default methods.
 */
package com.ixrenix.apaas.engine.bizuiengine.debug

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.widget.Toast
import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageBaseActivity2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.monitor.SqlLogger
import com.ixrenix.apaas.engine.persistence.UIForm
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import com.ixrenix.apaas.widget.showError
import com.ixrenix.apaas.widget.showInfo

interface DebugPageHelper {

    /**
     * The only abstract member. Every default action below does nothing when this yields null.
     */
    fun debugCurrentPage(): FormPage2?

    fun refreshPage() {
        val debugPage = debugCurrentPage() ?: return
        val activity = debugPage.activity ?: return

        // The progress dialog is closed as the first step of the refresh callback, whether the
        // refresh failed or not.
        ProgressDialog.Continue.open(activity, "正在获取最新的表单，请稍候...")
        UIForm.refreshUIForm {
            ProgressDialog.Continue.close()
            // A non-null callback argument means the refresh failed. A fixed message is shown when
            // the error carries none.
            if (it != null) {
                activity.showError(it.message ?: "刷新失败")
            } else {
                // Only FormPageBaseActivity2 can rebuild the page in place through loadPage. Any
                // other host activity is finished after the user confirms, so the form has to be
                // opened again.
                if (activity is FormPageBaseActivity2) {
                    activity.showInfo("成功获取最新的表单，点击确定后，当前表单将自动刷新！") {
                        activity.loadPage()
                    }
                } else {
                    activity.showInfo("成功获取最新的表单，请手动重新进入该表单！") {
                        activity.finish()
                    }
                }
            }
        }
    }

    fun showFormDetail() {
        val debugPage = debugCurrentPage() ?: return
        val activity = debugPage.activity ?: return
        val list = mutableListOf<String>()
        list.add("表单名称：${debugPage.pageBean.title}")
        // Display text only, and no file is read. It takes the form
        // <userUniqueID>/uiprotocols/<formID>.json.
        list.add("表单路径：${UserInfo.getUserUniqueID()}/uiprotocols/${debugPage.formID}.json")
        list.add("表单ID：${debugPage.formID}")
        showDialog(activity, "查看表单信息", list)
    }

    fun showOfflineSql() {
        val debugPage = debugCurrentPage() ?: return
        val activity = debugPage.activity ?: return
        // When the cached log is empty, a one-item placeholder is shown so the dialog is never
        // blank. Long-pressing it copies the placeholder text.
        var list: List<String> = SqlLogger.getCacheSqlList()
        if (list.isEmpty()) {
            list = arrayListOf<String>("暂无离线SQL记录")
        }
        showSqlDialog(activity, "查看离线SQL(长按复制)", list)
    }

    fun showFormParams() {
        val debugPage = debugCurrentPage() ?: return
        val activity = debugPage.activity ?: return
        val list = mutableListOf<String>()
        // Only MemoryVM entries are collected, each as "name：value". Other view-model types are
        // skipped.
        debugPage.dataVMSet.readVM { dataVM ->
            dataVM.forEach { vm ->
                if (vm is MemoryVM) {
                    list.add("${vm.name}：${vm.fetchStringValue()}")
                }
            }
        }
        if (list.isEmpty()) {
            list.add("无传参值/内存值!")
        }
        showDialog(activity, "查看表单传参/内存值", list)
    }

    /**
     * autoDismiss(false) stops the buttons from closing the dialog by themselves, so onPositive
     * dismisses it explicitly. The neutral button is only a hint label: it has no callback and
     * leaves the dialog open.
     */
    private fun showDialog(context: Context, title: String, list: List<String>) {
        MaterialDialog.Builder(context)
            .title(title)
            .titleGravity(GravityEnum.START)
            .contentColor(Color.BLACK)
            .backgroundColor(Color.WHITE)
            .theme(Theme.LIGHT)
            .items(list)
            .itemsColor(Color.BLACK)
            .positiveText("确定")
            .neutralText("注：长按可复制")
            .autoDismiss(false)
            .itemsLongCallback { _, _, _, text ->
                copyText(context, text as String)
                false
            }.onPositive { dialog, _ ->
                dialog.dismiss()
            }.show()
    }

    /**
     * This matches showDialog except for the neutral button, which clears the SqlLogger records
     * and closes the dialog. The log is read again the next time showOfflineSql runs.
     */
    private fun showSqlDialog(context: Context, title: String, list: List<String>) {
        MaterialDialog.Builder(context)
            .title(title)
            .titleGravity(GravityEnum.START)
            .contentColor(Color.BLACK)
            .backgroundColor(Color.WHITE)
            .theme(Theme.LIGHT)
            .items(list)
            .itemsColor(Color.BLACK)
            .positiveText("确定")
            .neutralText("清除记录")
            .autoDismiss(false)
            .itemsLongCallback { _, _, _, text ->
                copyText(context, text as String)
                false
            }.onPositive { dialog, _ ->
                dialog.dismiss()
            }.onNeutral { dialog, _ ->
                SqlLogger.cleanAllLog()
                dialog.dismiss()
            }.show()
    }

    /**
     * The text is placed on the clipboard under a fixed label. The toast is shown after the null
     * check whatever its outcome.
     */
    private fun copyText(context: Context, text: String) {
        val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData: ClipData? = ClipData.newPlainText("Label", text)
        if (clipData != null) {
            cmb.setPrimaryClip(clipData)
        }
        Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show()
    }

}
