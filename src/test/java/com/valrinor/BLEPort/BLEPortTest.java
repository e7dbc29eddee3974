/*
 * Tests the Bluetooth LE port against Robolectric's Bluetooth shadows: finding readers by their
 * advertised service, connecting and enabling rx notifications, splitting writes into chunks,
 * receiving notifications, and closing. ShadowedReader builds a fake reader whose GATT link comes
 * up as soon as the port connects, and answerSetup swaps in a link that reports chosen failure
 * statuses during setup. The listener and the events queue hold, in order, what the port tells its
 * listeners. Calls that could hang go through within, so they fail after 10 seconds instead of
 * blocking until the test's own timeout.
 */
package com.valrinor.BLEPort;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BLEPortTest {

	static final UUID SERVICE = UUID.fromString("542ee6c2-edd1-11ea-adc1-001999bed156");
	static final UUID RX = UUID.fromString("542ee91a-edd1-11ea-adc1-001999bed156");
	static final UUID TX = UUID.fromString("542eec3a-edd1-11ea-adc1-001999bed156");
	/**
	 * The descriptor on rx that the port must write to turn notifications on; the connect test
	 * checks that it holds ENABLE_NOTIFICATION_VALUE afterwards.
	 */
	static final UUID RX_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * A reader as Robolectric's Bluetooth shadows show it: a named device whose GATT link offers
	 * the reader service. Connecting brings the link up at once; each value the port puts on the
	 * tx characteristic goes to txSink, and notify() sends bytes back as an rx notification. It
	 * turns the adapter on first, as BLEPort takes the scanner when its class loads.
	 */
	public static class ShadowedReader {
		public final BluetoothDevice device;
		public final BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		public final BluetoothGattCharacteristic tx;
		public BluetoothGatt gatt;

		/**
		 * Turning the adapter on has to come first, because getRemoteDevice and the interceptor
		 * below need the default adapter.
		 */
		public ShadowedReader(String address, String name, final Consumer<byte[]> txSink) {
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
			device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
			shadowOf(device).setName(name);
			// Subclassing tx lets the test see every chunk the port writes, in order, because each
			// value goes to txSink before it is stored.
			tx = new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
				@Override
				public boolean setValue(byte[] value) {
					txSink.accept(value);
					return super.setValue(value);
				}
			};
			rx.addDescriptor(new BluetoothGattDescriptor(RX_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
			final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			service.addCharacteristic(tx);
			service.addCharacteristic(rx);
			// Runs when the port opens its GATT link: it keeps the gatt so notify can reach the
			// port's callback later, and adds the service so the port's discovery finds it.
			shadowOf(device).setGattConnectionInterceptor(g -> {
				gatt = g;
				shadowOf(g).addDiscoverableService(service);
				g.connect();
			});
		}

		/**
		 * Sets the value first because the port's onCharacteristicChanged reads the bytes from rx,
		 * then calls that callback directly, as the device would when it sends a notification.
		 */
		public void notify(byte[] data) {
			rx.setValue(data);
			shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, rx);
		}
	}

	final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Every chunk written to tx, in order, for the tests that build their reader with
	 * written::add.
	 */
	final List<byte[]> written = new ArrayList<byte[]>();
	/**
	 * Data and connection events share one queue, so a test can check the order they arrive in.
	 */
	final LinkedBlockingQueue<BLEPortEvent> events = new LinkedBlockingQueue<BLEPortEvent>();
	final BLEPortEventListener listener = new BLEPortEventListener() {
		public void onDataEvent(BLEPortEvent evt) { events.add(evt); }
		public void onConnectionEvent(BLEPortEvent evt) { events.add(evt); }
	};

	/**
	 * Builds one advertising structure: the length byte 17 covers the type byte 0x07 (a list of
	 * 128-bit service UUIDs) and 16 UUID bytes. The UUID's low half goes in before its high half
	 * and both are little-endian, which gives the UUID's bytes reversed, the order ScanRecord
	 * expects. The RSSI -50 and the timestamp 0 do not matter to the tests.
	 */
	static ScanResult advertising(BluetoothDevice device, UUID service) {
		ByteBuffer record = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN);
		record.put((byte) 17).put((byte) 0x07).putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
		return new ScanResult(device, ScanRecord.parseFromBytes(record.array()), -50, 0);
	}

	BLEPortEvent nextEvent() throws InterruptedException {
		// Waits up to 5 seconds so that events fired from another thread can still arrive; a
		// missing event fails the test instead of hanging it.
		BLEPortEvent evt = events.poll(5, TimeUnit.SECONDS);
		if (evt == null)
			fail("no event from the port");
		return evt;
	}

	/**
	 * Makes the reader's next link offer the given service, and tells the port the given statuses
	 * for service discovery and for the write of the rx descriptor.
	 */
	static void answerSetup(final ShadowedReader reader, final BluetoothGattService offered, final int discoveryStatus, final int descriptorStatus) {
		shadowOf(reader.device).setGattConnectionInterceptor(g -> {
			reader.gatt = g;
			// The port's own callback has to be read before setGattCallback replaces it; otherwise
			// the wrapper would forward to itself.
			final BluetoothGattCallback port = shadowOf(g).getGattCallback();
			shadowOf(g).setGattCallback(new BluetoothGattCallback() {
				// Connection changes pass through unchanged, so the link comes up as normal and
				// only the two setup steps report the chosen statuses.
				public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) { port.onConnectionStateChange(gatt, status, newState); }
				public void onServicesDiscovered(BluetoothGatt gatt, int status) { port.onServicesDiscovered(gatt, discoveryStatus); }
				public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) { port.onDescriptorWrite(gatt, descriptor, descriptorStatus); }
			});
			shadowOf(g).addDiscoverableService(offered);
			g.connect();
		});
	}

	/**
	 * Runs the call on a thread of its own and fails if it has not ended within 10 seconds. The
	 * port turns an interrupt into an error of its own, so a test's timeout cannot tell a hang.
	 */
	static <T> T within(Callable<T> call) throws Throwable {
		ExecutorService runner = Executors.newSingleThreadExecutor();
		try {
			// Waits at most 10 seconds. A hang throws TimeoutException, which is not an
			// IOException, so a test that catches IOException still fails on it.
			return runner.submit(call).get(10, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			// Rethrowing the cause lets the caller catch the port's own IOException instead of the
			// executor's wrapper.
			throw e.getCause();
		} finally {
			// shutdownNow interrupts the call if it is still running, so a hung connect does not
			// hold its thread after the test.
			runner.shutdownNow();
		}
	}

	@Test(timeout = 20000)
	public void findsOnlyDevicesAdvertisingTheReaderService() {
		BluetoothDevice reader = new ShadowedReader("AA:BB:CC:00:00:01", "reader", written::add).device;
		BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:00:00:02");
		shadowOf(other).setName("headset");
		// As the class leaves it when it loads while Bluetooth is off.
		BLEPort.bluetoothLeScanner = null;
		// Both scan results go to the shadow of the adapter's scanner: the reader advertises
		// SERVICE and the other device a random UUID, so only the service filter can tell them
		// apart.
		BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
		shadowOf(scanner).addScanResult(advertising(reader, SERVICE));
		shadowOf(scanner).addScanResult(advertising(other, UUID.randomUUID()));

		List<BLEPort> found = BLEPort.findBLEDevices(context, 1000);

		// Exactly one device comes back; the headset is dropped even though it is in range.
		assertEquals(1, found.size());
		assertEquals("AA:BB:CC:00:00:01", found.get(0).getAddress());
		assertEquals("reader", found.get(0).getBleName());
	}

	@Test(timeout = 20000)
	public void connectWriteInChunksReceiveAndClose() throws Exception {
		ShadowedReader reader = new ShadowedReader("AA:BB:CC:00:00:01", "reader", written::add);
		BLEPort port = new BLEPort(reader.device, context);
		port.addEventListener(listener);

		port.connect();
		// The descriptor already holds the enable value when connect returns, so connect waits
		// until notifications are on.
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, reader.rx.getDescriptor(RX_CONFIG).getValue());
		assertEquals(BLEPortEvent.ConnectionEvent.CONNECTION_ENSTABLISHED, nextEvent().getConnectionEvent());

		// 200 bytes go out as chunks of 95, 95 and 10 bytes (95 + 95 + 10 = 200).
		byte[] data = new byte[200];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		port.write(data);
		assertEquals(3, written.size());
		assertEquals(95, written.get(0).length);
		assertEquals(95, written.get(1).length);
		// The chunks joined in order give back the original bytes, so none is lost, repeated or
		// reordered.
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		for (byte[] chunk : written)
			sent.write(chunk);
		assertArrayEquals(data, sent.toByteArray());

		reader.notify(new byte[] { 7, 8, 9 });
		assertArrayEquals(new byte[] { 7, 8, 9 }, nextEvent().getData());

		port.close();
		assertEquals(BLEPortEvent.ConnectionEvent.CONNECTION_CLOSED, nextEvent().getConnectionEvent());
		// close releases the GATT link as well as telling listeners.
		assertTrue(shadowOf(reader.gatt).isClosed());
	}

	@Test(timeout = 20000)
	public void exactMultipleOfAChunkAndEventsNameThePort() throws Exception {
		ShadowedReader reader = new ShadowedReader("AA:BB:CC:00:00:01", "reader", written::add);
		BLEPort port = new BLEPort(reader.device, context);
		port.addEventListener(listener);
		port.connect();
		assertSame(port, nextEvent().getSource());

		// 190 bytes is exactly two chunks of 95, so the write makes no third, empty chunk.
		port.write(new byte[190]);
		assertEquals(2, written.size());
		assertEquals(95, written.get(1).length);

		reader.notify(new byte[] { 7 });
		// Data and connection events both name the port as their source, not the gatt or the
		// thread that fired them.
		assertSame(port, nextEvent().getSource());
		port.close();
		assertSame(port, nextEvent().getSource());
	}

	@Test(timeout = 20000)
	public void droppedLinkReachesListeners() throws Exception {
		ShadowedReader reader = new ShadowedReader("AA:BB:CC:00:00:01", "reader", written::add);
		BLEPort port = new BLEPort(reader.device, context);
		port.connect();
		// The listener is added only after connect, so the first thing it hears is the dropped
		// link and not the established one.
		port.addEventListener(listener);

		shadowOf(reader.device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);

		assertEquals(BLEPortEvent.ConnectionEvent.CONNECTION_LOST, nextEvent().getConnectionEvent());
		port.close();
		// A port whose link has dropped still closes its GATT on close.
		assertTrue(shadowOf(reader.gatt).isClosed());
	}

	@Test(timeout = 20000)
	public void connectThrowsWhenTheLinkDropsDuringSetup() throws Exception {
		ShadowedReader reader = new ShadowedReader("AA:BB:CC:00:00:01", "reader", written::add);
		// Instead of connecting, the interceptor reports status 133 with STATE_DISCONNECTED, so
		// connect must end with an IOException and not wait forever.
		shadowOf(reader.device).setGattConnectionInterceptor(g -> shadowOf(g).getGattCallback().onConnectionStateChange(g, 133, BluetoothProfile.STATE_DISCONNECTED));
		try {
			new BLEPort(reader.device, context).connect();
			fail("connect returned on a refused link");
		} catch (IOException expected) {
		}

		// the same refusal when the port connects again after its earlier link was lost
		ShadowedReader again = new ShadowedReader("AA:BB:CC:00:00:02", "reader", written::add);
		BLEPort port = new BLEPort(again.device, context);
		port.connect();
		shadowOf(again.device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		// The port is reused after its first link was lost, so the refusal has to end the second
		// connect as well.
		shadowOf(again.device).setGattConnectionInterceptor(g -> shadowOf(g).getGattCallback().onConnectionStateChange(g, 133, BluetoothProfile.STATE_DISCONNECTED));
		try {
			port.connect();
			fail("connect returned on a refused link after a lost one");
		} catch (IOException expected) {
		}
	}

	@Test(timeout = 20000)
	public void connectThrowsWhenSetupFails() throws Throwable {
		ShadowedReader reader = new ShadowedReader("AA:BB:CC:00:00:01", "reader", written::add);
		// The reader's own service, taken from its tx characteristic; the setups that fail on a
		// status offer it so that only the status is wrong.
		BluetoothGattService service = reader.tx.getService();
		BluetoothGattService other = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		// Each row is: 0 to offer the reader's service or 1 for an unrelated one, then the status
		// for discovery, then the status for the rx descriptor write.
		int[][] answers = {
				{ 0, BluetoothGatt.GATT_FAILURE, BluetoothGatt.GATT_SUCCESS }, // discovery fails
				{ 0, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.GATT_FAILURE }, // the rx descriptor write fails
				{ 1, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.GATT_SUCCESS }, // the device lacks the reader service
		};
		for (int[] answer : answers) {
			answerSetup(reader, answer[0] == 0 ? service : other, answer[1], answer[2]);
			try {
				// Each attempt uses a new port, so a failure left over from the previous attempt
				// cannot affect the next.
				within(() -> { new BLEPort(reader.device, context).connect(); return null; });
				fail("connect returned though setup failed: " + Arrays.toString(answer));
			} catch (IOException expected) {
			}
		}
	}

	@Test(timeout = 20000)
	public void refusedWriteEndsAndLaterWritesGoOut() throws Throwable {
		ShadowedReader reader = new ShadowedReader("AA:BB:CC:00:00:01", "reader", written::add);
		BLEPort port = new BLEPort(reader.device, context);
		port.connect();

		// With the shadow's write result set to 1, the write must still return within 10 seconds
		// rather than block the port.
		shadowOf(reader.gatt).setWriteCharacteristicResult(1);
		within(() -> { port.write(new byte[] { 1 }); return null; });
		shadowOf(reader.gatt).setWriteCharacteristicResult(0);
		// Cleared so that only chunks from the next write count, whatever the refused write left
		// in written.
		written.clear();
		port.write(new byte[] { 2 });
		assertEquals(1, written.size());
		assertArrayEquals(new byte[] { 2 }, written.get(0));
	}
}
