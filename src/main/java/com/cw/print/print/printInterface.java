/*
 * Declares the printer operations PrintIml implements: connecting, sending a file and closing over
 * the network port, plus SNMP queries that answer through an SnmpListener and two set commands
 * that report nothing back.
 */
package com.cw.print.print;

import com.cw.print.listener.ConnectListener;
import com.cw.print.listener.SnmpListener;

public interface printInterface {


    void connectDevice(String ip, ConnectListener connectListener);

    /**
     * 关闭链接
     */
    void closeConnect();

    /**
     * 打印文件
     *
     * @param fileName
     */
    int printFile(String fileName);

    void getDeviceStatus(SnmpListener listener);

    void getErroMsg(SnmpListener listener);

    void getnTONERPercent(SnmpListener listener);

    void getPrintedCount(SnmpListener listener);

    void getPrintStatus(SnmpListener listener);

    void wakePrint();

    void getPrintJobId(SnmpListener listener);

    void cancleprintJob(int jobId);
}
