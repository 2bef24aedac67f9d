/*
 * Keeps at most one wake lock for the whole process, held in a static field. acquire releases any
 * held lock before taking a new one that wakes the screen. release does nothing when no lock is
 * held.
 */
package pe.com.melvono.sonrisasdriver.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Mantiene el equipo despierto mientras se atiende un mensaje push.
 */
public abstract class WakeLocker {

	private static PowerManager.WakeLock ioWakeLock;

	public static void acquire(Context poContext) {
		release();
		PowerManager loPowerManager = (PowerManager) poContext.getSystemService(Context.POWER_SERVICE);
		ioWakeLock = loPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "sonrisas:WakeLock");
		ioWakeLock.acquire();
	}

	public static void release() {
		if (ioWakeLock != null && ioWakeLock.isHeld())
			ioWakeLock.release();
		ioWakeLock = null;
	}
}
