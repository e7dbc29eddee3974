package com.valrinor.RFIDLibrary;

import java.util.Date;

/**
 * This class represents a tag.
 * If the tag is read from a source, the instance is filled only with the result of the read tag operation,
 * the other fields can be set to {@code null}.
 *
 */
public class CAENRFIDTag{

    /**
     * Memory Banks Enumerate definition
     */
    public enum MemBanks{
        /**
         * The bank number is stored explicitly, not taken from ordinal(), so reordering the
         * constants does not change the numbers they report.
         */
        RESERVED (0),
        EPC (1),
        TID (2),
        USER (3);

        private int code;

        private MemBanks(int c) {
            code = c;
        }

        public int getBankNum() {
            return code;
        }
    }

    /*Members Variable declarations*/
    private byte[] _EPC;
    /**
     * Number of bytes the constructors copy into _EPC. setId does not update it, so code that
     * replaces the array must call setLength too.
     */
    private short _EPC_length;
    /**
     * Copied from the caller's array by the constructors that take a TID; null when none is given.
     */
    private byte[] _TID;
    /**
     * XPC and PC keep the caller's array as passed, with no copy, so later writes by the caller
     * show through.
     */
    private byte[] _XPC;
    private byte[] _PC;
    /**
     * Phase and frequency stay 0 unless one of the constructors taking a phase array is used.
     */
    private float _phaseBegin;
    private float _phaseEnd;
    private long _frequency;
    /**
     * Stays 0 unless an rssi argument is given; GetRSSI treats 0 as no information.
     */
    private short _rssi = 0;
    /**
     * Kept only by the constructor without a ReadPoint argument. Every other constructor
     * overwrites it with the argument as given, null included.
     */
    private String _readpoint = "Not Available";
    private Date _timestamp = null;
    private CAENRFIDProtocol _air_protocol;
    private CAENRFIDLogicalSource _source;
    /**
     * Subcommand code and result stay 0 and the data stays null unless a constructor with
     * subcommand arguments is used.
     */
    private short _subcmd_code = 0; /* short */
    private short _subcmd_resultcode = 0; /* short*/
    private byte[] _subcmd_data; /*default null*/

    /**
    * Constructor for the class.<br> If you are doing an Inventory sequence, it's suggested to leave
    * this parameter null.
    * @param Id                  Tag's EPC code.
    * @param length                Tag's EPC code's length.
    * @param Source                Tag's Source (if Inventory Sequence, leave it as null).
    * @throws CAENRFIDException    If the EPC is invalid.
    */
    public CAENRFIDTag(byte[] Id, short length, CAENRFIDLogicalSource Source) throws CAENRFIDException{
        // The limit applies to the array, not to length. length must lie between 0 and Id.length:
        // a negative value fails in the allocation and a larger one in System.arraycopy, both with
        // runtime exceptions. A null Id throws NullPointerException here.
        if (!(Id.length <=2048))
           throw new CAENRFIDException("@ Invalid Tag");

        this._source = Source;
        this._EPC_length = length;
        // Only the first length bytes are kept, so Id may carry trailing bytes. The copy means
        // later writes to Id do not reach the tag.
        this._EPC = new byte[this._EPC_length];
        this._TID = null;
        System.arraycopy(Id, 0, this._EPC, 0, this._EPC_length);
        // Without an explicit protocol the tag is marked as multiprotocol.
        this._air_protocol = CAENRFIDProtocol.CAENRFID_MULTYPROTOCOL;
    }

