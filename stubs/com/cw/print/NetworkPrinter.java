package com.cw.print;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the network printer PrintIml drives: raw print jobs over TCP (PrintIml uses 9100) and an
 * SNMP v2c agent on UDP answering the objects PrintIml gets and sets from this printer's own state.
 */
public class NetworkPrinter implements CommandResponder {
    /** hrPrinterDetectedErrorState bits (Host Resources MIB); bit 0 is the high bit of the first octet. */
    public static final int LOW_PAPER = 0, NO_PAPER = 1, LOW_TONER = 2, NO_TONER = 3, DOOR_OPEN = 4, JAMMED = 5,
            OFFLINE = 6, SERVICE_REQUESTED = 7;
    /** Conditions that stop the printer: hrPrinterStatus then reads other(1) instead of idle(3)/printing(4). */
    private static final int DOWN = 1 << NO_PAPER | 1 << NO_TONER | 1 << DOOR_OPEN | 1 << JAMMED | 1 << OFFLINE;
    private static final String HR = "1.3.6.1.2.1.25.3.5.1.", HP = "1.3.6.1.4.1.11.2.3.9.4.2.1.";
    private static final String STATUS = HR + "1.1", ERRORS = HR + "2.1", TONER = "1.3.6.1.2.1.43.11.1.1.9.1.1",
            PAGES = HP + "4.1.2.6.0", JOB_ID = HP + "1.6.2.1.1.0", WAKE = HP + "1.1.2.0", CANCEL = HP + "1.6.1.2.0";

    /** Bytes of each job received, in order. */
    public final List<byte[]> jobs = new CopyOnWriteArrayList<>();
    public volatile int toner = 100;
    private volatile boolean printing;
    private volatile int pages, errors;
    private final Map<String, Variable> written = new ConcurrentHashMap<>();
    private final ServerSocket server;
    private final DefaultUdpTransportMapping udp;
    private final Snmp snmp;

    /** Listens on 127.0.0.1; port 0 takes a free port. */
    public NetworkPrinter(int jobPort, int snmpPort) throws IOException {
        InetAddress host = InetAddress.getByName("127.0.0.1");
        server = new ServerSocket(jobPort, 5, host);
        udp = new DefaultUdpTransportMapping(new UdpAddress(host, snmpPort));
        snmp = new Snmp(udp);
        snmp.addCommandResponder(this);
        udp.listen();
        Thread receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                receive();
            }
        });
        receiver.setDaemon(true);
        receiver.start();
    }

    /** README's printer: serves 127.0.0.1 (jobs on TCP 9100, SNMP on UDP 161) and prints each job's size as it arrives. */
    public static void main(String[] args) throws Exception {
        NetworkPrinter printer = new NetworkPrinter(9100, 161);
        System.out.println("printer on 127.0.0.1: jobs on TCP 9100, SNMP on UDP 161 (Ctrl-C stops it)");
        for (int seen = 0; ; Thread.sleep(100)) {
            for (; seen < printer.jobs.size(); seen++) {
                System.out.println("job " + (seen + 1) + ": " + printer.jobs.get(seen).length + " bytes");
            }
        }
    }

    public int snmpPort() {
        return udp.getListenAddress().getPort();
    }

    /** Sets the detected error conditions (the bits above); none means no error. */
    public void setError(int... bits) {
        int e = 0;
        for (int b : bits) {
            e |= 1 << b;
        }
        errors = e;
    }

    public void close() throws IOException {
        server.close();
        snmp.close();
    }

    private void receive() {
        byte[] buf = new byte[4096];
        while (!server.isClosed()) {
            try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                ByteArrayOutputStream job = new ByteArrayOutputStream();
                for (int n; (n = in.read(buf)) != -1; ) {
                    printing = true;
                    job.write(buf, 0, n);
                }
                if (job.size() > 0) {
                    jobs.add(job.toByteArray());
                    pages++;
                }
            } catch (IOException ignored) {
                // closed
            } finally {
                printing = false;
            }
        }
    }

    private Variable read(String oid) {
        switch (oid) {
            case STATUS:
                return new Integer32((errors & DOWN) != 0 ? 1 : printing ? 4 : 3);
            case ERRORS:
                // BITS as an OCTET STRING, in as few octets as the set bits need
                byte[] octets = new byte[errors >>> 8 == 0 ? 1 : 2];
                for (int b = 0; b < 16; b++) {
                    if ((errors & 1 << b) != 0) {
                        octets[b / 8] |= 0x80 >> b % 8;
                    }
                }
                return new OctetString(octets);
            case TONER:
                return new Integer32(toner);
            case PAGES:
                return new Counter32(pages);
            case JOB_ID:
                return new Integer32(jobs.size());
            default:
                Variable v = written.get(oid);
                return v != null ? v : Null.noSuchObject;
        }
    }

    @Override
    public void processPdu(CommandResponderEvent event) {
        PDU request = event.getPDU();
        if (request == null || request.getType() != PDU.GET && request.getType() != PDU.SET) {
            return;
        }
        PDU response = new PDU(request);
        response.setType(PDU.RESPONSE);
        for (int i = 0; i < response.size(); i++) {
            VariableBinding vb = response.get(i);
            String oid = vb.getOid().toDottedString();
            if (request.getType() == PDU.GET) {
                vb.setVariable(read(oid));
            } else if (WAKE.equals(oid) || CANCEL.equals(oid)) {
                written.put(oid, vb.getVariable());
            } else {
                response.setErrorStatus(PDU.notWritable);
                response.setErrorIndex(i + 1);
            }
        }
        event.setProcessed(true);
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
                    event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
                    event.getStateReference(), new StatusInformation());
        } catch (MessageException ignored) {
            // the manager has gone; nothing to answer
        }
    }
}
