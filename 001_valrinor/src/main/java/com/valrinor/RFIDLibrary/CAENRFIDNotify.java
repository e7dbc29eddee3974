package com.valrinor.RFIDLibrary;

import java.util.Date;

/**
 * 
 *Asynchronous notification of a tag, received from the reader. In the tag list, tag ID is set along with the protocol that has found.
 *
 */
public class CAENRFIDNotify {
	/**
	 * Always a private copy of the id given to the constructor, made with arraycopy; a null id
	 * throws NullPointerException. The other byte arrays below are stored as passed, not copied.
	 */
	private byte[] tagID;
	private String Source;
	private short TagLength;
	private CAENRFIDTagEventType Status;
	private CAENRFIDProtocol Type;
	private Date TimeStamp;
	/**
	 * Stays "Not Available", and Rssi stays 0, when the constructor used takes no antenna or rssi.
	 * TimeStamp likewise stays null when no Date is passed.
	 */
	private String Antenna="Not Available";
	private short Rssi=0;
	private byte[] TID;
	private byte[] XPC;
	private byte[] PC;
	/**
	 * Depending on the constructor, the phase is either decoded from four raw bytes by getPhase or
	 * passed in as floats that are already converted.
	 */
	private float phaseBegin;
	private float phaseEnd;
	private long frequency;
	// Custom commands
	private short subcmd_code=0;
	/**
	 * Zero when no subcommand is given, which is also the value of a successful result. These
	 * fields alone therefore do not show whether a subcommand ran.
	 */
	private short subcmd_resultcode=0;
	private byte[] subcmd_data;
	
	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type, CAENRFIDTagEventType St)
	{
		tagID = new byte[id.length];
		System.arraycopy(id, 0, tagID, 0, id.length);
		Source=LS;
		TagLength=len;
		Status=St;
		Type=type;
		
	}
	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type, CAENRFIDTagEventType St,Date ts)
	{
		tagID = new byte[id.length];
		System.arraycopy(id, 0, tagID, 0, id.length);
		Source=LS;
		TagLength=len;
		Status=St;
		Type=type;
		TimeStamp=ts;
		
		
	}
	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type, CAENRFIDTagEventType St,Date ts, short rssi, String antenna)
	{
		tagID = new byte[id.length];
		System.arraycopy(id, 0, tagID, 0, id.length);
		Source=LS;
		TagLength=len;
		Status=St;
		Type=type;
		TimeStamp=ts;
		Antenna=antenna;
		Rssi=rssi;
		
		
	}
	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type, CAENRFIDTagEventType St,Date ts, short rssi,byte[] tTID, String antenna)
	{
		tagID = new byte[id.length];
		System.arraycopy(id, 0, tagID, 0, id.length);
		Source=LS;
		TagLength=len;
		Status=St;
		Type=type;
		TimeStamp=ts;
		Antenna=antenna;
		Rssi=rssi;
		TID=tTID;
		
		
	}
	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type, CAENRFIDTagEventType St,Date ts, short rssi,byte[] tTID,byte[] tXPC, String antenna)
	{
		tagID = new byte[id.length];
		System.arraycopy(id, 0, tagID, 0, id.length);
		Source=LS;
		TagLength=len;
		Status=St;
		Type=type;
		TimeStamp=ts;
		Antenna=antenna;
		Rssi=rssi;
		TID=tTID;
		XPC=tXPC;
		
	}
	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type, CAENRFIDTagEventType St,Date ts, short rssi,byte[] tTID,byte[] tXPC, byte[] tPC, String antenna)
	{
		tagID = new byte[id.length];
		System.arraycopy(id, 0, tagID, 0, id.length);
		Source=LS;
		TagLength=len;
		Status=St;
		Type=type;
		TimeStamp=ts;
		Antenna=antenna;
		Rssi=rssi;
		TID=tTID;
		XPC=tXPC;
		PC=tPC;
		
	}
	
	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type, CAENRFIDTagEventType St,Date ts, short rssi,byte[] tTID,byte[] tXPC, byte[] tPC, String antenna, short subCommand, short subCommandResult, byte[] subCommandData)
	{
		tagID = new byte[id.length];
		System.arraycopy(id, 0, tagID, 0, id.length);
		Source=LS;
		TagLength=len;
		Status=St;
		Type=type;
		TimeStamp=ts;
		Antenna=antenna;
		Rssi=rssi;
		TID=tTID;
		XPC=tXPC;
		PC=tPC;
		subcmd_code = subCommand;
		subcmd_resultcode = subCommandResult;
		subcmd_data = subCommandData;
	}
	
	
	/**
	 * The int frequency is widened to long. phase must hold at least four bytes, or getPhase
	 * throws.
	 */
	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type, CAENRFIDTagEventType St,Date ts, short rssi, byte[] tTID,byte[] tXPC, byte[] tPC, byte[] phase, int frequency, String antenna)
	{
		tagID = new byte[id.length];
		System.arraycopy(id, 0, tagID, 0, id.length);
		Source=LS;
		TagLength=len;
		Status=St;
		Type=type;
		TimeStamp=ts;
		Antenna=antenna;
		Rssi=rssi;
		TID=tTID;
		XPC=tXPC;
		PC=tPC;
		phaseBegin = getPhase(phase, true);
		phaseEnd = getPhase(phase, false);
		this.frequency = frequency;
	}
	
	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type, CAENRFIDTagEventType St,Date ts, short rssi, byte[] tTID,byte[] tXPC, byte[] tPC, byte[] phase, int frequency, String antenna,
			short subCommand, short subCommandResult, byte[] subCommandData)
	{
		tagID = new byte[id.length];
		System.arraycopy(id, 0, tagID, 0, id.length);
		Source=LS;
		TagLength=len;
		Status=St;
		Type=type;
		TimeStamp=ts;
		Antenna=antenna;
		Rssi=rssi;
		TID=tTID;
		XPC=tXPC;
		PC=tPC;
		phaseBegin = getPhase(phase, true);
		phaseEnd = getPhase(phase, false);
		this.frequency = frequency;
		subcmd_code = subCommand;
		subcmd_resultcode = subCommandResult;
		subcmd_data = subCommandData;
	}
	
	
	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type, CAENRFIDTagEventType St,Date ts, short rssi, byte[] tTID,byte[] tXPC, byte[] tPC, float phaseB, float phaseE, long frequency, String antenna)
	{
		tagID = new byte[id.length];
		System.arraycopy(id, 0, tagID, 0, id.length);
		Source=LS;
		TagLength=len;
		Status=St;
		Type=type;
		TimeStamp=ts;
		Antenna=antenna;
		Rssi=rssi;
		TID=tTID;
		XPC=tXPC;
		PC=tPC;
		phaseBegin = phaseB;
		phaseEnd = phaseE;
		this.frequency = frequency;
	}
	
	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type, CAENRFIDTagEventType St,Date ts, short rssi, byte[] tTID,byte[] tXPC, byte[] tPC, float phaseB, float phaseE,long frequency, String antenna,
			short subCommand, short subCommandResult, byte[] subCommandData)
	{
		tagID = new byte[id.length];
		System.arraycopy(id, 0, tagID, 0, id.length);
		Source=LS;
		TagLength=len;
		Status=St;
		Type=type;
		TimeStamp=ts;
		Antenna=antenna;
		Rssi=rssi;
		TID=tTID;
		XPC=tXPC;
		PC=tPC;
		phaseBegin = phaseB;
		phaseEnd = phaseE;
		this.frequency = frequency;
		subcmd_code = subCommand;
		subcmd_resultcode = subCommandResult;
		subcmd_data = subCommandData;
	}
	
	/**
	 * Reads one 16-bit big-endian word from the phase bytes. Bytes 2-3 give the begin value and
	 * bytes 0-1 the end value. A shorter array throws ArrayIndexOutOfBoundsException.
	 */
	private float getPhase(byte[] phase , boolean begin)
	{
		short _phase = 0;
		if(begin)
			_phase =  (short) (((0xFF & phase[2]) << 8) | (0xFF & phase[3]));
		else
			_phase =  (short) (((0xFF & phase[0]) << 8) | (0xFF & phase[1]));
		
		// The short is sign-extended when widened, but the 0xFFF0 mask drops those bits. After the
		// shift the value is always 0..4095 and never negative. For example, bytes 0x12 0x30 give
		// 0x1230, which becomes 0x123 = 291.
		_phase = (short) ((_phase & 0xFFF0) >> 4);
		
		// 291 gives 0.087 * 291 = 25.317. The largest input, 4095, gives 356.265.
		return 0.087f * _phase;
	}
	
	/**
	 * @return tag's ID memorized in a byte array
	 */
	public byte[] getTagID()
	{
		// Returns the internal array itself, not a copy, so changes made by the caller show in
		// this object.
		return tagID;
	}
	/**
	 * @return Returns the name of the reader's tag detection.
	 */
	public String getTagSource()
	{
		return Source;
	}
	/**
	 * @return tag's length in bytes
	 */
	public short getTagLength()
	{
		return TagLength;
	}
	/**
	 * @return tag's CAENRFIDProtocol
	 */
	public CAENRFIDProtocol getTagType()
	{
		return Type;
	}
	/**
	 * @deprecated This method is deprecated. To avoid compatibility issues, when possible, please use notifications with Asynchronous EventType instead of Synchronous EventType.
	 * @return tag's status
	 */
	@Deprecated
	public CAENRFIDTagEventType getStatus()
	{
		return Status;
	}
	/**
	 * @deprecated This method is deprecated. To avoid compatibility issues, when possible, please use notifications with Asynchronous EventType instead of Synchronous EventType.
	 * @return The antenna port detecting the tag, in a string. Available for Asynchronous EventType.
	 */
	@Deprecated
	public String getAntenna()
	{
		return Antenna;
	}
	/**
	 * @return The logical antenna detecting the tag, in a string. Available for Asynchronous EventType.
	 */
	public String getReadPoint()
	{
		// Reads the same field as getAntenna, so the two always return the same string.
		return Antenna;
	}
	/**
	 * @return tag's date-time in which the tag is detected by reader
	 */
	public Date getDate()
	{
		return TimeStamp;
	}
	
	/**
	 * @return Returns the  RSSI value of the tag. 
	 * It is supported only by some readers and for UHF tags.
	 */
	public short getRSSI(){
		return Rssi;
	}

	/**
	 * Method to get the class TID
	 * @return tag's extended TID codes. It is supported only by some readers and for UHF tags.
	 */
	public byte[] getTID(){
		return TID;
	}
	
	/**
	 * Method to get the class XPC
	 * @return tag's extended XPC codes. It is supported only by some readers and for UHF tags.
	 */
	public byte[] getXPC(){
		return XPC;
	}
	
	/**
	 * Method to get the class PC
	 * @return tag's extended PC codes. It is supported only by some readers and for UHF tags.
	 */
	public byte[] getPC(){
		return PC;
	}
	
	/**
	 * Method to get the tag Phase Begin value. It is supported by some readers and for UHF tags.
	 * @return float phase value.
	 */
	public float GetPhaseBegin()
	{
		return phaseBegin;
	}
	
	/**
	 * Method to get the tag Phase End value. It is supported by some readers and for UHF tags.
	 * @return float phase value.
	 */
	public float GetPhaseEnd()
	{
		return phaseEnd;
	}
	
	/**
	 * Returns the frequency value where the tag was found. It is supported by some readers and for UHF tags.
	 * @return long frequency value.
	 */
	public long GetFrequency()
	{
		return frequency;
	}
	
	/**
	 * @return The command code of the sub command executed. This command have to be a sub command of the READ_CMD. It is supported only by some readers and for UHF tags.
	 */
	public short getSubCommandCode()
	{
		return subcmd_code;
	}
	/**
	 * @return The result code of the sub command executed. It can be 0 for success or a value different from 0 returned from the reader. It is supported only by some readers and for UHF tags.
	 */
	public short getSubCommandResultCode()
	{
		return subcmd_resultcode;
	}
	/**
	 * @return The data returned by the custom command executed from the reader. It is supported only by some readers and for UHF tags.
	 */
	public byte[] getSubcommandData()
	{
		return subcmd_data;
	}
	
}
