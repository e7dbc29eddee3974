/*
 * Runs VCPSerialPort under Robolectric against fake USB devices registered with the shadow
 * UsbManager. Each test builds a device with usbDevice, and adding it grants or withholds
 * permission. It then finds the ports with findVCPDevice and connects, reads, writes or closes.
 * connectionOf reads the port's private fields by reflection to reach the shadow connection, so it
 * breaks if the fields usbSerialPort or connection are renamed.
 */
package com.valrinor.VCPSerialPort;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VCPSerialPortTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private final ShadowUsbManager usb = shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE));

	/**
	 * A USB device with one interface of the given class holding a bulk IN and a bulk OUT endpoint.
	 * The IN endpoint's packets are one byte long, since Robolectric completes a read request only
	 * once its whole packet has come in.
	 */
	public static UsbDevice usbDevice(String name, int interfaceClass) {
		UsbInterface data = new UsbInterface(0, 0, "data", interfaceClass, 0, 0);
		// UsbSerialPort.read limits each request to the IN endpoint's maximum packet size, so with
		// size 1 every incoming byte becomes its own read and its own event.
		data.setEndpoints(new Parcelable[] {
				new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 1, 0),
				new UsbEndpoint(UsbConstants.USB_DIR_OUT | 2, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0) });
		UsbConfiguration configuration = new UsbConfiguration(1, "serial", 0, 50);
		configuration.setInterfaces(new Parcelable[] { data });
		return new UsbDevice.Builder(name, 0x1234, 0x5678, 0, 0, 0, "maker", "reader", "1.0",
				new UsbConfiguration[] { configuration }, "1", false, false, false, false, false)
				.build(new IUsbSerialReader.Default());
	}

	/**
	 * The shadow of the connection a connected port opened.
	 */
	public static ShadowUsbDeviceConnection connectionOf(VCPSerialPort port) {
		// The reflection path runs from the port's usbSerialPort field to that object's connection
		// field, which holds a value only while the port is open.
		Object usbSerialPort = ReflectionHelpers.getField(port, "usbSerialPort");
		return shadowOf((UsbDeviceConnection) ReflectionHelpers.getField(usbSerialPort, "connection"));
	}

	@Test
	public void findVCPDeviceListsOnlySerialDevices() {
		// UsbSerialProber makes ports only from CDC data interfaces with bulk IN and OUT
		// endpoints, so the HID device is left out.
		usb.addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/002", UsbConstants.USB_CLASS_CDC_DATA), true);
		usb.addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/003", UsbConstants.USB_CLASS_HID), true);

		List<VCPSerialPort> ports = VCPSerialPort.findVCPDevice(context);

		assertEquals(1, ports.size());
		assertEquals("/dev/bus/usb/001/002", ports.get(0).getUsbDeviceName());
	}

	@Test
	public void connectWithoutPermissionFails() {
		// Adding the device without permission still lets findVCPDevice list it, but connect must
		// throw IOException.
		usb.addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/002", UsbConstants.USB_CLASS_CDC_DATA), false);

		VCPSerialPort port = VCPSerialPort.findVCPDevice(context).get(0);

		assertThrows(IOException.class, port::connect);
	}

	@Test
	public void connectReceiveWriteAndClose() throws Exception {
		usb.addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/002", UsbConstants.USB_CLASS_CDC_DATA), true);
		VCPSerialPort port = VCPSerialPort.findVCPDevice(context).get(0);
		LinkedBlockingQueue<VCPSerialPortEvent> received = new LinkedBlockingQueue<>();
		port.addEventListener(received::add);
		port.connect();
		ShadowUsbDeviceConnection connection = connectionOf(port);

		connection.writeIncomingData(new byte[] { 1, 2, 3 });
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		// With one-byte packets, three bytes arrive as three events; a timed-out poll gives null
		// and the test fails on getSource.
		while (got.size() < 3) {
			VCPSerialPortEvent event = received.poll(5, TimeUnit.SECONDS);
			assertSame(port, event.getSource());
			got.write(event.getData());
		}
		assertArrayEquals(new byte[] { 1, 2, 3 }, got.toByteArray());

		// Written bytes go out on the OUT endpoint, where the shadow collects them in its outgoing
		// stream.
		port.write(new byte[] { 9, 8 });
		assertArrayEquals(new byte[] { 9, 8 }, connection.getOutgoingDataStream().readNBytes(2));

		port.close();
		// The closed port no longer reads from the device.
		assertThrows(IllegalStateException.class, () -> connection.writeIncomingData(new byte[] { 4 }));
	}
}
