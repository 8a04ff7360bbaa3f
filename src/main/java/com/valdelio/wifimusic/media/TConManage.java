package com.valdelio.wifimusic.media;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.valdelio.wifimusic.PlayerDataTCP;

import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Sends one audio stream to every TConnect. Failures on one connection do not affect the others or
 * the return value.
 */
public class TConManage {
    private static final String TAG = "TCPConnection";
    public static final int COMPLETED_OK = 1;
    public static HandlerThread thread = new HandlerThread("check tcp");
    private Handler hTcpCtrl;
    ArrayList<TConnect> cons;

    public int errorTime;

    public TConManage(Handler handler) {
        hTcpCtrl = handler;
        cons = new ArrayList<TConnect>();
    }

    public boolean setIPPort(String buf) {

        // Addresses are split on commas or spaces, and every token but an empty one becomes a
        // connection, as in getIps: "a, b" yields "a" and "b".
        String[] ips = buf.split("[, ]");

        // Existing connections are closed before being replaced.
        synchronized (cons) {
            for (int i = 0; i < cons.size(); i++) {
                cons.get(i).close();
            }
            cons.clear();

            for (int i = 0; i < ips.length; i++) {
                if (ips[i].isEmpty()) continue;
                cons.add(new TConnect(ips[i], hTcpCtrl));
            }
        }

        return true;
    }

    public synchronized int transmitData(byte data[], int offset, int count) {
        // Sends to a copy taken under the lock of setIPPort and close, which may change cons
        // meanwhile; a write is not held up by them, nor they by it.
        ArrayList<TConnect> list;
        synchronized (cons) {
            list = new ArrayList<TConnect>(cons);
        }
        for (int i = 0; i < list.size(); i++) {
            list.get(i).transmitData(data, offset, count);
        }

        // Always reports success, whatever each connection returned.
        return COMPLETED_OK;
    }


    public void initConnects() {
        if (cons.size() == 0) {
            Log.v(TAG, "cons.size()==0");

            return;
        }

        for (int i = 0; i < cons.size(); i++) {
            cons.get(i).connect();
        }

        // CONNECT_SUCC is posted after every connect attempt has finished, whether it succeeded or
        // not. Each attempt can block up to 5 s.
        hTcpCtrl.sendMessage(hTcpCtrl.obtainMessage(PlayerDataTCP.CONNECT_SUCC, null));
    }

    public void reConnects() {
        if (cons.size() == 0) {
            Log.v(TAG, "cons.size()==0");

            return;
        }


        for (int i = 0; i < cons.size(); i++) {
            cons.get(i).reconnect();
        }

    }

    public void close() {
        synchronized (cons) {
            for (int i = 0; i < cons.size(); i++) {
                cons.get(i).close();
            }
            cons.clear();
        }
    }

    public void close(InetAddress addr) {
        synchronized (cons) {
            for (int i = 0; i < cons.size(); i++) {
                // addr is null in a connection whose host never resolved.
                if (addr.equals(cons.get(i).addr)) {
                    cons.get(i).close();
                    // Only the first connection with a matching address is removed.
                    cons.remove(i);
                    break;
                }
            }
        }

        Log.d(TAG, "connection is closed.");
    }
}
