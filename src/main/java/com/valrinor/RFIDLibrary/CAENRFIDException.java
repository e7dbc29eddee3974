package com.valrinor.RFIDLibrary;

/**
 * Raised by the reader, its logical sources and the port layers. The error text is the message;
 * toString() returns it alone, so callers can rethrow new CAENRFIDException(error.toString()).
 */
public class CAENRFIDException extends Exception {

	private static final long serialVersionUID = 1L;

	public CAENRFIDException() {
		super();
	}

	public CAENRFIDException(String ErrorText) {
		super(ErrorText);
	}

	public String toString() {
		return getMessage();
	}
}
