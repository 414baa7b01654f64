package com.hjq.permissions;

import java.util.List;

/**
 * Stand-in for the permission library's callback (not served here).
 */
public interface OnPermissionCallback {

    /**
     * @param all true when every requested permission is held
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * @param never true when the system will no longer ask for at least one of them
     */
    default void onDenied(List<String> permissions, boolean never) {}
}
