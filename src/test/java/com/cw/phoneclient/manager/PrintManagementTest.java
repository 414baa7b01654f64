/*
 * Tests PrintManagement and PrintIml against a local NetworkPrinter that accepts raw jobs on port
 * 9100 and answers SNMP on a port of its own. setUp replaces the default uncaught-exception
 * handler with one that records crashes, points PrintManagement at localhost and PrintIml's SNMP
 * target at the printer's agent port, and wires listeners that append readable strings to events.
 * The connect listener starts printing path as soon as a connection succeeds. Tests either drive
 * the full connect, print and status path, or call PrintIml queries directly with the replies
 * listener, then poll events with waitFor. tearDown restores the handler and closes the printer.
 */
package com.cw.phoneclient.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cw.print.NetworkPrinter;
import com.cw.print.listener.SnmpListener;
import com.cw.print.print.PrintIml;
import com.cw.print.snmp.SnmpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.snmp4j.PDU;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/** Network printing: PrintManagement sends a file to the printer stand-in and reports its SNMP status. */
@RunWith(RobolectricTestRunner.class)
public class PrintManagementTest {

    private NetworkPrinter printer;
    /**
     * A new instance per test rather than getInstance, so listeners set in one test do not reach
     * another; PrintIml is still reached through getInstance.
     */
    private final PrintManagement pm = new PrintManagement();
    /**
     * Listener callbacks arrive on other threads, so a copy-on-write list keeps their appends from
     * conflicting with reads on the test thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private String path;
    /**
     * Captured when the test object is built, so tearDown can put the previous default handler
     * back.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    /** Records each SNMP reply PrintIml delivers as "kind value". */
    private final SnmpListener replies = new SnmpListener() {
        @Override
        public void getDeviceStatus(int deviceStatus) {
            events.add("status " + deviceStatus);
        }

        @Override
        public void getErrorMsg(int errorMsg) {
            events.add("error " + errorMsg);
        }

        @Override
        public void getPrintNum(int num) {
            events.add("pages " + num);
        }

        @Override
        public void getTONERPercent(int nTONERPercent) {
            events.add("toner " + nTONERPercent);
        }

        @Override
        public void getPrintJobId(int jobId) {
            events.add("job " + jobId);
        }
    };

