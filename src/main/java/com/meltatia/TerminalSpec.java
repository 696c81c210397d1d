package com.meltatia;

/**
 * What the terminal says of itself.
 */
public class TerminalSpec {
	private final String serialNumber;

	public TerminalSpec(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getSerialNumber() {
		return serialNumber;
	}
}
