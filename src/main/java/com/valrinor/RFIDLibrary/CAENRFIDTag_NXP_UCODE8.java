package com.valrinor.RFIDLibrary;

import java.util.Arrays;

/**
 * The brand ID is usually appended to the Id returned from the tag.<br>
 * This class solve the problem of combining the pieces.
 *
 */
public class CAENRFIDTag_NXP_UCODE8 extends CAENRFIDTag {

	/*
	 * The length of the brand ID field
	 */
	public static int BRAND_ID_LENGTH = 2;
	
	/* Set brand ID.*/
	private byte[] _brand_ID;
	/**
	 * The source is kept by name because two of the constructors pass no source object to the
	 * superclass.
	 */
	private String _source_name;
	
	/**
	 * Construct a UCODE tag model from a generic tag returned from a tag read.
	 * 
	 * @param tag the tag with the raw Id obtained from a read tag operation.
	 */
	public CAENRFIDTag_NXP_UCODE8(CAENRFIDTag tag) throws CAENRFIDException{
		// GetReadPoint throws if the given tag has an empty read point, so such a tag cannot be
		// converted. The superclass copies the full raw Id, brand ID included.
		super(tag.GetId(), tag.GetLength(), tag.GetSource(), tag.GetReadPoint());
		
		/*Retrieve the original length*/
		short raw_epc_len = this.GetLength();
		
		/*Extract brand ID bytes from raw ID returned from the tag*/
		_brand_ID = 
			Arrays.copyOfRange(this.GetId(), 
							   raw_epc_len - BRAND_ID_LENGTH, 
							   raw_epc_len);
		
		/*Extract normal ID bytes from raw ID returned from the tag*/
		this.setId(Arrays.copyOfRange(this.GetId(), 
									  0, 
									  raw_epc_len - BRAND_ID_LENGTH));
		
		// The length is reduced last, so GetLength and GetId agree again. Example: a raw length of
		// 14 leaves a 12-byte EPC and takes bytes 12 and 13 as the brand ID. A raw length under 2
		// makes the copyOfRange calls above throw.
		this.setLength((short) (raw_epc_len-BRAND_ID_LENGTH));

		// The given tag must have a source object. A null source throws NullPointerException here.
		_source_name = tag.GetSource().GetName();

	}

	/**
	 * Splits the raw Id the same way as the tag constructor, but with no source object; the source
	 * is kept only as a name.
	 */
	public CAENRFIDTag_NXP_UCODE8(CAENRFIDNotify notification) throws CAENRFIDException{
		
		/*To create the tag the most important thing is to store raw ID*/
		super(notification.getTagID(), 
				notification.getTagLength(), 
				null, 
				notification.getReadPoint());
		
		/*Extract brand ID bytes from raw ID returned from the tag*/
		_brand_ID = Arrays.copyOfRange(this.GetId(), 
				  this.GetLength()-BRAND_ID_LENGTH, 
				  this.GetLength());

		/*Extract normal ID bytes from raw ID returned from the tag*/
		this.setId(Arrays.copyOfRange(this.GetId(), 
					  0, 
					  this.GetLength()-BRAND_ID_LENGTH));

		// Must stay after both extractions, which read GetLength() and so need the raw length that
		// still includes the brand ID.
		this.setLength((short) (this.GetLength()-BRAND_ID_LENGTH));

		_source_name = notification.getTagSource();
	}
	
	/**************************************************************
	 * Constructor 
	 **************************************************************
	 * Construct from a raw format.
	 * 
	 * @param tag_id the EPC id
	 * @param length the length of the tag_id parameter
	 * @param brand_id the brand ID
	 * @param source the source object
	 * @param read_point the read point where the tag was read
	 * 
	 * @throws CAENRFIDException see {@link CAENRFIDTag} for details
	 */
	public CAENRFIDTag_NXP_UCODE8(byte[] tag_id, short length, byte[] brand_id, CAENRFIDLogicalSource source, String read_point) throws CAENRFIDException{
		/*Prepare tag to be sent to super constructor*/
		super(tag_id, length, source, read_point);
		
		/*Set brand ID*/
		this._brand_ID = brand_id.clone();
		// Here tag_id is the EPC alone and the brand ID is passed separately, so nothing is split
		// off. A null brand_id throws NullPointerException on clone.
		this._source_name = "n/a";
	}

	/**
	 * Same as the constructor above, but with no source object, only a name.
	 */
	public CAENRFIDTag_NXP_UCODE8(byte[] tag_id, short length, byte[] brand_id, String source_name, String read_point) throws CAENRFIDException{
		/*Prepare tag to be sent to super constructor*/
		super(tag_id, length, null, read_point);

		/*Set brand ID*/
		this._brand_ID = brand_id.clone();
		this._source_name = source_name;
	}

	/**************************************************************
	 * Interface
	 **************************************************************
	 * Accessory methods.
	 **************************************************************
	 */
	
	/**
	 * Get brand ID bytes.
	 * 
	 * @return the brand ID bytes
	 */
	public byte[] getBrandIdentifier(){
		// The internal array, not a copy.
		return this._brand_ID;
	}

	/**
	 * Retrieve the brand id; the same array as getBrandIdentifier.
	 * @return brand id
	 * 
	 * @see #BRAND_ID_LENGTH
	 */
	public byte[] GetBrandIdentifier()
	{
		return _brand_ID;
	}

	public String getTagSource() {
		return _source_name;
	}
}
