/*
 * Queues command packets onto a background HandlerThread and handles them one at a time: each
 * opens a socket on the fixed port, sends the payload to every address, collects replies until all
 * have answered or a receive times out, then closes the socket. Progress reaches the package's
 * hProc as UDPSEND, then one UDPDATA per reply or one UDPTIMEOUT per unanswered address, with
 * usrData and id in arg1 and arg2. nowPgk holds the package in progress for send and waitFeedBack.
 */
package com.valdelio.udpserver;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.valdelio.wifimusic.MusicActivity;
import com.valdelio.wifimusic.R;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;

public class UDPServer {

	private static final String TAG = "UDPConnection";

	private static final int UDP_PORT = 48899;

	private int timeOut = 1500;

	public static final int UDPSEND = 0, UDPDATA = 1, UDPTIMEOUT = 2,
			UDPFAIL = 3;

	Handler hSender;
	byte[] sData = new byte[256];
	HandlerThread hThread = new HandlerThread("UDPServer");
	DatagramSocket socket = null;

	UDPSendPackage nowPgk;

	public UDPServer() {
		hThread.start();
		hSender = new Handler(hThread.getLooper()) {
			public void handleMessage(android.os.Message msg) {

				// If the port cannot be bound, the package is dropped after the port-busy message
				// and hProc gets nothing.
				if (socket == null)
					try {
						socket = new DatagramSocket(UDP_PORT);
					} catch (SocketException e) {
						socket = null;
						MusicActivity.msg.showMessage(R.string.lbPortBusy);
						return;
					}

				nowPgk = (UDPSendPackage) msg.obj;
				nowPgk.hProc.sendMessage(nowPgk.hProc.obtainMessage(UDPSEND,
						nowPgk));

				try {
					socket.setBroadcast(msg.what == UDPSendPackage.ID_SEARCH);
				} catch (SocketException e) {
					e.printStackTrace();
				}

				// A failed send removes its address from nowPgk.ips, so the loop runs over a copy.
				for (InetAddress ip : new ArrayList<InetAddress>(nowPgk.ips)) {
					send(nowPgk.data, ip);
				}

				// ID_STOP_PLAY waits 4000 ms per receive and every other package 1500 ms.
				timeOut = nowPgk.id == UDPSendPackage.ID_STOP_PLAY ? 4000
						: 1500;
                //获取回执信息
				waitFeedBack(nowPgk.ips.size(),
						msg.what == UDPSendPackage.ID_SEARCH);

				nowPgk = null;
				if (socket != null) {
					socket.close();
					socket = null;
				}
			}
		};

	}

	/**
	 * Builds a 15-byte frame: a fixed 10-byte header, the level scaled from 0..100 to 0..4095
	 * written twice high byte first, and a check byte. For val 50, d is 2047 and bytes 10..13 are
	 * 0x07 0xFF 0x07 0xFF.
	 */
	public static byte[] packageCmd(int val) {
		byte bData[] = new byte[15];
		bData[0] = 0x44;
		bData[1] = 0x41;
		bData[2] = 0x54;
		bData[3] = 0x41;
		bData[4] = 0x20;
		bData[5] = 0x55;
		bData[6] = (byte) 0xaa;
		bData[7] = 0x04;
		bData[8] = 0x0a;
		bData[9] = 0x06;
		//0~100
		int d = val * 4095 / 100;
		bData[10] = (byte) ((d >> 8) & 0x0ff);
		bData[11] = (byte) (d & 0x0ff);
		bData[12] = bData[10];
		bData[13] = bData[11];
		// Bytes add as signed values, so 0xFF counts as -1: for val 50 the sum is 7+20-1+7-1 = 32
		// and the stored byte is -32, 0xE0.
		int sum = bData[10] + 20 + bData[11] + bData[12] + bData[13];
		sum = 0 - sum;
		bData[14] = (byte) sum;
		return bData;
	}

