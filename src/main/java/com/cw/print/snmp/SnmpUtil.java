/*
 * Sends SNMP v2c get and set requests to one address from worker threads and returns get results
 * on the handler's thread. getPDU and setPDU each start a thread that calls initComm, which
 * reparses addr and opens the shared transport once, and then sendPDU, which blocks until a reply
 * or a timeout. For a get, readResponse joins the returned values and, on the handler thread,
 * converts them by request type and calls the matching SnmpListener method. A failed or unanswered
 * get fires no callback.
 */
package com.cw.print.snmp;

import android.os.Handler;
import android.util.Log;

import com.cw.print.listener.SnmpListener;
import com.cw.print.print.PrintIml;

import java.io.IOException;
import java.util.Vector;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpUtil {
    private Snmp snmp = null;
    private Address targetAddress = null;
    private PrintIml iml;
    /**
     * new Handler() binds to the Looper of the thread that builds this SnmpUtil, so every listener
     * callback runs on that thread.
     */
    private Handler handler = new Handler();
    private SnmpListener snmpListener;
    /**
     * response, operatorType and snmpListener are shared across requests. readResponse routes
     * each reply by the type and listener of its own getPDU call, which it takes as parameters.
     */
    int response = -1;
    private String addr;

    public SnmpUtil(String addr) {
        this.addr = addr;
    }

    public void setAddr(String ipAddress) {
        this.addr = ipAddress;
    }

    // 初始化
    public synchronized void initComm() {
        Log.e("PrintDebug", "address===" + addr);
        // This parse runs on every request, so a new setAddr takes effect on the next get or set.
        // The UDP transport is opened by the first call and serves every later request.
        targetAddress = GenericAddress.parse(addr);
        // If creating the transport threw, snmp stays null and the next call tries again.
        if (snmp != null) {
            return;
        }
        TransportMapping<UdpAddress> transport;
        try {
            transport = new DefaultUdpTransportMapping();
            snmp = new Snmp(transport);
            transport.listen();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    // 发送PDU
    public ResponseEvent sendPDU(PDU pdu) {
        // With a 1500 ms timeout and 2 retries, an unanswered request blocks for about 3 × 1500 =
        // 4500 ms before send returns an event with a null response.
        CommunityTarget target = new CommunityTarget();
        target.setCommunity(new OctetString("public"));
        target.setAddress(targetAddress);
        target.setRetries(2);
        target.setTimeout(1500);
        target.setVersion(SnmpConstants.version2c);
        ResponseEvent response = null;
        try {
            response = snmp.send(pdu, target);
            Log.e("PrintDebug", String.valueOf(response.getResponse()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;

    }

    // set请求
    public void setPDU(final String oid, final int num) {
        // The reply to the set is discarded, so callers never learn whether num was accepted.
        new Thread(new Runnable() {

            @Override
            public void run() {
                initComm();
                PDU pdu = new PDU();
                pdu.add(new VariableBinding(new OID(oid), new Integer32(num)));
                pdu.setType(PDU.SET);
                sendPDU(pdu);
            }

        }).start();
    }

    // get请求
    private int operatorType;

    public void getPDU(final int oper, final String oid, final SnmpListener snmpListener) {
        response = -1;
        this.operatorType = oper;
        this.snmpListener = snmpListener;
        new Thread(new Runnable() {

            @Override
            public void run() {
                initComm();
                PDU pdu = new PDU();
                pdu.add(new VariableBinding(new OID(oid)));
                pdu.setType(PDU.GET);
                readResponse(sendPDU(pdu), oper, snmpListener);

            }

        }).start();
    }

    public void readResponse(ResponseEvent event, final int operatorType, final SnmpListener snmpListener) {
        final StringBuffer buffer = new StringBuffer();
        // A null event (send threw) or a null response (timeout) skips the post, so the listener
        // hears nothing for that request.
        if (event != null && event.getResponse() != null) {
            Vector<? extends VariableBinding> vbvector = event
                    .getResponse().getVariableBindings();
            // Each get asks for one OID, so normally one value lands in buffer; several values
            // would be joined without a separator.
            for (int i = 0; i < vbvector.size(); i++) {
                VariableBinding vb = vbvector.elementAt(i);

                Log.e("PrintDebug", vb.getOid() + ":" + vb.getVariable());
                buffer.append(vb.getVariable());
            }

            handler.post(new Runnable() {

                @Override
                public void run() {
                    // Every type but 2 expects a decimal integer. Any other text, such as
                    // noSuchObject, is dropped like a missing reply.
                    if (operatorType != PrintIml.GET_ERRORMSG && !buffer.toString().matches("-?\\d+")) {
                        return;
                    }
                    if (operatorType == PrintIml.GET_PRINTED_COUNT) {
                        // A value outside int range, such as 3000000000, passes the digit check
                        // but makes parseInt throw on the handler thread.
                        response = Integer.parseInt(buffer.toString());
                        snmpListener.getPrintNum(response);
                    } else if (operatorType == PrintIml.GET_DEVICE_STATUS) {
                        response = Integer.parseInt(buffer.toString());
                        snmpListener.getDeviceStatus(response);
                    } else if (operatorType == PrintIml.GET_ERRORMSG) {// errormessage
                        // The reply is compared as text: "@" or "`" gives 1, "10" gives 2, "04"
                        // gives 3, and anything else, including an empty buffer, gives 0. A reply
                        // of "10" therefore calls getErrorMsg(2).
                        if ("@".equals(buffer.toString()) || "`".equals(buffer.toString())) {
                            response = 1;
                        } else if ("10".equals(buffer.toString())) {
                            response = 2;
                        } else if ("04".equals(buffer.toString())) {
                            response = 3;
                        } else {
                            response = 0;
                        }
                        snmpListener.getErrorMsg(response);
                    } else if (operatorType == PrintIml.GET_PRINT_STATUS) {// 打印状态
                        response = Integer.parseInt(buffer.toString());
                        snmpListener.getErrorMsg(response);
                    } else if (operatorType == PrintIml.GET_TONER_PRESENT) {// 碳粉量
                        response = Integer.parseInt(buffer.toString());
                        snmpListener.getTONERPercent(response);
                    } else if (operatorType == PrintIml.GET_PRINTJOB_ID) {
                        response = Integer.parseInt(buffer.toString());
                        // getPrintJobId has an empty default body, so a listener that does not
                        // override it ignores the job id.
                        snmpListener.getPrintJobId(response);
                    }
                }
            });
        }
    }
}
