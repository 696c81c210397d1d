// Stand-in for WizarPOS's scan parameters (ScanParameter of the scan service AIDL): the window and section of the scan screen.
package com.meltatia.scanserver.aidl;

import java.util.LinkedHashMap;
import java.util.Map;

public class ScanParameter {
	private final Map<String, Object> values = new LinkedHashMap<>();

	public void set(String key, int value) {
		values.put(key, value);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
