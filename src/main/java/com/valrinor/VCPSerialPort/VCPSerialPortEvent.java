/*
 * Event carrying a byte chunk received from a VCPSerialPort, with that port as its source.
 */
package com.valrinor.VCPSerialPort;

import androidx.annotation.Keep;

import java.util.EventObject;

@Keep
public class VCPSerialPortEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	protected byte data[];

	/**
	 * With this constructor, data stays null.
	 */
	public VCPSerialPortEvent(Object source) {
		super(source);
	}
	
	public VCPSerialPortEvent(Object source, byte[] _data) {
		super(source);
		data = _data;
	}

	public byte[] getData() {
		return data;
	}
}
