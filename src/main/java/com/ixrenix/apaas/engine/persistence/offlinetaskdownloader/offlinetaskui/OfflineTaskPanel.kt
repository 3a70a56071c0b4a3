/*
 * Shows a floating panel with a collapsed miniature view and an expanded grand view that follow
 * the offline data download. The companion show() checks the network and keeps one shared instance
 * while its host activity is alive. The instance show() registers itself as the downloader's
 * callback and then starts the download. Download events set the status, counts and failed model
 * names on both views, and the retry buttons call retryInPool. dismiss() detaches the panel from
 * the downloader and clears the shared instance.
 */
package com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.offlinetaskui

import android.app.Activity
import android.view.LayoutInflater
import com.ixrenix.apaas.engine.R
import com.ixrenix.apaas.engine.persistence.OfflineTaskDownloader
import com.ixrenix.apaas.engine.persistence.offlinedata.OfflineObjectIndex
import com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.OfflineTaskCallback
import com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.exception.OfflineListRefreshException
import com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.exception.OfflineTaskDownloadException
import com.ixrenix.apaas.servicese.exception.CancelException
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlert
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.utils.reachable.Reachable
import com.ixrenix.apaas.widget.TipDialog

/**
 * The constructor is private, so instances come only from the companion show(); manual is passed
 * on to OfflineTaskDownloader.start.
 */
class OfflineTaskPanel private constructor(activity: Activity, private var manual: Boolean) {
    private val floatPanel = FloatPanel(activity)

    private var offlienTaskGrandView: OfflineTaskGrandView
    private var offlineTaskMiniatureView: OfflineTaskMiniatureView

    /**
     * Both layouts are inflated without a parent and given to floatPanel, and the typed views are
     * then looked up by id through floatPanel.
     */
    init {
        val miniatureView = LayoutInflater.from(activity).inflate(R.layout.layout_offlinetask_miniature, null)
        floatPanel.setMiniatureView(miniatureView!!)
        val grandView = LayoutInflater.from(activity).inflate(R.layout.layout_offlinetask_grand, null)
        floatPanel.setGrandView(grandView!!)
        offlienTaskGrandView = floatPanel.findViewById(R.id.offlinetask_grand)
        offlineTaskMiniatureView = floatPanel.findViewById(R.id.offlinetask_miniature)
    }

    companion object {
        // 下载的弹出面板实例。
        @Volatile
        private var panel: OfflineTaskPanel? = null

        /**
         * 是否需要更新离线数据。新UI的判断，且下载管理类那里判断是否需要更新。
         * */
        fun isNeedUpdate(): Boolean {
            val newUI = isNewUI()
            val needInitOrUpdate = OfflineTaskDownloader.isNeedInitOrUpdate()
            return newUI && needInitOrUpdate
        }

        /**
         * 是否新UI，即离线后台更新数据。
         * */
        fun isNewUI(): Boolean {
            // If there is no last login record or its flag is null, this falls back to false, so
            // the old UI is used.
            return UserInfoDB.getLastLoginEntInfo()?.offlinebgload ?: false
        }

        /**
         * 展示离线数据下载面板。无网络时提示错误；已有宿主存活的面板时不重复展示。
         * @param activity 宿主 activity。
         * @param manual 是否手动触发。
         */
        fun show(activity: Activity, manual: Boolean = false) {
            // 网络判断
            if (!Reachable.isNetworkAvailable()) {
                TipDialog.showError(activity, "网络超时，请稍后再试！")
                return
            }
            // 单例
            if (panel != null) {
                // A panel whose host is still alive is kept and nothing new is shown; a stale one
                // is dismissed, which also nulls the field.
                if (panel!!.isHostAlive()) {
                    return
                } else {
                    panel!!.dismiss() // 宿主非存活，则复写。
                }
            }
            // The instance show() runs inside apply, so the field is assigned only after show()
            // returns.
            panel = OfflineTaskPanel(activity, manual).apply {
                show()
            }
        }
    }

    private fun isHostAlive(): Boolean {
        // This checks only that floatPanel still returns an activity; finishing or destroyed state
        // is not checked here.
        return floatPanel.getActivity() != null
    }

