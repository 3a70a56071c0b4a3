/*
 * Runs a network check screen where one button starts a check in NetworkDetectionVM and a
 * RecyclerView shows each DetectionResult's progress and outcome. The activity observes two
 * LiveData values of the view model. detectStatus drives the button's label, color and enabled
 * state through handlerDetectBtnStatus, and liveResultList hands the whole list to the adapter.
 * initStatusList must install the adapter before the list observer runs, because that observer
 * casts the adapter; resetDetectList is called only after both observers are registered. The
 * companion holds rotation animation helpers for an ImageView.
 */
package com.ixrenix.quarora.apaas.ui.activity

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixrenix.apaas.app.QuaroraApplication
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.apaas.ui.detection.DetectionResult
import com.ixrenix.quarora.apaas.ui.detection.NetworkDetectionVM

class NetworkDetectionActivity : NavigationActivity() {

    companion object {
        /**
         * Turns off clicks on the image and swaps in the loading drawable before the spin starts,
         * so a tap cannot restart loading while it runs.
         */
        private fun startLoadingAnim(imgView: ImageView, rotationAnim: ObjectAnimator) {
            //设置动画按钮和启动动画
            imgView.isClickable = false
            imgView.setImageResource(R.drawable.ent_login_btn_loading)
            rotationAnim.start()
        }

        /**
         * Builds an endless 0 to 360 degree rotation at constant speed, one full turn every 800
         * ms; it is returned without being started. Passing a view that is not an ImageView throws
         * ClassCastException at the cast.
         */
        private fun initRotateAnim(view: View): ObjectAnimator {
            val animator =
                ObjectAnimator.ofFloat(view as ImageView, "rotation", 0f, 360f)
            animator.duration = 800
            animator.interpolator = LinearInterpolator()
            animator.repeatCount = ValueAnimator.INFINITE
            return animator
        }

        /**
         * Stops a spin and shows targetRes. If the animator is not running or is paused, the image
         * is swapped at once. Otherwise the image eases back to 0 degrees over 500 ms and swaps
         * only on arrival: cancelled at 270 degrees, it turns 270 to 0 in 500 ms, and targetRes
         * appears at the end.
         */
        private fun cancelAnim(imgView: ImageView, targetRes: Int, rotationAnim: ObjectAnimator) {
            //停止动画
            if (!rotationAnim.isRunning || rotationAnim.isPaused) {
                //如果动画没有处于运行状态直接把背景设置给重置图片去, 不再触发下面的旋转动画
                imgView.setImageResource(targetRes)
                return
            }
            rotationAnim.cancel()
            // Read after cancel, so it holds the last angle the spin reached.
            val curAngle = rotationAnim.animatedValue as Float
            //从当前角度旋转回0刻度,回到0时再重置图片
            val cancelAnimator = ObjectAnimator.ofFloat(imgView, "rotation", curAngle, 0f)
            cancelAnimator.addUpdateListener {
                val value = it.animatedValue as Float
                // With a linear interpolator, the final frame computes curAngle + (0 - curAngle),
                // which is exactly 0f, so the swap happens once the rotation is at rest.
                if (value == 0f) {
                    imgView.setImageResource(targetRes)
                }
            }
            cancelAnimator.duration = 500
            cancelAnimator.interpolator = LinearInterpolator()
            cancelAnimator.start()
        }
    }


    /**
     * Assigned in initViewAndActions during onCreate; any use before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var detectionVM: NetworkDetectionVM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_network_detection)
        navigationBar.setTitle(translate("网络检测"))

        initViewAndActions()
    }


    private fun initViewAndActions() {
        val startTestBtn = findViewById<Button>(R.id.net_detect_btn)
        val testItemList = findViewById<RecyclerView>(R.id.net_status_list)
        testItemList.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        // Keeps up to 10 off-screen rows ready to reattach without rebinding them.
        testItemList.setItemViewCacheSize(10)


        // Must come before the liveResultList observer, which casts the adapter to
        // DetectionListAdapter.
        initStatusList(testItemList)
        detectionVM = NetworkDetectionVM()
        startTestBtn.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                detectionVM.startDetectFake()
            }
        })

        detectionVM.detectStatus.observe(this, { integer ->
            handlerDetectBtnStatus(integer!!, startTestBtn)
        })

        // Each emission replaces the adapter's entire list; no per-item diff is done.
        detectionVM.liveResultList.observe(this) {
            (testItemList.adapter as DetectionListAdapter).refreshView(it)
        }
        detectionVM.resetDetectList()
    }

    /**
     * Maps status 0 to the idle label, 1 to a disabled "detecting" state, and 2 to a re-enabled
     * "detect again" state with its own color. Any other value falls back to the idle look. For
     * example, status 1 disables the button, so a second run cannot start during a check.
     */
    private fun handlerDetectBtnStatus(status: Int, btn: Button) {
        when (status) {
            0 -> {
                btn.text = "开始检测"
                btn.setBackgroundColor(resources.getColor(R.color.login_click))
                btn.isClickable = true
                btn.isEnabled = true
            }
            1 -> {
                btn.text = "正在检测"
                btn.setBackgroundColor(resources.getColor(R.color.nav_press_bg))
                btn.isClickable = false
                btn.isEnabled = false
            }
            2 -> {
                btn.text = "再次检测"
                btn.setBackgroundColor(resources.getColor(R.color.avatar_3))
                btn.isClickable = true
                btn.isEnabled = true
            }
            else -> {
                btn.text = "开始检测"
                btn.setBackgroundColor(resources.getColor(R.color.login_click))
                btn.isClickable = true
                btn.isEnabled = true
            }
        }
    }


