/*
 * Advances a stored reference time using the clock that counts since boot, so changes to the
 * device's wall clock do not move it. updateTrueTime persists the given time together with the
 * boot-relative reading taken at that moment. The two getters add the boot-relative time elapsed
 * since then. All three methods lock on the class, so a getter cannot run between the two writes
 * of an update.
 */
package com.ixrenix.apaas.servicese.truetime;

import android.os.SystemClock;
import android.text.TextUtils;

import com.ixrenix.apaas.utils.SPHelper;

import java.util.Date;

public class TrueTime {

	private static final String TAG     = "TrueTime";
	private static final String NAME    = "trueTime";
	private static final String TRUE_TIME_ON_INIT = "trueTimeInit";
	private static final String TIME_ELAPSED_SINCE_INIT = "timeSpanBoot2Init";

 	public  static final TrueTime   instance = new TrueTime();


 	private TrueTime() {

	}

	// 更新正确时间，并记录此时的开机时长
	public synchronized static void updateTrueTime(String trueTimeInit) {
		// The caller must pass a decimal long, because the getters parse it with Long.valueOf,
		// which throws otherwise.
		SPHelper.putString(NAME,TRUE_TIME_ON_INIT,trueTimeInit);
		SPHelper.putString(NAME,TIME_ELAPSED_SINCE_INIT,SystemClock.elapsedRealtime()+"");
	}

	// 获取正确时间
	public synchronized static String getTrueTime () {

		String trueTimeOnInit = SPHelper.getString(NAME,TRUE_TIME_ON_INIT,"");
		if (TextUtils.isEmpty(trueTimeOnInit)) {
			Date current = new Date();
			return current.getTime() + "";
		}

		Long trueTimeLong =Long.valueOf(trueTimeOnInit);
		Long currentTimeLong = SystemClock.elapsedRealtime();
		Long bootTimeLong = Long.valueOf(SPHelper.getString(NAME,TIME_ELAPSED_SINCE_INIT,""));
		// Stored anchor is from an earlier boot: falls back to the device clock in milliseconds.
		if (currentTimeLong < bootTimeLong) {
			return new Date().getTime() + "";
		}

		// Example: stored time 1000000 and anchor 5000, read when 8000 ms have passed since boot,
		// returns 1003000.
		Long diff = currentTimeLong - bootTimeLong;
		return (trueTimeLong + diff) + "";
	}

	// 获取正确时间，未更新过时返回空字符串
	public  synchronized  static String getlocalTime(){
		// Unlike getTrueTime, a missing anchor yields an empty string instead of the device clock.
		String trueTimeOnInit = SPHelper.getString(NAME,TRUE_TIME_ON_INIT,"");
		if (TextUtils.isEmpty(trueTimeOnInit)) {
			return "";
		}

		Long trueTimeLong =Long.valueOf(trueTimeOnInit);
		Long currentTimeLong = SystemClock.elapsedRealtime();
		Long bootTimeLong = Long.valueOf(SPHelper.getString(NAME,TIME_ELAPSED_SINCE_INIT,""));
		// Stored anchor is from an earlier boot: no true time is known.
		if (currentTimeLong < bootTimeLong) {
			return "";
		}

		Long diff = currentTimeLong - bootTimeLong;
		return (trueTimeLong + diff) + "";
	}
}
