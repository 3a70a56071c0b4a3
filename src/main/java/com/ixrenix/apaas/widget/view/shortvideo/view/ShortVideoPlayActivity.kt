/*
 * Shows one short video full screen and lets the user discard it, delete or re-record it, or
 * confirm it. start() packs the video value, the location and the isVideo flag into an Intent.
 * onCreate reads them back, chooses which buttons to show, then sets up the listeners, configures
 * the GSY player and makes a tap start playback. Results go back through the static listeners on
 * QuaroraShortVideoService, not through an activity result, and onDestroy clears those listeners
 * unless re-recording was launched.
 */
package com.ixrenix.apaas.widget.view.shortvideo.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.photolib.util.setOnSafeClickListener
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.view.shortvideo.ShortVideoUtil
import com.ixrenix.apaas.widget.view.shortvideo.QuaroraShortVideoService
import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoValue
import java.io.File

/**
 * 短视频播放器
 */
class ShortVideoPlayActivity : AppCompatActivity() {

    /**
     * Index passed back to onShortVideoDelete. It is read from the "position" extra and defaults
     * to 0.
     */
    private var position:Int = 0
    /**
     * Read from the IS_READONLY extra, which start() never puts, so it stays false when the screen
     * is opened through start(). When true, the delete button is hidden.
     */
    private var isReadOnly:Boolean = false
    /**
     * True when a freshly recorded file is being previewed. The confirm button is shown, and
     * leaving by back or dismiss deletes the file.
     */
    private var isVideo: Boolean = false
    private lateinit var dismissBtn: ImageView
    private lateinit var clearBtn: ImageView
    private lateinit var confirmBtn: ImageView
    private lateinit var videoPlayer: ShortVideoPlayer
    private var videoUri:String? = null
    private var orientationUtils: OrientationUtils? = null
    /**
     * Set only when the delete button starts re-recording, so onDestroy keeps the service
     * listeners for the new recording to report through.
     */
    private var tovedioActivity:Boolean = false
    /**
     * Value passed under VIDEO_URI. Its fileName, fileDir and maxDuration are reused when
     * recording again.
     */
    private var originValue: ShortVideoValue? = null

    //当前需要传出的值，要么是原始文件的value，要么是新录制的视频文件内容
    private var currentValue: ShortVideoValue? = null
    /**
     * Sent along with a confirmed video. If it is still null at confirm time, it is replaced with
     * LocationValue("").
     */
    private var locationValue: LocationValue? = null

