/*
 * Sets or clears the window flag that keeps the screen on while an activity is shown; for a null
 * activity only a log call is made, which discards its message.
 */
package cz.telsalio.simpledbmeter.utils;

import android.app.Activity;
import android.view.WindowManager;

public class ScreenUtils {

	public static void setKeepScreenOn(Activity act) {
		if (act != null) {
			act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			LogUtils.log("Screen keep on enabled");
		} else {
			LogUtils.log("Screen keep on was not enabled");
		}
	}

	public static void unsetKeepScreenOn(Activity act) {
		if (act != null) {
			act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			LogUtils.log("Screen keep on disabled");
		} else {
			LogUtils.log("Screen keep on was not disabled");
		}
	}
}
