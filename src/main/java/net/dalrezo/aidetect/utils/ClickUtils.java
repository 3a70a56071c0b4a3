/*
 * Rate-limits three kinds of events with separate static timestamps. Each method returns true only
 * when at least its delay has passed since its own previous call. It stores the current time on
 * every call, whether the call is accepted or not.
 */
package net.dalrezo.aidetect.utils;

public class ClickUtils {

    private static final int MIN_SHOW_DELAY_TIME = 2000;  // 首次展现登陆事件
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static final int MIN_ON_CLICK_DELAY_TIME = 500;


    private static long lastClickTime;
    private static long lastShowTime;
    private static long lastonClickTime;

    public static boolean isFastClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = true;
        }
        // Stored even when the call is rejected, so calls 600 ms apart after the first all return
        // false against the 1000 ms gap.
        lastClickTime = curClickTime;
        return flag;
    }

    public static boolean isShowLogin(){
        boolean isShowLogin = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastShowTime) >= MIN_SHOW_DELAY_TIME){
            isShowLogin = true;
        }
        lastShowTime = curClickTime;
        return isShowLogin;
    }

    public static boolean isOnClick(){
        boolean isClick = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastonClickTime) >= MIN_ON_CLICK_DELAY_TIME){
            isClick = true;
        }
        lastonClickTime = curClickTime;
        return isClick;
    }
}
