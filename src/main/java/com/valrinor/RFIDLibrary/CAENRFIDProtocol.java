package com.valrinor.RFIDLibrary;

/**
 *Describes the type of the protocol compatible with the detected tag.
 *
 */

// RFID PROTOCOLS
public final class CAENRFIDProtocol  {
	/**	Synchronous communication.  Protocol 18000_6b is not supported anymore. This value has been left for backwards compatibility.*/
	public static final CAENRFIDProtocol CAENRFID_ISO18000_6b = new CAENRFIDProtocol();
	/**	Synchronous communication.  Protocol EPC 1.19 is not supported anymore. This value has been left for backwards compatibility.*/
	public static final CAENRFIDProtocol CAENRFID_EPC119 = new CAENRFIDProtocol();
	/**	Synchronous communication.  Protocol EPC C1 G1 is not supported anymore. This value has been left for backwards compatibility.*/
	public static final CAENRFIDProtocol CAENRFID_EPC_C1G1 = new CAENRFIDProtocol();
	/**	Synchronous communication.  Protocol 18000_6a is not supported anymore. This value has been left for backwards compatibility.*/
	public static final CAENRFIDProtocol CAENRFID_ISO18000_6a = new CAENRFIDProtocol();
	/**
	 * Has no doc of its own. Like every constant here it carries no value and is told apart only
	 * by reference.
	 */
	public static final CAENRFIDProtocol CAENRFID_KEEP_ALIVE = new CAENRFIDProtocol();
	/** CAEN RFID EPC <i>C1 G2</i> protocol.*/
	public static final CAENRFIDProtocol CAENRFID_EPC_C1G2 = new CAENRFIDProtocol();
	/**	This protocol identifies reader that supports Multiprotocol architecture. It can be present only as reported protocol of a reader and cannot be used to identifies the tags. */
	public static final CAENRFIDProtocol CAENRFID_MULTYPROTOCOL = new CAENRFIDProtocol();

	/**
	 * Private, so these seven constants are the only instances, and comparing with == is enough to
	 * identify a protocol.
	 */
	private CAENRFIDProtocol()
	{
	}
}