    /**
     * Constructor for the class as above, in this case read point port is set.
     * @param Id                    Tag's EPC code.
     * @param length                Tag's EPC code's length.
     * @param Source                Tag's Source (if Inventory Sequence, leave it as null).
     * @param ReadPoint             Set reader point port.
     * @throws CAENRFIDException    If the EPC is invalid.
     */
    public CAENRFIDTag(byte[] Id, short length, CAENRFIDLogicalSource Source, String ReadPoint) throws CAENRFIDException{
        // Same rules as the first constructor: Id.length at most 2048, and length within 0 to
        // Id.length.
        if (!(Id.length <=2048))
                throw new CAENRFIDException("@ Invalid Tag");

        this._source = Source;
        this._EPC_length = length;
        // Replaces the "Not Available" default. GetReadPoint rejects only an empty string here.
        this._readpoint = ReadPoint;
        this._EPC = new byte[this._EPC_length];
        this._TID = null;
        System.arraycopy(Id, 0, this._EPC, 0, this._EPC_length);
        this._air_protocol = CAENRFIDProtocol.CAENRFID_MULTYPROTOCOL;
    }


     /**
      * Constructor for the class as above, but in this case also protocol is set.
      * @param Id                   Tag's EPC code.
      * @param type                 Tag's protocol type.
      * @param length               Tag's EPC code's length.
      * @param Source               Tag's Source (if Inventory Sequence, leave it as null).
      * @param ReadPoint            Set reader point port.
      * @throws CAENRFIDException   If the EPC is invalid.
      */
    protected CAENRFIDTag(byte[] Id, CAENRFIDProtocol type, short length, CAENRFIDLogicalSource Source, String ReadPoint) throws CAENRFIDException{
        if (!(Id.length <=2048))
                throw new CAENRFIDException("@ Invalid Tag");

        this._source = Source;
        this._EPC_length = length;
        this._readpoint = ReadPoint;
        this._EPC = new byte[this._EPC_length];
        this._TID = null;
        System.arraycopy(Id, 0, this._EPC, 0, this._EPC_length);
        // From here on the protocol comes from the caller and may be null.
        this._air_protocol = type;
    }


    /**
     * Constructor for the class (also protocol and time stamp are set).
     * @param Id                   Tag's EPC code.
     * @param type                 Tag's protocol type.
     * @param length               Tag's EPC code's length.
     * @param Source               Tag's Source (if Inventory Sequence, leave it as null).
     * @param ReadPoint            Set reader point port.
     * @param timestamp            This field is set by middleware automatically in inventory sequence.
     * @throws CAENRFIDException   If the EPC is invalid.
     */
    protected CAENRFIDTag(byte[] Id, CAENRFIDProtocol type, short length, CAENRFIDLogicalSource Source, String ReadPoint, Date timestamp) throws CAENRFIDException{
        if (!(Id.length <=2048))
                throw new CAENRFIDException("@ Invalid Tag");

        this._source = Source;
        this._EPC_length = length;
        this._readpoint = ReadPoint;
        this._EPC = new byte[this._EPC_length];
        System.arraycopy(Id, 0, this._EPC, 0, this._EPC_length);
        this._TID = null;
        this._air_protocol = type;
        // Left null by every constructor without a timestamp argument.
        this._timestamp = timestamp;
    }


    /**
     * Constructor for the class (also protocol, time stamp and subcommand fileds are set).
     * @param Id                   Tag's EPC code.
     * @param type                 Tag's protocol type.
     * @param length               Tag's EPC code's length.
     * @param Source               Tag's Source (if Inventory Sequence, leave it as null).
     * @param ReadPoint            Set reader point port.
     * @param timestamp            This field is set by middleware automatically in inventory sequence.
     * @param subCommand           This field is set by reader in inventory sequence, if tag command is requested together with inventory command.
     * @param subCommandResult     This field is set by reader in inventory sequence, if tag command is requested together with inventory command.
     * @param subCommandData       This field is set by reader in inventory sequence, if tag command is requested together with inventory command.
     * @throws CAENRFIDException   If the EPC is invalid.
     */
    protected CAENRFIDTag(byte[] Id, CAENRFIDProtocol type, short length, CAENRFIDLogicalSource Source, String ReadPoint, Date timestamp, short subCommand, short subCommandResult, byte[] subCommandData) throws CAENRFIDException{
        if (!(Id.length <=2048))
                throw new CAENRFIDException("@ Invalid Tag");

        this._source = Source;
        this._EPC_length = length;
        this._readpoint = ReadPoint;
        this._EPC = new byte[this._EPC_length];
        System.arraycopy(Id, 0, this._EPC, 0, this._EPC_length);
        this._TID = null;
        this._air_protocol = type;
        this._timestamp = timestamp;
        this._subcmd_code = subCommand;
        this._subcmd_resultcode = subCommandResult;
        // The subcommand data array is stored by reference, unlike the EPC.
        this._subcmd_data = subCommandData;
    }


