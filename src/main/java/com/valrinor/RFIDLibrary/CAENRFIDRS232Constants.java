package com.valrinor.RFIDLibrary;

/**
 * Parity and flow control of the reader's RS232 port (SetRS232). The parity codes follow the
 * numbering of jSerialComm's SerialPort (none 0, odd 1, even 2); flow control is off (0) or
 * RTS/CTS hardware handshake (1).
 */
public enum CAENRFIDRS232Constants {
	NO_PARITY(0),
	ODD_PARITY(1),
	EVEN_PARITY(2),
	NO_FLOW_CONTROL(0),
	HARDWARE_FLOW_CONTROL(1);

	private final int value;

	private CAENRFIDRS232Constants(int value) {
		this.value = value;
	}

	public int getIntValue() {
		return value;
	}
}