    fun show() {
        floatPanel.show()

        // 关闭回调。
        floatPanel.detectIsDismissPanel = {
            if (offlineTaskMiniatureView.getStatus() == Status.SUCCESS) {
                dismiss()
                true
            } else {
                false
            }
        }

        // 初始化状态
        offlineTaskMiniatureView.setStatus(Status.PREPARE)
        offlienTaskGrandView.setStatus(Status.PREPARE)
        // 收起
        offlienTaskGrandView.setCloseCallback {
            // Closing the grand view only collapses the panel, and the download keeps running.
            floatPanel.collapse()
        }

        // 下载回调
        val panel = this
        OfflineTaskDownloader.setCallback(object : OfflineTaskCallback {
            override fun downloadStatus(taskName: String, failCount: Int, current: Int, total: Int) {
                // The task name is not shown; both views receive an empty string with the counts.
                panel.offlineTaskMiniatureView.setSituation("", failCount, current, total)
                panel.offlienTaskGrandView.setSituation("", failCount, current, total)
            }

            // Progress events are ignored, and counts come only from downloadStatus.
            override fun downloadProgress(current: Int, total: Int) {
            }

            override fun downloadPrepare() {
                panel.offlineTaskMiniatureView.setStatus(Status.PREPARE)
                panel.offlienTaskGrandView.setStatus(Status.PREPARE)
            }

            override fun downloadStart() {
                panel.offlineTaskMiniatureView.setStatus(Status.PROGRESS)
                panel.offlienTaskGrandView.setStatus(Status.PROGRESS)
            }

            override fun downloadFinish(failIndexs: List<OfflineObjectIndex>) {
                val context = floatPanel.getActivity()
                // If the host is gone or closing, the panel is dismissed instead of updated.
                if (context != null && !context.isDestroyed && !context.isFinishing) {
                    if (failIndexs.isEmpty()) {
                        panel.offlineTaskMiniatureView.setStatus(Status.SUCCESS)
                        // On success while expanded, the grand view shows SUCCESS; while
                        // collapsed, the panel closes at once.
                        if (panel.floatPanel.isExpand) {
                            panel.offlienTaskGrandView.setStatus(Status.SUCCESS)
                        } else {
                            dismiss()
                        }
                    } else {
                        val modelNames = failIndexs.map { it.offlineModelName }
                        panel.offlineTaskMiniatureView.setStatus(Status.FAIL)
                        panel.offlineTaskMiniatureView.setFailTask(modelNames)
                        panel.offlienTaskGrandView.setStatus(Status.FAIL)
                        panel.offlienTaskGrandView.setFailTask(modelNames)

                        // 重新请求。以便点击重试。
                        panel.offlienTaskGrandView.setTryAgainCallback {
                            OfflineTaskDownloader.retryInPool()
                        }
                    }
                } else {
                    dismiss() // 宿主非存活（activity被销毁）则销毁面板。
                }
            }

            override fun downloadException(e: Exception) {
                // The exception is logged before filtering; cancel and per-task download
                // exceptions end here and leave the views unchanged.
                e.printStackTraceAndLog()
                if (e is CancelException || e is OfflineTaskDownloadException) {
                    return
                }

                val context = floatPanel.getContext()
                if (context !is Activity) return
                if (context.isFinishing || context.isDestroyed) return

                // 更新离线列表的异常只关闭面板并给出提示。
                if (e is OfflineListRefreshException) {
                    dismiss()

                    TipDialog.showError(context, "离线数据更新失败，请重试".translate())
                    return
                }

                // Any other exception shows FAIL with a retry and an alert on the host activity.
                panel.offlineTaskMiniatureView.setStatus(Status.FAIL)
                panel.offlienTaskGrandView.setStatus(Status.FAIL)
                panel.offlienTaskGrandView.setTryAgainCallback {
                    OfflineTaskDownloader.retryInPool()
                }
                ExceptionAlert.show(context, e, "离线数据更新出错")
            }
        })

        // The callback is registered before the download starts, so its first events reach the
        // views.
        OfflineTaskDownloader.start(false, manual)
    }

    /**
     * This is reached from the dismiss check, from success while collapsed, from a dead host and
     * from a list refresh error.
     */
    fun dismiss() {
        // 注销回调
        floatPanel.detectIsDismissPanel = null
        floatPanel.dismiss()
        OfflineTaskDownloader.setCallback(null)
        // Nulling the companion field makes the next companion show() build a new panel.
        panel = null
    }
}
