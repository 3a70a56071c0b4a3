package com.ixrenix.apaas.photolib.camerax

import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Typeface
import android.text.TextUtils
import android.util.Log
import android.util.Rational
import android.view.OrientationEventListener
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.tabs.TabLayout
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.display.ImageViewPager
import com.ixrenix.apaas.photolib.util.WaterMarkDateFormatUtil
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.serviceTime
import com.ixrenix.apaas.widget.R

class GroupCameraActivity : BaseCameraActivity(), CameraXViewInterface {
    private var currentPageStatus = PageStatus.CAPTURE

    private var tempFileList = mutableListOf<ImageUri>()
    private var progressDialog: MaterialDialog? = null

    private var waterMarkOption = CameraXWaterMarkOption()

    private val viewDataList = mutableListOf<CameraConsecutiveImage>()
    private val cameraTabs = mutableListOf<CameraTabData>()
    private var currentTabPosition = 0
    private var currentSlotIndex = 0
    private lateinit var viewPager: ImageViewPager
    private lateinit var smallAdapter: PhotoSmallAdapter
    private lateinit var tabLayout: TabLayout
    private lateinit var rootLayout: ConstraintLayout
    private var groupSlotAdapter: GroupSlotAdapter? = null

    private var listner: OrientationEventListener? = null

    var finalTo = 0f

    var finalFrom = 0f

    private var waterMarkLayout: View? = null

    private var dateText: TextView? = null
    private var timeText: TextView? = null

    private var addressMark: ImageView? = null
    private var addressText: TextView? = null
    private var pageUserText: TextView? = null

    override fun updateAlbumNew(cachedPics: List<CameraConsecutiveImage>?, msg: String?) {
        if (!TextUtils.isEmpty(msg)) {
            showToast(msg!!)
        }
        cachedPics?.let {
            viewDataList.clear()
            viewDataList.addAll(it)
            rebuildTempList()
            if (currentTabUsesSlotGrid()) {
                cameraTabs.getOrNull(currentTabPosition)?.let { tab ->
                    groupSlotAdapter?.updateData(tab.slotIndexes.map { viewDataList[it] })
                    // indexOf gives -1 when the current slot is not in this tab, so no cell is
                    // selected.
                    groupSlotAdapter?.setSelectedIndex(tab.slotIndexes.indexOf(currentSlotIndex))
                }
            } else {
                smallAdapter.notifyDataSetChanged()
            }
            viewPager.reload()
            if (viewDataList.isNotEmpty()) {
                setCount()
            }
            updateSlotTitle()
        }
        if (currentPageStatus == PageStatus.PREVIEW) {
            // Preview is left only when no slot holds any image at all.
            if (viewDataList.firstOrNull { item -> item.imageUriList.size > 0 } == null) {
                changePageStatus(PageStatus.CAPTURE)
            } else {
                // An empty tempFileList means the current tab has nothing to show, so the first
                // tab with at least one image is selected and the pager starts at its first item.
                if (tempFileList.size == 0) {
                    val tabIndex = cameraTabs.indexOfFirst { tab -> tab.slotIndexes.any { viewDataList[it].imageUriList.isNotEmpty() } }
                    if (tabIndex >= 0) {
                        tabLayout.getTabAt(tabIndex)?.select()
                        viewPager.setCurrentItem(0)
                    }
                }
            }
            return
        }
    }

    override fun showToast(msg: String) {
        Toast.makeText(this, "", Toast.LENGTH_SHORT)
                .apply {
                    setText(msg)
                    show()
                }
    }

    override fun showDialog() {
        // A progress dialog cannot be attached once the activity is finishing or destroyed, so the
        // call is dropped.
        if (isDestroy(this)) {
            return
        }
        synchronized(this) {
            // Each call builds a new dialog and replaces the field, so closeDialog only reaches
            // the most recent one.
            progressDialog = MaterialDialog.Builder(this).canceledOnTouchOutside(false)
                    .progress(true, 0).content("正在处理照片,请稍候")
                    .build()
            progressDialog?.show()
        }
    }

    override fun closeDialog() {
        if (isDestroy(this)) {
            return
        }
        synchronized(this) {
            if (progressDialog != null) {
                if (progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                }
            }
        }
    }


