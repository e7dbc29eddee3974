/*
 * Runs the reader's firmware and inventory calls over Bluetooth LE under Robolectric, with a
 * ReaderStandIn session answering. Each chunk the BLEPort writes reaches the shadowed reader's
 * callback, which queues it on the single-thread requests executor to be fed to the session. The
 * session's replies go out through an anonymous OutputStream that sends them back as notifications
 * on the same shadowed reader. A second test drops the simulated link and expects the reader's own
 * BLE connection listener to hear it.
 */
package com.valrinor.RFIDLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import com.valrinor.BLEPort.BLEPort;
import com.valrinor.BLEPort.BLEPortEvent;
import com.valrinor.BLEPort.BLEPortTest;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ReaderStandIn;
import stubs.Session;

/**
 * The reader over Bluetooth LE: what the port writes on the shadowed tx characteristic goes to the
 * stand-in, from a thread of its own, and its replies come back as rx notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderBleTest {

	private final ReaderStandIn standIn = new ReaderStandIn();
	/**
	 * One thread takes every incoming chunk in arrival order, so session.receive runs on it and
	 * sees requests in sequence.
	 */
	private final ExecutorService requests = Executors.newSingleThreadExecutor();
	private final CAENRFIDReader reader = new CAENRFIDReader();
	/**
	 * Set in connect(); the session's stream below reads this field only when it writes a reply.
	 */
	private BLEPortTest.ShadowedReader gatt;
	/**
	 * Opened at construction, before connect() assigns gatt. The stream looks up gatt only on a
	 * write, which follows a request, so gatt is set by then.
	 */
	private final Session session = standIn.open(new OutputStream() {
		@Override
		public void write(int b) {
			// A single byte takes the same path as a block, as a one-byte notification.
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) {
			// Copies just the written slice, e.g. off 4 and len 10 sends bytes 4 to 13, so each
			// notification holds only reply bytes.
			gatt.notify(Arrays.copyOfRange(b, off, off + len));
		}
	});

	@Before
	public void connect() throws Exception {
		// Chunks are not answered on the callback thread itself but queued on requests.
		gatt = new BLEPortTest.ShadowedReader("AA:BB:CC:00:00:01", "reader",
				chunk -> requests.execute(() -> session.receive(chunk, 0, chunk.length)));
		reader.Connect(CAENRFIDPort.CAENRFID_BLE, new BLEPort(gatt.device, RuntimeEnvironment.getApplication()));
	}

	@After
	public void disconnect() throws Exception {
		reader.Disconnect();
		// Runs after Disconnect; shutdownNow stops the executor and interrupts any receive still
		// in progress.
		requests.shutdownNow();
	}

	@Test(timeout = 30000)
	public void firmwareAndInventoryOverBle() throws Exception {
		assertEquals(standIn.firmware[0], reader.GetFirmwareRelease());
		assertEquals(3, reader.GetSource("Source_0").InventoryTag().length);
	}

	@Test(timeout = 30000)
	public void droppedLinkReachesTheReadersListener() throws Exception {
		LinkedBlockingQueue<Object[]> heard = new LinkedBlockingQueue<>();
		reader.addCAENRFIDBLEConnectionEventListener((sender, evt) -> heard.add(new Object[] { sender, evt }));

		// Simulates the link dropping; the listener should then get the reader itself as sender,
		// not the port.
		shadowOf(gatt.device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);

		// poll gives null after five seconds if nothing was heard, and told[0] then fails the test
		// with a NullPointerException.
		Object[] told = heard.poll(5, TimeUnit.SECONDS);
		assertSame(reader, told[0]);
		assertEquals(BLEPortEvent.ConnectionEvent.CONNECTION_LOST, ((BLEPortEvent) told[1]).getConnectionEvent());
	}
}