    /**
     * Constructor for the class. This constructor sets the RSSI for the given tag.
     * @param Id                   Tag's EPC code.
     * @param type                 Tag's protocol type.
     * @param length               Tag's EPC code's length.
     * @param Source               Tag's Source (if Inventory Sequence, leave it as null).
     * @param ReadPoint            Set reader point port.
     * @param rssi                 Set RSSI information.
     * @throws CAENRFIDException   If the EPC is invalid.
     */
    protected CAENRFIDTag(byte[] Id, CAENRFIDProtocol type, short length, CAENRFIDLogicalSource Source, String ReadPoint, short rssi) throws CAENRFIDException{
        if (!(Id.length <=2048))
                throw new CAENRFIDException("@ Invalid Tag");

        this._source = Source;
        this._EPC_length = length;
        this._readpoint = ReadPoint;
        this._EPC = new byte[this._EPC_length];
        System.arraycopy(Id, 0, this._EPC, 0, this._EPC_length);
        this._TID = null;
        this._air_protocol = type;
        this._rssi = rssi;
    }


    /**
     * Constructor for the class , in this case also TID is set, other than all fields.
     * @param Id                   Tag's EPC code.
     * @param type                 Tag's protocol type.
     * @param length               Tag's EPC code's length.
     * @param Source               Tag's Source (if Inventory Sequence, leave it as null).
     * @param ReadPoint            Set reader point port.
     * @param rssi                 Set RSSI information.
     * @param tTID                 Set Tag's TID (in case of Reading TID).
     * @throws CAENRFIDException   If the EPC is invalid.
     */
    protected CAENRFIDTag(byte[] Id, CAENRFIDProtocol type, short length, CAENRFIDLogicalSource Source, String ReadPoint, short rssi, byte[] tTID) throws CAENRFIDException{
        if (!(Id.length <=2048))
                throw new CAENRFIDException("@ Invalid Tag");

        this._source = Source;
        this._EPC_length = length;
        this._readpoint = ReadPoint;
        this._EPC = new byte[this._EPC_length];
        System.arraycopy(Id, 0, this._EPC, 0, this._EPC_length);
        // The TID is copied so the caller can reuse its buffer. A null TID leaves GetTID returning
        // null.
        if (tTID != null){
                this._TID = new byte[tTID.length];
                System.arraycopy(tTID, 0, this._TID, 0, tTID.length);
        }
        else
                this._TID = null;

        this._air_protocol = type;
        this._rssi = rssi;
    }


    /**
     * Constructor for the class (also TID and time stamp are set).
     * @param Id                   Tag's EPC code.
     * @param type                 Tag's protocol type.
     * @param length               Tag's EPC code's length.
     * @param Source               Tag's Source (if Inventory Sequence, leave it as null).
     * @param ReadPoint            Set reader point port.
     * @param rssi                 Set RSSI information.
     * @param tTID                 Set Tag's TID (in case of Reading TID).
     * @param time                 This field is set by middleware automatically in inventory sequence.
     * @throws CAENRFIDException   If the EPC is invalid.
     */
    protected CAENRFIDTag(byte[] Id, CAENRFIDProtocol type, short length, CAENRFIDLogicalSource Source, String ReadPoint, short rssi, byte[] tTID, Date time) throws CAENRFIDException{
        if (!(Id.length <=2048))
                throw new CAENRFIDException("@ Invalid Tag");

        this._source = Source;
        this._EPC_length = length;
        this._readpoint = ReadPoint;
        this._EPC = new byte[this._EPC_length];
        System.arraycopy(Id, 0, this._EPC, 0, this._EPC_length);
        if (tTID != null){
                this._TID = new byte[tTID.length];
                System.arraycopy(tTID, 0, this._TID, 0, tTID.length);
        }
        else
                this._TID = null;

        this._air_protocol = type;
        this._rssi = rssi;
        this._timestamp = time;
    }


