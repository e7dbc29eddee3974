// Stand-in for an outside USB-serial driver library: reads a serial port on the thread that runs
// it and hands what comes in to its listener; writes go out on a thread of their own.
package com.valrinor.VCPSerialPort.util;

import com.valrinor.VCPSerialPort.driver.UsbSerialPort;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SerialInputOutputManager implements Runnable {

	public interface Listener {
		void onNewData(byte[] data);

		void onRunError(Exception e);
	}

	private final UsbSerialPort port;

	private final ExecutorService writer = Executors.newSingleThreadExecutor();

	private volatile boolean running = true;

	private int timeout;

	private Listener listener;

	public SerialInputOutputManager(UsbSerialPort port) {
		this.port = port;
	}

	/**
	 * Timeout of each write, in milliseconds.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void writeAsync(byte[] data) {
		writer.execute(() -> {
			try {
				port.write(data, timeout);
			} catch (IOException e) {
				fail(e);
			}
		});
	}

	/**
	 * Ends the run once the port is closed.
	 */
	public void stop() {
		running = false;
		writer.shutdown();
	}

	@Override
	public void run() {
		byte[] buffer = new byte[16384];
		try {
			while (running) {
				int count = port.read(buffer);
				if (count > 0 && listener != null)
					listener.onNewData(Arrays.copyOf(buffer, count));
			}
		} catch (Exception e) {
			fail(e);
		}
	}

	private void fail(Exception e) {
		if (!running)
			return;
		stop();
		if (listener != null)
			listener.onRunError(e);
	}
}
