package com.valrinor.BLEPort;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps one GATT link to the reader's service. Outgoing bytes go to the tx characteristic as
 * writes without response, at most 95 bytes each. Every notification on the rx characteristic goes
 * to the listeners.
 */
public class BLEPortProxy {
	private static final String TAG = BLEPortProxy.class.getSimpleName();
	
	

	// CAEN RFID SVC
	private static final UUID serviceUUID                  = UUID.fromString("542ee6c2-edd1-11ea-adc1-001999bed156");
	// BLERx char
	private static final UUID rxCharUUID                   = UUID.fromString("542ee91a-edd1-11ea-adc1-001999bed156");
	// BLETxChar
	private static final UUID txCharUUID                   = UUID.fromString("542eec3a-edd1-11ea-adc1-001999bed156");

	private static final UUID rxConfigDescrUUID            = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


	private static final int MAX_TX_CHUNK = 95;

	private static final int MAX_WRITE_RETRY = 20;


	/**
	 * Starts with no permits. It is released once, either when rx notification setup succeeds or
	 * when the link drops before that, and either case wakes connect() or close(). A failed setup
	 * drops the link, so it too ends in the second case.
	 */
	private final Semaphore connectionLock = new Semaphore(0);
	/**
	 * Every onCharacteristicWrite releases this, success or not, so writeChunk keeps only one
	 * write in flight.
	 */
	private final Semaphore waitForWriteResponseLock = new Semaphore(0);

	protected BluetoothDevice mDevice;
	protected BluetoothGatt mBleGatt;
	protected BluetoothGattService mGattService;
	protected BluetoothGattCharacteristic mTxChar;
	protected BluetoothGattCharacteristic mRxChar;
	protected BluetoothGattCallback gattCallback;

	protected Context mContext;

	protected AtomicBoolean mConnected = new AtomicBoolean(false);
	protected AtomicBoolean mConnectionReady = new AtomicBoolean(false);
	protected AtomicBoolean mConnectionLostByEvent = new AtomicBoolean(false);

	protected List<BLEPortEventListener> listenerList = new ArrayList<>();

	protected BLEPortProxy(final BluetoothDevice device, final Context context) {
		mDevice = device;
		mContext = context;

		// builds gatt callback action
		if(gattCallback == null){
			gattCallback = new BluetoothGattCallback() {
				@Override
				public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
					super.onConnectionStateChange(gatt, status, newState);
					// once connected, do service discovery
					if (newState == BluetoothGatt.STATE_CONNECTED) {
						mBleGatt = gatt;
						mConnected.set(true);
						mBleGatt.discoverServices();
					} // once disconnected, signal the event
					else if(newState == BluetoothGatt.STATE_DISCONNECTED) {
						// The ready flag at disconnect tells an established link that dropped
						// (CONNECTION_LOST) apart from a drop during setup or a disconnect from
						// close(). In the last case close() has already cleared the flag and is
						// waiting on connectionLock.
						boolean prevConnStatus = mConnectionReady.getAndSet(false);
						mConnected.set(false);

						// if previous status was true -> event CONNECTION_LOST
						if( prevConnStatus ){
							mConnectionLostByEvent.set(true);
							// BLEPort passes this on with itself as the source.
							fireOnConnectionEvent(new BLEPortEvent(this, BLEPortEvent.ConnectionEvent.CONNECTION_LOST));
						}
						// if previous status was false -> the connection was not yet established (discard event)
						else{
							connectionLock.release();
						}
					}
				}

				@Override
				public void onServicesDiscovered(BluetoothGatt gatt, int status) {
					super.onServicesDiscovered(gatt, status);
					// If service and characteristics are found, do service specific initialization
					if (status == BluetoothGatt.GATT_SUCCESS && gatt.getService(serviceUUID) != null) {
						mGattService = gatt.getService(serviceUUID);
						mTxChar = mGattService.getCharacteristic(txCharUUID);
						mTxChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
						mRxChar = mGattService.getCharacteristic(rxCharUUID);
						// enables notification
						gatt.setCharacteristicNotification(mRxChar, true);
						BluetoothGattDescriptor descriptor = mRxChar.getDescriptor(rxConfigDescrUUID);
						descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						// The port becomes ready only when this descriptor write reports success
						// in onDescriptorWrite.
						gatt.writeDescriptor(descriptor);
					} else {
						Log.e(TAG, "Error cant't find CAEN RFID service and characteristics");
						gatt.disconnect();
					}

				}

				@Override
				public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

					Log.d(TAG, "onDescriptorWrite");

					super.onDescriptorWrite(gatt, descriptor, status);

					if(status == BluetoothGatt.GATT_SUCCESS){
						mConnectionReady.set(true);
						connectionLock.release();
						Log.d(TAG, "Ble rx connection setup established!");
					} else {
						gatt.disconnect();
					}

				}

				@Override
				public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
					Log.d(TAG, "onCharacteristicWrite");
					super.onCharacteristicWrite(gatt, characteristic, status);
					if (status == BluetoothGatt.GATT_SUCCESS) {
						Log.d(TAG, "Write to characteristics data: ");
					} else {
						Log.e(TAG, "Write to characteristic failed with status: "+status);
					}
					waitForWriteResponseLock.release();
				}

