// Stand-in for an outside USB-serial driver library: one CDC serial port of a USB device. Bytes
// go out by bulk transfers on the bulk OUT endpoint and come in by requests on the bulk IN one.
package com.valrinor.VCPSerialPort.driver;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;

public class UsbSerialPort {

	private static final int SET_LINE_CODING = 0x20;

	// Host to device, class request, to an interface.
	private static final int REQUEST_TYPE_CLASS_INTERFACE = 0x21;

	private final UsbSerialDriver driver;

	private final UsbInterface dataInterface;

	private final int controlIndex;

	private final UsbEndpoint in;

	private final UsbEndpoint out;

	private volatile UsbDeviceConnection connection;

	private volatile UsbRequest request;

	UsbSerialPort(UsbSerialDriver driver, UsbInterface dataInterface, int controlIndex, UsbEndpoint in, UsbEndpoint out) {
		this.driver = driver;
		this.dataInterface = dataInterface;
		this.controlIndex = controlIndex;
		this.in = in;
		this.out = out;
	}

	public UsbSerialDriver getDriver() {
		return driver;
	}

	public boolean isEasy2ReadSerialPort() {
		String product = driver.getDevice().getProductName();
		return product != null && product.replace(" ", "").toLowerCase().contains("easy2read");
	}

	public void open(UsbDeviceConnection connection) throws IOException {
		if (!connection.claimInterface(dataInterface, true))
			throw new IOException("Cannot claim the data interface");
		this.connection = connection;
		request = new UsbRequest();
		if (!request.initialize(connection, in))
			throw new IOException("Cannot set up reading from the device");
	}

	/**
	 * Sends the CDC line coding; stopBits and parity take VCPSerialPort's values.
	 */
	public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
		// CDC codes stop bits 1, 1.5 and 2 as 0, 1 and 2.
		int charFormat = stopBits == 1 ? 0 : stopBits == 3 ? 1 : 2;
		byte[] lineCoding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16),
				(byte) (baudRate >> 24), (byte) charFormat, (byte) parity, (byte) dataBits};
		if (connection().controlTransfer(REQUEST_TYPE_CLASS_INTERFACE, SET_LINE_CODING, 0, controlIndex,
				lineCoding, lineCoding.length, 5000) < 0)
			throw new IOException("Setting the line coding failed");
	}

	/**
	 * Waits for the next packet from the device and returns its length.
	 */
	public int read(byte[] dest) throws IOException {
		UsbDeviceConnection connection = connection();
		UsbRequest request = this.request;
		ByteBuffer buffer = ByteBuffer.wrap(dest, 0, Math.min(dest.length, in.getMaxPacketSize()));
		if (request == null || !request.queue(buffer) || connection.requestWait() != request)
			throw new IOException("Reading from the device failed");
		return buffer.position();
	}

	public void write(byte[] src, int timeout) throws IOException {
		UsbDeviceConnection connection = connection();
		for (int offset = 0; offset < src.length; ) {
			int count = connection.bulkTransfer(out, src, offset, src.length - offset, timeout);
			if (count < 0)
				throw new IOException("Writing to the device failed");
			offset += count;
		}
	}

	public void close() throws IOException {
		UsbDeviceConnection connection = connection();
		this.connection = null;
		if (request != null)
			request.close();
		request = null;
		connection.releaseInterface(dataInterface);
		connection.close();
	}

	private UsbDeviceConnection connection() throws IOException {
		UsbDeviceConnection connection = this.connection;
		if (connection == null)
			throw new IOException("Port not open");
		return connection;
	}
}
