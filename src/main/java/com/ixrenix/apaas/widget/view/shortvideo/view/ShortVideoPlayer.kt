/*
 * Customizes the library's standard video player for short-video playback: it loads its own
 * layout, keeps most controls hidden and shows only a start button and a thumbnail when idle,
 * finished or failed. The library's state changes arrive through setStateAndUi, which runs side
 * effects per state and then lets resolveUIState call the changeUiTo overrides below. Every
 * visibility change goes through setViewShowState, which blocks any attempt to hide the thumbnail,
 * so the thumbnail is hidden only by the surface callbacks once frames can render. Dragging the
 * seek bar shows, moves and dismisses a popup from SeekBarPopUtils, and releasing it seeks by
 * percentage.
 */
package com.ixrenix.apaas.widget.view.shortvideo.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.view.shortvideo.SeekBarPopUtils

class ShortVideoPlayer : StandardGSYVideoPlayer {

    constructor(context: Context, isFullFlag: Boolean) : super(context, isFullFlag)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun getLayoutId(): Int {
        return R.layout.layout_shortvideo_custom_player
    }

    override fun init(context: Context?) {
        super.init(context)
        // Runs after super.init has bound the views, so the bottom controls start hidden until the
        // start button is first clicked.
        setViewShowState(mBottomContainer, GONE)
        setViewShowState(mBottomProgressBar, GONE)
    }

    override fun updateStartImage() {
        mStartButton?.let { startButton ->
            if (startButton is ImageView) {
                // While playing the start button is hidden; in any other state it gets a white
                // "play-f" icon of size 20, but its visibility is left to showStartButtonVisible.
                if (mCurrentState == CURRENT_STATE_PLAYING) {
                    startButton.visibility = GONE
                } else {
                    startButton.setImageBitmap(
                        IconDataManager.getInternalIcon(
                            context,
                            "play-f",
                            Color.WHITE,
                            20
                        )
                    )
                }
            }
        }
    }

    override fun onClick(v: View) {
        // Only the library's start view is handled and super is not called, so other clicks do
        // nothing here; a click while already playing is ignored.
        if (v.id == com.shuyu.gsyvideoplayer.R.id.start) {
            if (mCurrentState != CURRENT_STATE_PLAYING) {
                startButtonLogic()
                // The bottom container is shown here and hidden again by showStartButtonVisible
                // when the player returns to normal, error or complete.
                setViewShowState(mBottomContainer, VISIBLE)
                hideAllWidget()
            }
        }
    }

    override fun onSurfaceUpdated(surface: Surface?) {
        super.onSurfaceUpdated(surface)
        // Hides the thumbnail directly rather than through setViewShowState, which would ignore
        // the request.
        if (mThumbImageViewLayout != null && mThumbImageViewLayout.visibility == VISIBLE) {
            mThumbImageViewLayout.visibility = INVISIBLE
        }
    }

    override fun setViewShowState(view: View, visibility: Int) {
        // The thumbnail layout is only ever made visible through this path
        if (view === mThumbImageViewLayout && visibility != VISIBLE) {
        } else {
            super.setViewShowState(view, visibility)
        }
    }

    override fun onSurfaceAvailable(surface: Surface?) {
        super.onSurfaceAvailable(surface)
        // For the texture render type the thumbnail is left in place here and hidden later by
        // onSurfaceUpdated.
        if (GSYVideoType.getRenderType() != GSYVideoType.TEXTURE) {
            if (mThumbImageViewLayout != null && mThumbImageViewLayout.visibility == VISIBLE) {
                mThumbImageViewLayout.visibility = INVISIBLE
            }
        }
    }

    override fun onClickUiToggle(e: MotionEvent?) {
        // A tap never toggles controls back on; it only hides them.
        hiddenAllWidget()
    }

    override fun hideAllWidget() {
        hiddenAllWidget()
    }

    override fun changeUiToNormal() {
        showStartButtonVisible()
        showThumbImageView()
    }

    override fun changeUiToPreparingShow() {
        hiddenAllWidget()
    }

    override fun changeUiToPlayingShow() {
        hiddenAllWidget()
    }

    override fun changeUiToPauseShow() {
        hiddenAllWidget()
    }

    override fun changeUiToError() {
        showStartButtonVisible()
    }

    override fun changeUiToCompleteShow() {
        showStartButtonVisible()
        showThumbImageView()
    }

    override fun changeUiToPlayingBufferingShow() {
        hiddenAllWidget()
    }

    private fun showStartButtonVisible() {
        setViewShowState(mStartButton, VISIBLE)
        setViewShowState(mBottomContainer, GONE)
    }