				@Override
				public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
					Log.d(TAG, "onCharacteristicChanged");
					super.onCharacteristicChanged(gatt, characteristic);
					final byte[] data = characteristic.getValue();
					fireOnDataEvent(new BLEPortEvent(this,data));

				}

			};
		}
	}


	private void connect() throws IOException {

		// A lost-link flag left from an earlier link must not hide a refusal of this one.
		mConnectionLostByEvent.set(false);
		// use TRANSPORT_LE for bluetooth low energy
		mBleGatt = mDevice.connectGatt(mContext, false, gattCallback, BluetoothDevice.TRANSPORT_LE);

		// waits for connection
		try {
			connectionLock.acquire();
		} catch (InterruptedException e) {
			throw new IOException("Interrupted while connecting to ble reader");
		}

		// When woken with mConnected false and no lost-link flag, the link dropped before setup
		// finished.
		if(!mConnected.get() && !mConnectionLostByEvent.get()){
			mBleGatt.close();
			throw new IOException(this.getClass().getName() + ": BLE device refuse connection");
		}
	}
	
	protected void addEventListener(final BLEPortEventListener listener) {
		listenerList.add(listener);
	}
	
	protected void removeEventListener(final BLEPortEventListener listener) {
		listenerList.remove(listener);
	}

	private void fireOnDataEvent(BLEPortEvent evt){
		for(BLEPortEventListener listener : listenerList){
			listener.onDataEvent(evt);
		}
	}
	
	private void fireOnConnectionEvent(BLEPortEvent evt){
		for(BLEPortEventListener listener : listenerList){
			listener.onConnectionEvent(evt);
		}
	}

	public void tryStart() throws IOException {

		// connect using ble
		try {
			connect();
			fireOnConnectionEvent(new BLEPortEvent(this, BLEPortEvent.ConnectionEvent.CONNECTION_ENSTABLISHED));
		}
		catch(IOException ioException) {
			throw new IOException("Cannot connect to "+mDevice.getName());
		}

	}
	

	public void tryWrite(byte[] data) throws IOException, InterruptedException {
		// Data passed before notification setup completes, or after close(), is dropped without
		// error.
		if(!mConnectionReady.get()){
			return;
		}

		if(data.length > MAX_TX_CHUNK){

			// fragment data into multiple chunk
			final int div = data.length / MAX_TX_CHUNK;
			final int mod = data.length % MAX_TX_CHUNK;

			int i;
			for(i=0; i < div; i++){
				byte[] chunk = Arrays.copyOfRange(data, i*MAX_TX_CHUNK, (i*MAX_TX_CHUNK) + MAX_TX_CHUNK);
				writeChunk(chunk);
			}
			byte[] chunk = Arrays.copyOfRange(data, i*MAX_TX_CHUNK, (i*MAX_TX_CHUNK) + mod);
			if(mod > 0)
				writeChunk(chunk);

		} else{
			writeChunk(data);
		}
	}

	private void writeChunk(final byte[] data) throws IOException, InterruptedException {
		// retry 20 times to write on write characteristic
		int retry = 0;
		while(retry != -1) {
			try {
				// A failed setValue is retried at once. A refused writeCharacteristic first waits
				// up to 100 ms for a write callback. On the 20th failure the last error is thrown
				// as an IOException.
				if(retry < MAX_WRITE_RETRY) {
					writeChar(data);
					retry = -1;
					try {
						waitForWriteResponseLock.acquire();
					} catch (InterruptedException interruptedException) {
						throw new InterruptedException("Write characteristic interrupted");
					}
				}
			}
			catch (IOException ioException) {
				try {
					waitForWriteResponseLock.tryAcquire(100, TimeUnit.MILLISECONDS);
				} catch (InterruptedException interruptedException) {
					throw new InterruptedException("Write characteristic interrupted");
				}
				retry++;
				Log.e(TAG, Objects.requireNonNull(ioException.getMessage()));
				if(retry == MAX_WRITE_RETRY) {
					throw ioException;
				}
			}
			catch (IllegalArgumentException illegalArgumentException) {
				retry++;
				Log.e(TAG, Objects.requireNonNull(illegalArgumentException.getMessage()));
				if(retry == MAX_WRITE_RETRY) {
					throw new IOException(illegalArgumentException.getMessage());
				}
			}
		}
	}

	private void writeChar(final byte[] data) throws IOException, IllegalArgumentException {

		Log.d(TAG, "writeChar.setValue");
		boolean success = mTxChar.setValue(data);
		if(!success){
			throw new IllegalArgumentException("Cannot set value to write characteristic.");
		}
		Log.d(TAG, "writeChar.writeCharacteristic");
		success = mBleGatt.writeCharacteristic(mTxChar);
		if(!success) {
			throw new IOException("Cannot write to characteristic");
		}

	}

	private void close() throws NullPointerException {
		try {
			if(mConnected.get() || mConnectionLostByEvent.get()) {
				// Cleared before disconnect() so the disconnect callback releases connectionLock
				// instead of firing CONNECTION_LOST.
				mConnectionReady.set(false);
				if (!mConnectionLostByEvent.get()) {
					mBleGatt.disconnect();
					try {
						connectionLock.acquire();
					} catch (InterruptedException ignore) {
					}

					fireOnConnectionEvent(new BLEPortEvent(this, BLEPortEvent.ConnectionEvent.CONNECTION_CLOSED));
					mBleGatt.close();
					Thread.sleep(200);
				}else{
					// The link is already gone and was reported as CONNECTION_LOST, so there is no
					// disconnect, wait or close event, only a reset of the flag and the release of
					// the GATT client.
					mConnectionLostByEvent.set(false);
					mBleGatt.close();
				}
			}
		}
		catch(NullPointerException nullPointerException) {
			throw new NullPointerException("Reader not initialized!");
		} catch (InterruptedException interruptedException) {
			//ignore
		}
	}
	
	public void tryClose() throws IOException {
		close();
	}

}