    /**
     * Constructor for the class (also TID, time stamp are set and XPC).
     * @param Id                   Tag's EPC code.
     * @param type                 Tag's protocol type.
     * @param length               Tag's EPC code's length.
     * @param Source               Tag's Source (if Inventory Sequence, leave it as null).
     * @param ReadPoint            Set reader point port.
     * @param rssi                 Set RSSI information.
     * @param tTID                 Set Tag's TID (in case of Reading TID).
     * @param tXPC                 Set the XPC value for the tag.
     * @param time                 This field is set by middleware automatically in inventory sequence.
     * @throws CAENRFIDException   If the EPC is invalid.
     */
    protected CAENRFIDTag(byte[] Id, CAENRFIDProtocol type, short length, CAENRFIDLogicalSource Source, String ReadPoint, short rssi, byte[] tTID, byte[] tXPC, Date time) throws CAENRFIDException{
        if (!(Id.length <=2048))
                throw new CAENRFIDException("@ Invalid Tag");

        this._source = Source;
        this._EPC_length = length;
        this._readpoint = ReadPoint;
        this._EPC = new byte[this._EPC_length];
        System.arraycopy(Id, 0, this._EPC, 0, this._EPC_length);
        if (tTID != null){
                this._TID = new byte[tTID.length];
                System.arraycopy(tTID, 0, this._TID, 0, tTID.length);
        }
        else
                this._TID = null;

        this._air_protocol = type;
        this._rssi = rssi;
        this._timestamp = time;
        // XPC is stored by reference, unlike the TID copied above.
        this._XPC = tXPC;
    }

    /**
     * Constructor for the class.
     * @param Id                   Tag's EPC code.
     * @param type                 Tag's protocol type.
     * @param length               Tag's EPC code's length.
     * @param Source               Tag's Source (if Inventory Sequence, leave it as null).
     * @param ReadPoint            Set reader point port.
     * @param rssi                 Set RSSI information.
     * @param tTID                 Set Tag's TID (in case of Reading TID).
     * @param tXPC                 Set the XPC value for the tag.
     * @param tPC                  Set the PC value for the tag.
     * @param time                 This field is set by middleware automatically in inventory sequence.
     * @throws CAENRFIDException   If the EPC is invalid.
     */
    protected CAENRFIDTag(byte[] Id, CAENRFIDProtocol type, short length, CAENRFIDLogicalSource Source, String ReadPoint, short rssi, byte[] tTID, byte[] tXPC, byte[] tPC, Date time) throws CAENRFIDException{
        if (!(Id.length <=2048))
                throw new CAENRFIDException("@ Invalid Tag");

        this._source = Source;
        this._EPC_length = length;
        this._readpoint = ReadPoint;
        this._EPC = new byte[this._EPC_length];
        System.arraycopy(Id, 0, this._EPC, 0, this._EPC_length);
        if (tTID != null){
                this._TID = new byte[tTID.length];
                System.arraycopy(tTID, 0, this._TID, 0, tTID.length);
        }
        else
                this._TID = null;

        this._air_protocol = type;
        this._rssi = rssi;
        this._timestamp = time;
        this._XPC = tXPC;
        // PC is stored by reference as well.
        this._PC = tPC;
     }

