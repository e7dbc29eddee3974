/*
 * Callback that gives the reader as sender together with its BLE connection event.
 */
package com.valrinor.RFIDLibrary;

import com.valrinor.BLEPort.BLEPortEvent;

import java.util.EventListener;

public interface CAENRFIDBLEConnectionEventListener extends EventListener {
	void onBLEConnectionEvent(CAENRFIDReader sender, BLEPortEvent evt);
}
