/*
 * Holds one shared calibration offset, created on the first getInstance call, and applies it to
 * readings.
 */
package cz.telsalio.simpledbmeter.utils;

public class CalibrationUtils {

	public static final int DEFAULT_VALUE = 0;

	private static CalibrationUtils sInstance = null;

	private int mCalibrationValue = DEFAULT_VALUE;

	public static CalibrationUtils getInstance() {
		if (sInstance == null) {
			sInstance = new CalibrationUtils();
		}
		return sInstance;
	}

	public void setCalibrationValue(int calibrationValue) {
		mCalibrationValue = calibrationValue;
	}

	public int getCalibrationValue() {
		return mCalibrationValue;
	}

	/**
	 * Adds the offset and clamps at zero, e.g. 5 with offset -8 gives -3, returned as 0.
	 */
	public int calibrate(int value) {
		int value_cal = value + mCalibrationValue;
		if (value_cal < 0) {
			value_cal = 0;
		}
		return value_cal;
	}
}
