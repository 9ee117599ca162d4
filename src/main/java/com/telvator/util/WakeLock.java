/*
 * Wraps a platform partial wake lock, which keeps the CPU running, and acquires it as soon as the
 * object is built. The static factories use either a default or a given tag, and the caller must
 * later call release.
 */
package com.telvator.util;

import android.content.Context;
import android.os.PowerManager;

public class WakeLock  {

    private PowerManager.WakeLock wakeLock;
    private static final String TAG = WakeLock.class.getCanonicalName();

    private WakeLock(Context context, int flags) {
        this(context, flags, TAG);
    }

    private WakeLock(Context context, int flags, String tag) {
        super();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(flags, tag);
        wakeLock.acquire();
    }
    public static WakeLock acquirePartial(Context context) {
        return new WakeLock(context, PowerManager.PARTIAL_WAKE_LOCK);
    }
    public static WakeLock acquirePartial(Context context, String tag) {
        return new WakeLock(context, PowerManager.PARTIAL_WAKE_LOCK, tag);
    }
    public void release() {
        if (wakeLock!=null) {
            // Checking isHeld first makes a repeated call do nothing.
            if (wakeLock.isHeld())
            wakeLock.release();
        }
    }
}