    @Before
    public void setUp() throws IOException {
        // On a phone an exception no thread catches ends the app
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> events.add("crash " + e));
        // Accepts raw print data on 9100 and starts an SNMP agent whose port snmpPort reports.
        printer = new NetworkPrinter(9100, 0);
        pm.setIpAddress("127.0.0.1");
        // PrintManagement names SNMP's port 161; the stand-in's agent listens on a free port instead
        PrintIml.getInstance().setIpAddress("udp:127.0.0.1/" + printer.snmpPort());
        pm.setConnectListener(new PrintManagement.onConnectListener() {
            @Override
            public void connectSuccess(PrintIml printIml) {
                events.add("connected");
                // path is a field read at connect time, so each printing test sets it before
                // connectDevice.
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
                // Records the names PrintManagement maps the two codes to, status name then error
                // name separated by a space, which is the form waitFor matches.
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
        Thread.setDefaultUncaughtExceptionHandler(handler);
        printer.close();
    }

    private void waitFor(String event) throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds; each round idles the main looper so
        // callbacks posted there reach events.
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The message is the whole event list, so a failure shows what did arrive.
        assertTrue(events.toString(), events.contains(event));
    }

    /**
     * Writes the bytes to a new temp file and returns its path for startPrinting.
     */
    private static String file(byte[] data) throws IOException {
        File file = File.createTempFile("job", ".prn");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file.getPath();
    }

    /** Live threads in the run method of the named class. */
    private static int running(String cls) {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            // Matches the run frame by class name in the printed stack, so a thread counts once
            // wherever that frame sits.
            n += Arrays.toString(stack).contains(cls + ".run(") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void printsFileThenReportsReady() throws Exception {
        // 2500 bytes from a Random seeded with 1, so the content is the same on every run.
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
        // Exactly one job holding the same bytes, one done event, and done recorded before the
        // ready status.
        assertEquals(1, printer.jobs.size());
        assertArrayEquals(data, printer.jobs.get(0));
        assertEquals(events.toString(), 1, Collections.frequency(events, "done"));
        assertTrue(events.indexOf("done") < events.indexOf("设备就绪 正常"));
    }

    @Test
    public void absentPrinterReportsDisconnect() throws Exception {
        // Closing first leaves nothing listening on 9100, so the connection attempt fails.
        printer.close();
        pm.connectDevice();
        waitFor("disconnect 0");
        assertFalse(events.contains("connected"));
        // Waits a further half second, so a late exception on a background thread would still
        // reach the recording handler.
        Thread.sleep(500);
        assertFalse(events.toString(), events.toString().contains("crash"));
    }

    @Test
    public void errorStatesReachListenerAsTableNames() throws Exception {
        // Each error bit set on the printer must surface through startDeviceStatus as the matching
        // name at the same index in names, after the device status name.
        int[] bits = {NetworkPrinter.NO_PAPER, NetworkPrinter.NO_TONER, NetworkPrinter.JAMMED};
        String[] names = {"无纸", "缺耗材", "卡纸"};
        for (int i = 0; i < bits.length; i++) {
            printer.setError(bits[i]);
            pm.startDeviceStatus();
            waitFor("其他错误信息 " + names[i]);
        }
    }

    @Test
    public void secondFileOnSameConnectionIsPrinted() throws Exception {
        path = file(new byte[] {1, 2, 3});
        pm.connectDevice();
        waitFor("done");
        pm.startPrinting(file(new byte[] {4, 5}));
        // Waits up to 5 seconds (100 × 50 ms) for the second job; only the printer's job list is
        // read, so the looper is not idled.
        for (int i = 0; i < 100 && printer.jobs.size() < 2; i++) {
            Thread.sleep(50);
        }
        pm.disConnecDevice();
        assertEquals(2, printer.jobs.size());
        assertArrayEquals(new byte[] {4, 5}, printer.jobs.get(1));
    }

    @Test
    public void disconnectEndsTheConnectionThread() throws Exception {
        path = file(new byte[] {1});
        pm.connectDevice();
        waitFor("done");
        pm.disConnecDevice();
        // Gives the connection thread up to 2 seconds (40 × 50 ms) to leave its run method after
        // the disconnect.
        for (int i = 0; i < 40 && running("EthernetPort$ConnectedThread") > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, running("EthernetPort$ConnectedThread"));
    }

    @Test
    public void unresolvableHostReportsDisconnectWithoutCrash() throws Exception {
        // The .invalid top-level domain is reserved and never resolves, so connecting fails at
        // name lookup.
        pm.setIpAddress("printer.invalid");
        pm.connectDevice();
        Thread.sleep(500);
        waitFor("disconnect 0");
        assertFalse(events.toString(), events.toString().contains("crash"));
    }

    @Test
    public void backToBackQueriesReachTheirOwnCallbacks() throws Exception {
        printer.toner = 57;
        // Two queries are sent without waiting between them; each answer must reach its own
        // callback, toner with the 57 set above and status with 3.
        PrintIml.getInstance().getDeviceStatus(replies);
        PrintIml.getInstance().getnTONERPercent(replies);
        waitFor("toner 57");
        waitFor("status 3");
    }

    @Test
    public void queriesShareOneSnmpTransport() throws Exception {
        PrintIml.getInstance().getDeviceStatus(replies);
        waitFor("status 3");
        // Counts SNMP4J's UDP listen threads after the first query; the second query must not add
        // another.
        int listening = running("DefaultUdpTransportMapping$ListenThread");
        PrintIml.getInstance().getnTONERPercent(replies);
        waitFor("toner 100");
        assertEquals(listening, running("DefaultUdpTransportMapping$ListenThread"));
    }

    @Test
    public void printStatusReachesListenerAsItsValue() throws Exception {
        // A separate SnmpUtil sends an SNMP SET of 4 on this OID, so the getPrintStatus that
        // follows has a value to report.
        SnmpUtil snmp = new SnmpUtil("udp:127.0.0.1/" + printer.snmpPort());
        snmp.initComm();
        snmp.sendPDU(new PDU(PDU.SET, Collections.singletonList(
                new VariableBinding(new OID("1.3.6.1.4.1.11.2.3.9.4.2.1.1.1.2.0"), new Integer32(4)))));
        PrintIml.getInstance().getPrintStatus(replies);
        waitFor("error 4");
    }

    @Test
    public void printStatusWithoutValueIsNotReported() throws Exception {
        // No SET comes first here; after ten rounds of 50 ms, about half a second, no callback may
        // have been recorded.
        PrintIml.getInstance().getPrintStatus(replies);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[]", events.toString());
    }

    @Test
    public void printJobIdReachesListener() throws Exception {
        PrintIml.getInstance().getPrintJobId(replies);
        // A freshly started printer must report job id 0.
        waitFor("job 0");
    }
}
