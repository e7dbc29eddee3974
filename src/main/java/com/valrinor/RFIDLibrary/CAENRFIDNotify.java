package com.valrinor.RFIDLibrary;

import java.util.Date;

/**
 * This class allows to obtain information about the notified RFID tag.
 */
public class CAENRFIDNotify {
	// member var

	private CAENRFIDProtocol _air_protocol_id;         // air protocol type
	/**
	 * Fields given by no constructor stay null or 0, so callers must expect null banks, a null
	 * date or type, and rssi 0.
	 */
	private String _source_name;                       // the local source name
	private String _readpoint = "Not Available";       // the antenna
	private Date _timestamp;                           // timestamp
	private byte _EPC[];                               // EPC memory bank
	private short  _EPC_length;                        // EPC Length
	private byte _TID[];                               // TID memory bank
	private byte _XPC[];                               // XPC Memory bank
	private byte _PC[];                                // PC Memory bank
	private short  _rssi               = 0;            // Relative Signal Strength Indicator
	private float  _phaseBegin;                        // Injected Carrier Phase Offset at the beginning of the tag replay
	private float  _phaseEnd;                          // Injected Carrier Phase Offset at the end of the tag replay
	private long _frequency;                           // frequency
	private short  _subcmd_code        = 0;            // security sub-command code
	private short  _subcmd_resultcode  = 0;            // security sub-command result code
	private byte[] _subcmd_data;                       // security sub-command data
	private int _event_code;                           // software event code
	private CAENRFIDTagEventType _status;              // tag event type, null unless given

	/**
	 * Followed methods all have "protected" attribute because they can not be
	 * called from the Library user, only from other Library classes
	 */
	protected CAENRFIDNotify(byte[] id, String LS, short len)
	{
		// The EPC bytes are copied, so later changes to the caller's array do not reach this
		// object. A null id throws NullPointerException.
		_EPC = new byte[id.length];
		System.arraycopy(id, 0, _EPC, 0, id.length);
		_source_name = LS;
		// Stored as given and not derived from id.length, so it can disagree with the array size.
		_EPC_length=len;
		_subcmd_code = 0;
		_subcmd_resultcode = 0;
		_subcmd_data = null;
	}

