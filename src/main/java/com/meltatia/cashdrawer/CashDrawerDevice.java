package com.meltatia.cashdrawer;

import com.meltatia.DeviceException;

/**
 * The cash drawer of the terminal.
 */
public interface CashDrawerDevice {
	void open() throws DeviceException;

	void open(int logicalID) throws DeviceException;

	void close() throws DeviceException;

	void cancelRequest() throws DeviceException;

	int queryStatus() throws DeviceException;

	void kickOut() throws DeviceException;
}
