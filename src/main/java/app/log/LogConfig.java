package app.log;

/**
 * Settings of Log2 once logging is enabled.
 */
public class LogConfig {

	final String tag;

	private LogConfig(Builder builder) {
		this.tag = builder.tag;
	}

	public static class Builder {

		private String tag = "ThermalPrinter";

		public LogConfig build() {
			return new LogConfig(this);
		}
	}
}
