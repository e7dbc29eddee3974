/*
 * Runs firmware and inventory calls over USB VCP under Robolectric. A CDC data device is
 * registered with the shadowed UsbManager, found through VCPSerialPort and connected. A daemon
 * thread then reads what the port writes on the shadowed connection and feeds it to a
 * ReaderStandIn session. The session's replies are written back to the connection as incoming data
 * for the reader.
 */
package com.valrinor.RFIDLibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbManager;

import com.valrinor.VCPSerialPort.VCPSerialPort;
import com.valrinor.VCPSerialPort.VCPSerialPortTest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import stubs.ReaderStandIn;
import stubs.Session;

/**
 * The reader over USB VCP: one thread plays the device, passing what the port sends on the
 * shadowed USB connection to the stand-in and writing its replies back as incoming data.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderVcpTest {

	@Test(timeout = 60000)
	public void firmwareAndInventoryOverVcp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE))
				.addOrUpdateUsbDevice(VCPSerialPortTest.usbDevice("/dev/bus/usb/001/002", UsbConstants.USB_CLASS_CDC_DATA), true);
		VCPSerialPort port = VCPSerialPort.findVCPDevice(context).get(0);
		CAENRFIDReader reader = new CAENRFIDReader();
		reader.Connect(CAENRFIDPort.CAENRFID_VCP, port);
		// Taken after Connect, from the port that Connect has used.
		ShadowUsbDeviceConnection connection = VCPSerialPortTest.connectionOf(port);
		ReaderStandIn standIn = new ReaderStandIn();
		Session session = standIn.open(new OutputStream() {
			@Override
			public void write(int b) {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				// Copies exactly the written slice, off to off + len, as one block of incoming
				// data.
				connection.writeIncomingData(Arrays.copyOfRange(b, off, off + len));
			}
		});
		Thread device = new Thread(() -> {
			InputStream sent = connection.getOutgoingDataStream();
			byte[] buffer = new byte[4096];
			try {
				// Runs until a read returns 0 or -1; an IOException ends the thread quietly.
				for (int n; (n = sent.read(buffer)) > 0; )
					session.receive(buffer, 0, n);
			} catch (IOException closed) {
			}
		});
		// Daemon, so a read still blocked after the test cannot keep the JVM alive.
		device.setDaemon(true);
		device.start();

		assertEquals(standIn.firmware[0], reader.GetFirmwareRelease());
		assertEquals(3, reader.GetSource("Source_0").InventoryTag().length);
		reader.Disconnect();
	}
}
