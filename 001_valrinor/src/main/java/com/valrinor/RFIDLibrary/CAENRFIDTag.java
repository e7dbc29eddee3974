package com.valrinor.RFIDLibrary;

import java.util.Date;

/**
 * This class handles every space in the physical world which can be labelled
 * with a tag (pallet, box, item, ecc ech...)
 * 
 * @see CAENRFIDLogicalSource
 */

public class CAENRFIDTag {

	/**
	 * Fields are set only in constructors. Members a constructor does not take keep their
	 * defaults: null arrays, and zero rssi, phase, frequency and subcommand values.
	 */
	private CAENRFIDLogicalSource LogicalSource;
	private short TagLength;
	private byte[] TagID;
	private byte[] TID;
	private byte[] XPC;
	private byte[] PC;
	private float phaseBegin;
	private float phaseEnd;
	private long frequency;
	private CAENRFIDProtocol proto;

	/**
	 * Codes 0 to 3 are the bank numbers returned by getBankNum.
	 */
	public enum MemBanks {
		RESERVED(0), EPC(1),TID(2), USER(3);

		private int code;

		private MemBanks(int c) {
			code = c;
		}

		public int getBankNum() {
			return code;
		}
	};

	/**
	 * GetReadPoint returns this default unchanged, because only an empty string makes it throw.
	 */
	private String TReadPoint ="Not Available";
	private Date TimeStamp = null;
	private short m_rssi = 0;
	private short subcmd_code = 0;
	private short subcmd_resultcode = 0;
	private byte[] subcmd_data ; 
	/**
	 * CTOR of CAENRFIDTag
	 * 
	 * @param Id Tag Identifier 
	 * @param length Tag Identifier Length
	 * @param Source Tag belongs to selected Source
	 * @throws CAENRFIDException if the tag identifier is too long
	 * 
	 */

	public CAENRFIDTag(byte[] Id, short length, CAENRFIDLogicalSource Source)
			throws CAENRFIDException{

		// Only the array size is capped at 2048 bytes. length is not checked: a length above
		// Id.length makes the copy throw IndexOutOfBoundsException, and a negative length fails at
		// the allocation.
		if ((Id.length) > 2048)
			throw new CAENRFIDException("@ Invalid Tag");

		LogicalSource = Source;
		TagLength = length;
		// TagID holds its own copy of the first length bytes of Id, so later changes to Id do not
		// reach the tag.
		TagID=new byte[TagLength];
		TID=null;
		System.arraycopy(Id, 0, TagID, 0, TagLength);
		// The public constructors take no protocol, so they default to multiprotocol.
		proto = CAENRFIDProtocol.CAENRFID_MULTYPROTOCOL;
	}

	/**
	 * CTOR of CAENRFIDTag
	 * 
	 * @param Id Tag Identifier 
	 * @param length Tag Identifier Length
	 * @param Source Tag belongs to selected Source
	 * @param ReadPoint Tag has been read on this ReadPoint
	 * @throws CAENRFIDException if the tag identifier is too long
	 * 
	 */

	public CAENRFIDTag(byte[] Id, short length, CAENRFIDLogicalSource Source, 
			String ReadPoint) throws CAENRFIDException{

		if ((Id.length) > 2048)
			throw new CAENRFIDException("@ Invalid Tag");

		LogicalSource = Source;
		TagLength = length;
		TReadPoint = ReadPoint;
		TagID=new byte[TagLength];
		TID=null;
		System.arraycopy(Id, 0, TagID, 0, TagLength);
		proto = CAENRFIDProtocol.CAENRFID_MULTYPROTOCOL;
	}

	/**
	 * CTOR of CAENRFIDTag
	 * 
	 * @param Id Tag Identifier 
	 * @param length Tag Identifier Length
	 * @param Source Tag belongs to selected Source
	 * @param ReadPoint Tag has been read on this ReadPoint
	 * @param type Tag belongs to selected Protocol
	 * @throws CAENRFIDException if the tag identifier is too long
	 * 
	 */

	protected CAENRFIDTag(byte[] Id, CAENRFIDProtocol type, short length, CAENRFIDLogicalSource Source, 
			String ReadPoint) throws CAENRFIDException{

		if ((Id.length) > 2048)
			throw new CAENRFIDException("@ Invalid Tag");

		LogicalSource = Source;
		TagLength = length;
		TReadPoint = ReadPoint;
		TagID=new byte[TagLength];
		TID=null;
		System.arraycopy(Id, 0, TagID, 0, TagLength);
		proto = type;
	}

