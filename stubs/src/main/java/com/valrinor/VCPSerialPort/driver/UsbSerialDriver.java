// Stand-in for an outside USB-serial driver library: one attached USB device and its serial ports.
package com.valrinor.VCPSerialPort.driver;

import android.hardware.usb.UsbDevice;

import java.util.ArrayList;
import java.util.List;

public class UsbSerialDriver {

	private final UsbDevice device;

	private final List<UsbSerialPort> ports = new ArrayList<>();

	UsbSerialDriver(UsbDevice device) {
		this.device = device;
	}

	public UsbDevice getDevice() {
		return device;
	}

	public List<UsbSerialPort> getPorts() {
		return ports;
	}
}
