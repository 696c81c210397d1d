package com.meltatia;

/**
 * Error of a terminal device; the code is the negative result of the device call.
 */
public class DeviceException extends Exception {

	public DeviceException(int code) {
		super("device error " + code);
	}

	public DeviceException(int code, String message) {
		super(message);
	}

	public DeviceException(String message) {
		super(message);
	}
}
