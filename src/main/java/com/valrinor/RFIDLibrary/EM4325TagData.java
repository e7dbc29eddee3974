package com.valrinor.RFIDLibrary;

/**
 * What an EM4325 sensor tag returns to EM4325_GetSensorData: the sensor data, the UTC time
 * stamp of the sample and, when asked for, the tag's UID (null otherwise).
 */
public class EM4325TagData {

	private byte[] SensorData;
	private byte[] UTC;
	private byte[] UID;

	protected void SetSensordata(byte[] SensorData) {
		this.SensorData = SensorData;
	}

	protected void SetUTC(byte[] UTC) {
		this.UTC = UTC;
	}

	protected void SetUID(byte[] UID) {
		this.UID = UID;
	}

	public byte[] GetSensorData() {
		return SensorData;
	}

	public byte[] GetUTC() {
		return UTC;
	}

	public byte[] GetUID() {
		return UID;
	}
}
