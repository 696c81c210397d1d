package com.meltatia.sdk.printer.impl;

/**
 * ESC/POS commands of the thermal printer.
 */
public class PrinterCommand {

	/** LF: print and feed one line. */
	public static byte[] getCmdLf() {
		return new byte[] { 0x0A };
	}

	/** ESC @: clear the buffer and reset the settings. */
	public static byte[] getCmdClear() {
		return new byte[] { 0x1B, 0x40 };
	}

	/** ESC E n: bold on (1) or off (0). */
	public static byte[] getCmdBold(int n) {
		return new byte[] { 0x1B, 0x45, (byte) n };
	}

	/** GS B n: white on black on (1) or off (0). */
	public static byte[] getCmdReverse(int n) {
		return new byte[] { 0x1D, 0x42, (byte) n };
	}

	/** ESC { n: upside-down on (1) or off (0). */
	public static byte[] getCmdInversion(int n) {
		return new byte[] { 0x1B, 0x7B, (byte) n };
	}

	/** ESC ! n with bold and the small font. */
	public static byte[] getCmdBoldFontSmall() {
		return new byte[] { 0x1B, 0x21, 0x09 };
	}

	/** ESC ! n with bold and the normal font. */
	public static byte[] getCmdBoldFontMedium() {
		return new byte[] { 0x1B, 0x21, 0x08 };
	}

	/** FS ! n: the Chinese character font, small (1) or normal (0). */
	public static byte[] getCmdSmallFontCN(int n) {
		return new byte[] { 0x1C, 0x21, (byte) n };
	}

	/** ESC M n: the ASCII font, small (1) or normal (0). */
	public static byte[] getCmdSmallFontEN(int n) {
		return new byte[] { 0x1B, 0x4D, (byte) n };
	}

	/** GS ! n: character size, width times in the high nibble and height in the low one. */
	public static byte[] getCmdFontSize(int n) {
		return new byte[] { 0x1D, 0x21, (byte) n };
	}

	/** ESC a n: align left (0), center (1) or right (2). */
	public static byte[] getCmdAlignType(int n) {
		return new byte[] { 0x1B, 0x61, (byte) n };
	}

	/** GS H n: where the human readable text of a barcode goes: none, up, down or both. */
	public static byte[] getBarcodeHRILocation(int n) {
		return new byte[] { 0x1D, 0x48, (byte) n };
	}

	/** GS k m: start of a barcode of system m; the data follows. */
	public static byte[] getBarcode(int m) {
		return new byte[] { 0x1D, 0x6B, (byte) m };
	}

	/** GS V 66 0: feed to the cutter and cut. */
	public static byte[] getCmdCutPaper() {
		return new byte[] { 0x1D, 0x56, 0x42, 0x00 };
	}
}
