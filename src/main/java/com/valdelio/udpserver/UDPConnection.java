/*
 * Sends one UDP datagram per call and hands the single reply, or a failure marker, to the subclass
 * through onResponse. send transmits and starts a QUdpReadThread, which waits up to timeOut for
 * one reply, closes the socket and posts the outcome to the Handler. The static state flag is
 * shared by all instances and stays RUNNING from send until the reply, timeout or send failure;
 * checkBusy reports it.
 */
package com.valdelio.udpserver;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valdelio.wifimusic.MusicActivity;
import com.valdelio.wifimusic.R;
import com.valdelio.wifimusic.Utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public abstract class UDPConnection {

	private static final String MSG = "MSG";

	private static final String TAG = "UDPConnection";

	private int timeOut = 4000;

	private int port;

	private String ip;

	public static final int REVDATA = 1;

	public static final int REVNULL = 0;

	public static final int SENDFAIL = 2;

	public static final int TIMEOUT = 3;

	public static final int RUNNING = 1;

	public static final int IDLE = 0;

	public static int state = IDLE;

	/**
	 * Returns true while any instance's exchange is in progress; when msg is true it also shows
	 * the device-busy message.
	 */
	public static boolean checkBusy(boolean msg) {
		if (state == RUNNING && msg)
			MusicActivity.msg.showMessage(R.string.lbDevBusy);
		return state == RUNNING;
	}

	private Handler handler;

	public UDPConnection(String ip, int port) {
		this.port = port;
		this.ip = ip;
		// Built with no Looper argument, so it binds to the constructing thread's Looper, which
		// must exist, and onResponse runs on that thread.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what == REVNULL)
					onResponse("");
				else if (msg.what == SENDFAIL)
					onResponse(Utils.SEND_FAIL);
				else if (msg.what == TIMEOUT)
					onResponse(Utils.TIME_OUT);
				else
					onResponse(msg.obj.toString());

			}
		};
	}

	public void setTimceOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public synchronized boolean send(String msg) {
		return send(msg.getBytes());
	}

	public synchronized boolean send(byte[] data) {
		state = RUNNING;
		Log.d("",
				String.format("Send udp socket to %s:%d.", this.ip, this.port));
		DatagramSocket socket = null;
		boolean result = false;
		try {
			// Binds the local socket to the same port number as the destination, so a reply sent
			// back to the source port arrives on this socket.
			socket = new DatagramSocket(this.port);
			DatagramPacket packet = new DatagramPacket(data, 0, data.length,
					InetAddress.getByName(this.ip), this.port);
			socket.send(packet);
			new QUdpReadThread(handler, socket).start();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			// If the socket constructor itself threw, socket is null and the inner catch absorbs
			// the failed close.
			try {
				socket.close();
			} catch (Exception ee) {
			}
			state = IDLE;
			handler.sendEmptyMessage(SENDFAIL);
		}
		return result;
	}

	class QUdpReadThread extends Thread {
		Handler hOptMsg;
		byte[] sData;
		int cmdInx = 0;
		boolean cmdStart = false;
		DatagramSocket socket = null;

		public QUdpReadThread(Handler hmsg, DatagramSocket socket) {
			this.hOptMsg = hmsg;
			this.sData = new byte[256];
			this.socket = socket;
		}

		public void run() {
			if (socket == null) {

				state = IDLE;
				return;
			}

			try {

				DatagramPacket revPacket = new DatagramPacket(this.sData,
						this.sData.length);
				revPacket.setLength(this.sData.length);

				// timeOut is read when the thread runs; a reply longer than the 256-byte buffer is
				// cut to that length.
				this.socket.setSoTimeout(timeOut);
				this.socket.receive(revPacket);

				int len = revPacket.getLength();
				if (len > 0) {
					String rev = new String(sData, 0, len);
					Message msg = new Message();
					msg.obj = rev;
					msg.what = REVDATA;
					hOptMsg.sendMessage(msg);
				} else {
					hOptMsg.sendEmptyMessage(TIMEOUT);
				}
				socket.close();
				state = IDLE;
			} catch (Exception e) {

				try {
					socket.close();
				} catch (Exception ee) {
				}
				state = IDLE;
				hOptMsg.sendEmptyMessage(TIMEOUT);
			}
		}

		/**
		 * Closing the socket makes the blocked receive throw, which ends run with a TIMEOUT
		 * message.
		 */
		public void abortRead() {
			if (socket != null) {
				socket.close();
			}
		}

	}

	public abstract void onResponse(String response);

}
