/*
 * Checks TCPPort against a plain ServerSocket on loopback. Bytes sent by the peer must come out
 * through the port's event listener, bytes written to the port's output stream must reach the
 * peer, and close must end the event thread. A second test checks that close is harmless on a port
 * that never connected and that connecting where nothing listens throws IOException.
 */
package com.valrinor.TCPPort;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TCPPortTest {

	@Test
	public void connectReceiveSendAndClose() throws Exception {
		// Port 0 lets the system pick a free port, with a backlog of one connection.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			TCPPort port = new TCPPort();
			LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();
			// Each event's bytes go into a queue so the test thread can wait on them.
			port.addEventListener(evt -> received.add(evt.getData()));
			port.connect("127.0.0.1", server.getLocalPort());
			try (Socket peer = server.accept()) {
				peer.getOutputStream().write(new byte[] { 1, 2, 3 });
				ByteArrayOutputStream got = new ByteArrayOutputStream();
				// Bytes may arrive split over several events, so chunks are gathered until all 3
				// are in; a poll that times out returns null, got.write then throws, and the test
				// fails.
				while (got.size() < 3) {
					byte[] chunk = received.poll(5, TimeUnit.SECONDS);
					got.write(chunk);
				}
				assertArrayEquals(new byte[] { 1, 2, 3 }, got.toByteArray());

				port.getOutputStream().write(new byte[] { 9, 8 });
				InputStream in = peer.getInputStream();
				assertArrayEquals(new byte[] { 9, 8 }, in.readNBytes(2));

				port.close();
				// Checked at once after close, so close must have ended the event thread before
				// returning.
				assertFalse(port.mTCPEventThread.isAlive());
			}
		}
	}

	@Test(timeout = 10000)
	public void closeWhenNeverConnected() throws Exception {
		new TCPPort().close();
		// Opens and at once closes a server only to learn a free port, so the connect below finds
		// nothing listening and the timeout guards against a hang.
		int free;
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			free = server.getLocalPort();
		}
		TCPPort port = new TCPPort();
		assertThrows(IOException.class, () -> port.connect("127.0.0.1", free));
		port.close();
	}
}
