/*
 * Runs a real print job through PrintManagement and writes each step to standard output. The
 * printer address and file path come from system properties. Once the connection succeeds, the
 * connect listener starts printing. Each device status message is printed, and status 3 triggers a
 * disconnect. The disconnect callback sets the flag that lets the main loop end.
 */
package com.cw.phoneclient.manager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cw.print.print.PrintIml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * README's example, not a test: prints a file to a network printer and each status message until it is ready.
 * mvn -q test -Dtest=PrintExample -Dprinter=ADDRESS -Dfile=PATH
 */
@RunWith(RobolectricTestRunner.class)
public class PrintExample {

    @Test
    public void print() throws InterruptedException {
        final PrintManagement pm = PrintManagement.getInstance();
        // A one-element array, so the anonymous listeners can set the flag that the loop below
        // reads.
        final boolean[] end = {false};
        pm.setIpAddress(System.getProperty("printer"));
        pm.setConnectListener(new PrintManagement.onConnectListener() {
            @Override
            public void connectSuccess(PrintIml printIml) {
                pm.startPrinting(System.getProperty("file"));
            }

            @Override
            public void disconnect(int type) {
                System.out.println("已断开");
                end[0] = true;
            }
        });
        pm.setOnPrintingListener(new PrintManagement.OnPrintingListener() {
            @Override
            public void onDevicesStatusMessage(int status, int errorId) {
                System.out.println(pm.getDeviceStatusInfo(status) + " " + pm.getErrorInfo(errorId));
                // Status 3 ends the run: disconnecting leads to the disconnect callback, which
                // sets the flag.
                if (status == 3) {
                    pm.disConnecDevice();
                }
            }

            @Override
            public void onPrintingProgress(int count) {
                System.out.println("已打印 " + count + " 页");
            }

            @Override
            public void onPrintingDone() {
                System.out.println("已发送");
            }
        });
        pm.connectDevice();
        // Idling the main looper on each pass delivers callbacks posted there; if no disconnect
        // ever arrives, the loop never ends.
        while (!end[0]) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
