package app.log;

/**
 * Hex text of bytes, for the log.
 */
public class HexUtils {

	/**
	 * Two lower-case digits a byte, separated by spaces: {0x10, 0x04} gives "10 04".
	 */
	public static String toHexString(byte[] b) {
		StringBuilder builder = new StringBuilder(b.length * 3);
		for (int i = 0; i < b.length; i++) {
			if (i > 0) {
				builder.append(' ');
			}
			builder.append(String.format("%02x", b[i] & 0xFF));
		}
		return builder.toString();
	}
}
