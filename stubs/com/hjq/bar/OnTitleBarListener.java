package com.hjq.bar;

/**
 * Stand-in for the TitleBar library's click listener (not served here): each side of the bar
 * reports its clicks with the bar itself.
 */
public interface OnTitleBarListener {

    default void onLeftClick(TitleBar titleBar) {}

    default void onTitleClick(TitleBar titleBar) {}

    default void onRightClick(TitleBar titleBar) {}
}
