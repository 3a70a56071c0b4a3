package com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.offlinetaskui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.utils.translate

/**
 * The anchor of the offline download panel: a short status line.
 */
open class OfflineTaskMiniatureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var status = Status.PREPARE
    @JvmField protected var failTask: List<String> = emptyList()
    protected val statusText = TextView(context)

    init {
        orientation = VERTICAL
        addView(statusText)
        showStatus("")
    }

    fun getStatus(): Status = status

    open fun setStatus(status: Status) {
        this.status = status
        showStatus("")
    }

    fun setSituation(taskName: String, failCount: Int, current: Int, total: Int) {
        if (status == Status.PROGRESS) {
            showStatus("$taskName $current/$total" + if (failCount > 0) " (${"失败".translate()} $failCount)" else "")
        }
    }

    open fun setFailTask(names: List<String>) {
        failTask = names
        showStatus("")
    }

    private fun showStatus(detail: String) {
        statusText.text = when (status) {
            Status.PREPARE -> "离线数据准备中".translate()
            Status.PROGRESS -> "离线数据下载中".translate() + detail
            Status.SUCCESS -> "离线数据下载完成".translate()
            Status.FAIL -> "离线数据下载失败".translate() + if (failTask.isEmpty()) "" else " ${failTask.size}"
        }
    }
}

/**
 * The expanded offline download panel: status, the names of failed tables, retry and collapse.
 */
class OfflineTaskGrandView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    OfflineTaskMiniatureView(context, attrs) {

    private val failText = TextView(context)
    private val tryAgain = Button(context).apply { text = "重试".translate() }
    private val close = Button(context).apply { text = "收起".translate() }

    init {
        addView(failText)
        addView(tryAgain)
        addView(close)
        setStatus(Status.PREPARE)
    }

    override fun setStatus(status: Status) {
        super.setStatus(status)
        tryAgain.visibility = if (status == Status.FAIL) View.VISIBLE else View.GONE
        failText.visibility = if (status == Status.FAIL) View.VISIBLE else View.GONE
    }

    override fun setFailTask(names: List<String>) {
        super.setFailTask(names)
        failText.text = names.joinToString("\n")
    }

    fun setTryAgainCallback(callback: () -> Unit) {
        tryAgain.setOnClickListener { callback() }
    }

    fun setCloseCallback(callback: () -> Unit) {
        close.setOnClickListener { callback() }
    }
}
