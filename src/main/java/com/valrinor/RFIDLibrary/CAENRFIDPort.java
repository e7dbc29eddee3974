package com.valrinor.RFIDLibrary;

/**CAENRFIDPort class represents the input/output port types available for connection with CAENRFID_Reader objects, for further information see {@link CAENRFIDReader#Connect(CAENRFIDPort, Object) Connect} method.
 */
public final class CAENRFIDPort {
	
	/**
	 * The private constructor limits instances to the constants below. Each constant is a distinct
	 * object with no state, so ports can only be told apart by reference comparison.
	 */
	private CAENRFIDPort() {}
	/**Port type for connecting with CAENRFID_Reader via TCP/IP Socket */
	public final static CAENRFIDPort CAENRFID_TCP = new CAENRFIDPort();
	/**Port type for connecting with CAENRFID_Reader via RS232 serial port connection */
	public final static CAENRFIDPort CAENRFID_RS232 = new CAENRFIDPort();
	/**Port type for connecting with CAENRFID_Reader via USB Connection*/
	public final static CAENRFIDPort CAENRFID_USB = new CAENRFIDPort();
	/**Port type for connecting with CAENRFID_Reader via RS485 Connection*/
	public final static CAENRFIDPort CAENRFID_RS485 = new CAENRFIDPort();
	/**Port type for connecting with CAENRFID_Reader via Bluetooth Connection*/
	public final static CAENRFIDPort CAENRFID_BT = new CAENRFIDPort();
	/**Port type for connecting with CAENRFID_Reader via VCP connection */
	public final static CAENRFIDPort CAENRFID_VCP = new CAENRFIDPort();
	/**Port type for connecting with CAENRFID_Reader via Bluetooth Low Energy Connection*/
	public final static CAENRFIDPort CAENRFID_BLE = new CAENRFIDPort();
}
