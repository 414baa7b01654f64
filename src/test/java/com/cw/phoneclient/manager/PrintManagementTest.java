package com.cw.phoneclient.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cw.print.NetworkPrinter;
import com.cw.print.print.PrintIml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Network printing: PrintManagement sends a file to the printer stand-in and reports its SNMP status. */
@RunWith(RobolectricTestRunner.class)
public class PrintManagementTest {

    private NetworkPrinter printer;
    private final PrintManagement pm = new PrintManagement();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private String path;

    @Before
    public void setUp() throws IOException {
        printer = new NetworkPrinter(9100, 0);
        pm.setIpAddress("127.0.0.1");
        // PrintManagement names SNMP's port 161; the stand-in's agent listens on a free port instead
        PrintIml.getInstance().setIpAddress("udp:127.0.0.1/" + printer.snmpPort());
        pm.setConnectListener(new PrintManagement.onConnectListener() {
            @Override
            public void connectSuccess(PrintIml printIml) {
                events.add("connected");
                pm.startPrinting(path);
            }

            @Override
            public void disconnect(int type) {
                events.add("disconnect " + type);
            }
        });
        pm.setOnPrintingListener(new PrintManagement.OnPrintingListener() {
            @Override
            public void onDevicesStatusMessage(int status, int errorId) {
                events.add(pm.getDeviceStatusInfo(status) + " " + pm.getErrorInfo(errorId));
            }

            @Override
            public void onPrintingProgress(int count) {
                events.add("progress " + count);
            }

            @Override
            public void onPrintingDone() {
                events.add("done");
            }
        });
    }

    @After
    public void tearDown() throws IOException {
        printer.close();
    }

    private void waitFor(String event) throws InterruptedException {
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(events.toString(), events.contains(event));
    }

    @Test
    public void printsFileThenReportsReady() throws Exception {
        byte[] data = new byte[2500];
        new Random(1).nextBytes(data);
        File file = File.createTempFile("job", ".prn");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        path = file.getPath();
        pm.connectDevice();
        waitFor("设备就绪 正常");
        pm.disConnecDevice();
        assertEquals(1, printer.jobs.size());
        assertArrayEquals(data, printer.jobs.get(0));
        assertEquals(events.toString(), 1, Collections.frequency(events, "done"));
        assertTrue(events.indexOf("done") < events.indexOf("设备就绪 正常"));
    }

    @Test
    public void absentPrinterReportsDisconnect() throws Exception {
        printer.close();
        pm.connectDevice();
        waitFor("disconnect 0");
        assertFalse(events.contains("connected"));
    }

    @Test
    public void errorStatesReachListenerAsTableNames() throws Exception {
        int[] bits = {NetworkPrinter.NO_PAPER, NetworkPrinter.NO_TONER, NetworkPrinter.JAMMED};
        String[] names = {"无纸", "缺耗材", "卡纸"};
        for (int i = 0; i < bits.length; i++) {
            printer.setError(bits[i]);
            pm.startDeviceStatus();
            waitFor("其他错误信息 " + names[i]);
        }
    }
}
