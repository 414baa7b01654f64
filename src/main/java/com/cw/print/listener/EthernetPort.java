package com.cw.print.listener;

import android.os.Handler;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

/**
 * Class to handle a Ethernet connection over LAN (Local Area Network)
 */
public class EthernetPort {
    private String mIp = null;
    private int mPortNumber = 0;
    private int mPrinterId = 0;
    private ConnectThread mConnectThread = null;
    private ConnectedThread mConnectedThread = null;
    private ConnectListener listener = null;
    /**
     * This handler is bound to the looper of the thread that constructs the port, so construction
     * must happen on a thread with a Looper. Every state callback runs on that thread.
     */
    private Handler handler = new Handler();
    /* Constant that indicates status : connection state */
    /** Initial state */
    public static final int STATE_NONE = 0;
    /** Port is currently listening */
    public static final int STATE_LISTEN = 1;
    /** Port is initiating a connection */
    public static final int STATE_CONNECTING = 2;
    /** Port has been connected to a device */
    public static final int STATE_CONNECTED = 3;
    /** Port has an invalid connection */
    public static final int STATE_INVALID_PRINTER = 4;
    /** Port has a valid connection */
    public static final int STATE_VALID_PRINTER = 5;

    /**
     * The code here sets only STATE_NONE, STATE_CONNECTING and STATE_CONNECTED.
     * writeDataImmediately sends only in STATE_CONNECTED.
     */
    private int mState;

    /* Debug */
    private static final String DEBUG_TAG = "EthernetService";

    /*
     * EthernetService This constructor initializes a empty Ethernet object
     * 
     * @param ip IP address(id) of Ethernet device
     * 
     * @param PortNum port number of Ethernet device
     */
    public EthernetPort(int id, String ip, int PortNum,
                        ConnectListener listener) {
        mState = STATE_NONE;
        mPortNumber = PortNum;
        mIp = ip;
        mPrinterId = id;
        this.listener = listener;

    }

