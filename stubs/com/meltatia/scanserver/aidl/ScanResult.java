// Stand-in for WizarPOS's scan result (of the scan service AIDL): the text read.
package com.meltatia.scanserver.aidl;

public class ScanResult {
	public final String text;

	public ScanResult(String text) {
		this.text = text;
	}
}