    /**
     * Intent extra keys. The VIDEO_URI key carries the whole ShortVideoValue, not a path string.
     */
    companion object{
        private const val VIDEO_URI = "filePath"
        private const val IS_VIDEO = "isVideo"
        private const val LOCATION_VALUE = "locationValue"
        private const val IS_READONLY = "isReadOnly"

        /**
         * Puts only the value, the flag and the location, so position, IS_READONLY and
         * "shortVideoParam" fall back to their defaults in onCreate.
         */
        fun start(
            activity: Activity,
            videoValue: ShortVideoValue,
            locationValue: LocationValue?,
            isVideo: Boolean
        ) {
            Intent(activity, ShortVideoPlayActivity::class.java).apply {
                this.putExtra(VIDEO_URI, videoValue)
                this.putExtra(IS_VIDEO, isVideo)
                this.putExtra(LOCATION_VALUE, locationValue)
                activity.startActivity(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //隐藏状态栏
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        //隐藏顶部导航栏
        supportActionBar?.hide()
        setContentView(R.layout.activity_short_video_preview)
        videoPlayer = findViewById(R.id.short_video_player)
        dismissBtn = findViewById(R.id.dismiss_btn_player)
        clearBtn = findViewById(R.id.clear_btn_player)
        confirmBtn = findViewById(R.id.confirm_btn_player)

        dismissBtn.setImageBitmap(
            IconDataManager.getInternalIcon(
                this,
                "dismiss",
                Color.WHITE,
                30
            ))
        clearBtn.setImageBitmap(
            IconDataManager.getInternalIcon(
                this,
                "trash",
                Color.WHITE,
                30
            ))
        confirmBtn.setImageResource(R.drawable.save_vedio)

        // The as? cast turns a missing or wrong-typed extra into null instead of throwing.
        originValue = intent.getSerializableExtra(VIDEO_URI) as? ShortVideoValue
        isVideo = intent.getBooleanExtra(IS_VIDEO, false)
        isReadOnly = intent.getBooleanExtra(IS_READONLY,false)
        if(isReadOnly){
            clearBtn.visibility = View.GONE
        }
        // Without isVideo, the confirm button and the divider are hidden, and the value to play
        // may come from the "shortVideoParam" extra.
        if(!isVideo){
            confirmBtn.visibility = View.GONE
            findViewById<View>(R.id.viewline).visibility = View.GONE
            currentValue =  intent.getSerializableExtra("shortVideoParam") as? ShortVideoValue
        }else{
            findViewById<View>(R.id.viewline).visibility = View.VISIBLE
            confirmBtn.visibility = View.VISIBLE
        }
        // Falls back to originValue. With isVideo true, currentValue is always originValue, and
        // with isVideo false but no "shortVideoParam" extra, it is originValue too.
        currentValue = currentValue?:originValue
        position = intent.getIntExtra("position",position)
        locationValue = intent.getSerializableExtra(LOCATION_VALUE) as? LocationValue

        // configVideoPlayer relies on currentValue being resolved above.
        setClickListener()
        configVideoPlayer()
        showVideo()
    }

    /**
     * 配置播放器
     */
    private fun configVideoPlayer() {
        // Uses localPath when it is not blank. Otherwise it builds VIDEOPATH/fileName when
        // fileName is non-empty, for example localPath "" and fileName "a.mp4" give VIDEOPATH +
        // "/a.mp4". If neither is usable, the blank or null localPath passes through.
        videoUri = if (currentValue?.localPath.isNullOrBlank()) {
            if(!currentValue?.fileName.isNullOrEmpty()){
                PathConstant.VIDEOPATH + "/" + currentValue?.fileName
            }else{
                currentValue?.localPath
            }
        } else {
            currentValue?.localPath
        }

        videoPlayer.setUp(videoUri, true, "")
        //增加封面
        val videoFirstFrameBitmap = ShortVideoUtil.getVideoFirstFrameBitmap(videoUri!!)
        val videoFirstFrameView = ImageView(this)
        videoFirstFrameView.scaleType = ImageView.ScaleType.CENTER_CROP
        videoFirstFrameView.setImageBitmap(videoFirstFrameBitmap)
        videoPlayer.setThumbImageView(videoFirstFrameView)

        videoPlayer.titleTextView.visibility =View.GONE
        videoPlayer.backButton.visibility = View.GONE

        // Bound to this activity and released in onDestroy.
        orientationUtils = OrientationUtils(this, videoPlayer)
        val fullscreenButton = videoPlayer.fullscreenButton
        fullscreenButton.setOnSafeClickListener {//直接横屏
            orientationUtils?.resolveByClick()
        }
        videoPlayer.setIsTouchWiget(false)
        videoPlayer.setDismissControlTime(1)
    }

    /**
     * 显示视频
     */
    private fun showVideo() {
         // Playback starts only when the player view is tapped.
         videoPlayer.setOnClickListener(object: OnSafeClickListener(){
            override fun onSafeClick(v: View?) {
                videoPlayer.startPlayLogic()
            }
        })
    }


    /**
     * Keeps the player's pause and resume in step with the activity lifecycle.
     */
    override fun onResume() {
        super.onResume()
        videoPlayer.onVideoResume()
    }

    override fun onPause() {
        super.onPause()
        videoPlayer.onVideoPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the shared GSY player before the listeners are cleared.
        GSYVideoManager.releaseAllVideos()
        orientationUtils?.releaseListener()
        if(!tovedioActivity){
            QuaroraShortVideoService.onShortVideoListener = null
            QuaroraShortVideoService.onShortVideoEditListener = null
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back finishes without calling super, first deleting the recorded file when isVideo is
        // set.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(isVideo){
                //删掉录制的这个临时文件
                checkFileExistAndDelete()
            }
            finish()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 监听事件
     */
    private fun setClickListener() {
        // Dismiss discards a fresh recording, then closes.
        dismissBtn.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                if (isVideo) {
                    checkFileExistAndDelete()
                }
                finish()
            }
        })
        clearBtn.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                // With an edit listener, confirming the delete reports position and closes.
                // Otherwise it deletes the file and starts recording again with the original name,
                // directory and maxDuration, which defaults to 15.
                if (QuaroraShortVideoService.onShortVideoEditListener != null) {
                    showDelDialog(this@ShortVideoPlayActivity) {
                        QuaroraShortVideoService.onShortVideoEditListener!!.onShortVideoDelete(position)
                        finish()
                    }
                } else {
                    showDelDialog(this@ShortVideoPlayActivity) {
                        checkFileExistAndDelete()
                        //再次录制
                        QuaroraShortVideoService.onShortVideoListener?.let {
                            // Runs only when onShortVideoListener is set, yet tovedioActivity
                            // becomes true either way.
                            QuaroraShortVideoService.video(
                                this@ShortVideoPlayActivity,
                                originValue?.fileName,
                                originValue?.fileDir,
                                originValue?.maxDuration?:15,
                                it)
                        }
                        tovedioActivity = true
                        finish()
                    }
                }
            }
        })
        confirmBtn.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                // With no listener, confirm just closes. With a listener but a null currentValue,
                // it returns and the activity stays open.
                if(QuaroraShortVideoService.onShortVideoListener!=null){
                    if(currentValue == null){
                        return
                    }else{
                        // Guarantees a non-null location so the locationValue!! below holds.
                        locationValue?.let {
                            locationValue
                        } ?: kotlin.run {
                            locationValue = LocationValue("")
                        }
                        QuaroraShortVideoService.onShortVideoListener?.onShortVideo(currentValue!!,locationValue!!)
                    }
                }
                finish()
            }
        })
    }

    /**
     * 删除短视频
     */
    private fun checkFileExistAndDelete() {
        // Deletes VIDEOPATH plus fileName, whatever localPath is. A null currentValue does
        // nothing.
        currentValue?.let {
            val file = File(PathConstant.VIDEOPATH + "/" + it.fileName)
            if(file.exists()){
                file.delete()
            }
        }
    }

    /**
     * 删除短视频二次确认
     */
    fun showDelDialog(
        context: Context,
        block: () -> Unit
    ) {
        // Outside taps can't dismiss the dialog. block runs only on the positive button, and only
        // the button texts go through translate.
        MaterialDialog.Builder(context)
            .canceledOnTouchOutside(false)
            .title("提示")
            .content("您确定要删除该短视频吗?")
            .positiveText("确定".translate())
            .onPositive { _, _ -> block() }
            .negativeText("取消".translate())
            .onNegative { _, _ -> }
            .show()
    }

}
