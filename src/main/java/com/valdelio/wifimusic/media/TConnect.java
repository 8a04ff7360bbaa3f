/*
 * Holds one TCP connection to port 48898 on the host given as a string, and writes audio chunks to
 * it. transmitData opens the socket on demand, counts consecutive failures in errorTime, and posts
 * NETWORK_LOST with the address through the handler once too many failures have occurred. connect,
 * reconnect and close replace or drop the socket under the object's lock, and close leaves
 * outputStream null so that the next write reconnects.
 */
package com.valdelio.wifimusic.media;

import android.os.Handler;
import android.util.Log;

import com.valdelio.wifimusic.PlayerDataTCP;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TConnect {
    private static final String TAG = "TConnect";

    public static final int COMPLETED_OK = 1;
    public static final int COMPLETED_NOK = 2;
    public static final int COMPLETED_CLOSED = 3;
    private String ip;
    private Socket socket;
    private BufferedOutputStream outputStream;

    private Handler hTcpCtrl;
    /**
     * Counts consecutive failures, from failed connects as well as failed writes. Only a
     * successful write resets it.
     */
    public int errorTime;

    /**
     * Resolved from ip on each connect attempt. It stays null until a resolution succeeds and is
     * the value sent with NETWORK_LOST.
     */
    InetAddress addr;

    public TConnect(String ip, Handler handler) {
        super();
        this.ip = ip;
        hTcpCtrl = handler;
        errorTime = 0;
    }

    public int transmitData(byte data[], int offset, int count) {
        // After two consecutive failures it stops trying and posts NETWORK_LOST with the address on
        // every call. Only a successful write resets the count.
        if (errorTime > 1) {
            hTcpCtrl.sendMessage(hTcpCtrl.obtainMessage(PlayerDataTCP.NETWORK_LOST, addr));
            return COMPLETED_NOK;
        }

        synchronized (this) {
            // A null stream means the connection was never opened or has been closed, so a
            // connection is attempted before writing.
            if (outputStream == null) {
                try {
                    socket = new Socket();
                    addr = InetAddress.getByName(ip);
                    // Each attempt can block for up to 5000 ms.
                    socket.connect(new InetSocketAddress(ip, 48898), 5000);
                    outputStream = new BufferedOutputStream(socket.getOutputStream());
                } catch (Exception e) {
                    e.printStackTrace();
                    errorTime++;
                }

                // A failed connect returns without writing. Two such failures in a row cause the
                // early NETWORK_LOST exit on later calls.
                if (outputStream == null) {
                    return COMPLETED_NOK;
                }
            }
        }

        try {
            outputStream.write(data, offset, count);
            outputStream.flush();
            errorTime = 0;
        } catch (Exception e) {
            errorTime++;
            // Closing after a failed write clears outputStream, so the next call tries a fresh
            // connection.
            close();
            e.printStackTrace();
        }

        // COMPLETED_OK is returned after a failed write as well; the failure shows up only in
        // errorTime.
        return COMPLETED_OK;
    }

    public void connect() {
        synchronized (this) {
            try {
                socket = new Socket();
                addr = InetAddress.getByName(ip);
                socket.connect(new InetSocketAddress(ip, 48898), 5000);
                outputStream = new BufferedOutputStream(socket.getOutputStream());
            } catch (Exception e) {
                errorTime++;
                e.printStackTrace();
            }
        }
    }

    public void reconnect() {
        synchronized (this) {
            // The old socket is closed before it is replaced, so the earlier connection does not
            // stay open.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            try {
                socket = new Socket();
                addr = InetAddress.getByName(ip);
                socket.connect(new InetSocketAddress(ip, 48898), 5000);
                outputStream = new BufferedOutputStream(socket.getOutputStream());
            } catch (Exception e) {
                errorTime++;
                e.printStackTrace();
            }
        }
    }

    public void close() {
        synchronized (this) {
            if (socket != null) {
                try {
                    socket.close();
                    // socket is cleared only if close() succeeds, but outputStream is always
                    // cleared below.
                    socket = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            outputStream = null;
        }

        Log.d(TAG, "connection is closed.");

    }


}
