/*
 * Callback interface through which VCPSerialPort delivers received data events.
 */
package com.valrinor.VCPSerialPort;

import androidx.annotation.Keep;

import java.util.EventListener;

@Keep
public interface VCPSerialPortEventListener extends EventListener {
	public void onDataEvent(VCPSerialPortEvent evt);
}
