package com.valrinor.TCPPort;

import java.util.EventObject;

/**
 * Carries the bytes one read of the port's socket returned.
 */
public class TCPPortEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	protected byte[] data;

	public TCPPortEvent(Object source, byte[] _data) {
		super(source);
		data = _data;
	}

	public byte[] getData() {
		return data;
	}
}
