/*
 * One received reply: its copied bytes and its sender address.
 */
package com.valdelio.udpserver;

import java.net.InetAddress;

public class UDPRevPackage {
	public byte[] fback;
	public InetAddress net;
}
