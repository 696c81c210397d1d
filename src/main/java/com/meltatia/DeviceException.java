package com.meltatia;

/**
 * Error of a terminal device. The code is the negative result of the device call (-2: method or
 * argument not supported, -6: service not bound, -7: bad argument).
 */
public class DeviceException extends Exception {
	private final int code;

	public DeviceException(int code) {
		this(code, "device error " + code);
	}

	public DeviceException(int code, String message) {
		super(message);
		this.code = code;
	}

	public DeviceException(String message) {
		this(-1, message);
	}

	public int getCode() {
		return code;
	}
}
