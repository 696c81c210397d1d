package com.meltatia.printer;

import java.util.HashMap;
import java.util.Map;

/**
 * Print settings by name, e.g. "bold" = "true", "size" = "small", "align" = "center",
 * "HRI-location" = "DOWN".
 */
public class Format {
	private final Map<String, String> parameters = new HashMap<>();

	public void setParameter(String key, String value) {
		parameters.put(key, value);
	}

	public String getParameter(String key) {
		return parameters.get(key);
	}
}
