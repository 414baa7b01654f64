package com.cw.print.print;

import com.cw.print.listener.ConnectListener;
import com.cw.print.listener.NMSPListener;

public interface printInterface {


    /**
     * Connection results arrive only through connectListener, posted on the port's Handler thread.
     */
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

    void getDeviceStatus(NMSPListener listener);

    void getErroMsg(NMSPListener listener);

    void getnTONERPercent(NMSPListener listener);

    void getPrintedCount(NMSPListener listener);

    void getPrintStatus(NMSPListener listener);

    void wakePrint();

    void getPrintJobId(NMSPListener listener);

    /**
     * SNMP set calls like this one report no result to the caller.
     */
    void cancleprintJob(int jobId);
}
