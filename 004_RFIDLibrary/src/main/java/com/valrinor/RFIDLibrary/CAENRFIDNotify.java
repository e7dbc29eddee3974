package com.valrinor.RFIDLibrary;

import java.util.Date;

/**
 * One tag event from a reader. Every constructor copies the tag ID, so it throws on a null id.
 * Fields a constructor does not take keep their defaults.
 */
public class CAENRFIDNotify {
	private byte[] tagID;
	private String  Source;
	private short TagLength;
	private com.valrinor.RFIDLibrary.CAENRFIDProtocol  Type;
	/**
	 * Only the last two constructors replace this default, and they may set it to null.
	 */
	private String Antenna = "Not Available";
	private CAENRFIDTagEventType Status ;
	private Date TimeStamp;
	/**
	 * Stays 0 when built without an RSSI, so 0 can also mean "not reported".
	 */
	private short Rssi = 0;
	private byte[] TID;
	
	
	
	protected CAENRFIDNotify(byte[] id , String LS, short len, CAENRFIDTagEventType St){
		tagID = new byte[id.length];
		System.arraycopy(id, 0, tagID, 0, id.length);
		Source = LS;
		TagLength = len;
		Status = St;
	}
	
	
	protected CAENRFIDNotify(byte[] id , String LS, short len, com.valrinor.RFIDLibrary.CAENRFIDProtocol Type , CAENRFIDTagEventType St){
		tagID = new byte[id.length];
		System.arraycopy(id, 0, tagID, 0, id.length);
		Source = LS;
		TagLength = len;
		Status = St;
		this.Type = Type;
	}	
	
    protected CAENRFIDNotify(byte[] id , String LS, short len, com.valrinor.RFIDLibrary.CAENRFIDProtocol Type , CAENRFIDTagEventType St, Date ts){
        tagID = new byte[id.length];
        System.arraycopy(id, 0, tagID, 0, id.length);
        Source = LS;
        TagLength = len;
        Status = St;
        this.Type = Type;
        TimeStamp=ts;
    }
    
    protected CAENRFIDNotify(byte[] id , String LS, short len, CAENRFIDProtocol Type , CAENRFIDTagEventType St, Date ts, short rssi, String antenna){
        tagID = new byte[id.length];
        System.arraycopy(id, 0, tagID, 0, id.length);
        Source = LS;
        TagLength = len;
        Status = St;
        this.Type = Type;
        TimeStamp=ts;
        this.Antenna=antenna;
        Rssi=rssi;
    }
    
    protected CAENRFIDNotify(byte[] id , String LS, short len, CAENRFIDProtocol Type , CAENRFIDTagEventType St, Date ts, short rssi, byte[] tTID, String antenna){
        tagID = new byte[id.length];
        System.arraycopy(id, 0, tagID, 0, id.length);
        Source = LS;
        TagLength = len;
        Status = St;
        this.Type = Type;
        TimeStamp=ts;
        this.Antenna=antenna;
        Rssi=rssi;
        // The TID array is kept as passed, not copied, and is null unless this constructor is
        // used.
        TID=tTID;
    }
    
	/**
	 * Returns the internal copy, so changes made by the caller show up in this event.
	 */
	public byte[] getTagID(){ return tagID;}
	public String getTagSource(){ return Source; }
	public short getTagLength(){ return TagLength; }
	public CAENRFIDProtocol getTagType(){ return Type; }
	public CAENRFIDTagEventType getStatus(){ return Status; }
	
	/**
	 * Return the readpoint associated with the tag.
	 * @return the readpoint, "Not Available" if not set.
	 * @deprecated use getReadPoint() instead.
	 */
	@Deprecated
	public String getAntenna(){
		return Antenna;
	}
	
	/**
	 * Return the readpoint associated with the tag.
	 * @return the readpoint, "Not Available" if not set.
	 */
	public String getReadPoint(){
	    return Antenna;
	}
	/**
	 * Return the date and time in which the tag have been read.
	 * @return a Date object, null if not available
	 */
	public Date getDate(){
	    return  TimeStamp;
	}

    public short getRSSI() {
        return Rssi;
    }
    
    public byte[] getTID(){
        return TID;
    }
	
}
