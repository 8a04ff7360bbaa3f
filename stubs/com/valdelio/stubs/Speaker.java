/*
 * Stand-in for a Wi-Fi speaker (a device), written from the app's own calls: it answers the app's
 * UDP commands on port 48899 and plays each TCP stream of port 48898 at the real-time rate of its
 * LRCLK rate, appending the PCM to an output file.
 * Run: java Speaker.java <output file>
 */
package com.valdelio.stubs;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class Speaker {
    static final byte[] HEADER = {'D', 'A', 'T', 'A', ' ', 0x55, (byte) 0xaa};
    static final int CMD_SEARCH = 0x00;
    static final int CMD_VOLUME = 0x06;

    private static volatile int rate = 44100;
    private static OutputStream out;

    public static void main(String[] args) throws Exception {
        out = new FileOutputStream(args[0], true);
        Thread udp = new Thread(Speaker::answerUdp, "udp");
        udp.setDaemon(true);
        udp.start();
        try (ServerSocket server = new ServerSocket()) {
            server.setReceiveBufferSize(64 * 1024); // small, so the app runs little ahead
            server.bind(new InetSocketAddress(48898));
            System.out.println("speaker up");
            while (true) {
                Socket s = server.accept();
                new Thread(() -> play(s), "tcp").start();
            }
        }
    }

    private static void answerUdp() {
        try (DatagramSocket socket = new DatagramSocket(48899)) {
            byte[] buf = new byte[1024];
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                byte[] reply = answer(java.util.Arrays.copyOf(buf, p.getLength()));
                if (reply != null) {
                    socket.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The reply to one datagram, or null for a binary packet that is not well formed. */
    static byte[] answer(byte[] data) {
        if (isPacket(data)) {
            int len = data[7] & 0xff;
            if (data.length != HEADER.length + 3 + len + 1 || !checksumOk(data)) {
                System.out.println("bad packet");
                return null;
            }
            if (data[9] == CMD_SEARCH) {
                System.out.println("search from app");
                return "WIFI SPEAKER".getBytes(StandardCharsets.US_ASCII);
            }
            if (data[9] == CMD_VOLUME && len == 4) {
                int level = ((data[10] & 0xff) << 8) | (data[11] & 0xff);
                System.out.println("volume " + Math.round(level * 100 / 4095.0));
                return "VOLUME OK".getBytes(StandardCharsets.US_ASCII);
            }
            return null;
        }
        String cmd = new String(data, StandardCharsets.US_ASCII).trim();
        System.out.println("command " + cmd);
        String reply = "SOUND NOK";
        if (cmd.startsWith("SOUND LRCLK ")) {
            try {
                rate = Integer.parseInt(cmd.substring(12).trim());
                reply = "SOUND OK";
            } catch (NumberFormatException e) {
                // an unreadable rate is refused
            }
        } else if (cmd.equals("SOUND START") || cmd.equals("SOUND STOP")) {
            reply = "SOUND OK";
        }
        return reply.getBytes(StandardCharsets.US_ASCII);
    }

    private static boolean isPacket(byte[] data) {
        if (data.length < HEADER.length + 4) {
            return false;
        }
        for (int i = 0; i < HEADER.length; i++) {
            if (data[i] != HEADER[i]) {
                return false;
            }
        }
        return true;
    }

    /** The bytes after the header, the checksum included, add up to 0. */
    private static boolean checksumOk(byte[] data) {
        int sum = 0;
        for (int i = HEADER.length; i < data.length; i++) {
            sum += data[i];
        }
        return (sum & 0xff) == 0;
    }

    /**
     * Reads one stream at the real-time rate of 16-bit stereo PCM, never ahead of it (after a gap
     * the schedule moves on), and appends it to the file.
     */
    private static void play(Socket s) {
        long total = 0;
        long due = System.nanoTime();
        byte[] buf = new byte[4096];
        try (InputStream in = s.getInputStream()) {
            int n;
            while ((n = in.read(buf)) > 0) {
                synchronized (Speaker.class) {
                    out.write(buf, 0, n);
                    out.flush();
                }
                total += n;
                due = Math.max(due, System.nanoTime()) + n * 1_000_000_000L / (rate * 4L);
                long wait = due - System.nanoTime();
                if (wait > 0) {
                    Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                }
            }
        } catch (Exception e) {
            System.out.println("stream error " + e.getMessage());
        }
        System.out.println("stream from " + s.getInetAddress().getHostAddress() + " closed after "
                + total + " bytes");
    }
}