    private fun showThumbImageView() {
        setViewShowState(mThumbImageViewLayout, VISIBLE)
    }

    /**
     * The thumbnail entry here is dropped by setViewShowState, so the thumbnail stays until a
     * surface callback hides it.
     */
    private fun hiddenAllWidget() {
        setViewShowState(mTopContainer, GONE)
        setViewShowState(mStartButton, GONE)
        setViewShowState(mLoadingProgressBar, GONE)
        setViewShowState(mThumbImageViewLayout, GONE)
        setViewShowState(mLockScreen, GONE)
    }

    /**
     * Empty overrides suppress the library's network, volume, brightness and progress dialogs.
     */
    override fun showWifiDialog() {

    }

    override fun showVolumeDialog(deltaY: Float, volumePercent: Int) {

    }

    override fun showBrightnessDialog(percent: Float) {

    }

    override fun dismissProgressDialog() {

    }

    override fun dismissVolumeDialog() {

    }

    override fun dismissBrightnessDialog() {

    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        super.onStartTrackingTouch(seekBar)
        // The popup is created here before onProgressChanged starts moving it during the drag.
        SeekBarPopUtils.showPop(context, seekBar!!)
    }

    /**
     * Replaces the library's handler without calling super, repeating its seek-bar callbacks and
     * seek, then dismissing the popup.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (mVideoAllCallBack != null && isCurrentMediaListener()) {
            if (isIfCurrentIsFullscreen()) {
                Debuger.printfLog("onClickSeekbarFullscreen")
                mVideoAllCallBack.onClickSeekbarFullscreen(mOriginUrl, mTitle, this)
            } else {
                Debuger.printfLog("onClickSeekbar")
                mVideoAllCallBack.onClickSeekbar(mOriginUrl, mTitle, this)
            }
        }
        if (gsyVideoManager != null) {
            try {
                // Progress is a percentage of duration, for example progress 40 with a duration of
                // 120000 gives a seek to 48000.
                val time = seekBar.progress * duration / 100
                gsyVideoManager.seekTo(time.toLong())
            } catch (e: Exception) {
                Debuger.printfWarning(e.toString())
            }
        }
        // Cleared after the seek so progress updates stop treating the bar as being dragged.
        mHadSeekTouch = false
        SeekBarPopUtils.dismiss()
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        super.onProgressChanged(seekBar, progress, fromUser)
        SeekBarPopUtils.move(progress, duration)
    }

    override fun setStateAndUi(state: Int) {
        mCurrentState = state
        // Normal (for the current media listener), auto complete and error all reset mHadPrepared.
        if (state == CURRENT_STATE_NORMAL && isCurrentMediaListener()
            || state == CURRENT_STATE_AUTO_COMPLETE || state == CURRENT_STATE_ERROR
        ) {
            mHadPrepared = false
        }
        when (mCurrentState) {
            CURRENT_STATE_NORMAL -> {
                if (isCurrentMediaListener()) {
                    cancelProgressTimer()
                    // Leaving to normal releases the shared player, the pause cover and audio
                    // focus only when this view is the current media listener.
                    gsyVideoManager.releaseMediaPlayer()
                    releasePauseCover()
                    mBufferPoint = 0
                    mSaveChangeViewTIme = 0
                    if (mAudioManager != null) {
                        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener)
                    }
                }
                releaseNetWorkState()
            }
            CURRENT_STATE_PREPAREING -> {
                resetProgressAndTime()
            }
            CURRENT_STATE_PLAYING -> {
                if (isCurrentMediaListener()) {
                    startProgressTimer()
                }
            }
            CURRENT_STATE_ERROR -> {
                if (isCurrentMediaListener()) {
                    gsyVideoManager.releaseMediaPlayer()
                }
            }
            CURRENT_STATE_AUTO_COMPLETE -> {
                cancelProgressTimer()
                if (mProgressBar != null) {
                    mProgressBar.progress = 0
                }
                if (mCurrentTimeTextView != null && mTotalTimeTextView != null) {
                    mCurrentTimeTextView.text = mTotalTimeTextView.text
                }
                if (mBottomProgressBar != null) {
                    mBottomProgressBar.progress = 100
                }
            }
            CURRENT_STATE_PAUSE -> {
                // Pause restarts the progress timer.
                startProgressTimer()
            }
        }
        // UI changes come after the state side effects, through the changeUiTo overrides, and the
        // state listener is told last.
        resolveUIState(state)
        if (mGsyStateUiListener != null) {
            mGsyStateUiListener.onStateChanged(state)
        }
    }
}
