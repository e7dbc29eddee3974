package com.valrinor.RFIDLibrary.legacy;

/**
 * The event mode of the 2.2.1 reader, set by SetEventMode and read by GetEventMode. The reader
 * codes them 0, 1 and 2 in this order. Like CAENRFIDProtocol, the constants carry no value and are
 * told apart by reference.
 */
public final class CAENRFIDEventMode{
	/** Events follow the read cycle (code 0). */
	public static final CAENRFIDEventMode READCYCLE_MODE = new CAENRFIDEventMode();
	/** Events follow a time period (code 1). */
	public static final CAENRFIDEventMode TIME_MODE = new CAENRFIDEventMode();
	/** No events (code 2). */
	public static final CAENRFIDEventMode NOEVENT_MODE = new CAENRFIDEventMode();

	private CAENRFIDEventMode()
	{
	}
}