    /**
     * Rows stack vertically through a LinearLayoutManager.
     */
    private fun initStatusList(list: RecyclerView) {
        list.adapter = DetectionListAdapter()
        list.layoutManager = LinearLayoutManager(this)
    }


    /**
     * Holds a snapshot list of results. refreshView swaps the reference and redraws everything.
     */
    private class DetectionListAdapter : RecyclerView.Adapter<DetectionListAdapter.Holder>() {

        private var detectionList = listOf<DetectionResult>()

        fun refreshView(newData: List<DetectionResult>) {
            Log.d("NetDetectionActivity", "refreshing view")
            detectionList = newData
            // Every visible row is rebound, because no per-item change information is given.
            notifyDataSetChanged()
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.net_detect_item, parent, false)
            val holder = Holder(view)
            // Gives each new holder's image a freshly generated id as its tag. It is used only in
            // the log line below to trace holder creation.
            holder.statusImg.tag = View.generateViewId()
            Log.d("NetDetectionActivity", "call create view holder ${holder.statusImg.tag}")
            return holder
        }

        override fun getItemCount(): Int {
            return detectionList.size
        }

        /**
         * Binds by status: 1 shows a spinner, 2 shows the outcome, and 0 shows the untested state.
         * Any other status leaves whatever a recycled row last displayed.
         */
        override fun onBindViewHolder(holder: Holder, position: Int) {
            val result = detectionList[position]
            holder.statusName.text = result.name
            // A recycled holder may still carry the detail listener from an earlier completed row,
            // so it is cleared first.
            holder.resultBg.setOnClickListener(null)
            when (result.status) {

                1 -> {
                    holder.statusImg.visibility = View.INVISIBLE
                    holder.progressView.visibility = View.VISIBLE
                    holder.resultText.text = "正在检测"
                }
                // The text turns white. The background is red with errorDetail when errorCode is
                // set, otherwise green with result.
                2 -> {
                    holder.progressView.visibility = View.INVISIBLE
                    holder.statusImg.visibility = View.VISIBLE
                    holder.statusImg.setImageResource(R.drawable.img_completed)
                    holder.resultText.setTextColor(QuaroraApplication.instance.resources.getColor(com.ixrenix.apaas.vm.R.color.white))
                    //根据状态显示不同的结果页面
                    if (result.errorCode != null) {
                        holder.resultBg.setBackgroundColor(QuaroraApplication.instance.resources.getColor(R.color.login_edit_cursor_color_red))
                        holder.resultText.text = result.errorDetail
                    } else {
                        holder.resultBg.setBackgroundColor(QuaroraApplication.instance.resources.getColor(R.color.base_3FB838))
                        holder.resultText.text = result.result

                    }

                    // Joins the detail lines with CRLF and shows them as the message of an
                    // exception alert. Nothing is shown when the view's context is not an
                    // Activity.
                    if (result.detail != null) {
                        holder.resultBg.setOnClickListener {
                            val content = StringBuilder()
                            result.detail!!.forEach {
                                content.append(it).append("\r\n")
                            }
                            (it.context as? Activity)?.showExceptionAlert(
                                Exception(
                                    content.toString()
                                )
                            )
                        }
                    }
                }
                // Restores the white background and text color, since a recycled row may still
                // carry the red or green outcome colors.
                0 -> {
                    holder.statusImg.setImageResource(R.drawable.bar_more_w)
                    holder.statusImg.visibility = View.VISIBLE
                    holder.progressView.visibility = View.GONE
                    holder.resultBg.setBackgroundColor(
                        QuaroraApplication.instance.getColor(com.ixrenix.apaas.vm.R.color.white)
                    )
                    holder.resultText.text = "未检测"
                    holder.resultText.setTextColor(QuaroraApplication.instance.resources.getColor(R.color.nav_press_bg))
                }
            }
        }

        /**
         * Looks up the row's child views once per inflated item, so binding avoids repeated
         * findViewById calls.
         */
        class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * This id comes from the com.ixrenix.apaas.vm R class, not the app's own.
             */
            val statusImg: ImageView = itemView.findViewById(com.ixrenix.apaas.vm.R.id.status_view)
            val progressView: ProgressBar = itemView.findViewById(R.id.progress_view)
            val statusName: TextView = itemView.findViewById(R.id.test_item_name)
            val resultBg: View = itemView.findViewById(R.id.result_bg)
            val resultText: TextView = itemView.findViewById(R.id.detect_result)

        }
    }
}