    /**
     * Constructor for the class (also TID, time stamp, XPC, PC and sub command fields are set).
     * @param Id                   Tag's EPC code.
     * @param type                 Tag's protocol type.
     * @param length               Tag's EPC code's length.
     * @param Source               Tag's Source (if Inventory Sequence, leave it as null).
     * @param ReadPoint            Set reader point port.
     * @param rssi                 Set RSSI information.
     * @param tTID                 Set Tag's TID (in case of Reading TID).
     * @param tXPC                 Set the XPC value for the tag.
     * @param tPC                  Set the PC value for the tag.
     * @param time                 This field is set by middleware automatically in inventory sequence.
     * @param subCommand           This field is set by reader in inventory sequence, if tag command is requested together with inventory command.
     * @param subCommandResult     This field is set by reader in inventory sequence, if tag command is requested together with inventory command.
     * @param subCommandData       This field is set by reader in inventory sequence, if tag command is requested together with inventory command.
     * @throws CAENRFIDException   If the EPC is invalid.
     */
    protected CAENRFIDTag(byte[] Id, CAENRFIDProtocol type, short length, CAENRFIDLogicalSource Source, String ReadPoint, short rssi, byte[] tTID, byte[] tXPC, byte[] tPC, Date time, short subCommand, short subCommandResult, byte[] subCommandData) throws CAENRFIDException{
        if (!(Id.length <=2048))
                throw new CAENRFIDException("@ Invalid Tag");

        this._source = Source;
        this._EPC_length = length;
        this._readpoint = ReadPoint;
        this._EPC = new byte[this._EPC_length];
        System.arraycopy(Id, 0, this._EPC, 0, this._EPC_length);
        if (tTID != null){
                this._TID = new byte[tTID.length];
                System.arraycopy(tTID, 0, this._TID, 0, tTID.length);
        }
        else
                this._TID = null;

        this._air_protocol = type;
        this._rssi = rssi;
        this._timestamp = time;
        this._XPC = tXPC;
        this._PC = tPC;
        this._subcmd_code = subCommand;
        this._subcmd_resultcode = subCommandResult;
        this._subcmd_data = subCommandData;
    }

    /**
     * Constructor for the class (also TID, time stamp, XPC, PC and phase fields are set).
     * @param Id                   Tag's EPC code.
     * @param type                 Tag's protocol type.
     * @param length               Tag's EPC code's length.
     * @param Source               Tag's Source (if Inventory Sequence, leave it as null).
     * @param ReadPoint            Set reader point port.
     * @param rssi                 Set RSSI information.
     * @param tTID                 Set Tag's TID (in case of Reading TID).
     * @param tXPC                 Set the XPC value for the tag.
     * @param tPC                  Set the PC value for the tag.
     * @param phase                Set the phase begin/end value for the tag.
     * @param frequency            Set the frequency value for the tag.
     * @param time                 This field is set by middleware automatically in inventory sequence.
     * @throws CAENRFIDException   If the EPC is invalid.
     */
    public CAENRFIDTag(byte[] Id, CAENRFIDProtocol type, short length,
                    CAENRFIDLogicalSource Source, String ReadPoint, short rssi,
                    byte[] tTID, byte[] tXPC, byte[] tPC, byte[] phase,
                    int frequency, Date time) throws CAENRFIDException {

        if (!(Id.length <=2048))
                throw new CAENRFIDException("@ Invalid Tag");

        this._source = Source;
        this._EPC_length = length;
        this._readpoint = ReadPoint;
        this._EPC = new byte[this._EPC_length];
        System.arraycopy(Id, 0, this._EPC, 0, this._EPC_length);
        if (tTID != null) {
                this._TID = new byte[tTID.length];
                System.arraycopy(tTID, 0, this._TID, 0, tTID.length);
        } else
                this._TID = null;

         this._air_protocol = type;
         this._rssi = rssi;
         this._timestamp = time;
         this._XPC = tXPC;
         this._PC = tPC;
         // phase needs at least 4 bytes: bytes 2 and 3 give the begin value and bytes 0 and 1 the
         // end value. A shorter array throws ArrayIndexOutOfBoundsException, and a null one
         // NullPointerException.
         this._phaseBegin = _getPhase(phase, true);
         this._phaseEnd = _getPhase(phase, false);
         // The int frequency is widened to long, so a negative value keeps its sign.
         this._frequency = frequency;
    }

