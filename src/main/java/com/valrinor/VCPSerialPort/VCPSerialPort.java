/*
 * Discovers USB serial ports on attached devices, wraps each one, and streams received bytes to
 * registered listeners. findVCPDevice stores the shared UsbManager and returns one wrapper for
 * every port of every driver the default prober finds. connect checks permission, opens the port
 * and sets its parameters, then runs a SerialInputOutputManager on its own thread. That manager's
 * callback copies each chunk and fires it to the listeners. write and close use the manager that
 * connect creates, so connect must come first.
 */
package com.valrinor.VCPSerialPort;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import androidx.annotation.Keep;

import com.valrinor.RFIDLibrary.CAENRFIDException;
import com.valrinor.VCPSerialPort.driver.UsbSerialDriver;
import com.valrinor.VCPSerialPort.driver.UsbSerialPort;
import com.valrinor.VCPSerialPort.driver.UsbSerialProber;
import com.valrinor.VCPSerialPort.util.SerialInputOutputManager;

import event.EventListenerList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TooManyListenersException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Keep
public class VCPSerialPort {

	public static final int STOPBITS_1 		= 1;
	public static final int STOPBITS_2 		= 2;
	public static final int STOPBITS_1_5	= 3;
	
	public static final int DATABITS_5		= 5;
	public static final int DATABITS_6		= 6;
	public static final int DATABITS_7		= 7;
	public static final int DATABITS_8		= 8;
	
	public static final int PARITY_NONE		= 0;
	public static final int PARITY_EVEN		= 2;
	public static final int PARITY_ODD		= 1;

	/**
	 * Static, and set only by findVCPDevice; connect reads it, so findVCPDevice must run before
	 * any connect.
	 */
	private static UsbManager mUsbManager;

    protected EventListenerList mListenerList = new EventListenerList();

    private static final int TIMEOUT = 4000;

    private final UsbSerialPort usbSerialPort;

	private SerialInputOutputManager mSerialInputOutputManager;

    /**
     * Returns one wrapper per port, so a driver exposing two ports adds two entries; when no
     * drivers are found the list is empty.
     */
    public static List<VCPSerialPort> findVCPDevice(Context context){
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        // Find all available drivers from attached devices.
        List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(mUsbManager);
        List<VCPSerialPort> result = new ArrayList<>();

        for (UsbSerialDriver driver : drivers) {
            List<UsbSerialPort> ports = driver.getPorts();

            for (UsbSerialPort port : ports){
                result.add(new VCPSerialPort(port));
            }
        }
        return result;
    }

    private VCPSerialPort(UsbSerialPort port) {
        usbSerialPort = port;
        mListenerList = new EventListenerList();
    }
    
    public UsbDevice getDriverDevice(){
    	return this.usbSerialPort.getDriver().getDevice();
    }
    
    public String getDriverClassName(){
    	return usbSerialPort.getDriver().getClass().getSimpleName();
    }
    
    public boolean isEasy2ReadPort(){
    	return usbSerialPort.isEasy2ReadSerialPort();
    }

    public String getUsbDeviceName() {
        return usbSerialPort.getDriver().getDevice().getDeviceName();
    }

	public void write(byte data[]){
		mSerialInputOutputManager.writeAsync(data);
	}

    /**
     * The listener array holds class and listener pairs side by side, so the loop steps by two and
     * calls only entries registered under VCPSerialPortEventListener.
     */
    public void fireOnDataEvent(VCPSerialPortEvent evt) {
        Object[] listeners = mListenerList.getListenerList();
        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == VCPSerialPortEventListener.class) {
                ((VCPSerialPortEventListener) listeners[i + 1]).onDataEvent(evt);
            }
        }
    }
    
    public void connect() throws IOException{
    	// Defaults: 115200 baud, 8 data bits, 1 stop bit, no parity.
    	this.connect(115200, DATABITS_8, STOPBITS_1, PARITY_NONE);
    }

    public void connect(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
		// Fails early with an IOException when the app holds no permission for this device.
		if(mUsbManager.hasPermission(usbSerialPort.getDriver().getDevice()) == false)
			throw new IOException("UsbManager doesn't have permission to work with this vcp.");

		UsbDeviceConnection connection = mUsbManager.openDevice(usbSerialPort.getDriver().getDevice());
		
		if (connection == null) {
			throw new IOException("Cannot open device");
		}

		
		try {
			usbSerialPort.open(connection);
			usbSerialPort.setParameters(baudRate, dataBits, stopBits, parity);
		} catch (IOException error) {
			// On a failed open or setParameters the port is closed to release it; any close error
			// is dropped so the first error is rethrown.
			try {
				usbSerialPort.close();
			}catch (IOException err2){}
			throw error;
		}
		
		mSerialInputOutputManager = new SerialInputOutputManager(usbSerialPort);

		mSerialInputOutputManager.setTimeout(TIMEOUT);

		mSerialInputOutputManager.setListener(new SerialInputOutputManager.Listener() {
	
			@Override
			public void onNewData(byte[] data) {
                // Each event carries its own copy, detached from the array the manager passed in.
                byte[] _data = new byte[data.length];
                System.arraycopy(data, 0, _data, 0, data.length);
				fireOnDataEvent(new VCPSerialPortEvent(VCPSerialPort.this, _data));
			}
	
			@Override
			public void onRunError(Exception e) {
				// A failure in the manager's run loop closes the port, and close errors are
				// ignored.
				try {
					pclose();
                } catch (IOException ignored) {
                    // ignoring exception
                }
			}
		});

		// The manager runs on a separate thread, so onNewData and every listener callback run off
		// the caller's thread.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(mSerialInputOutputManager);
		// The worker thread ends once the manager stops.
		executor.shutdown();
    }
    
    public void addEventListener(VCPSerialPortEventListener listener) throws TooManyListenersException {
        mListenerList.add(VCPSerialPortEventListener.class, listener);
    }

    public void removeEventListener(VCPSerialPortEventListener listener) {
        mListenerList.remove(VCPSerialPortEventListener.class, listener);
    }

    private void pclose() throws IOException {
        usbSerialPort.close();
    }
    
    public void close() throws CAENRFIDException {
        // Stops the background manager first, then closes the port; an IOException from closing is
        // rethrown as CAENRFIDException.
        mSerialInputOutputManager.stop();
    	try {
        	usbSerialPort.close();
    	}
    	catch (IOException e){
    		throw new CAENRFIDException("Error on closing device");
    	}
    }
}
