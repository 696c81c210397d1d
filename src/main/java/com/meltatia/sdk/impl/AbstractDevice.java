package com.meltatia.sdk.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.meltatia.DeviceException;
import com.meltatia.sdk.util.Debug;

import lombok.SneakyThrows;

/**
 * What every device shares: its open state, the logical ID in use and the checks before a call.
 */
public abstract class AbstractDevice {
	protected boolean isOpened = false;
	protected int currentID = 0;

	@SneakyThrows
	public void checkOpened() {
		if (isOpened) {
			throw new DeviceException(-1, "device already opened");
		}
	}

	@SneakyThrows
	public void checkNotOpened() {
		if (!isOpened) {
			throw new DeviceException(-1, "device not opened");
		}
	}

	protected void checkNull(Object object) throws DeviceException {
		if (object == null) {
			throw new DeviceException(-7, "argument is null");
		}
	}

	@SneakyThrows
	protected void checkDefaultID(int logicalID) {
		if (logicalID != 0) {
			throw new DeviceException(-7, "logicalID not support =" + logicalID);
		}
	}

	@SneakyThrows
	protected void throwsExceptionByErrorResult(int result) {
		throw new DeviceException(result);
	}

	protected synchronized void waitUntilNotifyOrTimeout(long timeout) throws InterruptedException {
		wait(timeout);
	}

	protected void requestAlertWindowPermission(Context context) {
		if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
			Debug.debug("request alert window permission");
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + context.getPackageName()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
