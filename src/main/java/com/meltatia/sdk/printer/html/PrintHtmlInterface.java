package com.meltatia.sdk.printer.html;

import android.content.Context;

public interface PrintHtmlInterface {
	void convert2Image(Context context, String html, PrinterHtmlListener listener);

	void printHTML(Context context, String html, PrinterHtmlListener listener);
}