	public void sendPackage(int id, Handler hProc, byte[] data, int usrData,
			ArrayList<InetAddress> ips) {
		UDPSendPackage send = new UDPSendPackage(id, hProc, data, UDP_PORT,
				usrData, ips);
		Message msg = new Message();
		msg.what = id;
		msg.obj = send;
		hSender.sendMessage(msg);
	}

	public void sendPackage(int id, Handler hProc, byte[] data, int usrData,
			ArrayList<InetAddress> ips, int delay) {
		UDPSendPackage send = new UDPSendPackage(id, hProc, data, UDP_PORT,
				usrData, ips);
		Message msg = new Message();
		msg.what = id;
		msg.obj = send;
		hSender.sendMessageDelayed(msg, delay);
	}

	/**
	 * Removes queued or delayed packages with this id, since messages are posted with what set to
	 * the id; a package already running is not affected.
	 */
	public void remvePackage(int id) {
		hSender.removeMessages(id);
	}

	public void setTimceOut(int timeOut) {
		this.timeOut = timeOut;
	}

	byte[] cloneByte(byte[] data, int len) {
		byte[] res = new byte[len];
		for (int i = 0; i < len; i++)
			res[i] = data[i];
		return res;
	}

	void waitFeedBack(int pkgNum, boolean boadCast) {
		try {

			DatagramPacket revPacket = new DatagramPacket(this.sData,
					this.sData.length);

			// In broadcast mode addresses are never removed, so the loop ends only when a receive
			// times out or fails, and the catch then reports every address in ips as timed out.
			while (nowPgk.ips.size() > 0 || boadCast) {
				revPacket.setLength(this.sData.length);
				socket.setSoTimeout(timeOut);
				socket.receive(revPacket);

				int len = revPacket.getLength();
				if (len > 0) {
					InetAddress addr = revPacket.getAddress();
					if (!boadCast) {
						// A datagram from an unlisted address, or a second one from an address
						// that already answered, is skipped and the next receive starts a fresh
						// timeout.
						if (!nowPgk.ips.remove(addr)) { // 去掉无效回执
							continue;
						}
					}

					UDPRevPackage rev = new UDPRevPackage();
					rev.net = addr;
					// Copies the bytes because sData is reused by the next receive.
					rev.fback = cloneByte(sData, len);
					Message msg = nowPgk.hProc.obtainMessage(UDPDATA, nowPgk.usrData, nowPgk.id, rev);
					nowPgk.hProc.sendMessage(msg);

				} else { //包不对的情况下
					for (int i = 0; i < nowPgk.ips.size(); i++) {
						Message msg = nowPgk.hProc.obtainMessage(UDPTIMEOUT, nowPgk.usrData,
								nowPgk.id, nowPgk.ips.get(i));
						nowPgk.hProc.sendMessage(msg);
					}
					return;
				}
			}

		} catch (Exception e) {
			if (nowPgk != null) { //局域网超时
				for (int i = 0; i < nowPgk.ips.size(); i++) {
					Message msg = nowPgk.hProc.obtainMessage(UDPTIMEOUT, nowPgk.usrData, 
							nowPgk.id, nowPgk.ips.get(i));
					nowPgk.hProc.sendMessage(msg);
				}
			}
		}
	}

	private synchronized boolean send(byte[] data, InetAddress addr) {
		
		boolean result = false;
		try {
			DatagramPacket packet = new DatagramPacket(data, 0, data.length,
					addr, nowPgk.port);
			Log.v("PlayerACT",data.toString());
			socket.send(packet);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (socket != null)
					socket.close();
			} finally {
				// With the socket nulled, the remaining sends in the same loop also fail, each
				// removing its address and reporting UDPTIMEOUT once.
				socket = null;
			}
			if (nowPgk != null) {
				if (nowPgk.ips.remove(addr)) {
					Message msg = nowPgk.hProc.obtainMessage(UDPTIMEOUT,
							nowPgk.usrData, nowPgk.id, addr);
					nowPgk.hProc.sendMessage(msg);
				}
			}
		}
		return result;
	}
}
