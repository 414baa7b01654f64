package com.cw.phoneclient.ui.impl;

/**
 * 功能：测试
 */
public class Test {
}