	/**
	 * CTOR of CAENRFIDTag
	 * 
	 * @param Id Tag Identifier 
	 * @param length Tag Identifier Length
	 * @param Source Tag belongs to selected Source
	 * @param ReadPoint Tag has been read on this ReadPoint
	 * @param timestamp timestamp of tag reading
	 * @param type Tag belongs to selected Protocol
	 * @throws CAENRFIDException if the tag identifier is too long
	 * 
	 */
	protected CAENRFIDTag(byte[] Id, CAENRFIDProtocol type, short length, CAENRFIDLogicalSource Source, 
			String ReadPoint, Date timestamp) throws CAENRFIDException{

		if ((Id.length) > 2048)
			throw new CAENRFIDException("@ Invalid Tag");

		LogicalSource = Source;
		TagLength = length;
		TReadPoint = ReadPoint;
		TagID=new byte[TagLength];
		System.arraycopy(Id, 0, TagID, 0, TagLength);
		TID=null;
		proto = type;
		TimeStamp = timestamp;
	}
	protected CAENRFIDTag(byte[] Id, CAENRFIDProtocol type, short length, CAENRFIDLogicalSource Source, 
			String ReadPoint, short rssi) throws CAENRFIDException{

		if ((Id.length) > 2048)
			throw new CAENRFIDException("@ Invalid Tag");

		LogicalSource = Source;
		TagLength = length;
		TReadPoint = ReadPoint;
		TagID=new byte[TagLength];
		System.arraycopy(Id, 0, TagID, 0, TagLength);
		TID=null;
		proto = type;
		m_rssi = rssi;
	}
	/**
	 * CTOR of CAENRFIDTag
	 * 
	 * @param Id Tag Identifier 
	 * @param length Tag Identifier Length
	 * @param Source Tag belongs to selected Source
	 * @param ReadPoint Tag has been read on this ReadPoint
	 * @param type Tag belongs to selected Protocol
	 * @param rssi tag received signal strength
	 * @param tTID tag identifier
	 * @throws CAENRFIDException
	 */
	protected CAENRFIDTag(byte[] Id, CAENRFIDProtocol type, short length, CAENRFIDLogicalSource Source, 
			String ReadPoint, short rssi, byte[] tTID) throws CAENRFIDException{

		if ((Id.length) > 2048)
			throw new CAENRFIDException("@ Invalid Tag");

		LogicalSource = Source;
		TagLength = length;
		TReadPoint = ReadPoint;
		TagID=new byte[TagLength];
		System.arraycopy(Id, 0, TagID, 0, TagLength);

		// TID is copied when present; null stays null so GetTID can report that no TID was read.
		if (tTID!= null)
		{
			TID=new byte[tTID.length];
			System.arraycopy(tTID, 0, TID, 0, tTID.length);
		} else
			TID=null;

		proto = type;
		m_rssi = rssi;
	}

