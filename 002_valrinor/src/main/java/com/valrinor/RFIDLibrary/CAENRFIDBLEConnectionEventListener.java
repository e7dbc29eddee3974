package com.valrinor.RFIDLibrary;

import com.valrinor.BLEPort.BLEPortEvent;

/**
 * Receives BLE connection changes together with the reader they belong to.
 */
public interface CAENRFIDBLEConnectionEventListener {
	void onBLEConnectionEvent(CAENRFIDReader sender, BLEPortEvent evt);
}
