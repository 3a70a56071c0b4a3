/*
 * Throttles repeated calls with three independent timers. Each method compares the current
 * wall-clock time with its own static last-call timestamp and reports whether at least its
 * interval has passed. The intervals are 1000, 6000 and 500 ms. The timestamps are shared by every
 * caller in the process.
 */
package com.ixrenix.quarora.utils;

/**
 * 调用时间间隔判断
 */
public class AITimeCheckUtils {
    /**
     * 防止快速点击的最小间隔
     */
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starts at 0, so the first call in the process returns true.
     */
    private static long lastClickTime = 0;
    /**
     * 两次显示之间的最小间隔
     */
    private static final int MIN_SHOW_DELAY_TIME = 6000;
    private static long lastShowTime = 0;
    /**
     * 点击事件防抖
     */
    private static final int MIN_ON_CLICK_DELAY_TIME = 500;
    private static long lastonClickTime = 0;

    /**
     * 防止快速点击
     *
     * @return true为距上次调用已超过间隔
     */
    public static boolean isFastClick() {
        boolean flag = false;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = true;
        }
        // The timestamp is updated even when false is returned, so the gap is measured from the
        // previous call, not the last accepted one; after a long pause, calls at T, T+800 and
        // T+1500 give true, false, false.
        lastClickTime = currentClickTime;
        return flag;
    }

    /**
     * 防止快速连续显示
     *
     * @return true为距上次调用已超过间隔
     */
    public static boolean isShowToast() {
        boolean flag = false;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastShowTime) >= MIN_SHOW_DELAY_TIME) {
            flag = true;
        }
        // Uses the same reset-on-every-call rule with a 6000 ms window.
        lastShowTime = currentClickTime;
        return flag;
    }

    /**
     * 点击事件防抖
     *
     * @return true为距上次调用已超过间隔
     */
    public static boolean isOnClick() {
        boolean flag = false;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastonClickTime) >= MIN_ON_CLICK_DELAY_TIME) {
            flag = true;
        }
        // Uses the same reset-on-every-call rule with a 500 ms window.
        lastonClickTime = currentClickTime;
        return flag;
    }

}
