package com.cw.phoneclient.util;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells the phone's ROM by the system property only that ROM sets: "miui", "emui", "OPPO",
 * "Funtouch"; any other phone gets its manufacturer's name (Build.MANUFACTURER).
 */
public class RomUtils {

    /** System property that only the ROM sets, and the name it stands for. */
    private static final String[][] PROPS = {
            {"ro.miui.ui.version.name", "miui"},
            {"ro.build.version.emui", "emui"},
            {"ro.build.version.opporom", "OPPO"},
            {"ro.vivo.os.version", "Funtouch"},
    };

    public static class Rom {
        private final String romName;

        Rom(String romName) {
            this.romName = romName;
        }

        public String getRomName() {
            return romName;
        }
    }

    public static Rom getRom() {
        for (String[] prop : PROPS) {
            if (!TextUtils.isEmpty(getProp(prop[0]))) {
                return new Rom(prop[1]);
            }
        }
        return new Rom(Build.MANUFACTURER);
    }

    /**
     * android.os.SystemProperties is hidden from apps, so it is called by reflection.
     */
    private static String getProp(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