    /**
     * setState
     * 
     * Sets the current connection state.
     * 
     * state new state
     */
    synchronized protected void setState(int state) {
        Log.d("GpPort", "setState() " + mState + " -> " + state);
        Log.d("GpPort", "PrinterId() " + mPrinterId + " -> " + mPrinterId);
        mState = state;
            // Each change is reported with the state it set, even when a later change follows quickly.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    listener.connectState(mPrinterId, state);
                }
            });
    }

    /**
     * getState
     * 
     * Returns the current connection state.
     * 
     * @return int the current state
     */
    protected int getState() {
        return mState;
    }

    /**
     * connect
     * 
     * Start the ConnectThread to initiate a connection to a remote device.
     */
    synchronized public void connect() {
        // Any earlier attempt or live connection is cancelled first, so at most one socket belongs
        // to this port.
        Log.d(DEBUG_TAG, "connect to Ip :" + mIp + " Port: " + mPortNumber);
        /* Cancel any thread attempting to make a connection */
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        /* Cancel any thread currently running a connection */
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        /* Start the thread to connect with the given device */
        mConnectThread = new ConnectThread(mIp, mPortNumber);
        mConnectThread.start();
        // A failing ConnectThread calls setState and stop, which lock this port too. They wait
        // until this method returns, so STATE_CONNECTING is posted before STATE_NONE.
        setState(STATE_CONNECTING);
    }

    /**
     * connected
     * 
     * @param socket
     *            from the ConnectThread that is managed.
     * @param ip
     *            IP address of the connected device.
     * 
     *            Start the ConnectedThread to begin managing a Ethernet
     *            connection.
     */
    synchronized public void connected(Socket socket, String ip) {
        // No state change happens here. STATE_CONNECTED is set only once the ConnectedThread
        // starts running.
        Log.d(DEBUG_TAG, "connected");



        /*
         * Cancel the thread that completed the connection
         */
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        /*
         * Cancel any thread currently running a connection
         */
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        /*
         * Start the thread to manage the connection and perform transmissions
         */
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();


    }

    /**
     * stop
     * 
     * Stop all threads.
     */
    synchronized public void stop() {
        Log.d(DEBUG_TAG, "stop");
        // The state goes to NONE before the threads are cancelled, and a failed cancel may post
        // NONE again.
        setState(STATE_NONE);
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

    }

    /**
     * writeDataImmediately
     * 
     * @param filePath
     *            path of the file whose content is sent to the printer
     * @return 0 if not connected or sent, -1 on a write error or a missing file, -2 without a socket
     */
    public int writeDataImmediately(String filePath) {
        // Until ConnectedThread.run has set STATE_CONNECTED, this returns 0, the same value as a
        // successful send.
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED)
                return 0;
            r = mConnectedThread;
        }
        return r.writeDataImmediately(filePath);
    }

    /**
     * ConnectThread
     * 
     * This thread runs while attempting to make an outgoing connection with a
     * device. It runs straight through; the connection either succeeds or
     * fails.
     */
    private class ConnectThread extends Thread {
        private String mmIp = null;
        /**
         * The socket starts unconnected. cancel closes it, and after a successful connect it is
         * the socket handed to ConnectedThread.
         */
        private Socket mmSocket = new Socket();
        InetAddress mmIpAddress;
        SocketAddress mmRemoteAddr;

        /**
         * connectThread
         * 
         * Connect to remote device
         * 
         * @param ip
         *            IP address of remote device to which the connection is to
         *            be made
         * @param PortNum
         *            port number of remote device to which the connection is
         *            to be made
         */
        public ConnectThread(String ip, int PortNum) {
            try {
                // getByName may do a DNS lookup on the thread that calls connect. On failure,
                // mmRemoteAddr stays null.
                mmIpAddress = Inet4Address.getByName(ip);
                mmRemoteAddr = new InetSocketAddress(mmIpAddress, PortNum);

                mmIp = ip;
            } catch (UnknownHostException e) {
                Log.e(DEBUG_TAG, "IpAddress is invalid", e);
                setState(STATE_NONE);
            }
        }

        public void run() {
            Log.i(DEBUG_TAG, "BEGIN mConnectThread");
            setName("ConnectThread");

            /* Make a connection to the Socket */
            try {
                /* This is a blocking call and will only return on a successful connection or an exception */
                mmSocket.connect(mmRemoteAddr, 4000);
            } catch (IOException | IllegalArgumentException e) {
                setState(STATE_NONE);

                // Close the socket
                try {
                    mmSocket.close();
                } catch (IOException e2) {
                    Log.e(DEBUG_TAG,
                          "unable to close() socket during connection failure",
                          e2);
                }
                // stop cancels this thread too, and closing the already closed socket again has no
                // effect.
                EthernetPort.this.stop();
                return;
            }


            /* Reset the ConnectThread */
            synchronized (EthernetPort.this) {
                // A later connect or stop has cancelled this attempt and closed its socket.
                if (mConnectThread != this)
                    return;
                // This is cleared before connected runs so that connected does not cancel this
                // thread, which would close the socket being handed over.
                mConnectThread = null;
            }
            /* Start the connected thread */
            connected(mmSocket, mmIp);
        }

        public void cancel() {

            try {
                mmSocket.close();

            } catch (IOException e) {
                Log.e(DEBUG_TAG, "close() of connect socket failed", e);
                setState(STATE_NONE);
            }
        }
    }

    /**
     * ConnectedThread
     * 
     * This thread runs during a connection with a remote device. It handles all
     * incoming and outgoing transmissions.
     */
    private class ConnectedThread extends Thread {
        private Socket mmSocket;
        private final InputStream mmInStream;
        private OutputStream mmOutStream;
        /* Set to stop the loop of the connected thread */
        private volatile boolean mClosePort;

        /**
         * connectedThread
         * 
         * Initializes input and outut streams for the connection
         * 
         * @param socket
         */
        public ConnectedThread(Socket socket) {
            Log.d(DEBUG_TAG, "create ConnectedThread");
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the Socket input and output streams
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();

            } catch (IOException e) {
                Log.e(DEBUG_TAG, "temp sockets not created", e);
                // This only reposts the current state. The streams stay null, and
                // writeDataImmediately then returns -2.
                setState(mState);
            }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;

        }

        public void run() {
            Log.i(DEBUG_TAG, "BEGIN mConnectedThread");
            // This is the only place STATE_CONNECTED is set, and it is posted from this thread.
            setState(STATE_CONNECTED);
            /* Wait until the port is closed */
            while (true) {
                if (mClosePort)
                    break;
            }
            Log.d(DEBUG_TAG, "Closing ethernet work");
        }



        public void cancel() {
            try {
                // The flag is set first so the run loop ends even if flush or close throws.
                mClosePort = true;
                mmOutStream.flush();
                mmSocket.close();

            } catch (IOException e) {
                setState(STATE_NONE);
            }
        }

        /**
         * Returns -2 without a socket or stream, -1 on a write error or a missing file, and 0
         * otherwise.
         */
        public int writeDataImmediately(String filePath) {
            Log.e("PrintDebug", "打印" + filePath);
            if (mmSocket == null || mmOutStream == null) {
                return -2;
            }
            try (FileInputStream fin = new FileInputStream(filePath)) {
                if (mmSocket.isClosed() && !mClosePort) {
                    // The last file's job ended with its socket, so this file opens a new one.
                    Socket socket = new Socket();
                    socket.connect(mmSocket.getRemoteSocketAddress(), 4000);
                    mmSocket = socket;
                    mmOutStream = socket.getOutputStream();
                }
                int readLen = 0;
                byte[] buff = new byte[1024];
                // The file is sent in chunks of up to 1024 bytes, so a 2500-byte file takes writes
                // of 1024, 1024 and 452 bytes.
                while ((readLen = fin.read(buff, 0, 1024)) != -1) {
                    mmOutStream.write(buff, 0, readLen);
                }
                // Closing a socket's output stream closes the socket as well. This ends the job, and
                // the next file opens a new connection.
                mmOutStream.close();
                fin.close();
                Log.e("PrintDebug", "打印完成");

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return -1;
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(DEBUG_TAG,"Exception occured while sending data immediately: " +
                                 e.getMessage());

            return -1;
            }
            return 0;

        }
    }

}
