/*
 * Describes one queued UDP command: id, payload, port and target addresses, plus the handler and
 * usrData used for progress messages.
 */
package com.valdelio.udpserver;

import android.os.Handler;

import java.net.InetAddress;
import java.util.ArrayList;

public class UDPSendPackage {
	public static int ID_NULL_PLAY = 11, ID_SEND_PLAY = 10,
			ID_START_PLAY = 9, ID_STOP_PLAY = 8, ID_SAMPLE_PLAY = 7,
			ID_VOLM_PLAY = 6, ID_SEARCH = 5, ID_VOLM = 4, ID_GPIO = 3,
			ID_START = 2, ID_STOP = 1;

	public int id;
	public int usrData;
	public Handler hProc;
	public byte[] data;
	public int port;
	/**
	 * Stored by reference; UDPServer removes each address from this list as it replies or fails.
	 */
	public ArrayList<InetAddress> ips;

	public UDPSendPackage(int id, Handler hProc, byte[] data, int port,
			int usrData, ArrayList<InetAddress> ips) {
		this.data = data;
		this.id = id;
		this.usrData = usrData;
		this.ips = ips;
		this.port = port;
		this.hProc = hProc;
	}

}
