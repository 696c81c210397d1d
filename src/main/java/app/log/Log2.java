package app.log;

import android.util.Log;

/**
 * Printer log: info lines are written only while a LogConfig is set; errors are always written.
 */
public class Log2 {

	private static final String TAG = "Log2";
	private static volatile LogConfig config = null;

	/**
	 * Starts again with logging off until setConfig is called.
	 */
	public static void init() {
		config = null;
	}

	public static void setConfig(LogConfig logConfig) {
		config = logConfig;
	}

	public static void info(String msg) {
		LogConfig current = config;
		if (current != null) {
			Log.i(current.tag, msg);
		}
	}

	public static void error(String msg) {
		LogConfig current = config;
		Log.e(current != null ? current.tag : TAG, msg);
	}
}
