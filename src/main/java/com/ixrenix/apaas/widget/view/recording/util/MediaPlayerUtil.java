/*
 * Keeps one app-wide MediaPlayer in static state for playing a recording from a URL, with flags
 * the UI can read. getmMediaPlayer creates the player on first use. init loads, prepares and
 * starts a source. pause, start, stop and reset pass through to the player and keep ispause in
 * step. release tears the player down and drops the held Context and RecyclerView, so the next
 * call builds a fresh player. Every screen shares these static fields, so they all see and change
 * the same playback.
 */
package com.ixrenix.apaas.widget.view.recording.util;

import android.content.Context;
import android.media.MediaPlayer;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.widget.view.recording.bean.RecordViewValue;

public class MediaPlayerUtil {

    /**
     * Null until first use and again after release; the control methods check for null, so they do
     * nothing when no player exists.
     */
    private static MediaPlayer mMediaPlayer;

    public static Boolean isplaing = false;
    public static Boolean ispause  = false;
    public static Context mContext = null;

    public static RecyclerView recyclerView;

    public static Boolean headset = false;

    public static int index;

    public static RecordViewValue currentPlayingModel = null;

    public static MediaPlayer getmMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        return mMediaPlayer;
    }

    /**
     * prepare() blocks until the source is ready, so a remote url holds up the calling thread. If
     * the player already holds a source, setDataSource throws IllegalStateException; the catch
     * prints it and resets the player to idle.
     */
    public static void init(String url, Context context) {
        try {
            mMediaPlayer = getmMediaPlayer();

            mMediaPlayer.setDataSource(url);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            ispause = false;
            mContext = context;

        } catch (Exception e) {
            e.printStackTrace();
            mMediaPlayer.reset();
        }
    }

    /**
     * Returns the position in milliseconds, or 0 when no player exists.
     */
    public static int gettime() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public static void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }

    public static void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            ispause = true;
        }
    }

    public static void reset() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            ispause = false;
        }
    }


    public static void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            ispause = false;
        }
    }

    public static void release() {
        if (mMediaPlayer != null) {
            //停止播放
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mMediaPlayer.reset();
            //释放资源
            mMediaPlayer.release();
            isplaing = false;
            ispause = false;
            // A released player cannot be reused, so nulling it makes getmMediaPlayer build a new
            // one.
            mMediaPlayer = null;
        }
        mContext = null;
        recyclerView = null;
    }

}
