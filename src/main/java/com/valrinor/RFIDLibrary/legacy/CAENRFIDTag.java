package com.valrinor.RFIDLibrary.legacy;

import com.valrinor.RFIDLibrary.CAENRFIDException;
import com.valrinor.RFIDLibrary.CAENRFIDProtocol;

import java.util.Date;

/**
 * <p> Class <b>CAENRFIDTag</b> contains EPC code of a tag and reference to the logical source object (reader) which has red it.<br>
 * The member functions contained in this class allow to get information about the found tags.<br>
 *  </p>
 */
public final class CAENRFIDTag{
	private String	TReadPoint = "Not Available";
	private CAENRFIDLogicalSource LogicalSource;
	private byte[] TagID;
	private byte[] TID;
	private short TagLength;
	private CAENRFIDProtocol proto;
	private Date TimeStamp = null;
	private short m_rssi = 0;

	public CAENRFIDTag(byte[] Id, short length, CAENRFIDLogicalSource Source) throws CAENRFIDException {	
		// The 64 limit applies to the source array, not to length. length must lie between 0 and
		// Id.length, or the array allocation or copy below throws.
		if (Id.length > 64)
			throw new CAENRFIDException("@ Invalid Tag");

		LogicalSource = Source;
		TagLength=length;
		TagID = new byte[TagLength];
		TID = null;
		// Only the first length bytes are copied, so the caller may reuse Id afterwards. For
		// example, a 64-byte buffer with length 12 gives a 12-byte TagID.
		System.arraycopy(Id,0,TagID,0,TagLength); 
		// Public constructors carry no protocol, so the tag is marked multiprotocol.
		proto  = CAENRFIDProtocol.CAENRFID_MULTYPROTOCOL;
	}	

	public CAENRFIDTag(byte[] Id, short length, CAENRFIDLogicalSource Source, String ReadPoint) throws CAENRFIDException {	
		if (Id.length > 64)
			throw new CAENRFIDException("@ Invalid Tag");

		LogicalSource = Source;
		TagLength     = length;
		TReadPoint    = ReadPoint;
		TagID         = new byte[TagLength];
		TID           = null;
		System.arraycopy(Id,0,TagID,0,TagLength); 
		proto  = CAENRFIDProtocol.CAENRFID_MULTYPROTOCOL;
	}	
	
	protected CAENRFIDTag(byte[] Id, CAENRFIDProtocol type, short length, CAENRFIDLogicalSource Source, String ReadPoint) throws CAENRFIDException {
		if (Id.length > 64)
			throw new CAENRFIDException("@ Invalid Tag"); 

		LogicalSource = Source;
		TagLength     = length;
		TReadPoint    = ReadPoint;
		TagID         = new byte[TagLength];
		TID           = null;
		System.arraycopy(Id,0,TagID,0,TagLength); 
		proto = type;
	}

	/**
	 * TID is not set here and keeps its default of null. The timestamp is stored as given.
	 */
	protected CAENRFIDTag(byte[] Id, CAENRFIDProtocol type, short length, CAENRFIDLogicalSource Source, String ReadPoint, Date timestamp)  throws CAENRFIDException {
		if (Id.length > 64)
			throw new CAENRFIDException("@ Invalid Tag"); 

		LogicalSource = Source;
		TagLength     = length;
		TReadPoint    = ReadPoint;
		TagID         = new byte[TagLength];
		System.arraycopy(Id,0,TagID,0,TagLength); 
		proto         = type;
		TimeStamp     = timestamp;
	}
	
	protected CAENRFIDTag(byte[] Id, CAENRFIDProtocol type, short length, CAENRFIDLogicalSource Source, String ReadPoint, short rssi) throws CAENRFIDException {
		if (Id.length > 64)
			throw new CAENRFIDException("@ Invalid Tag"); 

		LogicalSource = Source;
		TagLength     = length;
		TReadPoint    = ReadPoint;
		TagID         = new byte[TagLength];
		System.arraycopy(Id,0,TagID,0,TagLength); 
		TID           = null;
		proto         = type;
		m_rssi        = rssi;
	}

	protected CAENRFIDTag(byte[] Id, CAENRFIDProtocol type, short length, CAENRFIDLogicalSource Source, String ReadPoint, short rssi, byte[] tTID) throws CAENRFIDException {
		if (Id.length > 64)
			throw new CAENRFIDException("@ Invalid Tag"); 

		LogicalSource = Source;
		TagLength     = length;
		TReadPoint    = ReadPoint;
		TagID         = new byte[TagLength];
		System.arraycopy(Id,0,TagID,0,TagLength); 
		// tTID is copied in full and must not be null.
		TID           = new byte[tTID.length];
		System.arraycopy(tTID,0,TID,0,tTID.length); 
		proto         = type;
		m_rssi        = rssi;
	}
	
	protected CAENRFIDTag(byte[] Id, CAENRFIDProtocol type, short length, CAENRFIDLogicalSource Source, String ReadPoint, short rssi, byte[] tTID, Date time) throws CAENRFIDException {
		if (Id.length > 64)
			throw new CAENRFIDException("@ Invalid Tag"); 

		LogicalSource = Source;
		TagLength     = length;
		TReadPoint    = ReadPoint;
		TagID         = new byte[TagLength];
		System.arraycopy(Id,0,TagID,0,TagLength); 
		TID           = new byte[tTID.length];
		System.arraycopy(tTID,0,TID,0,tTID.length); 
		proto         = type;
		m_rssi        = rssi;
		TimeStamp     = time;
	}

	/**
	 * Returns the EPC code 
	 */
	public byte[] GetId() { 
		// This is the internal array, not a copy, so changes made by the caller alter this tag.
		return TagID;
	}

	/**
	 * Returns the Transponder ID 
	 */
	public byte[] GetTID() { 
		return TID;
	}

	/**
	 * Returns the EPC code length
	 */
	public short GetLength() { 
		return TagLength;
	}

	/**
	 * Returns the reader RSSI
	 */
	public short GetRSSI() { 
		// This is 0 unless an rssi constructor was used.
		return m_rssi;
	}

	/**
	 * Returns a reference to a <b>CAENRFIDLogicalSource</b> object which identifies the reader.
	 */
	public CAENRFIDLogicalSource GetSource() { 
		return LogicalSource;
	}

	/**
	 * Get the tag protocol .
	 */
	public CAENRFIDProtocol GetType() { 
		return proto;
	}

	public Date GetTimeStamp() { 
		// This is null unless a timestamp constructor was used.
		return TimeStamp;
	}

	/**
	 * Returns the reader name, which TReadPoint is used to identify the reader.
	 */
	public String GetAntenna() { 
		// Unlike GetReadPoint, this returns an empty read point without throwing.
		return TReadPoint;
	}
	
	/**
	 * Returns the reader name, which TReadPoint is used to identify the reader.
	 */
	public String GetReadPoint() throws CAENRFIDException { 
		// The first constructor leaves "Not Available" here, which passes this check.
		if (TReadPoint.equals(""))
			throw new CAENRFIDException("@ ReadPoint not available");

		return TReadPoint;
	}
}