    /**
     * Constructor for the class (also TID, time stamp, XPC, PC, phase and sub command fields are set).
     * @param Id                   Tag's EPC code.
     * @param type                 Tag's protocol type.
     * @param length               Tag's EPC code's length.
     * @param Source               Tag's Source (if Inventory Sequence, leave it as null).
     * @param ReadPoint            Set reader point port.
     * @param rssi                 Set RSSI information.
     * @param tTID                 Set Tag's TID (in case of Reading TID).
     * @param tXPC                 Set the XPC value for the tag.
     * @param tPC                  Set the PC value for the tag.
     * @param phase                Set the phase begin/end value for the tag.
     * @param frequency            Set the frequency value for the tag.
     * @param time                 This field is set by middleware automatically in inventory sequence.
     * @param subCommand           This field is set by reader in inventory sequence, if tag command is requested together with inventory command.
     * @param subCommandResult     This field is set by reader in inventory sequence, if tag command is requested together with inventory command.
     * @param subCommandData       This field is set by reader in inventory sequence, if tag command is requested together with inventory command.
     * @throws CAENRFIDException   If the EPC is invalid.
     */
    public CAENRFIDTag(byte[] Id, CAENRFIDProtocol type, short length, CAENRFIDLogicalSource Source, String ReadPoint, short rssi, byte[] tTID, byte[] tXPC, byte[] tPC, byte[] phase, int frequency, Date time, short subCommand, short subCommandResult, byte[] subCommandData) throws CAENRFIDException{
        if (!(Id.length <=2048))
                throw new CAENRFIDException("@ Invalid Tag");

        this._source = Source;
        this._EPC_length = length;
        this._readpoint = ReadPoint;
        this._EPC = new byte[this._EPC_length];
        System.arraycopy(Id, 0, this._EPC, 0, this._EPC_length);
        if (tTID != null){
                this._TID = new byte[tTID.length];
                System.arraycopy(tTID, 0, this._TID, 0, tTID.length);
        }
        else
                this._TID = null;

        this._air_protocol = type;
        this._rssi = rssi;
        this._timestamp = time;
        this._XPC = tXPC;
        this._PC = tPC;
        // Same layout as the constructor above: begin from bytes 2 and 3, end from bytes 0 and 1.
        this._phaseBegin = _getPhase(phase, true);
        this._phaseEnd = _getPhase(phase, false);
        this._frequency = frequency;
        this._subcmd_code = subCommand;
        this._subcmd_resultcode = subCommandResult;
        this._subcmd_data = subCommandData;
    }


    /**
     * Retrieve the phase information.
     * @param phase        Array of bytes containing the information about the phases.
     * @param start        Set the type of phase, in case of false the phase end is retrieved.
     * @return             The float of phase.
     */
    private float _getPhase(byte[] phase, boolean start) {
        // Big-endian 16-bit word. The 0xFF mask stops the low byte from sign-extending over the
        // high byte; bits above 16 are dropped by the short cast.
        short rawPhase = (short) ((phase[start ? 2 : 0] << 8) | (phase[start ? 3 : 1] & 0xFF));
        // Keeps the top 12 bits. The short is sign-extended when widened, but the 0xfff0 mask
        // clears those bits, so the result is always 0 to 4095. Example: bytes 0x12, 0x34 give
        // 0x1234, masked 0x1230, shifted 0x123 = 291.
        rawPhase = (short) ((rawPhase & 0xfff0) >> 4);
        // 291 * 0.087 gives about 25.32. The largest value, 4095, gives about 356.27, so the
        // result is never negative.
        return 0.087F * rawPhase;
    }


    /**
     * Get EPC array of bytes value.
     * @return The Id of this tag.
     */
    public byte[] GetId()
    {
            // Returns the internal array, not a copy. Writing into it changes this tag.
            return this._EPC;
    }

