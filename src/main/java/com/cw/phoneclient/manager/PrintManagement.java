/*
 * Drives a network printer through the shared PrintIml: it connects, prints a file on a worker
 * thread, then tracks progress by polling over SNMP. When a print returns 0, a Timer ticks every
 * 3.5 s and posts to a Handler, which asks for device status. Status and error replies arrive
 * through the SnmpListener callbacks, and page counts arrive in getPrintNum. The first page count
 * becomes the baseline, and later counts above it are reported as progress. After more than three
 * unchanged readings, polling stops and one final status query is made. Call setIpAddress and set
 * the listeners before connectDevice or startPrinting, because the callbacks call them directly.
 */
package com.cw.phoneclient.manager;

import android.os.Handler;
import android.os.Message;

import com.cw.phoneclient.util.X5LogUtils;
import com.cw.print.listener.ConnectListener;
import com.cw.print.listener.EthernetPort;
import com.cw.print.listener.SnmpListener;
import com.cw.print.print.PrintIml;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PrintManagement implements SnmpListener {
    private static final String TAG = "PrintManagement";
    private boolean print = false;
    //总页码
    private int totalNum = -1;
    //当前页码
    private int currentNum = 0;
    /**
     * Pages printed since the baseline: the current counter minus totalNum.
     */
    int printCount = 0;
    /**
     * The last counter value seen, used to detect readings that have not changed.
     */
    int lastNum = 0;
    /**
     * The number of consecutive unchanged readings; polling stops once it exceeds 3.
     */
    private int count = 0;
    /**
     * When true, the next getPrintNum reading becomes the baseline; cancelTask sets it back to
     * true.
     */
    private boolean firstFlag = true;

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
        printIml.setIpAddress("udp:" + ipAddress + "/161");
    }

    private String ipAddress;

    private PrintIml printIml;

    private static class SingletonHolder {
        private static final PrintManagement INSTANCE = new PrintManagement();
    }

    public static PrintManagement getInstance() {
        return PrintManagement.SingletonHolder.INSTANCE;
    }

    public PrintManagement() {
        printIml = PrintIml.getInstance();
    }

    public PrintManagement.onConnectListener getConnectListener() {
        return mConnectListener;
    }

    public void setConnectListener(PrintManagement.onConnectListener mConnectListener) {
        this.mConnectListener = mConnectListener;
    }

    public interface onConnectListener {
        void connectSuccess(PrintIml printIml);

        void disconnect(int type);
    }

    private onConnectListener mConnectListener;

    /**
     * Only STATE_CONNECTED and STATE_NONE reach the listener; other states are ignored.
     */
    public void connectDevice() {
        printIml.connectDevice(ipAddress, new ConnectListener() {
            @Override
            public void connectState(int printerId, int connectStatus) {
                if (connectStatus == EthernetPort.STATE_CONNECTED) {
                    X5LogUtils.e(TAG, "status====" + connectStatus);
                    mConnectListener.connectSuccess(printIml);
                }
                if (connectStatus == EthernetPort.STATE_NONE) {
                    X5LogUtils.e(TAG, "status====" + connectStatus);
                    mConnectListener.disconnect(connectStatus);
                }
            }
        });
    }


    /**
     * Closes the connection and also stops polling, so a later print starts with a fresh baseline.
     */
    public void disConnecDevice() {
        if (printIml == null) {
            printIml = PrintIml.getInstance();
        }
        printIml.closeConnect();
        cancelTask();
    }

    private OnPrintingListener mOnPrintingListener;

    public void setOnPrintingListener(OnPrintingListener onPrintingListener) {
        mOnPrintingListener = onPrintingListener;
    }

    public interface OnPrintingListener {
        void onDevicesStatusMessage(int status, int errorId);

        void onPrintingProgress(int count);

        void onPrintingDone();
    }

    /**
     * Status codes 1 and 2 share the same message; get returns null for unmapped codes.
     */
    private static final Map<Integer, String> Device_STATUS_MAP = new HashMap<>();

    static {
        Device_STATUS_MAP.put(4, "正在打印");
        Device_STATUS_MAP.put(3, "设备就绪");
        Device_STATUS_MAP.put(1, "其他错误信息");
        Device_STATUS_MAP.put(2, "其他错误信息");
    }

    private static final Map<Integer, String> ERROR_MSG_MAP = new HashMap<>();

    static {
        ERROR_MSG_MAP.put(0, "正常");
        ERROR_MSG_MAP.put(1, "无纸");
        ERROR_MSG_MAP.put(2, "缺耗材");
        ERROR_MSG_MAP.put(3, "卡纸");
    }

    public String getDeviceStatusInfo(int deviceKey) {

        return Device_STATUS_MAP.get(deviceKey);
    }


    public String getErrorInfo(int errorId) {
        return ERROR_MSG_MAP.get(errorId);
    }

    public void startDeviceStatus() {
        printIml.getDeviceStatus(this);
    }

    private String path;

    /**
     * printFile blocks, so it runs on its own thread. onPrintingDone fires whatever the result is,
     * but only result 0 starts polling.
     */
    public void startPrinting(final String path) {
        print = false;
        this.path = path;
        Thread printThread = new Thread(new Runnable() {

            @Override
            public void run() {
                int result = printIml.printFile(path);
                mOnPrintingListener.onPrintingDone();
                // Locks the same monitor as cancelTask, so a timer is never created while another
                // is being cleared.
                if (result == 0) synchronized (PrintManagement.this) {
                    // Skips creating a timer if one is still running from an earlier print.
                    if (task == null && timer == null) {
                        task = new MyTask();
                        timer = new Timer();
                        // The first tick comes after 3500 ms, then one every 3500 ms.
                        timer.schedule(task, 3500, 3500);
                    }
                }
            }
        });

        printThread.start();
    }

    @Override
    public void getDeviceStatus(int status) {
        X5LogUtils.e(TAG, "status==" + status);
        // Kept so that getErrorMsg can pair the error id with this status.
        this.status = status;
        // Status 3 is reported at once with error id 0; any other status first asks for the error
        // id.
        if (status == 3) {
            mOnPrintingListener.onDevicesStatusMessage(status, 0);
        } else {
            printIml.getErroMsg(this);
        }
    }

    @Override
    public void getErrorMsg(int errorMsg) {
        X5LogUtils.e(TAG, "errorId==" + errorMsg);
        mOnPrintingListener.onDevicesStatusMessage(status, errorMsg);
    }

    @Override
    public void getTONERPercent(int TONERPercent) {

    }

    /**
     * 获取当前打印页码数
     */
    @Override
    public void getPrintNum(int printNum) {
        // Trace: a first reading of 100 sets totalNum and lastNum to 100. A reading of 102 gives
        // printCount 2 and reports progress 2. Four more readings of 102 raise count to 4, which
        // exceeds 3, so polling stops. Readings at or below the baseline are ignored and do not
        // raise count.
        int total = totalNum;
        if (firstFlag) {
            total = printNum;
            totalNum = total;
            lastNum = total;
            firstFlag = false;
        } else {
            currentNum = printNum;
            printCount = currentNum - total;
            X5LogUtils.e(TAG, "printcount==" + printCount + "--currentNum==" + currentNum + "--totalNum===" + totalNum);
            if (printCount > 0) {
                if (currentNum != lastNum) {
                    count = 0;
                    lastNum = currentNum;
                    mOnPrintingListener.onPrintingProgress(printCount);
                } else {
                    count++;
                    X5LogUtils.e(TAG, "count==" + count);
                    // 计数多次未变化后停止轮询，再查询一次设备状态
                    if (count > 3) {
                        cancelTask();
                        print = true;
                        // The final status query runs after polling is cancelled, so the listener
                        // receives a last status report.
                        printIml.getDeviceStatus(PrintManagement.this);
                    }
                }
            }
        }
    }

    /**
     * 执行线程任务。
     */
    class MyTask extends TimerTask {

        @Override
        public void run() {
            // The timer thread only posts a message; the status query runs on the thread of the
            // Looper that the handler was bound to when it was created.
            handler.sendMessage(new Message());
        }

    }

    private Timer timer;
    private MyTask task;
    private int status;

    private synchronized void cancelTask() {
        if (timer != null && task != null) {
            task.cancel();
            timer.cancel();
            timer = null;
            task = null;
            // Resetting this makes the next print take a new baseline instead of comparing against
            // the old counter.
            firstFlag = true;
        }
    }

    /**
     * 收到定时消息后查询设备状态
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            printIml.getDeviceStatus(PrintManagement.this);
        }
    };
}
