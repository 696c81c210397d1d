package com.meltatia.sdk.printer.html;

import android.graphics.Bitmap;

/**
 * Told the outcome of an HTML print or conversion.
 */
public interface PrinterHtmlListener {
	/**
	 * The page as a bitmap: state 3 when converted, 2 when the first delivery failed (with no
	 * bitmap when the page could not be rendered).
	 */
	void onGet(Bitmap bitmap, int state);

	/**
	 * 1 when the page was printed, 0 when printing failed.
	 */
	void onFinishPrinting(int state);
}
