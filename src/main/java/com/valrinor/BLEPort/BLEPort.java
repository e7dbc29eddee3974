/*
 * Finds nearby BLE readers that advertise one service UUID, and wraps each found device in a port
 * that relays its traffic to registered listeners. Scanning is static: findBLEDevices clears the
 * shared device map, scans with a service filter, and blocks on scanningLock until its time runs
 * out or stopFindingBLEDevices wakes it. It then builds one BLEPort per address. Each port hands
 * connect, write and close to its BLEPortProxy, and re-sends the proxy's data and connection
 * events with itself as source. The gattCallback follows the GATT setup order: connection, service
 * discovery, the rx notification descriptor write, then one data event per notification.
 */
package com.valrinor.BLEPort;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;
import android.util.Log;

import com.valrinor.RFIDLibrary.CAENRFIDException;

import event.EventListenerList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("ALL")
public class BLEPort {

    @SuppressWarnings("unused")
    private final static String TAG = BLEPort.class.getSimpleName();

    /**
     * Scans are filtered on this UUID, and onServicesDiscovered uses it to look up the service
     * that holds the rx and tx characteristics.
     */
    private final static UUID serviceUUID = UUID.fromString("542ee6c2-edd1-11ea-adc1-001999bed156");
    private final static UUID rxCharUUID = UUID.fromString("542ee91a-edd1-11ea-adc1-001999bed156");
    private final static UUID txCharUUID = UUID.fromString("542eec3a-edd1-11ea-adc1-001999bed156");
    /**
     * This is the standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it makes the device start sending rx notifications.
     */
    private final static UUID rxConfigDescrUUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final static int MAX_TX_CHUNK = 95;

    /**
     * Fallback wait in milliseconds, used when findBLEDevices gets a scanTime below 1000.
     */
    private final static int SCAN_TIME = 3000;

    /**
     * findBLEDevices waits on this monitor, and stopFindingBLEDevices notifies it to end that wait
     * early.
     */
    private final static Object scanningLock = new Object();
    
    /**
     * Starts with no permits, so an acquire blocks until onDescriptorWrite releases one after
     * notification setup succeeds.
     */
    private final Semaphore connectionLock = new Semaphore(0);

    protected BluetoothGattCallback gattCallback;
    protected BluetoothDevice mDevice;
    protected BluetoothGatt mBleGatt;
    protected Context mContext;
    protected BluetoothGattService mGattService;
    protected BluetoothGattCharacteristic mRxChar, mTxChar;
    /**
     * gattCallback sets this true on connect and false on disconnect; mConnectionReady also needs
     * a successful descriptor write and is cleared on disconnect.
     */
    protected AtomicBoolean mConnected = new AtomicBoolean(false);
    protected AtomicBoolean mConnectionReady = new AtomicBoolean(false);
    protected EventListenerList listenerList = new EventListenerList();
    /**
     * Carries the GATT link: connect, write and close go through it, and its events reach this
     * port's listeners.
     */
    protected BLEPortProxy proxy;

    // scan helpers

    protected static BluetoothLeScanner bluetoothLeScanner =
            BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();

    /**
     * Guards startLeScan and stopLeScan so each starts or stops the scan only once; being static,
     * it is one scan state shared by every port.
     */
    private static boolean mScanning;
    /**
     * Keyed by address, so devices sharing a name, or advertising none, are each kept.
     */
    private final static HashMap<String, BluetoothDevice> mBleDevices = new HashMap<>();

    /**
     * Rebuilt on each findBLEDevices call to hold a single filter on serviceUUID.
     */
    private static final List<ScanFilter> scanFilters = new ArrayList<>();
    private static final ScanSettings scanSettings =
            new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();

