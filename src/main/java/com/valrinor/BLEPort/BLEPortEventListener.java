/*
 * Callbacks for a BLE port's received bytes and its link state changes.
 */
package com.valrinor.BLEPort;

import java.util.EventListener;

public interface BLEPortEventListener extends EventListener {
    public void onDataEvent(BLEPortEvent evt);
    public void onConnectionEvent(BLEPortEvent evt);
}