	protected CAENRFIDTag(byte[] Id, CAENRFIDProtocol type, short length, CAENRFIDLogicalSource Source, 
			String ReadPoint, short rssi, byte[] tTID, Date time) throws CAENRFIDException{

		if ((Id.length) > 2048)
			throw new CAENRFIDException("@ Invalid Tag");

		LogicalSource = Source;
		TagLength = length;
		TReadPoint = ReadPoint;
		TagID=new byte[TagLength];
		System.arraycopy(Id, 0, TagID, 0, TagLength);

		if (tTID!= null)
		{
			TID=new byte[tTID.length];
			System.arraycopy(tTID, 0, TID, 0, tTID.length);
		} else
			TID=null;

		proto = type;
		m_rssi = rssi;
		TimeStamp = time;
	}
	protected CAENRFIDTag(byte[] Id, CAENRFIDProtocol type, short length, CAENRFIDLogicalSource Source, 
			String ReadPoint, short rssi, byte[] tTID, byte[] tXPC, Date time) throws CAENRFIDException{

		if ((Id.length) > 2048)
			throw new CAENRFIDException("@ Invalid Tag");

		LogicalSource = Source;
		TagLength = length;
		TReadPoint = ReadPoint;
		TagID=new byte[TagLength];
		System.arraycopy(Id, 0, TagID, 0, TagLength);

		if (tTID!= null)
		{
			TID=new byte[tTID.length];
			System.arraycopy(tTID, 0, TID, 0, tTID.length);
		} else
			TID=null;

		proto = type;
		m_rssi = rssi;
		TimeStamp = time;
		// XPC is kept as the given array, not copied.
		XPC = tXPC;
	}
	protected CAENRFIDTag(byte[] Id, CAENRFIDProtocol type, short length, CAENRFIDLogicalSource Source, 
			String ReadPoint, short rssi, byte[] tTID, byte[] tXPC, byte[] tPC, Date time) throws CAENRFIDException{

		if ((Id.length) > 2048)
			throw new CAENRFIDException("@ Invalid Tag");

		LogicalSource = Source;
		TagLength = length;
		TReadPoint = ReadPoint;
		TagID=new byte[TagLength];
		System.arraycopy(Id, 0, TagID, 0, TagLength);

		if (tTID!= null)
		{
			TID=new byte[tTID.length];
			System.arraycopy(tTID, 0, TID, 0, tTID.length);
		} else
			TID=null;

		proto = type;
		m_rssi = rssi;
		TimeStamp = time;
		XPC = tXPC;
		PC = tPC;
	}

	protected CAENRFIDTag(byte[] Id, CAENRFIDProtocol type, short length, CAENRFIDLogicalSource Source, 
			String ReadPoint, short rssi, byte[] tTID, byte[] tXPC, byte[] tPC, Date time, short subCommand, short subCommandResult, byte[] subCommandData) throws CAENRFIDException{

		if ((Id.length) > 2048)
			throw new CAENRFIDException("@ Invalid Tag");

		LogicalSource = Source;
		TagLength = length;
		TReadPoint = ReadPoint;
		TagID=new byte[TagLength];
		System.arraycopy(Id, 0, TagID, 0, TagLength);

		if (tTID!= null)
		{
			TID=new byte[tTID.length];
			System.arraycopy(tTID, 0, TID, 0, tTID.length);
		} else
			TID=null;

		proto = type;
		m_rssi = rssi;
		TimeStamp = time;
		XPC = tXPC;
		PC = tPC;
		subcmd_code = subCommand;
		subcmd_resultcode = subCommandResult;
		// The subcommand data is kept as passed, without a copy.
		subcmd_data = subCommandData;

	}

	protected CAENRFIDTag(byte[] Id, CAENRFIDProtocol type, short length, CAENRFIDLogicalSource Source, 
			String ReadPoint, short rssi, byte[] tTID, byte[] tXPC, byte[] tPC, byte[] phase, int frequency, Date time) throws CAENRFIDException{

		if ((Id.length) > 2048)
			throw new CAENRFIDException("@ Invalid Tag");

		LogicalSource = Source;
		TagLength = length;
		TReadPoint = ReadPoint;
		TagID=new byte[TagLength];
		System.arraycopy(Id, 0, TagID, 0, TagLength);

		if (tTID!= null)
		{
			TID=new byte[tTID.length];
			System.arraycopy(tTID, 0, TID, 0, tTID.length);
		} else
			TID=null;

		proto = type;
		m_rssi = rssi;
		TimeStamp = time;
		XPC = tXPC;
		PC = tPC;
		// phase needs at least 4 bytes: bytes 2 and 3 give the start phase, bytes 0 and 1 the end
		// phase.
		phaseBegin = getPhase(phase, true);
		phaseEnd = getPhase(phase, false);
		// The int frequency widens to long unchanged; constructors without phase leave it 0.
		this.frequency = frequency;
	}
	
	protected CAENRFIDTag(byte[] Id, CAENRFIDProtocol type, short length, CAENRFIDLogicalSource Source, 
						String ReadPoint, short rssi, byte[] tTID, byte[] tXPC, byte[] tPC, byte[] phase, int frequency, Date time, short subCommand, short subCommandResult, byte[] subCommandData) throws CAENRFIDException{

		if ((Id.length) > 2048)
			throw new CAENRFIDException("@ Invalid Tag");

		LogicalSource = Source;
		TagLength = length;
		TReadPoint = ReadPoint;
		TagID=new byte[TagLength];
		System.arraycopy(Id, 0, TagID, 0, TagLength);

		if (tTID!= null)
		{
			TID=new byte[tTID.length];
			System.arraycopy(tTID, 0, TID, 0, tTID.length);
		} else
			TID=null;

		proto = type;
		m_rssi = rssi;
		TimeStamp = time;
		XPC = tXPC;
		PC = tPC;
		phaseBegin = getPhase(phase, true);
		phaseEnd = getPhase(phase, false);
		this.frequency = frequency;
		subcmd_code = subCommand;
		subcmd_resultcode = subCommandResult;
		subcmd_data = subCommandData;
		
	}