    private static final ScanCallback leScanCallback =
            new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    Log.d(TAG, "Found ble device: " + result.getDevice().getName());
                    // A later result for the same address overwrites the earlier entry, so each
                    // device appears once however many advertisements arrive.
                    mBleDevices.put(result.getDevice().getAddress(), result.getDevice());
                }
            };

    // Start the ble scan
    private static void startLeScan() {
        if (!mScanning) {
            mScanning = true;
            // Taken again on each scan, as it is null while Bluetooth is off.
            bluetoothLeScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            bluetoothLeScanner.startScan(scanFilters, scanSettings, leScanCallback);
        }
    }

    // Stop BLE scan
    private static void stopLeScan() {
        if (mScanning) {
            mScanning = false;
            bluetoothLeScanner.stopScan(leScanCallback);
        }
    }

    // Find all ble uhf reader near to host device
    public static List<BLEPort> findBLEDevices(Context context, long scanTime) {
        // Clear ble devices list
        mBleDevices.clear();
        // Cleared first so that repeated calls do not stack duplicate filters.
        scanFilters.clear();
        scanFilters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(serviceUUID)).build());
        // Start find ble device
        startLeScan();
        // Wait to stop ble find
        boolean interruptedException = false;
        try {
            synchronized (scanningLock) {
                // Times below one second fall back to SCAN_TIME: a scanTime of 500 waits 3000 ms,
                // and a scanTime of 5000 waits 5000 ms.
                if (scanTime < 1000)
                    scanningLock.wait(SCAN_TIME);
                else
                    scanningLock.wait(scanTime);
            }
        } catch (InterruptedException e){
            // The interrupt is recorded rather than acted on at once, so the scan is still stopped
            // and results are still returned.
            interruptedException = true;
        }
        stopLeScan();
        try {
            // Pauses 500 ms after stopLeScan before mBleDevices is read; an interrupt during this
            // sleep is ignored.
            Thread.sleep(500);
        }catch (InterruptedException ignore){ }
        // Restores the interrupt status that wait cleared, so the caller still sees it.
        if (interruptedException)
            Thread.currentThread().interrupt();

        // Get results
        List<BLEPort> bleUhfReaders = new ArrayList<>(mBleDevices.size());
        // One BLEPort per distinct address found. None of them is connected yet.
        for(BluetoothDevice dev: mBleDevices.values()) {
            bleUhfReaders.add(new BLEPort(dev, context));
        }
        return bleUhfReaders;
    }

    // Stop to find ble uhf readers
    public static void stopFindingBLEDevices() {
        synchronized (scanningLock) {
            // Wakes a findBLEDevices call that is waiting on the lock; with no waiter the notify
            // has no effect, so calling this before a scan does not shorten that later scan.
            scanningLock.notify();
        }
    }

    // Connect to ble device
    public void connect() throws IOException {
        // Returns only after the rx descriptor write succeeds, and throws if the link drops
        // before.
        proxy.tryStart();
    }

    public void addEventListener(BLEPortEventListener listener) {
        listenerList.add(BLEPortEventListener.class, listener);
    }

    public void removeEventListener(BLEPortEventListener listener) {
        listenerList.remove(BLEPortEventListener.class, listener);
    }

    public void fireOnDataEvent(BLEPortEvent evt) {

        Object[] listeners = listenerList.getListenerList();

        // The loop reads the array as class/listener pairs and calls each BLEPortEventListener in
        // array order on the calling thread.
        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == BLEPortEventListener.class)
                ((BLEPortEventListener)listeners[i + 1]).onDataEvent(evt);
        }
    }

    public void fireOnConnectionEvent(BLEPortEvent evt) {
        Object[] listeners = listenerList.getListenerList();

        // Same pair walk as fireOnDataEvent, here for connection events.
        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == BLEPortEventListener.class)
                ((BLEPortEventListener)listeners[i + 1]).onConnectionEvent(evt);
        }
    }

    public String getBleName() {
        // May return null when the device advertises no name.
        return mDevice.getName();
    }

    public String getAddress() {
        return mDevice.getAddress();
    }

    public BLEPort(BluetoothDevice device, Context context) {
        mDevice = device;
        mContext = context;
        proxy = new BLEPortProxy(device, context);
        // Proxy events are rebuilt with this port as source, so getSource() gives listeners the
        // BLEPort rather than the proxy.
        proxy.addEventListener(new BLEPortEventListener() {
            public void onDataEvent(BLEPortEvent evt) { fireOnDataEvent(new BLEPortEvent(BLEPort.this, evt.getData())); }
            public void onConnectionEvent(BLEPortEvent evt) { fireOnConnectionEvent(new BLEPortEvent(BLEPort.this, evt.getConnectionEvent())); }
        });
        gattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                if(newState == BluetoothProfile.STATE_CONNECTED) {
                    // Listeners hear this before mBleGatt is set and before write() can send.
                    fireOnConnectionEvent(new BLEPortEvent(BLEPort.this, BLEPortEvent.ConnectionEvent.CONNECTION_ENSTABLISHED));
                    mBleGatt = gatt;
                    mConnected.set(true);
                    // discover services and characteristics for this device
                    mBleGatt.discoverServices();
                }  else if(newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Both flags are cleared, so a later connection must pass through discovery
                    // and the descriptor write again before mConnectionReady is true.
                    fireOnConnectionEvent(new BLEPortEvent(BLEPort.this, BLEPortEvent.ConnectionEvent.CONNECTION_LOST));
                    mConnected.set(false);
                    mConnectionReady.set(false);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                // On failure the characteristics stay unset and no descriptor write is sent, so
                // onDescriptorWrite never marks the link ready.
                if(status == BluetoothGatt.GATT_SUCCESS) {
                    mGattService = gatt.getService(serviceUUID);
                    mTxChar = mGattService.getCharacteristic(txCharUUID);
                    // Write without response: the device sends no acknowledgement for each write.
                    mTxChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    mRxChar = mGattService.getCharacteristic(rxCharUUID);
                    // This enables delivery on the local side only; the peripheral starts sending
                    // once the descriptor write below succeeds.
                    gatt.setCharacteristicNotification(mRxChar, true);
                    BluetoothGattDescriptor descriptor = mRxChar.getDescriptor(rxConfigDescrUUID);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                } else {
                    Log.e(TAG, "Error cant't find CAEN RFID service and characteristics");
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                // A failed status neither marks the connection ready nor releases a permit.
                if(status == BluetoothGatt.GATT_SUCCESS) {
                    mConnectionReady.set(true);
                    connectionLock.release();
                    Log.d(TAG, "Ble rx setup finished!");
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.d(TAG, "Write to characteristics");
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                // read data sent by ble device
                byte[] data = characteristic.getValue();
                fireOnDataEvent(new BLEPortEvent(BLEPort.this, data));
            }
        };
    }

    // close the connection and release resources
    public void close() throws CAENRFIDException{
        try {
            // Closes only when connected or after the link was lost.
            proxy.tryClose();
        } catch (IOException | NullPointerException e) {
            // Both a proxy IOException and a NullPointerException surface as this one exception,
            // without the original cause attached.
            throw new CAENRFIDException("@ Reader not initialized");
        }
    }

    // Writes to the out stream
    public void write(byte[] data) {
        // Data is dropped without notice until notification setup has finished. Longer buffers go
        // out in chunks of MAX_TX_CHUNK bytes, each after the previous write's callback.
        try {
            proxy.tryWrite(data);
        } catch (IOException | InterruptedException e) {
            // Failures are only logged, so callers get no exception or return value that signals
            // the lost write.
            Log.e(TAG, "Cannot write to characteristic");
        }
    }
}
