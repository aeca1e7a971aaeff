package cz.telsalio.simpledbmeter.utils;

/**
 * A null message is accepted, since log() never reads it.
 */
public class LogUtils {
	
	private static final String TAG = "SIMPLE_DB_METER";
	
	// logging is disabled, messages are discarded
	public static void log(String log) {
	}
}
