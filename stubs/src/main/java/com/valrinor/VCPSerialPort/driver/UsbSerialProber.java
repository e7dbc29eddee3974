// Stand-in for an outside USB-serial driver library: finds the attached USB devices that offer a
// CDC data interface with bulk IN and OUT endpoints.
package com.valrinor.VCPSerialPort.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber {

	public static UsbSerialProber getDefaultProber() {
		return new UsbSerialProber();
	}

	public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
		List<UsbSerialDriver> drivers = new ArrayList<>();
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			UsbSerialDriver driver = new UsbSerialDriver(device);
			// The control requests of a CDC port go to the communication interface before its
			// data interface, or to the data interface when the device has none.
			int controlIndex = -1;
			for (int i = 0; i < device.getInterfaceCount(); i++) {
				UsbInterface usbInterface = device.getInterface(i);
				if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM)
					controlIndex = usbInterface.getId();
				if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_CDC_DATA)
					continue;
				UsbEndpoint in = null, out = null;
				for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
					UsbEndpoint endpoint = usbInterface.getEndpoint(e);
					if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
						continue;
					if (endpoint.getDirection() == UsbConstants.USB_DIR_IN)
						in = endpoint;
					else
						out = endpoint;
				}
				if (in != null && out != null)
					driver.getPorts().add(new UsbSerialPort(driver, usbInterface,
							controlIndex < 0 ? usbInterface.getId() : controlIndex, in, out));
				controlIndex = -1;
			}
			if (!driver.getPorts().isEmpty())
				drivers.add(driver);
		}
		return drivers;
	}
}
