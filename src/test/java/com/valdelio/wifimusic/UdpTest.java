/*
 * Exercises the two UDP paths against the speaker at the speaker.ip property and against NOBODY,
 * an address on the same subnet that answers nothing. UDPConnection reports through onResponse,
 * with TIME_OUT when no reply comes. UDPServer posts messages to a Handler on the main looper: a
 * send message, then either a data message or a timeout message. TestApp.until keeps the main
 * looper running while the test waits, because handler messages are only handled while it runs.
 */
package com.valdelio.wifimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valdelio.udpserver.UDPConnection;
import com.valdelio.udpserver.UDPRevPackage;
import com.valdelio.udpserver.UDPSendPackage;
import com.valdelio.udpserver.UDPServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The UDP calls offered to other code, against the speaker stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UdpTest {
	static final String SPEAKER = TestApp.SPEAKER;
	/** An address of the speaker's subnet with no host. */
	static final String NOBODY = SPEAKER.replaceAll("\\d+$", "99");

	/** A caller's subclass that keeps the responses. */
	static class Command extends UDPConnection {
		/**
		 * Filled by onResponse and read by the test's until conditions.
		 */
		List<String> responses = new ArrayList<String>();

		Command(String ip) {
			// Every Command talks to port 48899 of the given ip.
			super(ip, 48899);
		}

		@Override
		public void onResponse(String response) {
			responses.add(response);
		}
	}

	@Test
	public void connectionSendsATextCommandAndAnswersThroughOnResponse() throws Exception {
		final Command speaker = new Command(SPEAKER);
		// send returns true even for NOBODY below, so it reports only that the command went out;
		// the answer arrives later through onResponse.
		assertTrue(speaker.send(Utils.SOUND_START));
		assertTrue(TestApp.until(() -> !speaker.responses.isEmpty(), 5000));
		assertEquals(Arrays.asList(Utils.SOUND_OK), speaker.responses);

		final Command nobody = new Command(NOBODY);
		// Shortens the wait so the TIME_OUT response comes well inside the 5000 ms limit.
		nobody.setTimceOut(500);
		assertTrue(nobody.send(Utils.SOUND_START));
		assertTrue(TestApp.until(() -> !nobody.responses.isEmpty(), 5000));
		assertEquals(Arrays.asList(Utils.TIME_OUT), nobody.responses);
	}

	@Test
	public void serverReportsSendReplyAndTimeoutToTheHandler() throws Exception {
		final List<Message> got = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copies the message, because the looper recycles msg once handleMessage returns.
				got.add(Message.obtain(msg));
			}
		};
		UDPServer server = new UDPServer();
		ArrayList<InetAddress> ips = new ArrayList<InetAddress>();
		ips.add(InetAddress.getByName(SPEAKER));
		// The 7 comes back as arg1 of the reply so replies can be matched to requests, and arg2
		// carries the package id.
		server.sendPackage(UDPSendPackage.ID_VOLM, handler, UDPServer.packageCmd(40), 7, ips);
		assertTrue(TestApp.until(() -> got.size() == 2, 5000));
		assertEquals(UDPServer.UDPSEND, got.get(0).what);
		assertEquals(UDPServer.UDPDATA, got.get(1).what);
		assertEquals(7, got.get(1).arg1);
		assertEquals(UDPSendPackage.ID_VOLM, got.get(1).arg2);
		assertEquals(InetAddress.getByName(SPEAKER), ((UDPRevPackage) got.get(1).obj).net);

		got.clear();
		ips = new ArrayList<InetAddress>();
		ips.add(InetAddress.getByName(NOBODY));
		server.sendPackage(UDPSendPackage.ID_VOLM, handler, UDPServer.packageCmd(40), 8, ips);
		assertTrue(TestApp.until(() -> got.size() == 2, 5000));
		// On timeout, obj is the unanswered address rather than a UDPRevPackage, and arg1 still
		// carries the request's 8.
		assertEquals(UDPServer.UDPTIMEOUT, got.get(1).what);
		assertEquals(8, got.get(1).arg1);
		assertEquals(InetAddress.getByName(NOBODY), got.get(1).obj);
	}
}
