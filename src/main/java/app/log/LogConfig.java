package app.log;

/**
 * Settings of Log2 once logging is enabled.
 */
public class LogConfig {

	public static class Builder {

		public LogConfig build() {
			return new LogConfig();
		}
	}
}