	/**
	 * Reads a big-endian 16-bit word and keeps its top 12 bits, giving 0 to 4095, that is 0 to
	 * about 356.3 degrees. Example: bytes 0x12 0x34 give 0x1234, shifted to 0x123 = 291, and 291 *
	 * 0.087 = 25.317.
	 */
	private float getPhase(byte[] phase, boolean start) {
		short phaseLen = (short) ((phase[start ? 2: 0]) << 8 | (phase[start ? 3 :1] & 0xFF));
		// Masking with 0xFFF0 after int promotion drops the sign extension of the high byte. So
		// 0xFF00 still gives 4080, not a negative value.
		phaseLen = (short) ((phaseLen & 0xFFF0) >> 4);//4095 max value
		// scale the 12-bit phase value to degrees
		return 0.087F * phaseLen;
	}

	/**
	 * Retrieve Tag ID
	 * 
	 * @return Tag Identifier
	 * 
	 * @see CAENRFIDLogicalSource
	 */
	public byte[] GetId() {

		// Returns the internal array, so changes by the caller alter this tag.
		return TagID;

	}
	/**
	 * Retrieve tag TID
	 * @return tag TID or null if TID is not present
	 */
	public byte[] GetTID() {
		return TID;
	}

	/**
	 * Retrieve Tag ID Length
	 * 
	 * @return Tag Identifier Length
	 * 
	 * @see CAENRFIDLogicalSource
	 */
	public short GetLength() {

		// Equals GetId().length, since TagID is allocated with this length.
		return TagLength;

	}

	/**
	 * Retrieve last Tag's received signal strength
	 * @return Last received signal strength
	 */
	public short GetRSSI() {

		return m_rssi;

	}
	/**
	 * Retrieve Tag's source 
	 * 
	 * @return Tag Source
	 * 
	 * @see CAENRFIDLogicalSource 
	 */
	public CAENRFIDLogicalSource GetSource() {

		return LogicalSource;

	}

	/**
	 * Retrieve Tag's Protocol
	 * 
	 * @return Tag Protocol
	 * 
	 * @see CAENRFIDProtocol 
	 */
	public CAENRFIDProtocol GetType() {
		return proto;

	}

	/**
	 * @return timestamp of tag reading
	 */
	public Date GetTimeStamp() {
		return TimeStamp;

	}




	/**
	 * Returns the read point as stored, without the empty-string check of GetReadPoint.
	 */
	public String GetAntenna(){
		return TReadPoint;
	}

	/**
	 * Retrieve XPC header
	 * 
	 * @return XPC header
	 */
	public byte[] GetXPC(){
		return XPC;
	}

	/**
	 * Retrieve PC header
	 * 
	 * @return PC header
	 */
	public byte[] GetPC(){
		return PC;
	}

	/**
	 * Retrieve Phase start 
	 * 
	 * @return phaseBegin 
	 * 
	 */

	public float GetPhaseBegin() {
		return phaseBegin;
	}
	/**
	 * Retrieve Phase end 
	 * 
	 * @return phaseEnd
	 * 
	 */
	public float GetPhaseEnd() {
		return phaseEnd;
	}
	/**
	 * Retrieve Phase frequency 
	 * 
	 * @return frequency
	 * 
	 */
	public long GetFrequency() {
		return frequency;
	}

	public String GetReadPoint() throws CAENRFIDException {
		// A null read point passed to a constructor makes this throw NullPointerException.
		if(TReadPoint.equals(""))
		{
			throw new CAENRFIDException("@ ReadPoint not available");
		}
		else
			return TReadPoint;
	}

	public short getSubCommandCode(){
		return subcmd_code;
	}

	public short getSubCommandResultCode(){
		return subcmd_resultcode;
	}

	public byte[] getSubcommandData(){
		return subcmd_data;
	}
	
}
