package app.log;

import android.util.Log;

/**
 * Printer log: info lines are written only while a LogConfig is set; errors are always written.
 */
public class Log2 {

	private static final String TAG = "ThermalPrinter";
	private static LogConfig config = null;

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
		if (config != null) {
			Log.i(TAG, msg);
		}
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}
}
