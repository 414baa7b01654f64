/*
 * Turns the screen on with a bright wake lock that expires after five seconds, or releases the
 * lock held in the static field from the last wake.
 */
package com.cw.phoneclient.util.notify.util;

import android.content.Context;
import android.os.PowerManager;

public class PowerUtil {
    private static PowerManager powerManager;
    private static PowerManager.WakeLock wakeLock;

    public static void wakeAndUnlock(Context context, boolean open) {
        try {
            if (open) {
                //获取电源管理器对象
                powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock switch the screen on, not only
                // keep it on.
                wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
                //点亮屏幕，持锁5秒
                wakeLock.acquire(5000);
            } else {
                //释放wakeLock，允许系统休眠
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