    // Linear rotation pivoting on the view's bottom-left corner, kept at its end state.
    private fun animRotate(from: Float, to: Float, duration: Long = 1000): RotateAnimation {
        val animRotate = RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 1.0F)
        animRotate.duration = duration
        animRotate.fillAfter = true
        animRotate.interpolator = LinearInterpolator()
        animRotate.repeatMode = Animation.RESTART
        return animRotate
    }

    /**
     * The listener is kept in a field so it stays reachable after it is returned.
     */
    override fun createOrientationEventListener(): OrientationEventListener {
        listner = GroupOrientationListener(this)
        return listner as GroupOrientationListener
    }

    /**
     * The incoming value is applied unchanged to both the capture use case and the stored
     * rotation.
     */
    override fun rotationAction(from: Int, to: Int) {
        var imageCapture = getImageCapture()
        imageCapture?.targetRotation = to
        setCurrentRotation(to)
    }

    private fun rotationAction(from: Degree, to: Degree) {
        finalFrom = from.degree
        finalTo = to.degree
        // Device tilt maps to rotation codes 0 to 3, with RIGHT giving 3 and LEFT giving 1,
        // because tilting one way turns the display the other way.
        when (to) {
            Degree.UP -> {
                Log.d("XCamera", "phone set to up")
                setCurrentRotation(0)
                finalFrom = -from.degree
            }
            Degree.RIGHT -> {
                Log.d("XCamera", "phone set to right")
                setCurrentRotation(3)
                // Going from portrait (UP or DOWN) to RIGHT gives a negative target angle, for
                // example UP to RIGHT gives finalTo = -90.
                if (from == Degree.UP || from == Degree.DOWN) {
                    finalTo = -to.degree
                }

            }
            Degree.DOWN -> {
                Log.d("XCamera", "phone set to down")
                setCurrentRotation(2)
                finalFrom = -from.degree
            }
            Degree.LEFT -> {
                Log.d("XCamera", "phone set to left")
                setCurrentRotation(1)
                finalTo = if (from == Degree.DOWN) {
                    -CameraActivity.Degree.LEFT.degree
                } else {
                    CameraActivity.Degree.RIGHT.degree
                }
            }
        }

        // This runs after the switch so that captures use the rotation chosen above.
        getImageCapture()?.targetRotation = getCurrentRotation()

        // The watermark is only re-laid out while it is shown.
        waterMarkLayout?.let {
            if (it.visibility == View.VISIBLE) {
                setWaterMark()
            }
        }
    }

    private fun setWaterMark() {
        var isShow = waterMarkOption.preview
        if (isShow) {
            pageUserText = waterMarkLayout?.findViewById(R.id.capture_page_name)
            timeText = waterMarkLayout?.findViewById(R.id.capture_time)
            dateText = waterMarkLayout?.findViewById(R.id.capture_date)
            addressMark = waterMarkLayout?.findViewById(R.id.capture_address_mark)
            addressText = waterMarkLayout?.findViewById(R.id.capture_address_text)
            var typeface = Typeface.createFromAsset(ApplicationContext.getContext().assets, "fonts/OpenSans-Regular.ttf")
            pageUserText?.typeface = typeface
            timeText?.typeface = typeface
            dateText?.typeface = typeface
            addressText?.typeface = typeface
            // The width is fixed at 340dp, and each branch below anchors the block for one of the
            // four rotation codes.
            var layoutParams = ConstraintLayout.LayoutParams(DisplayUtil.dp2px(340f), ConstraintLayout.LayoutParams.WRAP_CONTENT)
            var alignStyle = waterMarkOption.position
            // Any position other than "top" or "center" falls through to the bottom placement.
            if (alignStyle == "top") {
                if (getCurrentRotation() == 0) {//top
                    layoutParams.leftToLeft = R.id.camera_root
                    layoutParams.topToTop = R.id.layout_center
                }
                if (getCurrentRotation() == 1) {//left
                    layoutParams.leftToLeft = R.id.layout_center
                    layoutParams.bottomToBottom = R.id.view_line
                    // Integer division runs first, so a width of 1000 px gives 333 * 2 = 666, not
                    // 667.
                    layoutParams.marginStart = resources.displayMetrics.widthPixels / 3 * 2
                }
                if (getCurrentRotation() == 2) {//bottom
                    layoutParams.rightToRight = R.id.layout_center
                    layoutParams.topToTop = R.id.layout_center
                }
                if (getCurrentRotation() == 3) {//right
                    layoutParams.leftToRight = R.id.horizontalLine
                    layoutParams.bottomToTop = R.id.layout_bottom
                }
            } else if (alignStyle == "center") {
                if (getCurrentRotation() == 0) {//top
                    layoutParams.leftToLeft = R.id.camera_root
                    layoutParams.topToTop = R.id.layout_center
                    layoutParams.bottomToBottom = R.id.layout_center
                }
                if (getCurrentRotation() == 1) {//left
                    layoutParams.startToEnd = R.id.horizontalLine
                    layoutParams.bottomToBottom = R.id.view_line
                }
                if (getCurrentRotation() == 2) {//bottom
                    layoutParams.rightToRight = R.id.layout_center
                    layoutParams.topToTop = R.id.layout_center
                }
                if (getCurrentRotation() == 3) {//right
                    layoutParams.leftToLeft = R.id.layout_center
                    layoutParams.bottomToTop = R.id.layout_bottom
                    layoutParams.leftMargin = DisplayUtil.dp2px((resources.displayMetrics.widthPixels.toFloat() / 4).toFloat())
                }
            } else {
                if (getCurrentRotation() == 0) {//top
                    layoutParams.leftToLeft = R.id.camera_root
                    layoutParams.bottomToTop = R.id.layout_bottom
                    // In REPLAY the block is lifted by 40dp.
                    if (currentPageStatus == PageStatus.REPLAY) {
                        layoutParams.bottomMargin = DisplayUtil.dp2px(40f)
                    } else {
                        layoutParams.bottomMargin = DisplayUtil.dp2px(0f)
                    }
                }
                if (getCurrentRotation() == 1) {//left
                    layoutParams.leftToLeft = R.id.camera_root
                    layoutParams.topToTop = R.id.camera_root
                }
                if (getCurrentRotation() == 2) {//bottom
                    layoutParams.rightToRight = R.id.layout_center
                    layoutParams.topToTop = R.id.layout_center
                }
                if (getCurrentRotation() == 3) {//right
                    layoutParams.leftToRight = R.id.layout_center
                    layoutParams.bottomToTop = R.id.layout_bottom
                }
            }
            // The view is detached before it is re-added with the new params, because addView
            // rejects a child that already has a parent.
            rootLayout.removeView(waterMarkLayout)
            rootLayout.addView(waterMarkLayout, layoutParams)
            pageUserText?.text = waterMarkOption.basicText
            if (waterMarkOption.hasTimer) {
                formatDate()
            } else {
                dateText?.visibility = View.GONE
                timeText?.visibility = View.GONE
            }
            if (waterMarkOption.needLbsInfo) {
                var forceLbs = waterMarkOption.forceLbs
                // The attached style hides the address icon, and formatDate also uses a smaller
                // time size (13 instead of 24) for it.
                if (waterMarkOption.waterMarkAttach) {
                    addressMark?.visibility = View.GONE
                } else {
                    addressMark?.visibility = View.VISIBLE
                }
                addressText?.visibility = View.VISIBLE
                // A location is requested whenever none is cached or its address is blank;
                // otherwise the cached address is shown at once.
                if (getLocationValue() != null) {
                    if (getLocationValue()!!.address.isNullOrBlank()) {
                        requestLocation()
                    } else {
                        addressText?.text = getLocationValue()?.address
                    }
                } else {
                    requestLocation()
                }
            }
        } else if (waterMarkLayout != null) {
            rootLayout.removeView(waterMarkLayout)
        }

        waterMarkLayout?.let {
            if (it.visibility == View.VISIBLE) {
                var angle = getCurrentRotation()
                Log.d("TAG_L", "finalFrom " + finalFrom + " to finalTo " + finalTo)
                // The pivot is the bottom-left corner, matching animRotate. The zero-duration
                // animator starts from 0, so finalTo is an absolute angle and not added to the
                // previous one.
                it.pivotX = 0F
                it.pivotY = it.height.toFloat()
                ObjectAnimator.ofFloat(it, "rotation", 0f, finalTo).setDuration(0).start()
            }
        }
    }

    private fun formatDate() {
        val date = serviceTime()
        var data = WaterMarkDateFormatUtil.parseStamp2Date(date.time, "yyyy-MM-dd HH:mm")
        // The "yyyy-MM-dd HH:mm" pattern always holds a single space. The time part keeps its
        // leading space until trim(), and the date part is everything before that space.
        var time = data.substring(data.indexOf(" "), data.length, )
        var dateTxt = data.substring(0, data.indexOf(" "), )
        var dayOfWeekTxt = WaterMarkDateFormatUtil.getDayOfWeek(dateTxt)
        timeText?.text = time.trim()
        if (waterMarkOption.waterMarkAttach) {
            timeText?.textSize = 13f
        } else {
            timeText?.textSize = 24f
        }
        dateText?.text = "$dateTxt $dayOfWeekTxt"
        dateText?.visibility = View.VISIBLE
        timeText?.visibility = View.VISIBLE
    }


    /**
     * Rotations 0 and 2 are portrait (9:16) and 1 and 3 are landscape (16:9). Any other value
     * keeps the 9:16 default.
     */
    private fun surface2Rational(): Rational {
        var ratio = Rational(9, 16)
        when (getCurrentRotation()) {
            0, 2 -> {
                ratio = Rational(9, 16)
            }
            1, 3 -> {
                ratio = Rational(16, 9)
            }
        }
        return ratio
    }

    private fun isDestroy(mActivity: Activity?): Boolean {
        // A null activity counts as destroyed.
        return mActivity == null || mActivity.isFinishing || mActivity.isDestroyed
    }

    enum class PageStatus {
        CAPTURE, PREVIEW, REPLAY
    }

    /**
     * Angles run clockwise from UP in 90-degree steps.
     */
    enum class Degree(val degree: Float) {
        UP(0.0f),
        DOWN(180.0f),
        RIGHT(90.0f),
        LEFT(270.0f)
    }

}
