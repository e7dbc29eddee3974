package com.valrinor.RFIDLibrary.legacy;

/**
 * What GetReaderInfo returns: the reader's info string split at its first space, the model before
 * it and the serial number after it.
 */
public final class CAENRFIDReaderInfo{
	private String Model;
	private String SerialNumber;

	CAENRFIDReaderInfo(String model, String serial)
	{
		Model=model;
		SerialNumber=serial;
	}

	public String GetModel()
	{
		return Model;
	}

	public String GetSerialNumber()
	{
		return SerialNumber;
	}
}
