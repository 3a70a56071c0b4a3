// Stand-in for GSYVideoPlayer com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer: the player view
// with its layout, widgets and state machine; no decoder runs here, so starting playback ends in the
// error state.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYStateUiListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

public class StandardGSYVideoPlayer extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected int mCurrentState = -1;
    protected int mBufferPoint;
    protected long mSaveChangeViewTIme;
    protected boolean mHadPrepared;
    protected boolean mHadSeekTouch;
    protected boolean mIfCurrentIsFullscreen;
    protected String mOriginUrl;
    protected String mTitle;
    protected View mStartButton;
    protected View mLoadingProgressBar;
    protected ViewGroup mTopContainer;
    protected ViewGroup mBottomContainer;
    protected ViewGroup mThumbImageViewLayout;
    protected ProgressBar mBottomProgressBar;
    protected SeekBar mProgressBar;
    protected TextView mCurrentTimeTextView;
    protected TextView mTotalTimeTextView;
    protected TextView mTitleTextView;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;
    protected ImageView mLockScreen;
    protected AudioManager mAudioManager;
    protected VideoAllCallBack mVideoAllCallBack;
    protected GSYStateUiListener mGsyStateUiListener;
    protected AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = focusChange -> { };

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public int getLayoutId() { return id("video_layout_standard", "layout"); }

    private int id(String name, String type) { return getResources().getIdentifier(name, type, getContext().getPackageName()); }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(String name) {
        int id = id(name, "id");
        return id == 0 ? null : (T) findViewById(id);
    }

    protected void init(Context context) {
        if (getLayoutId() != 0) LayoutInflater.from(context).inflate(getLayoutId(), this);
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mStartButton = find("start");
        mTitleTextView = find("title");
        mBackButton = find("back");
        mFullscreenButton = find("fullscreen");
        mProgressBar = find("progress");
        mCurrentTimeTextView = find("current");
        mTotalTimeTextView = find("total");
        mBottomContainer = find("layout_bottom");
        mTopContainer = find("layout_top");
        mBottomProgressBar = find("bottom_progressbar");
        mThumbImageViewLayout = find("thumb");
        mLockScreen = find("lock_screen");
        mLoadingProgressBar = find("loading");
        if (mStartButton != null) mStartButton.setOnClickListener(this);
        if (mProgressBar != null) mProgressBar.setOnSeekBarChangeListener(this);
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mOriginUrl = url;
        mTitle = title;
        if (mTitleTextView != null) mTitleTextView.setText(title);
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void setThumbImageView(View view) {
        if (mThumbImageViewLayout != null) {
            mThumbImageViewLayout.removeAllViews();
            mThumbImageViewLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public TextView getTitleTextView() { return mTitleTextView; }
    public ImageView getBackButton() { return mBackButton; }
    public ImageView getFullscreenButton() { return mFullscreenButton; }
    public void setIsTouchWiget(boolean isTouchWiget) { }
    public void setDismissControlTime(int dismissControlTime) { }
    public boolean isIfCurrentIsFullscreen() { return mIfCurrentIsFullscreen; }
    public GSYVideoViewBridge getGsyVideoManager() { return GSYVideoManager.instance(); }
    public int getDuration() { return 0; }
    protected boolean isCurrentMediaListener() { return true; }

    /** No decoder here: playback is prepared and then fails. */
    public void startPlayLogic() {
        setStateAndUi(CURRENT_STATE_PREPAREING);
        Log.w("GSYVideoPlayer", "no player engine for " + mOriginUrl);
        setStateAndUi(CURRENT_STATE_ERROR);
    }

    protected void startButtonLogic() { startPlayLogic(); }

    public void onVideoPause() { if (mCurrentState == CURRENT_STATE_PLAYING) setStateAndUi(CURRENT_STATE_PAUSE); }

    public void onVideoResume() { if (mCurrentState == CURRENT_STATE_PAUSE) setStateAndUi(CURRENT_STATE_PLAYING); }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        resolveUIState(state);
        if (mGsyStateUiListener != null) mGsyStateUiListener.onStateChanged(state);
    }

    protected void resolveUIState(int state) {
        switch (state) {
            case CURRENT_STATE_NORMAL: changeUiToNormal(); break;
            case CURRENT_STATE_PREPAREING: changeUiToPreparingShow(); break;
            case CURRENT_STATE_PLAYING: changeUiToPlayingShow(); break;
            case CURRENT_STATE_PAUSE: changeUiToPauseShow(); break;
            case CURRENT_STATE_ERROR: changeUiToError(); break;
            case CURRENT_STATE_AUTO_COMPLETE: changeUiToCompleteShow(); break;
            case CURRENT_STATE_PLAYING_BUFFERING_START: changeUiToPlayingBufferingShow(); break;
            default: break;
        }
    }

    protected void setViewShowState(View view, int visibility) { if (view != null) view.setVisibility(visibility); }

    protected void updateStartImage() { }
    protected void onClickUiToggle(MotionEvent e) { }
    protected void hideAllWidget() { }
    protected void changeUiToNormal() { updateStartImage(); }
    protected void changeUiToPreparingShow() { }
    protected void changeUiToPlayingShow() { updateStartImage(); }
    protected void changeUiToPauseShow() { updateStartImage(); }
    protected void changeUiToError() { updateStartImage(); }
    protected void changeUiToCompleteShow() { updateStartImage(); }
    protected void changeUiToPlayingBufferingShow() { }
    protected void showWifiDialog() { }
    protected void showVolumeDialog(float deltaY, int volumePercent) { }
    protected void showBrightnessDialog(float percent) { }
    protected void dismissProgressDialog() { }
    protected void dismissVolumeDialog() { }
    protected void dismissBrightnessDialog() { }
    protected void startProgressTimer() { }
    protected void cancelProgressTimer() { }
    protected void releasePauseCover() { }
    protected void releaseNetWorkState() { }

    protected void resetProgressAndTime() {
        if (mProgressBar != null) mProgressBar.setProgress(0);
        if (mBottomProgressBar != null) mBottomProgressBar.setProgress(0);
    }

    public void onSurfaceAvailable(Surface surface) { }
    public void onSurfaceUpdated(Surface surface) { }

    @Override
    public void onClick(View v) {
        if (v == mStartButton) {
            if (mCurrentState == CURRENT_STATE_PLAYING) onVideoPause();
            else startButtonLogic();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { mHadSeekTouch = true; }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        getGsyVideoManager().seekTo((long) seekBar.getProgress() * getDuration() / 100);
        mHadSeekTouch = false;
    }
}
