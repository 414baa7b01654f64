package com.cw.phoneclient.util;

import com.tencent.mmkv.MMKV;

/**
 * The app's settings in the default MMKV (MyApplication initialises it first): the first-open
 * flag, the page's cache (managementCache) and the mourning (grey) mode.
 */
public class SettingSPUtils {

    /** Same name as the old SharedPreferences file MyApplication imports, so its flag carries over. */
    private static final String KEY_FIRST_OPEN = "is_first_open_key";
    private static final String KEY_CACHE = "web_cache_data";
    private static final String KEY_MOURNING = "is_mourning";

    private static final SettingSPUtils INSTANCE = new SettingSPUtils();

    public static SettingSPUtils getInstance() {
        return INSTANCE;
    }

    private MMKV kv() {
        return MMKV.defaultMMKV();
    }

    /**
     * True until the user's consent on the first launch is recorded.
     */
    public boolean isFirstOpen() {
        return kv().decodeBool(KEY_FIRST_OPEN, true);
    }

    public void setIsFirstOpen(boolean isFirstOpen) {
        kv().encode(KEY_FIRST_OPEN, isFirstOpen);
    }

    public boolean putString(String data) {
        return kv().encode(KEY_CACHE, data);
    }

    public String getString() {
        return kv().decodeString(KEY_CACHE, null);
    }

    public void removeString() {
        kv().removeValueForKey(KEY_CACHE);
    }

    public void setIsMourning(boolean isMourning) {
        kv().encode(KEY_MOURNING, isMourning);
    }

    public boolean isMourning() {
        return kv().decodeBool(KEY_MOURNING, false);
    }
}
