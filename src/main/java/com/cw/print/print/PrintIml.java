/*
 * Drives one printer through two channels: the file and connect calls go to an EthernetPort on
 * port 9100, and each status query or command becomes a get or set on a fixed OID through one
 * SnmpUtil. connectDevice must run before printFile or closeConnect, since both use the port it
 * creates. setIpAddress must set the SNMP address before any query, because the constructor passes
 * SnmpUtil the ipAddress field before anything assigns it. Query results arrive later through the
 * SnmpListener passed in, not as return values.
 */
package com.cw.print.print;

import android.util.Log;

import com.cw.print.listener.ConnectListener;
import com.cw.print.listener.EthernetPort;
import com.cw.print.listener.SnmpListener;
import com.cw.print.snmp.SnmpUtil;

public class PrintIml implements printInterface {

    private static final int NOT_ATTENTION = -1;
    public static final int GET_DEVICE_STATUS = 1;
    public static final int GET_ERRORMSG = 2;
    public static final int GET_TONER_PRESENT = 3;
    public static final int GET_PRINTED_COUNT = 4;
    public static final int GET_PRINT_STATUS = 5;
    private static final int WAKE_PRINT = 6;
    public static final int GET_PRINTJOB_ID = 7;
    private boolean print = false;

    private int operatorType = NOT_ATTENTION;
    private EthernetPort mPort;
    private String ipAddress;
    SnmpListener snmpListener;

    /**
     * INSTANCE is built on the first getInstance call, when the JVM first initializes this nested
     * class.
     */
    private static class SingletonHolder {
        private static final PrintIml INSTANCE = new PrintIml();
    }

    public PrintIml() {
        Log.e("PrintDebug","ipaddress:"+ipAddress);
        snmpUtil = new SnmpUtil(ipAddress);
    }

    public static PrintIml getInstance() {
        return SingletonHolder.INSTANCE;
    }
    private SnmpUtil snmpUtil;
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
        snmpUtil.setAddr(ipAddress);
    }

    @Override
    public void connectDevice(String ip, ConnectListener connectListener) {
        // Each call builds a new EthernetPort with printer id 0. connect returns at once, and the
        // outcome reaches connectListener as state changes.
        mPort = new EthernetPort(0, ip, 9100, connectListener);
        mPort.connect();
    }

    @Override
    public void closeConnect() {
        mPort.stop();
    }

    @Override
    public int printFile(String fileName) {
        // 0 comes back both on success and when the port is not yet connected, so 0 alone does not
        // confirm a print.
        return mPort.writeDataImmediately(fileName);

    }

    @Override
    public void getDeviceStatus(SnmpListener listener) {
        operatorType = GET_DEVICE_STATUS;
        snmpUtil.getPDU(GET_DEVICE_STATUS, "1.3.6.1.2.1.25.3.5.1.1.1", listener);
    }

    @Override
    public void getErroMsg(SnmpListener listener) {
        operatorType = GET_ERRORMSG;
        snmpUtil.getPDU(GET_ERRORMSG, "1.3.6.1.2.1.25.3.5.1.2.1", listener);
    }


    @Override
    public void getnTONERPercent(SnmpListener listener) {
        operatorType = GET_TONER_PRESENT;
        snmpUtil.getPDU(GET_TONER_PRESENT, "1.3.6.1.2.1.43.11.1.1.9.1.1", listener);
    }

    @Override
    public void getPrintedCount(SnmpListener listener) {
        operatorType = GET_PRINTED_COUNT;
        snmpUtil.getPDU(GET_PRINTED_COUNT, "1.3.6.1.4.1.11.2.3.9.4.2.1.4.1.2.6.0", listener);
    }

    @Override
    public void getPrintStatus(SnmpListener listener) {
        operatorType = GET_PRINT_STATUS;
        // The value the printer returns reaches the listener through getErrorMsg.
        snmpUtil.getPDU(GET_PRINT_STATUS, "1.3.6.1.4.1.11.2.3.9.4.2.1.1.1.2.0", listener);
    }

    @Override
    public void wakePrint() {
        operatorType = WAKE_PRINT;

        // Writes 1 to the OID that getPrintStatus reads; the set runs on its own thread and its
        // reply is not read.
        snmpUtil.setPDU("1.3.6.1.4.1.11.2.3.9.4.2.1.1.1.2.0", 1);
    }

    @Override
    public void getPrintJobId(SnmpListener listener) {
        operatorType = GET_PRINTJOB_ID;
        snmpUtil.getPDU(GET_PRINTJOB_ID, "1.3.6.1.4.1.11.2.3.9.4.2.1.1.6.2.1.1.0", listener);

    }

    @Override
    public void cancleprintJob(int jobId) {
        // Like wakePrint, this returns before the set is sent, and nothing reports whether the
        // printer accepted jobId.
        snmpUtil.setPDU("1.3.6.1.4.1.11.2.3.9.4.2.1.1.6.1.2.0", jobId);
    }
}