	protected CAENRFIDNotify(byte[] id, String LS, short len,int event_code)
	{
		this(id,LS,len);
		_event_code = event_code;
		_subcmd_code = 0;
		_subcmd_resultcode = 0;
		_subcmd_data = null;
	}

	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type)
	{
		this(id,LS,len);
		_air_protocol_id = type;
		_subcmd_code = 0;
		_subcmd_resultcode = 0;
		_subcmd_data = null;
	}

	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type,
			Date ts)
	{
		this(id,LS,len,type);
		_timestamp = ts;
		_subcmd_code = 0;
		_subcmd_resultcode = 0;
		_subcmd_data = null;
	}

	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type, Date ts,
			short rssi, String antenna)
	{
		this(id,LS,len,type,ts);
		// This overrides the "Not Available" default, even with null.
		_readpoint = antenna;
		_rssi = rssi;
		_subcmd_code = 0;
		_subcmd_resultcode = 0;
		_subcmd_data = null;
	}

	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type, Date ts,
			short rssi, byte[] tTID, String antenna)
	{   
		this(id,LS,len,type,ts,rssi,antenna);
		// TID, XPC, PC and sub-command data are kept by reference, not copied.
		_TID = tTID;
		_subcmd_code = 0;
		_subcmd_resultcode = 0;
		_subcmd_data = null;
	}

	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type, Date ts, 
			short rssi, byte[] tTID, String antenna, 
			short subCommand, short subCommandResult, byte[] subCommandData)
	{   
		// Chains to the antenna constructor and sets the TID itself, then puts the caller's
		// sub-command values in place of the zeros.
		this(id,LS,len,type,ts,rssi,antenna);
		_TID = tTID;
		_subcmd_code = subCommand;
		_subcmd_resultcode = subCommandResult;
		_subcmd_data = subCommandData;
	}

	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type,
			Date ts, short rssi, byte[] tTID, byte[] tXPC, String antenna)
	{   this(id, LS, len, type, ts, rssi, tTID, antenna);
	_XPC = tXPC;
	_subcmd_code = 0;
	_subcmd_resultcode = 0;
	_subcmd_data = null;
	}

	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type,
			Date ts, short rssi, byte[] tTID, byte[] tXPC, byte[] tPC, String antenna)
	{   this(id, LS, len, type, ts, rssi, tTID, tXPC, antenna);
	_PC = tPC;
	_subcmd_code = 0;
	_subcmd_resultcode = 0;
	_subcmd_data = null;
	}

	/**
	 * Phase data are 16 bit each, stored into 4 byte array, one after the other
	 * [n1M n1L n2M n2L] with n1 = phaseEnd and n2 = phaseBegin.
	 * The 4 least significant bits of each field are ignored, the remaining
	 * 12 bits are scaled by 0.087.
	 * 
	 * @param phase = phase field as byte array [4 byte]
	 */
	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type,
			Date ts, short rssi, byte[] tTID, byte[] tXPC, byte[] tPC, String antenna, 
			byte[] phase, int frequency)
	{   this(id, LS, len, type, ts, rssi, tTID, tXPC, tPC, antenna);
	// phase must hold at least 4 bytes. Begin comes from bytes 2-3 and end from bytes 0-1.
	_phaseBegin = _getPhase(phase, true);
	_phaseEnd   = _getPhase(phase, false);
	// The int frequency widens to long unchanged.
	_frequency = frequency;
	}

	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type,
			Date ts, short rssi, byte[] tTID, byte[] tXPC, byte[] tPC, String antenna,
			float phaseBegin, float phaseEnd, long frequency)
	{   this(id, LS, len, type, ts, rssi, tTID, tXPC, tPC, antenna);
	// These values are stored as given, with no masking or 0.087 scaling.
	_phaseBegin = phaseBegin;
	_phaseEnd   = phaseEnd;
	_frequency = frequency;
	}

	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type,
			Date ts, short rssi, byte[] tTID, byte[] tXPC, byte[] tPC, String antenna,
			short subCommand, short subCommandResult, byte[] subCommandData)
	{   this(id, LS, len, type, ts, rssi, tTID, tXPC, tPC, antenna);
	_subcmd_code = subCommand;
	_subcmd_resultcode = subCommandResult;
	_subcmd_data = subCommandData;
	}

	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type,
			Date ts, short rssi, byte[] tTID, byte[] tXPC, byte[] tPC,
			byte[] phase, int frequency, String antenna, 
			short subCommand, short subCommandResult, byte[] subCommandData)
	{   this(id, LS, len, type, ts, rssi, tTID, tXPC, tPC, antenna, phase, frequency);
	_subcmd_code = subCommand;
	_subcmd_resultcode = subCommandResult;
	_subcmd_data = subCommandData;
	}

	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type,
			Date ts, short rssi, byte[] tTID, byte[] tXPC, byte[] tPC,
			float phaseBegin, float phaseEnd, long frequency, String antenna, 
			short subCommand, short subCommandResult, byte[] subCommandData)
	{   this(id, LS, len, type, ts, rssi, tTID, tXPC, tPC, antenna, phaseBegin, phaseEnd, frequency);
	_subcmd_code = subCommand;
	_subcmd_resultcode = subCommandResult;
	_subcmd_data = subCommandData;
	}

	/**
	 * The constructors below take the tag event type as well: each sets the fields the same
	 * constructor without it sets, then the event type.
	 */
	protected CAENRFIDNotify(byte[] id , String LS, short len, CAENRFIDTagEventType St){
		this(id,LS,len);
		_status = St;
	}

	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type, CAENRFIDTagEventType St)
	{
		this(id,LS,len,type);
		_status = St;
	}

	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type, CAENRFIDTagEventType St,Date ts)
	{
		this(id,LS,len,type,ts);
		_status = St;
	}

	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type, CAENRFIDTagEventType St,Date ts, short rssi, String antenna)
	{
		this(id,LS,len,type,ts,rssi,antenna);
		_status = St;
	}

	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type, CAENRFIDTagEventType St,Date ts, short rssi,byte[] tTID, String antenna)
	{
		this(id,LS,len,type,ts,rssi,tTID,antenna);
		_status = St;
	}

	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type, CAENRFIDTagEventType St,Date ts, short rssi,byte[] tTID,byte[] tXPC, String antenna)
	{
		this(id, LS, len, type, ts, rssi, tTID, tXPC, antenna);
		_status = St;
	}

	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type, CAENRFIDTagEventType St,Date ts, short rssi,byte[] tTID,byte[] tXPC, byte[] tPC, String antenna)
	{
		this(id, LS, len, type, ts, rssi, tTID, tXPC, tPC, antenna);
		_status = St;
	}

	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type, CAENRFIDTagEventType St,Date ts, short rssi,byte[] tTID,byte[] tXPC, byte[] tPC, String antenna, short subCommand, short subCommandResult, byte[] subCommandData)
	{
		this(id, LS, len, type, ts, rssi, tTID, tXPC, tPC, antenna, subCommand, subCommandResult, subCommandData);
		_status = St;
	}

	/**
	 * The int frequency is widened to long. phase must hold at least four bytes, or _getPhase
	 * throws.
	 */
	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type, CAENRFIDTagEventType St,Date ts, short rssi, byte[] tTID,byte[] tXPC, byte[] tPC, byte[] phase, int frequency, String antenna)
	{
		this(id, LS, len, type, ts, rssi, tTID, tXPC, tPC, antenna, phase, frequency);
		_status = St;
	}

	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type, CAENRFIDTagEventType St,Date ts, short rssi, byte[] tTID,byte[] tXPC, byte[] tPC, byte[] phase, int frequency, String antenna,
			short subCommand, short subCommandResult, byte[] subCommandData)
	{
		this(id, LS, len, type, ts, rssi, tTID, tXPC, tPC, phase, frequency, antenna, subCommand, subCommandResult, subCommandData);
		_status = St;
	}

	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type, CAENRFIDTagEventType St,Date ts, short rssi, byte[] tTID,byte[] tXPC, byte[] tPC, float phaseB, float phaseE, long frequency, String antenna)
	{
		this(id, LS, len, type, ts, rssi, tTID, tXPC, tPC, antenna, phaseB, phaseE, frequency);
		_status = St;
	}

	protected CAENRFIDNotify(byte[] id, String LS, short len, CAENRFIDProtocol type, CAENRFIDTagEventType St,Date ts, short rssi, byte[] tTID,byte[] tXPC, byte[] tPC, float phaseB, float phaseE,long frequency, String antenna,
			short subCommand, short subCommandResult, byte[] subCommandData)
	{
		this(id, LS, len, type, ts, rssi, tTID, tXPC, tPC, phaseB, phaseE, frequency, antenna, subCommand, subCommandResult, subCommandData);
		_status = St;
	}

	/**
	 * Calculate phase.
	 * 
	 * @param phase  = phase field as byte array [4 byte]
	 * @param begin  = set to True to get the PhaseBegin, False to get PhaseEnd
	 * 
	 * @return Phase value (0 ~ 359 degree)
	 */
	private float _getPhase(byte[] phase, boolean begin)
	{   
		short phase_l;  // phase value

		// low byte taken as unsigned so its sign does not spill into the high byte
		phase_l = (short) (phase[begin? 2:0] << 8 | (phase[begin? 3:1] & 0xFF));
		// The int mask 0xFFF0 also drops the sign extension of a negative short, so the 12-bit
		// result is always 0..4095. For example, bytes 0x12 0x34 give 0x1234, then 0x123 = 291,
		// which is 291 * 0.087 = 25.317. The largest result is 4095 * 0.087 = 356.265.
		phase_l = (short) ((phase_l & 0xFFF0) >> 4); // discard 4 LSB
		return 0.087F * phase_l;
	}


	// public method

	/**
	 * This method returns a reference to the tag's `EPC` memory, in order to
	 * get the unique identifier associated to this tag.
	 * 
	 * <h4>Note:</h4> Other memory banks can be obtained by performing inventory
	 * operations separately on the different banks ({@link CAENRFIDLogicalSource}
	 * class). If an inventory operation is not configured to extract information
	 * from one of the memory banks, the location of these information will be
	 * null.
	 * 
	 * @return A reference to the EPC memory bank.
	 */
	public byte[] getTagID(){
		// Returns the internal copy itself, so changes the caller makes alter this notification.
		return _EPC;
	}

	/**
	 * Returns the local source name.
	 * 
	 * @return A reference to the local source name
	 */
	public String getTagSource(){
		return (_source_name);
	}

	/**
	 * Returns the length of the Tag identifier (i.e. EPC Memory bank) in number
	 * of words (i.e. 2 bytes). This value is not physically extracted by the
	 * device, but simply calculated from the EPC memory bank length, knowing
	 * that we are in the case where the tag identifier matches the concept of the
	 * tag EPC. If the tag memory does not match the structure expected by the EPC
	 * tag (i.e. CRC31:0), the value returned by this method is not to be
	 * considered valid.
	 * 
	 * @return Length of the tag identifier (EPC Memory bank)
	 */
	public short getTagLength(){
		return (_EPC_length);
	}

	/**
	 * Returns the Air protocol type of the tag (i.e. Gen2, ISO18000-6B,
	 * ISO15693). To be not null, a valid value has to be extracted from the tag
	 * member variables.
	 * 
	 * @return The tag type
	 */
	public CAENRFIDProtocol getTagType(){
		return _air_protocol_id;
	}

	/**
	 * @deprecated This method is deprecated. To avoid compatibility issues, when possible, please use notifications with Asynchronous EventType instead of Synchronous EventType.
	 * @return tag's status, null when the notification was built without one
	 */
	@Deprecated
	public CAENRFIDTagEventType getStatus()
	{
		return _status;
	}

	/**
	 * Gets the software caen-rfid event code. 
	 * Equal to EVT_TYPE_UNDEF if software events are not active.
	 * 
	 * @return Software event code
	 */
	public CAENRFIDReader.SWEventReturnType getSWEventType() {
		
		// Unless GData reports the combined WPers mask active, the stored code is ignored and
		// EVT_TYPE_UNDEF is returned.
		if(!(GData.instance().isWPersActive(WPers.WP_1170E13.value() | WPers.WP_1170X05.value()))){
			return CAENRFIDReader.SWEventReturnType.EVT_TYPE_UNDEF;  // event disabled
		}
		
		final CAENRFIDReader.SWEventReturnType event_enum = CAENRFIDReader.SWEventReturnType.enumFrom(_event_code);
		
		// Codes with no matching enum value come back as EVT_TYPE_NOP, never null.
		return ((event_enum != null)? event_enum : CAENRFIDReader.SWEventReturnType.EVT_TYPE_NOP);
	}

	/**
	 * Deprecated in favor of {@link CAENRFIDNotify#getReadPoint()}
	 * 
	 * Returns the antenna name.
	 * 
	 * @return A reference to the antenna name.
	 */
	@Deprecated
	public String getAntenna(){
		return (_readpoint);
	}

	/**
	 * Returns the ReadPoint name for paired read point site devices. For
	 * all other devices it returns the name of the antennas.
	 * 
	 * @return A reference to the ReadPoint name.
	 */
	public String getReadPoint(){
		return (_readpoint);
	}

	/**
	 * The tag read date, read from internal RTC, or from the host,
	 * depending on device.
	 * 
	 * @return A reference to the date.
	 */
	public Date getDate(){
		return (_timestamp);
	}
	
	/**
	 * Returns the tag's `RSSI` value, if the field is available only.
	 * 
	 * @return RSSI value
	 */
	public short getRSSI()
	{  return (_rssi);
	}

	/**
	 * This method returns a reference to the tag's `TID` memory, in order
	 * to get the unique identifier associated to this tag.
	 * 
	 * <h4>Note:</h4> Other memory banks can be obtained by performing
	 * inventory operations separately on the different banks
	 * ({@link CAENRFIDLogicalSource} class). If an inventory operation is not
	 * configured to extract information from one of the memory banks, the
	 * location of these information will be null.
	 * 
	 * @return A reference to the TID memory bank.
	 */
	public byte[] getTID(){
		// Returns the stored reference, which is null unless a TID-carrying constructor was used.
		return (_TID);
	}

	/**
	 * This method returns a reference to the tag's `XPC` memory, in order to
	 * get the unique identifier associated to this tag.
	 * 
	 * <h4>Note:</h4> Other memory banks can be obtained by performing inventory
	 * operations separately on the different banks ({@link CAENRFIDLogicalSource}
	 * class). If an inventory operation is not configured to extract information
	 * from one of the memory banks, the location of these information will be
	 * null.
	 * 
	 * @return A reference to the XPC memory bank
	 * @see CAENRFIDLogicalSource
	 */
	public byte[] getXPC(){
		return (_XPC);
	}

	/**
	 * This method returns a reference to the tag's `PC` memory, in order to get
	 * the unique identifier associated to this tag.
	 * 
	 * <h4>Note:</h4> Other memory banks can be obtained by performing inventory
	 * operations separately on the different banks ({@link CAENRFIDLogicalSource}
	 * class). If an inventory operation is not configured to extract information
	 * from one of the memory banks, the location of these information will be
	 * null.
	 * 
	 * @return A reference to the PC memory bank
	 */
	public byte[] GetPC(){
		return (_PC);
	}

	/**
	 * Method to get the class PC
	 * @return tag's extended PC codes. It is supported only by some readers and for UHF tags.
	 */
	public byte[] getPC(){
		return (_PC);
	}

	/**
	 * Returns the Phase begin value. It's the difference between the replied
	 * phase and the injector phase.
	 * 
	 * @return Phase begin value.
	 */
	public float GetPhaseBegin(){
		return (_phaseBegin);
	}

	/**
	 * Returns the Phase end value. It's the difference between the replied phase
	 * and the injector phase.
	 * 
	 * @return Phase end value
	 */
	public float GetPhaseEnd(){
		return (_phaseEnd);
	}

	/**
	 * Returns the frequency value.
	 * 
	 * @return Frequency value
	 */
	public long GetFrequency(){
		return (_frequency);
	}

	/**
	 * SecuLib sub-command code
	 * 
	 * @return SecuLib sub-command code
	 * @see CAENRFIDLogicalSource#Inventory
	 */
	public short getSubCommandCode(){
		return (_subcmd_code);
	}

	/**
	 * SecuLib sub-command result code
	 * 
	 * @return SecuLib sub-command result code
	 * @see CAENRFIDLogicalSource#Inventory
	 */
	public short getSubCommandResultCode(){
		return (_subcmd_resultcode);
	}

	/**
	 * SecuLib sub-command data
	 * 
	 * @return SecuLib sub-command data as byte array
	 * @see CAENRFIDLogicalSource#Inventory
	 */
	public byte[] getSubcommandData(){
		// Null unless one of the sub-command constructors was used. Every other constructor resets
		// it to null.
		return (_subcmd_data);
	}

}
