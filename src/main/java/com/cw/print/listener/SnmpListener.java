package com.cw.print.listener;

/**
 * SnmpUtil posts these callbacks on its handler's thread. getErrorMsg receives a code from 0 to 3,
 * or the print status.
 */
public interface SnmpListener {

    void getDeviceStatus(int deviceStatus);

    void getErrorMsg(int errorMsg);

    void getPrintNum(int num);

    void getTONERPercent(int nTONERPercent);

    default void getPrintJobId(int jobId) {
    }

}
