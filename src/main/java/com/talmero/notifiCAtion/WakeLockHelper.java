/*
 * Keeps one process-wide wake lock in a static field; acquiring releases any held lock first, and
 * releasing with none held only clears the field.
 */
package com.talmero.notifiCAtion;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLockHelper
{
	private static PowerManager.WakeLock wakeLock;

	public static void releaseWakeLock()
	{
		if (null != wakeLock)
			wakeLock.release();
		wakeLock = null;
	}

	public static void acquireWakeLock(Context context)
	{
		if (null != wakeLock)
			wakeLock.release();
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The flags turn the screen on at acquire and keep it lit briefly after release.
		wakeLock = powerManager.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE),
				"WakeLock");
		wakeLock.acquire();
	}
}