    /**
     * Set Tag's EPC code value.
     * @param epc        EPC to set.
     */
    protected void setId(byte[] epc){
        // Replaces the array without touching _EPC_length. Call setLength as well so GetLength
        // matches the new array.
        this._EPC = epc;
    }


    /**
     * Get the TID of this tag.
     * @return The TID or null if not available or not set.
     */
    public byte[] GetTID(){
            // The array copied at construction, returned without a further copy.
            return this._TID;
    }


    /**
     * Get the Id length of this tag.
     * @return The Id length of this tag.
     */
    public short GetLength(){
            return this._EPC_length;
    }


    /**
     * Set the Id length of this tag.
     */
    protected void setLength(short epc_length){
        this._EPC_length = epc_length;
    }


    /**
     * Get tag's RSSI value.
     * @return This tag's RSSI value, <br>0 if this information is not available.
     */
    public short GetRSSI() {
            return this._rssi;
    }


    /**
     * Retrieve the source.
     * The source is described by CAENRFIDLogicalSource object
     * @return The source from which this tag was read.
     */
    public CAENRFIDLogicalSource GetSource()
    {
            return this._source;
    }


    /**
     * Get tag's protocol type.
     * @return This tag's protocol type.
     */
    public CAENRFIDProtocol GetType(){
        return this._air_protocol;
    }


    /**
     * Get time stamp for this tag.
     * @return	The TimeStamp.
     */
    public Date GetTimeStamp(){
        return this._timestamp;
    }


    /**
     * This is the name of the antenna through which the tag is read.
     * @return The antenna name.
     */
    public String GetAntenna(){
        return this._readpoint;
    }

    /**
     * Get the XPC associated to this tag.
     * @return The XPC byte array;
     */
    public byte[] GetXPC(){
        // The same array the constructor received; null when no XPC was given.
        return this._XPC;
    }

    /**
     * Get the PC associated to this tag.
     * @return The PC byte array;
     */
    public byte[] GetPC(){
        // The same array the constructor received; null when no PC was given.
        return this._PC;
    }

    /**
     * Get the phase (start) associated to this tag.
     * @return The phase in float.
     */
    public float GetPhaseBegin(){
        // 0 when the tag was built without a phase array.
        return this._phaseBegin;
    }

    /**
     * Get the phase (end) associated to this tag.
     * @return The phase in float.
     */
    public float GetPhaseEnd(){
        return this._phaseEnd;
    }

    /**
     * Get the frequency associated to this tag.
     * @return The frequency
     */
    public long GetFrequency(){
        // 0 when the tag was built without a frequency argument.
        return this._frequency;
    }

    /**
     * Get the read point
     * @throws	CAENRFIDException when this information is not available.
     * @return
     *          <li>	The antenna through which the tag was read, on readers with more than on readpoint.</li>
     *          <li>	The serial number of the reader for readers with only one antenna availavle.</li>
     */
    public String GetReadPoint() throws CAENRFIDException{
        // Only the empty string is rejected. The "Not Available" default is returned as a normal
        // value, and a null read point throws NullPointerException on this call.
        if ( this._readpoint.equals("") )
                throw new CAENRFIDException("@ ReadPoint not available");
        else
                return this._readpoint;
    }

    /**
     * Get the subcommand code executed by reader during inventory sequence (if
     * requested).
     *
     * @return The sub command code.
     */
    public short getSubCommandCode(){
        return this._subcmd_code;
    }

    /**
     * Get the subcommand result code returned by reader sub-command execution
     * in an inventory sequence (if requested).
     *
     * @return The sub command result.
     */
    public short getSubCommandResultCode(){
        return this._subcmd_resultcode;
    }


    /**
     * Get the data read by reader, after the sub command was executed (if
     * requested in a inventory sequence).
     *
     * @return The data returned by reader during sub-command execution.
     */
    public byte[] getSubcommandData(){
        // Stored without copying; null unless a subcommand constructor supplied it.
        return this._subcmd_data;
    }
}
